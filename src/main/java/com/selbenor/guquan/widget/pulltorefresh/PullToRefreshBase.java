/*
 * A vertical layout holding a text header above a child view that the subclass creates.
 * onInterceptTouchEvent watches touches, and once the child is at its top and the finger has moved
 * down past the touch slop, pulling starts and the events go to onTouchEvent. There the header
 * grows by half the finger distance, and the label switches between pull and release. Releasing
 * past headerHeight enters the refreshing state, fixes the header at headerHeight and calls the
 * listener. While refreshing, touches go straight to the child until onRefreshComplete hides the
 * header.
 */
package com.selbenor.guquan.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.R;

/**
 * 下拉刷新控件的基类：上面是提示文字的头部，下面是可刷新的视图。
 * 视图在顶部时向下拉出头部，拉过阈值后松手即回调 onRefresh()，
 * 直到调用 onRefreshComplete() 为止一直显示“正在刷新”。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The state drives the header label and decides what releasing does; setState is the only
	 * place that relabels.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	// 手指移动距离与头部高度之比
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final TextView headerView;
	private final int headerHeight; // 触发刷新的阈值，也是刷新时头部的高度
	/**
	 * The smallest downward travel that counts as the start of a pull.
	 */
	private final int touchSlop;

	private int state = STATE_IDLE;
	/**
	 * True from the start of a pull until release or completion; it decides whether touch events
	 * are intercepted.
	 */
	private boolean pulling;
	/**
	 * The y of the down event, moved to the point where pulling begins so the header height starts
	 * from zero.
	 */
	private float startY;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp converted to pixels.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextSize(14);
		headerView.setTextColor(getResources().getColor(R.color.color_pull_to_refresh_text));
		headerView.setBackgroundResource(R.drawable.pulltorefresh_bg);
		headerView.setText(R.string.pull_to_refresh_pull_label);
		headerView.setVisibility(View.GONE);
		// The header starts with zero height and hidden.
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// XML 里的属性（分割线、列数等）交给内部视图；id、可见性和内边距只留给外层
		refreshableView = createRefreshableView(context, attrs);
		// The child is built from the same attrs, so a visibility set on this layout in XML would
		// reach it too; forcing VISIBLE keeps the child shown.
		refreshableView.setVisibility(View.VISIBLE);
		setPadding(0, 0, 0, 0);
		// Height 0 with weight 1 lets the child fill whatever space the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// These are optional overrides of the header background, the header text colour and the
		// child background. attrs is null when the view is built in code.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
				headerView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			}
			if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
				headerView.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			}
			if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
				refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
			}
			a.recycle();
		}
	}

	/** 子类创建可刷新的视图，并给它设置自己的 id */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public final void onRefreshComplete() {
		// Clearing pulling also ends a pull that is in progress, and height 0 hides the header.
		pulling = false;
		setState(STATE_IDLE);
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, nothing is intercepted, so the child keeps scrolling normally.
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartPull(ev.getY());
			break;
		}
		// Returning true takes the rest of the gesture away from the child and sends it to
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接收按下事件时才会到这里
			startY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartPull(ev.getY());
			if (pulling) {
				// For example, a finger 200 px below startY gives a 100 px header. With a 60dp
				// threshold at density 2 (120 px), the state stays PULL. Moving back above startY
				// keeps the height at 0.
				int distance = Math.max(0, (int) ((ev.getY() - startY) / FRICTION));
				setHeaderHeight(distance);
				// Dropping back below the threshold returns the label to the pull text.
				setState(distance >= headerHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// RELEASE holds only if the last move ended at or past the threshold.
				if (state == STATE_RELEASE) {
					// 松手时已超过阈值：开始刷新
					setState(STATE_REFRESHING);
					setHeaderHeight(headerHeight);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					// Released short of the threshold, so the header collapses back to idle.
					onRefreshComplete();
				}
			}
			return true;
		}
		// Other actions are consumed too.
		return true;
	}

	// 向下移动超过 touchSlop 且视图在顶部时开始下拉
	private void checkStartPull(float y) {
		// Only downward motion can start a pull. Moving startY to y keeps the header from jumping
		// by the slop distance.
		if (!pulling && y - startY > touchSlop && isReadyForPull()) {
			pulling = true;
			startY = y;
		}
	}

	private void setState(int newState) {
		// Skips relabelling when nothing changes, which is the case on most moves.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (newState) {
		case STATE_RELEASE:
			headerView.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			headerView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headerView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
		// At zero height the header is GONE so it takes no space.
		headerView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	/** 列表和网格：第一项完整可见（或没有内容）时算在顶部 */
	protected static boolean isAbsListViewAtTop(AbsListView view) {
		// An empty list counts as being at the top.
		if (view.getChildCount() == 0) {
			return true;
		}
		// The first item must be position 0 with its top at or below the top padding. After
		// scrolling 5 px, its top is above the padding and the list is not ready.
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}
}
