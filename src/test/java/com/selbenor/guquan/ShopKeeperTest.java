/*
 * Robolectric tests of a shop owner's screens opened from the Mine page: commodities, categories,
 * notices and customer questions. Each test stores a shop for the logged-in user with shop(),
 * seeds rows straight into the server's store, then drives the screens. Screens started for result
 * are always handled in the same order: peek the request, take the opened activity with next(),
 * drive it, then hand its result code and intent back to the opener with receiveResult, followed
 * by idle(). Outcomes are checked both on screen, through names() and texts(), and in the store,
 * through rows() or find().
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.selbenor.guquan.bean.BusinessEntityComment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Keeping my shop, from the Mine page: commodities, categories, notices, questions. */
public class ShopKeeperTest extends ShopBase {

	/**
	 * Add a commodity with title, description, price, category and two pictures, the second the main one;
	 * then edit its price. The list reloads each time.
	 */
	@Test
	public void addAndEditCommodity() throws Exception {
		Map<String, Object> shop = shop(logIn("13900001411", "pw", "老钱"));
		// The category bar lists 全部 first and then the shop's categories.
		Map<String, Object> coins = category(shop, "古钱", 1);
		ShopItemActivity goods = goods(mine());
		assertEquals("全部\n古钱\n", texts(goods.findViewById(R.id.ll_category)));
		goods.findViewById(R.id.btn_add_new_item).performClick();
		// The request is peeked before next(), because its intent is needed at the end to hand the
		// add page's result back to the list.
		IntentForResult toAdd = shadowOf(goods).peekNextStartedActivityForResult();
		ShopItemAddActivity add = next(goods, ShopItemAddActivity.class);
		type(add, R.id.et_item_name, "崇宁通宝");
		type(add, R.id.et_item_desc, "折十大钱");
		type(add, R.id.et_price, "880");
		((View) add.findViewById(R.id.tv_item_category_name).getParent()).performClick();
		IntentForResult toCategory = shadowOf(add).peekNextStartedActivityForResult();
		ShopItemCategoryActivity categories = next(add, ShopItemCategoryActivity.class);
		idle();
		AdapterView<?> list = (AdapterView<?>) categories.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The picker's result goes back with RESULT_OK, and the chosen name then shows on the add
		// page.
		shadowOf(add).receiveResult(toCategory.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		assertEquals("古钱", text(add, R.id.tv_item_category_name));

		AdapterView<?> pictures = (AdapterView<?>) add.findViewById(R.id.gv_item_images);
		pictures.getChildAt(0).findViewById(R.id.btn_add).performClick();
		// Option 1 of the add-picture dialog starts an activity for result, which is answered with
		// two new JPEG files through images().
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(album.intent, Activity.RESULT_OK, images(picture(), picture()));
		idle();
		// Tapping the second picture makes it the main one. With the add cell's label and the ×
		// marks stripped, the labels read 设为主图 for the first picture and 主图 for the second.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		idle();
		assertEquals("设为主图\n主图\n", texts(pictures).replace("＋ 图片\n", "").replace("×\n", ""));
		clickText(add, "保存");
		assertTrue(add.isFinishing());
		Map<String, Object> item = server.store.find("shop_item", "i_title", "崇宁通宝");
		assertEquals(shop.get("be_id"), item.get("i_be_id"));
		assertEquals(coins.get("icc_id"), item.get("icc_id"));
		assertEquals("折十大钱", item.get("i_desc"));
		assertEquals("880", item.get("i_price"));
		// i_images holds the picture URLs joined by ';', and i_thumb is the main one, which must
		// have been uploaded under its URL's path.
		String[] images = ((String) item.get("i_images")).split(";");
		assertEquals(2, images.length);
		assertEquals(images[1], item.get("i_thumb"));
		assertTrue(server.store.uploads.containsKey(Uri.parse(images[1]).getPath()));
		shadowOf(goods).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		// Row 0 of this list is the add button, which shows no visible name, so only the new
		// commodity's name is read.
		AdapterView<?> items = items(goods);
		assertEquals("崇宁通宝\n", names(items));

		// Row 1 is therefore the first commodity, and tapping it opens the same add page in its
		// edit form.
		items.performItemClick(items.getChildAt(1), 1, 1);
		ShopItemAddActivity edit = next(goods, ShopItemAddActivity.class);
		assertEquals("编辑商品", text(edit, R.id.tv_title));
		assertEquals("古钱", text(edit, R.id.tv_item_category_name));
		type(edit, R.id.et_price, "960");
		clickText(edit, "保存");
		assertTrue(edit.isFinishing());
		// Only the price changes: the main picture stays, and i_images now has a ';' after each
		// URL, as in a;b;.
		assertEquals("960", item.get("i_price"));
		assertEquals(images[1], item.get("i_thumb"));
		assertEquals(images[0] + ";" + images[1] + ";", item.get("i_images"));
	}

	/** Manage the commodities: delete several, then clear all; the shop's list reloads. */
	@Test
	public void deleteCommodities() {
		Map<String, Object> shop = shop(logIn("13900001412", "pw", "老钱"));
		Map<String, Object> coins = category(shop, "古钱", 1);
		for (String title : new String[] { "崇宁通宝", "淳熙元宝", "大观通宝" }) {
			commodity(shop, coins, title);
		}
		ShopItemActivity goods = goods(mine());
		// commodity() times grow with the table, so the last one added is listed first.
		assertEquals("大观通宝\n淳熙元宝\n崇宁通宝\n", names(items(goods)));
		clickText(goods, "管理");
		IntentForResult toManage = shadowOf(goods).peekNextStartedActivityForResult();
		ManageShopItemActivity manage = next(goods, ManageShopItemActivity.class);
		AbsListView grid = (AbsListView) manage.findViewById(android.R.id.list);
		click(manage, R.id.btn_delete);
		// Rows 0 and 2 are 大观通宝 and 崇宁通宝, which leaves 淳熙元宝.
		check(grid, 0, R.id.btn_choose_button);
		check(grid, 2, R.id.btn_choose_button);
		clickText(manage, "删除所选");
		assertEquals("[淳熙元宝]", rows("shop_item", "i_be_id", shop, "i_title"));
		assertEquals(1, grid.getAdapter().getCount());

		clickText(manage, "清空");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[]", rows("shop_item", "i_be_id", shop, "i_title"));
		assertEquals("暂无可编辑商品\n", texts(grid));
		clickText(manage, "返回");
		shadowOf(goods).receiveResult(toManage.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		idle();
		// The manage page's result reloads the shop's list, which now shows no commodity name.
		assertEquals("", names(items(goods)));
	}

	/** Add, rename and delete categories; the shop's categories reload. */
	@Test
	public void setCategories() {
		Map<String, Object> shop = shop(logIn("13900001413", "pw", "老钱"));
		category(shop, "古钱", 1);
		ShopItemActivity goods = goods(mine());
		goods.findViewById(R.id.ll_category_set).performClick();
		IntentForResult toSet = shadowOf(goods).peekNextStartedActivityForResult();
		ItemCategorySetActivity set = next(goods, ItemCategorySetActivity.class);
		idle();
		AdapterView<?> list = (AdapterView<?>) set.findViewById(R.id.lv_item_category_list);
		assertEquals("古钱\n", names(list, R.id.tv_category_name));
		type(set, R.id.et_category_name, "银元");
		clickText(set, "添加");
		assertEquals("古钱\n银元\n", names(list, R.id.tv_category_name));

		// Row 0's edit button opens a rename dialog whose view is the EditText.
		list.getChildAt(0).findViewById(R.id.btn_edit).performClick();
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(rename).getView()).setText("宋钱");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("宋钱\n银元\n", names(list, R.id.tv_category_name));

		// Row 1 (银元) is deleted once its confirm dialog is accepted.
		list.getChildAt(1).findViewById(R.id.btn_close).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("宋钱\n", names(list, R.id.tv_category_name));
		assertEquals("[宋钱]", rows("shop_item_category", "icc_be_id", shop, "icc_name"));
		shadowOf(goods).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		idle();
		// The category bar reloads from the setting page's result.
		assertEquals("全部\n宋钱\n", texts(goods.findViewById(R.id.ll_category)));
	}

	/** Publish a notice, edit one, delete several, clear all. */
	@Test
	public void shopNotices() {
		Map<String, Object> shop = shop(logIn("13900001414", "pw", "老钱"));
		// With offsets 1 and 2, the later notice is listed first.
		notice(shop, "周六闭店", 1);
		notice(shop, "新到宋钱", 2);
		MineAfterLoginActivity mine = mine();
		clickText(mine, "店铺公告");
		ShopNoticeActivity notices = next(mine, ShopNoticeActivity.class);
		idle();
		AbsListView list = (AbsListView) notices.findViewById(android.R.id.list);
		assertEquals("新到宋钱\n周六闭店\n", names(list, R.id.tv_notice_content));

		// The button with id btn_delete_cancel opens the publish page, and on that page btn_delete
		// sends the notice.
		click(notices, R.id.btn_delete_cancel);
		IntentForResult toPublish = shadowOf(notices).peekNextStartedActivityForResult();
		AddShopNoticeActivity publish = next(notices, AddShopNoticeActivity.class);
		assertEquals("发布公告", text(publish, R.id.tv_title));
		type(publish, R.id.et_notice_content, "清钱八折");
		click(publish, R.id.btn_delete);
		assertTrue(publish.isFinishing());
		shadowOf(notices).receiveResult(toPublish.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		idle();
		assertEquals("清钱八折\n新到宋钱\n周六闭店\n", names(list, R.id.tv_notice_content));

		// Row 1 is 新到宋钱, and tapping it opens the same page in its edit form with the text filled
		// in.
		list.performItemClick(list.getChildAt(1), 1, 1);
		IntentForResult toEdit = shadowOf(notices).peekNextStartedActivityForResult();
		AddShopNoticeActivity edit = next(notices, AddShopNoticeActivity.class);
		assertEquals("新到宋钱", text(edit, R.id.et_notice_content));
		type(edit, R.id.et_notice_content, "新到一批宋钱");
		clickText(edit, "保存");
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新到一批宋钱", server.store.find("business_entity_annonce", "bea_content", "新到一批宋钱").get("bea_content"));
		shadowOf(notices).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();
		assertEquals("清钱八折\n新到一批宋钱\n周六闭店\n", names(list, R.id.tv_notice_content));

		click(notices, R.id.btn_delete);
		// Rows 0 and 2 are 清钱八折 and 周六闭店, which leaves the edited notice, the only row left in the
		// store as well.
		check(list, 0, R.id.btn_check);
		check(list, 2, R.id.btn_check);
		clickText(notices, "删除所选");
		assertEquals("新到一批宋钱\n", names(list, R.id.tv_notice_content));
		assertEquals(1, server.store.table("business_entity_annonce").size());
		clickText(notices, "清空");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("暂无公告\n", texts(list));
		assertTrue(server.store.table("business_entity_annonce").isEmpty());
	}

	/** Answer a customer's question; the answer shows in place of the reply box, and in the shop's detail. */
	@Test
	public void answerQuestion() {
		Map<String, Object> shop = shop(logIn("13900001415", "pw", "老钱"));
		Map<String, Object> buyer = server.createUser("13900001416", "pw", "老周");
		Map<String, Object> question = new LinkedHashMap<String, Object>();
		question.put("bec_be_id", shop.get("be_id"));
		question.put("bec_u_id", buyer.get("u_id"));
		question.put("bec_content", "崇宁通宝包真吗");
		// The question is stored with an empty reply, so its row shows the reply box.
		question.put("bec_create_time", String.valueOf(System.currentTimeMillis()));
		question.put("bec_reply_content", "");
		server.store.insert("business_entity_comment", "bec_id", question);
		MineAfterLoginActivity mine = mine();
		clickText(mine, "店铺交流");
		ShopCommentActivity questions = next(mine, ShopCommentActivity.class);
		idle();
		AbsListView list = (AbsListView) questions.findViewById(android.R.id.list);
		assertEquals("老周\n", names(list, R.id.tv_u_nickname));
		assertEquals("崇宁通宝包真吗\n", names(list, R.id.tv_content));
		EditText reply = (EditText) list.getChildAt(0).findViewById(R.id.et_reply);
		reply.setText("保真，可鉴定");
		// An Enter key-up on the box sends the reply. The row then shows the reply and hides the
		// box.
		reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("保真，可鉴定\n", names(list, R.id.tv_replay_content));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.et_reply).getVisibility());

		// The shop's detail page, started with be_id, must list the question with the reply now
		// stored.
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("be_id", (String) shop.get("be_id"))).setup().get();
		idle();
		AdapterView<?> asked = (AdapterView<?>) detail.findViewById(R.id.lv_questions);
		assertEquals("保真，可鉴定", ((BusinessEntityComment) asked.getAdapter().getItem(0)).getBec_reply_content());
	}

	// ---- helpers ----

	/** The Mine page's shop commodities, their categories loaded. */
	private static ShopItemActivity goods(MineAfterLoginActivity mine) {
		clickText(mine, "店铺商品");
		ShopItemActivity goods = next(mine, ShopItemActivity.class);
		idle();
		return goods;
	}

	/** The commodity list of the shop's commodities; its first row is the add button. */
	private static AdapterView<?> items(ShopItemActivity goods) {
		// The list is the view with id android.R.id.list inside lv_item_list.
		return (AdapterView<?>) goods.findViewById(R.id.lv_item_list).findViewById(android.R.id.list);
	}

	private static String names(AdapterView<?> items) {
		return names(items, R.id.tv_item_name);
	}

	/** The texts of the view with that id in each row shown. */
	private static String names(AdapterView<?> list, int id) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			// Unlike the names() of SavedTest, a view that is not VISIBLE adds nothing, so hidden
			// views in a row are skipped.
			names.append(view == null || view.getVisibility() != View.VISIBLE ? "" : texts(view));
		}
		return names.toString();
	}

	/** Ticks the row's check button, shown in the edit state, in the row as the list draws it. */
	private static void check(AbsListView list, int row, int button) {
		// A fresh row from the adapter lets a row that is off screen be ticked. The VISIBLE check
		// fails unless the edit state is on.
		View check = list.getAdapter().getView(row, null, list).findViewById(button);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
	}

	/** The values under key of the shop's rows of the table. */
	private String rows(String table, String shopKey, Map<String, Object> shop, String key) {
		java.util.List<Object> values = new java.util.ArrayList<Object>();
		for (Map<String, Object> row : server.store.table(table)) {
			// Rows are matched on the shop's be_id with equals. List.toString then gives, for
			// example, "[淳熙元宝]", or "[]" when no row is left.
			if (shop.get("be_id").equals(row.get(shopKey))) {
				values.add(row.get(key));
			}
		}
		return values.toString();
	}

	/**
	 * Stores a category of the shop with its seq as a string; the returned map carries the new
	 * icc_id.
	 */
	private Map<String, Object> category(Map<String, Object> shop, String name, int seq) {
		Map<String, Object> category = new LinkedHashMap<String, Object>();
		category.put("icc_be_id", shop.get("be_id"));
		category.put("icc_name", name);
		category.put("icc_seq", String.valueOf(seq));
		return server.store.insert("shop_item_category", "icc_id", category);
	}

	/** A commodity listed now, after those added before. */
	private Map<String, Object> commodity(Map<String, Object> shop, Map<String, Object> category, String title) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_be_id", shop.get("be_id"));
		item.put("icc_id", category.get("icc_id"));
		item.put("i_title", title);
		item.put("i_thumb", "");
		item.put("i_images", "");
		item.put("i_price", "100");
		// The time is a fixed base plus the size of the whole shop_item table, so each commodity
		// added gets one more than the one before, whichever shop it belongs to.
		item.put("i_create_time", String.valueOf(1420070400 + server.store.table("shop_item").size()));
		return server.store.insert("shop_item", "i_id", item);
	}

	private void notice(Map<String, Object> shop, String text, int time) {
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("bea_be_id", shop.get("be_id"));
		notice.put("bea_content", text);
		// The caller's offset sets the order, and notices with a later offset are listed first.
		notice.put("bea_create_time", String.valueOf(1420070400 + time));
		server.store.insert("business_entity_annonce", "bea_id", notice);
	}
}
