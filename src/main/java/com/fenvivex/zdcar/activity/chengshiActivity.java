/*
 * Lets the user pick a service city and shows the city found by Baidu location. onCreate
 * initialises the Baidu map SDK, then starts a LocationClient that asks for bd09ll coordinates
 * with an address every 3 seconds, with GPS off. MyLocationListenner stores the first non-null fix
 * in public fields, stops the client and writes the city into tv_dingwei. Each city button stores
 * a city name and code in preferences, broadcasts the app's action with mudi "loadchengshi" and
 * the chosen name, then finishes.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;

public class chengshiActivity extends BaseActivity {

	/**
	 * 定位
	 */
	public LocationClient mLocClient;
	/**
	 * Created with the activity, so it already exists when onCreate registers it with mLocClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	public double mLongitude; // 经度
	public double mLatitude; // 维度
	public String maddress; // 地址
	public String mProvince; // 省份
	public String mCity; // 城市
	public String mDistrict; // 街道
	private TextView tv_dingwei;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  // Runs before setContentView, ahead of any map component the layout may inflate.
		  SDKInitializer.initialize(getApplicationContext());  
		setContentView(R.layout.chengshi);

		tv_dingwei = (TextView) findViewById(R.id.tv_dingwei);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(false);
		/**
		 * 设置坐标类型 取值有3个： 返回国测局经纬度坐标系：gcj02 返回百度墨卡托坐标系
		 * ：bd09 返回百度经纬度坐标系 ：bd09ll
		 */
		locationClientOption.setCoorType("bd09ll");
		/**
		 * 设置发起定位请求的间隔时间为3000ms
		 */
		locationClientOption.setScanSpan(3000); // 3秒定位一次
		// Without an address the fix carries no city, and the listener would then always show the
		// no-result text.
		locationClientOption.setIsNeedAddress(true);
		mLocClient.setLocOption(locationClientOption);
		// Requests start at the 3000 ms span, but the listener stops the client after the first
		// non-null fix.
		mLocClient.start();

		Log.e("chengshiActivity", "st");
	}


	/**
	 * Every city handler repeats these steps with its own name and code; the preference is written
	 * before the broadcast, so receivers that read it see the new city.
	 */
	public void btn_suzhou(View v) {

		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITY,"苏州");
		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITYNO,"320500");
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi","苏州");
		Log.i("carapp","sendbro");
		// Sent on the action cheku_main registers for; that receiver acts only on "loadcheku" and
		// "delcar", so this broadcast does nothing there.
		sendBroadcast(bro);
		showCustomToast("设置成功！");
		finish();
			}
	public void btn_wuxin(View v) {

		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITY,"无锡");
		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITYNO,"320200");
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi","无锡");
		Log.i("carapp","sendbro");
		sendBroadcast(bro);
		showCustomToast("设置成功！");
		finish();
			}
	public void btn_changzhou(View v) {

		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITY,"常州");
		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITYNO,"320400");
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi","常州");
		Log.i("carapp","sendbro");
		sendBroadcast(bro);
		showCustomToast("设置成功！");
		finish();
			}
	public void btn_nanjing(View v) {

		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITY,"南京");
		PreferenceUtils.setPrefString(this,PreferenceConstants.USERCITYNO,"320100");
		Intent bro = new Intent();
		bro.setAction("com.fenvivex.zdcar");
		bro.putExtra("mudi", "loadchengshi");
		bro.putExtra("chengshi","南京");
		Log.i("carapp","sendbro");
		sendBroadcast(bro);
		showCustomToast("设置成功！");
		finish();
			}
	public void btn_back(View v) {
		finish();
	}

	/**
	 * 定位监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("chengshiActivity", "MyLocationListenner");

			// A null fix is ignored and the client keeps polling.
			if (location != null) {
				mLongitude = location.getLongitude(); // 经度
				mLatitude = location.getLatitude(); // 维度
				mProvince = location.getProvince(); // 省份
				mCity = location.getCity(); // 城市
				mDistrict = location.getDistrict(); // 街道
				maddress = location.getAddrStr(); // 地址
				// Stopping on the first fix turns the periodic client into a one-shot lookup.
				mLocClient.stop();
				
				// A null, empty or literal "null" city all show the no-result text; equals on a
				// string literal accepts null, so checking null last never throws.
				if ("".equals(mCity) || "null".equals(mCity) || mCity == null) {

					tv_dingwei.setText("GPS 暂无定位结果");
				} else {
				
					tv_dingwei.setText(mCity+"   GPS 定位");

				}
				Log.i("BaseApplication地理位置", "经度:" + mLongitude + ",纬度:" + mLatitude);
				Log.i("BaseApplication地理位置", "省份:" + mProvince + ",城市:" + mCity
						+ ",街道:" + mDistrict + ",地址:" + maddress);
				Log.e("BaseApplication", "地理位置");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;   
		// A back press finishes the screen and reports the key as handled; other keys get the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			finish();
			flag=true;  
		} else {   
			flag=super.onKeyDown(keyCode, event);  
		}
		return flag;
	}


	@Override
	protected void initViews() {
	}


	@Override
	protected void initEvents() {
	}

	@Override
    protected void onDestroy() {
        // Stops the client in case no fix arrived before the screen closed, so updates do not keep
        // running.
        mLocClient.stop();
        super.onDestroy();   
    }
}
