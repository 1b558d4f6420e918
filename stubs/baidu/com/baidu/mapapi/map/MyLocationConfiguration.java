// Stand-in for the Baidu SDK class MyLocationConfiguration, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
