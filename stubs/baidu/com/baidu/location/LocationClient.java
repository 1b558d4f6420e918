// Stand-in for the Baidu SDK class LocationClient, for running the app here (Robolectric); not the SDK itself.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Location from the device: Android's LocationManager (GPS when the option opens it, and the
 * network provider), the address from Android's Geocoder. Every result reaches the listeners
 * on the main thread. Without a location, or without the location permission, nothing comes.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context mContext;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private LocationManager mManager;
	private boolean mStarted;

	private final LocationListener mDeviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mGeocoder = new Geocoder(mContext);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (mManager == null) {
			return;
		}
		mStarted = true;
		List<String> providers = new ArrayList<String>();
		if (mOption.mOpenGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);

		Location last = null;
		for (String provider : providers) {
			try {
				// minTime is max(0, scanSpan), so the default span of 0 asks LocationManager for
				// continuous updates here. In the Baidu SDK a span of 0 means a single fix.
				mManager.requestLocationUpdates(provider, Math.max(0, mOption.mScanSpan), 0,
						mDeviceListener, Looper.getMainLooper());
				Location known = mManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				// 没有定位权限：不定位
				Log.w(TAG, "no location permission for " + provider);
			} catch (IllegalArgumentException e) {
				// 设备没有这个定位方式
				Log.w(TAG, "no provider " + provider);
			}
		}
		if (last != null) {
			final Location known = last;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(known);
				}
			});
		}
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		try {
			mManager.removeUpdates(mDeviceListener);
		} catch (SecurityException e) {
			Log.w(TAG, "removeUpdates", e);
		}
	}

	/** 在主线程：把设备的位置 (和地址) 交给所有监听 */
	private void deliver(Location location) {
		if (!mStarted || location == null) {
			return;
		}
		BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude());
		if (mOption.mIsNeedAddress) {
			Address address = findAddress(location.getLatitude(), location.getLongitude());
			if (address != null) {
				result.mProvince = address.getAdminArea();
				result.mCity = address.getLocality();
				result.mDistrict = address.getSubLocality();
				result.mAddrStr = address.getAddressLine(0);
			}
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(result);
		}
	}

	private Address findAddress(double latitude, double longitude) {
		try {
			List<Address> found = mGeocoder.getFromLocation(latitude, longitude, 1);
			if (found != null && !found.isEmpty()) {
				return found.get(0);
			}
		} catch (IOException e) {
			Log.w(TAG, "geocoder", e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "geocoder", e);
		}
		return null;
	}
}
