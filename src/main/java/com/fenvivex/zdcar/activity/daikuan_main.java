/*
 * Shows the loan product list in a pull-to-refresh ZrcListView. onCreate registers a start
 * listener that calls refresh(), then asks the list to refresh. refresh() fills a private list on
 * a background thread through getSpeCateNews. Its onPostExecute then swaps those rows into
 * mNewsData on the main thread and ends the refresh with success or failure. LOADOVER is shared
 * between the listener and the task so that a new refresh is not started while one is still
 * running.
 */
package com.fenvivex.zdcar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.about_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.http.NetWorkUtils;
import com.fenvivex.zdcar.refresh.SimpleHeader;
import com.fenvivex.zdcar.refresh.ZrcListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 贷款：列出贷款产品，打开时和下拉时刷新
public class daikuan_main extends BaseActivity {
	static final String URL = "http://www.carservice.example/api/membercard/daikuan";
	public static final String KEY_NAME = "title";
	public static final String KEY_ID = "id";
	public static final String KEY_PIC = "pic";
	private ArrayList<HashMap<String, String>> mNewsData;
	private about_list_LazyAdapter mNewsListAdapter;
	// LOADOVER用来判断数据是否加载完成。
	private Boolean LOADOVER = true;
	/**
	 * Result codes returned by getSpeCateNews. Any value other than RESUCCESS is shown as a failed
	 * refresh.
	 */
	private final int RESUCCESS = 0;
	private final int NONEWS = 2;
	private final int REERROR = 4;

	private ZrcListView mNewsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daikuan_main);

		mNewsData = new ArrayList<HashMap<String, String>>();
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);
		mNewsListAdapter = new about_list_LazyAdapter(this, mNewsData);

		// 设置默认偏移量，即第一项距离顶部的距离
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Multiplying by 0 gives an offset of 0 px whatever the screen density.
		mNewsList.setFirstTopOffset((int) (0 * dm.density));
		// 下拉刷新的样式
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		// 下拉刷新监听器
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "refresh()");
				if (LOADOVER)
					refresh();
			}
		});
		mNewsList.setAdapter(mNewsListAdapter);
		mNewsList.refresh();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	// 取贷款列表放入newsList
	private int getSpeCateNews(List<HashMap<String, String>> newsList) {
		// Runs on the background thread and only appends to the list it is given, never to
		// mNewsData. It returns RESUCCESS when code is "true" and at least one row was added, and
		// NONEWS for an empty array or any other code. It returns REERROR for network or JSON
		// errors, including a row that lacks id, title or pic. Rows parsed before such an error
		// stay in the list.
		try {
			String retStr = NetWorkUtils.post(URL, "");
			Log.i("fenvivex", "retStr" + retStr);
			JSONObject jsonObject = new JSONObject(retStr);
			if ("true".equals(jsonObject.getString("code"))) {
				JSONArray newslist = jsonObject.getJSONArray("res");
				for (int i = 0; i < newslist.length(); i++) {
					JSONObject newsJS = newslist.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_ID, newsJS.getString(KEY_ID));
					map.put(KEY_NAME, newsJS.getString(KEY_NAME));
					// Backslashes are removed from the pic path before the site root is put in
					// front. For example, a parsed value upload\/a.jpg becomes upload/a.jpg.
					map.put(KEY_PIC, "http://www.carservice.example/"
							+ newsJS.getString(KEY_PIC).replaceAll("\\\\", ""));
					newsList.add(map);
				}
				return newsList.isEmpty() ? NONEWS : RESUCCESS;
			} else {
				return NONEWS;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return REERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			return REERROR;
		}
	}

	public void refresh() {
		LOADOVER = false;
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// onPostExecute puts this list into mNewsData whatever the result, so a network error
			// empties the visible list.
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(rows);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// 在主线程换掉列表数据
				mNewsData.clear();
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				// Both NONEWS and REERROR end the refresh with 没有内容.
				if (result == RESUCCESS) {
					mNewsList.setRefreshSuccess("加载成功");
				} else {
					mNewsList.setRefreshFail("没有内容");
				}
				LOADOVER = true;
			}
		});
	}

	// back
	public void btn_back(View v) {
		finish();
	}
}
