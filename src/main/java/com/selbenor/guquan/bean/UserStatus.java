/*
 * Holds one status record together with its author's profile fields, its nested item and shop
 * objects, and the lists of comments and likes attached to it. Every scalar value, including
 * counts, flags and times, is stored as a String, so callers must parse numbers or compare flag
 * text themselves. The class has no logic beyond paired getters and setters: each setter stores
 * its argument as given, null included, and each getter hands back that same reference. Because it
 * is Serializable, an instance can be written whole with its nested comments, likes, item and
 * shop, so those objects must be serializable too.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

public class UserStatus implements Serializable{

    /**
     * Fixed so that a serialized copy still loads after the class is recompiled. Java matches
     * fields by name when reading, so a renamed field comes back null and a newly added field is
     * left null.
     */
    private static final long serialVersionUID = 3915485582852419236L;

    /**
     * qs_id : status id
     * qs_type : status type
     * qs_i_id : item id
     * qs_u_id : user id for status
     * qs_to_u_id : user id for who status is sent to
     * qs_img : image url
     * qs_have_voice : voice flag
     * qs_voice : `voice url`
     * qs_is_quote : quote flag
     * qs_quote_qs_id : status id for quote
     * qs_quote_count: times quoted
     * qs_add_time : added time
     * qs_status : status
     * qs_comment_count : comment count
     * qs_like_count : like count
     * qs_open_type : open type
     * qs_outer_id : outer id
     * qs_item : item
     */

    private String qs_id;
    private String qs_type;
    private String qs_i_id;
    private String qs_u_id;
    private String qs_to_u_id;
    private String qs_img;
    private String qs_content;
    private String qs_have_voice;
    private String qs_voice_length;
    private String qs_voice;
    private String qs_quote_qs_id;
    private String qs_is_quote;
    /**
     * Kept as text like the other counts, so arithmetic needs a parse first, and that parse throws
     * on null or non-numeric content.
     */
    private String qs_quote_count;
    private String qs_add_time;
    private String qs_status;
    private String qs_comment_count;
    private String qs_like_count;
    private String qs_open_type;
    private String qs_outer_id;
    /**
     * These profile fields sit beside qs_u_id and are filled separately; nothing here checks that
     * u_id matches qs_u_id.
     */
    private String u_id;
    private String u_nickname;
    private String u_avatar;
    private String u_gender;
    /**
     * A single String, unlike qs_like_count and qs_like_list. No setter ties the three together,
     * so updating one leaves the others unchanged.
     */
    private String qs_like;
    /**
     * Item and BusinessEntity are nested objects, so serializing a status also serializes them,
     * and it fails if a non-null value's class is not Serializable.
     */
    private Item qs_item;
    private BusinessEntity qs_shop;
    /**
     * Both lists are held by reference. Serialization writes their UserStatusComment and
     * UserStatusLike elements, and the list instance itself must also be a serializable
     * implementation.
     */
    private List<UserStatusComment> qs_comment_list;
    private List<UserStatusLike> qs_like_list;


    public String getQs_id() {
        return qs_id;
    }

    public void setQs_id(String qs_id) {
        this.qs_id = qs_id;
    }

    public String getQs_type() {
        return qs_type;
    }

    public void setQs_type(String qs_type) {
        this.qs_type = qs_type;
    }

    public String getQs_i_id() {
        return qs_i_id;
    }

    public void setQs_i_id(String qs_i_id) {
        this.qs_i_id = qs_i_id;
    }

    public String getQs_u_id() {
        return qs_u_id;
    }

    public void setQs_u_id(String qs_u_id) {
        this.qs_u_id = qs_u_id;
    }

    public String getQs_to_u_id() {
        return qs_to_u_id;
    }

    public void setQs_to_u_id(String qs_to_u_id) {
        this.qs_to_u_id = qs_to_u_id;
    }

    public String getQs_img() {
        return qs_img;
    }

    public void setQs_img(String qs_img) {
        this.qs_img = qs_img;
    }

    public String getQs_content() {
        return qs_content;
    }

    public void setQs_content(String qs_content) {
        this.qs_content = qs_content;
    }

    public String getQs_add_time() {
        return qs_add_time;
    }

    public void setQs_add_time(String qs_add_time) {
        this.qs_add_time = qs_add_time;
    }

    public String getQs_have_voice() {
        return qs_have_voice;
    }

    public void setQs_have_voice(String qs_have_voice) {
        this.qs_have_voice = qs_have_voice;
    }

    public String getQs_voice_length() {
        return qs_voice_length;
    }

    public void setQs_voice_length(String qs_voice_length) {
        this.qs_voice_length = qs_voice_length;
    }

    public String getQs_voice() {
        return qs_voice;
    }

    public void setQs_voice(String qs_voice) {
        this.qs_voice = qs_voice;
    }

    public String getQs_quote_qs_id() {
        return qs_quote_qs_id;
    }

    public void setQs_quote_qs_id(String qs_quote_qs_id) {
        this.qs_quote_qs_id = qs_quote_qs_id;
    }

    public String getQs_is_quote() {
        return qs_is_quote;
    }

    public void setQs_is_quote(String qs_is_quote) {
        this.qs_is_quote = qs_is_quote;
    }

    public String getQs_quote_count() {
        return qs_quote_count;
    }

    public void setQs_quote_count(String qs_quote_count) {
        this.qs_quote_count = qs_quote_count;
    }

    public String getQs_comment_count() {
        return qs_comment_count;
    }

    public void setQs_comment_count(String qs_comment_count) {
        this.qs_comment_count = qs_comment_count;
    }

    public String getQs_status() {
        return qs_status;
    }

    public void setQs_status(String qs_status) {
        this.qs_status = qs_status;
    }

    public String getQs_like_count() {
        return qs_like_count;
    }

    public void setQs_like_count(String qs_like_count) {
        this.qs_like_count = qs_like_count;
    }

    public String getQs_open_type() {
        return qs_open_type;
    }

    public void setQs_open_type(String qs_open_type) {
        this.qs_open_type = qs_open_type;
    }

    public String getQs_outer_id() {
        return qs_outer_id;
    }

    public void setQs_outer_id(String qs_outer_id) {
        this.qs_outer_id = qs_outer_id;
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

    public List<UserStatusComment> getQs_comment_list() {
        // Returns the stored list itself, so adding or removing entries through it changes this
        // status. It is null until a list is set.
        return qs_comment_list;
    }

    public void setQs_comment_list(List<UserStatusComment> qs_comment_list) {
        // Replaces the list reference without copying it or checking for null, so later changes to
        // the passed list show through this object.
        this.qs_comment_list = qs_comment_list;
    }

    public List<UserStatusLike> getQs_like_list() {
        return qs_like_list;
    }

    public void setQs_like_list(List<UserStatusLike> qs_like_list) {
        this.qs_like_list = qs_like_list;
    }

    public String getQs_like() {
        return qs_like;
    }

    public void setQs_like(String qs_like) {
        this.qs_like = qs_like;
    }

    public Item getQs_item() {
        return qs_item;
    }

    public void setQs_item(Item qs_item) {
        this.qs_item = qs_item;
    }

    public BusinessEntity getQs_shop() {
        return qs_shop;
    }

    public void setQs_shop(BusinessEntity qs_shop) {
        this.qs_shop = qs_shop;
    }
}
