// Stand-in for the Baidu SDK class MapStatusUpdateFactory, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(bounds);
	}
}
