/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserAuth/*, logging in, signing up by phone
 * (with an SMS code), resetting and changing the password, and logging in with an SNS account.
 */
package com.selbenor.guquan.server;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserAuthApi {
	private final StandInServer server;
	private final Store store;

	UserAuthApi(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** phone: DES of {"phone":..}, password: DES; answers the session and the user. */
	public Object loginUser(Request r) {
		Map<String, Object> user = store.find("user", "u_phone_num", json(r.des("phone")).get("phone"));
		if (user == null || !Store.md5(r.des("password")).equals(store.passwords.get(user.get("u_id")))) {
			throw new StandInServer.Fail(0, "手机号或密码错误");
		}
		return session(user);
	}

	/** platform, uid, nickname of an account the SNS signed in: its user, new on first use. */
	public Object loginWithSNS(Request r) {
		String key = "u_sns_" + r.get("platform");
		Map<String, Object> user = store.find("user", key, r.get("uid"));
		if (user == null) {
			user = server.createUser("", Store.token(), r.get("nickname"));
			user.put(key, r.get("uid"));
		}
		return session(user);
	}

	/** phone: DES of the JSON string; type register, or bind for the session's user. Sends a code. */
	public Object verifyPhoneNum(Request r) {
		String phone = new Gson().fromJson(r.des("phone"), String.class);
		Map<String, Object> user = "bind".equals(r.get("type")) ? r.user() : null;
		if (store.find("user", "u_phone_num", phone) != null) {
			throw new StandInServer.Fail(0, "该手机号已注册");
		}
		return verification(phone, r.get("type"), user);
	}

	/** For a forgotten password: the phone must be registered. Sends a code. */
	public Object resetPasswordCheckPhone(Request r) {
		String phone = new Gson().fromJson(r.des("phone"), String.class);
		if (store.find("user", "u_phone_num", phone) == null) {
			throw new StandInServer.Fail(0, "该手机号未注册");
		}
		return verification(phone, "reget", null);
	}

	/** gqsession: the verification's temporary session. */
	public Object verifyCode(Request r) {
		Map<String, Object> verification = verification(r);
		if (!r.get("code").equals(verification.get("code"))) {
			throw new StandInServer.Fail(0, "验证码错误");
		}
		verification.put("verified", true);
		return null;
	}

	public Object resendVerifyCode(Request r) {
		Map<String, Object> verification = verification(r);
		verification.put("code", store.sendCode((String) verification.get("phone")));
		return null;
	}

	/** After a verified code: register a user with the phone, or bind the phone to the verification's user. */
	public Object confirmPassword(Request r) {
		Map<String, Object> verification = verified(r);
		String phone = (String) verification.get("phone");
		Map<String, Object> user;
		if ("bind".equals(verification.get("type"))) {
			user = store.find("user", "u_id", verification.get("u_id"));
			user.put("u_phone_num", phone);
		} else if (store.find("user", "u_phone_num", phone) != null) {
			throw new StandInServer.Fail(0, "该手机号已注册");
		} else {
			user = server.createUser(phone, "", "泉友" + phone.substring(phone.length() - 4));
		}
		store.passwords.put((String) user.get("u_id"), Store.md5(r.des("password")));
		return session(user);
	}

	/** After a verified code: the new password for the phone's user, who is then logged in. */
	public Object resetPassword(Request r) {
		Map<String, Object> user = store.find("user", "u_phone_num", verified(r).get("phone"));
		store.passwords.put((String) user.get("u_id"), Store.md5(r.des("password")));
		return session(user);
	}

	/** oldpassword and password: DES. */
	public Object modifyPassword(Request r) {
		String uid = (String) r.user().get("u_id");
		if (!Store.md5(r.des("oldpassword")).equals(store.passwords.get(uid))) {
			throw new StandInServer.Fail(0, "原密码错误");
		}
		store.passwords.put(uid, Store.md5(r.des("password")));
		return null;
	}

	/** {session, user}, as the app stores them after logging in. */
	private Map<String, Object> session(Map<String, Object> user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("session", store.login(user));
		data.put("user", user);
		return data;
	}

	/** A new verification sending a code to the phone; answers its temporary session. */
	private Map<String, Object> verification(String phone, String type, Map<String, Object> user) {
		Map<String, Object> verification = new HashMap<String, Object>();
		verification.put("phone", phone);
		verification.put("type", type);
		verification.put("code", store.sendCode(phone));
		verification.put("u_id", user == null ? null : user.get("u_id"));
		String token = Store.token();
		store.verifications.put(token, verification);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("session", token);
		return data;
	}

	private Map<String, Object> verification(Request r) {
		Map<String, Object> verification = store.verifications.get(r.get("gqsession"));
		if (verification == null) {
			throw new StandInServer.Fail(0, "验证已失效，请重新获取验证码");
		}
		return verification;
	}

	/** The request's verification once its code was right; it is used up. */
	private Map<String, Object> verified(Request r) {
		Map<String, Object> verification = verification(r);
		if (!Boolean.TRUE.equals(verification.get("verified"))) {
			throw new StandInServer.Fail(0, "请先验证手机号");
		}
		store.verifications.remove(r.get("gqsession"));
		return verification;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(String text) {
		return new Gson().fromJson(text, Map.class);
	}
}
