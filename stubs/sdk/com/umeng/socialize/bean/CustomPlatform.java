/*
 * Stand-in for UMeng social's CustomPlatform: an app-defined entry of the share panel.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {
	public final String mShowWord;
	public final int mIcon;
	public SocializeListeners.OnSnsPlatformClickListener mClickListener;

	public CustomPlatform(String showWord, int icon) {
		mShowWord = showWord;
		mIcon = icon;
	}
}
