/*
 * Carries three Strings, a user id, a name and an avatar, for the quote object that a comment
 * holds in qsc_quote, and is serialized along with that comment; the accessors only store and
 * return these values.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class UserStatusCommentQuote implements Serializable {

    /**
     * Fixed version id for serialized copies.
     */
    private static final long serialVersionUID = 6577489944407327115L;
    private String qscq_u_id;
    private String qscq_u_name;
    private String qscq_avatar;

    public String getQscq_u_id() {
        return qscq_u_id;
    }

    public void setQscq_u_id(String qscq_u_id) {
        this.qscq_u_id = qscq_u_id;
    }

    public String getQscq_u_name() {
        return qscq_u_name;
    }

    public void setQscq_u_name(String qscq_u_name) {
        this.qscq_u_name = qscq_u_name;
    }

    public String getQscq_avatar() {
        return qscq_avatar;
    }

    public void setQscq_avatar(String qscq_avatar) {
        this.qscq_avatar = qscq_avatar;
    }
}
