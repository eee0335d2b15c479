/*
 * Drives the shop screens reached from the Mine page under Robolectric against an in-memory server
 * store: applying for a shop, correcting a rejected application, paying the yearly fee, renewing
 * an expired shop and editing the shop profile. Each test logs in a fresh phone number and seeds
 * rows straight into server.store, an application through apply or an open shop through shop.
 * PersonalShopApi then moves that row's review or fee state before the Mine page is opened. The
 * app finishes each screen started for a result, and the test hands every result back by hand to
 * the screen that started it, innermost first; payPage repeats that chain for the fee page.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.server.PersonalShopApi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My shop, from the Mine page: applying, the fee, the profile. */
public class MyShopTest extends ShopBase {

	/**
	 * Apply to open a shop with name, address, phone, logo, licence, ID card and a position picked on the
	 * floating map; a missing logo or ID card is refused before anything is sent.
	 */
	@Test
	public void applyForShop() throws Exception {
		// The returned map is the user's row; its u_id is the key the application is looked up by
		// at the end.
		Map<String, Object> me = logIn("13900001401", "pw", "老钱");
		MineAfterLoginActivity mine = mine();
		assertEquals("您还没有店铺，提交店铺资料，审核通过并支付年费后即可开店", text(mine, R.id.tv_label_add_shop));
		assertEquals(View.GONE, mine.findViewById(R.id.ll_my_shop).getVisibility());
		click(mine, R.id.tv_label_add_shop);
		// Peeking leaves the started intent queued; it is kept so the state screen's result can be
		// handed back to the Mine page once the form is done.
		IntentForResult toState = shadowOf(mine).peekNextStartedActivityForResult();
		ShopStateDescActivity state = next(mine, ShopStateDescActivity.class);
		assertEquals("跳转到认证店铺页面", text(state, R.id.btn_next_handle));
		click(state, R.id.btn_next_handle);
		IntentForResult toAdd = shadowOf(state).peekNextStartedActivityForResult();
		AddShopActivity add = next(state, AddShopActivity.class);
		idle();
		type(add, R.id.et_shop_name, "钱塘泉馆");
		type(add, R.id.et_address, "河坊街108号");
		type(add, R.id.et_phone_call, "0571-8800");
		// The first submit has no logo yet, so it is refused with an alert before anything reaches
		// the store.
		clickText(add, "提交");
		assertEquals("请上传店标", alert());
		pick(add, R.id.btn_upload_file);
		clickText(add, "提交");
		// This submit lacks both the licence and the ID card, yet the alert names only the ID
		// card.
		assertEquals("请上传身份证", alert());
		pick(add, R.id.btn_upload_license_logo);
		pick(add, R.id.btn_upload_identify);
		// pickOnMap taps the form's small map, then the same position on the floating map it
		// opens, and confirms; 30.25 and 120.17 come back below as the stored strings.
		pickOnMap(add, ((MapView) add.findViewById(R.id.mv_bmapview)), new LatLng(30.25, 120.17));
		clickText(add, "提交");
		// A complete submit finishes the form, which is what lets its result travel back up the
		// chain below.
		assertTrue(add.isFinishing());

		// Every stored field is a string, the coordinates included, so they are compared as
		// "30.25" and "120.17".
		Map<String, Object> apply = server.store.find("person_shop_apply", "psa_u_id", me.get("u_id"));
		assertEquals("钱塘泉馆", apply.get("psa_shop_name"));
		assertEquals("河坊街108号", apply.get("psa_address"));
		assertEquals("0571-8800", apply.get("psa_phone"));
		assertEquals("30.25", apply.get("psa_latitude"));
		assertEquals("120.17", apply.get("psa_longtitude"));
		for (String picture : new String[] { "psa_icon", "psa_license_pic", "psa_idcard_pic" }) {
			assertTrue(picture, ((String) apply.get(picture)).startsWith("http://"));
		}
		// Results go back in reverse order of opening: the form's to the state screen, which
		// finishes on it, then the state screen's to the Mine page, whose label then reads as in
		// review.
		shadowOf(state).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(state.isFinishing());
		shadowOf(mine).receiveResult(toState.intent, shadowOf(state).getResultCode(), shadowOf(state).getResultIntent());
		idle();
		assertEquals("店铺资料已提交，正在审核中", text(mine, R.id.tv_label_add_shop));
	}

