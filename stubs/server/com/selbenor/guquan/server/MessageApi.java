/*
 * Part of the stand-in backend (see StandInServer): /Mobile/QueueMessage/*, a user's message center and mentions.
 * Notices (all_system_message {sm_id, sm_type 2 a reply to my thread / 3 a comment on my item, sm_from_u_id,
 * sm_to_u_id, sm_reply_id the thread or item, sm_title, sm_add_time, sm_read}) are stored by the actions that reply
 * or comment (notice); mentions (queue_post {qp_id, qp_type, qp_p_id the post, qp_u_id its author, qp_to_u_id,
 * qp_readed, qp_add_time}) by those that post text holding "@nickname" (mentions). Also the names and avatars of
 * the partners of the phone's conversations, and the count of unread notices and mentions.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageApi {
	private static final Pattern MENTION = Pattern.compile("@([^\\s@]+)");
	private final Store store;

	MessageApi(StandInServer server) {
		this.store = server.store;
	}

	/** A notice to the owner of a thread (type 2) or item (3) that another user replied or commented there. */
	public static void notice(Store store, String type, Map<String, Object> from, Object to, Object replyId, String title) {
		if (from.get("u_id").equals(to)) {
			return;
		}
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("sm_type", type);
		notice.put("sm_from_u_id", from.get("u_id"));
		notice.put("sm_to_u_id", to);
		notice.put("sm_reply_id", replyId);
		notice.put("sm_title", title);
		notice.put("sm_add_time", Store.now());
		notice.put("sm_read", "0");
		store.insert("all_system_message", "sm_id", notice);
	}

	/**
	 * A mention of each other user the text names as "@nickname": in an article comment (type 1), a thread reply (2),
	 * an item comment (3), a status (4), a status comment (5) or a thread (6), the row postId.
	 */
	public static void mentions(Store store, String type, Map<String, Object> author, String text, Object postId) {
		List<Object> named = new ArrayList<Object>();
		Matcher matcher = MENTION.matcher(text);
		while (matcher.find()) {
			Map<String, Object> user = store.find("user", "u_nickname", matcher.group(1));
			if (user != null && user != author && !named.contains(user.get("u_id"))) {
				named.add(user.get("u_id"));
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				post.put("qp_type", type);
				post.put("qp_p_id", postId);
				post.put("qp_u_id", author.get("u_id"));
				post.put("qp_to_u_id", user.get("u_id"));
				post.put("qp_readed", "0");
				post.put("qp_add_time", Store.now());
				store.insert("queue_post", "qp_id", post);
			}
		}
	}

	/** The system announcements' row (type 1, with the count I haven't read), then my notices, newest first. */
	public Object messageList(Request r) {
		Object me = r.user().get("u_id");
		int unread = 0;
		Object newest = "0";
		for (Map<String, Object> announcement : store.table("system_message")) {
			newest = announcement.get("sm_add_time");
			unread++;
			for (Map<String, Object> read : store.table("system_message_read")) {
				unread -= read.get("sm_id").equals(announcement.get("sm_id")) && read.get("u_id").equals(me) ? 1 : 0;
			}
		}
		Map<String, Object> system = new LinkedHashMap<String, Object>();
		system.put("sm_type", "1");
		system.put("sm_id", "0");
		system.put("sm_title", "系统消息");
		system.put("sm_add_time", newest);
		system.put("sm_unread_count", String.valueOf(unread));
		system.put("u_nickname", "系统消息");
		List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
		messages.add(system);
		for (Map<String, Object> notice : mine("all_system_message", "sm_to_u_id", me)) {
			messages.add(StatusApi.user(store, notice, "sm_from_u_id"));
		}
		return GroupApi.list(r, "messages", messages);
	}

	/** sm_ids: my notices to delete. */
	public Object deleteMessage(Request r) {
		return delete(r, "all_system_message", "sm_id", "sm_to_u_id", "sm_ids");
	}

	public Object setMessageRead(Request r) {
		own(r, "all_system_message", "sm_id", "sm_to_u_id", r.get("sm_id")).put("sm_read", "1");
		return null;
	}

	/** The posts that mention me, newest first, each with what it says (qp_content); none whose post is gone. */
	public Object mentionList(Request r) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : mine("queue_post", "qp_to_u_id", r.user().get("u_id"))) {
			Map<String, Object> content = content(post);
			if (content != null) {
				Map<String, Object> row = StatusApi.user(store, post, "qp_u_id");
				row.put("qp_is_transpond", "4".equals(post.get("qp_type")) ? content.get("qs_is_quote") : "0");
				row.put("qp_content", content);
				posts.add(row);
			}
		}
		return GroupApi.list(r, "posts", posts);
	}

	/** qp_ids: my mentions to delete. */
	public Object deleteMentionMe(Request r) {
		return delete(r, "queue_post", "qp_id", "qp_to_u_id", "qp_ids");
	}

	public Object setMentionReaded(Request r) {
		own(r, "queue_post", "qp_id", "qp_to_u_id", r.get("qp_id")).put("qp_readed", "1");
		return null;
	}

	/** uidjson {n: u_id}: the nickname and avatar of each. */
	public Object friendLetterUserList(Request r) {
		r.user();
		Map<String, Object> users = new LinkedHashMap<String, Object>();
		for (String id : r.ids("uidjson")) {
			Map<String, Object> user = store.find("user", "u_id", id);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("u_id", id);
			row.put("u_nickname", user == null ? "" : user.get("u_nickname"));
			row.put("u_avatar", user == null ? "" : user.get("u_avatar"));
			users.put(id, row);
		}
		return GroupApi.data("users", users);
	}

	/** num: my unread notices and mentions. */
	public Object getUnreadMessageNum(Request r) {
		Object me = r.user().get("u_id");
		int count = 0;
		for (Map<String, Object> notice : mine("all_system_message", "sm_to_u_id", me)) {
			count += "0".equals(notice.get("sm_read")) ? 1 : 0;
		}
		for (Map<String, Object> post : mine("queue_post", "qp_to_u_id", me)) {
			count += "0".equals(post.get("qp_readed")) && content(post) != null ? 1 : 0;
		}
		return GroupApi.data("num", String.valueOf(count));
	}

	/** What the mention's post says, with its author and the post it quotes; null once it is gone. */
	private Map<String, Object> content(Map<String, Object> post) {
		String type = (String) post.get("qp_type");
		Object id = post.get("qp_p_id");
		if ("1".equals(type) || "2".equals(type)) {
			return quoting(store.find("forum_thread_post", "ftp_id", id), "ftp", "forum_thread_post", "ftp_quote_ftp_id", "ftp_id");
		} else if ("3".equals(type)) {
			return quoting(store.find("item_comment", "ico_id", id), "ico", "item_comment", "ico_quote_ico_id", "ico_id");
		} else if ("4".equals(type)) {
			Map<String, Object> status = store.find("user_status", "qs_id", id);
			return status == null || "0".equals(status.get("qs_status")) ? null : StatusApi.view(store, status, null);
		} else if ("5".equals(type)) {
			Map<String, Object> comment = store.find("user_status_comment", "qsc_id", id);
			if (comment == null) {
				return null;
			}
			// The reply to a status-comment mention reads the status id as qs_id.
			Map<String, Object> row = StatusApi.comment(store, comment);
			row.put("qs_id", comment.get("qsc_qs_id"));
			return row;
		}
		Map<String, Object> thread = store.find("forum_thread", "ft_id", id);
		return thread == null || "0".equals(thread.get("ft_status")) ? null : StatusApi.user(store, thread, "ft_u_id");
	}

	/** The post (ftp or ico) with its author, and the post it quotes under prefix_quote_content. */
	private Map<String, Object> quoting(Map<String, Object> post, String prefix, String table, String quoteKey, String idKey) {
		if (post == null) {
			return null;
		}
		Map<String, Object> content = StatusApi.user(store, post, prefix + "_u_id");
		Map<String, Object> quote = store.find(table, idKey, post.get(quoteKey));
		if (quote != null) {
			content.put(prefix + "_quote_content", StatusApi.user(store, quote, prefix + "_u_id"));
		}
		return content;
	}

	/** The rows of the table sent to me, newest first. */
	private List<Map<String, Object>> mine(String table, String toKey, Object me) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table(table)) {
			if (row.get(toKey).equals(me)) {
				rows.add(0, row);
			}
		}
		return rows;
	}

	/** My row id of the table; status 0 for another's or none. */
	private Map<String, Object> own(Request r, String table, String idKey, String toKey, Object id) {
		Map<String, Object> row = store.find(table, idKey, id);
		if (row == null || !row.get(toKey).equals(r.user().get("u_id"))) {
			throw new StandInServer.Fail(0, "该消息不存在");
		}
		return row;
	}

	private Object delete(Request r, String table, String idKey, String toKey, String idsParam) {
		for (String id : r.ids(idsParam)) {
			store.table(table).remove(own(r, table, idKey, toKey, id));
		}
		return null;
	}
}
