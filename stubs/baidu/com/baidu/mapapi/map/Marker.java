// Stand-in for the Baidu SDK class Marker, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map: its point, and the ImageView that shows it inside the MapView. */
public class Marker extends Overlay {
	final LatLng mPosition;
	final int mZIndex;
	final ImageView mView;

	Marker(LatLng position, int zIndex, ImageView view) {
		mPosition = position;
		mZIndex = zIndex;
		mView = view;
	}
}
