package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.asmack.MessageDbHelper;
import com.selbenor.guquan.asmack.XmppHelper;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.base.ThirdActivityGroupTab;
import com.selbenor.guquan.server.StandInServer;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The one test helper: starts the stand-in server once and empties its store before each test, gives the
 * phone a device id, a location and the manifest's permissions, and runs the app's AsyncTasks at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
	protected StandInServer server;
	protected Application app;

	@Before
	public void startPhoneAndServer() throws Exception {
		server = StandInServer.start();
		server.reset();
		UMServiceFactory.reset();
		setUpPhone();
		app = RuntimeEnvironment.getApplication();
	}

	/** Lets a chat login the test began end, then leaves the chat server. */
	@After
	public void leaveChat() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().startsWith(XmppHelper.class.getName())) {
					thread.join(10000);
				}
			}
		}
		XmppHelper.disconnect(CommonConnnection.getInstance());
	}

	/**
	 * A device id, a location in Hangzhou (and the city the geocoder finds there) and the permissions the
	 * manifest asks for; AsyncTasks run at once.
	 */
	static void setUpPhone() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowPhoneTelephonyManager.deviceId = "860000000000001";
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.27);
		location.setLongitude(120.15);
		location.setTime(System.currentTimeMillis());
		ShadowPhoneGeocoder.city = "杭州市";
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// the fix the splash screen's start of the location client gives the app
		GuQuanApplication.mLocationClient.start();
		// no chat history yet: the message database helper is a process-wide singleton
		ReflectionHelpers.setStaticField(MessageDbHelper.class, "messageDbHelper", null);
	}

	/** Runs what the main thread has due, the app's network answers among it. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the screen that from started, which must be of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A user of the server, logged in on the phone with phone and password. */
	Map<String, Object> logIn(String phone, String password, String nickname) {
		Map<String, Object> user = server.createUser(phone, password, nickname);
		UserUtil.setMySession(app, server.store.login(user));
		UserUtil.setMyUserProfile(app, JsonUtil.toJson(user));
		new MySharedPreference(app).setKeyBoolean("share_preference_normal_login", true);
		return user;
	}

	/** The page the main screen's Mine tab shows. */
	static Activity mine(MainActivity main) {
		return ((ThirdActivityGroupTab) tab(main, "我的")).getLocalActivityManager().getCurrentActivity();
	}

	/** Shows the main screen's tab with that name; answers the tab's page. */
	static Activity tab(MainActivity main, String name) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.ll_tab_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (name.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
				bar.getChildAt(i).performClick();
				idle();
			}
		}
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks the view that shows the text, as the user taps a button bound in the layout. */
	static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** The message of the alert shown last. */
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Holds the screen's hold-to-record button for a second, while the recorder writes the clip to the screen's path. */
	static void record(Activity activity, int button, byte[] clip) throws Exception {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		write(new File((String) ReflectionHelpers.getField(activity, "path")), clip);
		Thread.sleep(1100);
		activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	/** The page the stand-in server serves for the URL, through the http proxy the app uses too. */
	static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return page;
	}

	/** The page's n-th gq:// link that starts with prefix. */
	static String link(String page, String prefix, int n) {
		List<String> links = new ArrayList<String>();
		Matcher matcher = Pattern.compile("href=\"(gq://[^\"]*)\"").matcher(page);
		while (matcher.find()) {
			String link = matcher.group(1).replace("&amp;", "&");
			if (link.startsWith(prefix)) {
				links.add(link);
			}
		}
		return links.get(n);
	}

	/** A picture, as the camera or the gallery leaves it. */
	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** An upload holds one JPEG: its first end-of-image marker closes the file. */
	static void assertOneJpeg(byte[] upload) {
		assertEquals(upload.length - 2, new String(upload, StandardCharsets.ISO_8859_1).indexOf("\u00ff\u00d9"));
	}

	static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** The texts a view shows, one per line. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() == 0 ? "" : text + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** A content provider of the phone's that only answers queries. */
	public abstract static class PhoneProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
