/*
 * Describes one board (天涯) as listed in the group list: its category, moderators, title and topic
 * tags, counts, picture, position, ordering and visibility flags, plus a distance. Every field is
 * a String with a plain getter and setter and no checks. Callers must parse counts, coordinates
 * and flags themselves, and a JSON key that is absent simply leaves its field null.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 群组列表
 * 
 * 
 */
public class Forum implements Serializable {

    /**
     * Fixed stream version; changing it stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 500281488823649011L;
    private String f_id; // 天涯ID
    private String f_fc_id; // 天涯所属的分类ID
    private String f_sa_id; // 学术委员会委员标识，默认为1
    /**
     * Several moderator ids share one string; the class does not split it, so checking for a
     * moderator means parsing the string first.
     */
    private String f_moderator_ids; // 管理员ID列表
    private String f_title; // 天涯标题
    private String f_subtopic; // 天涯主题标签
    private String f_create_time; // 天涯创建时间
    /**
     * Thread and member counts are text; parse them before sorting, since string order puts "10"
     * before "9".
     */
    private String f_thread_count; // 天涯下的主题数
    private String f_user_join_count; // 天涯下的用户数
    private String f_type; // 天涯类型
    private String f_pic; // 天涯的推荐图片
    /**
     * Position as text; parse it with Double.parseDouble and guard against null first.
     */
    private String f_location_longitude; // 天涯的经度
    private String f_location_latitude; // 天涯的纬度
    private String f_location;  // 天涯的地理位置
    /**
     * Sort key kept as text, so parse it to a number before ordering boards, or "10" sorts ahead
     * of "2".
     */
    private String f_seq; // 天涯的排序
    /**
     * Hide, verify and status are codes whose values are not fixed here; they are passed through
     * unchanged.
     */
    private String f_hide; // 天涯的是否显示
    private String f_verify; // 天涯是否审核
    private String f_status; // 天涯状态
    /**
     * Distance sits beside the stored columns; no code here computes it from the coordinates
     * above.
     */
    private String f_distance;

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_fc_id() {
        return f_fc_id;
    }

    public void setF_fc_id(String f_fc_id) {
        this.f_fc_id = f_fc_id;
    }

    public String getF_sa_id() {
        return f_sa_id;
    }

    public void setF_sa_id(String f_sa_id) {
        this.f_sa_id = f_sa_id;
    }

    public String getF_moderator_ids() {
        return f_moderator_ids;
    }

    public void setF_moderator_ids(String f_moderator_ids) {
        this.f_moderator_ids = f_moderator_ids;
    }

    public String getF_title() {
        return f_title;
    }

    public void setF_title(String f_title) {
        this.f_title = f_title;
    }

    public String getF_subtopic() {
        return f_subtopic;
    }

    public void setF_subtopic(String f_subtopic) {
        this.f_subtopic = f_subtopic;
    }

    public String getF_create_time() {
        return f_create_time;
    }

    public void setF_create_time(String f_create_time) {
        this.f_create_time = f_create_time;
    }

    public String getF_thread_count() {
        return f_thread_count;
    }

    public void setF_thread_count(String f_thread_count) {
        this.f_thread_count = f_thread_count;
    }

    public String getF_user_join_count() {
        return f_user_join_count;
    }

    public void setF_user_join_count(String f_user_join_count) {
        this.f_user_join_count = f_user_join_count;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_pic() {
        return f_pic;
    }

    public void setF_pic(String f_pic) {
        this.f_pic = f_pic;
    }

    public String getF_location_longitude() {
        return f_location_longitude;
    }

    public void setF_location_longitude(String f_location_longitude) {
        this.f_location_longitude = f_location_longitude;
    }

    public String getF_location_latitude() {
        return f_location_latitude;
    }

    public void setF_location_latitude(String f_location_latitude) {
        this.f_location_latitude = f_location_latitude;
    }

    public String getF_location() {
        return f_location;
    }

    public void setF_location(String f_location) {
        this.f_location = f_location;
    }

    public String getF_seq() {
        return f_seq;
    }

    public void setF_seq(String f_seq) {
        this.f_seq = f_seq;
    }

    public String getF_hide() {
        return f_hide;
    }

    public void setF_hide(String f_hide) {
        this.f_hide = f_hide;
    }

    public String getF_verify() {
        return f_verify;
    }

    public void setF_verify(String f_verify) {
        this.f_verify = f_verify;
    }

    public String getF_status() {
        return f_status;
    }

    public void setF_status(String f_status) {
        this.f_status = f_status;
    }

    public String getF_distance() {
        return f_distance;
    }

    public void setF_distance(String f_distance) {
        this.f_distance = f_distance;
    }
}
