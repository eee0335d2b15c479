/*
 * Drives the item-album and item screens under Robolectric against the in-process server's store.
 * Each test seeds rows straight into the store tables through the album, item and follow helpers,
 * opens screens from the Mine page or another user's home page, and clicks through them. It then
 * asserts both what the lists and pages render and what the stored rows hold afterwards. Moving
 * between screens uses next to build the activity the last screen started. Results of activities
 * started for a result are handed back by hand with receiveResult, so a calling screen sees a
 * change only when a test does that. The maps the helpers return are the store's own rows, so a
 * test reads changed columns straight from them.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView;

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
import org.robolectric.shadows.util.DataSource;

/**
 * Login, the server, the app context and screen helpers such as click, type, next, texts and idle
 * are not declared here and reach the tests through AppBase.
 */
public class ItemTest extends AppBase {

	/** My albums, from the Mine page, each with its privacy and its number of items. */
	@Test
	public void viewItemAlbums() {
		Map<String, Object> me = logIn("13900000101", "pw", "老张");
		// Privacy "0" is the public album; the assertions below pair it with the public label, "1"
		// with friends-only and "2" with hidden.
		Map<String, Object> coins = album(me, "宋钱", "0");
		item(coins, "崇宁通宝", "");
		item(coins, "大观通宝", "");
		// The hidden album has no items and was inserted last, yet it is expected at the top of
		// the list.
		album(me, "存货", "2");
		AlbumListActivity albums = myAlbums();
		assertEquals("我的藏品集", ((TextView) albums.findViewById(R.id.tv_album_title)).getText().toString());
		String shown = texts(albums.findViewById(R.id.lv_album_list));
		// Each row flattens to its title with the item count in braces, its privacy label and, for
		// an empty album, a placeholder line.
		assertTrue(shown, shown.startsWith("存货{0}\n隐藏藏品秀\n该藏品集暂无藏品\n"));
		assertTrue(shown, shown.contains("宋钱{2}\n公开藏品秀\n"));
	}

	/** His albums ("他的藏品集", from his home page): public ones, friends-only ones once we follow each other. */
	@Test
	public void hisAlbumsShowByPrivacy() {
		Map<String, Object> me = logIn("13900000102", "pw", "老张");
		Map<String, Object> him = server.createUser("13900000103", "pw", "老王");
		album(him, "公开集", "0");
		album(him, "好友集", "1");
		album(him, "私藏", "2");
		AlbumListActivity albums = hisAlbums(him);
		assertEquals("他的藏品集", ((TextView) albums.findViewById(R.id.tv_album_title)).getText().toString());
		// On someone else's album list the add button is kept in the layout but not shown.
		assertEquals(View.INVISIBLE, albums.findViewById(R.id.btn_add_album).getVisibility());
		// Before any follow, only the public album is listed; both the friends-only and the hidden
		// one stay out.
		assertEquals("公开集{0}\n公开藏品秀\n该藏品集暂无藏品\n", albumTitles(albums));

		// A one-way follow is not enough to unlock the friends-only album, so the list is
		// unchanged.
		follow(me, him);
		assertEquals("公开集{0}\n公开藏品秀\n该藏品集暂无藏品\n", albumTitles(hisAlbums(him)));
		follow(him, me);
		// Once the follow is mutual, the friends-only album appears above the public one; the
		// hidden album is never listed for another user.
		assertEquals("好友集{0}\n仅好友可看\n该藏品集暂无藏品\n公开集{0}\n公开藏品秀\n该藏品集暂无藏品\n", albumTitles(hisAlbums(him)));
	}

	/** A new friends-only album, after a try without a name. */
	@Test
	public void createAlbum() {
		Map<String, Object> me = logIn("13900000104", "pw", "老张");
		AlbumListActivity albums = myAlbums();
		click(albums, R.id.btn_add_album);
		AddItemAlbumActivity add = next(albums, AddItemAlbumActivity.class);
		// Saving with an empty name raises an alert and writes no album row.
		click(add, R.id.btn_add_album);
		assertEquals("请填写藏品专辑名", alert());
		assertTrue(server.store.table("item_album").isEmpty());

		type(add, R.id.et_item_album_name, "清钱");
		type(add, R.id.et_album_desc, "顺治到宣统");
		// Choosing friends-only is what makes the stored privacy "1" asserted below.
		click(add, R.id.btn_album_friend_scan);
		click(add, R.id.btn_add_album);
		assertTrue(add.isFinishing());
		// The add screen finishes and starts a fresh album list, which already shows the new
		// album.
		AlbumListActivity again = next(add, AlbumListActivity.class);
		assertEquals("清钱{0}\n仅好友可看\n该藏品集暂无藏品\n", albumTitles(again));
		Map<String, Object> album = server.store.find("item_album", "ia_title", "清钱");
		assertEquals(me.get("u_id"), album.get("ia_u_id"));
		assertEquals("顺治到宣统", album.get("ia_desc"));
		assertEquals("1", album.get("ia_privacy"));
	}

