/*
 * A vertical picker that draws the items around currentItem, with text fading away from the centre
 * row between two divider lines. Dragging accumulates a pixel offset; each time it passes half a
 * row, the current item steps by one and listeners are told, so the offset stays within about half
 * a row. A tap without movement jumps to the tapped row, and lifting resets the offset. An adapter
 * supplies the count and the text, and cyclic mode wraps indices.
 */
package com.selbenor.guquan.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：中间一行是当前项，上下各显示两项。
 * 上下拖动切换当前项，点击上下的项直接选中；当前项改变时通知监听器。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素），可在显示前直接修改 */
	public int TEXT_SIZE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * The touch slop separates taps from drags.
	 */
	private final int touchSlop;
	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private float offset; // 拖动中的偏移
	/**
	 * The y of the previous event, used to add the movement step by step to offset.
	 */
	private float lastY;
	/**
	 * The y of the down event, used for the slop check.
	 */
	private float downY;
	/**
	 * Set once a drag passes the slop; it decides between tap and drag on release.
	 */
	private boolean moved;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) (16 * getResources().getDisplayMetrics().scaledDensity);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		offset = 0;
		// 新数据比原来少时，当前项落到最后一项
		if (currentItem >= getCount()) {
			// For example, at item 7 with a new adapter of 5 items, the current item becomes 4; an
			// empty adapter gives 0. Listeners are not notified of this change.
			currentItem = Math.max(0, getCount() - 1);
		}
		// A new layout is requested because the width depends on the adapter's maximum length.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项；非循环时忽略越界的值，循环时取模 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// For example, with count 5, index -1 gives (-1 % 5 + 5) % 5 = 4, and index 7 gives 2.
			index = (index % count + count) % count;
		}
		// Listeners fire only on an actual change, in the order they were added.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// The row height is twice the text size: 16sp at scaledDensity 3 gives 48 px text and 96
		// px rows.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度按最大字数估算，高度显示 VISIBLE_ITEMS 行
		int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 1);
		// The width is estimated as maximum characters × text size. With no adapter, 4 characters
		// are assumed, and values below 1 are raised to 1.
		int width = maxLength * TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		// Five rows plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// 当前项上下的两条线
		paint.setColor(0xffcccccc);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// The two lines bound the centre row.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);

		int count = getCount();
		if (count == 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		// range is 3, which draws one row beyond each visible edge so rows sliding in during a
		// drag are already painted.
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Cyclic mode wraps the index, while non-cyclic mode skips rows past either end.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// The offset moves all rows together during a drag.
			float y = centerY + i * itemHeight + offset;
			// 离中间越远颜色越淡
			float fade = Math.min(Math.abs(y - centerY) / (itemHeight * range), 1f);
			// fade goes from 0 at the centre to 1 at range rows away, so alpha falls from 255 to
			// 51. setAlpha comes after setColor because setColor replaces the alpha.
			paint.setColor(i == 0 ? 0xff333333 : 0xff888888);
			paint.setAlpha((int) (255 * (1f - 0.8f * fade)));
			canvas.drawText(text, getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		float itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			downY = y;
			moved = false;
			if (getParent() != null) {
				// Keeps the parent from intercepting the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - downY) > touchSlop) {
				moved = true;
			}
			// Until the slop is passed, or while there are no items, moves do not scroll. lastY is
			// not advanced meanwhile, so the first counted move applies the whole distance from
			// the down point.
			if (!moved || getCount() == 0) {
				return true;
			}
			offset += y - lastY;
			lastY = y;
			// 向下拖过半行换到上一项，向上拖过半行换到下一项
			while (offset > itemHeight / 2) {
				// When not cyclic and at the first item, the offset is pinned at half a row so it
				// cannot be dragged further.
				if (!cyclic && currentItem == 0) {
					offset = itemHeight / 2;
					break;
				}
				setCurrentItem(currentItem - 1);
				// Subtracting a row keeps drawn positions continuous. With 96 px rows, offset 60
				// becomes -36 as the index drops by one, and the old item stays at centre+60.
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2) {
				// When not cyclic and at the last item, the offset is held at minus half a row.
				if (!cyclic && currentItem == getCount() - 1) {
					offset = -itemHeight / 2;
					break;
				}
				setCurrentItem(currentItem + 1);
				offset += itemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// 点击上下的项：直接选中
				int steps = Math.round((y - getHeight() / 2f) / itemHeight);
				setCurrentItem(currentItem + steps);
			}
			// Resetting the offset snaps the current item to the centre.
			offset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps back without being treated as a tap.
			offset = 0;
			invalidate();
			return true;
		}
		return true;
	}
}
