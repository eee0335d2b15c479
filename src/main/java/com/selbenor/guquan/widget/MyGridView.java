/*
 * A GridView that measures to the full height of its content so it can sit inside a scrolling
 * parent without scrolling itself. It also carries an image string that callers set and read.
 */
package com.selbenor.guquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、完全展开的 GridView，用在列表和 ScrollView 里面。
 * imgStr 保存网格里图片的地址（";" 分隔），供点击时使用。
 */
public class MyGridView extends GridView {

	private String imgStr;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getImgStr() {
		return imgStr;
	}

	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，显示全部内容
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// An AT_MOST spec with a very large size makes the grid report the height of all its rows.
		// The value is shifted right by 2 because the top two bits of a MeasureSpec hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
