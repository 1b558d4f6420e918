/*
 * Lists the member's bookings in a pull-to-refresh ZrcListView. refresh and loadMore each run
 * getSpeCateNews on an AsyncTask, which posts member_id to the order endpoint and turns each
 * element of the JSON "res" array into a map of name, phone and time. refresh replaces mNewsData
 * and loadMore appends to it. Both then tell the adapter, which holds the same list object, and
 * report the outcome to the list view. LOADOVER is cleared when a task starts and set again when
 * it finishes, and the list's start listeners only begin a load while it is true.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.yuyue_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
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

public class yuyue_main extends BaseActivity {

	private ZrcListView mNewsList;
	private yuyue_list_LazyAdapter mNewsListAdapter;
	/**
	 * Next page for loadMore. refresh resets it to 2, and every finished load-more increases it.
	 */
	private int PAGE = 2;
	private ArrayList<HashMap<String, String>> mNewsData;
	private Boolean LOADOVER = true;

	/**
	 * Result codes from getSpeCateNews: refresh variants when firstTimes is true, load-more
	 * variants when it is false.
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;
	public static final String KEY_NAME = "name";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_TIME = "time";
	static final String URL = "http://www.carwash.example/api/membercard/getmyorder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.yuyue_main_list);

		
		// This list object is handed to the adapter and must not be reassigned; the tasks only
		// clear and fill it.
		mNewsData = new ArrayList<HashMap<String, String>>();

		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);
		mNewsListAdapter = new yuyue_list_LazyAdapter(this, mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);

		// Zero dp times the density is always 0, so the list starts with no top offset.
		final float scale = getResources().getDisplayMetrics().density;
		mNewsList.setFirstTopOffset((int) (0 * scale));

		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);

		// 下拉刷新事件回调（可选）
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("carwash", "refresh()");
				
                //监听列表加载，在前面的加载执行完毕前，不再进行下一项加载--开始
		        if(LOADOVER){
					refresh();
		        }
		        //监听列表加载，在前面的加载执行完毕前，不再进行下一项加载--结束
			}
		});

		// 加载更多事件回调（可选）
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("carwash", "loadMore()");

                //监听列表加载，在前面的加载执行完毕前，不再进行下一项加载--开始
		        if(LOADOVER){
		        	loadMore();
		        }
		        //监听列表加载，在前面的加载执行完毕前，不再进行下一项加载--结束
			}
		});

		mNewsList.setAdapter(mNewsListAdapter);

		// 刷新，改变标题，状态，如果不调用，就默认是无数据状态
		mNewsList.refresh();
	}

	@Override
	protected void initEvents() {
			
	}


	@Override
	protected void initViews() {
			
	}

	/**
	 * Blocking call, made only from doInBackground. It sends member_id from muid and maps each
	 * "res" element to name, phone and time. The outcome depends on firstTimes: a load-more call
	 * (false) that throws returns MOREERROR (5), and one whose code is not "true" returns
	 * NOMORENEWS (3).
	 */
	private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList,
			int startnid, Boolean firstTimes) {

		if (firstTimes) {
			// On a refresh this clears the task's own list; the adapter's list is changed only in
			// onPostExecute.
			newsList.clear();
		}
		try {

				URL url = new URL(URL);
				System.out.println("url" + url);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("content-type",
						"application/x-www-form-urlencoded");
				OutputStreamWriter out = new OutputStreamWriter(
						urlConnection.getOutputStream());
				out.write("member_id=" + muid );
				out.flush();
				out.close();
				System.out.println("member_id=" + muid );
				
				InputStream inputStream = urlConnection.getInputStream();
				String encoding = urlConnection.getContentEncoding();
				String retStr = IOUtils.toString(inputStream, encoding);
				inputStream.close();

				JSONObject jsonObject = new JSONObject(retStr);

				String retCode = jsonObject.getString("code");
				Log.i("carwash", "retStr" + retStr);

				if ("true".equals(retCode)) {
					// 处理成功
					JSONArray newslist = jsonObject.getJSONArray("res");

					// An empty "res" array still returns a success code, with no rows added.
					for (int j = 0; j < newslist.length(); j++) {

						JSONObject newsObject = (JSONObject) newslist.opt(j);
						HashMap<String, String> tempHashMap = new HashMap<String, String>();

						tempHashMap.put(KEY_NAME, newsObject.getString("name"));
						tempHashMap.put(KEY_PHONE, newsObject.getString("phone"));
						tempHashMap.put(KEY_TIME, newsObject.getString("time"));

						newsList.add(tempHashMap);

					}
					return firstTimes ? RESUCCESS : MORESUCCESS;
				} else {
					// 处理失败
					return firstTimes ? NONEWS : NOMORENEWS;
				}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return firstTimes ? REERROR : MOREERROR;
	}
	
	public void refresh() {
		LOADOVER = false;

		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected void onPostExecute(Integer result) {

				// clear and addAll keep the list instance the adapter holds, and
				// notifyDataSetChanged must follow on the main thread.
				mNewsData.clear();
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE = 2;
				super.onPostExecute(result);
				switch (result) {
				case RESUCCESS:
					// 刷新成功
					mNewsList.setRefreshSuccess("加载成功");
					break;
				case MORESUCCESS:
					// 加载更多成功
					mNewsList.setLoadMoreSuccess();

					break;
				case NONEWS:
					// 刷新完毕，没有内容
					mNewsList.setRefreshFail("没有内容");

					break;
				case NOMORENEWS:
					// 没有内容
					mNewsList.stopLoadMore();
					break;
				case REERROR:
					// 刷新失败
					mNewsList.setRefreshFail("没有内容");
					break;
				case MOREERROR:
					// 加载失败
					mNewsList.stopLoadMore();
					break;
				default:
					break;
				}

				LOADOVER = true;

			}

			@Override
			protected Integer doInBackground(Void... params) {

				// refresh always passes firstTimes true, so only RESUCCESS, NONEWS or REERROR
				// reach the switch.
				return getSpeCateNews(0, rows, 1, true);
			}
		}.execute();

	}

	public void loadMore() {
		LOADOVER = false;

		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected void onPostExecute(Integer result) {

				// Appends rather than replaces, so a failed load-more keeps the rows already
				// shown.
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				// Increased after every load-more, whatever the result; the first one moves PAGE
				// from 2 to 3.
				PAGE++;
				super.onPostExecute(result);
				switch (result) {

				case RESUCCESS:
					// 刷新成功
					mNewsList.setRefreshSuccess("加载成功");
					mNewsList.startLoadMore(); // 开启LoadingMore功能
					break;
				case MORESUCCESS:
					// 加载更多成功
					mNewsList.setLoadMoreSuccess();

					break;
				case NONEWS:
					// 刷新完毕，没有内容
					mNewsList.setRefreshFail("没有内容");

					break;
				case NOMORENEWS:
					// 没有内容
					mNewsList.stopLoadMore();
					break;
				case REERROR:
					// 刷新失败
					mNewsList.setRefreshFail("没有内容");
					break;
				case MOREERROR:
					// 加载失败
					mNewsList.stopLoadMore();
					break;
				default:
					break;
				}

				LOADOVER = true;

			}

			@Override
			protected Integer doInBackground(Void... params) {

				// firstTimes is false here, so the switch only sees MORESUCCESS, NOMORENEWS or
				// MOREERROR.
				return getSpeCateNews(0, rows, PAGE, false);
			}
		}.execute();

	}

	
	
	public void btn_back(View v) {
		this.finish();
	}

	public void index_map(View v)
	{
		// Starts the map screen without STAC_ID or STAC_NAME extras.
		Intent intent = new Intent(this,xiche_main_map.class );
		startActivity(intent);
	}
	public void index_msg(View v)
	{
		// Starts a new instance of this screen and finishes the current one, so the bookings load
		// again from the start.
		Intent intent = new Intent(this,yuyue_main.class );
		startActivity(intent);
		finish();
	}
}
