/*
 * Robolectric tests of the Mine page's three saved lists: saved commodities, saved shops and
 * shop-browsing history. Each test writes favorite or visit rows straight into the server's store,
 * opens the list through open(), and checks the rows shown. It then opens one row, removes some
 * and clears the rest through clear(). The stored times grow with each insert, and the tests
 * expect the rows newest first. After each removal both the visible rows, through names() or
 * texts(), and the stored rows, through rowsOf(), are checked, so a change that reaches only the
 * screen or only the store fails.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;

import com.selbenor.guquan.bean.Item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My saved commodities and shops and my shop-browsing history, from the Mine page. */
public class SavedTest extends ShopBase {

	/** The saved commodities, newest first: open one, delete several, clear all. */
	@Test
	public void savedCommodities() {
		Map<String, Object> me = logIn("13900001421", "pw", "老孙");
		Map<String, Object> shop = shop(server.createUser("13900001422", "pw", "老钱"));
		// ids keeps the commodity ids in insertion order, so ids.get(2) is 大观通宝, the last one
		// saved and the first row shown.
		List<Object> ids = new ArrayList<Object>();
		for (String title : new String[] { "崇宁通宝", "淳熙元宝", "大观通宝" }) {
			Map<String, Object> item = commodity(shop, title);
			ids.add(item.get("i_id"));
			// favorite() stamps each row with one more than the row before it in the table, so the
			// three saves get increasing times in this loop's order.
			favorite("favorite_item", "fi", me, "fi_i_id", item.get("i_id"));
		}
		FavoriteItemActivity saved = open(FavoriteItemActivity.class, "收藏的商品");
		AbsListView list = (AbsListView) saved.findViewById(android.R.id.list);
		// Newest first, so the rows are the reverse of the loop's order.
		assertEquals("大观通宝\n淳熙元宝\n崇宁通宝\n", names(list, R.id.tv_name));
		// commodity() stores every price as "100", which the row shows with a currency sign.
		assertEquals("￥100\n", texts(list.getChildAt(0).findViewById(R.id.tv_price)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Item opened = (Item) next(saved, CommodityDetailActivity.class).getIntent().getSerializableExtra("item");
		assertEquals(ids.get(2), opened.getI_id());

		// The delete button puts the list in its edit state, and check() fails unless the check
		// buttons are then visible.
		click(saved, R.id.btn_delete);
		check(list, 0, R.id.btn_favorite_item_chebox);
		check(list, 2, R.id.btn_favorite_item_chebox);
		// Rows 0 and 2 (大观通宝 and 崇宁通宝) are ticked, so only ids.get(1) may stay, both on screen and
		// among the user's favorite rows.
		clickText(saved, "删除所选");
		assertEquals("淳熙元宝\n", names(list, R.id.tv_name));
		assertEquals("[" + ids.get(1) + "]", rowsOf("favorite_item", "fi_u_id", me, "fi_i_id"));
		clear(saved);
		assertEquals("暂无商品\n", texts(list));
		assertEquals("[]", rowsOf("favorite_item", "fi_u_id", me, "fi_i_id"));
	}

	/** The saved shops: open one, delete several (by a tap in the edit state and by the check button), clear all. */
	@Test
	public void savedShops() {
		Map<String, Object> me = logIn("13900001423", "pw", "老孙");
		List<Object> ids = new ArrayList<Object>();
		for (String owner : new String[] { "13900001424", "13900001425", "13900001426" }) {
			Map<String, Object> shop = shop(server.createUser(owner, "pw", "店主"));
			// substring(9) keeps the last two digits of the owner's number, so the titles are
			// 泉馆24, 泉馆25 and 泉馆26. The title is set on the map that insert returned, after the row
			// was stored.
			shop.put("be_title", "泉馆" + owner.substring(9));
			ids.add(shop.get("be_id"));
			favorite("favorite_business_entity", "fbe", me, "fbe_be_id", shop.get("be_id"));
		}
		FavoriteShopsActivity saved = open(FavoriteShopsActivity.class, "收藏的店铺");
		AbsListView list = (AbsListView) saved.findViewById(android.R.id.list);
		assertEquals("泉馆26\n泉馆25\n泉馆24\n", names(list, R.id.tv_shop_name));
		// Row 1 is 泉馆25, the second one saved, so the detail page must get ids.get(1).
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(ids.get(1), next(saved, ShopDetailActivity.class).getIntent().getStringExtra("be_id"));

		click(saved, R.id.btn_delete);
		// In the edit state a tap on the row ticks it, just as the check button does for row 2,
		// which leaves only 泉馆25.
		list.performItemClick(list.getChildAt(0), 0, 0);
		check(list, 2, R.id.btn_favorite_shop_chebox);
		clickText(saved, "删除所选");
		assertEquals("泉馆25\n", names(list, R.id.tv_shop_name));
		assertEquals("[" + ids.get(1) + "]", rowsOf("favorite_business_entity", "fbe_u_id", me, "fbe_be_id"));
		clear(saved);
		assertEquals("暂无收藏的店铺\n", texts(list));
		assertEquals("[]", rowsOf("favorite_business_entity", "fbe_u_id", me, "fbe_be_id"));
	}

	/**
	 * The shops this phone visited, newest first (another phone's visits not among them): open one, remove one
	 * by a long press, clear all after the confirm dialog.
	 */
	@Test
	public void browsingHistory() {
		logIn("13900001427", "pw", "老孙");
		Map<String, Object> first = shop(server.createUser("13900001428", "pw", "店主"));
		Map<String, Object> second = shop(server.createUser("13900001429", "pw", "店主"));
		second.put("be_title", "西湖泉社");
		// Visit rows carry a device id and no user. Two visits come from one device and one from
		// another, and the offsets 1, 2 and 3 set their order.
		visit(first, "860000000000001", 1);
		visit(second, "860000000000001", 2);
		visit(first, "860000000000002", 3);
		ViewHistoryActivity history = open(ViewHistoryActivity.class, "店铺浏览记录");
		AbsListView list = (AbsListView) history.findViewById(android.R.id.list);
		// The first device's visits are shown newest first: the second shop (time 2), then the
		// first (time 1). The other device's later visit is not shown.
		assertEquals("西湖泉社\n钱塘泉馆\n", names(list, R.id.tv_shop_name));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(first.get("be_id"), next(history, ShopDetailActivity.class).getIntent().getStringExtra("be_id"));

		// A long press opens the row's context menu, and its first item removes the 西湖泉社 visit.
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("钱塘泉馆\n", names(list, R.id.tv_shop_name));
		// Three rows became two, so only the removed visit left the store.
		assertEquals(2, server.store.table("business_entity_vist_history").size());

		clickText(history, "清空");
		// The tap alone changes nothing; the rows go only after the positive button of the confirm
		// dialog.
		assertEquals(2, server.store.table("business_entity_vist_history").size());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("暂无浏览记录\n", texts(list));
		// Only the other device's visit is left, so clearing removed just this device's rows.
		assertEquals("860000000000002", server.store.table("business_entity_vist_history").get(0).get("bev_device_id"));
	}

	// ---- helpers ----

	/** The Mine page's entry opened and loaded. */
	private <T extends android.app.Activity> T open(Class<T> screen, String entry) {
		// mine() builds a new MainActivity, so each open() starts from a fresh app. idle() runs
		// before returning because callers read the opened list at once.
		MineAfterLoginActivity mine = mine();
		clickText(mine, entry);
		T opened = next(mine, screen);
		idle();
		return opened;
	}

	/** Clears the list after its confirm dialog. */
	private static void clear(android.app.Activity screen) {
		// The browsing-history test repeats these steps inline because it asserts between the tap
		// and the confirm.
		clickText(screen, "清空");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The texts of the view with that id in each row shown. */
	static String names(AbsListView list, int id) {
		// A row without a view of that id adds nothing, so an empty-state row gives "" instead of
		// failing. Each row's text ends with a newline, as the assertions show.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			names.append(view == null ? "" : texts(view));
		}
		return names.toString();
	}

	/** Ticks the row's check button, shown in the edit state, in the row as the list draws it. */
	static void check(AbsListView list, int row, int button) {
		// getView(row, null, list) inflates a fresh row rather than reading the laid-out child, so
		// the row need not be on screen. Asserting VISIBLE first makes the test fail when the list
		// is not in its edit state.
		View check = list.getAdapter().getView(row, null, list).findViewById(button);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
	}

	/** The user's favorite of the thing, saved the given order. */
	private void favorite(String table, String prefix, Map<String, Object> user, String key, Object id) {
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put(prefix + "_u_id", user.get("u_id"));
		favorite.put(key, id);
		// The time is a fixed base plus the table's current size. On an empty table the first
		// favorite gets the base, the next base+1 and so on.
		favorite.put(prefix + "_time", String.valueOf(1420070400 + server.store.table(table).size()));
		server.store.insert(table, prefix + "_id", favorite);
	}

	/** The values under key of the user's rows of the table. */
	private String rowsOf(String table, String userKey, Map<String, Object> user, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : server.store.table(table)) {
			// The user's id is compared with equals against the row's value, so both must be of
			// the same type; other users' rows are skipped.
			if (user.get("u_id").equals(row.get(userKey))) {
				values.add(row.get(key));
			}
		}
		// List.toString gives "[a, b]", or "[]" when the user has no rows.
		return values.toString();
	}

	/**
	 * Stores a commodity of the shop with no category, pictures or thumbnail and the price "100".
	 * The stored map is returned so its i_id can be used.
	 */
	private Map<String, Object> commodity(Map<String, Object> shop, String title) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_be_id", shop.get("be_id"));
		item.put("icc_id", "");
		item.put("i_title", title);
		item.put("i_thumb", "");
		item.put("i_images", "");
		item.put("i_price", "100");
		return server.store.insert("shop_item", "i_id", item);
	}

	private void visit(Map<String, Object> shop, String device, int time) {
		Map<String, Object> visit = new LinkedHashMap<String, Object>();
		visit.put("bev_be_id", shop.get("be_id"));
		visit.put("bev_device_id", device);
		// Unlike favorite(), the caller picks the offset, so the visit order is set explicitly.
		// Every visit is stored with status "1".
		visit.put("bev_time", String.valueOf(1420070400 + time));
		visit.put("bev_status", "1");
		server.store.insert("business_entity_vist_history", "bev_id", visit);
	}
}
