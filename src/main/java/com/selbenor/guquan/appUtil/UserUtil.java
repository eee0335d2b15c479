/*
 * Stores the logged-in user's session string and profile JSON in the app preferences and reads
 * them back. setMyUserProfile takes raw JSON, and getMyUserProfile parses it into User with Gson.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;

import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;

/**
 * 当前登录用户的session和资料，未登录时session为""
 */
public class UserUtil {
	private static final String SESSION = "share_prefrence_session";
	private static final String PROFILE = "share_prefrence_user_profile";

	public static String getMySession(Context context) {
		return new MySharedPreference(context).getKeyStr(SESSION);
	}

	public static void setMySession(Context context, String session) {
		new MySharedPreference(context).setKeyStr(SESSION, session);
	}

	/** 未登录时返回null */
	public static User getMyUserProfile(Context context) {
		// A missing profile reads back as "", which Gson parses to null; that is how callers get
		// null before login.
		return JsonUtil.json2Any(new MySharedPreference(context).getKeyStr(PROFILE), User.class);
	}

	/** @param profile 用户资料的json */
	public static void setMyUserProfile(Context context, String profile) {
		new MySharedPreference(context).setKeyStr(PROFILE, profile);
	}
}
