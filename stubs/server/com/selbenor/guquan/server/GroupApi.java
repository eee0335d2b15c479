/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Group/*, the groups (circles) and their threads.
 * Rows: forum_category {fc_*} and forum {f_*} (the site's own, from seed.json); forum_member {jf_*}, a user's
 * membership (jf_status 1 joined, 2 waiting for review; jf_is_moderator); forum_thread {ft_*} (ft_status 0 once
 * deleted); forum_thread_post {ftp_*}, a reply, which may quote another (ftp_quote_ftp_id); forum_thread_attachment
 * {fta_*}, a shop, item or commodity a thread shares, its card in fta_content (ShareToStatusApi). Counts are
 * counted from the store when answered. Also the thread's web page (Group/forumThreadDetail) that the app's
 * WebView opens.
 */
package com.selbenor.guquan.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupApi {
	static final int PAGE = 20;
	private final Store store;

	GroupApi(StandInServer server) {
		this.store = server.store;
	}

	/** The categories of the forum tab's bar. */
	public Object groupCategoryTopList(Request r) {
		return data("forumcategory", store.table("forum_category"));
	}

	/** Each category with its nearest groups; the app draws the last one of each list as its "more" cell. */
	public Object groupCategoryList(Request r) {
		Map<String, Object> viewer = viewer(store, r);
		List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> category : store.table("forum_category")) {
			List<Map<String, Object>> forums = Store.page(forums(r, viewer, category.get("fc_id")), 1, 4);
			Map<String, Object> more = new HashMap<String, Object>();
			more.put("f_fc_id", category.get("fc_id"));
			forums.add(more);
			Map<String, Object> row = new LinkedHashMap<String, Object>(category);
			row.put("fc_forums", forums);
			categories.add(row);
		}
		return data("forumcateogries", categories);
	}

	/** The groups of category fc_id, nearest first when the phone's place is known. */
	public Object groupList(Request r) {
		return list(r, "forums", forums(r, viewer(store, r), r.get("fc_id")));
	}

	/** kw in a group's name, subtopic or number. */
	public Object searchGroup(Request r) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> forum : forums(r, viewer(store, r), null)) {
			if (String.valueOf(forum.get("f_title")).contains(r.get("kw")) || String.valueOf(forum.get("f_subtopic")).contains(r.get("kw"))
					|| forum.get("f_id").equals(r.get("kw"))) {
				found.add(forum);
			}
		}
		return list(r, "forums", found);
	}

	/** The groups the user moderates. */
	public Object managerGroup(Request r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> managed = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> forum : store.table("forum")) {
			Map<String, Object> member = member(store, forum.get("f_id"), user.get("u_id"));
			if (moderators(forum).contains(user.get("u_id")) || member != null && "1".equals(member.get("jf_is_moderator"))) {
				managed.add(forum(store, forum, user));
			}
		}
		return list(r, "forums", managed);
	}

	/** Joined members of f_id: type 1 most active, 2 first joined, 3 last joined. */
	public Object groupMember(Request r) {
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> member : store.table("forum_member")) {
			if (member.get("jf_f_id").equals(r.get("f_id")) && "1".equals(member.get("jf_status"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(member);
				Map<String, Object> user = store.find("user", "u_id", member.get("jf_u_id"));
				for (String key : new String[] { "u_id", "u_nickname", "u_avatar", "u_gender", "u_signature_note" }) {
					row.put(key, user.get(key));
				}
				members.add(row);
			}
		}
		final String type = r.get("type");
		Collections.sort(members, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if ("1".equals(type)) {
					return number(b.get("jf_comment_count")) - number(a.get("jf_comment_count"));
				}
				int older = number(a.get("jf_id")) - number(b.get("jf_id"));
				return "2".equals(type) ? older : -older;
			}
		});
		return list(r, "members", members);
	}

	/** The threads of f_id, sticky ones first: sort 1001 newest, 1002 latest reply, 1003 essence only. */
	public Object groupThreadList(Request r) {
		final String sort = r.get("sort");
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : threads()) {
			if (thread.get("ft_f_id").equals(r.get("f_id")) && (!"1003".equals(sort) || "1".equals(thread.get("ft_is_good")))) {
				threads.add(thread);
			}
		}
		Collections.sort(threads, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int top = number(b.get("ft_is_top")) - number(a.get("ft_is_top"));
				String key = "1002".equals(sort) ? "ft_last_comment_time" : "ft_create_time";
				return top != 0 ? top : number(b.get(key)) != number(a.get(key)) ? number(b.get(key)) - number(a.get(key))
						: number(b.get("ft_id")) - number(a.get("ft_id"));
			}
		});
		return list(r, "threads", views(threads));
	}

	/** kw in a thread's title or content. */
	public Object searchThread(Request r) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : newest(threads())) {
			if (String.valueOf(thread.get("ft_title")).contains(r.get("kw")) || String.valueOf(thread.get("ft_content")).contains(r.get("kw"))) {
				found.add(thread);
			}
		}
		return list(r, "threads", views(found));
	}

	/** The threads u_id (or the session's user) wrote. */
	public Object publishThreadList(Request r) {
		String userId = r.get("u_id").equals("") ? (String) r.user().get("u_id") : r.get("u_id");
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : newest(threads())) {
			if (thread.get("ft_u_id").equals(userId)) {
				threads.add(thread);
			}
		}
		return list(r, "threads", views(threads));
	}

	/** The threads u_id (or the session's user) replied to. */
	public Object joinedThreadList(Request r) {
		String userId = r.get("u_id").equals("") ? (String) r.user().get("u_id") : r.get("u_id");
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : newest(threads())) {
			for (Map<String, Object> post : store.table("forum_thread_post")) {
				if (post.get("ftp_ft_id").equals(thread.get("ft_id")) && post.get("ftp_u_id").equals(userId)) {
					threads.add(thread);
					break;
				}
			}
		}
		return list(r, "threads", views(threads));
	}

	/** f_id (DES), ft_title, ft_content, imageurls ("u1;u2;"), voice and ft_voice_length: a new thread. */
	public Object addThread(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> forum = store.find("forum", "f_id", r.des("f_id"));
		if (forum == null) {
			throw new StandInServer.Fail(0, "圈子不存在");
		}
		Map<String, Object> thread = new LinkedHashMap<String, Object>();
		thread.put("ft_f_id", forum.get("f_id"));
		thread.put("ft_u_id", user.get("u_id"));
		thread.put("ft_title", r.get("ft_title"));
		thread.put("ft_content", r.get("ft_content"));
		thread.put("ft_create_time", Store.now());
		thread.put("ft_last_comment_time", Store.now());
		thread.put("ft_is_top", "0");
		thread.put("ft_is_good", "0");
		thread.put("ft_status", "1");
		images(thread, r.get("imageurls"));
		voice(thread, r, "");
		store.insert("forum_thread", "ft_id", thread);
		attachments(thread, r.get("shareObject"));
		MessageApi.mentions(store, "6", user, r.get("ft_content"), thread.get("ft_id"));
		return data("ft_id", thread.get("ft_id"));
	}

	/** The thread for its author to edit; status 0 for anyone else. */
	public Object threadDetailForEdit(Request r) {
		Map<String, Object> thread = own(r, r.get("ft_id"));
		Map<String, Object> edit = new LinkedHashMap<String, Object>(thread);
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> attachment : store.table("forum_thread_attachment")) {
			if (attachment.get("fta_ft_id").equals(thread.get("ft_id"))) {
				attachments.add(attachment);
			}
		}
		edit.put("ft_attachment", attachments);
		return data("thread", edit);
	}

	/** The author's edit: ft_id and f_id (DES), title, desc, uploadedImageUrl, the voice kept or a new one. */
	public Object saveThread(Request r) {
		Map<String, Object> thread = own(r, r.des("ft_id"));
		thread.put("ft_title", r.get("title"));
		thread.put("ft_content", r.get("desc"));
		images(thread, r.get("uploadedImageUrl"));
		voice(thread, r, r.get("uploadedVoiceUrl"));
		List<Map<String, Object>> old = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> attachment : store.table("forum_thread_attachment")) {
			if (attachment.get("fta_ft_id").equals(thread.get("ft_id"))) {
				old.add(attachment);
			}
		}
		store.table("forum_thread_attachment").removeAll(old);
		attachments(thread, r.get("shareObject"));
		return null;
	}

	/** The author deletes the thread: it leaves the lists. */
	public Object deleteThread(Request r) {
		own(r, r.get("ft_id")).put("ft_status", "0");
		return null;
	}

	/** ft_id (DES), content, imageurls, voice, quote_id: a reply; answers its ftp_id. */
	public Object addComment(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> thread = thread(store, r.des("ft_id"));
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("ftp_ft_id", thread.get("ft_id"));
		post.put("ftp_u_id", user.get("u_id"));
		post.put("ftp_content", r.get("content"));
		post.put("ftp_img", r.get("imageurls"));
		post.put("ftp_create_time", Store.now());
		post.put("ftp_is_quote", r.get("quote_id").equals("") ? "0" : "1");
		post.put("ftp_quote_ftp_id", r.get("quote_id"));
		post.put("ftp_have_voice", r.has("voice") ? "1" : "0");
		post.put("ftp_voice", r.has("voice") ? store.upload(r.file("voice")) : "");
		post.put("ftp_voice_length", r.get("ftp_voice_length"));
		store.insert("forum_thread_post", "ftp_id", post);
		MessageApi.notice(store, "2", user, thread.get("ft_u_id"), thread.get("ft_id"), "回复了你的帖子：" + thread.get("ft_title"));
		MessageApi.mentions(store, "2", user, r.get("content"), post.get("ftp_id"));
		thread.put("ft_last_comment_time", Store.now());
		Map<String, Object> member = member(store, thread.get("ft_f_id"), user.get("u_id"));
		if (member != null) {
			member.put("jf_comment_count", String.valueOf(number(member.get("jf_comment_count")) + 1));
		}
		return data("ftp_id", post.get("ftp_id"));
	}

	/** The thread's web page: the thread and its replies, with the gq:// links the app's WebView handles. */
	public Object forumThreadDetail(Request r) {
		Map<String, Object> thread = store.find("forum_thread", "ft_id", r.get("ft_id"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>帖子</title><script>"
				+ "function appendLastestPost(ftp_id, ft_id) { location.reload(); }"
				+ "function voicePlay(flag) { document.getElementById(flag).className = 'playing'; }"
				+ "function voiceReset(flag) { document.getElementById(flag).className = ''; }"
				+ "</script></head><body>");
		if (thread == null || "0".equals(thread.get("ft_status"))) {
			return html.append("<p>帖子不存在或已删除</p></body></html>").toString();
		}
		html.append("<h2>").append(Html.escape(thread.get("ft_title"))).append("</h2>");
		content(html, "ft", thread, "t" + thread.get("ft_id"));
		html.append(ShareToStatusApi.cards(store, thread.get("ft_id")));
		int floor = 1;
		for (Map<String, Object> post : posts(thread.get("ft_id"))) {
			html.append("<hr><div id=\"post").append(post.get("ftp_id")).append("\">").append(floor++).append("楼 ");
			Map<String, Object> quoted = store.find("forum_thread_post", "ftp_id", post.get("ftp_quote_ftp_id"));
			if (quoted != null) {
				html.append("<blockquote>").append(Html.escape(nickname(quoted.get("ftp_u_id")))).append(": ")
						.append(Html.escape(quoted.get("ftp_content"))).append("</blockquote>");
			}
			content(html, "ftp", post, "p" + post.get("ftp_id"));
			html.append("<a href=\"gq://post?ftp_id=").append(post.get("ftp_id")).append("\">引用</a></div>");
		}
		return html.append("</body></html>").toString();
	}

	/** The author's link, time, text, images and voice of a thread (ft) or a reply (ftp). */
	private void content(StringBuilder html, String prefix, Map<String, Object> row, String flag) {
		String nickname = nickname(row.get(prefix + "_u_id"));
		html.append("<p><a href=\"gq://user?nickname=").append(Html.encode(nickname)).append("\">").append(Html.escape(nickname))
				.append("</a> ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(number(row.get(prefix + "_create_time")) * 1000L)))
				.append("</p><p>").append(Html.escape(row.get(prefix + "_content"))).append("</p>");
		Object imageList = row.get("ft".equals(prefix) ? "ft_imgs" : "ftp_img");
		String images = imageList == null ? "" : (String) imageList;
		int p = 0;
		for (String image : images.split(";")) {
			if (!image.equals("")) {
				html.append("<a href=\"gq://image?url=").append(Html.encode(images)).append("&p=").append(p++).append("\"><img src=\"")
						.append(Html.escape(image)).append("\" width=\"100\"></a> ");
			}
		}
		if ("1".equals(row.get(prefix + "_have_voice"))) {
			html.append("<p><a id=\"").append(flag).append("\" href=\"gq://voice?path=").append(Html.encode(row.get(prefix + "_voice")))
					.append("&flag=").append(flag).append("\">语音 ").append(Html.escape(row.get(prefix + "_voice_length"))).append("\"</a></p>");
		}
	}

	/** The thread's replies, oldest first. */
	private List<Map<String, Object>> posts(Object threadId) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : store.table("forum_thread_post")) {
			if (post.get("ftp_ft_id").equals(threadId)) {
				posts.add(post);
			}
		}
		return posts;
	}

	/** The thread, which the session's user must have written. */
	private Map<String, Object> own(Request r, String threadId) {
		Map<String, Object> thread = thread(store, threadId);
		Map<String, Object> viewer = viewer(store, r);
		if (viewer == null || !thread.get("ft_u_id").equals(viewer.get("u_id"))) {
			throw new StandInServer.Fail(0, "只能编辑自己的帖子");
		}
		return thread;
	}

	/** ft_thumb and ft_imgs from the uploaded images' URLs ("u1;u2;"). */
	private static void images(Map<String, Object> thread, String urls) {
		thread.put("ft_imgs", urls);
		thread.put("ft_thumb", urls.split(";")[0]);
	}

	/** A voice file sent replaces the voice; else the one kept (kept), none when that is "". */
	private void voice(Map<String, Object> thread, Request r, String kept) {
		String voice = r.has("voice") ? store.upload(r.file("voice")) : kept;
		thread.put("ft_voice", voice);
		thread.put("ft_have_voice", voice.equals("") ? "0" : "1");
		thread.put("ft_voice_length", voice.equals("") ? "" : r.get("ft_voice_length"));
	}

	/** shareObject {key: {share_id, share_type}}: the shop (1), item (2) or commodity (3) the thread shares. */
	private void attachments(Map<String, Object> thread, String shareObject) {
		if (shareObject.equals("")) {
			return;
		}
		for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(shareObject).getAsJsonObject().entrySet()) {
			Map<String, Object> attachment = new LinkedHashMap<String, Object>();
			attachment.put("fta_ft_id", thread.get("ft_id"));
			attachment.put("fta_type", entry.getValue().getAsJsonObject().get("share_type").getAsString());
			attachment.put("fta_out_id", entry.getValue().getAsJsonObject().get("share_id").getAsString());
			attachment.put("fta_status", "1");
			attachment.put("fta_content", ShareToStatusApi.card(store, attachment.get("fta_type"), attachment.get("fta_out_id")));
			store.insert("forum_thread_attachment", "fta_id", attachment);
		}
	}

	/** The groups (of category fc_id, or all), as the viewer sees them; nearest first when the place is sent. */
	private List<Map<String, Object>> forums(Request r, Map<String, Object> viewer, Object categoryId) {
		List<Map<String, Object>> forums = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> forum : store.table("forum")) {
			if (categoryId == null ? store.find("forum_category", "fc_id", forum.get("f_fc_id")) != null : categoryId.equals(forum.get("f_fc_id"))) {
				Map<String, Object> row = forum(store, forum, viewer);
				if (!r.get("latitude").equals("") && forum.get("f_location_latitude") != null) {
					row.put("f_distance", String.valueOf(Math.round(DistanceUtil.getDistance(
							new LatLng(Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude"))),
							new LatLng(Double.parseDouble((String) forum.get("f_location_latitude")),
									Double.parseDouble((String) forum.get("f_location_longitude")))) / 1000)));
				}
				forums.add(row);
			}
		}
		Collections.sort(forums, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(number(a.get("f_distance")), number(b.get("f_distance")));
			}
		});
		return forums;
	}

	/** The group threads not deleted (articles stand in their own forums). */
	private List<Map<String, Object>> threads() {
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : store.table("forum_thread")) {
			if (!"0".equals(thread.get("ft_status")) && !ArticleApi.isArticle(store, thread)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> threads) {
		List<Map<String, Object>> newest = new ArrayList<Map<String, Object>>(threads);
		Collections.reverse(newest);
		return newest;
	}

	private List<Map<String, Object>> views(List<Map<String, Object>> threads) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : threads) {
			views.add(thread(store, thread));
		}
		return views;
	}

	private String nickname(Object userId) {
		Map<String, Object> user = store.find("user", "u_id", userId);
		return user == null ? "" : (String) user.get("u_nickname");
	}

	/** One page (p) of the rows under key, with totalCount. */
	static Map<String, Object> list(Request r, String key, List<Map<String, Object>> rows) {
		Map<String, Object> data = data(key, Store.page(rows, Math.max(1, r.page()), PAGE));
		data.put("totalCount", String.valueOf(rows.size()));
		return data;
	}

	static Map<String, Object> data(String key, Object value) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, value);
		return data;
	}

	/** The session's user, or null without a (known) session. */
	static Map<String, Object> viewer(Store store, Request r) {
		return store.find("user", "u_id", store.sessions.get(r.get("gqsession")));
	}

	/** The user's membership of the group, or null. */
	static Map<String, Object> member(Store store, Object forumId, Object userId) {
		for (Map<String, Object> member : store.table("forum_member")) {
			if (member.get("jf_f_id").equals(forumId) && member.get("jf_u_id").equals(userId)) {
				return member;
			}
		}
		return null;
	}

	static List<String> moderators(Map<String, Object> forum) {
		List<String> ids = new ArrayList<String>();
		Collections.addAll(ids, String.valueOf(forum.get("f_moderator_ids")).split(","));
		return ids;
	}

	/** The group with its counts and f_joined for the viewer ("0" no, "1" joined, "2" in review). */
	static Map<String, Object> forum(Store store, Map<String, Object> forum, Map<String, Object> viewer) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(forum);
		int members = 0;
		for (Map<String, Object> member : store.table("forum_member")) {
			if (member.get("jf_f_id").equals(forum.get("f_id")) && "1".equals(member.get("jf_status"))) {
				members++;
			}
		}
		int threads = 0;
		for (Map<String, Object> thread : store.table("forum_thread")) {
			if (thread.get("ft_f_id").equals(forum.get("f_id")) && !"0".equals(thread.get("ft_status"))) {
				threads++;
			}
		}
		row.put("f_user_join_count", String.valueOf(members));
		row.put("f_thread_count", String.valueOf(threads));
		Map<String, Object> member = viewer == null ? null : member(store, forum.get("f_id"), viewer.get("u_id"));
		row.put("f_joined", member == null ? "0" : member.get("jf_status"));
		return row;
	}

	/** The thread ft_id, not deleted; status 0 else. */
	static Map<String, Object> thread(Store store, Object threadId) {
		Map<String, Object> thread = store.find("forum_thread", "ft_id", threadId);
		if (thread == null || "0".equals(thread.get("ft_status"))) {
			throw new StandInServer.Fail(0, "帖子不存在或已删除");
		}
		return thread;
	}

	/** The thread with its reply count, author and group, as the lists show it. */
	static Map<String, Object> thread(Store store, Map<String, Object> thread) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(thread);
		int posts = 0;
		for (Map<String, Object> post : store.table("forum_thread_post")) {
			if (post.get("ftp_ft_id").equals(thread.get("ft_id"))) {
				posts++;
			}
		}
		row.put("ft_post_count", String.valueOf(posts));
		Map<String, Object> user = store.find("user", "u_id", thread.get("ft_u_id"));
		row.put("u_nickname", user == null ? "" : user.get("u_nickname"));
		row.put("u_avatar", user == null ? "" : user.get("u_avatar"));
		Map<String, Object> forum = store.find("forum", "f_id", thread.get("ft_f_id"));
		row.put("f_title", forum == null ? "" : forum.get("f_title"));
		return row;
	}

	static int number(Object value) {
		return value == null || value.toString().equals("") ? 0 : (int) Double.parseDouble(value.toString());
	}
}
