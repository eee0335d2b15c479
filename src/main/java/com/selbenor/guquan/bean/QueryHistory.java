/*
 * Holds one query-history record as seven private String fields, each with a getter/setter pair
 * that stores and returns the value unchanged. The class is Serializable, and a new instance
 * starts with every field null.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 查询历史 entity
 *
 */
public class QueryHistory implements Serializable {

    /**
     * Java serialization checks this fixed id on read, so changing it makes previously serialized
     * records unreadable.
     */
    private static final long serialVersionUID = -849677983971253768L;
    private String gq_id;
    private String gq_device_id;
    private String gq_u_id;
    private String gq_code_no;
    private String gq_query_organization;
    private String gq_status;
    private String gq_query_time;

    public String getGq_id() {
        return gq_id;
    }

    public void setGq_id(String gq_id) {
        this.gq_id = gq_id;
    }

    public String getGq_device_id() {
        return gq_device_id;
    }

    public void setGq_device_id(String gq_device_id) {
        this.gq_device_id = gq_device_id;
    }

    public String getGq_u_id() {
        return gq_u_id;
    }

    public void setGq_u_id(String gq_u_id) {
        this.gq_u_id = gq_u_id;
    }

    public String getGq_code_no() {
        return gq_code_no;
    }

    public void setGq_code_no(String gq_code_no) {
        this.gq_code_no = gq_code_no;
    }

    public String getGq_query_organization() {
        return gq_query_organization;
    }

    public void setGq_query_organization(String gq_query_organization) {
        this.gq_query_organization = gq_query_organization;
    }

    /**
     * Status is free text, and this class defines and checks no values for it.
     */
    public String getGq_status() {
        return gq_status;
    }

    public void setGq_status(String gq_status) {
        this.gq_status = gq_status;
    }

    /**
     * The query time is kept exactly as given, with no parsing or time-zone handling.
     */
    public String getGq_query_time() {
        return gq_query_time;
    }

    public void setGq_query_time(String gq_query_time) {
        this.gq_query_time = gq_query_time;
    }
}
