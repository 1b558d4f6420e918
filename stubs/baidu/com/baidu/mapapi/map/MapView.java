// Stand-in for the Baidu SDK class MapView, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A plain map: no tiles; its children are the markers' ImageViews, each placed by projecting
 * its point into the area last given to setMapStatus (at the centre before that, or on an axis
 * where that area has no extent).
 */
public class MapView extends FrameLayout {
	private final BaiduMap mMap;

	public MapView(Context context) {
		super(context);
		mMap = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
	}

	/** 没有比例尺 */
	public void showScaleControl(boolean show) {
	}

	/** 没有缩放按钮 */
	public void showZoomControls(boolean show) {
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** 页面销毁时：去掉所有标记 */
	public void onDestroy() {
		mMap.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		LatLngBounds bounds = mMap.mBounds;
		for (Marker marker : mMap.mMarkers) {
			View view = marker.mView;
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			double fx = 0.5;
			double fy = 0.5;
			LatLng p = marker.mPosition;
			if (p != null && bounds != null && bounds.southwest != null && bounds.northeast != null) {
				double west = bounds.southwest.longitude;
				double east = bounds.northeast.longitude;
				double south = bounds.southwest.latitude;
				double north = bounds.northeast.latitude;
				if (east > west) {
					fx = (p.longitude - west) / (east - west);
				}
				if (north > south) {
					fy = (north - p.latitude) / (north - south);
				}
			}
			// 标记整个在视图里：范围的角对到视图的角
			int x = (int) Math.round(fx * (width - w));
			int y = (int) Math.round(fy * (height - h));
			view.layout(x, y, x + w, y + h);
		}
	}
}
