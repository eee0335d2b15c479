/*
 * Drives the shop screens end to end under Robolectric. Each test first seeds rows into the
 * server's store tables through the private builders at the bottom. It then opens a fresh main
 * screen's Explore tab and clicks through shop lists, shop details, commodity views and commodity
 * pages. Finally it checks both the views and the rows the app wrote back. The store tables are
 * the shared state: noShops empties the shop tables before every test, and each builder returns
 * the map that insert produced, so later builders can read its id. Screens the app starts are
 * taken with next(), and idle() runs before asserts on what a click loads.
 */
package com.selbenor.guquan;

import static com.selbenor.guquan.ExploreTest.names;
import static com.selbenor.guquan.ExploreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbenor.guquan.base.BaseImagesActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Buying side of the shops, from the Explore tab. */
public class ShopTest extends AppBase {

	/** The shops are the ones each test adds. */
	@Before
	public void noShops() {
		// Only the shop, commodity and category tables are emptied; visit, favorite, notice and
		// question tables are left as they are.
		server.store.table("business_entity").clear();
		server.store.table("shop_item").clear();
		server.store.table("shop_item_category").clear();
	}

	/** The shops of the city, nearest first, 20 a page, the next page as the list scrolls; a shop opens. */
	@Test
	public void browseNearbyShops() {
		// Latitude grows by 0.002 a shop, so 泉馆1 lies nearest and the list order is 泉馆1 to 泉馆25;
		// 25 shops are more than one page of 20.
		for (int i = 1; i <= 25; i++) {
			shop("泉馆" + i, 30.27 + i * 0.002, 120.15);
		}
		// A 26th shop far from the others; the list is expected to stop at 25, so this one is left
		// out.
		shop("沪上泉馆", 31.2350, 121.4800);
		ExploreActivity explore = explore();
		clickText(explore, "附近店铺");
		ShopShopsListActivity shops = next(explore, ShopShopsListActivity.class);
		ListView list = (ListView) shops.findViewById(android.R.id.list);
		// Only the first page of 20 is loaded before the scroll.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("泉馆1", text(list.getChildAt(0), R.id.tv_shop_name));
		assertEquals("0.22km", text(list.getChildAt(0), R.id.tv_distance));
		ExploreTest.scrollToEnd(list);
		// Scrolling to the end loads the second page of 5, giving 25 and never 26.
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("泉馆25", ((com.selbenor.guquan.bean.NearShop) list.getAdapter().getItem(24)).getBe_title());

		// Tapping position 0 opens the nearest shop, 泉馆1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShopDetailActivity shop = next(shops, ShopDetailActivity.class);
		idle();
		assertEquals("泉馆1", text(shop, R.id.tv_shop_name));
	}

	/**
	 * A shop's logo, name, address, phone, notice, commodities and the count of its questions; the visit enters
	 * the phone's browsing history.
	 */
	@Test
	public void viewShop() {
		// Coordinates are chosen to give the 3.51km distance asserted below.
		Map<String, Object> shop = shop("钱塘泉馆", 30.2425, 120.1680);
		String logo = server.store.upload(new byte[] { 1, 2, 3 });
		// The logo is put on the inserted map before the detail screen opens; the image-loader
		// assert at the end expects the app to see it.
		shop.put("be_icon", logo);
		Map<String, Object> coins = category(shop, "古钱", 1);
		// Listing offsets 1 and 2 make 淳熙元宝 the newer commodity, so it comes first in the grid.
		commodity(shop, coins, "崇宁通宝", "880", 1);
		commodity(shop, coins, "淳熙元宝", "320", 2);
		notice(shop, "本周六闭店", 1);
		// The later notice, offset 2, is the one the detail shows.
		notice(shop, "新到一批宋钱", 2);
		Map<String, Object> buyer = server.createUser("13900001111", "pw", "老钱");
		question(shop, buyer, "崇宁通宝包真吗");
		ShopDetailActivity detail = shopDetail();
		assertEquals("钱塘泉馆", text(detail, R.id.tv_shop_name));
		assertEquals("钱塘泉馆的地址", text(detail, R.id.tv_address));
		assertEquals("3.51km", text(detail, R.id.tv_add_distance));
		assertEquals("0571-8800", text(detail, R.id.tv_phone));
		// Two commodities in the shop, so the count reads 2.
		assertEquals("2", text(detail, R.id.tv_item_count));
		assertEquals("新到一批宋钱", text(detail, R.id.tv_notice_content));
		assertEquals("淳熙元宝\n崇宁通宝\n", names(detail.findViewById(R.id.gv_item_show), R.id.tv_item_name));
		assertEquals("店铺交流(1)", text(detail, R.id.tv_comment_count));
		assertEquals("老钱\n", names(detail.findViewById(R.id.lv_questions), R.id.tv_user_name));
		assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.getLoadingUriForView((android.widget.ImageView) detail.findViewById(R.id.iv_shop_icon)).startsWith(logo));

