/*
 * Stand-in for the Baidu map SDK's exception for a missing or too old Baidu map app.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
