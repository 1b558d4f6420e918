/*
 * Starts repeated location updates when the application starts and keeps the newest longitude,
 * latitude and city in public fields. Screens can read these through BaseActivity.mApplication.
 * The fields stay at 0, 0 and null until the first non-null fix arrives, and each later fix
 * overwrites all three.
 */
package com.fenvivex.zdcar.base;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

/**
 * Starts the location service and keeps the last position and city it reported.
 */
public class BaseApplication extends Application {
	public double mLongitude; // 经度
	public double mLatitude; // 纬度
	public String mCity; // 城市

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		LocationClient locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null fixes are skipped, so the previous values are kept.
				if (location != null) {
					mLongitude = location.getLongitude();
					mLatitude = location.getLatitude();
					mCity = location.getCity();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		// Address details are requested, which getCity in the listener depends on.
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}
}
