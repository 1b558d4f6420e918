// Stand-in for the Baidu SDK class SDKInitializer, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** 这里没有要初始化的东西 */
	public static void initialize(Context context) {
	}
}
