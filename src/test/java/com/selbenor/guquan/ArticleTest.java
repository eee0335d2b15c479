/*
 * Tests the article screens: the Home tab's list by category with adverts and paging, an article's
 * web page with its voice and font sizes, favorites, comments with pictures and voice, and the
 * Mine page's favorite articles. Articles, comments and favorites are inserted straight into the
 * server's store as maps of column to string value, and the maps the store hands back are the rows
 * the server then serves and updates. Each test reaches its screen through the private helpers at
 * the end, which click through the category bar and list, then checks list rows flattened by texts
 * or rows read back from the store.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.bean.Article;
import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The articles, from the Home tab, and my favorite articles, from the Mine page. */
public class ArticleTest extends AppBase {
	/** The seed's categories: 钱币知识 (first, three articles) and 收藏资讯 (one). */
	private static final String KNOWLEDGE = "9001", NEWS = "9002";

	/** The categories and the adverts head the list; a category shows its articles, 20 a page. */
	@Test
	public void browseArticles() {
		// With the one article already in 收藏资讯, this makes 25 there, enough for a second page of
		// 20.
		for (int i = 1; i <= 24; i++) {
			article(NEWS, "资讯" + i, "");
		}
		ArticleListActivity articles = articles();
		ViewGroup categories = (ViewGroup) articles.findViewById(R.id.ll_category_layout);
		// Four categories are shown in order, and the first is selected on opening.
		assertEquals("钱币知识\n收藏资讯\n鉴定技巧\n拍卖动态\n", texts(categories));
		assertTrue(categories.getChildAt(0).isSelected());
		ListView list = list(articles, R.id.lv_article_list);
		// The list's header holds the advert gallery, which shows three adverts.
		assertEquals(3, ((Gallery) list.findViewById(R.id.sg_adv_gallery)).getAdapter().getCount());
		// Position 0 is the header, so the first article is at position 1.
		assertEquals("什么是“母钱”\n来源:泉友投稿\n0跟帖\n", row(list, 1));
		// 4 is the header plus the three articles of 钱币知识.
		assertEquals(4, list.getAdapter().getCount());

		categories.getChildAt(1).performClick();
		idle();
		assertTrue(categories.getChildAt(1).isSelected());
		assertFalse(categories.getChildAt(0).isSelected());
		// 21 is the header plus the first page of 20 of the 25 news articles, and the last one
		// inserted, 资讯24, comes first.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("资讯24\n来源:古泉编辑部\n0跟帖\n", row(list, 1));
		scrollToEnd(list);
		// The scroll loads the last 5, giving 26, and the last row is the news article that was
		// there before the test.
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("评级币市场持续升温\n来源:收藏周刊\n0跟帖\n", row(list, 25));

		// Position 25 is the last row loaded, so the detail screen opens on that article.
		list.performItemClick(null, 25, 0);
		ArticleDetailActivity detail = next(articles, ArticleDetailActivity.class);
		assertEquals("评级币市场持续升温", ((TextView) detail.findViewById(R.id.tv_article_title)).getText().toString());
	}

