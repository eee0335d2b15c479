/*
 * Seeding and screen helpers shared by the shop and saved-things tests. mine() opens the Mine page
 * of a freshly built app. shop() stores an open shop for a user. picture() and images() make the
 * JPEG files and the album result that the app's picture picking receives.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** Helpers of the tests of a user's own shop and saved things, which start from the Mine page. */
public abstract class ShopBase extends StatusBase {

	/** The Mine page of a new start of the app. */
	MineAfterLoginActivity mine() {
		MineAfterLoginActivity mine = (MineAfterLoginActivity) mine(Robolectric.buildActivity(MainActivity.class).setup().get());
		idle();
		return mine;
	}

	/** The user's open shop. */
	Map<String, Object> shop(Map<String, Object> user) {
		Map<String, Object> shop = new LinkedHashMap<String, Object>();
		shop.put("be_type", "1");
		shop.put("be_title", "钱塘泉馆");
		shop.put("be_icon", "");
		shop.put("be_address", "河坊街108号");
		shop.put("be_phone", "0571-8800");
		shop.put("be_latitude", "30.25");
		shop.put("be_longtitute", "120.17");
		shop.put("be_owner_u_id", user.get("u_id"));
		// The shop expires 86400 seconds, one day, after now, so it is still open while the test
		// runs. Its title, 钱塘泉馆, is the one other tests assert.
		shop.put("be_expire", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		return server.store.insert("business_entity", "be_id", shop);
	}

	/** A JPEG picture in a file of its own. */
	File picture() throws Exception {
		// The file goes in the app's cache directory and holds a 120 by 90 JPEG.
		File file = File.createTempFile("coin", ".jpg", app.getCacheDir());
		write(file, jpeg(120, 90));
		return file;
	}

	/** The album's answer for the pictures picked. */
	static Intent images(File... pictures) {
		StringBuilder json = new StringBuilder("[");
		for (File picture : pictures) {
			// A comma goes before every entry but the first, since the builder holds only "["
			// until then. Two files give [{"path":"a"},{"path":"b"}], and none gives [].
			json.append(json.length() > 1 ? "," : "").append("{\"path\":\"").append(picture.getPath()).append("\"}");
		}
		return new Intent().putExtra("images", json.append("]").toString());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
