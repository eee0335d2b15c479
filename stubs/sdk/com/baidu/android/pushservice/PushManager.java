/*
 * Stand-in for the Baidu push SDK (a push service): startWork notes that push was started with the given key.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** The api_key of the last startWork, null before it. */
	public static String apiKey;

	/**
	 * Only records the key, where Baidu's starts the push service.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}
}
