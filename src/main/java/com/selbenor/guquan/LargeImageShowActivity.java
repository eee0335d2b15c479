/*
 * Shows the image from the image extra in a PhotoView and closes when it is tapped.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.View;

import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.widget.scaleview.PhotoView;

/**
 * 聊天中图片的大图，extra image为图片地址，点击关闭
 */
public class LargeImageShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image_show);
		// The options set up here, with this default drawable, are the ones passed to displayImage
		// below.
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		PhotoView imageView = (PhotoView) findViewById(R.id.iv_large_image);
		imageLoader.displayImage(getIntent().getStringExtra("image"), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
