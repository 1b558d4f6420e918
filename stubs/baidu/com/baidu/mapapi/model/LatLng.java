// Stand-in for the Baidu SDK class LatLng, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude; // 纬度
	public final double longitude; // 经度

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
