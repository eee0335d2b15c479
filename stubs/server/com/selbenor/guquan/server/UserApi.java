/*
 * Part of the stand-in backend (see StandInServer): /Mobile/User/*, the user's own account and profile.
 */
package com.selbenor.guquan.server;

import java.util.Map;

public class UserApi {
	private final Store store;

	UserApi(StandInServer server) {
		this.store = server.store;
	}

	/** The user's own profile, as the app stores it. */
	public Object getMyProfile(Request r) {
		return r.user();
	}

	/** Binds the push ids and the device to the user. */
	public Object configUserAccount(Request r) {
		Map<String, Object> user = r.user();
		user.put("u_baidu_user_id", r.get("baiduUserId"));
		user.put("u_channel_id", r.get("channelId"));
		user.put("u_device_id", r.get("deviceId"));
		return null;
	}

	/** The profile fields the edit page sends; the nickname only while it may be changed. */
	public Object saveUserProfile(Request r) {
		Map<String, Object> user = r.user();
		if (!"1".equals(user.get("u_not_allow_modify_nickname"))) {
			user.put("u_nickname", r.get("nickname"));
		}
		user.put("u_gender", r.get("gender"));
		user.put("u_signature_note", r.get("signature"));
		user.put("u_address", r.get("address"));
		user.put("u_realname", r.get("realname"));
		user.put("u_collect_category", r.get("collectcategory"));
		user.put("u_interest", r.get("interest"));
		user.put("u_desc", r.get("desc"));
		user.put("u_province", r.get("province"));
		user.put("u_city", r.get("city"));
		return null;
	}

	/** img: the new avatar. */
	public Object modifyAvatar(Request r) {
		Map<String, Object> user = r.user();
		user.put("u_avatar", store.upload(r.file("img")));
		return user;
	}

	/** imgs: the life photo. */
	public Object uploadPhoto(Request r) {
		Map<String, Object> user = r.user();
		user.put("u_photo", store.upload(r.file("imgs")));
		return user;
	}

	/** cover: a preset's name, or else img: an own cover picture. */
	public Object saveCover(Request r) {
		Map<String, Object> user = r.user();
		user.put("u_cover", "".equals(r.get("cover")) ? store.upload(r.file("img")) : r.get("cover"));
		return user;
	}
}
