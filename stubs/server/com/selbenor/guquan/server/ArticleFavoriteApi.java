/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Favorite/*Article*, a user's favorite articles, kept
 * as the favorite records of threads (favorite_thread {fat_id, fat_u_id, fat_ft_id, fat_status, fat_time, ...}),
 * since articles are threads; the article lists take those whose thread is an article (ArticleApi).
 */
package com.selbenor.guquan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArticleFavoriteApi {
	private final Store store;

	ArticleFavoriteApi(StandInServer server) {
		this.store = server.store;
	}

	/** Status 1 when the user keeps article ft_id among the favorites; 0 else, and without a session. */
	public Object isArticleFavorited(Request r) {
		if (favorite(r.user(), r.get("ft_id")) == null) {
			throw new StandInServer.Fail(0, "未收藏");
		}
		return null;
	}

	/** Keeps article ft_id among the user's favorites (once). */
	public Object favoriteArticle(Request r) {
		Map<String, Object> user = r.user();
		Map<String, Object> article = ArticleApi.article(store, r.get("ft_id"));
		if (favorite(user, r.get("ft_id")) == null) {
			Map<String, Object> favorite = new LinkedHashMap<String, Object>();
			favorite.put("fat_u_id", user.get("u_id"));
			favorite.put("fat_ft_id", article.get("ft_id"));
			favorite.put("fat_status", "1");
			favorite.put("fat_time", Store.now());
			favorite.put("fat_notify", "0");
			favorite.put("fat_type", "0");
			store.insert("favorite_thread", "fat_id", favorite);
		}
		return null;
	}

	/** Drops the articles of ft_ids from the user's favorites. */
	public Object deleteFavoriteArticle(Request r) {
		Map<String, Object> user = r.user();
		for (String id : r.ids("ft_ids")) {
			store.table("favorite_thread").remove(favorite(user, id));
		}
		return new StandInServer.Reply("已取消收藏", null);
	}

	/** The user's favorite articles, last favorited first, 20 a page. */
	public Object favoriteArticleList(Request r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> favorite : store.table("favorite_thread")) {
			Map<String, Object> thread = store.find("forum_thread", "ft_id", favorite.get("fat_ft_id"));
			if (favorite.get("fat_u_id").equals(user.get("u_id")) && thread != null && ArticleApi.isArticle(store, thread)) {
				articles.add(0, thread);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("articles", Store.page(articles, Math.max(1, r.page()), 20));
		data.put("totalCount", String.valueOf(articles.size()));
		return data;
	}

	/** The user's favorite record of the article, or null. */
	private Map<String, Object> favorite(Map<String, Object> user, String ftId) {
		Map<String, Object> thread = store.find("forum_thread", "ft_id", ftId);
		return thread != null && ArticleApi.isArticle(store, thread) ? GroupFavoriteApi.favorite(store, user, ftId) : null;
	}
}
