/*
 * A Robolectric shadow of the SDK sandbox check that answers false for every context and intent,
 * so each intent is started as an ordinary activity.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup: Robolectric's ActivityThread has no system context to tell whether an intent is an SDK
 * sandbox activity, so LocalActivityManager could not start the tab pages. None of this app's intents is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
