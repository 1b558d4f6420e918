/*
 * Shows the member's cards in a pull-to-refresh ZrcListView backed by mNewsData. Pulling down
 * calls refresh and pulling up calls loadMore. Each runs getSpeCateNews on a background thread
 * into a private list, then copies that list into mNewsData, notifies the adapter and reports a
 * status to the list widget on the UI thread. LOADOVER is cleared when a task starts and set again
 * in onPostExecute, so the listeners start no second load while one runs. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes the list after the activation
 * screen reports a successful binding.
 */
package com.fenvivex.zdcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.huiyuanka_list_LazyAdapter;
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

public class huiyuanka_main extends BaseActivity {
	private ZrcListView mNewsList;
	/**
	 * Wraps mNewsData directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private huiyuanka_list_LazyAdapter mNewsListAdapter;// 列表适配器
	private ArrayList<HashMap<String, String>> mNewsData;// 会员卡数据

	/**
	 * Starts at 2 because the first page comes from refresh; refresh resets it to 2 and each
	 * finished loadMore adds one.
	 */
	private int PAGE = 2;// 全局变量用来标识列表的页码
	/**
	 * Only read and written on the UI thread, in the start listeners and in onPostExecute, so no
	 * locking is used.
	 */
	private Boolean LOADOVER = true;// 标识当前不处于一个加载数据的线程中
	
	final static String URL = "http://www.carclub.example/api/membercard/getmycard";// 参数
	/**
	 * Keys of the per-card maps given to the adapter; getSpeCateNews fills card_id, card_number,
	 * end_time, status and the three service counts.
	 */
	public final static String KEY_NUMBER = "number";
	public final static String KEY_ID = "id";
	public final static String KEY_XICHE = "xiche";
	public final static String KEY_WEIXIU = "weixiu";
	public final static String KEY_BAOYANG = "baoyang";
	
	public final static String KEY_DISHCID = "dish_center_id";
	public final static String KEY_DISHCTIT = "dish_center_title";
	public final static String KEY_STTIME = "start_time";
	public final static String KEY_ENDTIME = "end_time";
	public final static String KEY_STSTUS = "status";
	public final static String KEY_CARDNUM = "card_number";
	public final static String KEY_CARDID = "card_id";
	public final static String KEY_ROLEID = "role_id";
	