		// Reads the first row of the visit table, which noShops does not clear.
		Map<String, Object> visit = server.store.table("business_entity_vist_history").get(0);
		assertEquals(shop.get("be_id"), visit.get("bev_be_id"));
		assertEquals("860000000000001", visit.get("bev_device_id"));
	}

	/** Favorite a shop, and the shop shows it when opened again; unfavorite it. */
	@Test
	public void favoriteShop() {
		Map<String, Object> user = logIn("13900001112", "pw", "老孙");
		shop("钱塘泉馆", 30.2425, 120.1680);
		// A new main screen, so the favorite state is read from the server, not kept from an
		// earlier screen.
		ShopDetailActivity detail = shopDetail();
		View favorite = detail.findViewById(R.id.btn_favorite);
		assertEquals(false, favorite.isSelected());
		favorite.performClick();
		idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favorite row carries the logged-in user's id.
		assertEquals(user.get("u_id"), server.store.table("favorite_business_entity").get(0).get("fbe_u_id"));

		// Opening the shop again shows the favorite as selected, which proves it came back from
		// the server.
		detail = shopDetail();
		favorite = detail.findViewById(R.id.btn_favorite);
		assertEquals(true, favorite.isSelected());
		favorite.performClick();
		idle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// The same button turns back to unselected after the second click.
		assertEquals(false, favorite.isSelected());
		assertTrue(server.store.table("favorite_business_entity").isEmpty());
	}

	/** Ask the shop a question; it shows under the shop's questions. */
	@Test
	public void askShop() {
		logIn("13900001113", "pw", "老周");
		shop("钱塘泉馆", 30.2425, 120.1680);
		ShopDetailActivity detail = shopDetail();
		type(detail, R.id.et_quesion_input, "光绪元宝还有吗");
		clickText(detail, "发送");
		assertEquals("咨询添加成功", ShadowToast.getTextOfLatestToast());
		// The input is cleared once the question is accepted.
		assertEquals("", text(detail, R.id.et_quesion_input));
		assertEquals("店铺交流(1)", text(detail, R.id.tv_comment_count));
		assertEquals("老周\n", names(detail.findViewById(R.id.lv_questions), R.id.tv_user_name));
		assertEquals("光绪元宝还有吗\n", names(detail.findViewById(R.id.lv_questions), R.id.tv_question_content));
	}

	/** A question asked without logging in: the server's message shows and the shop keeps no question. */
	@Test
	public void askShopLoggedOut() {
		shop("钱塘泉馆", 30.2425, 120.1680);
		ShopDetailActivity detail = shopDetail();
		type(detail, R.id.et_quesion_input, "光绪元宝还有吗");
		clickText(detail, "发送");
		// The toast shows the server's answer text; the count stays 0 and no comment row is
		// written.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("店铺交流(0)", text(detail, R.id.tv_comment_count));
		assertTrue(server.store.table("business_entity_comment").isEmpty());
	}

	/** A shop's commodities in the grid, big-image and list views, and those of one category. */
	@Test
	public void browseCommodities() {
		Map<String, Object> shop = shop("钱塘泉馆", 30.2425, 120.1680);
		Map<String, Object> coins = category(shop, "古钱", 1);
		Map<String, Object> dollars = category(shop, "银元", 2);
		commodity(shop, coins, "崇宁通宝", "880", 1);
		commodity(shop, dollars, "光绪元宝", "2600", 2);
		// Listing offsets 1, 2, 3 make the newest-first order 淳熙元宝, 光绪元宝, 崇宁通宝.
		commodity(shop, coins, "淳熙元宝", "320", 3);
		ShopDetailActivity detail = shopDetail();
		clickText(detail, "查看全部商品");
		InnerShopItemActivity goods = next(detail, InnerShopItemActivity.class);
		idle();
		View container = goods.findViewById(R.id.rl_fragment_container);
		// The default view lists all three commodities, newest first, across both categories.
		assertEquals("淳熙元宝\n光绪元宝\n崇宁通宝\n", names(container, R.id.tv_item_name));
		clickText(goods, "大图");
		idle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) container.findViewById(R.id.vp_item_list);
		// The big-image view pages one commodity at a time, so it has 3 pages.
		assertEquals(3, pager.getAdapter().getCount());
		clickText(goods, "列表");
		idle();
		// The list view uses a different name view id, tv_name, with the same order.
		assertEquals("淳熙元宝\n光绪元宝\n崇宁通宝\n", names(container, R.id.tv_name));

		clickText(goods, "分类");
		// The request is peeked, which leaves it in place, so its intent is still at hand to pass
		// the result back below.
		IntentForResult choose = shadowOf(goods).peekNextStartedActivityForResult();
		ChooseShopItemCategoryActivity categories = next(goods, ChooseShopItemCategoryActivity.class);
		idle();
		ListView list = (ListView) categories.findViewById(android.R.id.list);
		// 全部 is added ahead of the shop's categories, which follow icc_seq 1 then 2.
		assertEquals("全部\n古钱\n银元\n", names(list, R.id.tv_category_name));
		// Position 1 is 古钱, since 全部 takes position 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Robolectric does not pass results between activities, so the category screen's result is
		// handed to the goods screen here.
		shadowOf(goods).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		idle();
		// Only the two 古钱 commodities remain, still newest first.
		assertEquals("淳熙元宝\n崇宁通宝\n", names(container, R.id.tv_name));
	}

	/**
	 * A commodity's page, served by the server, with its shop and pictures; favorite and unfavorite it from
	 * the page.
	 */
	@Test
	public void viewCommodity() throws Exception {
		Map<String, Object> user = logIn("13900001114", "pw", "老吴");
		Map<String, Object> shop = shop("钱塘泉馆", 30.2425, 120.1680);
		Map<String, Object> item = commodity(shop, category(shop, "古钱", 1), "崇宁通宝", "880", 1);
		// Two image URLs joined by ';', the form the image viewer extra is checked against below.
		item.put("i_images", "http://a.example/1.jpg;http://a.example/2.jpg");
		ShopDetailActivity detail = shopDetail();
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gv_item_show);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CommodityDetailActivity commodity = next(detail, CommodityDetailActivity.class);
		WebView web = (WebView) commodity.findViewById(R.id.wv_commodity_detail);
		// The commodity HTML is fetched from the URL the web view last loaded; the asserts and
		// link() search this text.
		String page = page(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("<h3>崇宁通宝</h3><p>￥ 880</p>"));
		assertTrue(page, page.contains("gq://visitshop?be_id=" + shop.get("be_id")));
		// Reporting full progress stands for the page having loaded; after idle the view must
		// still hold an http URL.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://"));

		// Following the favorite link toggles it on, and the app reports the state to the page by
		// loading javascript:faved(true).
		link(web, page, "gq://favorite");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:faved(true)", shadowOf(web).getLastLoadedUrl());
		assertEquals(user.get("u_id"), server.store.table("favorite_item").get(0).get("fi_u_id"));
		// The same link a second time toggles the favorite off and removes the row.
		link(web, page, "gq://favorite");
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("favorite_item").isEmpty());

		link(web, page, "gq://image");
		Intent images = shadowOf(commodity).getNextStartedActivity();
		assertEquals(BaseImagesActivity.class.getName(), images.getComponent().getClassName());
		// The viewer gets i_images unchanged, separators and all.
		assertEquals("http://a.example/1.jpg;http://a.example/2.jpg", images.getStringExtra("imgs"));
		link(web, page, "gq://visitshop");
		// The shop link opens the commodity's own shop by its be_id.
		assertEquals(shop.get("be_id"), next(commodity, ShopDetailActivity.class).getIntent().getStringExtra("be_id"));
	}

	// ---- helpers ----

	private ExploreActivity explore() {
		// Builds a new MainActivity each call and switches to the 发现 tab, so every call reloads
		// from the server.
		return (ExploreActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "发现");
	}

	/** The first shop of the Explore tab, opened. */
	private ShopDetailActivity shopDetail() {
		// The tests that use this helper seed exactly one shop, so child 0 is that shop.
		ExploreActivity explore = explore();
		((ViewGroup) explore.findViewById(R.id.explore_shop_list)).getChildAt(0).performClick();
		ShopDetailActivity detail = next(explore, ShopDetailActivity.class);
		idle();
		return detail;
	}

	/**
	 * Builds one shop row with fixed phone and an address derived from the title, as viewShop
	 * asserts; the coordinates are stored as strings.
	 */
	private Map<String, Object> shop(String title, double latitude, double longitude) {
		Map<String, Object> shop = new LinkedHashMap<String, Object>();
		shop.put("be_type", "1");
		shop.put("be_title", title);
		shop.put("be_icon", "");
		shop.put("be_address", title + "的地址");
		shop.put("be_phone", "0571-8800");
		shop.put("be_latitude", String.valueOf(latitude));
		shop.put("be_longtitute", String.valueOf(longitude));
		// be_id is the key column; the returned map carries the id the other builders read.
		return server.store.insert("business_entity", "be_id", shop);
	}

	/**
	 * icc_seq sets the category's place in the category list.
	 */
	private Map<String, Object> category(Map<String, Object> shop, String name, int seq) {
		Map<String, Object> category = new LinkedHashMap<String, Object>();
		category.put("icc_be_id", shop.get("be_id"));
		category.put("icc_name", name);
		category.put("icc_seq", String.valueOf(seq));
		return server.store.insert("shop_item_category", "icc_id", category);
	}

	/** A commodity of the shop, listed the given number of seconds into 2015. */
	private Map<String, Object> commodity(Map<String, Object> shop, Map<String, Object> category, String title,
			String price, int listed) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_be_id", shop.get("be_id"));
		item.put("icc_id", category.get("icc_id"));
		item.put("i_title", title);
		item.put("i_desc", title + "的描述");
		item.put("i_thumb", "");
		item.put("i_images", "");
		item.put("i_price", price);
		item.put("i_is_commondity", "1");
		// The offset is added to a base in seconds, so a larger listed value means a newer
		// commodity, e.g. listed 3 gives base+3 and sorts before base+1.
		item.put("i_create_time", String.valueOf(1420070400 + listed));
		return server.store.insert("shop_item", "i_id", item);
	}

	private void notice(Map<String, Object> shop, String text, int time) {
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("bea_be_id", shop.get("be_id"));
		notice.put("bea_content", text);
		// The same base in seconds as commodity(), so a larger time means a later notice.
		notice.put("bea_create_time", String.valueOf(1420070400 + time));
		server.store.insert("business_entity_annonce", "bea_id", notice);
	}

	private void question(Map<String, Object> shop, Map<String, Object> user, String text) {
		Map<String, Object> question = new LinkedHashMap<String, Object>();
		question.put("bec_be_id", shop.get("be_id"));
		question.put("bec_u_id", user.get("u_id"));
		question.put("bec_content", text);
		question.put("bec_create_time", String.valueOf(System.currentTimeMillis()));
		server.store.insert("business_entity_comment", "bec_id", question);
	}

	/** Follows the page's first link that starts so, as a tap on it does. */
	private static void link(WebView web, String page, String start) {
		// Finds the start of the first href attribute whose value begins with start; fails with
		// start as the message if there is none.
		int at = page.indexOf("href=\"" + start);
		assertTrue(start, at >= 0);
		String href = page.substring(at + 6, page.indexOf('"', at + 6)).replace("&amp;", "&");
		// Hands the URL to the app's WebViewClient the way a tap on the link reaches it, then
		// idles so the work it starts finishes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
		idle();
	}
}
