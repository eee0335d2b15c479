package com.selbenor.guquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.server.Store;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ThreadTest extends ForumBase {
	/** The URL of the thread page opened last. */
	private String pageUrl;

	/** The search screen finds threads by a word of their title; one opens. */
	@Test
	public void searchThreads() {
		// Two threads in group "1006", both timed now; only the first title holds the searched
		// word, so the result list must have exactly one row.
		Map<String, Object> author = server.createUser("13900000123", "pw", "老卫");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> found = thread(author, "1006", "袁大头三年版求鉴定", now, now);
		thread(author, "1006", "船洋一枚", now, now);
		GroupSearchActivity search = searchScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
		type(search, R.id.et_search, "大头");
		clickText(search, "搜索帖子");
		GroupThreadSearchResultActivity result = next(search, GroupThreadSearchResultActivity.class);
		ListView list = list(result, R.id.lv_thread_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row's text begins with the matching thread's title.
		assertTrue(texts(row(list, 0)).startsWith("袁大头三年版求鉴定\n"));
		list.performItemClick(null, 0, 0);
		// Tapping the row opens the detail screen with that thread's ft_id as its extra.
		assertEquals(found.get("ft_id"), next(result, GroupThreadDetailActivity.class).getIntent().getStringExtra("ft_id"));
	}

	/**
	 * A new thread with title, content, a picture from the album (the picker shows the chosen album's) and one
	 * from the camera, and @friend; a recorded clip played, and after a player error played again, then deleted.
	 */
	@Test
	public void postThread() throws Exception {
		logIn("13900000026", "pw", "老王");
		GroupDetailActivity detail = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 1, 0);
		click(detail, R.id.btn_add_thread);
		// Peeked and kept so the composer's result can be handed back to the group page at the
		// end.
		IntentForResult compose = shadowOf(detail).peekNextStartedActivityForResult();
		GroupAddThreadActivity add = next(detail, GroupAddThreadActivity.class);
		type(add, R.id.et_title, "新收一枚刀币");
		type(add, R.id.et_content, "请各位泉友掌眼");

		click(add, R.id.btn_photos_from_file);
		IntentForResult album = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// Registers PhonePhotos under the media store authority, so the album screen lists its
		// rows: two in Camera, one in Download.
		Robolectric.setupContentProvider(PhonePhotos.class, MediaStore.AUTHORITY);
		PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class, album.intent).setup().get();
		ListView albumList = (ListView) albums.findViewById(R.id.lv_album);
		assertEquals("Camera（2）\nDownload（1）\n", texts(albumList));
		// Position 1 is Download, whose single picture makes the grid's count 1.
		albumList.performItemClick(null, 1, 1);
		ImagesPickActivity pick = next(albums, ImagesPickActivity.class);
		assertEquals(1, ((GridView) pick.findViewById(R.id.gv_pics)).getAdapter().getCount());
		// The picker's own selection is not carried over; the composer gets a hand-built result
		// naming a 300×200 JPEG in the cache, in the JSON form the images extra uses.
		File picture = new File(app.getCacheDir(), "album.jpg");
		write(picture, jpeg(300, 200));
		shadowOf(add).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("images", "[{\"path\":\"" + picture + "\"}]"));
		click(add, R.id.btn_from_camera);
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes where EXTRA_OUTPUT points, so a 200×300 JPEG is written there and
		// RESULT_OK comes back with no data.
		write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg(200, 300));
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		click(add, R.id.btn_mention_friends);
		IntentForResult mention = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MentionsFriendsListActivity.class.getName(), mention.intent.getComponent().getClassName());
		// The mention screen's result carries the username, which the saved content must hold as
		// "@老李 ".
		shadowOf(add).receiveResult(mention.intent, Activity.RESULT_OK, new Intent().putExtra("username", "老李"));
		click(add, R.id.btn_to_recorder);
		// Records a one-byte clip with the recorder button; btn_ensure then keeps it.
		record(add, R.id.btn_recorder, new byte[] { 7 });
		click(add, R.id.btn_ensure);
		// after a player error the clip plays again on the next tap (the player's calls act as a phone's)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) ReflectionHelpers.getField(add, "path")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The composer's player is read by reflection; the clip's path was registered above as
		// 1000 ms long with no preparation delay, so the player can load it.
		MediaPlayer player = ReflectionHelpers.getField(add, "mediaPlayer");
		// EMULATE makes calls in a wrong state fail as on a device, so reaching STARTED after the
		// error shows the second tap brought the player back into a playable state.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		click(add, R.id.btn_play_voice);
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		click(add, R.id.btn_play_voice);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Closing the voice drops the clip, so the saved thread has ft_have_voice "0".
		click(add, R.id.btn_close_voice);

		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		Map<String, Object> thread = server.store.find("forum_thread", "ft_title", "新收一枚刀币");
		assertEquals("0", thread.get("ft_have_voice"));
		assertTrue(((String) thread.get("ft_content")).contains("请各位泉友掌眼"));
		assertTrue(((String) thread.get("ft_content")).contains("@老李 "));
		// ft_imgs joins picture URLs with ';'; the album and camera pictures give 2, and each
		// stored upload must be one JPEG.
		String[] images = ((String) thread.get("ft_imgs")).split(";");
		assertEquals(2, images.length);
		for (String image : images) {
			assertOneJpeg(server.store.uploads.get(Uri.parse(image).getPath()));
		}
		// Handing the composer's result back makes the group page reload its list, now holding
		// only the new thread.
		shadowOf(detail).receiveResult(compose.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		assertEquals("[新收一枚刀币]", threads(detail));
	}

	/** A thread with a title and no content gets the composer's alert and is not sent. */
	@Test
	public void threadWithoutContentIsNotSent() {
		logIn("13900000126", "pw", "老王");
		GroupDetailActivity detail = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 1, 0);
		click(detail, R.id.btn_add_thread);
		GroupAddThreadActivity add = next(detail, GroupAddThreadActivity.class);
		type(add, R.id.et_title, "只有标题");
		// Title without content raises the composer's alert; the screen stays open and no thread
		// row is written.
		click(add, R.id.btn_add);
		assertEquals("请填写帖子内容", alert());
		assertFalse(add.isFinishing());
		assertNull(server.store.find("forum_thread", "ft_title", "只有标题"));
	}

	/** The thread's page shows it and its replies; its user and voice links work. */
	@Test
	public void readThread() throws Exception {
		Map<String, Object> thread = richThread();
		// Opened without a session, as the false argument selects.
		GroupThreadDetailActivity detail = threadPage(false);
		String page = page();
		// The page must show the title, the content and the seeded reply.
		assertTrue(page.contains("咸丰重宝当千") && page.contains("咸丰重宝当千的内容") && page.contains("包浆不错"));

		WebView web = web(detail);
		follow(detail, link(page, "gq://user\\?nickname=[^\"]*"));
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(OtherUserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("老冯", home.getStringExtra("u_nickname"));

		String voice = (String) thread.get("ft_voice");
		// The uploaded clip's URL is registered as 3000 ms long so the player can prepare it;
		// following the voice link then makes the page run voicePlay with the thread's id prefixed
		// by "t".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		follow(detail, link(page, "gq://voice\\?[^\"]*"));
		assertEquals("javascript:voicePlay('t" + thread.get("ft_id") + "')", shadowOf(web).getLastLoadedUrl());
	}

	/** Reply to a thread, and quote a post of it from the page. */
	@Test
	public void replyAndQuote() throws Exception {
		Map<String, Object> thread = richThread();
		Map<String, Object> user = logIn("13900000028", "pw", "老杨");
		GroupThreadDetailActivity detail = threadPage(true);
		// btn_to_comment starts the reply composer; once its result is handed back, the page is
		// told through appendLastestPost to add the new post, by the post's id and the thread's.
		click(detail, R.id.btn_to_comment);
		String ftpId = reply(detail, "好品相");
		assertEquals("javascript:appendLastestPost('" + ftpId + "','" + thread.get("ft_id") + "')", shadowOf(web(detail)).getLastLoadedUrl());
		assertTrue(page().contains("好品相"));

		String quoted = (String) server.store.find("forum_thread_post", "ftp_content", "包浆不错").get("ftp_id");
		follow(detail, "gq://post?ftp_id=" + quoted);
		reply(detail, "同意楼上");
		Map<String, Object> post = server.store.find("forum_thread_post", "ftp_content", "同意楼上");
		assertEquals(quoted, post.get("ftp_quote_ftp_id"));
		assertEquals(user.get("u_id"), post.get("ftp_u_id"));
		// The saved reply keeps the quoted post's id, and the page renders the quote as a
		// blockquote led by its author's name.
		assertTrue(page().contains("<blockquote>老李: 包浆不错</blockquote>"));
	}

	/** Favorite a thread and take it back; the page reads the state when it has loaded. */
	@Test
	public void favoriteThread() {
		Map<String, Object> thread = richThread();
		Map<String, Object> user = logIn("13900000029", "pw", "老秦");
		GroupThreadDetailActivity detail = threadPage(true);
		View favorite = detail.findViewById(R.id.btn_post_favorite);
		click(detail, R.id.btn_post_favorite);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A successful favorite marks the button selected and writes one favorite_thread row for
		// the user and thread.
		assertTrue(favorite.isSelected());
		assertEquals(thread.get("ft_id"), server.store.find("favorite_thread", "fat_u_id", user.get("u_id")).get("fat_ft_id"));

		GroupThreadDetailActivity again = threadPage(true);
		// A second page starts unselected; only once its loading reports 100 does it read the
		// favorite state, and idle lets that take effect.
		shadowOf(web(again)).getWebChromeClient().onProgressChanged(web(again), 100);
		idle();
		assertTrue(again.findViewById(R.id.btn_post_favorite).isSelected());
		click(again, R.id.btn_post_favorite);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(again.findViewById(R.id.btn_post_favorite).isSelected());
		// Taking the favorite back empties the table.
		assertTrue(server.store.table("favorite_thread").isEmpty());
	}

	/** The author edits the thread's title, keeping its picture, then deletes it. */
	@Test
	public void editAndDeleteMyThread() {
		Map<String, Object> author = logIn("13900000030", "pw", "老许");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> thread = thread(author, "1001", "初稿", now, now);
		// One uploaded URL followed by ';'; "a;".split(";") has 1 element, so the check after the
		// edit shows the picture kept and not doubled.
		thread.put("ft_imgs", server.store.upload(jpeg(80, 80)) + ";");
		GroupThreadDetailActivity detail = threadPage(true);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_edit).getVisibility());
		click(detail, R.id.btn_edit);
		// btn_edit opens a dialog whose own view holds the edit and delete buttons, found through
		// the dialog's window.
		dialogButton(R.id.btn_thread_edit).performClick();
		IntentForResult edit = shadowOf(detail).peekNextStartedActivityForResult();
		GroupAddThreadActivity add = next(detail, GroupAddThreadActivity.class);
		// The picture area shows because the thread being edited has a picture.
		assertEquals(View.VISIBLE, add.findViewById(R.id.rl_pic_show_area).getVisibility());
		type(add, R.id.et_title, "定稿");
		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		assertEquals("定稿", thread.get("ft_title"));
		// Only the title changed; the content seeded with the thread is unchanged.
		assertEquals("初稿的内容", thread.get("ft_content"));
		assertEquals(1, ((String) thread.get("ft_imgs")).split(";").length);
		shadowOf(detail).receiveResult(edit.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();

		click(detail, R.id.btn_edit);
		// Deleting finishes the detail screen and sets ft_status to "0", after which the group's
		// list is empty.
		dialogButton(R.id.btn_thead_delete).performClick();
		idle();
		assertTrue(detail.isFinishing());
		assertEquals("0", thread.get("ft_status"));
		assertEquals("[]", threads(groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 1, 0)));
	}

	/** Others see no edit button; without a session, favorite leads to the login page and quote asks to log in. */
	@Test
	public void threadPageForOthers() {
		richThread();
		GroupThreadDetailActivity detail = threadPage(false);
		// Without a session the edit button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_edit).getVisibility());
		click(detail, R.id.btn_post_favorite);
		// Favorite without a session starts the login screen instead of writing a row.
		assertEquals(MineLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Quoting without a session asks to log in; the id in the link is never looked up first.
		follow(detail, "gq://post?ftp_id=1");
		assertEquals("您还未登录，现在登录吗?", alert());

		logIn("13900000130", "pw", "老何");
		// Logged in as someone other than the author, the edit button is still hidden.
		assertEquals(View.GONE, threadPage(true).findViewById(R.id.btn_edit).getVisibility());
	}

	/** A picture link opens the thread's pictures at that one; save it to the phone, or go comment. */
	@Test
	public void viewAndSaveThreadImages() throws Exception {
		Map<String, Object> thread = richThread();
		logIn("13900000031", "pw", "老吕");
		GroupThreadDetailActivity detail = threadPage(true);
		// The regex takes the image link ending in p=1, the second picture, and the viewer's pager
		// opens on item 1.
		follow(detail, link(page(), "gq://image\\?[^\"]*p=1"));
		GroupThreadImageViewActivity images = next(detail, GroupThreadImageViewActivity.class);
		assertEquals(1, ((ViewPager) images.findViewById(R.id.vp_image)).getCurrentItem());
		click(images, R.id.btn_favorite);
		// The toast names the saved file after a fixed prefix; its bytes must equal the second
		// upload, index 1 of ft_imgs.
		String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到", "");
		String second = ((String) thread.get("ft_imgs")).split(";")[1];
		assertArrayEquals(server.store.uploads.get(Uri.parse(second).getPath()), Files.readAllBytes(Paths.get(saved)));

		click(images, R.id.btn_to_comment);
		// The comment button opens the reply composer for the same thread.
		assertEquals(thread.get("ft_id"), next(images, GroupThreadRepeatActivity.class).getIntent().getStringExtra("ft_id"));
	}

	/** My published threads and the ones I replied to, from the Mine tab. */
	@Test
	public void myPublishedAndParticipatedThreads() {
		Map<String, Object> user = logIn("13900000034", "pw", "老孔");
		Map<String, Object> other = server.createUser("13900000134", "pw", "老曹");
		long now = System.currentTimeMillis() / 1000;
		// Three threads: one by the user, one by another user that the user replies to, and one
		// without a reply; published lists only the first and participated only the second.
		Map<String, Object> mine = thread(user, "1001", "我的刀币", now, now);
		Map<String, Object> his = thread(other, "1002", "他的宋钱", now, now);
		post(user, his, "学习了");
		thread(other, "1002", "没回过的帖子", now, now);
		Activity tab = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(tab, "我发表的帖子");
		UserRelationThreadActivity published = next(tab, UserRelationThreadActivity.class);
		ListView list = list(published, R.id.lv_thread_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).startsWith("我的刀币\n"));
		list.performItemClick(null, 0, 0);
		// Tapping a row starts the thread's detail with its ft_id.
		assertEquals(mine.get("ft_id"), shadowOf(published).getNextStartedActivity().getStringExtra("ft_id"));

		clickText(tab, "我参与的帖子");
		ListView joined = list(next(tab, UserRelationThreadActivity.class), R.id.lv_thread_list);
		assertEquals(1, joined.getAdapter().getCount());
		assertTrue(texts(row(joined, 0)).startsWith("他的宋钱\n"));
	}

	/** My favorite threads, newest first; select one and delete it; a row opens its thread. */
	@Test
	public void myFavoriteThreads() {
		Map<String, Object> user = logIn("13900000035", "pw", "老严");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> first = thread(user, "1001", "先收藏的", now, now);
		Map<String, Object> second = thread(user, "1002", "后收藏的", now, now);
		// Favorited in this order; the list is newest first, so row 0 is the second, followed by a
		// line naming the group it comes from.
		favorite(user, first);
		favorite(user, second);
		Activity tab = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(tab, "我收藏的帖子");
		UserFavoriteThreadActivity favorites = next(tab, UserFavoriteThreadActivity.class);
		ListView list = list(favorites, R.id.lv_thread_list);
		assertTrue(texts(row(list, 0)).startsWith("后收藏的\n来自:两宋钱币\n"));
		list.performItemClick(null, 0, 0);
		assertEquals(second.get("ft_id"), shadowOf(favorites).getNextStartedActivity().getStringExtra("ft_id"));

		// 编辑 switches the list to selection; row 1, the first favorite, is ticked and deleted,
		// leaving one table row for the second and one list row.
		clickText(favorites, "编辑");
		row(list, 1).findViewById(R.id.btn_select_check).performClick();
		click(favorites, R.id.btn_user_favorite_thread_delete);
		assertEquals(1, server.store.table("favorite_thread").size());
		assertEquals(second.get("ft_id"), server.store.table("favorite_thread").get(0).get("fat_ft_id"));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("后收藏的\n"));
	}

	/** A thread of 老冯 in 先秦刀布 with two pictures, a voice clip and a reply of 老李. */
	private Map<String, Object> richThread() {
		Map<String, Object> author = server.createUser("13900000127", "pw", "老冯");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> thread = thread(author, "1001", "咸丰重宝当千", now, now);
		// Both pictures are uploaded and joined with ';', a trailing one included; the voice
		// upload is three bytes with ft_voice_length "3".
		thread.put("ft_imgs", server.store.upload(jpeg(120, 80)) + ";" + server.store.upload(jpeg(80, 120)) + ";");
		thread.put("ft_have_voice", "1");
		thread.put("ft_voice", server.store.upload(new byte[] { 1, 2, 3 }));
		thread.put("ft_voice_length", "3");
		// 老李's reply is the post that replyAndQuote quotes by its content.
		post(server.createUser("13900000128", "pw", "老李"), thread, "包浆不错");
		return thread;
	}

	/** The thread in the forum tab's first group, as one opens it there. */
	private GroupThreadDetailActivity threadPage(boolean loggedIn) {
		// Each call builds a fresh MainActivity, taps position 1 of the group's post list and
		// overwrites pageUrl with the URL the new detail page loaded.
		GroupDetailActivity group = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), loggedIn ? 1 : 0, 0);
		list(group, R.id.iv_forum_post_list).performItemClick(null, 1, 1);
		GroupThreadDetailActivity detail = next(group, GroupThreadDetailActivity.class);
		pageUrl = shadowOf(web(detail)).getLastLoadedUrl();
		return detail;
	}

	/** Writes a reply on the composer the thread page started, sends it and hands its result back; its ftp_id. */
	private String reply(GroupThreadDetailActivity detail, String text) {
		// Peeked so the composer's result can be handed back to the thread page after sending.
		IntentForResult started = shadowOf(detail).peekNextStartedActivityForResult();
		GroupThreadRepeatActivity repeat = next(detail, GroupThreadRepeatActivity.class);
		type(repeat, R.id.et_content, text);
		click(repeat, R.id.btn_add);
		assertTrue(repeat.isFinishing());
		shadowOf(detail).receiveResult(started.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
		// The new post's id comes back in the composer's result intent under ftp_id.
		return shadowOf(repeat).getResultIntent().getStringExtra("ftp_id");
	}

	private static WebView web(GroupThreadDetailActivity detail) {
		// The web view sits inside the pull-to-refresh wrapper and is unwrapped through
		// getRefreshableView.
		return ((PullToRefreshWebView) detail.findViewById(R.id.wv_forum_thread_detail)).getRefreshableView();
	}

	/** The page the stand-in serves for the URL the thread page loaded when it opened. */
	private String page() throws Exception {
		return page(pageUrl);
	}

	/** The first gq:// link of the page that matches. */
	private static String link(String page, String regex) {
		// The regex runs over raw HTML, and the test fails if nothing matches.
		Matcher link = Pattern.compile(regex).matcher(page);
		assertTrue(link.find());
		// HTML-escaped ampersands are turned back into '&' so the link's query parameters read as
		// in a URL.
		return link.group().replace("&amp;", "&");
	}

	/** The page's web view follows the link. */
	private static void follow(GroupThreadDetailActivity detail, String link) {
		// Hands the link to the WebViewClient as a tap would, then lets the work it posts run.
		shadowOf(web(detail)).getWebViewClient().shouldOverrideUrlLoading(web(detail), link);
		idle();
	}

	private static View dialogButton(int id) {
		// The latest dialog's window is searched, since its buttons live in its own view and not
		// in the activity's.
		return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getWindow().findViewById(id);
	}

	/**
	 * Seeds a plain text reply timed now, with no picture, quote or voice.
	 */
	private void post(Map<String, Object> user, Map<String, Object> thread, String content) {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("ftp_ft_id", thread.get("ft_id"));
		post.put("ftp_u_id", user.get("u_id"));
		post.put("ftp_content", content);
		post.put("ftp_img", "");
		post.put("ftp_create_time", Store.now());
		post.put("ftp_quote_ftp_id", "");
		post.put("ftp_have_voice", "0");
		server.store.insert("forum_thread_post", "ftp_id", post);
	}

	/**
	 * Seeds a favorite of the user for the thread, timed now.
	 */
	private void favorite(Map<String, Object> user, Map<String, Object> thread) {
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("fat_u_id", user.get("u_id"));
		favorite.put("fat_ft_id", thread.get("ft_id"));
		favorite.put("fat_time", Store.now());
		server.store.insert("favorite_thread", "fat_id", favorite);
	}

	/** The phone's pictures: two JPEGs in the album Camera, one in Download. */
	public static class PhonePhotos extends PhoneProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// With a null path, the database lives only in memory for this provider.
			db = SQLiteDatabase.create(null);
			// The columns are the media store's names that the album screen's queries can ask for.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, _size INTEGER,"
					+ " mime_type TEXT, bucket_display_name TEXT)");
			db.execSQL("INSERT INTO images VALUES (1, 'a.jpg', '/sdcard/DCIM/a.jpg', 2048, 'image/jpeg', 'Camera'),"
					+ " (2, 'b.jpg', '/sdcard/DCIM/b.jpg', 2048, 'image/jpeg', 'Camera'),"
					+ " (3, 'c.jpg', '/sdcard/Download/c.jpg', 2048, 'image/jpeg', 'Download')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever the uri, is answered from the one images table with the
			// caller's projection, selection and order.
			return db.query("images", projection, selection, args, null, null, order);
		}
	}
}