	//返回码标识符
	private final int RESUCCESS=0x0;
	/**
	 * getSpeCateNews returns the even codes (0, 2, 4) when refreshing and the odd codes (1, 3, 5)
	 * when loading more.
	 */
	private final int MORESUCCESS=0x1;
	private final int NONEWS=0x2;//下拉NONEWS
	private final int NOMORENEWS=0x3;//上拉NONEWS
	private final int REERROR=0x4;//下拉网络错误
	private final int MOREERROR=0x5;//上拉网络错误
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huiyuanka);

	
		mNewsData = new ArrayList<HashMap<String, String>>();
		
		mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);

		mNewsListAdapter = new huiyuanka_list_LazyAdapter(this, mNewsData);
		mNewsList.setAdapter(mNewsListAdapter);

		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		final float density = getResources().getDisplayMetrics().density;
		// 设置第一个被顶部偏移的距离
		mNewsList.setFirstTopOffset((int) (0 * density));
		// 设置头部
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);

		// 监听下拉刷新的动作
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "refresh()");
				// A pull that arrives while a load is running is ignored rather than queued.
				if (LOADOVER) {// 如果不是正在加载数据的状态下
					refresh();// 开始刷新
				}
			}
		});

		// 监听加载更多的动作
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("fenvivex", "loadMore()");
				if (LOADOVER) {// 如果不是正在加载数据的状态下
					loadMore();// 开始加载更多
				}
			}
		});

		mNewsList.setAdapter(mNewsListAdapter);
		// 第一次进入触发自动刷新
		mNewsList.refresh();
		
		// Registered after the first refresh is triggered; it stays registered until onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.fenvivex.zdcar");  
        registerReceiver(mBroadcastReciver, intentFilter); 
	}

	//子服务方法
	private int getSpeCateNews(int cid, List<HashMap<String, String>> mAnnoData, int PAGE,Boolean istoptimes){
		// Clears the target list only in refresh mode; both callers pass a fresh empty list, so
		// the clear changes nothing for them. The request body carries only member_id, so cid and
		// the page number do not affect what the server returns.
		if(istoptimes){
			mAnnoData.clear();
		}
        // 链接web服务
        int retcode=0;//返回代码
         
        try {     
        	URL url = new URL( URL );
            System.out.println("url"+url);
            
            URLConnection connection = url.openConnection();
            
            connection.setDoOutput( true );
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            OutputStreamWriter out =new OutputStreamWriter(connection.getOutputStream());
            
            out.write("member_id="+muid);//显示个人卡包
            out.flush();
            out.close();
            
            System.out.println("member_id="+muid);
            
            InputStream in = connection.getInputStream();  
            String encoding = connection.getContentEncoding();  
                  
            String retStr = IOUtils.toString(in,encoding); 
            in.close();
                   
            JSONObject menuobj = new JSONObject(retStr);
            String retCode = menuobj.getString("code");
            Log.i("fenvivex", "retStr"+retStr);
            // Any code other than "true" is treated as no data. Example: a refresh that gets
            // "false" returns NONEWS (2) with no rows added.
            if("true".equals(retCode)){//如果服务器返回正常
            	JSONArray newslist = menuobj.getJSONArray("res");
                for (int i = 0; i < newslist.length(); i++) {//循环放入数据
                	// Each required field is read with getString, which throws JSONException if it
                	// is missing. Rows already added stay in the list. Example: if the third card
                	// lacks end_time, two rows are kept and a refresh returns REERROR (4).
                	JSONObject news = (JSONObject) newslist.opt(i);

                	HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_CARDID, news.getString(KEY_CARDID));//id
                    map.put(KEY_CARDNUM, news.getString(KEY_CARDNUM));//卡号
                    map.put(KEY_ENDTIME, news.getString(KEY_ENDTIME));//结束时间
                    map.put(KEY_STSTUS, news.getString(KEY_STSTUS));//状态
                    // Inner entries are matched by name against the three service categories.
                    // Names that match none are ignored, a category that is absent leaves its key
                    // out of the map, and a repeated name overwrites the earlier count.
                    JSONArray newslist2 = news.getJSONArray("cateinfoeasy");
                    //解析内层数组
                    for(int j=0;j<newslist2.length();j++){
                    	JSONObject news2 = (JSONObject) newslist2.opt(j);
                    	if("保养".equals(news2.getString("name"))){
                    		map.put(KEY_BAOYANG, news2.getString("nums"));//保养次数
                    	}
                    	if("洗车".equals(news2.getString("name"))){
                    		map.put(KEY_XICHE, news2.getString("nums"));//洗车次数
                    	}
                    	if("维修".equals(news2.getString("name"))){
                    		map.put(KEY_WEIXIU, news2.getString("nums"));//维修次数
                    	}
                    }         
                    mAnnoData.add(map);      
                }
                if(istoptimes){
                	retcode=RESUCCESS;//刷新成功
                }else{
                	retcode=MORESUCCESS;//加载更多
                }
            }else{//无数据
            	if(istoptimes){
                	retcode=NONEWS;//刷新NONEWS
                }else{
                	retcode=NOMORENEWS;//加载更多
                }
            }
             

        } catch (MalformedURLException e) {
        	if(istoptimes){
            	retcode=REERROR;//刷新错误
            }else{
            	retcode=MOREERROR;//加载更多错误
            }
			e.printStackTrace();
		} catch (IOException e) {
			if(istoptimes){
            	retcode=REERROR;//刷新错误
            }else{
            	retcode=MOREERROR;//加载更多错误
            }
			e.printStackTrace();
		} catch (JSONException e) {
			if(istoptimes){
            	retcode=REERROR;//刷新错误
            }else{
            	retcode=MOREERROR;//加载更多错误
            }
			e.printStackTrace();
		}

		return retcode;
	}
	
	// 刷新方法
		public void refresh() {
			// Cleared before the task is built so the pull listeners stop starting loads at once.
			LOADOVER = false;// 标识已经处于加载信息的线程

			AsyncTask<Void, Void, Integer> mRefreshTask = new AsyncTask<Void, Void, Integer>() {
				// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
				final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				@Override
				protected Integer doInBackground(Void... params) {
					//列表加载部分
					int catid=0;//分类id
					// Asks for page 1 in refresh mode, so the result is always one of the even
					// codes.
					return getSpeCateNews(catid,rows,1, true);
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Replaces the shown rows even on failure, so after a network error with no
					// rows parsed the list becomes empty.
					mNewsData.clear();
					mNewsData.addAll(rows);
					mNewsListAdapter.notifyDataSetChanged();// 不管是否成功都通知列表数据更改
					PAGE = 2;// 页码重置
					super.onPostExecute(result);
					// Only RESUCCESS, NONEWS or REERROR can arrive here; the odd-code cases just
					// mirror the loadMore switch.
					switch(result){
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
					}
					// Set back only after the widget has been told the result, which lets the
					// listeners start loads again.
					LOADOVER = true;// 标识加载信息线程结束
				}

			};
			mRefreshTask.execute();
		}

		public void loadMore() {
			LOADOVER = false;

			AsyncTask<Void, Void, Integer> mLoadMoreTask = new AsyncTask<Void, Void, Integer>() {;
				// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
				final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				@Override
				protected Integer doInBackground(Void... params) {
					// Passes the current PAGE in load-more mode, so the result is always one of
					// the odd codes.
					return getSpeCateNews(0,rows,PAGE, false);
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Appends to the rows already shown instead of replacing them.
					mNewsData.addAll(rows);
					mNewsListAdapter.notifyDataSetChanged();
					// Incremented whatever the result: after a refresh PAGE is 2, and one failed
					// load-more makes it 3.
					PAGE++;
					super.onPostExecute(result);
					switch(result){
						case RESUCCESS:
							mNewsList.setRefreshSuccess("加载成功"); 
							mNewsList.startLoadMore(); 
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
					}

					LOADOVER = true;// 标识加载信息线程结束
				}
			};
			mLoadMoreTask.execute();
		}
	
		
		public void btn_back(View source) {
			// 返回菜单选择按钮事件
			finish();
		}
		
		
		@Override
		protected void initViews() {
			
		}
		
		
		@Override
		protected void initEvents() {
			
		}

		/**
		 * Opens the map screen on a button click.
		 */
		public void index_map(View source){
			Intent i = new Intent(this, xiche_main_map.class);
			startActivity(i);
		}
		
		//激活账号跳转
		public void jihuo_main(View source){
			Intent i = new Intent(this,huiyuanka_jihuo.class);
			startActivity(i);
		}
		
		
		/**
		 * Created when the activity object is created, so it already exists when onCreate
		 * registers it.
		 */
		private MyBroadcastReciver mBroadcastReciver = new MyBroadcastReciver();

		@Override
		protected void onDestroy() {
			// Unregisters the receiver registered in onCreate before the base class finishes
			// teardown.
			unregisterReceiver(mBroadcastReciver);
			super.onDestroy();
		}

		private class MyBroadcastReciver extends BroadcastReceiver {  
			  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	            // Takes every broadcast with this action but acts only when mudi is
	            // "loadhuiyuanka". It then starts the list's own refresh, the same call used on
	            // first entry.
	            if (intent.getAction().equals("com.fenvivex.zdcar")) {     
	                String mudi= intent.getStringExtra("mudi");          
	                
	                if("loadhuiyuanka".equals(mudi)){
	                	mNewsList.refresh();
	                }
	                System.out.println("mudi"+mudi);
	                
	                
	            }  
	        }  
	    }  
}
