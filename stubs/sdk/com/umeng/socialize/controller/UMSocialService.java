/*
 * Stand-in for UMeng social's controller interface.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public interface UMSocialService {
	SocializeConfig getConfig();
}
