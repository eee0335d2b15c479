/*
 * Holds one record of mutable, nullable String values grouped by name prefix (ftp_, ico_, qsc_,
 * qs_, u_, ft_), plus nested objects typed ForumThreadPost, ItemComment, Status, StatusComment and
 * SimpleUser. Every field is private and is reached through a public getter/setter pair that
 * stores or returns the reference as given, with no parsing, validation or copying. Nothing links
 * the groups. A setter changes one field and leaves related flags, ids and nested objects in other
 * fields as they were. Instances are Serializable, so the nested objects are written out together
 * with the strings.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field null
 * and keeps that value until a setter runs; a caller reading any getter must be ready for null
 * wherever a value was never supplied.
 */
public class QpContent implements Serializable {

    /**
     * Java serialization compares this stream version id on read, so changing it makes previously
     * serialized instances fail with InvalidClassException. If it stays unchanged, removing a
     * field silently drops that field's stored value on read, and changing a field's type makes
     * reading old data fail.
     */
    private static final long serialVersionUID = -6657101987702869657L;
    // status type
    private String qs_type;
    // forum thread post
    private String ftp_content;
    /**
     * Every value here is a String, including the counts, flags, times and coordinates in this
     * group, so the class does no numeric or date conversion; whoever reads a value decides how to
     * parse it.
     */
    private String ftp_img;
    private String ftp_status;
    /**
     * A count kept as text: Integer.parseInt turns "12" into 12 but throws NumberFormatException
     * for null, for an empty string or for anything above 2147483647, so a reader that converts it
     * has to handle all three.
     */
    private String ftp_disagree_count;
    private String ftp_location;
    private String ftp_ip;
    private String ftp_u_id;
    /**
     * Stored as the exact text passed to setFtp_create_time, with no format enforced, so sorting
     * posts by comparing these strings only gives time order if every producer writes one
     * fixed-width format.
     */
    private String ftp_create_time;
    private String ftp_voice;
    private String ftp_voice_length;
    private String ftp_agree_count;
    /**
     * This flag is independent of ftp_voice and ftp_voice_length above, and setting one does not
     * touch the others. A flag claiming a voice can sit beside a null voice value.
     */
    private String ftp_have_voice;
    private String ftp_id;
    /**
     * The quote flag, ftp_quote_ftp_id and the ftp_quote_content object are three separate fields
     * with separate setters, and none is derived from another. Keeping them in agreement is left
     * to the caller that fills them.
     */
    private String ftp_is_quote;
    private String ftp_ft_id;
    /**
     * Coordinates are text too: Double.parseDouble accepts "121.47" but throws
     * NullPointerException for null and NumberFormatException for an empty string, so check both
     * before converting.
     */
    private String ftp_location_longitude;
    private String ftp_location_latitude;
    private String ftp_quote_ftp_id;
    private String ftp_is_hot;
    // item comment
    private String ico_add_time;
    /**
     * The ico_ group follows the ftp_ group field for field, with ico_add_time in place of a
     * create time and without agree, disagree or hot fields. Its id fields, such as ico_i_id, are
     * plain strings and point to no object in this class.
     */
    private String ico_i_id;
    private String ico_have_voice;
    private String ico_location;
    private String ico_location_longitude;
    private String ico_id;
    private String ico_voice_length;
    private String ico_img;
    private String ico_content;
    private String ico_is_quote;
    private String ico_u_id;
    private String ico_status;
    private String ico_location_latitude;
    private String ico_voice;
    private String ico_ip;
    /**
     * Holds only the quoted comment's id. The quoted comment itself, when present, sits in
     * ico_quote_content and is set separately.
     */
    private String ico_quote_ico_id;
    // status comment
    private String qsc_content;
    /**
     * The qsc_ group repeats the same pattern. It is the only group with a read marker,
     * qsc_readed, which like every other flag here is a String rather than a boolean.
     */
    private String qsc_img;
    private String qsc_have_voice;
    private String qsc_add_time;
    private String qsc_qs_id;
    private String qsc_id;
    private String qsc_voice_length;
    /**
     * Because this is a nullable String, a comparison written as constant.equals(getQsc_readed())
     * returns false when the marker was never set. The reverse form,
     * getQsc_readed().equals(constant), throws NullPointerException in that case.
     */
    private String qsc_readed;
    private String qsc_quote_qsc_id;
    private String qsc_is_quote;
    private String qsc_u_id;
    private String qsc_status;
    private String qsc_voice;
    private String qsc_location;
    private String qsc_location_longitude;
    private String qsc_ip;
    private String qsc_location_latitude;
    // status
    private String qs_content;
    /**
     * The qs_ group has no status or ip field, unlike the comment groups. Its type is held in
     * qs_type at the top of the class, and two SimpleUser objects further down sit beside it in
     * qs_user_info and qs_to_user_info.
     */
    private String qs_img;
    private String qs_add_time;
    private String qs_have_voice;
    private String qs_id;
    private String qs_voice_length;
    private String qs_voice;
    private String qs_i_id;
    private String qs_is_quote;
    /**
     * Quote and comment totals are stored, not computed. Nothing here counts quote or comment
     * objects, so these strings change only when their setters are called.
     */
    private String qs_quote_count;
    private String qs_comment_count;
    // user info
    private String u_id;
    /**
     * These u_ fields are flat strings, separate from the SimpleUser fields below, and filling one
     * does not fill the other.
     */
    private String u_nickname;
    private String u_avatar;
    private String u_gender;
    // quoted content
    private ForumThreadPost ftp_quote_content;
    /**
     * Each of the four quote fields is a nested reference of its own type. Serializing an instance
     * whose quote field is non-null throws NotSerializableException unless that type is
     * serializable too, while a null field is written without trouble.
     */
    private ItemComment ico_quote_content;
    private Status qs_quote_content;
    private StatusComment qsc_quote_content;

