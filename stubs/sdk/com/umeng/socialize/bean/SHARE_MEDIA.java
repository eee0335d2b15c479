/*
 * Stand-in for UMeng social's platform list; toString gives the platform name ("sina", "qzone", ...).
 */
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, EMAIL, SMS;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
