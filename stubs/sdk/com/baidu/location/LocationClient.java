/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service, not served by any registry):
 * it reports Android's last known location as a BDLocation to its listeners, with the city that Android's
 * Geocoder finds there when the options ask for the address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** The newest fix of any provider, or null. */
	public BDLocation getLastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		// Android's coordinates pass through as they are and coorType is ignored, whereas the real
		// client converts them to the requested type such as bd09ll; scanSpan is also ignored, so
		// start reports once instead of repeating.
		return best == null ? null : new BDLocation(best.getLatitude(), best.getLongitude(), city(best));
	}

	/** The locality of the fix, when the options ask for the address and the geocoder knows it. */
	private String city(Location location) {
		if (option == null || !option.isNeedAddress()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
		} catch (IOException e) {
			return null;
		}
	}

	/** Reports the current fix once to every listener. */
	public void start() {
		BDLocation location = getLastKnownLocation();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
