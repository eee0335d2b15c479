/*
 * Helpers shared by the status and message tests. Static ones reach the Mine page and timeline
 * through a new main screen and read the timeline's rows as text. Instance ones write follows and
 * statuses straight into the store, or send a request to the server as another user's phone would.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.widget.ListView;

import com.selbenor.guquan.server.StandInServer;
import com.selbenor.guquan.server.Store;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** The status and message tests' helpers: the test's own follows and statuses, the timeline from the Mine page. */
public abstract class StatusBase extends ForumBase {

	/** The Mine page of a new main screen. */
	static Activity minePage() {
		// A new main screen each call, so the Mine page and what it opens reload from the server.
		return mine(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** The timeline, as the Mine page opens it. */
	static FriendCircleActivity circle(Activity mine) {
		clickText(mine, "泉友圈");
		return next(mine, FriendCircleActivity.class);
	}

	/** The texts each status of the timeline shows, one row a line. */
	static String statuses(FriendCircleActivity circle) {
		ListView list = list(circle, R.id.lv_circle);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's texts are joined with spaces, so a test can split the result on newlines
			// into one entry a row; "我\n我的动态\n…" becomes "我 我的动态 …".
			sb.append(texts(row(list, i)).replace("\n", " ")).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Writes that from follows to, with the store's current time.
	 */
	void follow(Map<String, Object> from, Map<String, Object> to) {
		Map<String, Object> attention = new LinkedHashMap<String, Object>();
		attention.put("a_u_id", from.get("u_id"));
		attention.put("a_to_u_id", to.get("u_id"));
		attention.put("a_time", Store.now());
		server.store.insert("attention", "a_id", attention);
	}

	/** A text status of the author. */
	Map<String, Object> status(Map<String, Object> author, String content) {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("qs_type", "1");
		status.put("qs_u_id", author.get("u_id"));
		status.put("qs_content", content);
		status.put("qs_img", "");
		status.put("qs_have_voice", "0");
		status.put("qs_voice", "");
		status.put("qs_voice_length", "0");
		status.put("qs_is_quote", "0");
		status.put("qs_quote_qs_id", "0");
		status.put("qs_add_time", Store.now());
		// qs_status "1" marks a live status; deleting it sets the flag to "0".
		status.put("qs_status", "1");
		return server.store.insert("user_status", "qs_id", status);
	}

	/** Another user's request to the server (module/action, params name, value, ...), as his phone sends it. */
	String as(Map<String, Object> user, String action, String... params) throws Exception {
		// The session comes from server.store.login(user), so the request acts as that user, not
		// the one logged in on the phone.
		StringBuilder url = new StringBuilder("http://" + StandInServer.HOST + "/Mobile/" + action + "?gqsession=" + server.store.login(user));
		// params must come in name/value pairs; an odd count reads past the end of the array and
		// throws.
		for (int i = 0; i < params.length; i += 2) {
			// Values are URL-encoded as UTF-8, e.g. "@我 看看这枚" sends @ as %40 and the space as +.
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return page(url.toString());
	}
}
