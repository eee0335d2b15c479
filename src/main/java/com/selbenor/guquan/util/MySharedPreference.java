/*
 * Reads and writes booleans and strings in the app's private preferences file. A missing boolean
 * reads as false and a missing string as "".
 */
package com.selbenor.guquan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的读写
 */
public class MySharedPreference {
	private SharedPreferences sharedPreferences;

	public MySharedPreference(Context context) {
		sharedPreferences = context.getSharedPreferences("guquan", Context.MODE_PRIVATE);
	}

	public boolean getKeyBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public void setKeyBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored before the setter returns.
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	/** 没有保存时返回"" */
	public String getKeyStr(String key) {
		return sharedPreferences.getString(key, "");
	}

	public void setKeyStr(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}
}
