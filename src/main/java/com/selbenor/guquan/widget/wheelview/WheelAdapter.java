package com.selbenor.guquan.widget.wheelview;

/**
 * 滚轮的数据源。
 */
public interface WheelAdapter {

	/** 项目个数 */
	int getItemsCount();

	/** 第 index 项的文字，越界时返回 null */
	String getItem(int index);

	/** 项目文字的最大长度（字数），用来计算滚轮宽度 */
	int getMaximumLength();
}
