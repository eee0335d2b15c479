package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.widget.SwitchButton;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The jobs started from the More tab. */
public class MoreTest extends AppBase {

	/** Replay the intro; its go opens the main screen again. */
	@Test
	public void replayIntro() {
		Activity more = more();
		clickText(more, "新手引导");
		BirdManLeadActivity lead = next(more, BirdManLeadActivity.class);
		((ViewPager) lead.findViewById(R.id.vp_lead)).setCurrentItem(4);
		idle();
		click(lead, R.id.go);
		next(lead, MainActivity.class);
	}

	/** Log out: session, profile and chat login gone, the Mine tab shows the login page again. */
	@Test
	public void logOut() throws Exception {
		server.createUser("13800000011", "secret", "老赵");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity more = tab(main, "更多");
		assertEquals(View.GONE, more.findViewById(R.id.btn_login_out).getVisibility());
		MineLoginActivity login = (MineLoginActivity) mine(main);
		type(login, R.id.et_phone_num, "13800000011");
		type(login, R.id.et_password, "secret");
		click(login, R.id.btn_login);
		CommonConnnection chat = CommonConnnection.getInstance();
		// Chat login finishes off the test thread, so this polls up to 100 times at 100 ms, about
		// 10 seconds, before asserting; a slower login fails the assertion that follows.
		for (int i = 0; i < 100 && !chat.isAuthenticated(); i++) {
			Thread.sleep(100);
		}
		assertTrue(chat.isAuthenticated());

		// The logout button on the More tab becomes visible only after login; the tab is looked up
		// again to read it.
		assertEquals(View.VISIBLE, tab(main, "更多").findViewById(R.id.btn_login_out).getVisibility());
		click(more, R.id.btn_login_out);
		// An empty session, a null profile and a closed chat connection together show that logout
		// cleared every part of the login.
		assertEquals("", UserUtil.getMySession(app));
		assertNull(UserUtil.getMyUserProfile(app));
		assertFalse(chat.isConnected());
		assertEquals(View.GONE, more.findViewById(R.id.btn_login_out).getVisibility());
		assertTrue(mine(main) instanceof MineLoginActivity);
	}

	/** Privacy settings ask for a login; toggled switches are saved, the last toggle of one wins. */
	@Test
	public void privacySettings() {
		Activity more = more();
		clickText(more, "隐私与安全");
		// Without a login the entry raises an alert instead of opening the screen; alert() gives
		// its message.
		assertEquals("您还未登录，现在登录吗?", alert());
		logIn("13800000015", "secret", "老钱");
		clickText(more, "隐私与安全");
		ViewGroup rows = settings(next(more, PrivacyAndSecurityActivity.class));
		assertEquals("允许通过手机号找到我\n", texts(rows.getChildAt(2).findViewById(R.id.tv_label)));
		assertFalse(rows.getChildAt(2).findViewById(R.id.btn_set).isSelected());
		// Row 2 starts unselected and one click selects it, row 1 gets one click and ends
		// unselected, and row 0 gets two clicks and keeps its starting state, so the reloaded
		// screen must read [true, false, true].
		rows.getChildAt(2).findViewById(R.id.btn_set).performClick();
		rows.getChildAt(1).findViewById(R.id.btn_set).performClick();
		rows.getChildAt(0).findViewById(R.id.btn_set).performClick();
		rows.getChildAt(0).findViewById(R.id.btn_set).performClick();
		// The rows' context is cast to Activity, so Save is looked up on the settings screen
		// rather than on More.
		clickText((Activity) rows.getContext(), "保存");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		clickText(more, "隐私与安全");
		rows = settings(next(more, PrivacyAndSecurityActivity.class));
		assertEquals("[true, false, true]", switches(rows));
	}

	/** Push settings: one type off, then the master switch off, which turns every type off. */
	@Test
	public void pushSettings() {
		Map<String, Object> user = logIn("13800000016", "secret", "老孙");
		Activity more = more();
		clickText(more, "推送设置");
		ViewGroup rows = settings(next(more, SetPushCustomizationActivity.class));
		// Row 0 is the master switch and rows 1 to 4 are the message types, all on at first.
		assertEquals("消息推送总开关\n私信\n帖子回复\n@我的\n系统消息\n", texts(rows));
		assertEquals("[true, true, true, true, true]", switches(rows));
		// Turning off row 2 alone leaves the master switch and the other types on, as the reload
		// then shows.
		rows.getChildAt(2).findViewById(R.id.btn_set).performClick();
		clickText((Activity) rows.getContext(), "保存");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		clickText(more, "推送设置");
		rows = settings(next(more, SetPushCustomizationActivity.class));
		assertEquals("[true, true, false, true, true]", switches(rows));
		// Clicking the master switch off clears every type at once on screen, before anything is
		// saved.
		rows.getChildAt(0).findViewById(R.id.btn_set).performClick();
		assertEquals("[false, false, false, false, false]", switches(rows));
		clickText((Activity) rows.getContext(), "保存");

		clickText(more, "推送设置");
		assertEquals("[false, false, false, false, false]", switches(settings(next(more, SetPushCustomizationActivity.class))));
		// After saving, the user's server record holds the master switch as the string "0".
		assertEquals("0", user.get("u_push_total_switch"));
	}

