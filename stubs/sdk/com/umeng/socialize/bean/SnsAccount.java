/*
 * Stand-in for UMeng social's SnsAccount: a platform account the user has signed in with.
 */
package com.umeng.socialize.bean;

public class SnsAccount {
	private final String platform;

	public SnsAccount(String platform) {
		this.platform = platform;
	}

	/** The platform's name: "sina", "tencent", "qzone", ... */
	public String getPlatform() {
		return platform;
	}
}
