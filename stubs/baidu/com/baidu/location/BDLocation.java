// Stand-in for the Baidu SDK class BDLocation, for running the app here (Robolectric); not the SDK itself.
package com.baidu.location;

/**
 * One fix from the device (android.location.Location), with the address that
 * android.location.Geocoder gave for it (null when there is none or none was asked for).
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	String mProvince;
	String mCity;
	String mDistrict;
	String mAddrStr;

	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
