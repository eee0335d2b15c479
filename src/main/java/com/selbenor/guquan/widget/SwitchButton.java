/*
 * A toggle drawn as a rounded track with a knob, sized to 52×30 dp by default. Clicks toggle the
 * checked state through CompoundButton. onDraw shows checked as a grey track with the knob on the
 * left, and unchecked as a green track with the knob on the right.
 */
package com.selbenor.guquan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态。选中为关：滑块在左、底色为灰色；未选中为开：滑块在右、底色为绿色
 * （分享账号设置以未选中表示已绑定）。
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xff4cd964;
	private static final int COLOR_OFF = 0xffcccccc;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先让父类建好文字布局，再改成默认大小 52dp x 30dp
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// resolveSize keeps the default size unless the parent's spec requires an exact size or a
		// smaller limit.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Half the height rounds the ends of the track fully and is also the knob centre's y and
		// its inset from the edges.
		float radius = h / 2f;
		// 底色
		paint.setColor(isChecked() ? COLOR_OFF : COLOR_ON);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块
		float margin = 2 * density;
		// The knob centre sits one radius from the left or right edge, and the knob's own radius
		// is 2dp smaller.
		float cx = isChecked() ? radius : w - radius;
		// A disabled knob is drawn light grey.
		paint.setColor(isEnabled() ? 0xffffffff : 0xffeeeeee);
		canvas.drawCircle(cx, radius, radius - margin, paint);
	}
}
