/*
 * Drives the app's friend screens end to end under Robolectric against the test server that
 * AppBase provides as `server`. Each test first seeds users, follows and albums straight into
 * `server.store`. It then opens screens from MainActivity and reads the rows back as the screen
 * draws them. Follow rows always come from `follow`, located collectors from `collector`, and rows
 * are read through `row`, `names` or `relations`. Results started for a reply are delivered by
 * hand with `receiveResult`, so the calling screen only sees the reply after that call. Several
 * checks read the store's relation or pair tables directly to confirm what a tap saved.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbenor.guquan.server.Store;
import com.selbenor.guquan.server.UserAssistApi;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.selbenor.guquan.widget.wheelview.WheelView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FriendTest extends AppBase {

	/** The Member tab lists the collectors nearest first, 20 a page, with distance and last visit; pull to refresh. */
	@Test
	public void browseNearbyCollectors() {
		// Twenty-one collectors against a page size of 20 leave exactly one for the second page.
		// Collector i sits at latitude 30.27 + 0.01·(i+1), so a higher i is always farther away.
		for (int i = 0; i < 21; i++) {
			collector("1370000" + (1000 + i), "泉友" + i, 30.27 + 0.01 * (i + 1), 600);
		}
		// A user with no stored position; the counts of 20 and then 21 show that he is never
		// listed.
		server.createUser("13700009999", "pw", "没定位过");
		MemberActivity member = (MemberActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "泉友");
		PullToRefreshListView pull = (PullToRefreshListView) member.findViewById(R.id.prl_member);
		ListView list = pull.getRefreshableView();
		assertEquals(20, list.getAdapter().getCount());
		// 泉友0 at 30.28 shows 1.11km, and 泉友19 at 30.47 shows 22.2…, which matches about 1.11 km
		// per 0.01 degree of latitude. 600 seconds since the last visit shows as 10分钟前.
		assertTrue(row(list, 0).startsWith("泉友0\n1.11km|10分钟前\n"));
		assertTrue(row(list, 19).startsWith("泉友19\n22.2"));

		// Scrolling so that rows 15 to 19 of 20 are visible puts the last row on screen, which
		// should load the next page. `idle` lets that request finish.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 15, 5, 20);
		idle();
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(row(list, 20).startsWith("泉友20\n"));

		// At 30.271, 60 seconds ago, the newcomer is nearer than 泉友0; he is expected at 0.11km and
		// 1分钟前.
		collector("13700008888", "新来的", 30.271, 60);
		pullDown(pull);
		// Pulling to refresh reloads only the first page, so the count drops back from 21 to 20
		// and the newcomer leads.
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("新来的\n0.11km|1分钟前\n"));
	}

	/** Filter by activity within an hour / a day, and the complex search by city (wheel or city screen). */
	@Test
	public void filterNearbyCollectors() {
		// The four activity ages are 10 minutes, 5 hours, 3 days and 20 days. Only 一周内 lives in
		// 宁波.
		collector("13700000001", "一小时内", 30.28, 600).put("u_city", "杭州");
		collector("13700000002", "一天内", 30.29, 5 * 3600).put("u_city", "杭州");
		collector("13700000003", "一周内", 30.30, 3 * 86400).put("u_city", "宁波");
		collector("13700000004", "很久前", 30.31, 20 * 86400).put("u_city", "杭州");
		MemberActivity member = (MemberActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "泉友");
		ListView list = ((PullToRefreshListView) member.findViewById(R.id.prl_member)).getRefreshableView();
		// With no filter all four show, ordered nearest first, which here is the same as
		// increasing latitude.
		assertEquals("一小时内,一天内,一周内,很久前", names(list));

		// Each filter replaces the previous one rather than narrowing it. The one-day filter
		// therefore brings back 一天内 after the one-hour filter hid it.
		filter(member, R.id.btn_active_recent_one_hour);
		assertEquals("一小时内", names(list));
		filter(member, R.id.btn_active_recent_one_day);
		assertEquals("一小时内,一天内", names(list));

		filter(member, R.id.btn_complex_search);
		assertEquals(View.VISIBLE, member.findViewById(R.id.timePicker1).getVisibility());
		((WheelView) member.findViewById(R.id.whv_province)).setCurrentItem(11);
		((WheelView) member.findViewById(R.id.whv_city)).setCurrentItem(1);
		// Confirming the wheels copies the chosen province and city into the two labels; the test
		// expects 浙江 and 宁波 for the items set above.
		click(member, R.id.btn_city_sure);
		assertEquals("浙江", ((TextView) member.findViewById(R.id.tv_province)).getText().toString());
		assertEquals("宁波", ((TextView) member.findViewById(R.id.tv_city)).getText().toString());
		click(member, R.id.btn_one_week);
		click(member, R.id.btn_go_search);
		// City 宁波 and a one-week window together leave only 一周内; 一小时内 is recent enough but lives
		// in 杭州.
		assertEquals("一周内", names(list));

		filter(member, R.id.btn_complex_search);
		click(member, R.id.tv_city);
		// The request is read before `next` opens the chooser, because its intent is needed to
		// hand the chooser's reply back with `receiveResult`.
		IntentForResult pick = shadowOf(member).peekNextStartedActivityForResult();
		CityChooseActivity city = next(member, CityChooseActivity.class);
		((android.widget.Spinner) city.findViewById(R.id.sp_province)).setSelection(11);
		idle();
		clickText(city, "确定");
		// The reply is passed back by hand, since the caller only sees the chosen city through
		// this call.
		shadowOf(member).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		click(member, R.id.btn_all_time);
		click(member, R.id.btn_go_search);
		// With no time limit, the expected rows are exactly the three collectors put in 杭州, the
		// 20-day-old one included.
		assertEquals("一小时内,一天内,很久前", names(list));
	}

	/** A tap on a collector asks for the login first; logged in, it opens his home page, without his private items. */
	@Test
	public void openCollectorHomePage() {
		Map<String, Object> li = collector("13700000001", "老李", 30.28, 600);
		li.put("u_province", "浙江");
		li.put("u_city", "杭州");
		li.put("u_signature_note", "只收宋钱");
		Map<String, Object> wang = collector("13700000002", "老王", 30.29, 600);
		// 老李 follows 老王, which the home page should count once as a follow and once as a friend.
		follow(li, wang);
		// One album with privacy 0 and one with privacy 2, each holding one item. The home page is
		// expected to count only one of them, as 他的藏品秀(1).
		for (String privacy : new String[] { "0", "2" }) {
			Map<String, Object> album = new LinkedHashMap<String, Object>();
			album.put("ia_u_id", li.get("u_id"));
			album.put("ia_privacy", privacy);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("i_u_id", li.get("u_id"));
			// `insert` hands back the stored row with its generated `ia_id`, which ties the item
			// to the album.
			item.put("i_ia_id", server.store.insert("item_album", "ia_id", album).get("ia_id"));
			item.put("i_thumb", "");
			server.store.insert("item", "i_id", item);
		}
		server.createUser("13800000001", "secret1", "我");
		MemberActivity member = (MemberActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "泉友");
		ListView list = ((PullToRefreshListView) member.findViewById(R.id.prl_member)).getRefreshableView();

		// The first tap happens logged out, so it opens the login screen instead of the home page.
		list.performItemClick(null, 0, 0);
		MineLoginActivity login = next(member, MineLoginActivity.class);
		type(login, R.id.et_phone_num, "13800000001");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		// A successful login closes the login screen. The same row tapped again then reaches the
		// home page.
		assertTrue(login.isFinishing());

		list.performItemClick(null, 0, 0);
		OtherUserHomePageActivity home = next(member, OtherUserHomePageActivity.class);
		assertEquals("老李", text(home, R.id.tv_nickname));
		assertEquals("浙江_杭州", text(home, R.id.tv_province_city));
		assertEquals("只收宋钱", text(home, R.id.tv_user_sign));
		assertEquals("1", text(home, R.id.tv_attention_count));
		assertEquals("他的藏品秀(1)", text(home, R.id.tv_his_item_album));
		assertEquals("他的好友(1)", text(home, R.id.tv_his_friend));
	}

	/** Follow and unfollow from my fans list and from his home page; the button shows the relation. */
	@Test
	public void followAndUnfollow() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(li, me);
		MyFriendsActivity fans = friends(Robolectric.buildActivity(MainActivity.class).setup().get(), "粉丝");
		ListView list = ((PullToRefreshListView) fans.findViewById(R.id.lv_friends_list)).getRefreshableView();
		assertEquals("老李\n聊天\n关注\n", row(list, 0));
		// `getView` builds a fresh row each call, so the button is fetched anew before every tap.
		// `idle` lets the follow request complete before the row is read again.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_attention).performClick();
		idle();
		assertEquals("老李\n聊天\n互相关注\n", row(list, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_attention).performClick();
		idle();
		assertEquals("老李\n聊天\n关注\n", row(list, 0));
		assertEquals("0", UserAssistApi.relation(server.store, me.get("u_id"), li.get("u_id")));

		list.performItemClick(null, 0, 0);
		OtherUserHomePageActivity home = next(fans, OtherUserHomePageActivity.class);
		TextView attention = (TextView) home.findViewById(R.id.btn_attention);
		assertEquals(home.getResources().getColor(R.color.color_to_attention), attention.getCurrentTextColor());
		click(home, R.id.btn_attention);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(home.getResources().getColor(R.color.color_has_already_attention), attention.getCurrentTextColor());
		assertEquals("2", UserAssistApi.relation(server.store, me.get("u_id"), li.get("u_id")));
		settings(home, R.id.btn_cancel_attention);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertEquals(home.getResources().getColor(R.color.color_to_attention), attention.getCurrentTextColor());
		assertEquals("0", UserAssistApi.relation(server.store, me.get("u_id"), li.get("u_id")));
	}

	/** A remark name for him, saved on the server and shown again when it is edited next. */
	@Test
	public void setRemarkName() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		follow(me, server.createUser("13700000001", "pw", "老李"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OtherUserHomePageActivity home = homePage(main);
		settings(home, R.id.btn_remark);
		// The request is read before `next` starts the remark screen, so that the reply can be
		// delivered with `receiveResult`.
		IntentForResult edit = shadowOf(home).peekNextStartedActivityForResult();
		RemarkFriendActivity remark = next(home, RemarkFriendActivity.class);
		type(remark, R.id.et_user_mark, "李老板");
		click(remark, R.id.btn_remark_submit);
		assertEquals("备注成功", ShadowToast.getTextOfLatestToast());
		click(remark, R.id.btn_back);
		// Back finishes the remark screen with a result, which is handed to the home page by hand.
		shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		settings(home, R.id.btn_remark);
		assertEquals("李老板", text(next(home, RemarkFriendActivity.class), R.id.et_user_mark));

		// A freshly opened home page must show the remark too, so it has to come back from the
		// server and not only from the returned intent.
		OtherUserHomePageActivity again = homePage(main);
		settings(again, R.id.btn_remark);
		assertEquals("李老板", text(next(again, RemarkFriendActivity.class), R.id.et_user_mark));
	}

	/** Hide and show his updates, put him on the blacklist and take him off; the menu offers the other way. */
	@Test
	public void hideUpdatesAndBlacklist() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		follow(me, li);
		OtherUserHomePageActivity home = homePage(Robolectric.buildActivity(MainActivity.class).setup().get());
		// `settings` returns the label from before the tap. The menu therefore offers 屏蔽 while
		// updates are shown, and the tap stores a forbid_status row for this pair.
		assertEquals("屏蔽他的动态", settings(home, R.id.btn_reject_status));
		assertNotNull(UserAssistApi.pair(server.store, "forbid_status", "fs", me.get("u_id"), li.get("u_id")));
		assertEquals("接受他的动态", settings(home, R.id.btn_reject_status));
		assertNull(UserAssistApi.pair(server.store, "forbid_status", "fs", me.get("u_id"), li.get("u_id")));

		// The blacklist works like hiding updates: one tap adds a row to black and the label
		// flips, and the next tap removes the row.
		assertEquals("加入黑名单", settings(home, R.id.btn_add_to_black));
		assertNotNull(UserAssistApi.pair(server.store, "black", "b", me.get("u_id"), li.get("u_id")));
		assertEquals("取消黑名单", settings(home, R.id.btn_add_to_black));
		assertNull(UserAssistApi.pair(server.store, "black", "b", me.get("u_id"), li.get("u_id")));
	}

	/** From his home page, his detail info, and his follows and fans as I relate to them. */
	@Test
	public void browseHisContent() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		li.put("u_interest", "古钱");
		li.put("u_realname", "李明");
		Map<String, Object> wang = server.createUser("13700000002", "pw", "老王");
		Map<String, Object> zhao = server.createUser("13700000003", "pw", "老赵");
		follow(li, wang);
		follow(me, zhao);
		follow(li, zhao);
		follow(me, li);
		OtherUserHomePageActivity home = homePage(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(home, "详细资料");
		UserInfoActivity info = next(home, UserInfoActivity.class);
		assertEquals("老李", text(info, R.id.tv_title));
		assertEquals("古钱", text(info, R.id.tv_favorite));
		assertEquals("李明", text(info, R.id.tv_true_name));

		// The follows and fans blocks each open the same list screen, filled with his follows or
		// his fans.
		click(home, R.id.login_after_attention_block);
		MyFriendsActivity his = next(home, MyFriendsActivity.class);
		assertEquals("他的好友", text(his, R.id.tv_title_name));
		ListView list = ((PullToRefreshListView) his.findViewById(R.id.lv_friends_list)).getRefreshableView();
		assertEquals("老赵\n聊天\n已关注\n", row(list, 0));
		assertEquals("老王\n聊天\n关注\n", row(list, 1));
		click(home, R.id.login_after_fans_block);
		list = ((PullToRefreshListView) next(home, MyFriendsActivity.class).findViewById(R.id.lv_friends_list)).getRefreshableView();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("我\n"));
	}

	/** My follows, fans and mutual friends from the Mine page, each with my relation. */
	@Test
	public void myFollowsFansAndMutualFriends() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> a = server.createUser("13700000001", "pw", "老李");
		Map<String, Object> b = server.createUser("13700000002", "pw", "老王");
		Map<String, Object> c = server.createUser("13700000003", "pw", "老赵");
		follow(me, a);
		follow(me, b);
		follow(a, me);
		follow(c, me);
		MyFriendsActivity friends = friends(Robolectric.buildActivity(MainActivity.class).setup().get(), "关注");
		ListView list = ((PullToRefreshListView) friends.findViewById(R.id.lv_friends_list)).getRefreshableView();
		assertEquals("老王 已关注,老李 互相关注", relations(list));
		click(friends, R.id.btn_my_fans);
		assertEquals("老赵 关注,老李 互相关注", relations(list));
		click(friends, R.id.btn_my_friends);
		assertEquals("老李 互相关注", relations(list));
	}

	/** Search users by nickname from the Member screen, and follow one of the results. */
	@Test
	public void searchUsers() {
		logIn("13800000001", "pw", "我");
		server.createUser("13700000001", "pw", "老李");
		server.createUser("13700000002", "pw", "王五");
		server.createUser("13700000003", "pw", "李四");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity member = tab(main, "泉友");
		clickText(member, "搜索");
		FriendSearchActivity search = next(member, FriendSearchActivity.class);
		// The nickname search for 李 finds 老李 and 李四 but not 王五.
		type(search, R.id.et_search, "李");
		// `clickExactly` taps only the view whose whole text is 搜索 and skips any other view whose
		// text merely contains it.
		clickExactly(search, "搜索");
		FriendSearchResultActivity result = next(search, FriendSearchResultActivity.class);
		assertEquals("搜索李", text(result, R.id.tv_title_name));
		ListView list = ((PullToRefreshListView) result.findViewById(R.id.lv_friends_list)).getRefreshableView();
		assertEquals("老李 关注,李四 关注", relations(list));
		// Following 李四 from the results changes only his row; 老李 keeps 关注.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_attention).performClick();
		idle();
		assertEquals("老李 关注,李四 已关注", relations(list));

		MyFriendsActivity friends = friends(main, "关注");
		// My follows list now holds only 李四, so the follow from the search results was saved.
		assertEquals("李四 已关注", relations(((PullToRefreshListView) friends.findViewById(R.id.lv_friends_list)).getRefreshableView()));
		click(friends, R.id.btn_search_friend);
		next(friends, FriendSearchActivity.class);
	}

	/** The address book's contacts, matched with the registered users: follow one, invite another by SMS. */
	@Test
	public void findFriendsInAddressBook() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		// PhoneContacts answers every contacts query the app makes under the contacts authority.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "找朋友");
		FindFriendsActivity find = next(mine, FindFriendsActivity.class);
		click(find, R.id.btn_user_tele_book);
		ListView list = ((PullToRefreshListView) find.findViewById(R.id.lv_find_friends_listview)).getRefreshableView();
		// Contact 李明's number 137 0000 0001 matches the registered 13700000001. The row shows it
		// as 老李 with the number without spaces, and offers 关注.
		assertEquals("关注\n老李\n13700000001\n", row(list, 0));
		// 张三's number is not registered, so his row offers 邀请 instead.
		assertEquals("邀请\n张三\n13900000009\n", row(list, 1));

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add_friend).performClick();
		idle();
		assertEquals("已关注\n老李\n13700000001\n", row(list, 0));
		assertEquals("1", UserAssistApi.relation(server.store, me.get("u_id"), li.get("u_id")));

		// The SIM is made ready before the invite tap, so the app goes on to the SMS intent
		// checked below.
		shadowOf((TelephonyManager) find.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_add_friend).performClick();
		Intent sms = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The invite is a view intent carrying the number in address and the text in sms_body.
		assertEquals("13900000009", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi,我在用钱币圈"));
	}

	/** The collectors around me, and the people my follows follow, most friends in common first. */
	@Test
	public void findFriendsNearbyAndMayKnow() {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> a = server.createUser("13700000001", "pw", "老李");
		Map<String, Object> b = server.createUser("13700000002", "pw", "老王");
		// 老赵 is the only one with a stored position, so the nearby list holds just him, at 1.1km.
		Map<String, Object> c = collector("13700000003", "老赵", 30.28, 60);
		Map<String, Object> d = server.createUser("13700000004", "pw", "老钱");
		follow(me, a);
		follow(me, b);
		follow(a, d);
		follow(a, c);
		follow(b, c);
		follow(b, me);
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "找朋友");
		FindFriendsActivity find = next(mine, FindFriendsActivity.class);
		ListView list = ((PullToRefreshListView) find.findViewById(R.id.lv_find_friends_listview)).getRefreshableView();
		click(find, R.id.btn_user_nearby);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("老赵\n1.1km\n"));

		click(find, R.id.btn_guess_you_know);
		// The rows are sorted by common friends, most first: 老赵 with 2 ahead of 老钱 with 1.
		assertEquals("老赵\n共有2共同好友\n关注\n", row(list, 0));
		assertEquals("老钱\n共有1共同好友\n关注\n", row(list, 1));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_attention).performClick();
		idle();
		assertEquals("老赵\n共有2共同好友\n已关注\n", row(list, 0));
		assertEquals("1", UserAssistApi.relation(server.store, me.get("u_id"), c.get("u_id")));
		// A tap on the avatar starts a screen for that row's user, passing his u_id.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_user_avatar).performClick();
		assertEquals(d.get("u_id"), shadowOf(find).getNextStartedActivity().getStringExtra("u_id"));
	}

	/** My QR card holds my link, shared as an image; the scanner opens the home page a scanned card names. */
	@Test
	public void showShareAndScanQrCard() throws Exception {
		Map<String, Object> me = logIn("13800000001", "pw", "我");
		Map<String, Object> li = server.createUser("13700000001", "pw", "老李");
		Activity mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		clickText(mine, "我的二维码名片");
		FindFriendsActivity find = next(mine, FindFriendsActivity.class);
		ImageView card = (ImageView) find.findViewById(R.id.iv_ar_code);
		// The card image is decoded back into text and must be this link with my u_id.
		assertEquals("guquan://userqrcode?u_id=" + me.get("u_id"), decode(((BitmapDrawable) card.getDrawable()).getBitmap()));
		click(find, R.id.btn_share_my_code);
		// `UMServiceFactory.shared` keeps every share in order, so the last entry is the one this
		// tap made. Its image file must hold the same link.
		UMImage shared = UMServiceFactory.shared.get(UMServiceFactory.shared.size() - 1).getShareImage();
		assertEquals("guquan://userqrcode?u_id=" + me.get("u_id"), decode(BitmapFactory.decodeFile(shared.getFile().getPath())));

		click(find, R.id.btn_scan_code);
		ScanQrcodeActivity scan = next(find, ScanQrcodeActivity.class);
		Camera camera = startCamera(scan);
		// A frame carrying another user's card link opens OtherUserHomePageActivity for that u_id.
		shadowOf(camera).invokePreviewCallback(frame(camera, "guquan://userqrcode?u_id=" + li.get("u_id")));
		Intent home = shadowOf(scan).getNextStartedActivity();
		assertEquals(OtherUserHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(li.get("u_id"), home.getStringExtra("u_id"));

		click(find, R.id.btn_scan_code);
		scan = next(find, ScanQrcodeActivity.class);
		camera = startCamera(scan);
		// Text that is not a card link is only shown on the scanner screen, after the 扫描结果：
		// prefix.
		shadowOf(camera).invokePreviewCallback(frame(camera, "http://coin.example/a"));
		assertEquals("扫描结果：http://coin.example/a", text(scan, R.id.textViewResult));
	}

	/** The phone's camera opens as the scanner's preview surface comes up; answers it. */
	private static Camera startCamera(ScanQrcodeActivity scan) {
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.sv_preview);
		// Calling `surfaceCreated` on each registered callback plays the surface coming up, which
		// is when the scanner opens its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The scanner keeps its camera in a private field named camera, read here by reflection.
		return ReflectionHelpers.getField(scan, "camera");
	}

	/** A preview frame (YUV, its luminance plane holding the QR code of text) of the camera's preview size. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at the full preview size, so each matrix cell maps to one luminance
		// byte.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// A YUV 4:2:0 frame holds width·height luminance bytes followed by half as many chroma
		// bytes. A 640×480 preview, for example, gives 460800 bytes, of which the first 307200 are
		// luminance. The chroma part stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0 and light ones 255, which is −1 as a Java byte.
				frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/**
	 * Reads the bitmap's ARGB pixels into a luminance source, binarizes them and decodes a QR
	 * code. ZXing throws if it finds none, which fails the test.
	 */
	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** The phone's address book: 老李 (registered, number written with spaces) and 张三. */
	public static class PhoneContacts extends PhoneProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses whatever columns the app asks for and fills the first two with name
			// and number. The app must therefore request the name column before the number column.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The number is written with spaces, and 张三's with hyphens. Matching to 13700000001
			// thus depends on the app stripping them.
			cursor.addRow(new Object[] { "李明", "137 0000 0001" });
			cursor.addRow(new Object[] { "张三", "139-0000-0009" });
			return cursor;
		}
	}

	/** A collector who last sent a position secondsAgo, at latitude lat (longitude as the phone's). */
	private Map<String, Object> collector(String phone, String nickname, double lat, long secondsAgo) {
		// Callers add fields such as u_city to the returned map later, as in
		// filterNearbyCollectors, and expect the server to see them.
		Map<String, Object> user = server.createUser(phone, "pw", nickname);
		user.put("u_last_location_latitude", String.valueOf(lat));
		user.put("u_last_location_longitude", "120.15");
		// `Store.now()` is a string of seconds. With secondsAgo 600, for example, the last visit
		// is now − 600, which the list shows as 10分钟前.
		user.put("u_last_visit_time", String.valueOf(Long.parseLong(Store.now()) - secondsAgo));
		return user;
	}

	/** a follows b. */
	private void follow(Map<String, Object> a, Map<String, Object> b) {
		// One attention row from a_u_id to a_to_u_id; follows in the opposite direction need a
		// second call.
		Map<String, Object> attention = new LinkedHashMap<String, Object>();
		attention.put("a_u_id", a.get("u_id"));
		attention.put("a_to_u_id", b.get("u_id"));
		attention.put("a_time", Store.now());
		server.store.insert("attention", "a_id", attention);
	}

	/** The Mine page's follows, fans or mutual friends (by the entry's text). */
	private static MyFriendsActivity friends(MainActivity main, String entry) {
		Activity mine = mine(main);
		clickText(mine, entry);
		return next(mine, MyFriendsActivity.class);
	}

	/** The home page of the first user I follow, from the Mine page. */
	private static OtherUserHomePageActivity homePage(MainActivity main) {
		MyFriendsActivity friends = friends(main, "关注");
		((PullToRefreshListView) friends.findViewById(R.id.lv_friends_list)).getRefreshableView().performItemClick(null, 0, 0);
		return next(friends, OtherUserHomePageActivity.class);
	}

	/** Taps the home page's settings menu entry; answers the entry's text. */
	private static String settings(OtherUserHomePageActivity home, int entry) {
		// The settings menu is the latest alert dialog. The entry is looked up in it after btn_set
		// opens it.
		click(home, R.id.btn_set);
		TextView button = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(entry);
		// The label is read before the tap, so the result is the action offered before the toggle
		// and not the one offered after it.
		String label = button.getText().toString();
		button.performClick();
		// `idle` lets the entry's request finish before the caller checks the store or the toasts.
		idle();
		return label;
	}

	/** Each row's nickname and follow button, comma separated. */
	private static String relations(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row's first line is the nickname and its last line is the follow button.
			// "老李\n聊天\n关注\n", for example, becomes "老李 关注".
			String[] texts = row(list, i).split("\n");
			sb.append(i == 0 ? "" : ",").append(texts[0]).append(" ").append(texts[texts.length - 1]);
		}
		return sb.toString();
	}

	/** Clicks the view whose text is exactly that. */
	private static void clickExactly(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, so the loop keeps
		// only an exact match.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// The first exact match is clicked. If none matches, nothing is clicked and no error
			// is raised.
			if (text.equals(((TextView) view).getText().toString())) {
				view.performClick();
				idle();
				return;
			}
		}
	}

	/** The Member screen's filter dialog, and its button. */
	private static void filter(MemberActivity member, int button) {
		// btn_select opens the filter dialog. The button is then looked up in the latest alert
		// dialog.
		click(member, R.id.btn_select);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		idle();
	}

	/** The user pulls the list down from its top and lets go. */
	private static void pullDown(PullToRefreshListView pull) {
		long now = SystemClock.uptimeMillis();
		// Down near the top at y 10, then moves to 60 and 900 before letting go at 900. The
		// 890-pixel drag is meant to go past the refresh threshold.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 900, 0));
		idle();
	}

	/** The texts of the list's row as the screen draws it. */
	private static String row(ListView list, int position) {
		// `getView` with no view to recycle builds the row afresh. Its text is the row's texts
		// joined by `texts`, with a newline after each.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The nicknames the list shows, comma separated. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The nickname is the first line of each row's text.
			sb.append(i == 0 ? "" : ",").append(row(list, i).split("\n")[0]);
		}
		return sb.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
