/*
 * Stand-in for UMeng social's service factory (share and sign-in services): one controller per descriptor.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			final SocializeConfig config = new SocializeConfig();
			service = new UMSocialService() {
				@Override
				public SocializeConfig getConfig() {
					return config;
				}
			};
			services.put(descriptor, service);
		}
		return service;
	}
}
