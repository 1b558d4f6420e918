// Stand-in for the Baidu SDK class LocationClientOption, for running the app here (Robolectric); not the SDK itself.
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	String mCoorType;
	int mScanSpan;
	boolean mIsNeedAddress;

	/** true: 也用 GPS 定位 (否则只用网络定位) */
	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** 只记下；坐标原样是设备给的，不做转换 */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** 定位间隔 (毫秒) */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	/** true: 用 Geocoder 取省、市、区和地址 */
	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
