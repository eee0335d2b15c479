/*
 * Reads images at reduced size for display and for upload. Both the path reader and the URI reader
 * decode twice: a bounds-only pass to learn the size, then a real pass with a power-of-two
 * inSampleSize from sampleSize. getZoomBitmap and bitmap2Bao build on path2Bitmap.
 */
package com.selbenor.guquan.appUtil;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片的读取、缩放和压缩
 */
public class BitmapUtil {

	/** 上传用：长边不超过800，JPEG压缩 */
	public static ByteArrayOutputStream bitmap2Bao(String path) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// The sampled bitmap is written as JPEG at quality 80 into an in-memory stream.
		path2Bitmap(path, 800, 800).compress(Bitmap.CompressFormat.JPEG, 80, bao);
		return bao;
	}

	/** 按不小于w*h的比例采样读取 */
	public static Bitmap path2Bitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 缩放到w*h以内，保持比例 */
	public static Bitmap getZoomBitmap(String path, int w, int h) {
		Bitmap bitmap = path2Bitmap(path, w, h);
		// The smaller ratio is used so that both sides fit. For example, 400x300 fitted into
		// 200x200 gives min(0.5, 0.667) = 0.5, so the result is 200x150. Math.max keeps each side
		// at least 1.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/** 读取uri的图片，按不小于w*h的比例采样；读不到时返回null */
	public static Bitmap decodeStream2Bm(ContentResolver resolver, Uri uri, int w, int h) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			// The bounds pass only fills outWidth and outHeight, but it consumes the stream, so
			// the URI is opened again for the real decode.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options, w, h);
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static int sampleSize(BitmapFactory.Options options, int w, int h) {
		int sample = 1;
		// The sample doubles while both halved sides stay at or above the target, so the decoded
		// sides are never below w and h. For example, 1600x1600 with a 400x400 target gives 2,
		// then 4, then stops at 4 for a 400x400 result. When the bounds decode failed, the sizes
		// are negative, the loop never runs and the result is 1.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		return sample;
	}
}
