/*
 * Turns a zero-based list position into a floor label, so position 0 reads 1楼.
 */
package com.selbenor.guquan.util;

/**
 * 楼层：列表中第position条为(position+1)楼
 */
public class FloorUtil {

	public static String getFloor(int position) {
		return (position + 1) + "楼";
	}
}
