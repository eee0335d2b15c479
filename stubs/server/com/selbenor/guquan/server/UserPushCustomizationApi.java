/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserPushCustomization/*, the user's push switches:
 * the site's push_entity rows {k_label, disp_label, k_value: the default} with the user's own values
 * (user_push_customization rows, as UserPrivacyApi keeps them), and the master switch on the user.
 */
package com.selbenor.guquan.server;

import java.util.HashMap;
import java.util.Map;

public class UserPushCustomizationApi {
	private final Store store;

	UserPushCustomizationApi(StandInServer server) {
		this.store = server.store;
	}

	public Object getMyPushCustomization(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("detail_push_customazition",
				UserPrivacyApi.switches(store, "push_entity", "user_push_customization", user.get("u_id")));
		data.put("total_switch", user.containsKey("u_push_total_switch") ? user.get("u_push_total_switch") : "1");
		return data;
	}

	/** totalswitch "0"|"1", detailpushcustomization: [{k_label, k_value}]. */
	public Object saveMyPushCustomization(Request r) {
		Map<String, Object> user = r.user();
		String total = r.get("totalswitch");
		if (!(total.equals("0") || total.equals("1"))) {
			throw new StandInServer.Fail(0, "设置项有误");
		}
		UserPrivacyApi.save(store, "push_entity", "user_push_customization", user.get("u_id"),
				r.get("detailpushcustomization"));
		user.put("u_push_total_switch", total);
		return null;
	}
}
