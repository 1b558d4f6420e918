/*
 * Runs the home screen. On creation it stores a default city if none is saved, shows the saved
 * city in a label, and starts a background request for banner entries. It also listens for a
 * broadcast that changes the city label. The banner task fills mNewsData and the FlashView image
 * list in the same order, so a clicked page position finds its matching entry. Public View
 * handlers open the service, loan, insurance, violation and profile screens. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.fenvivex.zdcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;
import com.fenvivex.zdcar.flashview.FlashView;
import com.fenvivex.zdcar.flashview.FlashViewListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
	private FlashView mflashView;
	private TextView app_update_shortcut_number;
	static final String URL = "http://www.carservice.example/api/membercard/banner";
	/**
	 * One map per banner, holding the keys url, id and title. Entries are appended in the same
	 * order as the image URLs given to mflashView, so index i in both refers to the same banner.
	 */
	private ArrayList<HashMap<String, String>> mNewsData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//选择城市
		if("".equals(PreferenceUtils.getPrefString(IndexActivity.this, PreferenceConstants.USERCITY, ""))){
			PreferenceUtils.setPrefString(IndexActivity.this, PreferenceConstants.USERCITY, "苏州");
			PreferenceUtils.setPrefString(IndexActivity.this, PreferenceConstants.USERCITYNO, "320500");
		}

		//首页广告
		mNewsData=new ArrayList<HashMap<String,String>>();
		mflashView=(FlashView) findViewById(R.id.flash_view);
		app_update_shortcut_number=(TextView) findViewById(R.id.app_update_shortcut_number);
		// This is read after the default is written, so the label shows at least the default city.
		app_update_shortcut_number.setText(PreferenceUtils.getPrefString(IndexActivity.this, PreferenceConstants.USERCITY, ""));
		// The banner results arrive later on the UI thread, in onPostExecute.
		index_task();
		
		//广播
		//广播地址
		IntentFilter intentFilter=new IntentFilter(); 
		intentFilter.addAction("com.fenvivex.zdcar");
		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mBroadcastReciver, intentFilter);
	}

	/**
	 * Time of the last back press in milliseconds. Starting at 0 means the first press always
	 * shows the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) 
		{   
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 is
			// only 1500 ms later, so the activity finishes. A press at 12500 is 2500 ms later, so
			// the toast shows again and the time resets.
			if(System.currentTimeMillis() - exitTime > 2000){  
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();                               
				exitTime = System.currentTimeMillis();   
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity on the first press.
			return true;   
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void initEvents() {}


	@Override
	protected void onDestroy() {
		Log.i("IndexAc", "onDestroys");
		// This must match the registerReceiver call in onCreate, which uses the same receiver
		// instance.
		unregisterReceiver(mBroadcastReciver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics sessions start here and end in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	//洗车活动
	public void index_xiche(View v){
		// The four category handlers all open xiche_main and differ only in the STAC_ID and
		// STAC_NAME extras.
		Intent mainIntent=new Intent();
        Bundle mBundle=new Bundle();
        mBundle.putSerializable("STAC_ID", "19");
        mBundle.putSerializable("STAC_NAME", "洗车");
        mainIntent.putExtras(mBundle);
		mainIntent.setClass(IndexActivity.this, xiche_main.class);
        startActivity(mainIntent);
	}
	//美容装饰
	public void index_meirong(View v){
		Intent mainIntent=new Intent();
        Bundle mBundle=new Bundle();
        mBundle.putSerializable("STAC_ID", "3");
        mBundle.putSerializable("STAC_NAME", "美容");
        mainIntent.putExtras(mBundle);
		mainIntent.setClass(IndexActivity.this, xiche_main.class);
        startActivity(mainIntent);
	}
	
	//保养
	public void index_baoyang(View v){
		Intent mainIntent=new Intent();
        Bundle mBundle=new Bundle();
        mBundle.putSerializable("STAC_ID", "1");
        mBundle.putSerializable("STAC_NAME", "保养");
        mainIntent.putExtras(mBundle);
		mainIntent.setClass(IndexActivity.this, xiche_main.class);
        startActivity(mainIntent);
	}
	
	//维修
	public void index_weixiu(View v){
		Intent mainIntent=new Intent();
        Bundle mBundle=new Bundle();
        mBundle.putSerializable("STAC_ID", "25");
        mBundle.putSerializable("STAC_NAME", "维修");
        mainIntent.putExtras(mBundle);
		mainIntent.setClass(IndexActivity.this, xiche_main.class);
        startActivity(mainIntent);
	}
	
	//自驾
	public void index_zijia(View v){
		// Shows a toast only and opens no screen.
		showCustomToast("建设中！");
	}

	public void index_smby(View v){
		Intent mainIntent=new Intent();
		mainIntent.setClass(IndexActivity.this, webActivity2.class);
		startActivity(mainIntent);
	}
	
	//贷款
	public void index_daikuan(View v){
		Intent mainIntent=new Intent(IndexActivity.this,daikuan_main.class);
		startActivity(mainIntent);
	}
	
	//保险
	public void index_baoxian(View v){
		Intent mainIntent=new Intent(IndexActivity.this,baoxian_add.class);
		startActivity(mainIntent);
	}
	
	//违章查询
	public void index_weizhang(View v){
		Intent mainIntent=new Intent(IndexActivity.this,weizhang_first.class);
		startActivity(mainIntent);
	}
	
	//个人中心
	public void index_per(View v){
		// An empty UID means no successful login has stored one; LoginActivity writes UID when
		// login succeeds.
		String mDatauid=PreferenceUtils.getPrefString(IndexActivity.this, PreferenceConstants.UID, "");
		//判断是否登陆
		if("".equals(mDatauid)){
			Intent mainIntent=new Intent(IndexActivity.this,LoginActivity.class);
			startActivity(mainIntent);
		}else{
			Intent mainIntent=new Intent(IndexActivity.this,UsersettingActivity.class);
			startActivity(mainIntent);
		}
	}
	
	//首页轮播
	public void index_task(){
		putAsyncTask(new AsyncTask<Void, Void, Integer>(){
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs only after
			// the background work completes.
			String retStr;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			// doInBackground不能更改UI
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					// 地址
					java.net.URL url = new java.net.URL(URL);
					System.out.println("url" + url);

					URLConnection urlConnection = url.openConnection();
					// setDoOutput makes this a POST. The writer is closed without writing
					// anything, so the request carries an empty body.
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());

					out.flush();
					out.close();

					//获取响应
					InputStream inputStream = urlConnection.getInputStream();
					// This is the Content-Encoding header and may be null; IOUtils then decodes
					// with the platform default charset.
					String encoding = urlConnection.getContentEncoding();//编码
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Any URL or I/O failure returns 1, which onPostExecute reports as a network
					// failure.
					return 1;
				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				}
				return 0;
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				ArrayList<String> imageUrls=new ArrayList<String>();
				// The expected reply has code "true" and res as an array of objects with id,
				// title, pic, url and admin_id.
				if(result == 0){
					Log.i("fenvivex", "retStr="+retStr);
					try {
						JSONObject jsonObject=new JSONObject(retStr);
						//解析
						String retCode = jsonObject.getString("code");//Json读取code
						Log.i("fenvivex", "retCode"+retCode);
						if("true".equals(retCode)){
							Log.i("fenvivex", "msg="+jsonObject.getString("msg"));
							// getString returns an array's JSON text, so this skips only an
							// empty-string res. If res is not an array, getJSONArray throws and
							// control lands in the catch below.
							if(!"".equals(jsonObject.getString("res"))){
								JSONArray newslist = jsonObject.getJSONArray("res");
								for(int i=0;i<newslist.length();i++){
									JSONObject newsObject = (JSONObject) newslist.opt(i);
									Log.i("fenvivex", "id="+newsObject.getString("id"));
									Log.i("fenvivex", "title="+newsObject.getString("title"));
									// replaceAll removes every backslash left in the parsed pic
									// and url values.
									Log.i("fenvivex", "pic="+newsObject.getString("pic").replaceAll("\\\\",""));
									Log.i("fenvivex", "url="+newsObject.getString("url").replaceAll("\\\\",""));
									Log.i("fenvivex", "admin_id="+newsObject.getString("admin_id"));
									// The relative pic path is appended to the site root to build
									// the absolute image URL.
									imageUrls.add("http://www.carservice.example/"+newsObject.getString("pic").replaceAll("\\\\",""));
									HashMap<String,String> mAD=new HashMap<String, String>();
									mAD.put("url", newsObject.getString("url").replaceAll("\\\\",""));
									mAD.put("id", newsObject.getString("id"));
									mAD.put("title", newsObject.getString("title"));
									mNewsData.add(mAD);
								}

								// Images are set only after the loop, so a failure partway leaves
								// the view without the new list.
								mflashView.setImageUris(imageUrls);
								mflashView.setEffect(2);
								//新闻点击事件处理
								mflashView.setOnPageClickListener(new FlashViewListener() {
									@Override
									public void onClick(int position) {
										Intent intent = new Intent();
										Bundle mBundle=new Bundle();
										// position indexes mNewsData directly. This relies on
										// imageUrls and mNewsData being filled in the same loop
										// order.
										mBundle.putSerializable("ID", mNewsData.get(position).get("id"));
										mBundle.putSerializable("TITLE", mNewsData.get(position).get("title"));
										mBundle.putSerializable("URL", mNewsData.get(position).get("url"));
										intent.putExtras(mBundle);
										intent.setClass(IndexActivity.this, webActivity.class);
										startActivity(intent);
									}
								});
							}
						}else{
							// Any code other than "true" takes this branch.
							showCustomToast("短信发送失败,服务器错误，请重试！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("短信发送失败,解析错误,请重试！");
					}
				}else{
					showCustomToast("短信发送失败，网络通讯故障！");
				}
			}
		});
	}
	//选择城市
	public void index_msg(View v){
		// No result is requested here. The city label changes only through the broadcast handled
		// by MyBroadcastReciver.
		Intent middleIntent=new Intent(IndexActivity.this,chengshiActivity.class);
		startActivity(middleIntent);
	}
	
	/**
	 * Created when the field is initialized, so the same instance is both registered and
	 * unregistered.
	 */
	private MyBroadcastReciver mBroadcastReciver = new MyBroadcastReciver();

	private class MyBroadcastReciver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a mudi of "loadchengshi" updates the label, using the "chengshi" extra; other
			// mudi values are ignored. The receiver does not write the city to preferences.
			if(intent.getAction().equals("com.fenvivex.zdcar")){
				String mudi=intent.getStringExtra("mudi");
				if("loadchengshi".equals(mudi)){
					app_update_shortcut_number.setText(intent.getStringExtra("chengshi"));
				}
			}
		}
		
	}
}
