/*
 * Shared constants and the cache directories under external storage. The paths are recomputed on
 * every call and never created here, so callers run mkdirs first.
 */
package com.selbenor.guquan.util;

import android.os.Environment;

/**
 * 全局常量
 */
public class StaticValue {
	/** 设备类型 */
	public static final String DEVICE_TYPE = "android";
	/** 为0时返回的数据需DES解密，服务端返回明文 */
	public static final int NOCRYPT = 1;

	/** 语音缓存目录 */
	public static String getAmrCachePath() {
		return Environment.getExternalStorageDirectory() + "/guquan/amr";
	}

	/** 图片缓存目录 */
	public static String getPicCachePath() {
		return Environment.getExternalStorageDirectory() + "/guquan/pic";
	}
}
