// Stand-in for the Baidu SDK class BDLocationListener, for running the app here (Robolectric); not the SDK itself.
package com.baidu.location;

public interface BDLocationListener {

	/** 每次定位结果，在主线程调用 */
	void onReceiveLocation(BDLocation location);
}
