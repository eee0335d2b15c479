/*
 * A ListView that measures to the full height of all its items, for use inside a scrolling parent.
 */
package com.selbenor.guquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、完全展开的 ListView，用在 ScrollView 里面。
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，显示全部内容
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The large AT_MOST size lets every row be measured. The shift by 2 keeps the size clear
		// of the two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
