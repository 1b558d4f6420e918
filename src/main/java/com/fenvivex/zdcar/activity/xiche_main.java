/*
 * Shows a pull-to-refresh list of shops for one category, which the launching screen passes in,
 * plus area and type drop-down panels that narrow the list. onCreate wires the adapters and
 * listeners, then starts the first pull. refresh and loadMore run getSpeCateNews on an AsyncTask,
 * and that method picks its endpoint and form body from LX, CODETHREE and CENTERID. A successful
 * refresh chains quyurefresh, which then chains leixingrefresh, so the two filter panels fill only
 * after shops come back. All four tasks share LOADOVER, and each background fetch fills a private
 * list that onPostExecute copies into the adapter's list on the main thread.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.xiche_leixing_list_LazyAdapter;
import com.fenvivex.zdcar.adapter.xiche_list_LazyAdapter;
import com.fenvivex.zdcar.adapter.xiche_paixu_list_LazyAdapter;
import com.fenvivex.zdcar.adapter.xiche_quyu_list_LazyAdapter;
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

/**
 * LX records which control last changed the filter: an area click sets "1", a type click sets "2"
 * and the sort button sets "3". The empty start value selects the plain business request for the
 * category.
 */
public class xiche_main extends BaseActivity {
	/**
	 * Keys used both to read each shop object from the JSON reply and to store its fields in the
	 * row maps handed to xiche_list_LazyAdapter.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_SHOPNAME = "shopName";
	public static final String KEY_PIC = "pic";
	public static final String KEY_CITY = "city";
	public static final String KEY_SHOPX = "shop_x";
	public static final String KEY_SHOPY = "shop_y";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_DESC = "desc";

	public static final String KEY_QUYU = "quyu";
	/**
	 * Area rows hold code and name. KEY_LEIXING_ID has the same value "id" as KEY_ID, and this
	 * works because type rows and shop rows live in different maps.
	 */
	public static final String KEY_QUYU_ID = "code";
	public static final String KEY_QUYU_NAME = "name";
	public static final String KEY_LEIXING_ID = "id";
	public static final String KEY_LEIXING_CNAME = "center_name";
	public static final String KEY_LEIXING_CID = "cid";
	public static final String KEY_LEIXING_TIME = "addtime";
	public static final String KEY_LEIXING_STAT = "cate_status";
	public static final String KEY_LEIXING_ORDER = "cate_order";
	/**
	 * STAC_ID and STAC_NAME come from the launching intent. STAC_CODETWO is the city number saved
	 * in preferences, or empty if none was stored.
	 */
	public String STAC_NAME = "";
	public String STAC_CODETWO = "";
	public String STAC_ID = "";

	/**
	 * CENTERID and CODETHREE stay empty until a type or an area is picked. Once set, nothing here
	 * clears them, so a pick carries into every later request.
	 */
	public String LX = "";
	public String CENTERID = "";
	public String CODETHREE = "";
	/**
	 * Starts at 2. It is set back to 2 after each refresh, quyurefresh and leixingrefresh, and
	 * raised by one after each load-more, whose request passes it as startnid.
	 */
	private int PAGE = 2;

