package com.selbenor.guquan.appUtil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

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
		return new StringBody(value == null ? "" : value, ContentType.create("text/plain", "UTF-8"));
	}

	/**
	 * 按给定大小裁剪图片，结果以请求码2返回
	 * @return 裁剪后图片的uri
	 */
	public static Uri doCropWithSize(Uri uri, Activity activity, int outputX, int outputY) {
		File dir = new File(StaticValue.getPicCachePath());
		dir.mkdirs();
		Uri output = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, 2);
		return output;
	}
}
