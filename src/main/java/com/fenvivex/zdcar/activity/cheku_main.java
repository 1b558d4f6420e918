/*
 * Shows the member's car list in a pull-to-refresh ZrcListView and keeps the member's profile
 * fields in preferences. refresh() and loadMore() each run an AsyncTask. Its background step calls
 * getSpeCateNews, which posts member_id to the member-info endpoint, stores the profile through
 * PreferenceUtils and fills a private row list. onPostExecute then moves those rows into
 * mNewsData, the list the adapter reads, and turns the returned status code into list-state calls.
 * LOADOVER is shared by both paths so only one fetch runs at a time. A receiver for the app's own
 * broadcast action either reloads the list or starts del_task, which posts a car key for deletion
 * and refreshes the list on success.
 */
package com.fenvivex.zdcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.cheku_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;
import com.fenvivex.zdcar.refresh.SimpleFooter;
import com.fenvivex.zdcar.refresh.SimpleHeader;
import com.fenvivex.zdcar.refresh.ZrcListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cheku_main extends BaseActivity {
	public final static String KEY_ID = "id";  
	public final static String KEY_NAME = "name";
	public final static String KEY_CARDNUM = "card_num"; 
	public final static String KEY_INFONUM = "info_num"; 
	public final static String KEY_ORDERCARDNUM = "order_card_num"; 
	public final static String KEY_ABOUTUSID = "aboutus_id";
	public final static String KEY_MOBILE = "mobile";
	public final static String KEY_SEX = "sex";
	public final static String KEY_CAR = "car";
	public final static String KEY_PIC = "pic";
	/**
	 * Member-info endpoint; getSpeCateNews posts a form body carrying member_id to it.
	 */
	static final String URL = "http://www.carclub.example/api/membercard/getmemberinfo";
	/**
	 * KEY_MYCARNAME has the same value "name" as KEY_NAME, so a row map keyed by either one reads
	 * the same entry.
	 */
	public final static String KEY_MYCARNAME = "name"; 
	public final static String KEY_MYCARDES = "des"; 
	/**
	 * Row key holding the car's zero-based position in the server's mycar array, stored as a
	 * string such as "0" or "1".
	 */
	public final static String KEY_MYCARI = "cari";
	
	/* 车辆列表 */
	private ZrcListView mNewsList;
	private TextView tv_meishuju;
	private cheku_list_LazyAdapter mNewsListAdapter;
	/**
	 * Backing list shared with the adapter; it is changed only in onPostExecute on the main
	 * thread, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mNewsData;
	/**
	 * Page number that loadMore passes to getSpeCateNews; refresh resets it to 2, and each
	 * loadMore completion adds 1 whatever the result was.
	 */
	private int PAGE = 2;
	/**
	 * True while no fetch is running; both list listeners skip their request while it is false.
	 */
	private Boolean LOADOVER = true;

	/**
	 * Result codes from getSpeCateNews: a first load yields 0, 2 or 4, and a later page yields 1,
	 * 3 or 5.
	 */
	private final int RESUCCESS=0; //刷新成功
	private final int MORESUCCESS=1; //更多成功
	private final int NONEWS=2; //无内容
	private final int NOMORENEWS=3; //无更多内容
	private final int REERROR=4; //刷新连接错误
	private final int MOREERROR=5; //加载更多连接错误 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheku);
		
		tv_meishuju=(TextView)findViewById(R.id.tv_meishuju);

		// 初始化下拉刷新
		mNewsData = new ArrayList<HashMap<String, String>>();
		// 获取ListView对象
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);
		mNewsListAdapter = new cheku_list_LazyAdapter(this, mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);

		// 设置样式
		float density = getResources().getDisplayMetrics().density;
		// 设置第一个item顶部的偏移量（负值或正值）
		mNewsList.setFirstTopOffset((int) (0 * density));
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);  

		// 设置底部加载样式
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);

		// 下拉刷新事件回调
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("carapp","refresh()");
				// While another fetch is running this pull is ignored, so no second request
				// overlaps the first.
				if (LOADOVER) {
					refresh();
				}
			}
		});
		
		// 加载更多事件回调
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("carapp","loadMore()");
				if (LOADOVER) {
					loadMore();
				}
			}
		});
		
		mNewsList.setAdapter(mNewsListAdapter);
		// Triggers a refresh in code so the list loads when the screen opens, without waiting for
		// a user pull.
		mNewsList.refresh(); // 主动下拉刷新
		
		//注册广播接收器，用于刷新车辆列表或删除车辆
				 IntentFilter mIntentFilter=new IntentFilter();
				 mIntentFilter.addAction("com.fenvivex.zdcar");
				 // From API 33 registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED
				 // stops other apps from delivering this action to the receiver; older releases
				 // use the two-argument form.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					 registerReceiver(mBroadcastReciver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				 } else {
					 registerReceiver(mBroadcastReciver, mIntentFilter);
				 }	}
	

	/**
	 * 获取会员信息及车辆列表，会员信息保存到配置中
	 * 
	 * @param newsList 把车辆结果放进此集合中
	 * @param firstTimes 是否首次加载
	 * @return int
	 */

	private int getSpeCateNews(int cid,
			List<HashMap<String, String>> newsList, int startnid,
			Boolean firstTimes) {
		// refresh and loadMore always pass their task's own empty rows list, so this clear never
		// touches the list the adapter reads.
		if (firstTimes) {
			newsList.clear();
		}
		try {
			URL url = new URL(URL);
			System.out.println("url" + url);
			URLConnection urlConnection = url.openConnection();
			// setDoOutput gives the request a body, which makes it an HTTP POST; the body must be
			// written and closed before getInputStream reads the reply.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			// 声明要写出到服务器的字符输出流
			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());
			out.write("member_id=" + muid);
			out.flush();
			out.close();
			System.out.println("member_id=" + muid);
			// 取得输入流,用于读出服务器响应的数据
			InputStream inputStream = urlConnection.getInputStream();
			// 通过请求结果的返回头来取得此次请求的内容编码
			String encoding = urlConnection.getContentEncoding();
			// 把整个数据读出来
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();
			JSONObject jsonObject = new JSONObject(retStr);
			String retCode = jsonObject.getString("code");
			Log.i("carapp","retStr"+retStr);

			// Success is signalled by code equal to the string "true"; any other value is treated
			// like an empty list, giving NONEWS on a first load and NOMORENEWS otherwise.
			if ("true".equals(retCode)) {
				JSONObject resObject = jsonObject.getJSONObject("res");
				// The profile fields are written before mycar is read, so a reply with a bad mycar
				// field still updates the profile and then returns an error code.
				PreferenceUtils.setPrefString(this, PreferenceConstants.REALNAME, resObject.getString("name"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.MOBILE, resObject.getString("mobile"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.SEX, resObject.getString("sex"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.CAR, resObject.getString("car"));
				// Backslashes are stripped before the site prefix is added; for example,
				// "upload\/a.jpg" becomes "upload/a.jpg".
				PreferenceUtils.setPrefString(this, PreferenceConstants.FACE, "http://www.carclub.example/"+resObject.getString("pic").replaceAll("\\\\", ""));
				PreferenceUtils.setPrefString(this, PreferenceConstants.ABOUTUSID, resObject.getString("aboutus_id"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.INFONUM, resObject.getString("info_num"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.ORDERCARDNUM, resObject.getString("order_card_num"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.CARDNUM, resObject.getString("card_num"));

				JSONArray newslist = resObject.getJSONArray("mycar");

				if (newslist.length() != 0) {

					for (int i = 0; i < newslist.length(); i++) {
						JSONObject newsObject = (JSONObject) newslist.opt(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put(KEY_MYCARNAME, newsObject.getString("name"));
						hashMap.put(KEY_MYCARDES,newsObject.getString("des"));
						hashMap.put(KEY_MYCARI, i+"");
						Log.i("dddd","title"+newsObject.getString("name"));
						newsList.add(hashMap);
					} 

					// Example: a reply with two cars adds two rows and returns RESUCCESS (0) on a
					// first load, or MORESUCCESS (1) on a later page.
					if (firstTimes) {
						return RESUCCESS; 
					} else {
						return MORESUCCESS;
					}
				} else {
					if (firstTimes) { // 首次加载
						return NONEWS;
					} else {
						return NOMORENEWS;
					}
				}

			} else {
				if (firstTimes) { // 首次加载
					return NONEWS;
				} else {
					return NOMORENEWS;
				}
			}
		} catch (MalformedURLException e) {
			// All three failures map the same way: REERROR on a first load, MOREERROR otherwise.
			// Rows added before the exception stay in the list and are still shown.
			e.printStackTrace();
			if (firstTimes) {
				return REERROR;
			} else {
				return MOREERROR;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (firstTimes) {
				return REERROR;
			} else {
				return MOREERROR;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (firstTimes) {
				return REERROR;
			} else {
				return MOREERROR;
			}
		}
	}

	/**
	 * 网络请求-刷新
	 */
	public void refresh() {
		// Cleared here on the main thread and set back only at the end of onPostExecute.
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0, rows, 1, true);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The list is replaced, not appended to, so a failed refresh leaves it empty or
				// holding only the partial rows.
				mNewsData.clear();
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE = 2; // 刷新后把页面设定到第二页
				super.onPostExecute(result);
				// firstTimes is true here, so the result is RESUCCESS, NONEWS or REERROR; REERROR
				// shows the same no-content text as NONEWS.
				switch (result) {
				case RESUCCESS: // 刷新成功
					// 加载成功
					mNewsList.setRefreshSuccess("加载成功");
					tv_meishuju.setVisibility(View.GONE);
					break;
				case MORESUCCESS: // 更多成功
					mNewsList.setLoadMoreSuccess();
					tv_meishuju.setVisibility(View.GONE);
					break;			
				case NONEWS: // 无内容
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.GONE);
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.GONE);
					break;
				case REERROR: // 刷新连接错误
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.GONE);
					break;
				case MOREERROR: // 加载更多连接错误
					mNewsList.stopLoadMore();
					break;
				default:
					break;
				}
				
				LOADOVER = true;				
			}
		}.execute();  
	}
		
	/**
	 * 网络请求-加载更多
	 */
	public void loadMore() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0, rows, PAGE, false);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// This page's rows are added after the existing ones, and PAGE advances even when
				// the page was empty or failed.
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE++; // 加载后页码加1
				super.onPostExecute(result);
				// firstTimes is false here, so the result is MORESUCCESS, NOMORENEWS or MOREERROR;
				// both non-success cases stop load-more.
				switch (result) {
				case RESUCCESS: // 刷新成功
					// 加载成功
					mNewsList.setRefreshSuccess("加载成功");
					tv_meishuju.setVisibility(View.GONE);
					mNewsList.startLoadMore(); // 开启LoadingMore功能
					break;
				case MORESUCCESS: // 更多成功
					mNewsList.setLoadMoreSuccess();
					tv_meishuju.setVisibility(View.GONE);
					break;			
				case NONEWS: // 无内容
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.GONE);
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.GONE);
					break;
				case REERROR: // 刷新连接错误
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.GONE);
					break;
				case MOREERROR: // 加载更多连接错误
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				LOADOVER = true;
			}
		}.execute();
	}
	/**
	 * Layout click handler that closes this screen.
	 */
	public void btn_back(View v) {
		finish();
	}

	
	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}
	/**
	 * Click handler that opens cheku_add.
	 */
	public void index_per(View v) {
		Intent intent = new Intent(this, cheku_add.class);
		startActivity(intent);
	}
	/**
	 * Created along with the activity; onCreate registers this same object and onDestroy
	 * unregisters it.
	 */
	private MyBroadcastReciver mBroadcastReciver = new MyBroadcastReciver();

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops broadcasts from reaching this activity's
		// views after it is destroyed.
		unregisterReceiver(mBroadcastReciver);
		super.onDestroy();
	}

	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action. mudi "loadcheku" reloads the list and "delcar"
			// deletes the car named by car_key; any other value is only logged.
			if(intent.getAction().equals("com.fenvivex.zdcar"))  
			{
				String mudi=intent.getStringExtra("mudi");
				if("loadcheku".equals(mudi)){
					mNewsList.refresh();
				}
				if("delcar".equals(mudi)){
					del_task(intent.getStringExtra("car_key"));
					}
				System.out.println("mudi"+mudi);
				}
			}
	}
	
