/*
 * Part of the stand-in backend (see StandInServer): /Mobile/User/*, the user's own account and profile.
 */
package com.selbenor.guquan.server;

import java.util.Map;

public class UserApi {
	UserApi(StandInServer server) {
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
}
