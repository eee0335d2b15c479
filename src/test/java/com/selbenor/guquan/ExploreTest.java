/*
 * Robolectric tests of the Explore tab. Each test writes place, event and shop rows straight into
 * the test server's store, opens the tab through a fresh MainActivity, and drives the screens with
 * clicks and synthetic touch events. It then checks texts, list order and the intents that were
 * started. JUnit runs AppBase's @Before first, so the server and the phone at 30.27, 120.15 in 杭州市
 * already exist when noPlaces empties the Explore tables. Near 30° north, one degree of latitude
 * is about 111 km and one of longitude about 96 km, which explains the distances asserted. Results
 * between screens are delivered by hand with receiveResult.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.server.StandInServer;
import com.selbenor.guquan.server.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ExploreTest extends AppBase {
	/**
	 * The store's current time in seconds, the same unit as event start and end times. So now -
	 * 3600 means an hour ago, and 86400 is one day.
	 */
	private long now;

	/** The Explore pages hold only the places and events each test adds. */
	@Before
	public void noPlaces() {
		// These tables are cleared after AppBase's reset, which leaves each test with only its own
		// rows.
		server.store.table("business_entity").clear();
		server.store.table("activity").clear();
		server.store.table("taobao_shop").clear();
		now = Long.valueOf(Store.now());
	}

	/** The located city, the nearby shops nearest first and the events with their state; pull to refresh. */
	@Test
	public void exploreNearby() {
		// The Shanghai place lies outside the located city, so it must not be listed.
		place("1", "河坊街泉馆", 30.2425, 120.1680);
		place("1", "武林钱币行", 30.2750, 120.1620);
		place("1", "沪上泉友斋", 31.2350, 121.4800);
		event("宋钱精品展", now - 3600, now + 86400);
		event("秋季交流会", now + 86400, now + 2 * 86400);
		event("去年的拍卖", now - 2 * 86400, now - 86400);
		ExploreActivity explore = explore();
		assertEquals("杭州市", text(explore, R.id.btn_city));
		// Shops are sorted by distance from the phone. 武林钱币行 is 0.005° north and 0.012° east:
		// about 0.56 km and 1.15 km, or 1.28 km in all. 河坊街泉馆 is about 3.5 km away.
		assertEquals("武林钱币行\n河坊街泉馆\n", names(explore.findViewById(R.id.explore_shop_list), R.id.tv_shop_name));
		assertEquals("1.28km", text(((android.view.ViewGroup) explore.findViewById(R.id.explore_shop_list)).getChildAt(0),
				R.id.tv_distance));
		// Events are shown ongoing first, then upcoming. The one that ended yesterday is left out.
		// Date ranges depend on the day the test runs, so the regex strips them before comparing.
		assertEquals("宋钱精品展\n正在进行\n秋季交流会\n即将开始\n", texts(explore.findViewById(R.id.explore_activity_list))
				.replaceAll("\\d{4}\\.\\d{2}\\.\\d{2}-\\d{4}\\.\\d{2}\\.\\d{2}\n", ""));

		// This shop is 0.005° east of the phone, about 0.48 km, so after the pull it must come
		// first.
		place("1", "湖滨新店", 30.2700, 120.1550);
		pull(explore.findViewById(R.id.sv_explore));
		assertEquals("湖滨新店\n武林钱币行\n河坊街泉馆\n", names(explore.findViewById(R.id.explore_shop_list), R.id.tv_shop_name));
	}

	/** A hot city, then a city found through the A–Z index; the title shows the choice, which outlasts a restart. */
	@Test
	public void chooseCity() {
		ExploreActivity explore = explore();
		click(explore, R.id.btn_city);
		// peek leaves the intent in the queue so next() can still build the chooser. The peeked
		// intent is kept to answer the request it belongs to.
		IntentForResult hot = shadowOf(explore).peekNextStartedActivityForResult();
		ExploreCityChooseActivity cities = next(explore, ExploreCityChooseActivity.class);
		assertEquals("杭州市", text(cities, R.id.btn_current_city));
		idle();
		clickText(cities, "上海");
		// Picking a hot city answers with result code 1; picking from the indexed list answers
		// with 2.
		assertEquals(1, shadowOf(cities).getResultCode());
		shadowOf(explore).receiveResult(hot.intent, 1, shadowOf(cities).getResultIntent());
		assertEquals("上海", text(explore, R.id.btn_city));

		click(explore, R.id.btn_city);
		IntentForResult listed = shadowOf(explore).peekNextStartedActivityForResult();
		cities = next(explore, ExploreCityChooseActivity.class);
		assertEquals("上海", text(cities, R.id.btn_current_city));
		// Jumping to N scrolls 宁波 into view. clickText only finds views that are laid out.
		touchLetter(cities.findViewById(R.id.my_list_view), "N");
		clickText(cities, "宁波");
		assertEquals(2, shadowOf(cities).getResultCode());
		shadowOf(explore).receiveResult(listed.intent, 2, shadowOf(cities).getResultIntent());
		assertEquals("宁波", text(explore, R.id.btn_city));

		place("1", "甬上泉馆", 29.8700, 121.5450);
		place("1", "河坊街泉馆", 30.2425, 120.1680);
		// A new MainActivity still shows 宁波, so the choice is stored outside the activity. Only
		// the Ningbo shop is listed, and the Hangzhou one drops out.
		explore = explore();
		assertEquals("宁波", text(explore, R.id.btn_city));
		assertEquals("甬上泉馆\n", names(explore.findViewById(R.id.explore_shop_list), R.id.tv_shop_name));
	}

	/** Merchants of the city and Taobao shops whose names hold the keyword, paged; a result opens. */
	@Test
	public void searchMerchantsAndTaobaoShops() {
		for (int i = 1; i <= 22; i++) {
			// Odd i gives type 6 and even i gives type 1. All 22 names contain 泉, so the search
			// matches both types.
			place(i % 2 == 0 ? "1" : "6", "泉馆" + i, 30.27 + i * 0.001, 120.15);
		}
		// 钱币行 does not contain 泉, and 沪上泉馆 is in another city; neither may appear.
		place("1", "钱币行", 30.2700, 120.1500);
		place("1", "沪上泉馆", 31.2350, 121.4800);
		taobaoShop("泉友古钱小铺", "古钱币", 10, 20);
		taobaoShop("银元专卖", "银元", 30, 40);
		ExploreActivity explore = explore();
		clickText(explore, "搜索");
		type(explore, R.id.et_search, "泉");
		// Releasing Enter in the search box starts the search screen.
		explore.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ExploreSearchActivity search = next(explore, ExploreSearchActivity.class);
		idle();
		ListView merchants = list(search, 0);
		assertEquals(20, merchants.getAdapter().getCount());
		// 泉馆1 is 0.001° north of the phone, the nearest result. The first page holds 20 results,
		// and scrolling to the end loads the last 2.
		assertEquals("泉馆1", text(merchants.getChildAt(0), R.id.tv_shop_name));
		scrollToEnd(merchants);
		assertEquals(22, merchants.getAdapter().getCount());

		click(search, R.id.btn_taobao_shop);
		ListView taobao = list(search, 1);
		// 银元专卖 lacks 泉, so only one shop matches.
		assertEquals(1, taobao.getAdapter().getCount());
		assertEquals("泉友古钱小铺", text(taobao.getChildAt(0), R.id.tv_shop_name));
		assertEquals("古钱币", text(taobao.getChildAt(0), R.id.tv_desc));
		taobao.performItemClick(taobao.getChildAt(0), 0, 0);
		assertEquals("http://shop.taobao.example/泉友古钱小铺",
				next(search, TaobaoShopDetailActivity.class).getIntent().getStringExtra("url"));

		click(search, R.id.btn_shop);
		merchants = list(search, 0);
		// The second row is 泉馆2, the second nearest.
		merchants.performItemClick(merchants.getChildAt(1), 1, 1);
		BusinessEntityDetailActivity place = next(search, BusinessEntityDetailActivity.class);
		idle();
		assertEquals("泉馆2", text(place, R.id.tv_name));
	}

	/** The events going on, nearest first, and those to begin, soonest first; an event's detail and images. */
	@Test
	public void browseEvents() {
		// Both ongoing events share longitude 120.17. 城北钱币展 is moved north to 30.3 so the two
		// differ in distance.
		event("城北钱币展", now - 3600, now + 86400).put("a_latitude", "30.3000");
		Map<String, Object> near = event("湖滨泉友会", now - 3600, now + 86400);
		near.put("a_latitude", "30.2705");
		event("秋拍预展", now + 2 * 86400, now + 3 * 86400);
		event("鉴定周", now + 86400, now + 3 * 86400);
		event("去年的拍卖", now - 2 * 86400, now - 86400);
		image(near, "http://" + StandInServer.HOST + "/Uploads/a1.jpg", "展厅");
		image(near, "http://" + StandInServer.HOST + "/Uploads/a2.jpg", "展品");
		ExploreActivity explore = explore();
		clickText(explore, "商家活动");
		ShopActivityActivity events = next(explore, ShopActivityActivity.class);
		ListView list = (ListView) events.findViewById(android.R.id.list);
		// Ongoing events are sorted nearest first. 湖滨泉友会 is 0.0005° north and 0.02° east of the
		// phone: 0.06 km and 1.92 km, so 1.92 km.
		assertEquals("湖滨泉友会\n城北钱币展\n", names(list, R.id.tv_activity_name));
		click(events, R.id.btn_to_begin);
		// Upcoming events are sorted by start time: 鉴定周 starts in one day, 秋拍预展 in two.
		assertEquals("鉴定周\n秋拍预展\n", names(list, R.id.tv_activity_name));
		assertEquals("即将开始\n即将开始\n", names(list, R.id.btn_status));
		click(events, R.id.btn_current);
		assertEquals("湖滨泉友会\n城北钱币展\n", names(list, R.id.tv_activity_name));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShopActivityDetailActivity detail = next(events, ShopActivityDetailActivity.class);
		idle();
		assertEquals("湖滨泉友会", text(detail, R.id.tv_title));
		assertEquals("湖滨泉友会的地址", text(detail, R.id.tv_address));
		assertEquals("1.92km", text(detail, R.id.tv_add_distance));
		assertEquals("0571-8801", text(detail, R.id.tv_phone));
		assertEquals("湖滨泉友会的介绍", text(detail, R.id.tv_activity_content));
		android.widget.GridView images = (android.widget.GridView) detail.findViewById(R.id.gv_activity_images);
		assertEquals(2, images.getAdapter().getCount());
		images.performItemClick(images.getChildAt(1), 1, 1);
		android.content.Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(com.selbenor.guquan.base.BaseImagesActivity.class.getName(), viewer.getComponent().getClassName());
		// Clicking the second image opens the viewer on page 1. The URLs come joined with ';',
		// including a trailing one.
		assertEquals(1, viewer.getIntExtra("currentPage", 0));
		assertEquals("http://" + StandInServer.HOST + "/Uploads/a1.jpg;http://" + StandInServer.HOST + "/Uploads/a2.jpg;",
				viewer.getStringExtra("imgs"));

		clickText(detail, "更多图片");
		ShopActivityImageActivity pictures = next(detail, ShopActivityImageActivity.class);
		idle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pictures.findViewById(R.id.vp_item_list);
		assertEquals(2, pager.getAdapter().getCount());
		// The first pager page begins with the first image's description.
		assertTrue(texts(pager).startsWith("展厅"));
	}

	/** Taobao and Tmall shops by popularity and by seller credit; a shop's page loads its address. */
	@Test
	public void browseTaobaoShops() {
		taobaoShop("泉友古钱小铺", "古钱币", 10, 40);
		taobaoShop("天猫泉宝旗舰店", "收藏用品", 30, 20);
		taobaoShop("银元专卖", "银元", 20, 30);
		ExploreActivity explore = explore();
		clickText(explore, "淘宝天猫");
		TaobaoShopActivity shops = next(explore, TaobaoShopActivity.class);
		ListView list = (ListView) shops.findViewById(android.R.id.list);
		// Default order is popularity, highest first: 30, 20, 10.
		assertEquals("天猫泉宝旗舰店\n银元专卖\n泉友古钱小铺\n", names(list, R.id.tv_shop_name));
		click(shops, R.id.btn_credit);
		// Credit order, highest first: 40, 30, 20.
		assertEquals("泉友古钱小铺\n银元专卖\n天猫泉宝旗舰店\n", names(list, R.id.tv_shop_name));
		assertEquals("古钱币", text(list.getChildAt(0), R.id.tv_desc));

		// In credit order, row 1 is 银元专卖, and its detail page loads that shop's click URL.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TaobaoShopDetailActivity page = next(shops, TaobaoShopDetailActivity.class);
		android.webkit.WebView web = ((com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView) page
				.findViewById(R.id.wv_shop_content)).getRefreshableView();
		assertEquals("http://shop.taobao.example/银元专卖", shadowOf(web).getLastLoadedUrl());
	}

	/** Each type of the grid lists its places of the city, nearest first; a place's detail with its images. */
	@Test
	public void browseOtherPlaces() {
		place("3", "湖滨古玩城", 30.2560, 120.1750);
		place("3", "吴山古玩市场", 30.2700, 120.1510);
		place("4", "钱江拍卖", 30.2600, 120.2000);
		place("5", "泉评评级中心", 30.2850, 120.1550);
		Map<String, Object> museum = place("6", "钱币博物馆", 30.2400, 120.1690);
		place("6", "上海泉币博物馆", 31.2280, 121.4750);
		place("7", "泉友会所", 30.2700, 120.1300);
		placeImage(museum, "http://" + StandInServer.HOST + "/Uploads/m1.jpg");
		placeImage(museum, "http://" + StandInServer.HOST + "/Uploads/m2.jpg");
		// The grid's cell i lists the places of type i + 3, so types 3 to 7 appear in this order.
		// Each entry is the page title, then the names nearest first.
		String[] lists = { "古玩市场:吴山古玩市场\n湖滨古玩城\n", "拍卖公司:钱江拍卖\n", "评级公司:泉评评级中心\n", "博物馆:钱币博物馆\n",
				"其他:泉友会所\n" };
		ExploreActivity explore = explore();
		BusinessEntityActivity places = null;
		// Each round reopens 更多 from the Explore tab. At the museum cell (i == 3) the loop opens
		// the first museum and stops, so places holds the museum list.
		for (int i = 0; i < lists.length; i++) {
			clickText(explore, "更多");
			ExploreOtherActivity other = next(explore, ExploreOtherActivity.class);
			android.widget.GridView grid = (android.widget.GridView) other.findViewById(R.id.gv_other_item);
			grid.performItemClick(grid.getChildAt(i), i, i);
			places = next(other, BusinessEntityActivity.class);
			ListView list = (ListView) places.findViewById(android.R.id.list);
			assertEquals(lists[i], text(places, R.id.tv_title) + ":" + names(list, R.id.tv_title));
			if (i == 3) {
				list.performItemClick(list.getChildAt(0), 0, 0);
				break;
			}
		}
		BusinessEntityDetailActivity detail = next(places, BusinessEntityDetailActivity.class);
		idle();
		assertEquals("博物馆详情", text(detail, R.id.tv_title));
		assertEquals("钱币博物馆", text(detail, R.id.tv_name));
		assertEquals("钱币博物馆的地址", text(detail, R.id.tv_address));
		// The museum is 0.03° south and 0.019° east of the phone: about 3.34 km and 1.82 km, which
		// is 3.80 km.
		assertEquals("3.80km", text(detail, R.id.tv_add_distance));
		assertEquals("0571-8800", text(detail, R.id.tv_phone));
		assertEquals("博物馆简介", text(detail, R.id.tv_desc_title));
		assertEquals("钱币博物馆的简介", text(detail, R.id.tv_desc_content));
		assertEquals(2, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.vp_photoes)).getAdapter().getCount());
	}

	/** A pull while the list's next page loads is dropped: the page still comes after the first. */
	@Test
	public void pullWhilePlacesPageLoads() {
		// 25 places of type 7 need two pages: 20, then 5.
		for (int i = 0; i < 25; i++) {
			place("7", "泉友会所" + i, 30.27 + i / 1000.0, 120.15);
		}
		ExploreActivity explore = explore();
		clickText(explore, "更多");
		ExploreOtherActivity other = next(explore, ExploreOtherActivity.class);
		android.widget.GridView grid = (android.widget.GridView) other.findViewById(R.id.gv_other_item);
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		BusinessEntityActivity places = next(other, BusinessEntityActivity.class);
		ListView list = (ListView) places.findViewById(android.R.id.list);
		assertEquals(20, list.getAdapter().getCount());
		// the next page's request waits in the background while the user goes back up and pulls
		final List<Runnable> loading = new ArrayList<Runnable>();
		// Background work is now queued rather than run, so the next page's request stays pending
		// while the pull happens. AppBase's set-up restores running at once for the next test.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				loading.add(command);
			}
		});
		scrollToEnd(list);
		assertEquals(1, loading.size());
		// Back at the top, the pull gesture starts on the list's first row.
		list.setSelection(0);
		idle();
		pull(places.findViewById(R.id.lv_list));
		loading.get(0).run();
		idle();
		// 25 shows that the pending page was appended to the first page, not replaced by a reload
		// from the pull.
		assertEquals(25, list.getAdapter().getCount());
	}

	/**
	 * Markers for the places in the visible area, reloaded when the map moves; a marker's navigation ends in
	 * the web navigation; my location, refresh, and the city button.
	 */
	@Test
	public void mapOfNearbyPlaces() {
		place("1", "武林钱币行", 30.2750, 120.1620);
		place("3", "吴山古玩市场", 30.2450, 120.1700);
		place("6", "钱币博物馆", 30.2400, 120.1690);
		// This place and the Shanghai one lie outside the map's first visible area, so they get no
		// markers.
		place("7", "富阳泉友会所", 30.0500, 119.9600);
		place("6", "上海泉币博物馆", 31.2280, 121.4750);
		ExploreActivity explore = explore();
		clickText(explore, "地图");
		ExploreMapActivity map = next(explore, ExploreMapActivity.class);
		idle();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mv_bmapview)).getMap();
		assertEquals("[武林钱币行, 吴山古玩市场, 钱币博物馆]", titles(baiduMap));

		// Moving the map to Shanghai reloads the markers for the new visible area.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2304, 121.4737)));
		idle();
		assertEquals("[上海泉币博物馆]", titles(baiduMap));
		baiduMap.performMarkerClick(baiduMap.getMarkers().get(0));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("上海泉币博物馆的地址", ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
		dialog.findViewById(R.id.btn_drive).performClick();
		android.net.Uri navigation = shadowOf(map).getNextStartedActivity().getData();
		assertEquals("api.map.baidu.com", navigation.getHost());
		// The origin is the phone's known location, and the destination is the place's stored
		// coordinates.
		assertEquals("latlng:30.27,120.15|name:我的位置", navigation.getQueryParameter("origin"));
		assertEquals("latlng:31.228,121.475|name:上海泉币博物馆", navigation.getQueryParameter("destination"));

		// The locate button recenters the map on the phone and brings the Hangzhou markers back.
		clickText(map, "定位");
		assertEquals(new LatLng(30.27, 120.15), baiduMap.getMapStatus().target);
		assertEquals("[武林钱币行, 吴山古玩市场, 钱币博物馆]", titles(baiduMap));
		// This place is added only after the map has loaded; it shows up once the refresh button
		// reloads.
		place("4", "钱江拍卖", 30.2600, 120.2000);
		clickText(map, "刷新");
		assertEquals("[武林钱币行, 吴山古玩市场, 钱币博物馆, 钱江拍卖]", titles(baiduMap));

		clickText(map, "城市");
		assertEquals("杭州市", text(next(map, ExploreCityChooseActivity.class), R.id.btn_current_city));
	}

	/**
	 * An event on the map from its detail, navigated to on the web; a place's map without a known location
	 * of the phone says so.
	 */
	@Test
	public void locateOnMap() {
		event("湖滨泉友会", now - 3600, now + 86400);
		place("6", "钱币博物馆", 30.2400, 120.1690);
		ExploreActivity explore = explore();
		((android.view.ViewGroup) explore.findViewById(R.id.explore_activity_list)).getChildAt(0).performClick();
		ShopActivityDetailActivity event = next(explore, ShopActivityDetailActivity.class);
		idle();
		clickText(event, "地图");
		BusinessEntityMapActivity map = next(event, BusinessEntityMapActivity.class);
		idle();
		// A map for a single place or event hides the city button.
		assertEquals(View.GONE, map.findViewById(R.id.btn_city).getVisibility());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mv_bmapview)).getMap();
		assertEquals("[湖滨泉友会]", titles(baiduMap));
		// The map centers on the event's fixed coordinates set by event().
		assertEquals(new LatLng(30.245, 120.17), baiduMap.getMapStatus().target);
		baiduMap.performMarkerClick(baiduMap.getMarkers().get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_walk).performClick();
		assertEquals("latlng:30.245,120.17|name:湖滨泉友会",
				shadowOf(map).getNextStartedActivity().getData().getQueryParameter("destination"));

		// Clearing the app's known location makes navigation from the next map impossible.
		GuQuanApplication.gloabLocation = null;
		clickText(explore, "更多");
		ExploreOtherActivity other = next(explore, ExploreOtherActivity.class);
		android.widget.GridView grid = (android.widget.GridView) other.findViewById(R.id.gv_other_item);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		BusinessEntityActivity museums = next(other, BusinessEntityActivity.class);
		ListView list = (ListView) museums.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		BusinessEntityDetailActivity museum = next(museums, BusinessEntityDetailActivity.class);
		idle();
		clickText(museum, "地图");
		map = next(museum, BusinessEntityMapActivity.class);
		idle();
		baiduMap = ((MapView) map.findViewById(R.id.mv_bmapview)).getMap();
		assertEquals("[钱币博物馆]", titles(baiduMap));
		baiduMap.performMarkerClick(baiduMap.getMarkers().get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_drive).performClick();
		assertEquals("暂时无法确定您当前位置", alert());
		// With no location, only the alert appears and no navigation screen starts.
		assertEquals(null, shadowOf(map).getNextStartedActivity());
	}

	// ---- helpers ----

	/** The titles of the map's markers. */
	private static String titles(BaiduMap map) {
		// Markers are taken in map order, and List.toString formats them as [a, b].
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles.toString();
	}

	/** An image of the place. */
	private void placeImage(Map<String, Object> place, String url) {
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		// Links the image by the be_id of the row that place() returned.
		image.put("bei_be_id", place.get("be_id"));
		image.put("bei_image_url", url);
		server.store.insert("business_entity_image", "bei_id", image);
	}

	/** An image of the event. */
	private void image(Map<String, Object> event, String url, String desc) {
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		image.put("ai_a_id", event.get("a_id"));
		image.put("ai_img_url", url);
		image.put("ai_desc", desc);
		server.store.insert("activity_image", "ai_id", image);
	}

	/** The search page's list of merchants (page 0) or of Taobao shops (page 1), which the pager shows. */
	private static ListView list(ExploreSearchActivity search, int page) {
		// Waits a second so the pager and its list loads settle before they are read.
		idleFor(1000);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) search.findViewById(R.id.vp_shop_list);
		assertEquals(page, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = ((com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView) pager.getChildAt(i))
					.getRefreshableView();
			// Lists are matched by adapter type rather than by child order: page 1 wants the shop
			// adapter, page 0 any other.
			if (list.getAdapter() instanceof ExploreSearchActivity.TaobaoShopAdapter == (page == 1)) {
				return list;
			}
		}
		throw new AssertionError("no list");
	}

	/** A Taobao shop with its popularity and seller credit. */
	private Map<String, Object> taobaoShop(String title, String category, int popularity, int credit) {
		Map<String, Object> shop = new LinkedHashMap<String, Object>();
		shop.put("be_type", "2");
		shop.put("be_title", title);
		shop.put("be_icon", "");
		shop.put("bets_maincat", category);
		shop.put("be_view_count", String.valueOf(popularity));
		shop.put("bets_shop_credit", String.valueOf(credit));
		shop.put("bets_click_url", "http://shop.taobao.example/" + title);
		// be_type 2 and the bets_ fields mark a row of the shop table; popularity and credit are
		// stored as strings.
		return server.store.insert("taobao_shop", "be_id", shop);
	}

	/** Drags the list up to its end, as a finger scrolls it. */
	static void scrollToEnd(AbsListView list) {
		long time = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag starts 10 px above the bottom edge and moves up 40 px every 10 ms. It stops
		// early once the last item is visible, or after 60 moves.
		float y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 60 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y - 2400, 0));
		// Lets the next page's request and its answer run.
		idle();
	}

	/** Touches the letter on the city list's A–Z index and lets go. */
	private static void touchLetter(View index, String letter) {
		// The index has 27 rows: # and then A to Z. The touch lands mid-row; for example, N is row
		// 14, so y = 14.5 × height / 27.
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * index.getHeight() / 27;
		long time = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, y, 0));
		idle();
	}

	private ExploreActivity explore() {
		// Each call builds a new MainActivity, so stored state such as the chosen city is read
		// again.
		return (ExploreActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "发现");
	}

	/** A place of the type at the point. */
	private Map<String, Object> place(String type, String title, double latitude, double longitude) {
		Map<String, Object> place = new LinkedHashMap<String, Object>();
		place.put("be_type", type);
		place.put("be_title", title);
		place.put("be_icon", "");
		place.put("be_address", title + "的地址");
		place.put("be_phone", "0571-8800");
		place.put("be_desc", title + "的简介");
		place.put("be_latitude", String.valueOf(latitude));
		// Coordinates are stored as strings, as the server's rows hold them.
		place.put("be_longtitute", String.valueOf(longitude));
		return server.store.insert("business_entity", "be_id", place);
	}

	/** An event near the phone from start to end (unix seconds). */
	private Map<String, Object> event(String title, long start, long end) {
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("a_title", title);
		event.put("a_img", "");
		event.put("a_address", title + "的地址");
		event.put("a_phone", "0571-8801");
		event.put("a_desc", title + "的介绍");
		// Every event sits at 30.245, 120.17 unless a test changes a_latitude afterwards.
		event.put("a_latitude", "30.2450");
		event.put("a_longtitude", "120.1700");
		event.put("a_start_time", String.valueOf(start));
		event.put("a_end_time", String.valueOf(end));
		return server.store.insert("activity", "a_id", event);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of the views with that id under the view, one per line. */
	static String names(View view, int id) {
		// Views are gathered depth-first in child order, which matches the on-screen order of list
		// rows. Only rows that are laid out are found.
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		collect(view, id, found);
		StringBuilder sb = new StringBuilder();
		for (View name : found) {
			sb.append(((TextView) name).getText()).append('\n');
		}
		return sb.toString();
	}

	private static void collect(View view, int id, java.util.List<View> found) {
		// A view with the id is counted, and its children are still searched.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** Pulls the view down from its top and lets go, as a finger pulls to refresh. */
	static void pull(View view) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A move to y = 60, then to y = 600, drags 590 px from the top, far enough to trigger the
		// refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 10, 600, 0));
		// Runs the refresh's request and its answer.
		idle();
	}
}
