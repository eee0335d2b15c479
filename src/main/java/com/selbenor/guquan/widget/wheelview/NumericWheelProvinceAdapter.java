/*
 * A wheel data source that shows each province's name. It returns null for indices out of range or
 * for null entries, and reports the maximum length passed to the constructor.
 */
package com.selbenor.guquan.widget.wheelview;

import com.selbenor.guquan.bean.Province;

import java.util.List;

/**
 * 省份滚轮的数据源，显示省份名称。
 */
public class NumericWheelProvinceAdapter implements WheelAdapter {

	private final int maxLength;
	private final List<Province> provinces;

	public NumericWheelProvinceAdapter(int maxLength, List<Province> provinces) {
		this.maxLength = maxLength;
		this.provinces = provinces;
	}

	@Override
	public int getItemsCount() {
		// A null list is treated as having no items.
		return provinces == null ? 0 : provinces.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || provinces.get(index) == null) {
			return null;
		}
		return provinces.get(index).getName();
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}
}
