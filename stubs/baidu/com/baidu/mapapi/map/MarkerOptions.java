// Stand-in for the Baidu SDK class MarkerOptions, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;
	boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** 大的在上面 */
	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/** 只记下：这里的标记不能拖动 */
	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}
}
