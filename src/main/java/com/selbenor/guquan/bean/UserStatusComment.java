/*
 * Holds one comment on a status: the ids linking it to that status and to two users, plus text,
 * voice and image fields, location text, read and quote markers, profile fields and an optional
 * nested quote object. All scalar values are Strings, so flags, times and coordinates arrive and
 * leave as text and are never parsed here. The accessors only store and return references and do
 * no validation. The object can be serialized whole, together with the quote it holds.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class UserStatusComment implements Serializable {

    /**
     * Pinned so that serialized comments stay readable after recompiling. As with the other beans,
     * a renamed field reads back as null.
     */
    private static final long serialVersionUID = -3363207140936691946L;

    /**
     * qsc_id : id
     * qsc_qs_id : status id
     * qsc_u_id : user id for the comment
     * qsc_have_voice : voice flag
     * qsc_voice_length: voice length
     * qsc_voice : `voice url`
     * qsc_content : `content`
     * qsc_add_time : add time
     * qsc_quote_qsc_id : status comment id for quote
     * qsc_is_quote : quote flag
     * qsc_readed : read flag
     * qsc_ip : `ip`
     * qsc_status : status
     * qsc_to_u_id: user id of receiver
     * u_id : user id
     * u_nickname : nickname
     * u_avatar : avatar path
     * u_gender : gender
     * qsc_quote : quote
     */

    private String qsc_id;
    /**
     * Links the comment to a status by id. It is not checked against the UserStatus whose
     * qs_comment_list contains this object.
     */
    private String qsc_qs_id;
    private String qsc_u_id;
    private String qsc_have_voice;
    /**
     * Length and URL are Strings kept separate from the voice flag, so a record can carry any
     * combination of the three; nothing here makes them agree.
     */
    private String qsc_voice_length;
    private String qsc_voice;
    private String qsc_content;
    private String qsc_img;
    private String qsc_add_time;
    private String qsc_quote_qsc_id;
    private String qsc_is_quote;
    /**
     * The read marker is kept as text with no boolean form, so callers compare its string value.
     */
    private String qsc_readed;
    private String qsc_ip;
    private String qsc_status;
    /**
     * Longitude and latitude are Strings, so turning them into numbers is left to the caller, and
     * either may be null.
     */
    private String qsc_location_longitude;
    private String qsc_location_latitude;
    private String qsc_location;
    /**
     * Kept separate from qsc_u_id and from u_id, and never compared with either.
     */
    private String qsc_to_u_id;
    private String u_id;
    private String u_nickname;
    private String u_avatar;
    private String u_gender;

    /**
     * The nested quote object is serialized with the comment. It is independent of qsc_is_quote
     * and qsc_quote_qsc_id, so it can be null while those are set, or the reverse.
     */
    private UserStatusCommentQuote qsc_quote;

    public String getQsc_id() {
        return qsc_id;
    }

    public void setQsc_id(String qsc_id) {
        this.qsc_id = qsc_id;
    }

    public String getQsc_qs_id() {
        return qsc_qs_id;
    }

    public void setQsc_qs_id(String qsc_qs_id) {
        this.qsc_qs_id = qsc_qs_id;
    }

    public String getQsc_u_id() {
        return qsc_u_id;
    }

    public void setQsc_u_id(String qsc_u_id) {
        this.qsc_u_id = qsc_u_id;
    }

    public String getQsc_have_voice() {
        return qsc_have_voice;
    }

    public void setQsc_have_voice(String qsc_have_voice) {
        this.qsc_have_voice = qsc_have_voice;
    }

    public String getQsc_voice_length() {
        return qsc_voice_length;
    }

    public void setQsc_voice_length(String qsc_voice_length) {
        this.qsc_voice_length = qsc_voice_length;
    }

    public String getQsc_voice() {
        return qsc_voice;
    }

    public void setQsc_voice(String qsc_voice) {
        this.qsc_voice = qsc_voice;
    }

    public String getQsc_content() {
        return qsc_content;
    }

    public void setQsc_content(String qsc_content) {
        this.qsc_content = qsc_content;
    }

    public String getQsc_img() {
        return qsc_img;
    }

    public void setQsc_img(String qsc_img) {
        this.qsc_img = qsc_img;
    }

    public String getQsc_add_time() {
        return qsc_add_time;
    }

    public void setQsc_add_time(String qsc_add_time) {
        this.qsc_add_time = qsc_add_time;
    }

    public String getQsc_quote_qsc_id() {
        return qsc_quote_qsc_id;
    }

    public void setQsc_quote_qsc_id(String qsc_quote_qsc_id) {
        this.qsc_quote_qsc_id = qsc_quote_qsc_id;
    }

    public String getQsc_is_quote() {
        return qsc_is_quote;
    }

    public void setQsc_is_quote(String qsc_is_quote) {
        this.qsc_is_quote = qsc_is_quote;
    }

    public String getQsc_readed() {
        return qsc_readed;
    }

    public void setQsc_readed(String qsc_readed) {
        this.qsc_readed = qsc_readed;
    }

    public String getQsc_ip() {
        return qsc_ip;
    }

    public void setQsc_ip(String qsc_ip) {
        this.qsc_ip = qsc_ip;
    }

    public String getQsc_status() {
        return qsc_status;
    }

    public void setQsc_status(String qsc_status) {
        this.qsc_status = qsc_status;
    }

    public String getQsc_location_longitude() {
        return qsc_location_longitude;
    }

    public void setQsc_location_longitude(String qsc_location_longitude) {
        this.qsc_location_longitude = qsc_location_longitude;
    }

    public String getQsc_location_latitude() {
        return qsc_location_latitude;
    }

    public void setQsc_location_latitude(String qsc_location_latitude) {
        this.qsc_location_latitude = qsc_location_latitude;
    }

    public String getQsc_location() {
        return qsc_location;
    }

    public void setQsc_location(String qsc_location) {
        this.qsc_location = qsc_location;
    }

    public String getQsc_to_u_id() {
        return qsc_to_u_id;
    }

    public void setQsc_to_u_id(String qsc_to_u_id) {
        this.qsc_to_u_id = qsc_to_u_id;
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

    public UserStatusCommentQuote getQsc_quote() {
        return qsc_quote;
    }

    public void setQsc_quote(UserStatusCommentQuote qsc_quote) {
        // Stores the given quote reference as it is; passing null clears it.
        this.qsc_quote = qsc_quote;
    }


}