	/**
	 * true means no fetch is running. refresh, loadMore, quyurefresh and leixingrefresh each clear
	 * it when they start and set it again in onPostExecute.
	 */
	private Boolean LOADOVER = true;// 在刷新过程中禁止多次执行，此属性为做标记
	private ZrcListView mNewsList;
	private ArrayList<HashMap<String, String>> mquyuData;
	private xiche_quyu_list_LazyAdapter mquyuListAdapter;
	private ArrayList<HashMap<String, String>> mpaixuData;
	private xiche_paixu_list_LazyAdapter mpaixuListAdapter;
	private ArrayList<HashMap<String, String>> mleixingData;
	private xiche_leixing_list_LazyAdapter mleixingListAdapter;
	private ArrayList<HashMap<String, String>> mNewsData;
	private xiche_list_LazyAdapter mNewsListAdapter;
	private RelativeLayout layout_quyu, layout_leixing, layout_paixu;
	private ListView lv_quyu, lv_leixing, lv_paixu;
	private TextView tv_meishuju, tv_quyu, tv_title;
	/**
	 * Result codes returned by the getSpeCate methods. Calls with firstTimes true return
	 * RESUCCESS, NONEWS or REERROR; later pages return MORESUCCESS, NOMORENEWS or MOREERROR.
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xiche_main_list);
		tv_meishuju = (TextView) findViewById(R.id.tv_meishuju);
		tv_quyu =(TextView) findViewById(R.id.tv_quyu);
		tv_title =(TextView) findViewById(R.id.tv_title);
		layout_quyu = (RelativeLayout) findViewById(R.id.layout_quyu);
		layout_leixing = (RelativeLayout) findViewById(R.id.layout_leixing);
		layout_paixu = (RelativeLayout) findViewById(R.id.layout_paixu);
		lv_quyu = (ListView) findViewById(R.id.lv_quyu);
		lv_leixing = (ListView) findViewById(R.id.lv_leixing);
		lv_paixu = (ListView) findViewById(R.id.lv_paixu);
		// All three drop-down panels start hidden. The btn_ handlers and the item clicks show and
		// hide them.
		layout_quyu.setVisibility(View.GONE);
		layout_leixing.setVisibility(View.GONE);
		layout_paixu.setVisibility(View.GONE);

		Intent intent = getIntent();
		// getSerializableExtra returns null when the extra is absent. String concatenation would
		// then send the text "null" as the id field.
		STAC_ID = (String) intent.getSerializableExtra("STAC_ID");
		STAC_NAME = (String) intent.getSerializableExtra("STAC_NAME");
		tv_title.setText(STAC_NAME);
		// The empty default covers a city number that was never saved. The value is sent as the
		// codetwo field.
		STAC_CODETWO = PreferenceUtils.getPrefString(xiche_main.this,
				PreferenceConstants.USERCITYNO, "");

		mquyuData = new ArrayList<HashMap<String, String>>();
		lv_quyu = (ListView) findViewById(R.id.lv_quyu);
		mquyuListAdapter = new xiche_quyu_list_LazyAdapter(xiche_main.this,
				mquyuData);
		lv_quyu.setAdapter(mquyuListAdapter);
		lv_quyu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				layout_quyu.setVisibility(View.GONE);
				layout_leixing.setVisibility(View.GONE);
				layout_paixu.setVisibility(View.GONE);
				// Rows come from getSpeCatequyu. The code becomes the area filter, and the name
				// labels the area button.
				CODETHREE = mquyuData.get(position).get(KEY_QUYU_ID);
				tv_quyu.setText(mquyuData.get(position).get(KEY_QUYU_NAME));
				// LX must be set before the pull, because refresh reads it on the background
				// thread to choose business/2 with the codethree and id fields.
				LX="1";
				mNewsList.refresh();
			}

		});
		mleixingData = new ArrayList<HashMap<String, String>>();
		lv_leixing = (ListView) findViewById(R.id.lv_leixing);
		mleixingListAdapter = new xiche_leixing_list_LazyAdapter(
				xiche_main.this, mleixingData);
		lv_leixing.setAdapter(mleixingListAdapter);
		lv_leixing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				layout_quyu.setVisibility(View.GONE);
				layout_leixing.setVisibility(View.GONE);
				layout_paixu.setVisibility(View.GONE);
				// CENTERID takes the id of the picked type row. Any earlier CODETHREE is kept, so
				// with LX "2" an earlier area pick selects getcateinfo/2 and sends both values.
				CENTERID = mleixingData.get(position).get(KEY_LEIXING_ID);
				LX="2";
				mNewsList.refresh();
			}

		});
		mpaixuData = new ArrayList<HashMap<String, String>>();
		lv_paixu = (ListView) findViewById(R.id.lv_paixu);
		mpaixuListAdapter = new xiche_paixu_list_LazyAdapter(xiche_main.this,
				mpaixuData);
		// The sort panel gets no item listener; sorting is started by btn_paixu instead.
		lv_paixu.setAdapter(mpaixuListAdapter);
		mNewsData = new ArrayList<HashMap<String, String>>();
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);
		mNewsListAdapter = new xiche_list_LazyAdapter(xiche_main.this,
				mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);

		final float density = getResources().getDisplayMetrics().density;
		// 0 * density is 0 at every screen density, so the first row sits at the top edge.
		mNewsList.setFirstTopOffset((int) (0 * density));

		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		// 设置加载更多样式
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);

		// 下拉刷新事件回调
		mNewsList
				.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						Log.i("fenvivex", "refresh()");

						// While an earlier fetch is still running, the new pull is ended at once
						// as failed instead of starting a second AsyncTask.
						if (LOADOVER) {
							refresh();
						} else {
							mNewsList.setRefreshFail(null); // 上一次加载还没结束, 这次不刷新
						}
					}
				});

		// 加载更多事件回调
		mNewsList
				.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						Log.i("fenvivex", "loadMore()");
						// A load-more request that arrives during a running fetch is dropped, and
						// no footer state is set for it.
						if (LOADOVER) {
							loadMore();
						}

					}
				});

		mNewsList.setAdapter(mNewsListAdapter);

		// The first pull of the screen. When it succeeds, the area and type panels load in turn.
		mNewsList.refresh(); // 主动下拉刷新
		

	}

	/**
	 * Runs on a background thread. It builds the URL and form body from the filter fields, posts
	 * the form, parses the res array into shop rows and adds them to newsList. It returns the
	 * success code when rows came back, the no-data code for an empty array or a code other than
	 * "true", and the error code on a URL, I/O or JSON failure.
	 */
	private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList,
			int startnid, Boolean firstTimes) {
		if (firstTimes) {
			// Only a first-page call empties newsList; later pages append to it.
			newsList.clear();
		}

		try {

			URL url;
			// Worked example: pick an area, then press sort. LX is "3", CODETHREE is set and
			// CENTERID is empty, so the URL is shoppaixu/2.
			if ("".equals(LX) || "0".equals(LX)) {
				url = new URL("http://www.carservice.example/api/membercard/business");
			} else if ("1".equals(LX)) {
				url = new URL("http://www.carservice.example/api/membercard/business/2");
			} else if ("2".equals(LX)) {
				if ("".equals(CODETHREE)) {
					url = new URL("http://www.carservice.example/api/membercard/getcateinfo");
				} else {
					url = new URL("http://www.carservice.example/api/membercard/getcateinfo/2");
				}
			} else if ("3".equals(LX)) {
				if ("".equals(CODETHREE) && "".equals(CENTERID)) {
					url = new URL("http://www.carservice.example/api/membercard/shoppaixu");
				} else if ("".equals(CODETHREE) && !("".equals(CENTERID))) {
					url = new URL("http://www.carservice.example/api/membercard/shopcatepaixu");
				} else if (!"".equals(CODETHREE) && "".equals(CENTERID)) {
					url = new URL("http://www.carservice.example/api/membercard/shoppaixu/2");
				} else if (!"".equals(CODETHREE) && !("".equals(CENTERID))) {
					url = new URL("http://www.carservice.example/api/membercard/shopcatepaixu/2");
				}else{
					url = new URL("http://www.carservice.example/api/membercard/shoppaixu");
				}
			}else{
				
				url = new URL("http://www.carservice.example/api/membercard/business");
			}

			System.out.println("url" + url);

			URLConnection urlConnection = url.openConnection();

			// setDoOutput makes the connection send a request body, so HttpURLConnection issues a
			// POST carrying the form fields.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());

			// 设置请求参数
			if ("".equals(LX) || "0".equals(LX)) {
				out.write("codetwo=" + STAC_CODETWO);
				out.write("&id=" + STAC_ID);
				System.out.println("codetwo=" + STAC_CODETWO);
				System.out.println("&id=" + STAC_ID);
						
			}else if ("1".equals(LX)) {
				out.write("codethree=" + CODETHREE);
				out.write("&id=" + STAC_ID);
				System.out.println("codethree=" + CODETHREE);
				System.out.println("&id=" + STAC_ID);
			}else if ("2".equals(LX)) {
				if ("".equals(CODETHREE)) {
					out.write("codetwo=" + STAC_CODETWO);
					out.write("&id=" + STAC_ID);
					out.write("&center_id=" + CENTERID);
					System.out.println("codetwo=" + STAC_CODETWO);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&center_id=" + CENTERID);
							
				} else {
					out.write("codethree=" + CODETHREE);
					out.write("&id=" + STAC_ID);
					out.write("&center_id=" + CENTERID);
							
					System.out.println("codethree=" + CODETHREE);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&center_id=" + CENTERID);
					
				}
			}else if ("3".equals(LX)) {
				if ("".equals(CODETHREE) && "".equals(CENTERID)) {
					out.write("codetwo=" + STAC_CODETWO);
					out.write("&id=" + STAC_ID);
					out.write("&zuobiao_x=" + mApplication.mLongitude);
					out.write("&zuobiao_y=" + mApplication.mLatitude);
							
					System.out.println("codetwo=" + STAC_CODETWO);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&zuobiao_x=" + mApplication.mLongitude);
					System.out.println("&zuobiao_y=" + mApplication.mLatitude);
				} else if ("".equals(CODETHREE) && !("".equals(CENTERID))) {
					out.write("codetwo=" + STAC_CODETWO);
					out.write("&id=" + STAC_ID);
					out.write("&center_id=" + CENTERID);
					out.write("&zuobiao_x=" + mApplication.mLongitude);
					out.write("&zuobiao_y=" + mApplication.mLatitude);
							
					System.out.println("codetwo=" + STAC_CODETWO);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&zuobiao_x=" + mApplication.mLongitude);
					System.out.println("&zuobiao_y=" + mApplication.mLatitude);
				} else if (!"".equals(CODETHREE) && "".equals(CENTERID)) {
					out.write("codetwo=" + STAC_CODETWO);
					out.write("&id=" + STAC_ID);
					out.write("&codethree=" + CODETHREE);
					out.write("&zuobiao_x=" + mApplication.mLongitude);
					out.write("&zuobiao_y=" + mApplication.mLatitude);
							
					System.out.println("codetwo=" + STAC_CODETWO);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&zuobiao_x=" + mApplication.mLongitude);
					System.out.println("&zuobiao_y=" + mApplication.mLatitude);
				} else if (!"".equals(CODETHREE) && !("".equals(CENTERID))) {
					out.write("codetwo=" + STAC_CODETWO);
					out.write("&id=" + STAC_ID);
					out.write("&codethree=" + CODETHREE);
					out.write("&center_id=" + CENTERID);
					out.write("&zuobiao_x=" + mApplication.mLongitude);
					out.write("&zuobiao_y=" + mApplication.mLatitude);
							
					System.out.println("codetwo=" + STAC_CODETWO);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&zuobiao_x=" + mApplication.mLongitude);
					System.out.println("&zuobiao_y=" + mApplication.mLatitude);
				} else {
					out.write("codetwo=" + STAC_CODETWO);
					out.write("&id=" + STAC_ID);
					out.write("&zuobiao_x=" + mApplication.mLongitude);
					out.write("&zuobiao_y=" + mApplication.mLatitude);
							
					System.out.println("codetwo=" + STAC_CODETWO);
					System.out.println("&id=" + STAC_ID);
					System.out.println("&zuobiao_x=" + mApplication.mLongitude);
					System.out.println("&zuobiao_y=" + mApplication.mLatitude);
				}
			}else{
				
				out.write("codetwo=" + STAC_CODETWO);
				out.write("&id=" + STAC_ID);
				
				System.out.println("codetwo=" + STAC_CODETWO);
				System.out.println("&id=" + STAC_ID);
			}


			// Closing the writer ends the request body. getInputStream then sends the request and
			// blocks until the reply arrives.
			out.flush();
			out.close();

			InputStream inputStream = urlConnection.getInputStream();
			// This reads the Content-Encoding header, which is usually null. In that case
			// IOUtils.toString decodes with the platform default charset.
			String encoding = urlConnection.getContentEncoding();
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();

			JSONObject jsonObject = new JSONObject(retStr);

			// getString throws JSONException when "code" is missing, and the catch turns that into
			// the error result.
			String retCode = jsonObject.getString("code");
			Log.i("fenvivex", "retStr" + retStr);
			// The reply counts as success only when code reads "true". A boolean true also reads
			// as "true" through getString.
			if ("true".equals(retCode)) {
				JSONArray newslist = jsonObject.getJSONArray("res");
				// An empty res array is reported the same way as a code that is not "true".
				if(newslist.length()!=0){
					for (int index = 0; index < newslist.length(); index++) {

						// Every entry must carry all eight fields, or getString throws. Rows added
						// before the failing entry stay in newsList, and onPostExecute copies them
						// whatever the result code is.
						JSONObject newsObject = (JSONObject) newslist.opt(index);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put(KEY_ID, newsObject.getString(KEY_ID));
						hashMap.put(KEY_SHOPNAME,
								newsObject.getString(KEY_SHOPNAME));
						// Backslashes are removed, since the pattern "\\\\" matches one backslash,
						// and the site root is prefixed. For example, upload\/a.jpg becomes the
						// root plus upload/a.jpg.
						hashMap.put(KEY_PIC,
								"http://www.carservice.example/"
										+ newsObject.getString(KEY_PIC)
												.replaceAll("\\\\",""));
						hashMap.put(KEY_SHOPX,
								newsObject.getString(KEY_SHOPX));
						hashMap.put(KEY_SHOPY,
								newsObject.getString(KEY_SHOPY));
						hashMap.put(KEY_ADDRESS, newsObject.getString(KEY_ADDRESS));
						hashMap.put(KEY_PHONE, newsObject.getString(KEY_PHONE));
						hashMap.put(KEY_DESC,
								newsObject.getString(KEY_DESC));
						newsList.add(hashMap);
					}
					
					return firstTimes ? RESUCCESS : MORESUCCESS;
				}else{
					return firstTimes ? NONEWS : NOMORENEWS;
					
				}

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

	/**
	 * Reloads the first page. getSpeCateNews gets firstTimes true, so only RESUCCESS, NONEWS or
	 * REERROR reach the switch.
	 */
	public void refresh() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPostExecute(Integer result) {
				// The adapter's list is replaced even on failure or an empty reply, so a failed
				// pull clears the shops on screen.
				mNewsData.clear();
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				PAGE = 2;
				super.onPostExecute(result);
				LOADOVER = true; // 在 quyurefresh 之前放开, 区域和类型的加载会再占用

				// Only RESUCCESS chains quyurefresh. NONEWS and REERROR show tv_meishuju and mark
				// the pull as failed.
				switch (result) {
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功");
					tv_meishuju.setVisibility(View.GONE);
					quyurefresh();
					break;
				case MORESUCCESS:
					mNewsList.setLoadMoreSuccess();
					tv_meishuju.setVisibility(View.GONE);
					break;
				case REERROR:
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.VISIBLE);
					break;
				case MOREERROR:
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.VISIBLE);
					break;

				case NONEWS:
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.VISIBLE);
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.VISIBLE);
					break;

				}

			}

			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0, rows, 1, true);
			}
		}.execute();
	}

	/**
	 * Appends a further batch. firstTimes is false, so only MORESUCCESS, NOMORENEWS or MOREERROR
	 * reach the switch. Unlike refresh, the last two hide tv_meishuju because rows are already
	 * shown.
	 */
	public void loadMore() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPostExecute(Integer result) {

				// These rows are added after the ones already shown, without clearing.
				mNewsData.addAll(rows);
				mNewsListAdapter.notifyDataSetChanged();
				// PAGE goes up whatever the result is, errors included.
				PAGE++;
				super.onPostExecute(result);

				switch (result) {
				case RESUCCESS:
					mNewsList.setRefreshSuccess("加载成功");
					mNewsList.startLoadMore();
					tv_meishuju.setVisibility(View.GONE);
					break;
				case MORESUCCESS:
					mNewsList.setLoadMoreSuccess();
					tv_meishuju.setVisibility(View.GONE);
					break;
				case REERROR:
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.VISIBLE);
					break;
				case MOREERROR:
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.GONE);
					break;

				case NONEWS:
					mNewsList.setRefreshFail("没有内容");
					tv_meishuju.setVisibility(View.VISIBLE);
					break;
				case NOMORENEWS:
					mNewsList.stopLoadMore();
					tv_meishuju.setVisibility(View.GONE);
					break;

				}
				// LOADOVER is freed only at the end, after the footer state is set.
				LOADOVER = true;

			}

			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0, rows, PAGE, false);
			}
		}.execute();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Closes this screen.
	 */
	public void btn_back(View v) {
		this.finish();
	}

	/**
	 * Follows the same post-and-parse steps as getSpeCateNews, but always calls homecitythree with
	 * only the saved city number. Each entry yields a code and name row for the area panel. Unlike
	 * getSpeCateNews, an empty res array still returns RESUCCESS.
	 */
	private int getSpeCatequyu(int cid, List<HashMap<String, String>> newsList,
			int startnid, Boolean firstTimes) {
		if (firstTimes) {
			newsList.clear();
		}

		try {

			URL url;

			url = new URL("http://www.carservice.example/api/membercard/homecitythree");

			System.out.println("url" + url);

			URLConnection urlConnection = url.openConnection();

			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());

			// 设置请求参数
			out.write("codetwo=" + STAC_CODETWO);

			out.flush();
			out.close();

			InputStream inputStream = urlConnection.getInputStream();
			String encoding = urlConnection.getContentEncoding();
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();

			JSONObject jsonObject = new JSONObject(retStr);

			String retCode = jsonObject.getString("code");
			Log.i("fenvivex", "retStr" + retStr);

			if ("true".equals(retCode)) {
				JSONArray newslist = jsonObject.getJSONArray("res");
				for (int index = 0; index < newslist.length(); index++) {

					JSONObject newsObject = (JSONObject) newslist.opt(index);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put(KEY_QUYU_ID, newsObject.getString(KEY_QUYU_ID));
					hashMap.put(KEY_QUYU_NAME,
							newsObject.getString(KEY_QUYU_NAME));
					newsList.add(hashMap);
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

	/**
	 * Called only after a successful refresh. It replaces the area rows, then starts
	 * leixingrefresh whatever getSpeCatequyu returned, because the result is not checked.
	 */
	public void quyurefresh() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPostExecute(Integer result) {
				mquyuData.clear();
				mquyuData.addAll(rows);
				mquyuListAdapter.notifyDataSetChanged();
				PAGE = 2;
				super.onPostExecute(result);
				// Freed just before leixingrefresh, which clears it again straight away, so pulls
				// stay blocked until the type list is in.
				LOADOVER = true;
				leixingrefresh();

			}

			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCatequyu(0, rows, 1, true);
			}
		}.execute();
	}

	/**
	 * Loads type rows from dish_center for category STAC_ID. It copies six fields per entry, and a
	 * missing field turns the call into the error result.
	 */
	private int getSpeCateleixing(int cid,
			List<HashMap<String, String>> newsList, int startnid,
			Boolean firstTimes) {
		if (firstTimes) {
			newsList.clear();
		}

		try {

			URL url;

			url = new URL("http://www.carservice.example/api/membercard/dish_center");

			System.out.println("url" + url);

			URLConnection urlConnection = url.openConnection();

			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());

			// 设置请求参数
			out.write("id=" + STAC_ID);

			out.flush();
			out.close();

			InputStream inputStream = urlConnection.getInputStream();
			String encoding = urlConnection.getContentEncoding();
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();

			JSONObject jsonObject = new JSONObject(retStr);

			String retCode = jsonObject.getString("code");
			Log.i("fenvivex", "retStr" + retStr);

			if ("true".equals(retCode)) {
				JSONArray newslist = jsonObject.getJSONArray("res");
				for (int index = 0; index < newslist.length(); index++) {

					JSONObject newsObject = (JSONObject) newslist.opt(index);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put(KEY_LEIXING_ID, newsObject.getString(KEY_LEIXING_ID));
					hashMap.put(KEY_LEIXING_CNAME,
							newsObject.getString(KEY_LEIXING_CNAME));
					hashMap.put(KEY_LEIXING_CID,
							newsObject.getString(KEY_LEIXING_CID));
					hashMap.put(KEY_LEIXING_TIME,
							newsObject.getString(KEY_LEIXING_TIME));
					hashMap.put(KEY_LEIXING_STAT,
							newsObject.getString(KEY_LEIXING_STAT));
					hashMap.put(KEY_LEIXING_ORDER,
							newsObject.getString(KEY_LEIXING_ORDER));

					newsList.add(hashMap);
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

	/**
	 * The last step of the refresh chain. It replaces the type rows and frees LOADOVER, so pulls
	 * and load-more can start again.
	 */
	public void leixingrefresh() {
		LOADOVER = false;
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPostExecute(Integer result) {
				mleixingData.clear();
				mleixingData.addAll(rows);
				mleixingListAdapter.notifyDataSetChanged();
				PAGE = 2;
				super.onPostExecute(result);

				LOADOVER = true;

			}

			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateleixing(0, rows, 1, true);
			}
		}.execute();
	}

	/**
	 * Toggles the area panel and always hides the type panel, so at most one of the two is open.
	 * The sort panel is not touched here.
	 */
	public void btn_quyu(View v) {
		if (layout_quyu.getVisibility() == View.VISIBLE) {
			layout_quyu.setVisibility(View.GONE);
			layout_leixing.setVisibility(View.GONE);
		} else {
			layout_quyu.setVisibility(View.VISIBLE);
			layout_leixing.setVisibility(View.GONE);
		}
	}

	/**
	 * The mirror of btn_quyu: toggles the type panel and always hides the area panel.
	 */
	public void btn_leixing(View v) {
		if (layout_leixing.getVisibility() == View.VISIBLE) {
			layout_quyu.setVisibility(View.GONE);
			layout_leixing.setVisibility(View.GONE);
		} else {
			layout_quyu.setVisibility(View.GONE);
			layout_leixing.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches to sort mode while keeping CODETHREE and CENTERID. getSpeCateNews then sends any
	 * area and type picked so far along with the location.
	 */
	public void btn_paixu(View v) {
		LX="3";
		mNewsList.refresh();

	}

	/**
	 * Opens the map screen for the same category, putting STAC_ID and STAC_NAME under the keys
	 * this screen reads in onCreate.
	 */
	public void index_map(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("STAC_ID", STAC_ID);
		bundle.putSerializable("STAC_NAME", STAC_NAME);
		intent.putExtras(bundle);
		intent.setClass(xiche_main.this, xiche_main_map.class);
		startActivity(intent);
	}

	/**
	 * Starts a new copy of this activity with no extras and finishes this one. The new copy reads
	 * null for STAC_ID and STAC_NAME.
	 */
	public void index_msg(View v) {
		Intent intent = new Intent(xiche_main.this, xiche_main.class);
		startActivity(intent);
		this.finish();
	}
}
