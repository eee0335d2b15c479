/*
 * A ViewPager whose interception step catches IllegalArgumentException from the superclass and
 * then declines to intercept that event.
 */
package com.selbenor.guquan.widget.scaleview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：多点触控缩放时 ViewPager 可能抛出 IllegalArgumentException
 * （pointerIndex out of range），这里捕获后不拦截该事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event to the child, so the page does not change on that
			// event.
			return false;
		}
	}
}
