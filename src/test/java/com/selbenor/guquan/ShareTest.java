package com.selbenor.guquan;

import static com.selbenor.guquan.ItemTest.myAlbums;
import static com.selbenor.guquan.ItemTest.openAlbum;
import static com.selbenor.guquan.ItemTest.openItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing: out of the app through the share service, to my timeline (泉友圈), and as cards of a new thread. */
public class ShareTest extends ShopBase {

	/** A group invite, a thread and an item go out through the share board, each with my invite link. */
	@Test
	public void shareOutside() throws Exception {
		Map<String, Object> me = logIn("13800000108", "pw", "我");
		Map<String, Object> item = item(me, "崇宁通宝");
		as(me, "Group/addThread", "f_id", "1001", "ft_title", "刀币一枚", "ft_content", "请掌眼");
		// The thread is found by its title to get the id its invite link must carry.
		String thread = (String) server.store.find("forum_thread", "ft_title", "刀币一枚").get("ft_id");

		GroupDetailActivity group = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 1, 0);
		click(group, R.id.btn_invite);
		assertInvites(me, "http://www.invite-host.example/Mobile/Invite/inviteJoinForum?f_id=1001&u_id=");
		click(threadPage(), R.id.btn_post_share);
		assertInvites(me, "http://www.app-host.example/Mobile/Invite/inviteFromThread?t=" + thread + "&u=");
		click(openItem(openAlbum(myAlbums(), 0), 1), R.id.btn_post_share);
		assertInvites(me, "http://www.collector-app.example/Mobile/Invite/inviteFromItem?i=" + item.get("i_id") + "&u=");
		// One share was made per button: the group, the thread and the item.
		assertEquals(3, UMServiceFactory.shared.size());
	}

	/** Logged out, the share buttons ask for a login first, which opens the login page; nothing is shared. */
	@Test
	public void shareAsksToLogInFirst() {
		GroupDetailActivity group = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 0, 0);
		click(group, R.id.btn_invite);
		assertEquals("您还未登录，现在登录吗?", alert());
		// In this dialog it is the negative button that leads to the login page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		next(group, MineLoginActivity.class);
		assertTrue(UMServiceFactory.shared.isEmpty());
	}

	/**
	 * A shop and an item that a thread carries, shared to my timeline from the thread's page; their cards
	 * show there and open the shop and the item.
	 */
	@Test
	public void shareToTimelineFromThread() throws Exception {
		logIn("13800000109", "pw", "我");
		Map<String, Object> qian = server.createUser("13700000109", "pw", "老钱");
		Map<String, Object> item = item(qian, "崇宁通宝");
		// shareObject maps entries that each hold a share_id and a share_type. Here type "1" is
		// the shop 9101 and type "2" is the item, as the card assertions below bear out.
		as(qian, "Group/addThread", "f_id", "1001", "ft_title", "店和藏品", "ft_content", "欢迎来看", "shareObject",
				"{\"9101\":{\"share_id\":\"9101\",\"share_type\":\"1\"},\"item\":{\"share_id\":\"" + item.get("i_id") + "\",\"share_type\":\"2\"}}");
		GroupThreadDetailActivity thread = threadPage();
		WebView web = ((PullToRefreshWebView) thread.findViewById(R.id.wv_forum_thread_detail)).getRefreshableView();
		String page = page(shadowOf(web).getLastLoadedUrl());
		// follow() hands the link to the WebView's client as a tap would, which opens the share
		// dialog that shareToTimeline fills.
		follow(web, link(page, "gq://shareShop", 0));
		assertEquals("钱塘泉馆", shareToTimeline("好店推荐"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		follow(web, link(page, "gq://shareItem", 0));
		assertEquals("崇宁通宝", shareToTimeline("好品相"));

		FriendCircleActivity circle = circle(minePage());
		// The timeline is newest first, so row 0 is the item, shared second. Each row starts with
		// the sharer, the text and what was shared; the rest of the row is not asserted.
		String[] rows = statuses(circle).split("\n");
		assertTrue(rows[0], rows[0].startsWith("我 好品相 分享了一件藏品 崇宁通宝 "));
		assertTrue(rows[1], rows[1].startsWith("我 好店推荐 分享了一个店铺 钱塘泉馆 "));
		// The shop's card opens the shop detail with the share_id given in shareObject.
		assertEquals("9101", card(circle, 1, ShopDetailActivity.class).getIntent().getStringExtra("be_id"));
		Item opened = (Item) card(circle, 0, ItemDetailActivity.class).getIntent().getSerializableExtra("item");
		assertEquals(item.get("i_id"), opened.getI_id());
	}

	/** From an item's share board: its own entry 泉友圈 opens the share dialog. */
	@Test
	public void shareItemFromItsBoard() throws Exception {
		Map<String, Object> me = logIn("13800000119", "pw", "我");
		Map<String, Object> item = item(me, "淳化元宝");
		ItemDetailActivity detail = openItem(openAlbum(myAlbums(), 0), 1);
		click(detail, R.id.btn_post_share);
		// The board's own entry is reached without drawing the board: the custom platform labelled
		// 泉友圈 is found in the share service's config, and its listener is called with the only
		// share made so far.
		for (CustomPlatform platform : UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getCustomPlatforms()) {
			if (platform.mShowWord.equals("泉友圈")) {
				platform.mClickListener.onClick(detail, UMServiceFactory.shared.get(0), null);
			}
		}
		assertEquals("淳化元宝", shareToTimeline("御书钱"));
		Map<String, Object> status = server.store.find("user_status", "qs_content", "御书钱");
		assertEquals(me.get("u_id"), status.get("qs_u_id"));
		// Open type "2" marks an item share, and the outer id is the item's id.
		assertEquals("2", status.get("qs_open_type"));
		assertEquals(item.get("i_id"), status.get("qs_outer_id"));
	}

	/**
	 * From a commodity: shared from its page in a shop, then again from the page its card on my timeline
	 * opens.
	 */
	@Test
	public void shareCommodityToTimeline() {
		logIn("13800000129", "pw", "我");
		clickText(commodityPage(), "分享");
		// The commodity is not seeded by this test; its title comes from the store's existing
		// data.
		assertEquals("孙像三鸟 壹圆", shareToTimeline("新品上架"));

		FriendCircleActivity circle = circle(minePage());
		assertTrue(statuses(circle).startsWith("我 新品上架 分享了一件商品 孙像三鸟 壹圆 "));
		// The card opens ShopItemDetailActivity, a different screen from CommodityDetailActivity,
		// and sharing must work from there too.
		ShopItemDetailActivity commodity = card(circle, 0, ShopItemDetailActivity.class);
		assertEquals("孙像三鸟 壹圆", ShopBase.text(commodity, R.id.tv_title));
		clickText(commodity, "分享");
		assertEquals("孙像三鸟 壹圆", shareToTimeline("再荐一次"));
		// The reshare from the card's page still records 9807 as its outer id.
		assertEquals("9807", server.store.find("user_status", "qs_content", "再荐一次").get("qs_outer_id"));
	}

	/** The share dialog sends no empty text: it stays open and nothing is posted. */
	@Test
	public void emptyShareTextIsNotSent() {
		logIn("13800000139", "pw", "我");
		clickText(commodityPage(), "分享");
		// The card title returned here is ignored. What counts is that the dialog is still showing
		// and that no user_status row was stored.
		shareToTimeline("");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.store.table("user_status").isEmpty());
	}

	/**
	 * My shop, my item and my commodity attached to a new thread as cards; the item's card closed is
	 * dropped; the others are sent with the thread and show on its page.
	 */
	@Test
	public void attachCardsToThread() throws Exception {
		Map<String, Object> me = logIn("13800000110", "pw", "我");
		Map<String, Object> shop = shop(me);
		item(me, "崇宁通宝");
		as(me, "PersonalShopItem/addCommodity", "be_id", (String) shop.get("be_id"), "title", "淳熙元宝", "price", "320");
		GroupDetailActivity group = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 1, 0);
		click(group, R.id.btn_add_thread);
		GroupAddThreadActivity add = next(group, GroupAddThreadActivity.class);
		type(add, R.id.et_title, "我的收藏");
		type(add, R.id.et_content, "请看附件");
		// The shop card is added directly; the item and the commodity each go through a chooser
		// list.
		insert(add, R.id.ll_my_shop);
		insert(add, R.id.ll_my_item);
		insert(add, R.id.ll_commodity);
		ViewGroup cards = (ViewGroup) add.findViewById(R.id.ll_add_share_block);
		// Each card shows its 移除 close label and then its title, in insertion order.
		assertEquals("移除\n钱塘泉馆\n移除\n崇宁通宝\n移除\n淳熙元宝\n", texts(cards));
		// Child 1 is the item's card, and its close button drops it from the block.
		cards.getChildAt(1).findViewById(R.id.btn_close_shop_block).performClick();
		assertEquals("移除\n钱塘泉馆\n移除\n淳熙元宝\n", texts(cards));
		click(add, R.id.btn_add);
		// Sending finishes the composer, and the thread is then checked on its own page.
		assertTrue(add.isFinishing());

		WebView web = ((PullToRefreshWebView) threadPage().findViewById(R.id.wv_forum_thread_detail)).getRefreshableView();
		String page = page(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("<h2>我的收藏</h2>"));
		// The shop link must carry be_id as its first query parameter. The commodity link must
		// carry its title URL-encoded as UTF-8. No item link may appear, since that card was
		// closed.
		assertTrue(page, link(page, "gq://shareShop", 0).startsWith("gq://shareShop?be_id=" + shop.get("be_id") + "&"));
		assertTrue(page, link(page, "gq://shareCommodity", 0).contains("&i_title=" + java.net.URLEncoder.encode("淳熙元宝", "UTF-8")));
		assertFalse(page, page.contains("gq://shareItem"));
	}

	/** The user's item, added as his phone adds it: an album, then the item in it. */
	private Map<String, Object> item(Map<String, Object> owner, String title) throws Exception {
		// The album is then found by the owner's user id and the item by its title, so titles must
		// differ within one test.
		as(owner, "Item/addItemAlbum", "title", "藏品", "privacy", "0");
		Map<String, Object> album = server.store.find("item_album", "ia_u_id", owner.get("u_id"));
		as(owner, "Item/addItem", "ia_id", (String) album.get("ia_id"), "title", title, "ic_id", "2", "imageurls", "");
		return server.store.find("item", "i_title", title);
	}

	/** The newest thread of the forum tab's first group, opened there. */
	private static GroupThreadDetailActivity threadPage() {
		GroupDetailActivity group = groupPage(forumTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 1, 0);
		// performItemClick with a null view calls the list's item listener for position 1.
		list(group, R.id.iv_forum_post_list).performItemClick(null, 1, 1);
		return next(group, GroupThreadDetailActivity.class);
	}

	/** The first commodity of the Explore tab's nearest shop (the site's own), opened there. */
	private static CommodityDetailActivity commodityPage() {
		ExploreActivity explore = (ExploreActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "发现");
		((ViewGroup) explore.findViewById(R.id.explore_shop_list)).getChildAt(0).performClick();
		ShopDetailActivity shop = next(explore, ShopDetailActivity.class);
		idle();
		AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.gv_item_show);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return next(shop, CommodityDetailActivity.class);
	}

	private static void follow(WebView web, String link) {
		// The client's shouldOverrideUrlLoading is called directly, as a tap on the link would
		// reach it, and idle() follows so that what it starts can run.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		idle();
	}

	/** Writes the text into the share-to-timeline dialog shown last and sends it; answers the title of its card. */
	private static String shareToTimeline(String text) {
		// The latest dialog must be the share dialog. Its card title is read after sending from
		// the same dialog object, so the read works whether or not the dialog closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_share_content)).setText(text);
		dialog.findViewById(R.id.btn_share_ensure).performClick();
		idle();
		return ((android.widget.TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}

	/** Opens the card of the timeline's row, which must open that screen. */
	private static <T extends Activity> T card(FriendCircleActivity circle, int row, Class<T> screen) {
		ListView list = list(circle, R.id.lv_circle);
		// share_block is the row's card. Its click must start the given screen, or next() fails.
		row(list, row).findViewById(R.id.share_block).performClick();
		return next(circle, screen);
	}

	/** Picks the option of the composer's insert-share dialog; an item or commodity, the first of the list it opens. */
	private static void insert(GroupAddThreadActivity add, int option) {
		clickText(add, "分享");
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(option).performClick();
		idle();
		if (option != R.id.ll_my_shop) {
			// The request is peeked, not taken, before next(), so its intent can be handed back
			// with the chooser's result code and intent.
			IntentForResult choose = shadowOf(add).peekNextStartedActivityForResult();
			ChooseUserItemAndCommodityActivity list = next(add, ChooseUserItemAndCommodityActivity.class);
			// Row 0 of the chooser is picked.
			list(list, R.id.lv_list).performItemClick(null, 0, 0);
			shadowOf(add).receiveResult(choose.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			idle();
		}
	}

	/** The share made last carries the link in its text and its WeChat media, with my user id as the app encrypts it. */
	private static void assertInvites(Map<String, Object> me, String link) throws Exception {
		idle();
		SocializeEntity share = UMServiceFactory.shared.get(UMServiceFactory.shared.size() - 1);
		// The text must contain the link followed, up to its end, by the encrypted user id. That
		// tail is decrypted and compared with u_id.
		String text = share.getShareContent();
		assertTrue(text, text.contains(link));
		assertEquals(me.get("u_id"), new DES().decrypt(text.substring(text.indexOf(link) + link.length())));
		// The first media's target URL must be the same link plus the same encrypted id.
		String target = ((BaseShareContent) share.getShareMedia().get(0)).getTargetUrl();
		assertTrue(target, target.startsWith(link));
		assertEquals(me.get("u_id"), new DES().decrypt(target.substring(link.length())));
	}
}