	/** The article's page, its voice played through the page's link, and the font sizes of the panel. */
	@Test
	public void readArticle() throws Exception {
		// The two lines of the content become two paragraphs in the page checked below.
		Map<String, Object> article = article(KNOWLEDGE, "大观通宝的瘦金体", "宋徽宗亲书钱文。\n铁画银钩，传世甚多。");
		// upload keeps the bytes on the server and returns the location put in ft_voice.
		article.put("ft_voice", server.store.upload(new byte[] { 1, 2, 3 }));
		ArticleDetailActivity detail = open(article);
		WebView web = (WebView) detail.findViewById(R.id.wv_artilce);
		// The web view only gets a URL; page fetches the HTML the server makes for it.
		String page = page(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("<h3>大观通宝的瘦金体</h3>"));
		assertTrue(page.contains("<p>宋徽宗亲书钱文。</p><p>铁画银钩，传世甚多。</p>"));

		final List<DataSource> played = new ArrayList<DataSource>();
		// Every source handed to the media player is recorded, and each is given a 3000 ms length
		// so it can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		// Following the first voice link plays the article's voice from its ft_voice location.
		follow(detail, link(page, "gq://voice", 0));
		assertEquals(DataSource.toDataSource((String) article.get("ft_voice")), played.get(0));
		// After the voice starts, the screen calls the page's voicePlay with ft_ and the article's
		// id.
		assertEquals("javascript:voicePlay('ft_" + article.get("ft_id") + "')", shadowOf(web).getLastLoadedUrl());

		View panel = detail.findViewById(R.id.rl_font_size);
		click(detail, R.id.btn_font_set);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Each size hides the panel again, which is why the font button is clicked before the next
		// size; large gives 150, small 75 and normal 100.
		click(detail, R.id.btn_large);
		assertEquals(150, web.getSettings().getTextZoom());
		assertEquals(View.GONE, panel.getVisibility());
		click(detail, R.id.btn_font_set);
		click(detail, R.id.btn_small);
		assertEquals(75, web.getSettings().getTextZoom());
		click(detail, R.id.btn_font_set);
		click(detail, R.id.btn_normal);
		assertEquals(100, web.getSettings().getTextZoom());
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** Favoriting asks for a login first; then the article is favorited, shown so again, and unfavorited. */
	@Test
	public void favoriteArticle() {
		Map<String, Object> article = article(KNOWLEDGE, "五铢钱", "");
		ArticleDetailActivity detail = open(article);
		// With no session the tap starts the login screen for a result and stores no favorite.
		click(detail, R.id.btn_favorite);
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MineLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(server.store.table("favorite_thread").isEmpty());

		// logIn saves the session while the detail screen stays open, so the second tap goes
		// through.
		Map<String, Object> me = logIn("13900001201", "pw", "老张");
		click(detail, R.id.btn_favorite);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.btn_favorite).isSelected());
		Map<String, Object> favorite = server.store.find("favorite_thread", "fat_ft_id", article.get("ft_id"));
		assertEquals(me.get("u_id"), favorite.get("fat_u_id"));

