/*
 * Starts the image flows behind uploads and builds text parts for multipart bodies. choose() names
 * a fresh camera file and shows a dialog: the camera option captures into that file with request
 * code 1, and the album option opens PhotoAlbumActivity with request code 3. Both crop methods
 * send the system crop intent with request code 2.
 */
package com.selbenor.guquan.appUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.util.StaticValue;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 上传相关：multipart的文本、拍照、选图和裁剪
 */
public class UploadUtil {

	/** multipart的文本参数，null当作"" */
	public static ContentBody getStringBody(String value) {
		// A null value is sent as an empty part rather than being omitted.
		return new StringBody(value == null ? "" : value, ContentType.create("text/plain", "UTF-8"));
	}

	/**
	 * 选择拍照（请求码1，写入返回的uri）或从相册选择（请求码3，结果为extra images）
	 */
	public static Uri chooseUploadType(Activity activity) {
		return Uri.fromFile(choose(activity));
	}

	/** 同chooseUploadType，返回拍照图片的路径 */
	public static String upload(Activity activity) {
		return choose(activity).getPath();
	}

	private static File choose(final Activity activity) {
		File dir = new File(StaticValue.getPicCachePath());
		dir.mkdirs();
		// The millisecond timestamp gives each capture its own file name.
		final File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		// The dialog returns at once, so the caller receives the file before the user chooses and
		// must read the outcome in onActivityResult.
		new AlertDialog.Builder(activity).setTitle("上传图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(activity, PhotoAlbumActivity.class);
							// The calling class travels through PhotoAlbumActivity to
							// ImagesPickActivity.
							intent.putExtra("className", activity.getClass());
							activity.startActivityForResult(intent, 3);
						}
					}
				}).show();
		// Returned whatever the user picks; nothing is written here, the file is only a target for
		// the camera.
		return file;
	}

	/** 裁剪成140*140的头像，图片在结果的extra data中，请求码2 */
	public static void doCrop(Uri uri, Activity activity) {
		Intent intent = cropIntent(uri, 140, 140);
		// return-data asks for the cropped bitmap inside the result intent instead of a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 按给定大小裁剪图片，结果以请求码2返回
	 * @return 裁剪后图片的uri
	 */
	public static Uri doCropWithSize(Uri uri, Activity activity, int outputX, int outputY) {
		File dir = new File(StaticValue.getPicCachePath());
		dir.mkdirs();
		Uri output = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = cropIntent(uri, outputX, outputY);
		intent.putExtra("return-data", false);
		// With return-data false, the cropped image goes to this uri, which is also returned so
		// the caller can read it later.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, 2);
		return output;
	}

	private static Intent cropIntent(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The aspect ratio equals the output size, so 140 by 140 crops a square and 300 by 200
		// crops 3:2.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		return intent;
	}
}
