/*
 * Part of the stand-in backend (see StandInServer): /Mobile/User/getUserDetailInfo and getUserInfo, another
 * user's home page and profile as the session's user sees them.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDetailApi {
	private final Store store;
	/** Whose albums the viewer may see. */
	private final ItemApi albums;

	UserDetailApi(StandInServer server) {
		this.store = server.store;
		this.albums = new ItemApi(server);
	}

	/** u_id, or "0" and nickname; his profile with my relation, flags and remark, his items in the albums I may see, friends and shop. */
	public Object getUserDetailInfo(Request r) {
		Map<String, Object> viewer = UserAssistApi.viewer(r);
		Map<String, Object> user = "0".equals(r.get("u_id")) ? store.find("user", "u_nickname", r.get("nickname"))
				: store.find("user", "u_id", r.get("u_id"));
		if (user == null) {
			throw new StandInServer.Fail(0, "该用户不存在");
		}
		Object uid = user.get("u_id");
		Object me = viewer == null ? null : viewer.get("u_id");
		Map<String, Object> info = UserAssistApi.seenBy(store, user, viewer);
		info.put("u_forbid_status", UserAssistApi.pair(store, "forbid_status", "fs", me, uid) == null ? "0" : "1");
		info.put("u_black", UserAssistApi.pair(store, "black", "b", me, uid) == null ? "0" : "1");
		Map<String, Object> mark = UserAssistApi.pair(store, "mark_name", "mn", me, uid);
		info.put("u_mark", mark == null ? "" : mark.get("mn_name"));

		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("info", info);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : store.table("item")) {
			Map<String, Object> album = store.find("item_album", "ia_id", item.get("i_ia_id"));
			if (uid.equals(item.get("i_u_id")) && album != null && albums.visible(album, (String) me)) {
				items.add(0, item);
			}
		}
		detail.put("items", Store.page(items, 1, 4));
		detail.put("itemCount", String.valueOf(items.size()));
		String[] lists = { "attentionUsers", "fansUsers", "friends" };
		String[] counts = { "attentionCount", "fansCount", "friendsCount" };
		for (int type = 1; type <= 3; type++) {
			List<Map<String, Object>> users = UserAssistApi.friends(store, uid, String.valueOf(type));
			detail.put(lists[type - 1], Store.page(users, 1, 4));
			detail.put(counts[type - 1], String.valueOf(users.size()));
		}
		int threads = 0;
		for (Map<String, Object> thread : store.table("forum_thread")) {
			threads += uid.equals(thread.get("ft_u_id")) ? 1 : 0;
		}
		detail.put("threadCount", String.valueOf(threads));
		Map<String, Object> shop = new HashMap<String, Object>();
		Map<String, Object> entity = store.find("business_entity", "be_owner_u_id", uid);
		shop.put("haveShop", entity == null ? "0" : "1");
		if (entity != null) {
			Map<String, Object> brief = new HashMap<String, Object>();
			for (String key : new String[] { "be_id", "be_icon", "be_title", "be_address" }) {
				brief.put(key, entity.get(key));
			}
			shop.put("shop", brief);
		}
		detail.put("personalShop", shop);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("user", detail);
		return data;
	}

	/** u_id: his profile. */
	public Object getUserInfo(Request r) {
		Map<String, Object> user = store.find("user", "u_id", r.get("u_id"));
		if (user == null) {
			throw new StandInServer.Fail(0, "该用户不存在");
		}
		return UserAssistApi.seenBy(store, user, UserAssistApi.viewer(r));
	}
}
