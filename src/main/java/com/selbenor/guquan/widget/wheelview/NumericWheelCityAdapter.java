/*
 * A wheel data source that shows each city's name. It returns null for out-of-range indices or
 * null entries and reports the maximum length it was given.
 */
package com.selbenor.guquan.widget.wheelview;

import com.selbenor.guquan.bean.City;

import java.util.List;

/**
 * 城市滚轮的数据源，显示城市名称。
 */
public class NumericWheelCityAdapter implements WheelAdapter {

	private final int maxLength;
	private final List<City> cities;

	public NumericWheelCityAdapter(int maxLength, List<City> cities) {
		this.maxLength = maxLength;
		this.cities = cities;
	}

	@Override
	public int getItemsCount() {
		// A null list counts as empty, which also makes getItem return null for every index.
		return cities == null ? 0 : cities.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || cities.get(index) == null) {
			return null;
		}
		return cities.get(index).getName();
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}
}
