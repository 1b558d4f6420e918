/*
 * Shows one membership card's details and three tabs of its usage log. onCreate reads the card
 * fields from the launching Intent, fills the header text views, builds a three-page ViewPager
 * that each hold a ListView, and starts login_task. login_task posts the card id and number to the
 * cardinfo endpoint. On success it fills plate and phone, uses the first three "cate" entries to
 * label the tab buttons and set V1CAT–V3CAT, then calls refresh1. refresh2 and refresh3 run lazily
 * the first time their page is selected. Each one fetches rows through getSpeCateNews on a
 * background thread and swaps them into its adapter's list on the main thread.
 */
package com.fenvivex.zdcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.huiyuanka_info_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.base.ManageActivity;
import com.fenvivex.zdcar.refresh.SimpleFooter;
import com.fenvivex.zdcar.refresh.SimpleHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class huiyuanka_info extends BaseActivity {


	/**
	 * Copied from the launching Intent's extras in onCreate; each extra must be a String or
	 * absent, because the getSerializableExtra result is cast to String.
	 */
	private String ID;
	private String CARDNUM;
	private String STSTUS;
	private String STTIME;

	private String ENDTIME;
	private String ROLEID;
	private String DISHCID;
	private String DISHCTIT;
	private String NUMBER;
	private String XICHE;
	private String WEIXIU;
	private String BAOYANG;
	
	private TextView kahao;
	private TextView zhuangtai;
	private TextView youxiaoqi;
	/**
	 * Left as laid out until login_task succeeds, then set from the response's license_car and
	 * phone.
	 */
	private TextView chepai;
	private TextView shouji;


	/**
	 * Map keys under which getSpeCateNews stores each log row's id, card, name and time.
	 */
	public static final String KEY_ID = "id";

	public static final String KEY_CARD = "card";
	public static final String KEY_NAME = "name";
	public static final String KEY_TIME = "time";

	/**
	 * Log endpoint used by getSpeCateNews for all three tabs; the tabs differ only in the
	 * dish_cate_id they post.
	 */
	static final String URL = "http://www.carservice.example/api/membercard/getcarlog";

	public LinearLayout main_layout;

	private ViewPager mViewPager;

	private Button mPage1;
	private Button mPage2;
	private Button mPage3;


	/**
	 * Status codes returned by getSpeCateNews, in pairs: the first of each pair is for a first
	 * load and the second for a later load (success, empty, error).
	 */
	private final int RESUCCESS =0x00;	
	private final int MORESUCCESS =0x01;	
	private final int NONEWS =0x02;	
	private final int NOMORENEWS =0x03;	
	private final int REERROR =0x04;	
	private final int MOREERROR =0x05;	
	/**
	 * Only a RESUCCESS result clears a flag, so an empty or failed load leaves it true and page 2
	 * or 3 refetches the next time it is selected.
	 */
	private Boolean V1FIRST =true;	
	private Boolean V2FIRST =true;	
	private Boolean V3FIRST =true;	

	/**
	 * Category id each tab posts as dish_cate_id; they stay "0" until login_task has parsed the
	 * card info, so a tab opened before then posts "0".
	 */
	private String V1CAT ="0";	
	private String V2CAT ="0";	
	private String V3CAT ="0";	
	private int currIndex =0;

	/**
	 * Inflated once in onCreate and reused by the pager adapter, which adds and removes these same
	 * instances instead of inflating new ones.
	 */
	View view1;
	View view2;
	View view3;

	private huiyuanka_info_list_LazyAdapter mListAdapter1;
	private huiyuanka_info_list_LazyAdapter mListAdapter2;
	private huiyuanka_info_list_LazyAdapter mListAdapter3;

	private ListView mList1;
	private ListView mList2;
	private ListView mList3;

	/**
	 * Backing lists owned by the three adapters; they are only changed on the main thread, in the
	 * refresh tasks' onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> mData1;
	private ArrayList<HashMap<String, String>> mData2;
	private ArrayList<HashMap<String, String>> mData3;


	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the main thread.
	 */
	public Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huiyuanka_info);
		mHandler = new Handler();
		Intent intent = getIntent();
		// Only ID, CARDNUM, STSTUS and ENDTIME are read later; a missing extra is null.
		ID = (String) intent.getSerializableExtra("ID");	
		CARDNUM = (String) intent.getSerializableExtra("CARDNUM");	
		STSTUS = (String) intent.getSerializableExtra("STSTUS");	
		STTIME = (String) intent.getSerializableExtra("STTIME");	
		ENDTIME = (String) intent.getSerializableExtra("ENDTIME");	
		ROLEID = (String) intent.getSerializableExtra("ROLEID");	
		DISHCID = (String) intent.getSerializableExtra("DISHCID");	
		DISHCTIT = (String) intent.getSerializableExtra("DISHCTIT");	
		NUMBER = (String) intent.getSerializableExtra("NUMBER");	
		XICHE = (String) intent.getSerializableExtra("XICHE");	
		WEIXIU = (String) intent.getSerializableExtra("WEIXIU");	
		BAOYANG = (String) intent.getSerializableExtra("BAOYANG");	

		kahao = (TextView) findViewById(R.id.kahao);
		zhuangtai = (TextView) findViewById(R.id.zhuangtai);
		youxiaoqi = (TextView) findViewById(R.id.youxiaoqi);
		chepai = (TextView) findViewById(R.id.chepai);
		shouji = (TextView) findViewById(R.id.shouji);


		kahao.setText(CARDNUM);
		// Status "1" shows the first label; any other value, including null, shows the second.
		if("1".equals(STSTUS)){
			zhuangtai.setText("使用中");
		}else{
			zhuangtai.setText("未使用");
		}


		// ENDTIME must be a decimal count of seconds, because TimeStamp2Date parses it with
		// Long.parseLong.
		youxiaoqi.setText(TimeStamp2Date(ENDTIME, "yyyy-MM-dd"));

		mPage1 = (Button) findViewById(R.id.right_btn1);
		mPage2 = (Button) findViewById(R.id.right_btn2);
		mPage3 = (Button) findViewById(R.id.right_btn3);

		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);

		// 滑动监听
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Each button just moves the pager, and the page change then goes through
		// MyOnPageChangeListener, which does the highlighting and lazy loading.
		mPage1.setOnClickListener(new MyOnClickListener(0));
		mPage2.setOnClickListener(new MyOnClickListener(1));
		mPage3.setOnClickListener(new MyOnClickListener(2));

		LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		view1 = mLi.inflate(R.layout.hyk_info_view1, null);  
		view2 = mLi.inflate(R.layout.hyk_info_view2, null);  
		view3 = mLi.inflate(R.layout.hyk_info_view3, null);  

		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		// instantiateItem returns the view itself as the page key, which is why isViewFromObject
		// compares by identity.
		final PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);

		float density = getResources().getDisplayMetrics().density;


		SimpleHeader  header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);

		mData1 = new ArrayList<HashMap<String, String>>();
		mData2 = new ArrayList<HashMap<String, String>>();
		mData3 = new ArrayList<HashMap<String, String>>();


		// Each ListView is found inside its own page view rather than the activity layout, because
		// the pages are not attached when this runs.
		mList1 = (ListView)view1.findViewById(R.id.lv_1);
		mListAdapter1 = new huiyuanka_info_list_LazyAdapter(this,mData1);
		mList1.setAdapter(mListAdapter1);

		mList2 = (ListView)view2.findViewById(R.id.lv_2);
		mListAdapter2 = new huiyuanka_info_list_LazyAdapter(this,mData2);
		mList2.setAdapter(mListAdapter2);


		mList3 = (ListView)view3.findViewById(R.id.lv_3);
		mListAdapter3 = new huiyuanka_info_list_LazyAdapter(this,mData3);
		mList3.setAdapter(mListAdapter3);

		// Starts the chain: card info first, then tab 1 through refresh1 once the categories are
		// known.
		login_task();

		ManageActivity.addActiviy("MainActivity",this);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.fenvivex.imdo");
	
		// Registered here and unregistered in onDestroy; the two calls must stay paired on the
		// same receiver instance.
		registerReceiver(mBroadcastReciver, intentFilter1);



	}

	public void add_main(View v){

	}
	public void btn_back(View v){
		finish();

	}
	@Override
	protected void initViews() {
	}
	@Override
	protected void initEvents() {
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReciver);
		super.onDestroy();
	}
	/**
	 * A null tishi keeps the dialog's current text; mLoadingDialog comes from BaseActivity.
	 */
	public void showLoadingDialog1(String tishi){
		if(tishi!=null){
			mLoadingDialog.setText(tishi);
		}
		mLoadingDialog.show();
	}
	public void dismissLoadingDialog1(){
		if(mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Blocking network call, so it must run off the main thread. It posts the card number and
	 * category lx, expects JSON whose "code" is the string "true" with a "res" array, and appends
	 * one map per element to newsList. The first-load and later-load codes are chosen by
	 * firstTimes. Any other code gives NONEWS or NOMORENEWS. A network or JSON failure gives
	 * REERROR or MOREERROR, and rows parsed before a failing element stay in newsList.
	 */
	private int getSpeCateNews(int cid,List<HashMap<String, String>> newsList,int startnid,Boolean firstTimes,String lx){
		// 返回状态: 有数据 RESUCCESS/MORESUCCESS，无数据 NONEWS/NOMORENEWS，出错 REERROR/MOREERROR（首次/非首次）
		int rs = 0;
		// A first load replaces the list, while a later load appends to it.
		if(firstTimes){
			newsList.clear();
		}
		try {
			java.net.URL url = new java.net.URL(URL);
			System.out.println("url" + url);
			URLConnection urlConnection = url.openConnection();
			// Enables a request body, which makes URLConnection send the form fields below as a
			// POST.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());
			out.write("card_number=" + CARDNUM);
			out.write("&dish_cate_id=" + lx);
			out.flush();
			// The body has to be written and closed before getInputStream sends the request and
			// reads the response.
			out.close();


			System.out.println("cate_id="+lx);
			InputStream inputStream = urlConnection.getInputStream();
			String encoding = urlConnection.getContentEncoding();
			// When the server sends no content encoding, this is null and commons-io falls back to
			// the platform default charset.
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();
			JSONObject jsonObject = new JSONObject(retStr);
			String retCode = jsonObject.getString("code");
			Log.i("carservice", "retStr" + retStr);
			// Any code other than the exact string "true", such as "false", is treated as no data
			// rather than an error.
			if ("true".equals(retCode)) {
				JSONArray newslist = jsonObject.getJSONArray("res");
				for (int i = 0; i < newslist.length(); i++) {
					// Each element must have id, card, name and time; a missing one throws
					// JSONException and turns the whole result into an error code.
					JSONObject newsObject = (JSONObject) newslist.opt(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_ID, newsObject.getString("id"));
					map.put(KEY_CARD, newsObject.getString("card"));
					map.put(KEY_NAME, newsObject.getString("name"));
					map.put(KEY_TIME,  newsObject.getString("time"));
					newsList.add(map);
				}
				if(firstTimes){
					rs = RESUCCESS;
				}else{
					rs = MORESUCCESS;
				}
			}else{
				if(firstTimes){
					rs = NONEWS;
				}else{
					rs = NOMORENEWS;
				}
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
			if(firstTimes){
				rs = REERROR;
			}else{
				rs = MOREERROR;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(firstTimes){
				rs = REERROR;
			}else{
				rs = MOREERROR;
			}
		} catch (JSONException e) {

			e.printStackTrace();
			if(firstTimes){
				rs = REERROR;
			}else{
				rs = MOREERROR;
			}
		}
		return rs;
	}

	public void refresh1(){
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Void... params) {
				// The cid and startnid arguments are passed as constants; firstTimes is always
				// true here, so the result is always RESUCCESS, NONEWS or REERROR.
				return getSpeCateNews(0,rows,1,true,V1CAT);
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The list is replaced whatever the result, so a failed or empty load clears tab
				// 1.
				mData1.clear();
				mData1.addAll(rows);
				mListAdapter1.notifyDataSetChanged();
				// Resizing the list to its full height lets the enclosing ScrollView do the
				// scrolling.
				setListViewHeightBasedOnChildren(mList1);

				//这句是ScrollView跳到头部
				Runnable scrollViewRunable = new Runnable() {
					@Override
					public void run() {
						ScrollView scrollView =(ScrollView)findViewById(R.id.scroll_content_groupon);
						scrollView.scrollTo(0,0);
					}
				}; 

				// Posted instead of run directly, so the scroll happens after this callback
				// returns.
				mHandler.post(scrollViewRunable);

				switch (result) {
				case RESUCCESS :
					V1FIRST = false;
					break;
				case MORESUCCESS :
					break;
				case NOMORENEWS :
					break;
				case NONEWS :
					break;
				case MOREERROR:
					break;
				case REERROR :
					break;
				default :
					break;
				}
			}

		});
	}


	public void refresh2(){
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0,rows,1,true,V2CAT);
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				mData2.clear();
				mData2.addAll(rows);
				mListAdapter2.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(mList2);

				//这句是ScrollView跳到头部
				Runnable scrollViewRunable = new Runnable() {
					@Override
					public void run() {
						ScrollView scrollView =(ScrollView)findViewById(R.id.scroll_content_groupon);
						scrollView.scrollTo(0,0);
					}
				}; 

				mHandler.post(scrollViewRunable);

				switch (result) {
				case RESUCCESS :
					V2FIRST = false;
					break;
				case MORESUCCESS :
					break;
				case NOMORENEWS :
					break;
				case NONEWS :
					break;
				case MOREERROR:
					break;
				case REERROR :
					break;
				default :
					break;
				}
			}

		});
	}

	public void refresh3(){
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Void... params) {
				return getSpeCateNews(0,rows,1,true,V3CAT);
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				mData3.clear();
				mData3.addAll(rows);
				mListAdapter3.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(mList3);

				//这句是ScrollView跳到头部
				Runnable scrollViewRunable = new Runnable() {

					@Override
					public void run() {
						ScrollView scrollView =(ScrollView)findViewById(R.id.scroll_content_groupon);
						scrollView.scrollTo(0,0);
					}
				}; 

				mHandler.post(scrollViewRunable);

				switch (result) {
				case RESUCCESS :
					V3FIRST = false;
					break;
				case MORESUCCESS :
					break;
				case NOMORENEWS :
					break;
				case NONEWS :
					break;
				case MOREERROR:
					break;
				case REERROR :
					break;
				default :
					break;
				}
			}

		});
	}

	/**
	 * Sets the list's height to the sum of its rows plus dividers, so it shows every row inside a
	 * ScrollView. For example, three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px.
	 * With no rows, the divider term is (0 − 1) × divider, so the height becomes minus one divider
	 * height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

			// Passing null forces the adapter to build a fresh row view for each position, just
			// for measuring.
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height with
			// no width limit.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);
	}



	public void login_task(){
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// Written on the background thread and read in onPostExecute; AsyncTask makes the
			// write visible there.
			String retStr;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在加载,请稍后...");

			}
			// Returns 0 when the response was read and 1 on any network failure; parsing is left
			// to onPostExecute on the main thread, because it touches views.
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					java.net.URL url = new java.net.URL("http://www.carservice.example/api/membercard/cardinfo");
					System.out.println("url" + url);
					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					out.write("card_id=" + ID);
					out.write("&card_number=" + CARDNUM);
					out.flush();
					out.close();

					System.out.println("card_id="+ID);
					System.out.println("&card_number=" + CARDNUM);

					InputStream inputStream = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					retStr=IOUtils.toString(inputStream, encoding);
					inputStream.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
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
				dismissLoadingDialog();

				// An expected "res" key or field that is missing throws JSONException, and the
				// catch below turns it into the parse-error toast.
				if(result ==0){
					Log.i("carservice","retStr="+retStr);
					try {
						JSONObject jsonObject = new JSONObject(retStr);
						String retCode = jsonObject.getString("code");
						Log.i("carservice","retCode"+retCode);
						if("true".equals(retCode)){
							JSONObject dataObject = jsonObject.getJSONObject("res");	
							chepai.setText(dataObject.getString("license_car"));
							shouji.setText(dataObject.getString("phone"));


							// Only the first three categories are used; with fewer than three, the
							// remaining buttons keep their layout text and their category stays
							// "0".
							JSONArray newslist = dataObject.getJSONArray("cate");
							
							for(int i=0;i<newslist.length();i++){
					            JSONObject newsObject = (JSONObject)newslist.opt(i);  
					            HashMap<String, String> map = new HashMap<String, String>(); 
					            if(i==0){
					            	mPage1.setText(newsObject.getString("name")+newsObject.getString("nums"));
					            	V1CAT = newsObject.getString("dish_cate_id");
					            }
					            if(i==1){
					            	mPage2.setText(newsObject.getString("name")+newsObject.getString("nums"));
					            	V2CAT = newsObject.getString("dish_cate_id");
					            }
					            if(i==2){
					            	mPage3.setText(newsObject.getString("name")+newsObject.getString("nums"));
					            	V3CAT = newsObject.getString("dish_cate_id");
					            }
						    }
							
							// Tab 1 loads only here, after V1CAT is set; page 0's selection
							// handler never loads it.
							refresh1();
						}else{
							showCustomToast(jsonObject.getString("msg"));
						}

					}catch (Exception e) {
						e.printStackTrace();
						showCustomToast("加载失败,解析错误,请重试！");
					}
				}else{
					showCustomToast("加载失败，网络通讯故障！");
				}

			}
		});

	}



	/**
	 * Treats the input as seconds since the epoch and multiplies by 1000 for Date's milliseconds,
	 * so "60" becomes 60000 ms. The result is formatted in the device's default time zone and
	 * locale.
	 */
	public String TimeStamp2Date(String timestampString ,String formats){
		Long timestamp = Long.parseLong(timestampString) * 1000;
		return new SimpleDateFormat(formats).format(new Date(timestamp));
	}



	/**
	 * Created with the activity, so onCreate and onDestroy register and unregister the same
	 * instance.
	 */
	private MyBroadcastReciver mBroadcastReciver = new MyBroadcastReciver();

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			// Only logs the "mudi" extra; nothing else on the screen changes.
			if(arg1.getAction().equals("com.fenvivex.imdo")){
				String mudi = arg1.getStringExtra("mudi");
				Log.i("carservice", "mudi"+mudi);
			}
		}	
	}

	/**
	 * index is the page number, 0 to 2, that this button selects.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {



		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Restyles all three buttons so that only the selected one uses the filled background and
		 * white text. Pages 1 and 2 also start their first load while their flag is still true.
		 * setHeight and setPadding take pixels, not dp.
		 */
		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:
				mPage1.setTextColor(getResources().getColor(R.color.white));
				mPage1.setBackgroundResource(R.drawable.hyk_left_full);
				mPage2.setTextColor(getResources().getColor(R.color.black));
				mPage2.setBackgroundResource(R.drawable.hyk_mid);
				mPage3.setTextColor(getResources().getColor(R.color.black));
				mPage3.setBackgroundResource(R.drawable.hyk_right);
				mPage1.setHeight(28);
				mPage2.setHeight(28);
				mPage3.setHeight(28);
				mPage1.setPadding(40, 0, 40, 0);
				mPage2.setPadding(40, 0, 40, 0);
				mPage3.setPadding(40, 0, 40, 0);

				break;
			case 1:
				if(V2FIRST){
					refresh2();
				}
				mPage1.setTextColor(getResources().getColor(R.color.black));
				mPage1.setBackgroundResource(R.drawable.hyk_left);
				mPage2.setTextColor(getResources().getColor(R.color.white));
				mPage2.setBackgroundResource(R.drawable.hyk_mid_full);
				mPage3.setTextColor(getResources().getColor(R.color.black));
				mPage3.setBackgroundResource(R.drawable.hyk_right);
				mPage1.setHeight(28);
				mPage2.setHeight(28);
				mPage3.setHeight(28);
				mPage1.setPadding(40, 0, 40, 0);
				mPage2.setPadding(40, 0, 40, 0);
				mPage3.setPadding(40, 0, 40, 0);
				break;
			case 2:
				if(V3FIRST){
					refresh3();
				}
				mPage1.setTextColor(getResources().getColor(R.color.black));
				mPage1.setBackgroundResource(R.drawable.hyk_left);
				mPage2.setTextColor(getResources().getColor(R.color.black));
				mPage2.setBackgroundResource(R.drawable.hyk_mid);
				mPage3.setTextColor(getResources().getColor(R.color.white));
				mPage3.setBackgroundResource(R.drawable.hyk_right_full);
				mPage1.setHeight(28);
				mPage2.setHeight(28);
				mPage3.setHeight(28);
				mPage1.setPadding(40, 0, 40, 0);
				mPage2.setPadding(40, 0, 40, 0);
				mPage3.setPadding(40, 0, 40, 0);
				break;
			default:
				break;

			}
			currIndex = arg0;
		}
	};

}
