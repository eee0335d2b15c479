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

import com.selbenor.guquan.server.Store;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ExploreTest extends AppBase {
	private long now;

	/** The Explore pages hold only the places and events each test adds. */
	@Before
	public void noPlaces() {
		server.store.table("business_entity").clear();
		server.store.table("activity").clear();
		server.store.table("taobao_shop").clear();
		now = Long.valueOf(Store.now());
	}

	/** Job 90: the located city, the nearby shops nearest first and the events with their state; pull to refresh. */
	@Test
	public void exploreNearby() {
		place("1", "河坊街泉馆", 30.2425, 120.1680);
		place("1", "武林钱币行", 30.2750, 120.1620);
		place("1", "沪上泉友斋", 31.2350, 121.4800);
		event("宋钱精品展", now - 3600, now + 86400);
		event("秋季交流会", now + 86400, now + 2 * 86400);
		event("去年的拍卖", now - 2 * 86400, now - 86400);
		ExploreActivity explore = explore();
		assertEquals("杭州市", text(explore, R.id.btn_city));
		assertEquals("武林钱币行\n河坊街泉馆\n", names(explore.findViewById(R.id.explore_shop_list), R.id.tv_shop_name));
		assertEquals("1.28km", text(((android.view.ViewGroup) explore.findViewById(R.id.explore_shop_list)).getChildAt(0),
				R.id.tv_distance));
		assertEquals("宋钱精品展\n正在进行\n秋季交流会\n即将开始\n", texts(explore.findViewById(R.id.explore_activity_list))
				.replaceAll("\\d{4}\\.\\d{2}\\.\\d{2}-\\d{4}\\.\\d{2}\\.\\d{2}\n", ""));

		place("1", "湖滨新店", 30.2700, 120.1550);
		pull(explore.findViewById(R.id.sv_explore));
		assertEquals("湖滨新店\n武林钱币行\n河坊街泉馆\n", names(explore.findViewById(R.id.explore_shop_list), R.id.tv_shop_name));
	}

	/** Job 91: a hot city, then a city found through the A–Z index; the title shows the choice, which outlasts a restart. */
	@Test
	public void chooseCity() {
		ExploreActivity explore = explore();
		click(explore, R.id.btn_city);
		IntentForResult hot = shadowOf(explore).peekNextStartedActivityForResult();
		ExploreCityChooseActivity cities = next(explore, ExploreCityChooseActivity.class);
		assertEquals("杭州市", text(cities, R.id.btn_current_city));
		idle();
		clickText(cities, "上海");
		assertEquals(1, shadowOf(cities).getResultCode());
		shadowOf(explore).receiveResult(hot.intent, 1, shadowOf(cities).getResultIntent());
		assertEquals("上海", text(explore, R.id.btn_city));

		click(explore, R.id.btn_city);
		IntentForResult listed = shadowOf(explore).peekNextStartedActivityForResult();
		cities = next(explore, ExploreCityChooseActivity.class);
		assertEquals("上海", text(cities, R.id.btn_current_city));
		touchLetter(cities.findViewById(R.id.my_list_view), "N");
		clickText(cities, "宁波");
		assertEquals(2, shadowOf(cities).getResultCode());
		shadowOf(explore).receiveResult(listed.intent, 2, shadowOf(cities).getResultIntent());
		assertEquals("宁波", text(explore, R.id.btn_city));

		place("1", "甬上泉馆", 29.8700, 121.5450);
		place("1", "河坊街泉馆", 30.2425, 120.1680);
		explore = explore();
		assertEquals("宁波", text(explore, R.id.btn_city));
		assertEquals("甬上泉馆\n", names(explore.findViewById(R.id.explore_shop_list), R.id.tv_shop_name));
	}

	// ---- helpers ----

	/** Touches the letter on the city list's A–Z index and lets go. */
	private static void touchLetter(View index, String letter) {
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * index.getHeight() / 27;
		long time = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, y, 0));
		idle();
	}

	private ExploreActivity explore() {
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
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		collect(view, id, found);
		StringBuilder sb = new StringBuilder();
		for (View name : found) {
			sb.append(((TextView) name).getText()).append('\n');
		}
		return sb.toString();
	}

	private static void collect(View view, int id, java.util.List<View> found) {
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
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 10, 600, 0));
		idle();
	}
}
