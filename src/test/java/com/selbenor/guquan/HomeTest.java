/*
 * Tests the Home tab under Robolectric: the advert gallery with its dots, the strip of public
 * items, the entry buttons, and the system announcements with their read marks. The tests seed
 * albums, items and messages into server.store, open MainActivity's 首页 tab and follow the screens
 * that taps start. opened() and started() treat the started intent differently: opened() only
 * peeks at it and then goes into that screen, while started() takes it off and checks its class,
 * for screens the test does not enter.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.bean.Advertisement;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Home tab: its page, its entries and the system announcements. */
public class HomeTest extends AppBase {

	/**
	 * The Home page: the adverts of the gallery show their served pictures with a dot each, the newest public
	 * items show below; each entry opens its screen, those of my own things through the login page first.
	 */
	@Test
	public void homePage() {
		Map<String, Object> owner = server.createUser("13900001101", "pw", "老孙");
		// The album with privacy 0 gives the item expected on Home; the one with privacy 2 gives
		// an item that is not expected there.
		Map<String, Object> item = item(album(owner, "0"), "崇宁通宝", server.store.upload(new byte[] { 1 }));
		item(album(owner, "2"), "私藏", server.store.upload(new byte[] { 2 }));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = tab(main, "首页");
		assertTrue(home instanceof HomeActivity);

		// Gallery is named in full since it is not imported.
		Adapter ads = ((android.widget.Gallery) home.findViewById(R.id.sg_adv_gallery)).getAdapter();
		assertEquals(3, ads.getCount());
		// The first two adverts' top-left pixels must equal the pictures served for them, which
		// shows each bitmap was loaded.
		assertEquals(0xffb0322a, ((Advertisement) ads.getItem(0)).getBitmap().getPixel(0, 0));
		assertEquals(0xff2a6ab0, ((Advertisement) ads.getItem(1)).getBitmap().getPixel(0, 0));
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.ll_order_dot);
		assertEquals(3, dots.getChildCount());
		// One dot per advert, the first selected for the first picture.
		assertTrue(dots.getChildAt(0).isSelected());
		ViewGroup items = (ViewGroup) home.findViewById(R.id.ll_item);
		assertEquals(View.VISIBLE, items.getVisibility());
		// Each strip cell is tagged bottomitem<position>_<item id>; the second cell has no tag, so
		// the private item has no cell there.
		assertEquals("bottomitem0_" + item.get("i_id"), items.getChildAt(0).getTag());
		assertEquals(null, items.getChildAt(1).getTag());
		items.performClick();
		next(home, AlbumListActivity.class);

		assertEquals(GradeCoinQueryListActivity.class, opened(home, "评级币查询").getClass());
		assertEquals(ArticleListActivity.class, opened(home, "文章").getClass());
		assertEquals(SystemMessageActivity.class, opened(home, "系统消息").getClass());
		// Without a session each of these entries starts MineLoginActivity, carrying
		// HomeActivity's class as toLoginActivity.
		for (String entry : new String[] { "我的关注", "我的圈子", "我的藏品", "我的帖子" }) {
			clickText(home, entry);
			Intent login = shadowOf(home).getNextStartedActivity();
			assertEquals(MineLoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(HomeActivity.class, login.getSerializableExtra("toLoginActivity"));
		}

		logIn("13900001102", "pw", "老李");
		// Once logged in the same entries start their screens directly; the follows screen gets
		// type attention and the posts screen threadType user_owner.
		assertEquals("attention", started(home, "我的关注", MyFriendsActivity.class).getStringExtra("type"));
		started(home, "我的圈子", UserJoinGroupActivity.class);
		started(home, "我的藏品", AlbumListActivity.class);
		assertEquals("user_owner", started(home, "我的帖子", UserRelationThreadActivity.class).getStringExtra("threadType"));
	}

	/** The announcements from Home, newest first; one opened is read, and shows so on return. */
	@Test
	public void readSystemAnnouncements() {
		logIn("13900001103", "pw", "老周");
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("sm_a_id", "0");
		notice.put("sm_title", "春节期间客服安排");
		notice.put("sm_content", "除夕至初三客服暂停，其间的留言节后统一回复。");
		// The notice's time is now in seconds, so it sorts ahead of the two other messages
		// expected in the list.
		notice.put("sm_add_time", String.valueOf(System.currentTimeMillis() / 1000));
		server.store.insert("system_message", "sm_id", notice);
		Activity home = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "首页");
		SystemMessageActivity messages = (SystemMessageActivity) opened(home, "系统消息");
		ListView list = list(messages, R.id.lv_system_message_list);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("春节期间客服安排", ((TextView) first.findViewById(R.id.tv_message)).getText().toString());
		// An unread message shows the btn_is_read mark.
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_is_read).getVisibility());

		list.performItemClick(null, 0, 0);
		SystemMessageDetailActivity detail = next(messages, SystemMessageDetailActivity.class);
		assertEquals("春节期间客服安排", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("除夕至初三客服暂停，其间的留言节后统一回复。",
				((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

		SystemMessageActivity again = (SystemMessageActivity) opened(home, "系统消息");
		ListView reloaded = list(again, R.id.lv_system_message_list);
		// Reopening builds a new list: the opened notice now has its mark hidden as INVISIBLE,
		// while the next one still shows it.
		assertEquals(View.INVISIBLE, reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.btn_is_read)
				.getVisibility());
		assertEquals(View.VISIBLE, reloaded.getAdapter().getView(1, null, reloaded).findViewById(R.id.btn_is_read)
				.getVisibility());
	}

	/** Taps the Home entry and starts the screen it opens. */
	private static Activity opened(Activity home, String entry) {
		clickText(home, entry);
		// peek leaves the intent queued; its class name tells next() which screen to expect.
		Intent intent = shadowOf(home).peekNextStartedActivity();
		try {
			return next(home, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded becomes a test failure.
			throw new AssertionError(e);
		}
	}

	/** Taps the Home entry; answers the intent of the screen it starts, which must be of that class. */
	private static Intent started(Activity home, String entry, Class<?> screen) {
		clickText(home, entry);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static ListView list(Activity activity, int id) {
		// The id is a pull-to-refresh wrapper, so the ListView is its inner refreshable view.
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Inserts an album of owner with the given privacy and answers the stored row, whose ia_id
	 * item() then uses.
	 */
	private Map<String, Object> album(Map<String, Object> owner, String privacy) {
		Map<String, Object> album = new LinkedHashMap<String, Object>();
		album.put("ia_u_id", owner.get("u_id"));
		album.put("ia_title", "宋钱");
		album.put("ia_privacy", privacy);
		return server.store.insert("item_album", "ia_id", album);
	}

	/**
	 * Files the item under the album's owner and id with a fixed creation time in seconds.
	 */
	private Map<String, Object> item(Map<String, Object> album, String title, String thumb) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("i_u_id", album.get("ia_u_id"));
		item.put("i_ia_id", album.get("ia_id"));
		item.put("i_title", title);
		item.put("i_thumb", thumb);
		item.put("i_create_time", "1400068800");
		return server.store.insert("item", "i_id", item);
	}
}
