/*
 * Turns Unix times in seconds into display strings using China-locale patterns. Every path goes
 * through one format helper that multiplies by 1000 to get milliseconds, and each call creates its
 * own SimpleDateFormat.
 */
package com.selbenor.guquan.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示格式，参数为秒
 */
public class TimeConverter {

	/** 距现在多久：刚刚、N分钟前、N小时前、N天前，一个月以上为日期 */
	public static String getBeapartDate(long seconds) {
		// This is the elapsed whole seconds. A time in the future gives a negative value and shows
		// "刚刚". For example, 7200 seconds ago gives 7200/3600, which is "2小时前".
		long pass = System.currentTimeMillis() / 1000 - seconds;
		if (pass < 60) {
			return "刚刚";
		} else if (pass < 3600) {
			return pass / 60 + "分钟前";
		} else if (pass < 86400) {
			return pass / 3600 + "小时前";
		} else if (pass < 86400 * 30) {
			return pass / 86400 + "天前";
		}
		return format("yyyy-MM-dd", seconds);
	}

	/** 活动时间，如2014.05.01 */
	public static String getActivityTime(String seconds) {
		// Long.parseLong throws NumberFormatException on a null or non-numeric string, and the
		// same holds for the two methods below.
		return format("yyyy.MM.dd", Long.parseLong(seconds));
	}

	public static String getMdhmDate(String seconds) {
		return format("MM-dd HH:mm", Long.parseLong(seconds));
	}

	public static String getYmdDate(String seconds) {
		return format("yyyy-MM-dd", Long.parseLong(seconds));
	}

	/** 今天的只显示时分，今年的显示月日时分，否则显示年月日 */
	public static String getshortFormationTime(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern = "yyyy-MM-dd";
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// In the same year and on the same day of the year only the time is shown; in the same
			// year on another day, month-day and time are shown.
			pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}
}
