/*
 * Converts between JSON and objects with one shared Gson; json2Any takes its result type from the
 * assignment.
 */
package com.selbenor.guquan.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json与对象的转换
 */
public class JsonUtil {
	private static Gson gson = new Gson();

	public static <T> T json2Any(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
