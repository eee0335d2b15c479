/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserPrivacy/*, the user's privacy switches. The
 * site's switches are privacy rows {k_label, up_label, k_value: the default}; a user's own values are
 * user_privacy rows {u_id, k_label, k_value}. UserPushCustomizationApi keeps the push switches the same way.
 */
package com.selbenor.guquan.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserPrivacyApi {
	private final Store store;

	UserPrivacyApi(StandInServer server) {
		this.store = server.store;
	}

	public Object getMyPrivacy(Request r) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("user_privacy", switches(store, "privacy", "user_privacy", r.user().get("u_id")));
		return data;
	}

	/** userprivacy: [{k_label, k_value}], in the order the user toggled them; a switch's last value wins. */
	public Object saveMyPrivacy(Request r) {
		save(store, "privacy", "user_privacy", r.user().get("u_id"), r.get("userprivacy"));
		return null;
	}

	/** The site's switches, each with the user's own value where the user has set one. */
	static List<Map<String, Object>> switches(Store store, String site, String own, Object userId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table(site)) {
			Map<String, Object> value = value(store, own, userId, row.get("k_label"));
			Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
			if (value != null) {
				copy.put("k_value", value.get("k_value"));
			}
			list.add(copy);
		}
		return list;
	}

	/** Stores the values of a JSON array [{k_label, k_value: "0"|"1"}]; nothing when one is not a switch of the site. */
	static void save(Store store, String site, String own, Object userId, String json) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			String label = item.get("k_label").getAsString();
			String value = item.get("k_value").getAsString();
			if (store.find(site, "k_label", label) == null || !(value.equals("0") || value.equals("1"))) {
				throw new StandInServer.Fail(0, "设置项有误");
			}
			values.put(label, value);
		}
		for (Map.Entry<String, String> entry : values.entrySet()) {
			Map<String, Object> value = value(store, own, userId, entry.getKey());
			if (value == null) {
				value = new LinkedHashMap<String, Object>();
				value.put("u_id", userId);
				value.put("k_label", entry.getKey());
				store.insert(own, null, value);
			}
			value.put("k_value", entry.getValue());
		}
	}

	private static Map<String, Object> value(Store store, String own, Object userId, Object label) {
		for (Map<String, Object> row : store.table(own)) {
			if (row.get("u_id").equals(userId) && row.get("k_label").equals(label)) {
				return row;
			}
		}
		return null;
	}
}
