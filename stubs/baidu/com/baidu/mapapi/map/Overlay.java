// Stand-in for the Baidu SDK class Overlay, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay returns; Marker is the only kind here. */
public abstract class Overlay {
}
