/*
 * A Gallery whose horizontal flings are weakened so each swipe moves past fewer items.
 */
package com.selbenor.guquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告栏用的 Gallery，滑动速度减慢，一次只滑过少量图片。
 */
@SuppressWarnings("deprecation")
public class SlowGallery extends Gallery {

	// 滑动速度的缩小倍数
	private static final float SLOW_FACTOR = 4.0f;

	public SlowGallery(Context context) {
		super(context);
	}

	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only horizontal velocity is divided: a fling of 4000 px/s is handled as 1000 px/s.
		return super.onFling(e1, e2, velocityX / SLOW_FACTOR, velocityY);
	}
}