    /**
     * These user objects are kept next to the string id qs_to_u_id, and nothing in this class
     * checks that an object's contents agree with that id.
     */
    private SimpleUser qs_user_info;
    private SimpleUser qs_to_user_info;

    /**
     * The id of a quoted status, set independently of qs_quote_content and qs_is_quote.
     */
    private String qs_quote_qs_id;
    private String qs_to_u_id;
    /**
     * The ft_ group is the largest one, with counts, top, good and recommend flags and times, all
     * as strings; no method in this class reads any of them except its own getter.
     */
    private String ft_id;
    private String ft_f_id;
    private String ft_u_id;
    private String ft_sa_id;
    private String ft_title;
    private String ft_thumb;
    private String ft_content;
    private String ft_have_voice;
    private String ft_voice;
    private String ft_voice_length;
    private String ft_subtopic;
    /**
     * The name is plural but the value is a single String: ft_imgs holds whatever text was set, so
     * splitting it into several image entries happens outside this class.
     */
    private String ft_imgs;
    private String ft_create_time;
    private String ft_from;
    private String ft_allow_comment;
    private String ft_location_longitude;
    private String ft_location_latitude;
    private String ft_location;
    private String ft_post_count;
    private String ft_last_post_time;
    private String ft_view_count;
    private String ft_favorite_count;
    /**
     * ft_is_top and ft_top_time are independent, so changing the flag with setFt_is_top does not
     * reset the time, and an old time can remain.
     */
    private String ft_is_top;
    private String ft_top_time;
    private String ft_is_good;
    private String ft_agree_count;
    private String ft_disagree_count;
    private String ft_status;
    private String ft_type;
    private String ft_is_recommend;

    public String getFtp_id() {
        return ftp_id;
    }

    /**
     * Stores the reference as given. Null is accepted, and getFtp_id later returns it.
     */
    public void setFtp_id(String ftp_id) {
        this.ftp_id = ftp_id;
    }

    public String getFtp_ft_id() {
        return ftp_ft_id;
    }

    public void setFtp_ft_id(String ftp_ft_id) {
        this.ftp_ft_id = ftp_ft_id;
    }

    public String getFtp_u_id() {
        return ftp_u_id;
    }

    public void setFtp_u_id(String ftp_u_id) {
        this.ftp_u_id = ftp_u_id;
    }

    public String getFtp_have_voice() {
        return ftp_have_voice;
    }

    public void setFtp_have_voice(String ftp_have_voice) {
        this.ftp_have_voice = ftp_have_voice;
    }

    public String getFtp_voice() {
        return ftp_voice;
    }

    public void setFtp_voice(String ftp_voice) {
        this.ftp_voice = ftp_voice;
    }

