/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserAuth/*, logging in and signing up.
 */
package com.selbenor.guquan.server;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAuthApi {
	private final StandInServer server;

	UserAuthApi(StandInServer server) {
		this.server = server;
	}

	/** phone: DES of {"phone":..}, password: DES; answers the session and the user. */
	public Object loginUser(Request r) {
		String phone = (String) new Gson().fromJson(r.des("phone"), Map.class).get("phone");
		Map<String, Object> user = server.store.find("user", "u_phone_num", phone);
		if (user == null || !Store.md5(r.des("password")).equals(user.get("u_pwd"))) {
			throw new StandInServer.Fail(0, "手机号或密码错误");
		}
		return session(user);
	}

	/** {session, user}, as the app stores them after logging in. */
	Map<String, Object> session(Map<String, Object> user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("session", server.store.login(user));
		data.put("user", user);
		return data;
	}
}