		// Opening the article again shows the favorite as the server now has it.
		ArticleDetailActivity again = open(article);
		assertTrue(again.findViewById(R.id.btn_favorite).isSelected());
		click(again, R.id.btn_favorite);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(again.findViewById(R.id.btn_favorite).isSelected());
		assertTrue(server.store.table("favorite_thread").isEmpty());
	}

	/** An article's comments, 20 a page, each with its floor, author and the comment it quotes. */
	@Test
	public void readComments() {
		Map<String, Object> article = article(KNOWLEDGE, "五铢钱", "");
		// comment inserts rows without changing the article, so the count shown on the button is
		// set by hand.
		article.put("ft_post_count", "25");
		Map<String, Object> him = server.createUser("13900001202", "pw", "老王");
		Map<String, Object> first = comment(article, him, "第1条", "0");
		for (int i = 2; i <= 24; i++) {
			comment(article, him, "第" + i + "条", "0");
		}
		// The last comment quotes the first by its ftp_id; "0" is used for a comment that quotes
		// none.
		comment(article, him, "同意楼主", (String) first.get("ftp_id"));
		ArticleDetailActivity detail = open(article);
		assertEquals("25", ((Button) detail.findViewById(R.id.btn_comment_count)).getText().toString());
		click(detail, R.id.btn_comment_count);
		ArticleCommentActivity comments = next(detail, ArticleCommentActivity.class);
		ListView list = list(comments, R.id.lv_status_list);
		// The first page holds 20 comments, and the first of them is floor 1 with no quote.
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("老王", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("1楼", ((TextView) row.findViewById(R.id.tv_floor)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.rl_quote).getVisibility());

		scrollToEnd(list);
		// Scrolling loads the remaining 5; position 24 is the 25th floor, the one that quotes
		// floor 1.
		assertEquals(25, list.getAdapter().getCount());
		View last = list.getAdapter().getView(24, null, list);
		assertEquals("25楼", ((TextView) last.findViewById(R.id.tv_floor)).getText().toString());
		assertEquals("同意楼主", ((TextView) last.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, last.findViewById(R.id.rl_quote).getVisibility());
		assertEquals("第1条", ((TextView) last.findViewById(R.id.tv_quote_content)).getText().toString());
	}

	/**
	 * A comment with text, a photo and a picture of the gallery (both cropped) and a recorded voice clip,
	 * then a reply to it from the comments (its clip recorded and deleted); the comments and the page show them.
	 */
	@Test
	public void commentOnArticle() throws Exception {
		Map<String, Object> article = article(KNOWLEDGE, "五铢钱", "");
		logIn("13900001203", "pw", "老张");
		ArticleDetailActivity detail = open(article);
		click(detail, R.id.btn_comment);
		IntentForResult toComment = shadowOf(detail).peekNextStartedActivityForResult();
		AddArticleCommentActivity add = next(detail, AddArticleCommentActivity.class);
		// The composer is given window focus by hand before any typing.
		add.onWindowFocusChanged(true);
		type(add, R.id.et_content, "好文，长知识了");

		click(add, R.id.btn_add_pic);
		// Item 0 of the picture dialog starts the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's EXTRA_OUTPUT names the file the test fills with a JPEG, as a camera would.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(photo, jpeg(120, 80));
		crop(add, camera, null);
		// Once cropped, the camera's photo file has been deleted.
		assertFalse(photo.exists());

		click(add, R.id.btn_add_pic);
		// Item 1 starts the app's own album, whose result is a JSON list of images with an imageID
		// and a path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), gallery.intent.getComponent().getClassName());
		Intent crop = crop(add, gallery, new Intent().putExtra("images", "[{\"imageID\":\"7\",\"path\":\"/sdcard/coin.jpg\"}]"));
		// The crop gets a media-store content URI built from imageID 7, not the file path.
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());

		record(add, R.id.btn_add_voice, new byte[] { 4, 5, 6 });
		assertEquals(View.VISIBLE, add.findViewById(R.id.rl_play_area).getVisibility());
		// Sending posts text, both pictures and the clip, then finishes the composer.
		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		Map<String, Object> comment = server.store.find("forum_thread_post", "ftp_content", "好文，长知识了");
		assertEquals(article.get("ft_id"), comment.get("ftp_ft_id"));
		// The images are joined by ';', and the second one's path must be one of the server's
		// uploads.
		String[] images = ((String) comment.get("ftp_img")).split(";");
		assertEquals(2, images.length);
		assertTrue(server.store.uploads.containsKey(Uri.parse(images[1]).getPath()));
		assertEquals("1", comment.get("ftp_have_voice"));
		// The one-second hold of record gives a voice length of 1, and the server raises the
		// article's count to 1.
		assertEquals("1", comment.get("ftp_voice_length"));
		assertEquals("1", article.get("ft_post_count"));
		// The composer's result is handed back to the detail screen, which reloads its page and so
		// shows the new comment.
		shadowOf(detail).receiveResult(toComment.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		assertTrue(page(shadowOf((WebView) detail.findViewById(R.id.wv_artilce)).getLastLoadedUrl()).contains("好文，长知识了"));

		click(detail, R.id.btn_comment_count);
		ArticleCommentActivity comments = next(detail, ArticleCommentActivity.class);
		ListView list = list(comments, R.id.lv_status_list);
		// The reply button on the first comment opens the composer quoting that comment.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_repeat).performClick();
		IntentForResult toReply = shadowOf(comments).peekNextStartedActivityForResult();
		AddArticleCommentActivity reply = next(comments, AddArticleCommentActivity.class);
		type(reply, R.id.et_content, "同感");
		record(reply, R.id.btn_add_voice, new byte[] { 7 });
		// Closing the voice area drops the recorded clip, so the reply is stored with no voice.
		click(reply, R.id.btn_close_voice);
		click(reply, R.id.btn_add);
		assertEquals(comment.get("ftp_id"), server.store.find("forum_thread_post", "ftp_content", "同感").get("ftp_quote_ftp_id"));
		assertEquals("0", server.store.find("forum_thread_post", "ftp_content", "同感").get("ftp_have_voice"));
		// The result goes back to the comments, which reload and list the reply at position 1 with
		// the quoted text.
		shadowOf(comments).receiveResult(toReply.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		idle();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("同感", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("好文，长知识了", ((TextView) row.findViewById(R.id.tv_quote_content)).getText().toString());
	}

	/** My favorite articles from the Mine page, 20 a page; edit selects them all, one kept, the others deleted. */
	@Test
	public void myFavoriteArticles() {
		Map<String, Object> me = logIn("13900001204", "pw", "老张");
		// 23 favorites in all, one more page than 20; the last favorited, 春拍, comes first.
		for (int i = 0; i < 20; i++) {
			favorite(me, article(KNOWLEDGE, "钱" + i, ""));
		}
		favorite(me, article(KNOWLEDGE, "五铢钱", ""));
		favorite(me, article(KNOWLEDGE, "半两钱", ""));
		favorite(me, article(NEWS, "春拍", ""));
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "收藏的文章");
		UserFavoriteArticleActivity favorites = next(mine, UserFavoriteArticleActivity.class);
		ListView list = list(favorites, R.id.lv_thread_list);
		assertEquals("春拍\n来源:古泉编辑部\n0跟帖\n", texts(list.getAdapter().getView(0, null, list)));
		assertEquals(20, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(23, list.getAdapter().getCount());
		// This list has no header, so position 1 is the second favorite, 半两钱, which is passed on
		// as a serialized Article.
		list.performItemClick(null, 1, 0);
		assertEquals("半两钱", ((Article) shadowOf(favorites).getNextStartedActivity().getSerializableExtra("article")).getFt_title());

		// Select all shows the delete area and marks every row.
		click(favorites, R.id.btn_select_all);
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.ll_delete_area).getVisibility());
		View keep = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_select_check);
		assertTrue(keep.isSelected());
		// Unchecking the second row keeps it, so the delete removes the other 22 from the list and
		// the store.
		keep.performClick();
		click(favorites, R.id.btn_user_favorite_thread_delete);
		assertEquals(1, list.getAdapter().getCount());
		// In edit mode each row also shows the check button's text.
		assertEquals("选择\n半两钱\n来源:古泉编辑部\n0跟帖\n", texts(list.getAdapter().getView(0, null, list)));
		assertEquals(1, server.store.table("favorite_thread").size());
		assertEquals("半两钱", server.store.find("forum_thread", "ft_id",
				server.store.table("favorite_thread").get(0).get("fat_ft_id")).get("ft_title"));
	}

	/** A comment without text, picture or voice is refused, and the composer stays open. */
	@Test
	public void emptyCommentIsRefused() {
		Map<String, Object> article = article(KNOWLEDGE, "五铢钱", "");
		logIn("13900001205", "pw", "老张");
		ArticleDetailActivity detail = open(article);
		click(detail, R.id.btn_comment);
		AddArticleCommentActivity add = next(detail, AddArticleCommentActivity.class);
		// With no text, picture or voice, the toast refuses the comment, the composer stays open
		// and nothing is stored.
		click(add, R.id.btn_add);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertNull(server.store.find("forum_thread_post", "ftp_ft_id", article.get("ft_id")));
	}

	/** Home's articles entry. */
	private ArticleListActivity articles() {
		Activity home = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "首页");
		// Home shows the articles entry by its text.
		clickText(home, "文章");
		return next(home, ArticleListActivity.class);
	}

	/** The article as the list opens it, from its category. */
	private ArticleDetailActivity open(Map<String, Object> article) {
		ArticleListActivity articles = articles();
		ViewGroup categories = (ViewGroup) articles.findViewById(R.id.ll_category_layout);
		// The category button whose tag equals the article's ft_f_id is selected; only then is the
		// list on that category.
		for (int i = 0; i < categories.getChildCount(); i++) {
			if (article.get("ft_f_id").equals(categories.getChildAt(i).getTag())) {
				categories.getChildAt(i).performClick();
				idle();
			}
		}
		// Position 1 is the category's first article after the header, so open shows the newest
		// article in it, the one the test has just inserted.
		list(articles, R.id.lv_article_list).performItemClick(null, 1, 0);
		return next(articles, ArticleDetailActivity.class);
	}

	/** The result of the camera or the gallery, then of the crop it starts; answers the crop's intent. */
	private static Intent crop(Activity add, IntentForResult pick, Intent result) {
		// The pick result goes to the composer, which then starts the crop.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, result);
		idle();
		IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
		// The crop answers with a 140 by 140 bitmap in the data extra, and the crop's intent is
		// returned so the caller can check what was cropped.
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle();
		return crop.intent;
	}

	/** Scrolls the list to its end, as a finger does. */
	private static void scrollToEnd(ListView list) {
		// The list's scroll listener is read by reflection and called as a touch scroll would call
		// it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int count = list.getAdapter().getCount();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The last 5 rows are shown as visible, which reaches the end; with 21 rows it is first
		// 16, 5 visible, 21 in all, and the next page loads.
		listener.onScroll(list, count - 5, 5, count);
		idle();
	}

	private static ListView list(Activity activity, int id) {
		// Each list sits inside a pull-to-refresh view; the ListView is the view it wraps.
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	private Map<String, Object> article(String category, String title, String content) {
		Map<String, Object> article = new LinkedHashMap<String, Object>();
		article.put("ft_f_id", category);
		article.put("ft_u_id", "0");
		article.put("ft_title", title);
		article.put("ft_content", content);
		article.put("ft_voice", "");
		article.put("ft_thumb", "");
		article.put("ft_from", "古泉编辑部");
		article.put("ft_create_time", "1402099200");
		article.put("ft_post_count", "0");
		article.put("ft_status", "1");
		// Every value is a string; insert gives the row a new ft_id and returns it, and ft_from is
		// the source that rows show after 来源:.
		return server.store.insert("forum_thread", "ft_id", article);
	}

	private Map<String, Object> comment(Map<String, Object> article, Map<String, Object> user, String content, String quote) {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("ftp_ft_id", article.get("ft_id"));
		post.put("ftp_u_id", user.get("u_id"));
		post.put("ftp_content", content);
		post.put("ftp_img", "");
		post.put("ftp_have_voice", "0");
		post.put("ftp_voice", "");
		post.put("ftp_quote_ftp_id", quote);
		post.put("ftp_create_time", "1402099200");
		post.put("ftp_status", "1");
		// The store gives the post a new ftp_id, which a later comment can quote.
		return server.store.insert("forum_thread_post", "ftp_id", post);
	}

	private void favorite(Map<String, Object> user, Map<String, Object> article) {
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("fat_u_id", user.get("u_id"));
		favorite.put("fat_ft_id", article.get("ft_id"));
		favorite.put("fat_time", "1402099200");
		// The favorite joins a user and an article; nothing else is needed from it.
		server.store.insert("favorite_thread", "fat_id", favorite);
	}

	/** The screen's WebViewClient follows a link of its page. */
	private static void follow(ArticleDetailActivity detail, String link) {
		WebView web = (WebView) detail.findViewById(R.id.wv_artilce);
		// The client's shouldOverrideUrlLoading is called directly, as a tap on the link in the
		// page would call it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		idle();
	}
}
