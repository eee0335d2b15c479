/*
 * Holds a user profile as a mutable Serializable bean: identity, contact and location data, credit
 * and score, account status, login and payment-password retry data, privacy and ban settings, a
 * contact person (name, phone, relation), and values relative to the viewing user such as relation
 * codes, distance and relation counts. Every instance field is a String, including numeric codes,
 * times and coordinates, so the class does no parsing, defaulting or validation; each setter
 * stores the reference given and each getter returns it unchanged.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Serialization version id; changing it makes previously serialized User instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8867788429725514153L;
	/**
	 * 用户ID
	 */
	private String u_id;
	/**
	 * 用户昵称
	 */
	private String u_nickname;
	/**
	 * 电话号码
	 */
	private String u_phone_num;
	/**
	 * 性别
	 */
	private String u_gender;
	/**
	 * 买家信用
	 */
	private String u_buyer_credit;
	/**
	 * 卖家信用
	 */
	private String u_seller_credit;
	/**
	 * 用户类型
	 */
	private String u_type;
	/**
	 * 注册时间
	 */
	private String u_reg_time;
	/**
	 * 最后登录时间
	 */
	private String u_last_visit_time;
	/**
	 * 生日
	 */
	private String u_birthday;
	/**
	 * 用户状态：1 激活 0 锁定 -1删除帐号 2 到期
	 */
	private String u_status;
	/**
	 * 用户头像
	 */
	private String u_avatar;
	/**
	 * 用户封面
	 */
	private String u_cover;
	/**
	 * 信用积分
	 */
	private String u_score;
	/**
	 * 积分等级
	 */
	private String u_level;
	/**
	 * 邮箱
	 */
	private String u_email;
	/**
	 * 注册时坐标经度
	 */
	private String u_reg_location_longitude;
	/**
	 * 注册时坐标纬度
	 */
	private String u_reg_location_latitude;
	/**
	 * 最后登录坐标经度
	 */
	private String u_last_location_longitude;
	/**
	 * 最后登录坐标纬度
	 */
	private String u_last_location_latitude;
	/**
	 * 注册IP
	 */
	private String u_reg_ip;
	/**
	 * 最后登录IP
	 */
	private String u_last_login_ip;
	/**
	 * 登录密码
	 */
	private String u_pwd;
	/**
	 * 支付密码连续输入错误次数
	 */
	private String u_pwd_retry_count;
	/**
	 * 支付密码输入错误被锁定的时间，只有当前时间大于这个时间的时候才能解锁。
	 */
	private String u_pwd_retry_time;
	/**
	 * 签名
	 */
	private String u_signature_note;
	/**
	 * 备注
	 */
	private String u_desc;
	/**
	 * 行业
	 */
	private String u_profession;
	/**
	 * 状态
	 */
	private String u_state;
	/**
	 * 所在省
	 */
	private String u_province;
	/**
	 * 所在市
	 */
	private String u_city;
	/**
	 * 公开信息设置
	 */
	private String u_public;
	/**
	 * 所在地
	 */
	private String u_address;
	/**
	 * 感兴趣
	 */
	private String u_interest;
	/**
	 * 用户是否被禁言
	 */
	private String u_forbid_status;
	/**
	 * 禁言提示信息
	 */
	private String u_forbid_message;
	/**
	 * 是否列入黑名单
	 */
	private String u_black;
	/**
	 * 备注信息
	 */
	private String u_mark;
	/**
	 * 联系人姓名
	 */
	private String name;
	/**
	 * 联系人电话
	 */
	private String phone;
	/**
	 * 联系人关系1户主 2配偶 3子女 4父母 5亲戚 6其他
	 */
	private String relation;
	/**
	 * 用户头像
	 */
	private String u_photo;
	/**
	 * 不允许修改昵称
	 */
	private String u_not_allow_modify_nickname;
	/**
	 * 要关注的类别以逗号（系统设置的值为1、2、3）
	 */
	private String u_collect_category;
	/**
	 * 真实名字
	 */
	private String u_realname;
	/**
	 * 我和该用户之间的关系数，以逗号分割。目前的值有关注1、等待审核2、审核未通过3、拉黑4
	 */
	private String u_relation;
	
	/**
	 * 距离
	 */
	private String u_distance;
	
	/**
	 * 粉、收藏、关注数
	 */
	private String u_relation_count;

	/**
	 * One string carries the fan, favorite and follow counts together; the class does not define
	 * how they are separated, so read it in the form the producer wrote.
	 */
	public String getU_relation_count() {
		return u_relation_count;
	}

	public void setU_relation_count(String u_relation_count) {
		this.u_relation_count = u_relation_count;
	}

	/**
	 * Several codes can appear at once, e.g. "1,4" for followed and blacklisted; split on commas
	 * and test each code rather than searching the raw text.
	 */
	public String getU_relation() {
		return u_relation;
	}

	public void setU_relation(String u_relation) {
		this.u_relation = u_relation;
	}

	/**
	 * The distance is text with no unit defined here, and it is null when no distance was set.
	 */
	public String getU_distance() {
		return u_distance;
	}

	public void setU_distance(String u_distance) {
		this.u_distance = u_distance;
	}

	/**
	 * Under JavaBeans introspection getU_id and setU_id form the property u_id; each accessor pair
	 * here maps the same way to its own field name.
	 */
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

	public String getU_phone_num() {
		return u_phone_num;
	}

	public void setU_phone_num(String u_phone_num) {
		this.u_phone_num = u_phone_num;
	}

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getU_buyer_credit() {
		return u_buyer_credit;
	}

	public void setU_buyer_credit(String u_buyer_credit) {
		this.u_buyer_credit = u_buyer_credit;
	}

	public String getU_seller_credit() {
		return u_seller_credit;
	}

	public void setU_seller_credit(String u_seller_credit) {
		this.u_seller_credit = u_seller_credit;
	}

	public String getU_reg_time() {
		return u_reg_time;
	}

	public void setU_reg_time(String u_reg_time) {
		this.u_reg_time = u_reg_time;
	}

	public String getU_last_visit_time() {
		return u_last_visit_time;
	}

	public void setU_last_visit_time(String u_last_visit_time) {
		this.u_last_visit_time = u_last_visit_time;
	}

	public String getU_birthday() {
		return u_birthday;
	}

	public void setU_birthday(String u_birthday) {
		this.u_birthday = u_birthday;
	}

	public String getU_type() {
		return u_type;
	}

	public void setU_type(String u_type) {
		this.u_type = u_type;
	}

	/**
	 * Compare the status code with equals on the text, e.g. "-1".equals(user.getU_status()), which
	 * also tolerates a null status without throwing.
	 */
	public String getU_status() {
		return u_status;
	}

	public void setU_status(String u_status) {
		this.u_status = u_status;
	}

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public String getU_cover() {
		return u_cover;
	}

	public void setU_cover(String u_cover) {
		this.u_cover = u_cover;
	}

	public String getU_score() {
		return u_score;
	}

	public void setU_score(String u_score) {
		this.u_score = u_score;
	}

	public String getU_level() {
		return u_level;
	}

	public void setU_level(String u_level) {
		this.u_level = u_level;
	}

	public String getU_email() {
		return u_email;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	/**
	 * The registration and last-login positions are each two separate longitude and latitude
	 * strings; set both halves of a pair together, since the bean cannot tell a half-updated
	 * position.
	 */
	public String getU_reg_location_longitude() {
		return u_reg_location_longitude;
	}

	public void setU_reg_location_longitude(String u_reg_location_longitude) {
		this.u_reg_location_longitude = u_reg_location_longitude;
	}

	public String getU_reg_location_latitude() {
		return u_reg_location_latitude;
	}

	public void setU_reg_location_latitude(String u_reg_location_latitude) {
		this.u_reg_location_latitude = u_reg_location_latitude;
	}

	public String getU_last_location_longitude() {
		return u_last_location_longitude;
	}

	public void setU_last_location_longitude(String u_last_location_longitude) {
		this.u_last_location_longitude = u_last_location_longitude;
	}

	public String getU_last_location_latitude() {
		return u_last_location_latitude;
	}

	public void setU_last_location_latitude(String u_last_location_latitude) {
		this.u_last_location_latitude = u_last_location_latitude;
	}

	public String getU_reg_ip() {
		return u_reg_ip;
	}

	public void setU_reg_ip(String u_reg_ip) {
		this.u_reg_ip = u_reg_ip;
	}

	public String getU_last_login_ip() {
		return u_last_login_ip;
	}

	public void setU_last_login_ip(String u_last_login_ip) {
		this.u_last_login_ip = u_last_login_ip;
	}

	/**
	 * Returns the stored password string exactly as set; the field is not transient, so it is
	 * written out with the rest of the User whenever the bean is serialized.
	 */
	public String getU_pwd() {
		return u_pwd;
	}

	public void setU_pwd(String u_pwd) {
		this.u_pwd = u_pwd;
	}

	/**
	 * The count of consecutive wrong payment-password attempts is text; to increment it, parse it,
	 * add one and set the new string, e.g. "2" becomes "3".
	 */
	public String getU_pwd_retry_count() {
		return u_pwd_retry_count;
	}

	public void setU_pwd_retry_count(String u_pwd_retry_count) {
		this.u_pwd_retry_count = u_pwd_retry_count;
	}

	/**
	 * The lock lifts only when the current time is later than this value; the bean keeps it as
	 * text, so a caller must parse it in the format it was written in before comparing.
	 */
	public String getU_pwd_retry_time() {
		return u_pwd_retry_time;
	}

	public void setU_pwd_retry_time(String u_pwd_retry_time) {
		this.u_pwd_retry_time = u_pwd_retry_time;
	}

	public String getU_signature_note() {
		return u_signature_note;
	}

	public void setU_signature_note(String u_signature_note) {
		this.u_signature_note = u_signature_note;
	}

	public String getU_desc() {
		return u_desc;
	}

	public void setU_desc(String u_desc) {
		this.u_desc = u_desc;
	}

	public String getU_profession() {
		return u_profession;
	}

	public void setU_profession(String u_profession) {
		this.u_profession = u_profession;
	}

	public String getU_state() {
		return u_state;
	}

	public void setU_state(String u_state) {
		this.u_state = u_state;
	}

	public String getU_province() {
		return u_province;
	}

	public void setU_province(String u_province) {
		this.u_province = u_province;
	}

	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

	public String getU_public() {
		return u_public;
	}

	public void setU_public(String u_public) {
		this.u_public = u_public;
	}

	public String getU_address() {
		return u_address;
	}

	public void setU_address(String u_address) {
		this.u_address = u_address;
	}

	public String getU_interest() {
		return u_interest;
	}

	public void setU_interest(String u_interest) {
		this.u_interest = u_interest;
	}

	/**
	 * The ban flag and its prompt text in u_forbid_message are set separately; changing one here
	 * leaves the other as it was.
	 */
	public String getU_forbid_status() {
		return u_forbid_status;
	}

	public void setU_forbid_status(String u_forbid_status) {
		this.u_forbid_status = u_forbid_status;
	}

	public String getU_forbid_message() {
		return u_forbid_message;
	}

	public void setU_forbid_message(String u_forbid_message) {
		this.u_forbid_message = u_forbid_message;
	}

	public String getU_black() {
		return u_black;
	}

	public void setU_black(String u_black) {
		this.u_black = u_black;
	}

	public String getU_mark() {
		return u_mark;
	}

	public void setU_mark(String u_mark) {
		this.u_mark = u_mark;
	}

	/**
	 * The contact person's fields lack the u_ prefix, so their bean properties are simply name,
	 * phone and relation.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The six relation codes are text, e.g. "2" for a spouse and "6" for any other tie, so check
	 * them with equals.
	 */
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * u_photo and u_avatar are separate fields both described as the avatar; setting one leaves
	 * the other unchanged.
	 */
	public String getU_photo() {
		return u_photo;
	}

	public void setU_photo(String u_photo) {
		this.u_photo = u_photo;
	}

	public String getU_not_allow_modify_nickname() {
		return u_not_allow_modify_nickname;
	}

	public void setU_not_allow_modify_nickname(String u_not_allow_modify_nickname) {
		this.u_not_allow_modify_nickname = u_not_allow_modify_nickname;
	}

	/**
	 * The followed categories form a comma-separated list of the system values, e.g. "1,3" for
	 * categories 1 and 3; split the list before testing whether a category is in it.
	 */
	public String getU_collect_category() {
		return u_collect_category;
	}

	public void setU_collect_category(String u_collect_category) {
		this.u_collect_category = u_collect_category;
	}

	public String getU_realname() {
		return u_realname;
	}

	public void setU_realname(String u_realname) {
		this.u_realname = u_realname;
	}

}
