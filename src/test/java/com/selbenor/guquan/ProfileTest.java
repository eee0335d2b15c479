/*
 * Robolectric tests of the user's own profile: reading it on the my-info screen, editing it, and
 * changing the Mine page's cover. Records are set or read in the map logIn returns, and the
 * profile the app stores is checked through UserUtil. Camera, crop, album and city requests are
 * answered by hand: each intent started for a result is taken from the shadow and given a result
 * with receiveResult. Album pictures are read through JPEG bytes registered on the content
 * resolver, and crop output through a file written at the crop's output path.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.ThirdActivityGroupTab;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppBase {

	/** My info shows the profile the server keeps. */
	@Test
	public void viewMyProfile() {
		Map<String, Object> user = logIn("13900000006", "pw", "老赵");
		// A u_gender of "0" is shown as 女.
		user.put("u_gender", "0");
		user.put("u_signature_note", "只收宋钱");
		user.put("u_province", "浙江");
		user.put("u_city", "杭州");
		UserInfoActivity info = myInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("老赵", text(info, R.id.tv_nickname));
		assertEquals("女", text(info, R.id.tv_gender));
		assertEquals("只收宋钱", text(info, R.id.tv_sign));
		// Province and city are joined with "----" in the view.
		assertEquals("浙江----杭州", text(info, R.id.tv_city_province));
	}

	/** Edit nickname, gender, signature, city, avatar and life photo; saved and shown again. */
	@Test
	public void editMyProfile() throws Exception {
		Map<String, Object> user = logIn("13900000007", "pw", "老钱");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserInfoActivity info = myInfo(main);
		click(info, R.id.title_right_button);
		EditUserInfoActivity edit = next(info, EditUserInfoActivity.class);
		type(edit, R.id.et_nickname, "钱老板");
		click(edit, R.id.btn_user_gender_female);
		type(edit, R.id.et_sign, "收藏清钱");

		((android.view.View) edit.findViewById(R.id.tv_province_city).getParent()).performClick();
		IntentForResult pickCity = shadowOf(edit).peekNextStartedActivityForResult();
		CityChooseActivity city = next(edit, CityChooseActivity.class);
		((Spinner) city.findViewById(R.id.sp_province)).setSelection(11);
		idle();
		clickText(city, "确定");
		shadowOf(edit).receiveResult(pickCity.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());

		click(edit, R.id.rl_edit_avatar_area);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data; the crop request that follows is answered with a 140x140
		// bitmap under "data".
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888)));
		idle();

		click(edit, R.id.iv_user_life_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		final byte[] photo = jpeg(300, 200);
		// The URI's id 7 matches the imageID "7" in the album result, so reading that image yields
		// the 300x200 JPEG bytes.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(
				Uri.parse("content://media/external/images/media/7"), new Supplier<InputStream>() {
					@Override
					public InputStream get() {
						return new ByteArrayInputStream(photo);
					}
				});
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("images", "[{\"imageID\":\"7\",\"path\":\"/sdcard/7.jpg\"}]"));
		idle();

		click(edit, R.id.title_right_button);
		// Saving finishes the edit screen after both the avatar and the life photo have been
		// uploaded as http URLs.
		assertTrue(edit.isFinishing());
		assertTrue(((String) user.get("u_avatar")).startsWith("http://"));
		assertTrue(((String) user.get("u_photo")).startsWith("http://"));
		UserInfoActivity again = myInfo(main);
		assertEquals("钱老板", text(again, R.id.tv_nickname));
		assertEquals("女", text(again, R.id.tv_gender));
		assertEquals("收藏清钱", text(again, R.id.tv_sign));
		assertEquals("浙江----杭州", text(again, R.id.tv_city_province));
	}

	/** Change the cover to a preset, then to an own photo cropped 600x246 and uploaded. */
	@Test
	public void changeCover() throws Exception {
		Map<String, Object> user = logIn("13900000008", "pw", "老孙");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MineAfterLoginActivity mine = (MineAfterLoginActivity) mine(controller.get());
		mine.findViewById(R.id.iv_cover).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SetUserCoverActivity covers = next(mine, SetUserCoverActivity.class);
		ListView list = (ListView) covers.findViewById(R.id.lv_cover_list);
		// Position 3 of the preset list is the cover stored as cover_desert.
		list.performItemClick(null, 3, 3);
		idle();
		assertTrue(covers.isFinishing());
		// Pausing and resuming the main screen makes the Mine page read the profile again.
		controller.pause().resume();
		idle();
		assertEquals("cover_desert", UserUtil.getMyUserProfile(app).getU_cover());

		mine.findViewById(R.id.iv_cover).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The camera request is started by the tab group activity, so its results must be returned
		// to that group.
		ThirdActivityGroupTab group = (ThirdActivityGroupTab) controller.get().getLocalActivityManager().getCurrentActivity();
		IntentForResult camera = shadowOf(group).getNextStartedActivityForResult();
		shadowOf(group).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(600, crop.intent.getIntExtra("outputX", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop asks for 600 wide output at EXTRA_OUTPUT; a 600x246 JPEG written there plays
		// the crop's result.
		write(new File(output.getPath()), jpeg(600, 246));
		shadowOf(group).receiveResult(crop.intent, Activity.RESULT_OK, null);
		idle();
		String cover = (String) user.get("u_cover");
		// Uploads are kept by URL path, and decoding the stored bytes shows the 600x246 size
		// survived the upload.
		byte[] uploaded = server.store.uploads.get(Uri.parse(cover).getPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(600, bitmap.getWidth());
		assertEquals(246, bitmap.getHeight());
		assertEquals(cover, UserUtil.getMyUserProfile(app).getU_cover());
	}

	/** The Mine tab's my info. */
	private UserInfoActivity myInfo(MainActivity main) {
		Activity mine = mine(main);
		clickText(mine, "我的资料");
		return next(mine, UserInfoActivity.class);
	}

	/**
	 * EditText extends TextView, so this reads input fields as well as labels.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