/**
 * Builds an unstarted task and hands it to putAsyncTask. The task posts member_id and car_key to
 * the delete endpoint, with a loading dialog shown until it finishes.
 */
public void del_task(final String car_key){
		//请求删除车辆
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// Raw reply, written in doInBackground and read in onPostExecute once AsyncTask
			// delivers the result on the main thread.
			String retStr;
			//请求前执行操作
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在加载,请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... params) {
				
				try {
					//获取请求地址
					URL url = new URL("http://www.carclub.example/api/membercard/delcar");
					System.out.println("url" + url);
					//建立HTTP请求连接
					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					//设置请求类型格式
					urlConnection.setRequestProperty("content-type","application/x-www-form-urlencoded");
					//建立字符输出流进行数据传输
					OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
					//拼写请求接口的数据
					out.write("member_id=" + muid);
					out.write("&car_key=" + car_key);
					out.flush();
					out.close();
					//取得输入流,用于读出服务器响应的数据
					InputStream inputStream = urlConnection.getInputStream();
					// 通过请求结果的返回头来取得此次请求的内容编码
					String encoding = urlConnection.getContentEncoding();
					// 把整个数据读出来
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();
					// 0 means a reply was read and 1 means the request failed; parsing happens
					// later on the main thread.
					return 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return 1;
				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dismissLoadingDialog();//请求结束后执行，隐藏正在加载弹出框
				if (result == 0) {
					Log.i("carapp","retStr="+retStr);
					
					// When code is "true" the list reloads through refresh(); otherwise the
					// server's msg is shown, and any parse failure falls into the generic catch.
					try {
						JSONObject jsonObject = new JSONObject(retStr);
						//获取请求结果
						String retCode = jsonObject.getString("code");
						Log.i("carapp","retCode"+retCode);
						
						if ("true".equals(retCode)) {
							showCustomToast("删除成功！");
							refresh();
						} else {
							//弹出失败原因
							showCustomToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						//返回数据无法解析
						showCustomToast("删除失败,解析错误,请重试！");
					}
				} else {
					//网络通讯故障
					showCustomToast("删除失败，网络通讯故障！");
				}
			}
		});
	}

}
