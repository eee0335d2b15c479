/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix, with its city when the client was asked
 * for the address.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;

	public BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city of the fix, or null when no address is known. */
	public String getCity() {
		return city;
	}
}