	/** A rejected application shows the reviewer's comment; it is edited and sent to review again. */
	@Test
	public void editRejectedApplication() throws Exception {
		Map<String, Object> me = logIn("13900001402", "pw", "老钱");
		Map<String, Object> apply = apply(me);
		// The seeded application is rejected with a reviewer's comment, which the state screen
		// must show in tv_opinion.
		PersonalShopApi.review(server.store, me.get("u_id"), false, "店标看不清，请重新上传");
		MineAfterLoginActivity mine = mine();
		assertEquals("店铺资料审核未通过，请修改后重新提交", text(mine, R.id.tv_label_add_shop));
		ShopStateDescActivity state = shopState(mine);
		assertEquals("店标看不清，请重新上传", text(state, R.id.tv_opinion));
		assertEquals("重新编辑店铺信息", text(state, R.id.btn_next_handle));
		click(state, R.id.btn_next_handle);
		AddShopActivity add = next(state, AddShopActivity.class);
		// The edit form opens prefilled from the stored application, as the title and field checks
		// show.
		idle();
		assertEquals("编辑店铺资料", text(add, R.id.tv_title));
		assertEquals("钱塘泉馆", text(add, R.id.et_shop_name));
		assertEquals("河坊街108号", text(add, R.id.et_address));
		type(add, R.id.et_shop_name, "钱塘古泉馆");
		// Only the logo is replaced; the ID card and coordinates stay as seeded, so the checks
		// below tell a kept field from a re-uploaded one.
		pick(add, R.id.btn_upload_file);
		clickText(add, "提交");
		assertTrue(add.isFinishing());
		// The row returned by insert shows the edit, so the store changes that same map in place.
		assertEquals("钱塘古泉馆", apply.get("psa_shop_name"));
		// "0" is the status the seeded application started with, so resending puts it back into
		// review.
		assertEquals("0", apply.get("psa_status"));
		// The logo URL must differ from the seeded one after the new upload, while the untouched
		// ID card keeps its seeded URL.
		assertFalse("http://a.example/logo.jpg".equals(apply.get("psa_icon")));
		assertEquals("http://a.example/id.jpg", apply.get("psa_idcard_pic"));
		assertEquals("30.25", apply.get("psa_latitude"));
	}

