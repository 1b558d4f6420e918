/*
 * Lists "about us" entries in a pull-to-refresh list. refresh and loadMore each post the stored
 * ABOUTUSID to the about-us endpoint, and getSpeCateNews parses the "res" array into id/title/pic
 * maps on a background thread. The maps go into a task-local list, which onPostExecute then moves
 * into mNewsData on the main thread before notifying the adapter. LOADOVER is cleared before a
 * task starts and set again at the end of onPostExecute, and the list's start listeners check it.
 * This stops a second load from starting while one is running.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.about_list_LazyAdapter;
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

public class about_main extends BaseActivity {
	/**
	 * About-us endpoint shared by refresh and loadMore.
	 */
	static final String URL = "http://www.autoclub.example/api/membercard/aboutus";
	// 关于我们信息
	public static final String KEY_NAME = "title";
	public static final String KEY_ID = "id";
	public static final String KEY_PIC = "pic";
	/**
	 * Backs the adapter; it is changed only in onPostExecute, on the main thread.
	 */
	private ArrayList<HashMap<String, String>> mNewsData;
	private about_list_LazyAdapter mNewsListAdapter;
	/**
	 * Starts at 2, is reset to 2 after each refresh and is incremented after each loadMore;
	 * loadMore passes it as startnid.
	 */
	private int PAGE = 2;
	// LOADOVER用来判断数据是否加载完成。
	private Boolean LOADOVER = true;
	/**
	 * Even codes come from a refresh (firstTimes true) and odd ones from loadMore, in success/no
	 * data/error pairs.
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;

	private ZrcListView mNewsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		mNewsData = new ArrayList<HashMap<String, String>>();
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);
		mNewsListAdapter = new about_list_LazyAdapter(this, mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);

		// 下拉刷新样式（必要）
		// 设置默认偏移量，即第一项距离顶部的距离
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// 0 × density, so the first row starts flush with the top.
		mNewsList.setFirstTopOffset((int) (0 * dm.density));
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);

		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);

		// 设置下拉刷新监听器（必须）
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "refresh()");
				// A pull that starts while a load is running is dropped rather than queued.
				if (LOADOVER)
					refresh();

			}
		});
		// 设置加载更多监听器（必要）
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "loadMore()");
				if (LOADOVER)
					loadMore();
			}
		});
		// 开始绑定Adapter（必须）
		mNewsList.setAdapter(mNewsListAdapter);
		mNewsList.refresh();

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Posts aboutus_id, and when "code" is "true" adds one map per "res" element to newsList.
	 * Example: a refresh reply with three entries yields three rows and RESUCCESS (0). Code
	 * "false" gives NONEWS (2). A network failure gives REERROR (4). From loadMore, the same cases
	 * give 1, 3 or 5.
	 */
	private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList,
			int startnid, Boolean firstTimes) {
		if (firstTimes)
			newsList.clear();
		try {
			URL url = new URL(URL);
			System.out.println("url" + url);
			URLConnection urlConnection;
			urlConnection = url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());
			out.write("aboutus_id="
					+ PreferenceUtils.getPrefString(this,
							PreferenceConstants.ABOUTUSID, ""));
			out.flush();
			out.close();
			System.out.println("member_id=" + muid);
			InputStream inputStream = urlConnection.getInputStream();
			String encoding = urlConnection.getContentEncoding();
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();
			JSONObject jsonObject = new JSONObject(retStr);
			String retCode = jsonObject.getString("code");
			Log.i("fenvivex", "retStr" + retStr);
			if ("true".equals(retCode)) {
				// 循环添加新闻
				JSONArray newslist = jsonObject.getJSONArray("res");
				for (int i = 0; i < newslist.length(); i++) {
					JSONObject newsJS = (JSONObject) newslist.opt(i);
					// 依次取出结点后加入map数据
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_ID, newsJS.getString(KEY_ID));
					map.put(KEY_NAME, newsJS.getString(KEY_NAME));
					// pic loses its backslashes and is prefixed with the site root, the same as
					// the member avatar URL.
					map.put(KEY_PIC, "http://www.autoclub.example/"
							+ newsJS.getString(KEY_PIC).replaceAll("\\\\", ""));
					Log.i("dddd", "title" + newsJS.getString(KEY_NAME));

					// Rows added before a JSONException stay in the list and are still merged by
					// onPostExecute.
					newsList.add(map);
				}
				return firstTimes ? RESUCCESS : MORESUCCESS;
			} else {
				return firstTimes ? NONEWS : NOMORENEWS;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		}
	}

	public void refresh() {
		LOADOVER = false;
		AsyncTask<Void, Void, Integer> it = new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPostExecute(Integer result) {
				// A refresh replaces the whole list, even on failure, when rows is empty or
				// partial. Swapping on the main thread means the adapter never sees a list that is
				// still being filled.
				mNewsData.clear();
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE = 2;
				super.onPostExecute(result);
				switch (result) {
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功");
					break;
				case MORESUCCESS:
					mNewsList.setLoadMoreSuccess();
					break;
				case NONEWS:
					mNewsList.setRefreshFail("没有内容");
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					break;
				case REERROR:
					mNewsList.setRefreshFail("没有内容");
					break;
				case MOREERROR:
					mNewsList.stopLoadMore();
					break;
				default:
					break;
				}
				// Re-enables both start listeners.
				LOADOVER = true;
			}

			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0, rows, 1, true);
			}
		};
		it.execute();
	}

	public void loadMore() {
		LOADOVER = false;
		AsyncTask<Void, Void, Integer> it = new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPostExecute(Integer result) {
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				// Advances on every result, including failures.
				PAGE++;
				super.onPostExecute(result);
				switch (result) {
				// loadMore always passes firstTimes false, so only MORESUCCESS, NOMORENEWS or
				// MOREERROR arrive here.
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功");
					mNewsList.startLoadMore(); // 开启LoadingMore功能
					break;
				case MORESUCCESS:
					mNewsList.setLoadMoreSuccess();
					break;
				case NONEWS:
					mNewsList.setRefreshFail("没有内容");
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					break;
				case REERROR:
					mNewsList.setRefreshFail("没有内容");
					break;
				case MOREERROR:
					mNewsList.stopLoadMore();
					break;
				default:
					break;
				}
				LOADOVER = true;
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// PAGE is read when the background work runs, before this task's onPostExecute
				// increments it.
				return getSpeCateNews(0, rows, PAGE, false);
			}
		};
		it.execute();
	}

	// back
	public void btn_back(View v) {
		finish();
	}

	/**
	 * Opens cheku_add.
	 */
	public void index_per(View v) {
		Intent intent = new Intent(this, cheku_add.class);
		startActivity(intent);
	}
}
