/*
 * Carries one favourited business as a flat record: the business's own be_ fields sit beside the
 * fbe_ fields of the favourite row that links a user to it. Every value, including counts, codes
 * and timestamps, is a String moved through plain getters and setters with no checks, so parsing
 * and validation fall to callers.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 收藏的商户记录
 */
public class FavoriteBusinessEntity implements Serializable {
    /**
     * Fixed stream version: changing it makes instances serialized under the old value fail to
     * read back with an InvalidClassException.
     */
    private static final long serialVersionUID = -6199283111617858989L;
    private String be_id; // 商户ID
    private String be_title; // 商户名字
    private String be_address; // 商户地址
    /**
     * Distance is stored as given, as text; nothing here computes it from coordinates or fixes its
     * unit.
     */
    private String be_distance; // 与当前位置的距离
    private String be_icon; // 商户图标
    private String be_view_count; // 商户浏览次数
    /**
     * Type and status codes are strings, so compare them with equals, e.g.
     * "1".equals(getBe_status()), not with ==.
     */
    private String be_type; // 类型 0最新1最热2热点3精选4畅销5价格6好评
    // 状态 0正常 1广告与热点 2广告
    // 3广告无热点 4下线5审核中
    private String be_status;
    private String be_phone;

    private String fbe_id; // 收藏美食记录ID
    private String fbe_u_id; // 收藏美食的用户ID
    /**
     * Repeats be_id from the favourite side; the class never compares the two, so a mismatch
     * passes through unnoticed.
     */
    private String fbe_be_id; // 收藏的商户ID
    private String fbe_time; // 收藏的时间
    /**
     * Of the three codes only "1" marks a live favourite; -1 and 0 arrive as ordinary strings and
     * are not filtered here.
     */
    private String fbe_status; // 状态 -1 无效 0 待清理 1 正常

    public String getBe_id() {
        return be_id;
    }

    public void setBe_id(String be_id) {
        this.be_id = be_id;
    }

    public String getBe_title() {
        return be_title;
    }

    public void setBe_title(String be_title) {
        this.be_title = be_title;
    }

    public String getBe_address() {
        return be_address;
    }

    public void setBe_address(String be_address) {
        this.be_address = be_address;
    }

    public String getBe_distance() {
        return be_distance;
    }

    public void setBe_distance(String be_distance) {
        this.be_distance = be_distance;
    }

    public String getBe_icon() {
        return be_icon;
    }

    public void setBe_icon(String be_icon) {
        this.be_icon = be_icon;
    }

    public String getBe_view_count() {
        return be_view_count;
    }

    public void setBe_view_count(String be_view_count) {
        this.be_view_count = be_view_count;
    }

    public String getBe_type() {
        return be_type;
    }

    public void setBe_type(String be_type) {
        this.be_type = be_type;
    }

    public String getBe_status() {
        return be_status;
    }

    public void setBe_status(String be_status) {
        this.be_status = be_status;
    }

    public String getBe_phone() {
        return be_phone;
    }

    public void setBe_phone(String be_phone) {
        this.be_phone = be_phone;
    }

    public String getFbe_id() {
        return fbe_id;
    }

    public void setFbe_id(String fbe_id) {
        this.fbe_id = fbe_id;
    }

    public String getFbe_u_id() {
        return fbe_u_id;
    }

    public void setFbe_u_id(String fbe_u_id) {
        this.fbe_u_id = fbe_u_id;
    }

    public String getFbe_be_id() {
        return fbe_be_id;
    }

    public void setFbe_be_id(String fbe_be_id) {
        this.fbe_be_id = fbe_be_id;
    }

    public String getFbe_time() {
        return fbe_time;
    }

    public void setFbe_time(String fbe_time) {
        this.fbe_time = fbe_time;
    }

    public String getFbe_status() {
        return fbe_status;
    }

    public void setFbe_status(String fbe_status) {
        this.fbe_status = fbe_status;
    }
}
