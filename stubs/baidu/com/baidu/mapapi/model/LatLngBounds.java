// Stand-in for the Baidu SDK class LatLngBounds, for running the app here (Robolectric); not the SDK itself.
package com.baidu.mapapi.model;

/** The smallest box around the points given to the Builder; both corners null when none was given. */
public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {
		private boolean mEmpty = true;
		private double mSouth, mWest, mNorth, mEast;

		/** null 不算 */
		public Builder include(LatLng point) {
			if (point == null) {
				return this;
			}
			if (mEmpty) {
				mSouth = mNorth = point.latitude;
				mWest = mEast = point.longitude;
				mEmpty = false;
			} else {
				mSouth = Math.min(mSouth, point.latitude);
				mNorth = Math.max(mNorth, point.latitude);
				mWest = Math.min(mWest, point.longitude);
				mEast = Math.max(mEast, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			if (mEmpty) {
				return new LatLngBounds(null, null);
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