	/** No share account is bound until the user signs in to one; bound and unbound, as shown again. */
	@Test
	public void bindShareAccounts() {
		Activity more = more();
		clickText(more, "分享账号设置");
		ShareAccountSetActivity set = next(more, ShareAccountSetActivity.class);
		idle();
		SwitchButton sina = (SwitchButton) set.findViewById(R.id.sb_sina_switch);
		// A checked Sina switch means no account is bound; clicking it with no signed-in account
		// gives the cancel toast and leaves it checked.
		assertTrue(sina.isChecked());
		sina.performClick();
		idle();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertTrue(sina.isChecked());

		Bundle account = new Bundle();
		account.putString("uid", "sina-17");
		account.putString("screen_name", "微博泉友");
		// Signing in to the share service first lets the next click bind this Sina account.
		UMServiceFactory.signIn(SHARE_MEDIA.SINA, account);
		sina.performClick();
		idle();
		clickText(more, "分享账号设置");
		set = next(more, ShareAccountSetActivity.class);
		idle();
		assertEquals("微博泉友\n", texts(set.findViewById(R.id.tv_sina_name)));
		// Once the screen is reopened the bound account's screen name shows and its switch reads
		// unchecked, while QQ, never bound, stays checked.
		assertFalse(((SwitchButton) set.findViewById(R.id.sb_sina_switch)).isChecked());
		assertTrue(((SwitchButton) set.findViewById(R.id.sb_qq_login)).isChecked());

		// Clicking the switch of a bound account unbinds it: the name clears, and the reopened
		// screen shows it checked again.
		set.findViewById(R.id.sb_sina_switch).performClick();
		idle();
		assertEquals("", texts(set.findViewById(R.id.tv_sina_name)));
		clickText(more, "分享账号设置");
		set = next(more, ShareAccountSetActivity.class);
		idle();
		assertTrue(((SwitchButton) set.findViewById(R.id.sb_sina_switch)).isChecked());
	}

	/** Clear the image cache, on disc and in memory. */
	@Test
	public void clearImageCache() throws Exception {
		Activity more = more();
		ImageLoader loader = ImageLoader.getInstance();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		String url = "http://" + com.selbenor.guquan.server.StandInServer.HOST + "/Uploads/1.jpg";
		// The memory key carries the bitmap's 4x4 size as a suffix; both caches are filled so the
		// test can see each one emptied.
		loader.getMemoryCache().put(url + "_4x4", bitmap);
		loader.getDiskCache().save(url, bitmap);
		assertTrue(loader.getDiskCache().get(url).exists());
		clickText(more, "清除缓存");
		assertEquals("清理完毕！", ShadowToast.getTextOfLatestToast());
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		assertFalse(loader.getDiskCache().get(url).exists());
	}

	/** About us, business cooperation and feedback pages; gq://goback closes the screen. */
	@Test
	public void aboutBusinessAndFeedbackPages() throws Exception {
		Activity more = more();
		// Each pair holds the row label, which also becomes the web screen's title, and the
		// sp_name of the site_page record whose sp_content must appear in the page.
		String[][] pages = { { "关于我们", "aboutus" }, { "商务合作", "businesscooperation" } };
		for (String[] page : pages) {
			clickText(more, page[0]);
			AppCommonWebActivity web = next(more, AppCommonWebActivity.class);
			assertEquals(page[0] + "\n", texts(web.findViewById(R.id.tv__title)));
			// The page is fetched directly from the URL the web view last loaded, so its HTML can
			// be searched.
			String html = read(loaded(web), null);
			assertTrue(html.contains((String) server.store.find("site_page", "sp_name", page[1]).get("sp_content")));
			goBack(web, html);
		}

		clickText(more, "意见反馈");
		AppCommonWebActivity feedback = next(more, AppCommonWebActivity.class);
		String form = read(loaded(feedback), null);
		// The greedy leading .* with (?s) spans line breaks and picks the last form action in the
		// page; it is then resolved against the page's URL, so a relative action becomes absolute.
		String action = new URL(new URL(loaded(feedback)), form.replaceAll("(?s).*<form action=\"([^\"]+)\".*", "$1"))
				.toString();
		MultipartEntity entity = new MultipartEntity();
		// The text is sent as a UTF-8 multipart part, so it must reach the feedback table
		// unchanged.
		entity.addPart("content", new StringBody("希望加上拍卖行情", Charset.forName("UTF-8")));
		String thanks = read(action, entity);
		assertTrue(thanks.contains("感谢您的反馈"));
		assertEquals("希望加上拍卖行情", server.store.table("feedback").get(0).get("fb_content"));
		goBack(feedback, thanks);
	}

