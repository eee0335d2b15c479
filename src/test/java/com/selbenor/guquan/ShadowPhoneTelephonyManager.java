/*
 * A Robolectric shadow that makes every TelephonyManager, whichever context made it, answer the
 * device id held in the static field deviceId.
 */
package com.selbenor.guquan;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host setup: a phone has one device id, but on SDK 35 Robolectric gives each context a TelephonyManager of
 * its own. Every one of them answers the id the test set.
 */
@Implements(TelephonyManager.class)
public class ShadowPhoneTelephonyManager extends ShadowTelephonyManager {
	/**
	 * Shared by all instances; getDeviceId answers null until a test sets it.
	 */
	static String deviceId;

	@Implementation
	@Override
	protected String getDeviceId() {
		return deviceId;
	}
}
