// Stand-in for the Baidu SDK class BitmapDescriptor, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

/** A marker picture: only its drawable resource id. */
public class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
