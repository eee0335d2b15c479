/*
 * Stand-in for the Baidu location SDK's GeofenceClient, which the app only constructs.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
