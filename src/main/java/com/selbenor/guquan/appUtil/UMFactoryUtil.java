/*
 * Wraps a social share controller together with the url that a shared item redirects to.
 * getInstance builds a new wrapper on every call, so wrappers are not shared.
 */
package com.selbenor.guquan.appUtil;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享的控制器；shareRediretUrl为分享出去的内容打开后跳转的地址
 */
public class UMFactoryUtil {
	/**
	 * Every wrapper asks the factory with the same descriptor string.
	 */
	private final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
	private String shareRediretUrl;

	public static UMFactoryUtil getInstance(Activity activity, String shareRediretUrl) {
		UMFactoryUtil umFactoryUtil = new UMFactoryUtil();
		umFactoryUtil.setShareRediretUrl(shareRediretUrl);
		return umFactoryUtil;
	}

	public UMSocialService getController() {
		return controller;
	}

	public void setShareRediretUrl(String shareRediretUrl) {
		this.shareRediretUrl = shareRediretUrl;
	}
}
