package com.selbenor.guquan;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
