/*
 * Joins one membership record with that user's public profile. The jf_ fields describe a user
 * joining a board: the note, time, moderator flag, refusal details, status and comment count. The
 * u_ fields hold the profile. All fields are Strings with plain accessors and no checks, so
 * callers must compare or parse the flags and counts.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 成员信息
 * 
 * 
 */
public class ForumMember implements Serializable {

    /**
     * Fixed stream version; changing it stops earlier serialized members from being read back.
     */
    private static final long serialVersionUID = 4818394743017962647L;
    private String jf_id;  // 用户加天涯动作的ID
    /**
     * The moderator flag is text, not a boolean; the class maps no values to true or false.
     */
    private String jf_is_moderator; // 是否是版主
    /**
     * Same user as u_id, seen from the membership side; the two are not compared here.
     */
    private String jf_u_id;  // 用户ID
    private String jf_f_id; // 用户加天涯的ID
    private String jf_content; // 用户加天涯时的附言
    private String jf_time; // 用户加天涯的时间
    /**
     * Default "0" means the request was not refused. The reason and time below are held
     * separately, and this class does not clear them when the flag changes.
     */
    private String jf_refuse; // 是否拒绝用户加天涯请求,默认为 0
    private String jf_refuse_content; // 拒绝原因
    private String jf_refuse_time; // 拒绝时间
    /**
     * A -1 record stays usable so it can be cleaned up later; only "1" is the normal state, and
     * nothing here filters out the others.
     */
    private String jf_status; // 状态 -1 无 效仍能使用，以便清理使用 0 待清理 1 正常
    /**
     * Counts comments in this one board only, not the user's total across boards.
     */
    private String jf_comment_count; // 此用户在此天涯的总评论数
    private String u_id; // 个人ID
    private String u_nickname;  // 个人昵称
    private String u_avatar; // 个人头像
    private String u_gender;  // 个人性别
    private String u_signature_note; // 个人的签名备注

    public String getJf_is_moderator() {
        return jf_is_moderator;
    }

    public void setJf_is_moderator(String jf_is_moderator) {
        this.jf_is_moderator = jf_is_moderator;
    }

    public String getJf_id() {
        return jf_id;
    }

    public void setJf_id(String jf_id) {
        this.jf_id = jf_id;
    }

    public String getJf_u_id() {
        return jf_u_id;
    }

    public void setJf_u_id(String jf_u_id) {
        this.jf_u_id = jf_u_id;
    }

    public String getJf_f_id() {
        return jf_f_id;
    }

    public void setJf_f_id(String jf_f_id) {
        this.jf_f_id = jf_f_id;
    }

    public String getJf_content() {
        return jf_content;
    }

    public void setJf_content(String jf_content) {
        this.jf_content = jf_content;
    }

    public String getJf_time() {
        return jf_time;
    }

    public void setJf_time(String jf_time) {
        this.jf_time = jf_time;
    }

    public String getJf_refuse() {
        return jf_refuse;
    }

    public void setJf_refuse(String jf_refuse) {
        this.jf_refuse = jf_refuse;
    }

    public String getJf_refuse_content() {
        return jf_refuse_content;
    }

    public void setJf_refuse_content(String jf_refuse_content) {
        this.jf_refuse_content = jf_refuse_content;
    }

    public String getJf_refuse_time() {
        return jf_refuse_time;
    }

    public void setJf_refuse_time(String jf_refuse_time) {
        this.jf_refuse_time = jf_refuse_time;
    }

    public String getJf_status() {
        return jf_status;
    }

    public void setJf_status(String jf_status) {
        this.jf_status = jf_status;
    }

    public String getJf_comment_count() {
        return jf_comment_count;
    }

    public void setJf_comment_count(String jf_comment_count) {
        this.jf_comment_count = jf_comment_count;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
    }

    public String getU_gender() {
        return u_gender;
    }

    public void setU_gender(String u_gender) {
        this.u_gender = u_gender;
    }

    public String getU_signature_note() {
        return u_signature_note;
    }

    public void setU_signature_note(String u_signature_note) {
        this.u_signature_note = u_signature_note;
    }

}
