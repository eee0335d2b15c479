/*
 * Part of the stand-in backend (see StandInServer): the status actions of /Mobile/UserAssist/*: post a status
 * (user_status {qs_id, qs_type "1", qs_u_id, qs_content, qs_img, qs_have_voice, qs_voice, qs_voice_length,
 * qs_is_quote, qs_quote_qs_id (a repost), qs_add_time, qs_status 0 once deleted}), a status with its author and
 * counts, and its comments (user_status_comment {qsc_id, qsc_qs_id, qsc_u_id, qsc_content, qsc_img,
 * qsc_have_voice, qsc_voice, qsc_voice_length, qsc_is_quote, qsc_quote_qsc_id, qsc_to_u_id, qsc_add_time}).
 * Likes are user_status_like rows {qsl_id, qsl_qs_id, qsl_u_id, qsl_time} (UserStatusApi).
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatusApi {
	private final Store store;

	StatusApi(StandInServer server) {
		this.store = server.store;
	}

	/** content, imageurls ("a;b;"), voice with qs_voice_length, qs_id (DES): the status it reposts. */
	public Object addStatus(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> quote = r.get("qs_id").equals("") ? null : status(store, r.des("qs_id"));
		if (r.get("content").trim().equals("") && r.get("imageurls").equals("") && !r.has("voice")) {
			throw new StandInServer.Fail(0, "请填写状态内容");
		}
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("qs_type", "1");
		status.put("qs_u_id", user.get("u_id"));
		status.put("qs_content", r.get("content"));
		status.put("qs_img", r.get("imageurls"));
		status.put("qs_have_voice", r.has("voice") ? "1" : "0");
		status.put("qs_voice", r.has("voice") ? store.upload(r.file("voice")) : "");
		status.put("qs_voice_length", r.has("voice") ? r.get("qs_voice_length") : "0");
		status.put("qs_is_quote", quote == null ? "0" : "1");
		status.put("qs_quote_qs_id", quote == null ? "0" : quote.get("qs_id"));
		status.put("qs_add_time", Store.now());
		status.put("qs_status", "1");
		store.insert("user_status", "qs_id", status);
		MessageApi.mentions(store, "4", user, r.get("content"), status.get("qs_id"));
		return GroupApi.data("qs_id", status.get("qs_id"));
	}

	/** The status qs_id, with its author, counts and the status it reposts. */
	public Object statusDetail(Request r) {
		return GroupApi.data("statusDetail", view(store, status(store, r.get("qs_id")), GroupApi.viewer(store, r)));
	}

	/** The comments of qs_id, oldest first, 20 a page. */
	public Object statusCommentList(Request r) {
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : comments(store, status(store, r.get("qs_id")).get("qs_id"))) {
			comments.add(comment(store, comment));
		}
		return GroupApi.list(r, "commentlist", comments);
	}

	/** qs_id (DES), content, quote_id (a comment of the status, or ""/"0"), imageurls, voice with qsc_voice_length. */
	public Object addStatusComment(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> status = status(store, r.des("qs_id"));
		if (r.get("content").trim().equals("") && r.get("imageurls").equals("") && !r.has("voice")) {
			throw new StandInServer.Fail(0, "请回复内容");
		}
		Map<String, Object> quote = store.find("user_status_comment", "qsc_id", r.get("quote_id"));
		if (quote != null && !quote.get("qsc_qs_id").equals(status.get("qs_id"))) {
			quote = null;
		}
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("qsc_qs_id", status.get("qs_id"));
		comment.put("qsc_u_id", user.get("u_id"));
		comment.put("qsc_content", r.get("content"));
		comment.put("qsc_img", r.get("imageurls"));
		comment.put("qsc_have_voice", r.has("voice") ? "1" : "0");
		comment.put("qsc_voice", r.has("voice") ? store.upload(r.file("voice")) : "");
		comment.put("qsc_voice_length", r.has("voice") ? r.get("qsc_voice_length") : "0");
		comment.put("qsc_is_quote", quote == null ? "0" : "1");
		comment.put("qsc_quote_qsc_id", quote == null ? "0" : quote.get("qsc_id"));
		comment.put("qsc_to_u_id", quote == null ? "0" : quote.get("qsc_u_id"));
		comment.put("qsc_add_time", Store.now());
		store.insert("user_status_comment", "qsc_id", comment);
		MessageApi.mentions(store, "5", user, r.get("content"), comment.get("qsc_id"));
		return GroupApi.data("qsc_id", comment.get("qsc_id"));
	}

	/** The status qs_id, not deleted; status 0 else. */
	static Map<String, Object> status(Store store, Object statusId) {
		Map<String, Object> status = store.find("user_status", "qs_id", statusId);
		if (status == null || "0".equals(status.get("qs_status"))) {
			throw new StandInServer.Fail(0, "动态不存在或已删除");
		}
		return status;
	}

	/** The comments of the status, oldest first. */
	static List<Map<String, Object>> comments(Store store, Object statusId) {
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : store.table("user_status_comment")) {
			if (comment.get("qsc_qs_id").equals(statusId)) {
				comments.add(comment);
			}
		}
		return comments;
	}

	/**
	 * The status as the viewer sees it: its author, counts, whether he likes it (qs_like), its likes and comments
	 * as the timeline draws them, the status it reposts (qs_quote_content) while that stands, and the shop, item or
	 * commodity it shares (ShareToStatusApi).
	 */
	static Map<String, Object> view(Store store, Map<String, Object> status, Map<String, Object> viewer) {
		Map<String, Object> view = user(store, status, "qs_u_id");
		List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> like : store.table("user_status_like")) {
			if (like.get("qsl_qs_id").equals(status.get("qs_id"))) {
				likes.add(user(store, like, "qsl_u_id"));
			}
		}
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : comments(store, status.get("qs_id"))) {
			Map<String, Object> row = user(store, comment, "qsc_u_id");
			Map<String, Object> quoted = store.find("user", "u_id", comment.get("qsc_to_u_id"));
			if (quoted != null) {
				Map<String, Object> quote = new LinkedHashMap<String, Object>();
				quote.put("qscq_u_id", quoted.get("u_id"));
				quote.put("qscq_u_name", quoted.get("u_nickname"));
				quote.put("qscq_avatar", quoted.get("u_avatar"));
				row.put("qsc_quote", quote);
			}
			comments.add(row);
		}
		int quotes = 0;
		for (Map<String, Object> other : store.table("user_status")) {
			if (status.get("qs_id").equals(other.get("qs_quote_qs_id")) && !"0".equals(other.get("qs_status"))) {
				quotes++;
			}
		}
		view.put("qs_like", viewer != null && UserStatusApi.like(store, status.get("qs_id"), viewer.get("u_id")) != null ? "1" : "0");
		view.put("qs_like_count", String.valueOf(likes.size()));
		view.put("qs_like_list", likes);
		view.put("qs_comment_count", String.valueOf(comments.size()));
		view.put("qs_comment_list", comments);
		view.put("qs_quote_count", String.valueOf(quotes));
		Map<String, Object> quote = store.find("user_status", "qs_id", status.get("qs_quote_qs_id"));
		if (quote != null && !"0".equals(quote.get("qs_status"))) {
			view.put("qs_quote_content", user(store, quote, "qs_u_id"));
		}
		ShareToStatusApi.attach(store, status, view);
		return view;
	}

	/** The comment with its author and the comment it quotes (qsc_quote_content). */
	static Map<String, Object> comment(Store store, Map<String, Object> comment) {
		Map<String, Object> row = user(store, comment, "qsc_u_id");
		Map<String, Object> quote = store.find("user_status_comment", "qsc_id", comment.get("qsc_quote_qsc_id"));
		if (quote != null) {
			row.put("qsc_quote_content", user(store, quote, "qsc_u_id"));
		}
		return row;
	}

	/** A copy of the row with the u_id, u_nickname, u_avatar and u_gender of the user its key names. */
	static Map<String, Object> user(Store store, Map<String, Object> row, String key) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
		Map<String, Object> user = store.find("user", "u_id", row.get(key));
		for (String field : new String[] { "u_id", "u_nickname", "u_avatar", "u_gender" }) {
			copy.put(field, user == null ? "" : user.get(field));
		}
		return copy;
	}
}
