/*
 * Process-wide map from an image file name to its locally cached value. Every method is
 * synchronized, so threads can offer and look up at the same time.
 */
package com.selbenor.guquan.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 已缓存到本地的图片：文件名 -> 本地路径
 */
public class ImageSaveQueue<T> {
	private static ImageSaveQueue<?> imageSaveQueue;
	private Map<String, T> images = new HashMap<String, T>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> ImageSaveQueue<T> instance() {
		if (imageSaveQueue == null) {
			imageSaveQueue = new ImageSaveQueue<T>();
		}
		// One instance serves every T, so callers must agree on the value type or a read fails
		// with ClassCastException.
		return (ImageSaveQueue<T>) imageSaveQueue;
	}

	public synchronized void clear() {
		images.clear();
	}

	public synchronized void offer(String key, T value) {
		images.put(key, value);
	}

	/** 文件名对应的本地路径，未缓存时为null */
	public synchronized T get(String key) {
		return images.get(key);
	}
}
