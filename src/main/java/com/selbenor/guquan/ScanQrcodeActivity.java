/*
 * Opens the camera once the preview surface exists, tries to decode a QR code from every preview
 * frame, and on the first hit releases the camera. A guquan user link opens that user's home page;
 * any other text is shown on screen. The camera field is shared by the surface callbacks, the
 * frame callback and onPause. closeCamera sets it to null, so these paths can release in any order
 * without releasing twice.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbenor.guquan.base.BaseActivity;

/**
 * 扫描二维码：识别出泉友的二维码（guquan://userqrcode?u_id=）后打开他的主页，其他内容直接显示
 */
@SuppressWarnings("deprecation")
public class ScanQrcodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private TextView resultTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
		resultTextView = (TextView) findViewById(R.id.textViewResult);
		((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null when there is no back-facing camera. The next call then
			// throws, and the catch below shows a toast and closes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Registers this activity to receive every preview frame, which triggers a decode
			// attempt for each one.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			showToast(getString(R.string.msg_camera_framework_bug));
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/** 每帧预览图识别一次，识别不出继续扫描 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is read as the default NV21 preview format, whose first width*height bytes are
		// luminance. The crop is the whole frame and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// decode throws a ReaderException subclass when a frame holds no readable code, so
			// most frames end in the empty catch.
			handleResult(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			// 这一帧没有二维码
		}
	}

	private void handleResult(String text) {
		// The camera is closed before the result is handled, so no further frames are decoded.
		// After non-user text is shown, scanning does not resume.
		closeCamera();
		Uri uri = Uri.parse(text);
		if ("guquan".equals(uri.getScheme()) && "userqrcode".equals(uri.getHost())) {
			Intent intent = new Intent(this, OtherUserHomePageActivity.class);
			intent.putExtra("u_id", uri.getQueryParameter("u_id"));
			startActivity(intent);
			finish();
		} else {
			resultTextView.setText(getString(R.string.msg_result) + text);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before the preview stops, so no frame is delivered to a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// surfaceDestroyed also calls closeCamera. Whichever call comes second does nothing,
		// because camera is already null.
		closeCamera();
	}
}
