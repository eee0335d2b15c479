/*
 * Renders text as a QR code bitmap of the requested size. It writes the bitmap as PNG to
 * myqrcode.png in the picture cache directory and returns the same bitmap as a Drawable, so each
 * call overwrites the previous file.
 */
package com.selbenor.guquan.appUtil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbenor.guquan.util.StaticValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成二维码图片，同时存为图片缓存目录下的myqrcode.png，供分享用
 */
public class MatrixToImageWriter {

	public static Drawable getQrcode(String content, int width, int height) throws WriterException, IOException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Each matrix cell becomes one pixel: set modules are black and the rest white.
				// The matrix was asked for exactly width by height, so the indices stay in range.
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File dir = new File(StaticValue.getPicCachePath());
		// The result is ignored; if the directory still cannot be made, opening the file below
		// throws IOException.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "myqrcode.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new BitmapDrawable(bitmap);
	}
}
