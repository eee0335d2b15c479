/*
 * Reads one string meta-data value declared for the application in the manifest. It returns null
 * when the package info, the bundle or the key is missing.
 */
package com.selbenor.guquan.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度云推送的工具类
 */
public class BaiduPushUtils {

	/** 读取AndroidManifest中的meta-data，没有时返回null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// A purely numeric meta-data value is stored as a number, so getString returns null
			// for it.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