	/**
	 * The approved shop's fee page answers unpaid and its cancel brings the user back with the shop unpaid;
	 * once the billing service reports the fee paid, the Mine page shows the open shop.
	 */
	@Test
	public void payShopFee() throws Exception {
		Map<String, Object> me = logIn("13900001403", "pw", "老钱");
		apply(me);
		// Approval makes the state screen's button lead to the fee page.
		PersonalShopApi.review(server.store, me.get("u_id"), true, "资料齐全");
		MineAfterLoginActivity mine = mine();
		assertEquals("店铺资料审核已通过，支付年费后即可开店", text(mine, R.id.tv_label_add_shop));
		// Leaving by the cancel link changes nothing: the label stays and no business_entity row
		// exists for the owner yet.
		payPage(mine, "跳转到付费页面", "gq://paycancel");
		assertEquals("店铺资料审核已通过，支付年费后即可开店", text(mine, R.id.tv_label_add_shop));
		assertNull(server.store.find("business_entity", "be_owner_u_id", me.get("u_id")));

		// Only after feePaid does the fee page offer the success link; following it returns to the
		// Mine page, which hides the label, shows the shop panel and now has a business_entity
		// titled with the applied name.
		PersonalShopApi.feePaid(server.store, me.get("u_id"));
		payPage(mine, "跳转到付费页面", "gq://paysuccess");
		assertEquals(View.GONE, mine.findViewById(R.id.tv_label_add_shop).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_my_shop).getVisibility());
		assertEquals("钱塘泉馆", server.store.find("business_entity", "be_owner_u_id", me.get("u_id")).get("be_title"));
	}

	/** Renewal: an expired shop's renewal page answers unpaid until the fee is paid; then the shop runs again. */
	@Test
	public void renewExpiredShop() throws Exception {
		Map<String, Object> me = logIn("13900001404", "pw", "老钱");
		Map<String, Object> shop = shop(me);
		// be_expire is in epoch seconds, as the check at the end compares it, and this value makes
		// the Mine page report the shop expired.
		shop.put("be_expire", "1420070400");
		MineAfterLoginActivity mine = mine();
		assertEquals("您的店铺已到期，续费后继续营业", text(mine, R.id.tv_label_add_shop));
		// The renewal page names the shop, and cancelling leaves it expired.
		String page = payPage(mine, "跳转到续费页面", "gq://paycancel");
		assertTrue(page, page.contains("店铺：钱塘泉馆"));
		assertEquals("您的店铺已到期，续费后继续营业", text(mine, R.id.tv_label_add_shop));

		PersonalShopApi.feePaid(server.store, me.get("u_id"));
		payPage(mine, "跳转到续费页面", "gq://paysuccess");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_my_shop).getVisibility());
		// Paying pushes be_expire past the current time in seconds; the seeded map is read since
		// the store updates it in place.
		assertTrue(Long.parseLong((String) shop.get("be_expire")) > System.currentTimeMillis() / 1000);
	}

	/** Edit the shop's name, address and phone, its logo from the gallery and its position on the map. */
	@Test
	public void editShopProfile() throws Exception {
		Map<String, Object> shop = shop(logIn("13900001405", "pw", "老钱"));
		MineAfterLoginActivity mine = mine();
		clickText(mine, "店铺资料");
		MyShopActivity profile = next(mine, MyShopActivity.class);
		idle();
		assertEquals("钱塘泉馆", text(profile, R.id.et_shop_name));
		// The profile opens read-only; btn_edit enables its fields for typing.
		assertFalse(profile.findViewById(R.id.et_shop_name).isEnabled());
		click(profile, R.id.btn_edit);
		type(profile, R.id.et_shop_name, "钱塘古泉馆");
		type(profile, R.id.et_shop_address, "河坊街9号");
		type(profile, R.id.et_phone_call, "0571-8801");

		click(profile, R.id.ib_shop_logo);
		// The logo button opens a chooser dialog; item 1 starts the album screen, whose result is
		// then faked with a picked picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, images(picture()));
		idle();
		// The logo is uploaded at once, before saving: be_icon already holds an http URL, and the
		// bytes stored under its path must be one JPEG.
		assertTrue(((String) shop.get("be_icon")).startsWith("http://"));
		assertOneJpeg(server.store.uploads.get(Uri.parse((String) shop.get("be_icon")).getPath()));

		// Tapping the location field opens the floating map in rl_fragment_container; its own
		// MapView takes the tap and btn_ok confirms.
		click(profile, R.id.et_location);
		ViewGroup floating = (ViewGroup) profile.findViewById(R.id.rl_fragment_container);
		((MapView) floating.findViewById(R.id.mv_bmapview)).getMap().performMapClick(new LatLng(30.26, 120.18));
		floating.findViewById(R.id.btn_ok).performClick();
		idle();
		// The field shows longitude before latitude: 120.18 then 30.26.
		assertEquals("经度: 120.18纬度:30.26", text(profile, R.id.et_location));
		// Saving writes the text fields and the picked position to the shop row and toasts
		// success.
		click(profile, R.id.btn_save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("钱塘古泉馆", shop.get("be_title"));
		assertEquals("河坊街9号", shop.get("be_address"));
		assertEquals("0571-8801", shop.get("be_phone"));
		assertEquals("30.26", shop.get("be_latitude"));
		assertEquals("120.18", shop.get("be_longtitute"));
	}

	// ---- helpers ----

	/** The Mine page's shop state opened. */
	private static ShopStateDescActivity shopState(MineAfterLoginActivity mine) {
		// The intent is not kept, so callers of this helper never hand the state screen's result
		// back.
		click(mine, R.id.tv_label_add_shop);
		return next(mine, ShopStateDescActivity.class);
	}

	/**
	 * From the Mine page's shop state through its button to the fee page, which is read from the server and left by
	 * its link; the results come back to the Mine page. Answers the page.
	 */
	private String payPage(MineAfterLoginActivity mine, String button, String link) throws Exception {
		click(mine, R.id.tv_label_add_shop);
		IntentForResult toState = shadowOf(mine).peekNextStartedActivityForResult();
		ShopStateDescActivity state = next(mine, ShopStateDescActivity.class);
		assertEquals(button, text(state, R.id.btn_next_handle));
		click(state, R.id.btn_next_handle);
		IntentForResult toPay = shadowOf(state).peekNextStartedActivityForResult();
		ShopPayActivity pay = next(state, ShopPayActivity.class);
		WebView web = (WebView) pay.findViewById(R.id.wv_pay_container);
		// The pay screen's web view loads a page of the shop service; the same URL with https
		// swapped for http is passed to page() to read its HTML.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.shop-service.example/Mobile/"));
		String page = page(url.replace("https://", "http://"));
		assertTrue(page, page.contains("href=\"" + link + "\""));
		assertFalse(page, page.contains(link.equals("gq://paycancel") ? "gq://paysuccess" : "gq://paycancel"));
		// The link is fed to the WebViewClient as a tap would be, and that alone must finish the
		// pay screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertTrue(pay.isFinishing());
		// Results go back pay to state, then state to Mine, the reverse of the order the screens
		// were opened in.
		shadowOf(state).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		shadowOf(mine).receiveResult(toState.intent, shadowOf(state).getResultCode(), shadowOf(state).getResultIntent());
		idle();
		return page;
	}

	/** The user's application for a shop, in review. */
	private Map<String, Object> apply(Map<String, Object> user) {
		// Seeds an application with the same values applyForShop submits, an empty licence picture
		// and status "0"; the row insert returns is the one the store keeps and later updates.
		Map<String, Object> apply = new LinkedHashMap<String, Object>();
		apply.put("psa_u_id", user.get("u_id"));
		apply.put("psa_shop_name", "钱塘泉馆");
		apply.put("psa_address", "河坊街108号");
		apply.put("psa_phone", "0571-8800");
		apply.put("psa_latitude", "30.25");
		apply.put("psa_longtitude", "120.17");
		apply.put("psa_icon", "http://a.example/logo.jpg");
		apply.put("psa_license_pic", "");
		apply.put("psa_idcard_pic", "http://a.example/id.jpg");
		apply.put("psa_status", "0");
		apply.put("psa_audit_opinion", "");
		apply.put("psa_be_id", "");
		return server.store.insert("person_shop_apply", "psa_id", apply);
	}

	/** Picks a new picture in the album for the upload button. */
	private void pick(Activity screen, int button) throws Exception {
		click(screen, button);
		// The album intent is taken off the queue and its screen never built; the button's result
		// is faked with images(picture()).
		IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, images(picture()));
		idle();
	}

	/** Taps the map, which opens the floating map, taps the position there and confirms it. */
	private static void pickOnMap(Activity screen, MapView map, LatLng position) {
		// The first tap on the form's map only opens the floating map; the position is then picked
		// on the floating map's own MapView.
		map.getMap().performMapClick(position);
		idle();
		ViewGroup floating = (ViewGroup) screen.findViewById(R.id.rl_fragment_container);
		((MapView) floating.findViewById(R.id.mv_bmapview)).getMap().performMapClick(position);
		floating.findViewById(R.id.btn_ok).performClick();
		idle();
	}
}
