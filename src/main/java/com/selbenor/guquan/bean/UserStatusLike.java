/*
 * Holds one entry of a status's like list: the like's own id, status id, user id, state and time,
 * plus the nickname, avatar and gender of the user. All values are Strings with plain accessors.
 * Nothing links qsl_u_id to u_id, or qsl_qs_id to the status that holds the entry.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class UserStatusLike implements Serializable{

    /**
     * Fixed so that serialized likes stay readable after recompiling; fields are matched by name
     * when read back.
     */
    private static final long serialVersionUID = 3331223253308107643L;

    /**
     * u_id : user id who does like
     * u_nickname : nickname
     * u_avatar : avatar path
     * u_gender : gender
     * qsl_id : like id
     * qsl_qs_id : status id
     * qsl_u_id : user id
     * qsl_status : like status
     * qsl_time : time
     */


    private String u_id;
    private String u_nickname;
    private String u_avatar;
    private String u_gender;
    private String qsl_id;
    private String qsl_qs_id;
    private String qsl_u_id;
    /**
     * State and time are kept as text, so interpreting qsl_status values or parsing qsl_time is
     * left to callers.
     */
    private String qsl_status;
    private String qsl_time;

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

    public String getQsl_id() {
        return qsl_id;
    }

    public void setQsl_id(String qsl_id) {
        this.qsl_id = qsl_id;
    }

    public String getQsl_qs_id() {
        return qsl_qs_id;
    }

    public void setQsl_qs_id(String qsl_qs_id) {
        this.qsl_qs_id = qsl_qs_id;
    }

    public String getQsl_u_id() {
        return qsl_u_id;
    }

    public void setQsl_u_id(String qsl_u_id) {
        this.qsl_u_id = qsl_u_id;
    }

    public String getQsl_status() {
        return qsl_status;
    }

    public void setQsl_status(String qsl_status) {
        this.qsl_status = qsl_status;
    }

    public String getQsl_time() {
        return qsl_time;
    }

    public void setQsl_time(String qsl_time) {
        this.qsl_time = qsl_time;
    }
}
