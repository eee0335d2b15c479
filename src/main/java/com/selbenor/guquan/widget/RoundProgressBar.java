/*
 * Draws a ring-shaped progress indicator with optional percentage text in the centre. Colours,
 * ring width, text size, max, text visibility and style come from XML attributes, with
 * density-based defaults. setProgress clamps the value to [0, max] and schedules a redraw, and
 * onDraw turns the value into an arc starting at the top.
 */
package com.selbenor.guquan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selbenor.guquan.R;

/**
 * 圆形进度条：灰色圆环上画出进度弧，中间显示百分比。
 * style 为 STROKE 时画弧线，为 FILL 时画扇形（不显示文字）。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff4cb4e7);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, roundProgressColor);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 14 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		// STROKE is 0 and FILL is 1. Any other value draws the arc like STROKE but shows no text.
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		// A max of zero or less is replaced by 100, so the divisions by max in onDraw never divide
		// by zero.
		if (max <= 0) {
			max = 100;
		}
	}

	public int getProgress() {
		return progress;
	}

	/** 设置进度（0 到 max），可在任意线程调用 */
	public void setProgress(int progress) {
		// For example, with max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		// postInvalidate is used instead of invalidate so that calls from a background thread
		// still work.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius subtracts half the stroke so the ring stays inside the view. A view too small
		// for the stroke draws nothing.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		if (radius <= 0) {
			return;
		}
		// 外圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度
		float sweep = 360f * progress / max;
		// The sweep is progress as a share of 360 degrees, so 25 of 100 gives 90. Starting at -90
		// puts the beginning of the arc at the top, and it runs clockwise.
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true draws a pie slice, filled because the style is FILL_AND_STROKE.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 中间的百分比
		if (textIsDisplayable && style == STROKE) {
			// The percentage is truncated, so 2 of 3 shows 66%.
			String text = (int) (100f * progress / max) + "%";
			paint.setStyle(Paint.Style.FILL);
			// The stroke width is reset so the ring's stroke does not thicken the text.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centres the text vertically on cy using the font metrics.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
