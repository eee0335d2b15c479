/*
 * Drives the logged-in main screen through all six tabs, then checks how the back key leaves the
 * app. Leaving must also close the chat connection, which is opened and authenticated before the
 * main screen is built.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.base.GuQuanApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tab bar, and leaving the app from a tab. */
public class TabTest extends AppBase {

	/**
	 * Each of the six tabs shows its screen; back in a tab's root shows the hint, pressed again within its
	 * time (the code's timer, 2.2 s) it leaves the app and closes the chat connection; pressed later, it hints again.
	 */
	@Test
	public void switchTabsAndLeave() throws Exception {
		logIn("13800000004", "pw", "我");
		((GuQuanApplication) app).getXmppManager().login();
		CommonConnnection chat = CommonConnnection.getInstance();
		// Polls at most 100 times at 100 ms, about 10 s in all, for the login started above to
		// authenticate. The assert after the loop fails the test if it never does.
		for (int i = 0; i < 100 && !chat.isAuthenticated(); i++) {
			Thread.sleep(100);
		}
		assertTrue(chat.isAuthenticated());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(tab(main, "首页") instanceof HomeActivity);
		assertTrue(tab(main, "泉友") instanceof MemberActivity);
		assertTrue(tab(main, "圈子") instanceof GroupIndexActivity);
		assertTrue(mine(main) instanceof MineAfterLoginActivity);
		assertTrue(tab(main, "发现") instanceof ExploreActivity);
		assertTrue(tab(main, "更多") instanceof MoreActivity);

		back(main);
		assertEquals("再按一次后退键退出程序!", ShadowToast.getTextOfLatestToast());
		// Waiting 2.5 s outlasts the 2.2 s window, so the next press counts as a first press
		// again.
		Thread.sleep(2500);
		// The Mine tab's page is kept so the test can check later whether the final press finished
		// it.
		Activity page = mine(main);
		back(main);
		// Two hints in all: the first press and this one, made after the window lapsed.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(page.isFinishing());
		assertTrue(chat.isConnected());
		// This second press comes within the window after the hint, so this one leaves.
		back(main);
		// the tab's page finishes; on a phone that finishes the main screen it is a child of (Activity.finish hands it
		// to the parent), which Robolectric's ShadowActivity.finish leaves out
		assertTrue(page.isFinishing() && page.isChild());
		assertFalse(chat.isConnected());
	}

	/** The back key pressed and let go on the main screen. */
	private static void back(MainActivity main) {
		// Sends a whole press, down then up, and then idles so the toast and the finish have
		// happened before the asserts.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
