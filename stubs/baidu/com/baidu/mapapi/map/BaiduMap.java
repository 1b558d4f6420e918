// Stand-in for the Baidu SDK class BaiduMap, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its markers (views inside the MapView), the area shown
 * (last setMapStatus) and the marker click listener.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mMapView;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	LatLngBounds mBounds;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	/** 去掉所有标记 */
	public void clear() {
		for (Marker marker : mMarkers) {
			mMapView.removeView(marker.mView);
		}
		mMarkers.clear();
	}

	/** 加一个标记：MapView 里一个可点的 ImageView，返回 Marker */
	public Overlay addOverlay(OverlayOptions options) {
		// Options other than MarkerOptions add nothing and give null in this stub, whereas the
		// Baidu SDK also draws other overlay kinds, such as polylines, and returns their Overlay.
		if (!(options instanceof MarkerOptions)) {
			return null;
		}
		MarkerOptions mo = (MarkerOptions) options;
		ImageView view = new ImageView(mMapView.getContext());
		if (mo.mIcon != null) {
			view.setImageResource(mo.mIcon.mResId);
		}
		view.setClickable(true);
		final Marker marker = new Marker(mo.mPosition, mo.mZIndex, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		// zIndex 大的画在后面 (上面)
		int index = 0;
		for (Marker other : mMarkers) {
			if (other.mZIndex <= marker.mZIndex) {
				index++;
			}
		}
		mMarkers.add(index, marker);
		mMapView.addView(view, index, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void removeMarkerClickListener(OnMarkerClickListener listener) {
		if (listener != null && listener == mMarkerClickListener) {
			mMarkerClickListener = null;
		}
	}

	/** 显示这个范围：标记按它重新摆放 */
	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		mBounds = update.mBounds;
		mMapView.requestLayout();
	}
}