	/** Rename an album and hide it, edit it again from the same screen, then delete it with its items. */
	@Test
	public void editAndDeleteAlbum() {
		Map<String, Object> me = logIn("13900000105", "pw", "老张");
		Map<String, Object> album = album(me, "旧集", "0");
		item(album, "五铢", "");
		AlbumItemListActivity items = openAlbum(myAlbums(), 0);
		EditItemAlbumActivity edit = editAlbum(items);
		assertEquals("旧集", ((TextView) edit.findViewById(R.id.et_album_name)).getText().toString());
		// An album with privacy "0" opens with the public button selected.
		assertTrue(edit.findViewById(R.id.btn_public).isSelected());
		type(edit, R.id.et_album_name, "汉钱");
		click(edit, R.id.btn_private);
		click(edit, R.id.btn_save);
		assertTrue(edit.isFinishing());
		assertEquals("汉钱", album.get("ia_title"));
		assertEquals("2", album.get("ia_privacy"));
		// Hands the edit screen's result back to the item list so that the second edit below
		// starts from a list that has taken in the rename and the privacy change.
		shadowOf(items).receiveResult(shadowOf(items).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		EditItemAlbumActivity second = editAlbum(items);
		assertEquals("汉钱", ((TextView) second.findViewById(R.id.et_album_name)).getText().toString());
		type(second, R.id.et_album_desc, "两汉");
		click(second, R.id.btn_save);
		// Changing only the description must leave the title and privacy from the first save
		// untouched.
		assertEquals("两汉", album.get("ia_desc"));
		assertEquals("汉钱", album.get("ia_title"));
		assertEquals("2", album.get("ia_privacy"));

		EditItemAlbumActivity again = editAlbum(items);
		click(again, R.id.btn_album_delete);
		assertTrue(again.isFinishing());
		AlbumListActivity albums = next(again, AlbumListActivity.class);
		assertFalse(albumTitles(albums).contains("汉钱"));
		// Deleting an album deletes its items too, so both tables end empty.
		assertTrue(server.store.table("item_album").isEmpty());
		assertTrue(server.store.table("item").isEmpty());
	}

	/** The items of an album, newest first with their dates; a tap opens the item. */
	@Test
	public void browseAlbumItems() {
		Map<String, Object> album = album(logIn("13900000106", "pw", "老张"), "宋钱", "0");
		// The returned map is the stored row, so putting a description here changes what the
		// server serves.
		item(album, "崇宁通宝", "").put("i_desc", "小平");
		item(album, "大观通宝", "").put("i_desc", "折十");
		AlbumItemListActivity items = openAlbum(myAlbums(), 0);
		// Position 0 of my own album is the add row; items follow newest insert first, each as
		// title, the date drawn from the fixed create time, and description.
		assertEquals("添加藏品\n大观通宝\n2014-05-14\n折十\n崇宁通宝\n2014-05-14\n小平\n", texts(list(items, R.id.lv_album_item_list)));
		// Position 2 skips the add row and the newer item, so it opens the first item inserted.
		list(items, R.id.lv_album_item_list).performItemClick(null, 2, 0);
		ItemDetailActivity detail = next(items, ItemDetailActivity.class);
		assertEquals("崇宁通宝", ((TextView) detail.findViewById(R.id.tv_article_title)).getText().toString());
	}

	/** An item with a title, description, category, a picture from the albums and a photo. */
	@Test
	public void addItem() throws Exception {
		Map<String, Object> album = album(logIn("13900000107", "pw", "老张"), "银元", "0");
		AlbumItemListActivity items = openAlbum(myAlbums(), 0);
		clickText(items, "添加藏品");
		// Peeked rather than taken, so next can still build the add screen while the intent is
		// kept for handing the result back.
		IntentForResult toAdd = shadowOf(items).peekNextStartedActivityForResult();
		AddItemActivity add = next(items, AddItemActivity.class);
		Spinner category = (Spinner) add.findViewById(R.id.sp_main_category);
		// The category spinner holds three entries; selecting entry 1 is what the stored i_ic_id
		// of "5" below comes from.
		assertEquals(3, category.getCount());
		category.setSelection(1);
		// Lets the spinner's selection callback run before typing.
		idle();
		type(add, R.id.et_title, "袁大头");
		type(add, R.id.et_content, "三年版");

		click(add, R.id.btn_photos_from_file);
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
		File picture = new File(app.getCacheDir(), "coin.jpg");
		write(picture, jpeg(120, 80));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("images", "[{\"path\":\"" + picture.getPath() + "\",\"imageName\":\"/coin.jpg\"}]"));
		click(add, R.id.btn_from_camera);
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is faked by writing a picture to the path of the EXTRA_OUTPUT uri; the screen
		// reads it back after RESULT_OK with no data intent.
		write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg(120, 80));
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();

		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		Map<String, Object> item = server.store.find("item", "i_title", "袁大头");
		assertEquals(album.get("ia_id"), item.get("i_ia_id"));
		assertEquals("三年版", item.get("i_desc"));
		assertEquals("5", item.get("i_ic_id"));
		// i_images holds the image URLs joined by ";", one for the picked picture and one for the
		// photo.
		String[] images = ((String) item.get("i_images")).split(";");
		assertEquals(2, images.length);
		// The second entry's path must be among the store's uploads, so the picture really went
		// through the upload.
		assertTrue(server.store.uploads.containsKey(Uri.parse(images[1]).getPath()));
		// Only once the result reaches the item list does it reload and show the new item.
		shadowOf(items).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		assertTrue(texts(list(items, R.id.lv_album_item_list)).contains("袁大头"));
	}

	/** A move with nothing chosen is refused; move two items into another album, then delete one of those left. */
	@Test
	public void moveAndDeleteItems() {
		Map<String, Object> me = logIn("13900000108", "pw", "老张");
		Map<String, Object> from = album(me, "甲集", "0");
		Map<String, Object> to = album(me, "乙集", "1");
		for (String title : new String[] { "一", "二", "三", "四" }) {
			item(from, title, "");
		}
		// Albums list newest insert first, so row 1 is the first album, which holds the four
		// items.
		AlbumItemListActivity items = openAlbum(myAlbums(), 1);
		batchEdit(items);
		click(items, R.id.btn_move_batch);
		// With nothing selected the chooser still starts; this start is taken off the queue and
		// the chooser built next answers with the refusal.
		shadowOf(items).getNextStartedActivityForResult();
		list(next(items, MyOwnerItemAlbumActivity.class), R.id.lv_my_owner_album_list).performItemClick(null, 0, 0);
		assertEquals("没有可移动的藏品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Batch rows come from the wrapped adapter with no add row, so rows 0 and 1 are the two
		// newest items.
		select(items, 0);
		select(items, 1);
		click(items, R.id.btn_move_batch);
		IntentForResult toMove = shadowOf(items).peekNextStartedActivityForResult();
		MyOwnerItemAlbumActivity target = next(items, MyOwnerItemAlbumActivity.class);
		// The chooser lists all my albums with their counts, the current one included, in its own
		// privacy wording.
		assertEquals("乙集{0}\n仅对好友公开\n甲集{4}\n对所有人公开\n", texts(list(target, R.id.lv_my_owner_album_list)));
		list(target, R.id.lv_my_owner_album_list).performItemClick(null, 0, 0);
		// Choosing a target raises a confirm dialog; only its positive button moves the items.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(target.isFinishing());
		assertEquals(to.get("ia_id"), server.store.find("item", "i_title", "四").get("i_ia_id"));
		assertEquals(to.get("ia_id"), server.store.find("item", "i_title", "三").get("i_ia_id"));
		shadowOf(items).receiveResult(toMove.intent, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
		idle();
		// After the result is handed back, the list keeps only the two unselected items.
		assertEquals("添加藏品\n二\n2014-05-14\n一\n2014-05-14\n", texts(list(items, R.id.lv_album_item_list)));

		batchEdit(items);
		select(items, 0);
		click(items, R.id.btn_delete_batch);
		assertNull(server.store.find("item", "i_title", "二"));
		// After the delete the list still shows the select control on the remaining row.
		assertEquals("添加藏品\n一\n2014-05-14\n选择\n", texts(list(items, R.id.lv_album_item_list)));
		// The deleted row's selection is not carried over to the item that now sits in its place.
		assertFalse(row(items, 0).findViewById(R.id.btn_item_select).isSelected());
	}

	/** The item page; its image opens the image viewer there, its owner his home page, its voice plays. */
	@Test
	public void viewItem() throws Exception {
		Map<String, Object> album = album(logIn("13900000109", "pw", "老张"), "宋钱", "0");
		// Two uploads joined by ";" with a trailing separator, the form item stores its i_images
		// in.
		String images = server.store.upload(jpeg(120, 80)) + ";" + server.store.upload(jpeg(120, 80)) + ";";
		Map<String, Object> item = item(album, "崇宁通宝", images);
		item.put("i_desc", "小平");
		item.put("i_voice", server.store.upload(new byte[] { 1, 2, 3 }));
		// Position 1 because position 0 of my own album is the add row.
		ItemDetailActivity detail = openItem(openAlbum(myAlbums(), 0), 1);
		String page = page(detail);
		assertTrue(page.contains("<h3>崇宁通宝</h3>"));
		assertTrue(page.contains("小平"));

		// Following the second image link opens the viewer on index 1 of the two images.
		follow(detail, link(page, "gq://image", 1));
		StatusImagesActivity viewer = next(detail, StatusImagesActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_image);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// The owner link starts the owner's home page, passing the nickname as an extra.
		follow(detail, link(page, "gq://user", 0));
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(OtherUserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("老张", home.getStringExtra("u_nickname"));

		final List<DataSource> played = new ArrayList<DataSource>();
		// Records each source handed to the media player and reports a 3000 ms clip, so playing
		// can start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		follow(detail, link(page, "gq://voice", 0));
		// The voice link plays exactly the stored i_voice URL.
		assertEquals(DataSource.toDataSource((String) item.get("i_voice")), played.get(0));
	}

	/** Comment on an item from its page, then quote that comment. */
	@Test
	public void commentItem() throws Exception {
		Map<String, Object> item = item(album(logIn("13900000110", "pw", "老张"), "宋钱", "0"), "崇宁通宝", "");
		ItemDetailActivity detail = openItem(openAlbum(myAlbums(), 0), 1);
		// Kept before commenting because afterwards the last loaded URL is a javascript call, no
		// longer the page.
		String url = shadowOf(webView(detail)).getLastLoadedUrl();
		Map<String, Object> first = comment(detail, link(page(detail), "gq://post", 0), "好品相");
		// Instead of reloading, the screen appends the new comment by calling the page's script
		// with the comment id and the item id.
		assertEquals("javascript:appendLastestPost('" + first.get("ico_id") + "','" + item.get("i_id") + "')",
				shadowOf(webView(detail)).getLastLoadedUrl());
		String page = page(url);
		assertTrue(page.contains("好品相"));

		// A quote link carries the comment's ico_id, so the new comment stores it as the quoted
		// one.
		Map<String, Object> quote = comment(detail, link(page, "gq://post?ico_id=", 0), "同意");
		assertEquals(first.get("ico_id"), quote.get("ico_quote_ico_id"));
		assertTrue(page(url).contains("<blockquote>老张：好品相</blockquote><p>同意</p>"));
		// Each of the two comments raised the item's comment count.
		assertEquals("2", item.get("i_comment_count"));
	}

	/** Favorite another user's item, see it favorited when opened again, and unfavorite it. */
	@Test
	public void favoriteItem() {
		Map<String, Object> me = logIn("13900000111", "pw", "老张");
		Map<String, Object> him = server.createUser("13900000112", "pw", "老王");
		Map<String, Object> item = item(album(him, "宋钱", "0"), "崇宁通宝", "");
		AlbumItemListActivity items = openAlbum(hisAlbums(him), 0);
		// Position 0 because another user's album has no add row.
		ItemDetailActivity detail = openItem(items, 0);
		assertFalse(detail.findViewById(R.id.btn_post_favorite).isSelected());
		click(detail, R.id.btn_post_favorite);
		assertTrue(detail.findViewById(R.id.btn_post_favorite).isSelected());
		// Favoriting must not share anything through UMServiceFactory.
		assertTrue(UMServiceFactory.shared.isEmpty());
		Map<String, Object> favorite = server.store.find("favorite_item", "fi_i_id", item.get("i_id"));
		assertEquals(me.get("u_id"), favorite.get("fi_u_id"));

		// A freshly opened item page reads the favorite back from the server and shows it
		// selected.
		ItemDetailActivity again = openItem(items, 0);
		assertTrue(again.findViewById(R.id.btn_post_favorite).isSelected());
		click(again, R.id.btn_post_favorite);
		assertFalse(again.findViewById(R.id.btn_post_favorite).isSelected());
		assertTrue(server.store.table("favorite_item").isEmpty());
	}

	/** Edit my item (its one picture shown) and save it, then delete it. */
	@Test
	public void editAndDeleteItem() throws Exception {
		String picture = server.store.upload(jpeg(120, 80));
		Map<String, Object> item = item(album(logIn("13900000113", "pw", "老张"), "宋钱", "0"), "崇宁通宝", picture + ";");
		ItemDetailActivity detail = openItem(openAlbum(myAlbums(), 0), 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_edit).getVisibility());
		click(detail, R.id.btn_edit);
		// The edit button opens a dialog; its edit entry starts the add screen in edit mode.
		dialogButton(R.id.btn_thread_edit);
		IntentForResult toEdit = shadowOf(detail).peekNextStartedActivityForResult();
		AddItemActivity edit = next(detail, AddItemActivity.class);
		assertEquals("崇宁通宝", ((TextView) edit.findViewById(R.id.et_title)).getText().toString());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_pic_show_area).getVisibility());
		type(edit, R.id.et_title, "崇宁重宝");
		click(edit, R.id.btn_add);
		assertTrue(edit.isFinishing());
		assertEquals("崇宁重宝", item.get("i_title"));
		// Saving without touching the pictures keeps i_images exactly as stored, trailing
		// separator included.
		assertEquals(picture + ";", item.get("i_images"));
		shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();

		click(detail, R.id.btn_edit);
		// The dialog's delete entry removes the item and closes the page.
		dialogButton(R.id.btn_thead_delete);
		assertTrue(detail.isFinishing());
		assertTrue(server.store.table("item").isEmpty());
	}

	/** Another user's item offers no edit: Item/checkItemEdit answers it is not mine. */
	@Test
	public void othersItemOffersNoEdit() {
		logIn("13900000114", "pw", "老张");
		Map<String, Object> him = server.createUser("13900000115", "pw", "老王");
		item(album(him, "宋钱", "0"), "崇宁通宝", "");
		ItemDetailActivity detail = openItem(openAlbum(hisAlbums(him), 0), 0);
		// For another user's item the edit button is gone from the layout, not just hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_edit).getVisibility());
	}

	/** The Mine page's item albums. */
	static AlbumListActivity myAlbums() {
		// Builds a new MainActivity each call, so every call gives a fresh album list read from
		// the store.
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "我的藏品集");
		return next(mine, AlbumListActivity.class);
	}

	/** His albums as his home page opens them. */
	/** His albums, from the items block of his home page. */
	private AlbumListActivity hisAlbums(Map<String, Object> him) {
		// The home page is chosen by the u_id extra; its items block starts his album list.
		Intent intent = new Intent(app, OtherUserHomePageActivity.class).putExtra("u_id", (String) him.get("u_id"));
		OtherUserHomePageActivity home = Robolectric.buildActivity(OtherUserHomePageActivity.class, intent).setup().get();
		click(home, R.id.ll_mine_items);
		return next(home, AlbumListActivity.class);
	}

	private static String albumTitles(AlbumListActivity albums) {
		return texts(list(albums, R.id.lv_album_list));
	}

	static AlbumItemListActivity openAlbum(AlbumListActivity albums, int row) {
		// Clicks through the pull-to-refresh list; row is the position, counted as the list counts
		// it.
		list(albums, R.id.lv_album_list).performItemClick(null, row, 0);
		return next(albums, AlbumItemListActivity.class);
	}

	/** The item at that list position (1 for the first of my own, after the add button). */
	static ItemDetailActivity openItem(AlbumItemListActivity items, int position) {
		// Position counts any header row, so on my own album the first item is 1.
		list(items, R.id.lv_album_item_list).performItemClick(null, position, 0);
		return next(items, ItemDetailActivity.class);
	}

	private static EditItemAlbumActivity editAlbum(AlbumItemListActivity items) {
		click(items, R.id.btn_edit);
		// The edit button opens a dialog; its album entry starts EditItemAlbumActivity.
		dialogButton(R.id.btn_edit_alnum);
		return next(items, EditItemAlbumActivity.class);
	}

	private static void batchEdit(AlbumItemListActivity items) {
		click(items, R.id.btn_edit);
		// Switches the item list into batch mode, where rows carry select buttons and the batch
		// move and delete act.
		dialogButton(R.id.btn_edit_batch);
	}

	private static void select(AlbumItemListActivity items, int row) {
		// Clicks the select button on a view freshly drawn for that row, which toggles the row's
		// selection held by the list.
		row(items, row).findViewById(R.id.btn_item_select).performClick();
	}

	/** The item row at that position, as the list draws it. */
	private static View row(AlbumItemListActivity items, int row) {
		ListView list = list(items, R.id.lv_album_item_list);
		// Asks the wrapped adapter, skipping header rows, to draw the row with no view to reuse.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
	}

	private static void dialogButton(int id) {
		// Acts on the most recently shown dialog; idle then lets the click's work finish.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(id).performClick();
		idle();
	}

	private static ListView list(Activity activity, int id) {
		// Each list id names a pull-to-refresh wrapper; the ListView is the view inside it.
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/** Writes a comment from the page's link; answers the comment the server keeps. */
	private Map<String, Object> comment(ItemDetailActivity detail, String link, String content) {
		follow(detail, link);
		IntentForResult toComment = shadowOf(detail).peekNextStartedActivityForResult();
		AddItemCommentActivity add = next(detail, AddItemCommentActivity.class);
		type(add, R.id.et_content, content);
		click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		shadowOf(detail).receiveResult(toComment.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		// Looked up by content, so each comment text in a test must be unique.
		return server.store.find("item_comment", "ico_content", content);
	}

	private Map<String, Object> album(Map<String, Object> owner, String title, String privacy) {
		Map<String, Object> album = new LinkedHashMap<String, Object>();
		album.put("ia_u_id", owner.get("u_id"));
		album.put("ia_title", title);
		album.put("ia_desc", "");
		album.put("ia_privacy", privacy);
		// Every seeded album shares one fixed create time.
		album.put("ia_create_time", "1400068800");
		// Inserting with "ia_id" as the key column returns the stored row with its id filled in.
		return server.store.insert("item_album", "ia_id", album);
	}

	private Map<String, Object> item(Map<String, Object> album, String title, String images) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_u_id", album.get("ia_u_id"));
		item.put("i_ia_id", album.get("ia_id"));
		item.put("i_ic_id", "2");
		item.put("i_title", title);
		item.put("i_desc", "");
		item.put("i_images", images);
		// The thumbnail is the first ";" entry; an empty image string yields an empty thumbnail.
		item.put("i_thumb", images.split(";")[0]);
		item.put("i_create_time", "1400068800");
		item.put("i_comment_count", "0");
		item.put("i_voice", "");
		return server.store.insert("item", "i_id", item);
	}

	private void follow(Map<String, Object> from, Map<String, Object> to) {
		Map<String, Object> attention = new LinkedHashMap<String, Object>();
		attention.put("a_u_id", from.get("u_id"));
		attention.put("a_to_u_id", to.get("u_id"));
		attention.put("a_time", "1400068800");
		// An attention row is one direction of a follow; two rows make the users mutual.
		server.store.insert("attention", null, attention);
	}

	private static WebView webView(ItemDetailActivity detail) {
		return ((PullToRefreshWebView) detail.findViewById(R.id.wv_item_detail)).getRefreshableView();
	}

	/** The screen's WebViewClient follows a link of its page. */
	private static void follow(ItemDetailActivity detail, String link) {
		WebView web = webView(detail);
		// Calls the screen's WebViewClient as a tap on that link in the page would, then idles so
		// the started work completes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		idle();
	}

	/** The page the item screen's WebView loads, as the server serves it. */
	private static String page(ItemDetailActivity detail) throws Exception {
		// Fetches again whatever URL the item WebView loaded last.
		return page(shadowOf(webView(detail)).getLastLoadedUrl());
	}
}
