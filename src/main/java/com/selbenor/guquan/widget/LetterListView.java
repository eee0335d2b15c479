/*
 * Draws a vertical index strip of "#" and A–Z in equal-height cells and turns touches into letter
 * choices. onTouchEvent maps the finger's y to a cell index, stores it in choose and reports
 * changes to the listener. onDraw reads choose and touching to highlight the held letter and shade
 * the background. Lifting or cancelling clears both and signals the end.
 */
package com.selbenor.guquan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条（# 和 A-Z 竖排）。
 * 手指按下或滑到某个字母时回调 onTouchingLetterChanged，抬起时回调 onTouchingLetterEnd。
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		/**
		 * y and x are the touch coordinates within this view at the moment the letter was chosen.
		 */
		void onTouchingLetterChanged(String s, float y, float x);

		void onTouchingLetterEnd();
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private int choose = -1; // 当前按住的字母
	private boolean touching;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (touching) {
			canvas.drawColor(0x40000000);
		}
		// Each of the 27 letters gets an equal share of the view height.
		float itemHeight = (float) getHeight() / LETTERS.length;
		// The text takes 80% of a cell, capped at 14sp.
		paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff3399ff : 0xff666666);
			paint.setFakeBoldText(i == choose);
			// Centres the glyph vertically in its cell: the baseline is the cell middle minus the
			// average of ascent (negative) and descent.
			float y = itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		// For example, a view 540 high and a touch at y 100 give 100/540*27 = 5, the letter "E".
		// Touches above or below the view give indices out of range, which are ignored below.
		int index = (int) (y / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The listener fires only when the letter actually changes, not on every move.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index], y, event.getX());
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			choose = -1;
			if (listener != null) {
				listener.onTouchingLetterEnd();
			}
			invalidate();
			return true;
		}
		// Other actions are consumed as well.
		return true;
	}
}
