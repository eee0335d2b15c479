/*
 * Checks the format of mobile numbers with a single regular expression.
 */
package com.selbenor.guquan.util;

/**
 * 格式校验
 */
public class VerifyUtil {

	/** 11位、1开头的手机号 */
	public static boolean isMobileNO(String mobile) {
		// matches() requires the whole string to fit: a 1, then a digit from 3 to 9, then nine
		// more digits. A null argument throws.
		return mobile.matches("1[3-9]\\d{9}");
	}
}
