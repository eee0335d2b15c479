/*
 * Walks the app from its launcher intent the way Android would, screen by screen, saving an image
 * and the texts of each one. Each pass builds the activity the last one started. It stops at
 * MainActivity, where every tab is shown in turn, or when a screen starts nothing. count is shared
 * by all saves so the files are numbered in visiting order.
 */
package com.selbenor.guquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selbenor.guquan.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, run with mvn -q test -Dtest=StartApp: the stand-in server, then the launcher activity as
 * Android starts it, followed through each screen it starts into MainActivity. Each screen is saved to
 * target/screens/ and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Running number for the saved images; pre-incremented, so the first file is 1-.
	 */
	private int count;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		AppBase.setUpPhone();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			if (screen instanceof MainActivity) {
				saveTabs((MainActivity) screen);
				break;
			}
			save(screen);
			if (screen instanceof BirdManLeadActivity) {
				((ViewPager) screen.findViewById(R.id.vp_lead)).setCurrentItem(4);
				AppBase.idleFor(1000);
				save(screen);
				AppBase.click(screen, R.id.go);
			}
			// Two seconds of clock let delayed starts, such as the splash's, happen before the
			// next started activity is read.
			AppBase.idleFor(2000);
			// Null when the screen started nothing, which ends the loop.
			intent = shadowOf(screen).getNextStartedActivity();
		}
	}

	/** Each tab of the main screen in turn. */
	private void saveTabs(MainActivity main) throws Exception {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.ll_tab_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Tab buttons are clicked in bar order, each followed by time to load before saving.
			bar.getChildAt(i).performClick();
			AppBase.idleFor(2000);
			save(main);
		}
	}

	/** Saves the screen as target/screens/N-Name.png and prints its texts. */
	private void save(Activity screen) throws Exception {
		AppBase.idle();
		View view = screen.getWindow().getDecorView();
		// The image has the decor view's size after layout; ARGB_8888 keeps full colour.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", ++count + "-" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + file + "\n" + AppBase.texts(view));
	}
}
