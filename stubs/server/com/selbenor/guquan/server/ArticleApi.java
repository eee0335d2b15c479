/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Article/*, the site's articles. Articles are forum
 * threads in article forums: their categories are forum rows {f_*} with f_type "article" (and no group category,
 * f_fc_id "0", so the group lists leave them out), the articles forum_thread rows {ft_*} and their comments
 * forum_thread_post rows {ftp_*}, the tables the groups use. The categories and articles come from seed.json.
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArticleApi {
	static final String ARTICLE_FORUM = "article";
	private final Store store;

	ArticleApi(StandInServer server) {
		this.store = server.store;
	}

	/** The article categories in their order (f_seq); data is the array itself. */
	public Object articleCategory(Request r) {
		List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> forum : store.table("forum")) {
			if (ARTICLE_FORUM.equals(forum.get("f_type"))) {
				categories.add(forum);
			}
		}
		Collections.sort(categories, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.parseInt((String) a.get("f_seq")) - Integer.parseInt((String) b.get("f_seq"));
			}
		});
		return categories;
	}

	/** The articles of category f_id, newest first, 20 a page. */
	public Object articleList(Request r) {
		List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : store.table("forum_thread")) {
			if (r.get("f_id").equals(thread.get("ft_f_id")) && !"0".equals(thread.get("ft_status"))) {
				articles.add(thread);
			}
		}
		Collections.reverse(articles);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("articleList", Store.page(articles, r.page(), 20));
		data.put("totalCount", String.valueOf(articles.size()));
		return data;
	}

	/** The comments of article ft_id in the order written (the floors), 20 a page, each with its author and quote. */
	public Object commentList(Request r) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : comments(article(store, r.get("ft_id")))) {
			Map<String, Object> comment = comment(post);
			Map<String, Object> quote = store.find("forum_thread_post", "ftp_id", post.get("ftp_quote_ftp_id"));
			comment.put("ftp_quote_content", quote == null ? null : comment(quote));
			posts.add(comment);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("posts", Store.page(posts, r.page(), 20));
		data.put("totalCount", String.valueOf(posts.size()));
		return data;
	}

	/**
	 * A comment on article ft_id (DES): content, pictures imgs[], a voice clip voice of ftp_voice_length seconds,
	 * quote_id a comment of the same article.
	 */
	public Object addComment(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> article = article(store, r.des("ft_id"));
		StringBuilder images = new StringBuilder();
		for (byte[] image : r.files("imgs[]")) {
			images.append(store.upload(image)).append(";");
		}
		if (r.get("content").trim().equals("") && images.length() == 0 && !r.has("voice")) {
			throw new StandInServer.Fail(0, "请输入评论内容");
		}
		Map<String, Object> quote = store.find("forum_thread_post", "ftp_id", r.get("quote_id"));
		boolean quoted = quote != null && article.get("ft_id").equals(quote.get("ftp_ft_id"));
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("ftp_ft_id", article.get("ft_id"));
		post.put("ftp_u_id", user.get("u_id"));
		post.put("ftp_content", r.get("content"));
		post.put("ftp_img", images.toString());
		post.put("ftp_have_voice", r.has("voice") ? "1" : "0");
		post.put("ftp_voice", r.has("voice") ? store.upload(r.file("voice")) : "");
		post.put("ftp_voice_length", r.has("voice") ? r.get("ftp_voice_length") : "0");
		post.put("ftp_quote_ftp_id", quoted ? quote.get("ftp_id") : "0");
		post.put("ftp_is_quote", quoted ? "1" : "0");
		post.put("ftp_create_time", Store.now());
		post.put("ftp_status", "1");
		store.insert("forum_thread_post", "ftp_id", post);
		MessageApi.mentions(store, "1", user, r.get("content"), post.get("ftp_id"));
		article.put("ft_post_count", String.valueOf(comments(article).size()));
		article.put("ft_last_comment_time", post.get("ftp_create_time"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ftp_id", post.get("ftp_id"));
		return data;
	}

	/** The article's web page: its text, its voice (gq://voice) and its comments, each quotable (gq://post). */
	public Object articleDetail(Request r) {
		Map<String, Object> article = store.find("forum_thread", "ft_id", r.get("ft_id"));
		if (article == null || !isArticle(store, article)) {
			return "<html><body><p>文章不存在或已删除</p></body></html>";
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
				+ "function voicePlay(flag) { var a = document.getElementById(flag); if (a) a.innerHTML = '正在播放'; }"
				+ "</script></head><body>");
		html.append("<h3>").append(Html.escape(article.get("ft_title"))).append("</h3><p>来源：").append(Html.escape(article.get("ft_from")))
				.append(" ").append(Html.time(article.get("ft_create_time"))).append("</p>")
				.append(voice(article.get("ft_voice"), "ft_" + article.get("ft_id")));
		for (String paragraph : String.valueOf(article.get("ft_content")).split("\n")) {
			html.append("<p>").append(Html.escape(paragraph)).append("</p>");
		}
		List<Map<String, Object>> comments = comments(article);
		html.append("<h4>跟帖（").append(comments.size()).append("）</h4>");
		for (Map<String, Object> post : comments) {
			Map<String, Object> comment = comment(post);
			html.append("<div><p>").append(Html.escape(comment.get("u_nickname"))).append(" ")
					.append(Html.time(comment.get("ftp_create_time"))).append("</p>");
			Map<String, Object> quote = store.find("forum_thread_post", "ftp_id", post.get("ftp_quote_ftp_id"));
			if (quote != null) {
				html.append("<blockquote>").append(Html.escape(comment(quote).get("u_nickname"))).append("：")
						.append(Html.escape(quote.get("ftp_content"))).append("</blockquote>");
			}
			html.append("<p>").append(Html.escape(post.get("ftp_content"))).append("</p>")
					.append(voice(post.get("ftp_voice"), "ftp_" + post.get("ftp_id")));
			for (String image : String.valueOf(post.get("ftp_img")).split(";")) {
				if (!image.equals("")) {
					html.append("<img src=\"").append(Html.escape(image)).append("\" width=\"100\"> ");
				}
			}
			html.append("<a href=\"gq://post?ftp_id=").append(post.get("ftp_id")).append("\">引用</a></div>");
		}
		return html.append("<p><a href=\"gq://post\">发表评论</a></p></body></html>").toString();
	}

	/** The article of that id; status 0 when there is none. */
	static Map<String, Object> article(Store store, String ftId) {
		Map<String, Object> article = store.find("forum_thread", "ft_id", ftId);
		if (article == null || !isArticle(store, article)) {
			throw new StandInServer.Fail(0, "文章不存在或已删除");
		}
		return article;
	}

	/** Whether the thread stands in an article forum. */
	static boolean isArticle(Store store, Map<String, Object> thread) {
		Map<String, Object> forum = store.find("forum", "f_id", thread.get("ft_f_id"));
		return forum != null && ARTICLE_FORUM.equals(forum.get("f_type")) && !"0".equals(thread.get("ft_status"));
	}

	private List<Map<String, Object>> comments(Map<String, Object> article) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : store.table("forum_thread_post")) {
			if (article.get("ft_id").equals(post.get("ftp_ft_id")) && !"0".equals(post.get("ftp_status"))) {
				posts.add(post);
			}
		}
		return posts;
	}

	/** The comment as the app reads it, with its author's u_id, u_nickname and u_avatar. */
	private Map<String, Object> comment(Map<String, Object> post) {
		Map<String, Object> comment = new LinkedHashMap<String, Object>(post);
		Map<String, Object> user = store.find("user", "u_id", post.get("ftp_u_id"));
		comment.put("u_id", post.get("ftp_u_id"));
		comment.put("u_nickname", user == null ? "" : user.get("u_nickname"));
		comment.put("u_avatar", user == null ? "" : user.get("u_avatar"));
		return comment;
	}

	private static String voice(Object path, String flag) {
		return path == null || "".equals(path) ? "" : "<p><a id=\"" + flag + "\" href=\"gq://voice?path=" + Html.encode(path)
				+ "&amp;flag=" + flag + "\">播放语音</a></p>";
	}
}
