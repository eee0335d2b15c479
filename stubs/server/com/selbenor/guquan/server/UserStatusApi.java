/*
 * Part of the stand-in backend (see StandInServer): /Mobile/UserStatus/*, the timelines of statuses (user_status,
 * see StatusApi), likes (user_status_like {qsl_id, qsl_qs_id, qsl_u_id, qsl_time}), deleting one's own status, and
 * the count of new statuses: the newest status a user has seen on his timeline is kept as a user_status_read row
 * {u_id, qs_id}.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserStatusApi {
	private final Store store;

	UserStatusApi(StandInServer server) {
		this.store = server.store;
	}

	/** My statuses and those of the users I follow, but not of those whose statuses I hide; newest first. */
	public Object timeline(Request r) {
		Map<String, Object> me = r.user();
		List<Map<String, Object>> statuses = statuses(me);
		if (r.page() == 1 && !statuses.isEmpty()) {
			Map<String, Object> read = store.find("user_status_read", "u_id", me.get("u_id"));
			if (read == null) {
				read = new LinkedHashMap<String, Object>();
				read.put("u_id", me.get("u_id"));
				store.insert("user_status_read", null, read);
			}
			read.put("qs_id", statuses.get(0).get("qs_id"));
		}
		return page(r, statuses, me);
	}

	/** The statuses of u_id, shown to him and to those he follows back. */
	public Object userTimeLine(Request r) {
		Map<String, Object> me = r.user();
		if (!r.get("u_id").equals(me.get("u_id")) && !"2".equals(UserAssistApi.relation(store, me.get("u_id"), r.get("u_id")))) {
			throw new StandInServer.Fail(0, "互相关注后才能查看对方的朋友圈");
		}
		List<Map<String, Object>> statuses = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> status : newest()) {
			if (status.get("qs_u_id").equals(r.get("u_id"))) {
				statuses.add(status);
			}
		}
		return page(r, statuses, me);
	}

	public Object likeStatus(Request r) {
		Map<String, Object> me = r.user();
		Map<String, Object> status = StatusApi.status(store, r.get("qs_id"));
		if (like(store, status.get("qs_id"), me.get("u_id")) == null) {
			Map<String, Object> like = new LinkedHashMap<String, Object>();
			like.put("qsl_qs_id", status.get("qs_id"));
			like.put("qsl_u_id", me.get("u_id"));
			like.put("qsl_time", Store.now());
			store.insert("user_status_like", "qsl_id", like);
		}
		return null;
	}

	public Object unlikeStatus(Request r) {
		Map<String, Object> me = r.user();
		store.table("user_status_like").remove(like(store, StatusApi.status(store, r.get("qs_id")).get("qs_id"), me.get("u_id")));
		return null;
	}

	/** The author deletes his status. */
	public Object deleteStatus(Request r) {
		Map<String, Object> status = StatusApi.status(store, r.get("qs_id"));
		if (!status.get("qs_u_id").equals(r.user().get("u_id"))) {
			throw new StandInServer.Fail(0, "只能删除自己的动态");
		}
		status.put("qs_status", "0");
		return null;
	}

	/** num: the statuses of others on my timeline newer than the newest I have seen there. */
	public Object unreadStatusCount(Request r) {
		Map<String, Object> me = r.user();
		Map<String, Object> read = store.find("user_status_read", "u_id", me.get("u_id"));
		int seen = read == null ? 0 : GroupApi.number(read.get("qs_id"));
		int count = 0;
		for (Map<String, Object> status : statuses(me)) {
			if (!status.get("qs_u_id").equals(me.get("u_id")) && GroupApi.number(status.get("qs_id")) > seen) {
				count++;
			}
		}
		return GroupApi.data("num", String.valueOf(count));
	}

	/** The user's like of the status, or null. */
	static Map<String, Object> like(Store store, Object statusId, Object userId) {
		for (Map<String, Object> like : store.table("user_status_like")) {
			if (like.get("qsl_qs_id").equals(statusId) && like.get("qsl_u_id").equals(userId)) {
				return like;
			}
		}
		return null;
	}

	private List<Map<String, Object>> statuses(Map<String, Object> me) {
		List<Map<String, Object>> statuses = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> status : newest()) {
			Object author = status.get("qs_u_id");
			if (author.equals(me.get("u_id")) || !"0".equals(UserAssistApi.relation(store, me.get("u_id"), author))
					&& UserAssistApi.pair(store, "forbid_status", "fs", me.get("u_id"), author) == null) {
				statuses.add(status);
			}
		}
		return statuses;
	}

	/** The statuses not deleted, newest first. */
	private List<Map<String, Object>> newest() {
		List<Map<String, Object>> statuses = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> status : store.table("user_status")) {
			if (!"0".equals(status.get("qs_status"))) {
				statuses.add(0, status);
			}
		}
		return statuses;
	}

	/** One page of the statuses as I see them, under "status", with totalCount. */
	private Map<String, Object> page(Request r, List<Map<String, Object>> statuses, Map<String, Object> me) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> status : statuses) {
			views.add(StatusApi.view(store, status, me));
		}
		return GroupApi.list(r, "status", views);
	}
}