	/** From More: scanning asks for a login first, then a user's card opens his home page. */
	@Test
	public void scanQrcode() throws Exception {
		Activity more = more();
		clickText(more, "扫一扫");
		next(more, MineLoginActivity.class);
		logIn("13800000054", "secret", "老周");
		clickText(more, "扫一扫");
		ScanQrcodeActivity scan = next(more, ScanQrcodeActivity.class);

		int size = 240;
		BitMatrix code = new QRCodeWriter().encode("guquan://userqrcode?u_id=42", BarcodeFormat.QR_CODE, size, size);
		// The frame is an NV21-sized buffer: for 240 it holds 57600 luminance bytes, 0 for a set
		// module and 255 otherwise, followed by 28800 chroma bytes left at zero.
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the frame so the scanner reads the buffer as 240 by 240.
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		scan.onPreviewFrame(frame, camera);
		// Decoding the card's u_id=42 starts the user's page with u_id "42".
		assertEquals("42", shadowOf(scan).getNextStartedActivity().getStringExtra("u_id"));
	}

	/** The market quotes the quotes host answers; a row tapped shows in the detail, falls in green. */
	@Test
	public void marketQuotes() {
		Activity more = more();
		clickText(more, "交易行情");
		TradeSituationActivity trade = next(more, TradeSituationActivity.class);
		idle();
		ListView list = (ListView) trade.findViewById(R.id.lv_trade_situation);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("100002\n8.21\n-4.53%\n5.93%\n", texts(list.getAdapter().getView(1, null, list)));
		// Before any tap the detail shows the first quote, 100001.
		assertEquals("100001\n", texts(trade.findViewById(R.id.tv_exchange_code)));

		// Position 1 with id 1 selects the second quote, 100002.
		list.performItemClick(null, 1, 1);
		Map<String, Object> quote = server.store.find("trade_situation", "exchange_code", "100002");
		assertEquals("100002\n", texts(trade.findViewById(R.id.tv_exchange_code)));
		assertEquals(quote.get("deal_num") + "\n", texts(trade.findViewById(R.id.tv_deal_num)));
		TextView rate = (TextView) trade.findViewById(R.id.tv_change_rate);
		// The quote's change is negative (-4.53%), so the rate is drawn in the decrease colour.
		assertEquals(trade.getResources().getColor(R.color.color_trade_situation_decrease), rate.getCurrentTextColor());
	}

	/** Invite friends through a channel of the share service. */
	@Test
	public void inviteFriends() {
		Activity more = more();
		clickText(more, "邀请好友");
		InviteActivity invite = next(more, InviteActivity.class);
		click(invite, R.id.btn_invite_weixin);
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
		// UMServiceFactory.shared records each share sent: exactly one went out, and its content
		// carries the share link.
		assertEquals(1, UMServiceFactory.shared.size());
		assertTrue(UMServiceFactory.shared.get(0).getShareContent().contains("http://www.sharesite.example/"));
	}

	/** The More tab of a new main screen. */
	private Activity more() {
		return tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "更多");
	}

	/** The rows of a privacy or push settings screen, once loaded. */
	private static ViewGroup settings(Activity screen) {
		// Rows load after the screen opens, so idle() runs before they are read; both settings
		// screens keep them in ll_privacy_item.
		idle();
		return (ViewGroup) screen.findViewById(R.id.ll_privacy_item);
	}

	/**
	 * Builds the same shape as List.toString from each row's btn_set: two rows, selected and not,
	 * give "[true, false]". With no rows it returns only "]".
	 */
	private static String switches(ViewGroup rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			sb.append(i == 0 ? "[" : ", ").append(rows.getChildAt(i).findViewById(R.id.btn_set).isSelected());
		}
		return sb.append("]").toString();
	}

	private static String loaded(AppCommonWebActivity web) {
		// The URL comes from the Robolectric shadow's record of the last load.
		return shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
	}

	/** The page carries gq://goback, which closes the screen. */
	private static void goBack(AppCommonWebActivity screen, String html) {
		assertTrue(html.contains("href=\"gq://goback\""));
		WebView web = (WebView) screen.findViewById(R.id.wv_web);
		// The link is handed to the view's client as a tap would hand it, after which the screen
		// must be finishing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gq://goback");
		assertTrue(screen.isFinishing());
	}

	/** A page of the stand-in server, as the web view gets it; with a form posted when entity is given. */
	private static String read(String url, MultipartEntity entity) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (entity != null) {
			// With a body to send, setDoOutput turns the request into a POST, and the Content-Type
			// carries the multipart boundary the body was written with.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			entity.writeTo(connection.getOutputStream());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
