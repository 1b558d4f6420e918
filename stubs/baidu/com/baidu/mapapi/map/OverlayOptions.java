// Stand-in for the Baidu SDK class OverlayOptions, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay takes; MarkerOptions is the only kind here. */
public abstract class OverlayOptions {
}
