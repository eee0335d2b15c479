/*
 * A Robolectric shadow that makes every Geocoder report itself present and reverse-geocode any
 * position to the city held in the static field city.
 */
package com.selbenor.guquan;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup: the phone's reverse geocoder. Robolectric's answers only through the Geocoder a test holds;
 * here every Geocoder the app makes answers the city the test set for the phone's position.
 */
@Implements(Geocoder.class)
public class ShadowPhoneGeocoder {
	/**
	 * Shared by all Geocoder instances. While it is null every lookup answers an empty list;
	 * otherwise the lookup answers one Address carrying the asked coordinates.
	 */
	static String city;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		if (city != null) {
			Address address = new Address(Locale.CHINA);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			address.setLocality(city);
			addresses.add(address);
		}
		return addresses;
	}
}
