/*
 * Stand-in for UMeng social's UMImage: a shared image, kept as its source (a drawable, a file or a URL).
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage implements UMediaObject {
	private int resourceId;
	private File file;
	private String url;

	/**
	 * Context unused here; UMeng's UMImage needs it to load the drawable.
	 */
	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
	}

	public UMImage(Context context, File file) {
		this.file = file;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

	/** The drawable's id, 0 for an image from a file or a URL. */
	public int getResourceId() {
		return resourceId;
	}

	public File getFile() {
		return file;
	}

	public String getUrl() {
		return url;
	}
}