    public String getFtp_voice_length() {
        return ftp_voice_length;
    }

    public void setFtp_voice_length(String ftp_voice_length) {
        this.ftp_voice_length = ftp_voice_length;
    }

    public String getFtp_content() {
        return ftp_content;
    }

    public void setFtp_content(String ftp_content) {
        this.ftp_content = ftp_content;
    }

    public String getFtp_img() {
        return ftp_img;
    }

    public void setFtp_img(String ftp_img) {
        this.ftp_img = ftp_img;
    }

    public String getFtp_create_time() {
        return ftp_create_time;
    }

    public void setFtp_create_time(String ftp_create_time) {
        this.ftp_create_time = ftp_create_time;
    }

    public String getFtp_ip() {
        return ftp_ip;
    }

    public void setFtp_ip(String ftp_ip) {
        this.ftp_ip = ftp_ip;
    }

    public String getFtp_location_longitude() {
        return ftp_location_longitude;
    }

    public void setFtp_location_longitude(String ftp_location_longitude) {
        this.ftp_location_longitude = ftp_location_longitude;
    }

    public String getFtp_location_latitude() {
        return ftp_location_latitude;
    }

    public void setFtp_location_latitude(String ftp_location_latitude) {
        this.ftp_location_latitude = ftp_location_latitude;
    }

    public String getFtp_location() {
        return ftp_location;
    }

    public void setFtp_location(String ftp_location) {
        this.ftp_location = ftp_location;
    }

    public String getFtp_quote_ftp_id() {
        return ftp_quote_ftp_id;
    }

    public void setFtp_quote_ftp_id(String ftp_quote_ftp_id) {
        this.ftp_quote_ftp_id = ftp_quote_ftp_id;
    }

    public String getFtp_is_quote() {
        return ftp_is_quote;
    }

    public void setFtp_is_quote(String ftp_is_quote) {
        this.ftp_is_quote = ftp_is_quote;
    }

    public String getFtp_is_hot() {
        return ftp_is_hot;
    }

    public void setFtp_is_hot(String ftp_is_hot) {
        this.ftp_is_hot = ftp_is_hot;
    }

    public String getFtp_agree_count() {
        return ftp_agree_count;
    }

    public void setFtp_agree_count(String ftp_agree_count) {
        this.ftp_agree_count = ftp_agree_count;
    }

    public String getFtp_disagree_count() {
        return ftp_disagree_count;
    }

    public void setFtp_disagree_count(String ftp_disagree_count) {
        this.ftp_disagree_count = ftp_disagree_count;
    }

    public String getFtp_status() {
        return ftp_status;
    }

    public void setFtp_status(String ftp_status) {
        this.ftp_status = ftp_status;
    }

    /**
     * Returns the stored reference itself, so changes made through it are seen by every holder of
     * this QpContent.
     */
    public ForumThreadPost getFtp_quote_content() {
        return ftp_quote_content;
    }

    /**
     * Keeps the caller's object rather than a copy, so later changes to that object show up
     * through getFtp_quote_content too.
     */
    public void setFtp_quote_content(ForumThreadPost ftp_quote_content) {
        this.ftp_quote_content = ftp_quote_content;
    }

    public String getIco_id() {
        return ico_id;
    }

    public void setIco_id(String ico_id) {
        this.ico_id = ico_id;
    }

    public String getIco_i_id() {
        return ico_i_id;
    }

    public void setIco_i_id(String ico_i_id) {
        this.ico_i_id = ico_i_id;
    }

    public String getIco_u_id() {
        return ico_u_id;
    }

    public void setIco_u_id(String ico_u_id) {
        this.ico_u_id = ico_u_id;
    }

    public String getIco_voice_length() {
        return ico_voice_length;
    }

    public void setIco_voice_length(String ico_voice_length) {
        this.ico_voice_length = ico_voice_length;
    }

    public String getIco_have_voice() {
        return ico_have_voice;
    }

    public void setIco_have_voice(String ico_have_voice) {
        this.ico_have_voice = ico_have_voice;
    }

    public String getIco_voice() {
        return ico_voice;
    }

    public void setIco_voice(String ico_voice) {
        this.ico_voice = ico_voice;
    }

    public String getIco_content() {
        return ico_content;
    }

