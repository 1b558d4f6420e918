// Stand-in for the Baidu SDK class MapStatusUpdate, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** The area the map is to show. */
public class MapStatusUpdate {
	final LatLngBounds mBounds;

	MapStatusUpdate(LatLngBounds bounds) {
		mBounds = bounds;
	}
}
