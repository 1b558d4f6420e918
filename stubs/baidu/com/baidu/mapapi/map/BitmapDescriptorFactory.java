// Stand-in for the Baidu SDK class BitmapDescriptorFactory, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	/** 只记下资源 id (这时可能还没有 Context) */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
