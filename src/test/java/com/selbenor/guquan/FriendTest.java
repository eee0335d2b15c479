package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.server.Store;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.selbenor.guquan.widget.wheelview.WheelView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendTest extends AppBase {

	/** Job 43: the Member tab lists the collectors nearest first, 20 a page, with distance and last visit; pull to refresh. */
	@Test
	public void browseNearbyCollectors() {
		for (int i = 0; i < 21; i++) {
			collector("1370000" + (1000 + i), "泉友" + i, 30.27 + 0.01 * (i + 1), 600);
		}
		server.createUser("13700009999", "pw", "没定位过");
		MemberActivity member = (MemberActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "泉友");
		PullToRefreshListView pull = (PullToRefreshListView) member.findViewById(R.id.prl_member);
		ListView list = pull.getRefreshableView();
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("泉友0\n1.11km|10分钟前\n"));
		assertTrue(row(list, 19).startsWith("泉友19\n22.2"));

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 15, 5, 20);
		idle();
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(row(list, 20).startsWith("泉友20\n"));

		collector("13700008888", "新来的", 30.271, 60);
		pullDown(pull);
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("新来的\n0.11km|1分钟前\n"));
	}

	/** Job 44: filter by activity within an hour / a day, and the complex search by city (wheel or city screen). */
	@Test
	public void filterNearbyCollectors() {
		collector("13700000001", "一小时内", 30.28, 600).put("u_city", "杭州");
		collector("13700000002", "一天内", 30.29, 5 * 3600).put("u_city", "杭州");
		collector("13700000003", "一周内", 30.30, 3 * 86400).put("u_city", "宁波");
		collector("13700000004", "很久前", 30.31, 20 * 86400).put("u_city", "杭州");
		MemberActivity member = (MemberActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "泉友");
		ListView list = ((PullToRefreshListView) member.findViewById(R.id.prl_member)).getRefreshableView();
		assertEquals("一小时内,一天内,一周内,很久前", names(list));

		filter(member, R.id.btn_active_recent_one_hour);
		assertEquals("一小时内", names(list));
		filter(member, R.id.btn_active_recent_one_day);
		assertEquals("一小时内,一天内", names(list));

		filter(member, R.id.btn_complex_search);
		assertEquals(android.view.View.VISIBLE, member.findViewById(R.id.timePicker1).getVisibility());
		((WheelView) member.findViewById(R.id.whv_province)).setCurrentItem(11);
		((WheelView) member.findViewById(R.id.whv_city)).setCurrentItem(1);
		click(member, R.id.btn_city_sure);
		assertEquals("浙江", ((TextView) member.findViewById(R.id.tv_province)).getText().toString());
		assertEquals("宁波", ((TextView) member.findViewById(R.id.tv_city)).getText().toString());
		click(member, R.id.btn_one_week);
		click(member, R.id.btn_go_search);
		assertEquals("一周内", names(list));

		filter(member, R.id.btn_complex_search);
		click(member, R.id.tv_city);
		IntentForResult pick = shadowOf(member).peekNextStartedActivityForResult();
		CityChooseActivity city = next(member, CityChooseActivity.class);
		((android.widget.Spinner) city.findViewById(R.id.sp_province)).setSelection(11);
		idle();
		clickText(city, "确定");
		shadowOf(member).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		click(member, R.id.btn_all_time);
		click(member, R.id.btn_go_search);
		assertEquals("一小时内,一天内,很久前", names(list));
	}

	/** Job 45: a tap on a collector asks for the login first; logged in, it opens his home page. */
	@Test
	public void openCollectorHomePage() {
		Map<String, Object> li = collector("13700000001", "老李", 30.28, 600);
		li.put("u_province", "浙江");
		li.put("u_city", "杭州");
		li.put("u_signature_note", "只收宋钱");
		Map<String, Object> wang = collector("13700000002", "老王", 30.29, 600);
		follow(li, wang);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_u_id", li.get("u_id"));
		item.put("i_thumb", "");
		server.store.insert("item", "i_id", item);
		server.createUser("13800000001", "secret1", "我");
		MemberActivity member = (MemberActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "泉友");
		ListView list = ((PullToRefreshListView) member.findViewById(R.id.prl_member)).getRefreshableView();

		list.performItemClick(null, 0, 0);
		MineLoginActivity login = next(member, MineLoginActivity.class);
		type(login, R.id.et_phone_num, "13800000001");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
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

	/** A collector who last sent a position secondsAgo, at latitude lat (longitude as the phone's). */
	private Map<String, Object> collector(String phone, String nickname, double lat, long secondsAgo) {
		Map<String, Object> user = server.createUser(phone, "pw", nickname);
		user.put("u_last_location_latitude", String.valueOf(lat));
		user.put("u_last_location_longitude", "120.15");
		user.put("u_last_visit_time", String.valueOf(Long.parseLong(Store.now()) - secondsAgo));
		return user;
	}

	/** a follows b. */
	private void follow(Map<String, Object> a, Map<String, Object> b) {
		Map<String, Object> attention = new LinkedHashMap<String, Object>();
		attention.put("a_u_id", a.get("u_id"));
		attention.put("a_to_u_id", b.get("u_id"));
		attention.put("a_time", Store.now());
		server.store.insert("attention", "a_id", attention);
	}

	/** The Member screen's filter dialog, and its button. */
	private static void filter(MemberActivity member, int button) {
		click(member, R.id.btn_select);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		idle();
	}

	/** The user pulls the list down from its top and lets go. */
	private static void pullDown(PullToRefreshListView pull) {
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 900, 0));
		idle();
	}

	/** The texts of the list's row as the screen draws it. */
	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The nicknames the list shows, comma separated. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(row(list, i).split("\n")[0]);
		}
		return sb.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