    public void setIco_content(String ico_content) {
        this.ico_content = ico_content;
    }

    public String getIco_img() {
        return ico_img;
    }

    public void setIco_img(String ico_img) {
        this.ico_img = ico_img;
    }

    public String getIco_add_time() {
        return ico_add_time;
    }

    public void setIco_add_time(String ico_add_time) {
        this.ico_add_time = ico_add_time;
    }

    public String getIco_quote_ico_id() {
        return ico_quote_ico_id;
    }

    public void setIco_quote_ico_id(String ico_quote_ico_id) {
        this.ico_quote_ico_id = ico_quote_ico_id;
    }

    public String getIco_is_quote() {
        return ico_is_quote;
    }

    public void setIco_is_quote(String ico_is_quote) {
        this.ico_is_quote = ico_is_quote;
    }

    public String getIco_ip() {
        return ico_ip;
    }

    public void setIco_ip(String ico_ip) {
        this.ico_ip = ico_ip;
    }

    public String getIco_status() {
        return ico_status;
    }

    public void setIco_status(String ico_status) {
        this.ico_status = ico_status;
    }

    public String getIco_location_longitude() {
        return ico_location_longitude;
    }

    public void setIco_location_longitude(String ico_location_longitude) {
        this.ico_location_longitude = ico_location_longitude;
    }

    public String getIco_location_latitude() {
        return ico_location_latitude;
    }

    public void setIco_location_latitude(String ico_location_latitude) {
        this.ico_location_latitude = ico_location_latitude;
    }

    public String getIco_location() {
        return ico_location;
    }

    public void setIco_location(String ico_location) {
        this.ico_location = ico_location;
    }

    public ItemComment getIco_quote_content() {
        return ico_quote_content;
    }

    public void setIco_quote_content(ItemComment ico_quote_content) {
        this.ico_quote_content = ico_quote_content;
    }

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

    public Status getQs_quote_content() {
        return qs_quote_content;
    }

    public void setQs_quote_content(Status qs_quote_content) {
        this.qs_quote_content = qs_quote_content;
    }

    /**
     * Returns the stored SimpleUser, which is null if setQs_user_info was never called, so check
     * before dereferencing.
     */
    public SimpleUser getQs_user_info() {
        return qs_user_info;
    }

    public void setQs_user_info(SimpleUser qs_user_info) {
        this.qs_user_info = qs_user_info;
    }

    public SimpleUser getQs_to_user_info() {
        return qs_to_user_info;
    }

    public void setQs_to_user_info(SimpleUser qs_to_user_info) {
        this.qs_to_user_info = qs_to_user_info;
    }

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

    /**
     * This quoted status comment object is set independently of qsc_quote_qsc_id and qsc_is_quote.
     */
    public StatusComment getQsc_quote_content() {
        return qsc_quote_content;
    }

    public void setQsc_quote_content(StatusComment qsc_quote_content) {
        this.qsc_quote_content = qsc_quote_content;
    }

    /**
     * java.beans introspection derives the property name qsc_readed from this getter's name, so
     * renaming the method changes the property name such introspection reports.
     */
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

    /**
     * The ft_ accessors begin here, and like the rest each pair reads or writes only its own
     * field.
     */
    public String getFt_id() {
        return ft_id;
    }

    public void setFt_id(String ft_id) {
        this.ft_id = ft_id;
    }

    public String getFt_f_id() {
        return ft_f_id;
    }

    public void setFt_f_id(String ft_f_id) {
        this.ft_f_id = ft_f_id;
    }

    public String getFt_u_id() {
        return ft_u_id;
    }

    public void setFt_u_id(String ft_u_id) {
        this.ft_u_id = ft_u_id;
    }

    public String getFt_sa_id() {
        return ft_sa_id;
    }

    public void setFt_sa_id(String ft_sa_id) {
        this.ft_sa_id = ft_sa_id;
    }

    public String getFt_title() {
        return ft_title;
    }

    public void setFt_title(String ft_title) {
        this.ft_title = ft_title;
    }

    public String getFt_thumb() {
        return ft_thumb;
    }

    public void setFt_thumb(String ft_thumb) {
        this.ft_thumb = ft_thumb;
    }

    public String getFt_content() {
        return ft_content;
    }

    public void setFt_content(String ft_content) {
        this.ft_content = ft_content;
    }

