/*
 * An ImageView drawn through a combined matrix. baseMatrix fits the drawable centred inside the
 * view, and suppMatrix holds the user's pinch zoom, drags and double-tap zoom. applyMatrix joins
 * the two and corrects the edges before each display. Pinches go to a ScaleGestureDetector, and
 * when no pinch is in progress, drags and taps go to a GestureDetector. Changing the image resets
 * the zoom, and a size change rebuilds the fit.
 */
package com.selbenor.guquan.widget.scaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、拖动、双击放大/还原的 ImageView。
 * 图片先居中缩放到控件内（baseMatrix），用户的缩放和拖动记在 suppMatrix 里。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * A scratch array for reading matrix entries.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// 总缩放限制在 1 到 MAX_SCALE 之间
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the factor so that scale × factor stays between 1 and 3. At scale 2.5, a
				// factor of 1.5 is cut to 1.2.
				factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the previous position minus the current one, so they are negated
				// to move the image with the finger.
				suppMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The margin above 1 absorbs float error. When zoomed in, a double tap resets to
				// the fit; otherwise it zooms 2× around the tapped point.
				if (getScale() > 1.01f) {
					suppMatrix.reset();
				} else {
					suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Single taps are routed to performClick so an OnClickListener still works.
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	// 换图后还原缩放；父类构造时也会调用到这里，那时成员还没初始化
	private void resetZoom() {
		if (suppMatrix != null) {
			suppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so it is recomputed whenever the size changes.
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// 放大或双指操作时不让 ViewPager 翻页
		if (getParent() != null) {
			// The parent may take the touch only at 1× zoom with a single finger.
			getParent().requestDisallowInterceptTouchEvent(
					getScale() > 1.01f || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		// Drag handling is skipped during a pinch so the image does not also pan.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Once a drawable is set, every event is consumed.
		return true;
	}

	/** 用户缩放的倍数 */
	public float getScale() {
		suppMatrix.getValues(values);
		// Only the x scale is read. x and y scale are always equal here, because every scale call
		// uses the same factor for both.
		return values[Matrix.MSCALE_X];
	}

	// 图片居中完整显示
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		baseMatrix.reset();
		// Without a drawable, a laid-out view or positive intrinsic dimensions, baseMatrix stays
		// the identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// For example, a 400×800 view and an 800×400 image give scale min(0.5, 2) = 0.5, so
			// the image is drawn 400×200 and moved down by (800-200)/2 = 300.
			float scale = Math.min(vw / dw, vh / dh);
			baseMatrix.setScale(scale, scale);
			baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
		}
		applyMatrix();
	}

	// 修正边界：图片比控件小时居中，比控件大时不留空白，然后显示
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			drawMatrix.mapRect(rect);
			// Maps the image bounds through the current matrices, then shifts suppMatrix by the
			// corrections so the displayed image obeys the edge rules in fix.
			suppMatrix.postTranslate(fix(rect.left, rect.right, getWidth()),
					fix(rect.top, rect.bottom, getHeight()));
		}
		// Rebuilt after the correction so the matrix shown includes the shift.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			// When the content fits, it is centred. For example, left 10, right 210 and size 400
			// give (400-200)/2 - 10 = 90, moving left to 100.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			// When the content is larger than the view and leaves a gap on the left, it is pulled
			// back to 0.
			return -start;
		}
		if (end < size) {
			// When it leaves a gap on the right, the right edge is aligned to the view edge.
			return size - end;
		}
		return 0;
	}
}
