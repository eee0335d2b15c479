/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Favorite/* for groups and threads: joining and
 * leaving a group (forum_member rows, see GroupApi; a group with f_verify 1 takes a reason and waits for
 * review) and a user's favorite threads, kept as favorite_thread rows {fat_id, fat_u_id, fat_ft_id, fat_time}.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupFavoriteApi {
	private final Store store;

	GroupFavoriteApi(StandInServer server) {
		this.store = server.store;
	}

	/** The session user's f_joined of f_id. */
	public Object isForumFavorited(Request r) {
		return GroupApi.data("f_joined", GroupApi.forum(store, forum(r.get("f_id")), r.user()).get("f_joined"));
	}

	/** Joins f_id, or asks to with the reason content when the group verifies its members. */
	public Object joinForum(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> forum = forum(r.get("f_id"));
		if (GroupApi.member(store, forum.get("f_id"), user.get("u_id")) != null) {
			throw new StandInServer.Fail(0, "您已加入或已申请加入该圈子");
		}
		Map<String, Object> member = new LinkedHashMap<String, Object>();
		member.put("jf_f_id", forum.get("f_id"));
		member.put("jf_u_id", user.get("u_id"));
		member.put("jf_content", r.get("content"));
		member.put("jf_time", Store.now());
		member.put("jf_status", "1".equals(forum.get("f_verify")) ? "2" : "1");
		member.put("jf_is_moderator", "0");
		member.put("jf_comment_count", "0");
		store.insert("forum_member", "jf_id", member);
		return null;
	}

	/** f_ids: the groups the user leaves. */
	public Object deletejoinedForum(Request r) {
		Map<String, Object> user = r.user();
		for (String forumId : r.ids("f_ids")) {
			store.table("forum_member").remove(GroupApi.member(store, forumId, user.get("u_id")));
		}
		return new StandInServer.Reply("已退出圈子", null);
	}

	/** The groups u_id (or the session's user) joined, as the viewer sees them. */
	public Object joinedForumList(Request r) {
		Map<String, Object> viewer = GroupApi.viewer(store, r);
		String userId = r.get("u_id").equals("") ? (String) r.user().get("u_id") : r.get("u_id");
		List<Map<String, Object>> forums = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> member : store.table("forum_member")) {
			if (member.get("jf_u_id").equals(userId) && "1".equals(member.get("jf_status"))) {
				forums.add(GroupApi.forum(store, forum(member.get("jf_f_id")), viewer));
			}
		}
		return GroupApi.list(r, "forums", forums);
	}

	/** Status 1 when the user keeps ft_id among the favorites, else 0. */
	public Object isThreadFavorited(Request r) {
		if (favorite(store, r.user(), r.get("ft_id")) == null) {
			throw new StandInServer.Fail(0, "未收藏");
		}
		return null;
	}

	public Object favoriteThread(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> thread = GroupApi.thread(store, r.get("ft_id"));
		if (favorite(store, user, thread.get("ft_id")) != null) {
			throw new StandInServer.Fail(0, "已收藏");
		}
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("fat_u_id", user.get("u_id"));
		favorite.put("fat_ft_id", thread.get("ft_id"));
		favorite.put("fat_time", Store.now());
		store.insert("favorite_thread", "fat_id", favorite);
		return null;
	}

	/** ft_ids: the threads taken out of the favorites. */
	public Object deleteFavoriteThread(Request r) {
		Map<String, Object> user = r.user();
		for (String threadId : r.ids("ft_ids")) {
			store.table("favorite_thread").remove(favorite(store, user, threadId));
		}
		return new StandInServer.Reply("已取消收藏", null);
	}

	/** The user's favorite threads (not articles), newest favorite first. */
	public Object favoriteThreadList(Request r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> favorite : store.table("favorite_thread")) {
			Map<String, Object> thread = store.find("forum_thread", "ft_id", favorite.get("fat_ft_id"));
			if (favorite.get("fat_u_id").equals(user.get("u_id")) && !"0".equals(thread.get("ft_status"))
					&& !ArticleApi.isArticle(store, thread)) {
				Map<String, Object> row = GroupApi.thread(store, thread);
				row.putAll(favorite);
				threads.add(0, row);
			}
		}
		return GroupApi.list(r, "threads", threads);
	}

	private Map<String, Object> forum(Object forumId) {
		Map<String, Object> forum = store.find("forum", "f_id", forumId);
		if (forum == null) {
			throw new StandInServer.Fail(0, "圈子不存在");
		}
		return forum;
	}

	/** The user's favorite record of the thread, or null. */
	static Map<String, Object> favorite(Store store, Map<String, Object> user, Object threadId) {
		for (Map<String, Object> favorite : store.table("favorite_thread")) {
			if (favorite.get("fat_u_id").equals(user.get("u_id")) && favorite.get("fat_ft_id").equals(threadId)) {
				return favorite;
			}
		}
		return null;
	}
}
