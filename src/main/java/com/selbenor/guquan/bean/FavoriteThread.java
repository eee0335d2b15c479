/*
 * Joins one saved-thread record with a summary of the thread itself. The fat_ fields hold who
 * saved it, when, its status, the notify flag and where it was saved from, and the ft_ fields
 * describe the thread. The record also carries the title of the board the thread belongs to and a
 * user nickname. All values are Strings moved through plain getters and setters, so callers must
 * compare or parse every flag and count.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 收藏的帖子
 * 
 * 
 */
public class FavoriteThread implements Serializable {

    /**
     * Fixed stream version; changing it stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = -7626831680170123747L;
    private String fat_id;          // 收藏记录ID
    private String fat_u_id;        // 收藏记录的用户ID
    /**
     * Same thread as ft_id, from the saved side; no check ties the two together here.
     */
    private String fat_ft_id;       // 收藏的帖子ID
    private String fat_status;      // 状态 -1 无效 0 待 清理 1 正常
    private String fat_time;        // 收藏时间
    private String fat_notify;      // 收藏时是否允许推送消息的通知 1 是 0 否
    /**
     * Records the screen the save came from, not a kind of thread; ft_type below is the thread's
     * own type.
     */
    private String fat_type;        // 如果是产品详情中收藏的帖子，类型为 0， 如果为用户主页帖子信息中收藏的帖子，则类型为 1
    private String ft_id;           // 帖子ID
    private String ft_u_id;         // 帖子作者ID
    private String ft_title;        // 帖子标题
    private String ft_subtopic;     // 帖子主题
    private String ft_create_time;  // 帖子创建时间
    private String ft_type;         // 帖子类型 0 普通帖子 1 商户帖子
    /**
     * Source is a text tag, not a number: one of RP, ACTIVITY or Manager, with RP the default, so
     * compare strings exactly, case included.
     */
    private String ft_from;         // 帖子来源 RP: 登录用户发布; ACTIVITY: 活动; Manager: 管理员 默认为 RP
    /**
     * A count that should be at least 1, but the setter accepts any text, so readers must handle
     * "0" or "".
     */
    private String ft_post_count;   // 帖子的发布次数,值应该大于等于1
    private String ft_is_top;       // 帖子是否置顶 1 置顶 0 不置顶
    private String ft_is_good;      // 帖子是否精华 1 精华 0 不精华
    private String ft_thumb;        // 帖子概要图
    /**
     * Board title kept in this record, so showing a saved thread needs no separate lookup of its
     * board.
     */
    private String f_title;         // 帖子所属的天涯
    /**
     * No field here says whether the nickname belongs to fat_u_id or to ft_u_id.
     */
    private String u_nickname;      // 用户姓名
    
    public String getFt_u_id() {
        return ft_u_id;
    }

    public void setFt_u_id(String ft_u_id) {
        this.ft_u_id = ft_u_id;
    }

    public String getFt_id() {
        return ft_id;
    }

    public void setFt_id(String ft_id) {
        this.ft_id = ft_id;
    }

    public String getFt_title() {
        return ft_title;
    }

    public void setFt_title(String ft_title) {
        this.ft_title = ft_title;
    }

    public String getFt_subtopic() {
        return ft_subtopic;
    }

    public void setFt_subtopic(String ft_subtopic) {
        this.ft_subtopic = ft_subtopic;
    }

    public String getFt_create_time() {
        return ft_create_time;
    }

    public void setFt_create_time(String ft_create_time) {
        this.ft_create_time = ft_create_time;
    }

    public String getFt_type() {
        return ft_type;
    }

    public void setFt_type(String ft_type) {
        this.ft_type = ft_type;
    }

    public String getFt_from() {
        return ft_from;
    }

    public void setFt_from(String ft_from) {
        this.ft_from = ft_from;
    }

    public String getFt_post_count() {
        return ft_post_count;
    }

    public void setFt_post_count(String ft_post_count) {
        this.ft_post_count = ft_post_count;
    }

    public String getFt_is_top() {
        return ft_is_top;
    }

    public void setFt_is_top(String ft_is_top) {
        this.ft_is_top = ft_is_top;
    }

    public String getFt_is_good() {
        return ft_is_good;
    }

    public void setFt_is_good(String ft_is_good) {
        this.ft_is_good = ft_is_good;
    }

    public String getFat_id() {
        return fat_id;
    }

    public void setFat_id(String fat_id) {
        this.fat_id = fat_id;
    }

    public String getFat_u_id() {
        return fat_u_id;
    }

    public void setFat_u_id(String fat_u_id) {
        this.fat_u_id = fat_u_id;
    }

    public String getFat_ft_id() {
        return fat_ft_id;
    }

    public void setFat_ft_id(String fat_ft_id) {
        this.fat_ft_id = fat_ft_id;
    }

    public String getFat_status() {
        return fat_status;
    }

    public void setFat_status(String fat_status) {
        this.fat_status = fat_status;
    }

    public String getFat_time() {
        return fat_time;
    }

    public void setFat_time(String fat_time) {
        this.fat_time = fat_time;
    }

    public String getFat_notify() {
        return fat_notify;
    }

    public void setFat_notify(String fat_notify) {
        this.fat_notify = fat_notify;
    }

    public String getFat_type() {
        return fat_type;
    }

    public void setFat_type(String fat_type) {
        this.fat_type = fat_type;
    }

    public String getFt_thumb() {
        return ft_thumb;
    }

    public void setFt_thumb(String ft_thumb) {
        this.ft_thumb = ft_thumb;
    }

    public String getF_title() {
        return f_title;
    }

    public void setF_title(String f_title) {
        this.f_title = f_title;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

}