    public String getFt_have_voice() {
        return ft_have_voice;
    }

    public void setFt_have_voice(String ft_have_voice) {
        this.ft_have_voice = ft_have_voice;
    }

    public String getFt_voice() {
        return ft_voice;
    }

    public void setFt_voice(String ft_voice) {
        this.ft_voice = ft_voice;
    }

    public String getFt_voice_length() {
        return ft_voice_length;
    }

    public void setFt_voice_length(String ft_voice_length) {
        this.ft_voice_length = ft_voice_length;
    }

    public String getFt_subtopic() {
        return ft_subtopic;
    }

    public void setFt_subtopic(String ft_subtopic) {
        this.ft_subtopic = ft_subtopic;
    }

    public String getFt_imgs() {
        return ft_imgs;
    }

    public void setFt_imgs(String ft_imgs) {
        this.ft_imgs = ft_imgs;
    }

    public String getFt_create_time() {
        return ft_create_time;
    }

    public void setFt_create_time(String ft_create_time) {
        this.ft_create_time = ft_create_time;
    }

    public String getFt_from() {
        return ft_from;
    }

    public void setFt_from(String ft_from) {
        this.ft_from = ft_from;
    }

    public String getFt_allow_comment() {
        return ft_allow_comment;
    }

    public void setFt_allow_comment(String ft_allow_comment) {
        this.ft_allow_comment = ft_allow_comment;
    }

    public String getFt_location_longitude() {
        return ft_location_longitude;
    }

    public void setFt_location_longitude(String ft_location_longitude) {
        this.ft_location_longitude = ft_location_longitude;
    }

    public String getFt_location_latitude() {
        return ft_location_latitude;
    }

    public void setFt_location_latitude(String ft_location_latitude) {
        this.ft_location_latitude = ft_location_latitude;
    }

    public String getFt_location() {
        return ft_location;
    }

    public void setFt_location(String ft_location) {
        this.ft_location = ft_location;
    }

    /**
     * Returns the post count text as stored; turning "0" into the number 0 is left to the reader.
     */
    public String getFt_post_count() {
        return ft_post_count;
    }

    public void setFt_post_count(String ft_post_count) {
        this.ft_post_count = ft_post_count;
    }

    public String getFt_last_post_time() {
        return ft_last_post_time;
    }

    public void setFt_last_post_time(String ft_last_post_time) {
        this.ft_last_post_time = ft_last_post_time;
    }

    public String getFt_view_count() {
        return ft_view_count;
    }

    public void setFt_view_count(String ft_view_count) {
        this.ft_view_count = ft_view_count;
    }

    public String getFt_favorite_count() {
        return ft_favorite_count;
    }

    public void setFt_favorite_count(String ft_favorite_count) {
        this.ft_favorite_count = ft_favorite_count;
    }

    public String getFt_is_top() {
        return ft_is_top;
    }

    public void setFt_is_top(String ft_is_top) {
        this.ft_is_top = ft_is_top;
    }

    public String getFt_top_time() {
        return ft_top_time;
    }

    public void setFt_top_time(String ft_top_time) {
        this.ft_top_time = ft_top_time;
    }

    public String getFt_is_good() {
        return ft_is_good;
    }

    public void setFt_is_good(String ft_is_good) {
        this.ft_is_good = ft_is_good;
    }

    public String getFt_agree_count() {
        return ft_agree_count;
    }

    public void setFt_agree_count(String ft_agree_count) {
        this.ft_agree_count = ft_agree_count;
    }

    public String getFt_disagree_count() {
        return ft_disagree_count;
    }

    public void setFt_disagree_count(String ft_disagree_count) {
        this.ft_disagree_count = ft_disagree_count;
    }

    public String getFt_status() {
        return ft_status;
    }

    public void setFt_status(String ft_status) {
        this.ft_status = ft_status;
    }

    public String getFt_type() {
        return ft_type;
    }

    public void setFt_type(String ft_type) {
        this.ft_type = ft_type;
    }

    public String getFt_is_recommend() {
        return ft_is_recommend;
    }

    /**
     * Like every other setter it overwrites the previous value with no check, so passing null
     * clears the field.
     */
    public void setFt_is_recommend(String ft_is_recommend) {
        this.ft_is_recommend = ft_is_recommend;
    }
}
