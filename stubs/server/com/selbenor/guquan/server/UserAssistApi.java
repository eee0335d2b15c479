/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserAssist/* between users: follows (table
 * attention {a_id, a_u_id follower, a_to_u_id, a_time}), hidden updates (forbid_status {fs_u_id, fs_to_u_id}),
 * the blacklist (black {b_u_id, b_to_u_id}), remark names (mark_name {mn_u_id, mn_to_u_id, mn_name}), user
 * search, the address-book match and people you may know.
 */
package com.selbenor.guquan.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserAssistApi {
	private final Store store;

	UserAssistApi(StandInServer server) {
		this.store = server.store;
	}

	/** The relation of uid toward toUid: "0" none, "1" uid follows him, "2" both follow each other. */
	public static String relation(Store store, Object uid, Object toUid) {
		if (pair(store, "attention", "a", uid, toUid) == null) {
			return "0";
		}
		return pair(store, "attention", "a", toUid, uid) == null ? "1" : "2";
	}

	/** The row of table whose prefix_u_id is uid and prefix_to_u_id toUid, or null. */
	public static Map<String, Object> pair(Store store, String table, String prefix, Object uid, Object toUid) {
		for (Map<String, Object> row : store.table(table)) {
			if (row.get(prefix + "_u_id").equals(uid) && row.get(prefix + "_to_u_id").equals(toUid)) {
				return row;
			}
		}
		return null;
	}

	/** The user as others see him (no password), with the viewer's relation toward him. */
	public static Map<String, Object> seenBy(Store store, Map<String, Object> user, Map<String, Object> viewer) {
		Map<String, Object> seen = new LinkedHashMap<String, Object>(user);
		seen.remove("u_pwd");
		seen.put("u_relation", viewer == null ? "0" : relation(store, viewer.get("u_id"), user.get("u_id")));
		return seen;
	}

	/** The session's user, or null when logged out. */
	static Map<String, Object> viewer(Request r) {
		return "".equals(r.get("gqsession")) ? null : r.user();
	}

	/** The users uid follows (type 1), his fans (2) or those both at once (3); newest follow first. */
	static List<Map<String, Object>> friends(Store store, Object uid, String type) {
		boolean fans = "2".equals(type);
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> follows = store.table("attention");
		for (int i = follows.size() - 1; i >= 0; i--) {
			Map<String, Object> row = follows.get(i);
			Object other = row.get(fans ? "a_u_id" : "a_to_u_id");
			if (row.get(fans ? "a_to_u_id" : "a_u_id").equals(uid)
					&& (!"3".equals(type) || "2".equals(relation(store, uid, other)))) {
				users.add(store.find("user", "u_id", other));
			}
		}
		return users;
	}

	/** type 1/2/3 of u_id, or of the session's user without one, paged. */
	public Object friendList(Request r) {
		Map<String, Object> viewer = viewer(r);
		Object owner = "".equals(r.get("u_id")) ? r.user().get("u_id") : r.get("u_id");
		return list(friends(store, owner, r.get("type")), viewer, r.page(), "users");
	}

	/** Users whose nickname holds kw. */
	public Object searchUser(Request r) {
		Map<String, Object> viewer = viewer(r);
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : store.table("user")) {
			String nickname = String.valueOf(user.get("u_nickname")).toLowerCase();
			if (user != viewer && nickname.contains(r.get("kw").toLowerCase())) {
				users.add(user);
			}
		}
		return list(users, viewer, r.page(), "searchusers");
	}

	/** Users my follows follow, whom I don't follow yet, most friends in common first. */
	@SuppressWarnings("unchecked")
	public Object guessFriendList(Request r) {
		final Map<String, Object> me = r.user();
		final Map<Object, Integer> common = new HashMap<Object, Integer>();
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> friend : friends(store, me.get("u_id"), "1")) {
			for (Map<String, Object> user : friends(store, friend.get("u_id"), "1")) {
				if (user != me && "0".equals(relation(store, me.get("u_id"), user.get("u_id")))) {
					if (!common.containsKey(user.get("u_id"))) {
						users.add(user);
						common.put(user.get("u_id"), 0);
					}
					common.put(user.get("u_id"), common.get(user.get("u_id")) + 1);
				}
			}
		}
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return common.get(b.get("u_id")) - common.get(a.get("u_id"));
			}
		});
		Map<String, Object> data = list(users, me, r.page(), "users");
		for (Object user : (List<?>) data.get("users")) {
			Map<String, Object> seen = (Map<String, Object>) user;
			seen.put("u_relation_count", String.valueOf(common.get(seen.get("u_id"))));
		}
		return data;
	}

	/** contact: DES of the JSON list of the phone's contacts {name, phone}; each with the registered user it names. */
	public Object compareContacts(Request r) {
		Map<String, Object> me = r.user();
		List<Map<String, String>> contacts = new Gson().fromJson(r.des("contact"),
				new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, String> contact : contacts) {
			Map<String, Object> user = store.find("user", "u_phone_num", contact.get("phone").replaceAll("^\\+?86", ""));
			if (user == me) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("name", contact.get("name"));
			row.put("phone", contact.get("phone"));
			row.put("u_id", user == null ? "" : user.get("u_id"));
			row.put("u_nickname", user == null ? "" : user.get("u_nickname"));
			row.put("u_avatar", user == null ? "" : user.get("u_avatar"));
			// 未注册的为-1，没有与他的关系
			row.put("relation", user == null ? "-1" : relation(store, me.get("u_id"), user.get("u_id")));
			row.put("u_relation", user == null ? "" : row.get("relation"));
			found.add(row);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("contact", found);
		return data;
	}

	public Object addAttention(Request r) {
		Map<String, Object> me = r.user();
		Map<String, Object> to = other(r, me);
		if (pair(store, "attention", "a", me.get("u_id"), to.get("u_id")) != null) {
			throw new StandInServer.Fail(0, "已经关注过了");
		}
		Map<String, Object> attention = new LinkedHashMap<String, Object>();
		attention.put("a_u_id", me.get("u_id"));
		attention.put("a_to_u_id", to.get("u_id"));
		attention.put("a_time", Store.now());
		store.insert("attention", "a_id", attention);
		return relationData("关注成功", me, to);
	}

	public Object cancleAttention(Request r) {
		Map<String, Object> me = r.user();
		Map<String, Object> to = other(r, me);
		store.table("attention").remove(pair(store, "attention", "a", me.get("u_id"), to.get("u_id")));
		return relationData("已取消关注", me, to);
	}

	/** Hides his updates from my timeline. */
	public Object forbidMessage(Request r) {
		return set(r, "forbid_status", "fs", true);
	}

	public Object cancleForbidStatus(Request r) {
		return set(r, "forbid_status", "fs", false);
	}

	public Object setBlack(Request r) {
		return set(r, "black", "b", true);
	}

	public Object cancleBlack(Request r) {
		return set(r, "black", "b", false);
	}

	/** markname: my remark name for to_u_id. */
	public Object saveMarkName(Request r) {
		Map<String, Object> me = r.user();
		Map<String, Object> to = other(r, me);
		Map<String, Object> mark = pair(store, "mark_name", "mn", me.get("u_id"), to.get("u_id"));
		if (mark == null) {
			mark = new LinkedHashMap<String, Object>();
			mark.put("mn_u_id", me.get("u_id"));
			mark.put("mn_to_u_id", to.get("u_id"));
			store.insert("mark_name", null, mark);
		}
		mark.put("mn_name", r.get("markname"));
		return new StandInServer.Reply("备注成功", null);
	}

	/** Adds or removes my row of the table toward to_u_id. */
	private Object set(Request r, String table, String prefix, boolean on) {
		Map<String, Object> me = r.user();
		Map<String, Object> to = other(r, me);
		Map<String, Object> row = pair(store, table, prefix, me.get("u_id"), to.get("u_id"));
		if (on && row == null) {
			row = new LinkedHashMap<String, Object>();
			row.put(prefix + "_u_id", me.get("u_id"));
			row.put(prefix + "_to_u_id", to.get("u_id"));
			store.insert(table, null, row);
		} else if (!on) {
			store.table(table).remove(row);
		}
		return null;
	}

	/** The user to_u_id names, not me. */
	private Map<String, Object> other(Request r, Map<String, Object> me) {
		Map<String, Object> to = store.find("user", "u_id", r.get("to_u_id"));
		if (to == null || to == me) {
			throw new StandInServer.Fail(0, "该用户不存在");
		}
		return to;
	}

	/** The new relation, with info. */
	private Object relationData(String info, Map<String, Object> me, Map<String, Object> to) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("u_relation", relation(store, me.get("u_id"), to.get("u_id")));
		return new StandInServer.Reply(info, data);
	}

	/** The page of users as the viewer sees them, under key, with totalCount. */
	private Map<String, Object> list(List<Map<String, Object>> users, Map<String, Object> viewer, int p, String key) {
		List<Map<String, Object>> seen = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : Store.page(users, p, 20)) {
			seen.add(seenBy(store, user, viewer));
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(key, seen);
		data.put("totalCount", String.valueOf(users.size()));
		return data;
	}
}
