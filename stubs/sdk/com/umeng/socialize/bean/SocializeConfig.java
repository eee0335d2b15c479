/*
 * Stand-in for UMeng social's configuration: no platform client is installed, so there is no SSO handler;
 * it keeps the platforms removed from and added to the share panel.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> removedPlatforms = new ArrayList<SHARE_MEDIA>();
	private final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();

	/**
	 * Always null here; UMeng's returns the SSO handler registered for the request code.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			if (!removedPlatforms.contains(platform)) {
				removedPlatforms.add(platform);
			}
		}
	}

	public List<SHARE_MEDIA> getRemovedPlatforms() {
		return new ArrayList<SHARE_MEDIA>(removedPlatforms);
	}

	public void addCustomPlatform(CustomPlatform platform) {
		customPlatforms.add(platform);
	}

	public List<CustomPlatform> getCustomPlatforms() {
		return new ArrayList<CustomPlatform>(customPlatforms);
	}
}
