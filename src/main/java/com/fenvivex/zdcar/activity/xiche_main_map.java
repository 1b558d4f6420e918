/*
 * Shows car-wash shops for one station on a Baidu map and opens a shop's detail screen when its
 * marker is tapped. onCreate reads STAC_ID and STAC_NAME from the intent, takes the city code from
 * preferences, sets up the map and calls refresh. refresh runs getSpeCateNews on a background
 * thread, which posts codetwo and id to the business endpoint and parses the JSON "res" array into
 * one string map per shop. onPostExecute then replaces mNewsData and, on success, add_mark draws
 * one marker per shop and fits the map to them. The marker list and mNewsData share index order,
 * and the click listener relies on that to find the tapped shop's data.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;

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

public class xiche_main_map extends BaseActivity {

	/**
	 * City code sent as codetwo. onCreate fills it from preferences and falls back to a fixed code
	 * when the stored value is empty.
	 */
	public String STAC_CODETWO="";
	public String STAC_ID="";
	public String  LX="";
	public String CENTERID="";
	public String CODETHREE = "" ;
	private TextView tv_title;
	private int PAGE = 2;
	private ArrayList<HashMap<String, String>> mNewsData;
	/**
	 * Set to false when refresh starts a task and back to true at the end of that task's
	 * onPostExecute.
	 */
	private Boolean LOADOVER = true;
	/**
	 * Result codes from getSpeCateNews. Each outcome (success, empty, error) has a refresh
	 * variant, returned when firstTimes is true, and a load-more variant, returned otherwise.
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;
	/**
	 * Keys of each shop map in mNewsData. They match the JSON field names read in getSpeCateNews,
	 * and the click listener reads the same keys back.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_SHOPNAME = "shopName";
	public static final String KEY_PIC = "pic";
	public static final String KEY_SHOPX = "shop_x";
	public static final String KEY_SHOPY = "shop_y";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_DESC = "desc";
	public static final String KEY_CITY = "city";
	public static final String KEY_QUYU = "quyu";
    static final String URL = "http://www.carwash.example/api/membercard/business";
    private TextView popupText = null;// 泡泡view			
	

	private MapView mMapView = null;

	private BaiduMap mBaiduMap; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xiche_main_map);
		tv_title=(TextView)findViewById(R.id.tv_title);
		Intent intent = getIntent();
		// getSerializableExtra returns null when the starting intent carries no STAC_ID.
		STAC_ID = (String)intent.getSerializableExtra("STAC_ID");
		
		tv_title.setText((String)intent.getSerializableExtra("STAC_NAME"));
		// The empty default lets the check below substitute the fixed code when no city was
		// stored.
		STAC_CODETWO=PreferenceUtils.getPrefString(xiche_main_map.this,PreferenceConstants.USERCITYNO, "");
		if(("".equals(STAC_CODETWO) )){
			STAC_CODETWO="320500";
		}
		
		mNewsData = new ArrayList<HashMap<String, String>>();


		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap(); 
		
		// First load starts here; mBaiduMap is already set, so add_mark can use it when the task
		// finishes.
		refresh();
	}

	@Override
	protected void initEvents() {
			
	}


	@Override
	protected void initViews() {
			
	}

	/**
	 * Blocking network call, so it runs only inside doInBackground. It posts codetwo and id as a
	 * form body, reads the whole reply as one string, and requires a "code" field; when that field
	 * equals "true", each element of "res" becomes one map in newsList. A missing field throws
	 * JSONException, which falls through to the error code. Example: firstTimes true with code
	 * "false" returns NONEWS (2), while an IOException on the same call returns REERROR (4).
	 */
	private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList,
			int startnid, Boolean firstTimes) {

		if (firstTimes) {
			// Rows added before a JSONException in the loop stay in newsList.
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
				out.write("codetwo=" + STAC_CODETWO );
				out.write("&id=" + STAC_ID );
				out.flush();
				// Closing the writer ends the request body before getInputStream reads the reply.
				out.close();
				System.out.println("codetwo=" + STAC_CODETWO );
				System.out.println("&id=" + STAC_ID );
				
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

					for (int j = 0; j < newslist.length(); j++) {

						JSONObject newsObject = (JSONObject) newslist.opt(j);
						HashMap<String, String> tempHashMap = new HashMap<String, String>();

						tempHashMap.put(KEY_ID, newsObject.getString("id"));
						tempHashMap.put(KEY_SHOPNAME, newsObject.getString("shopName"));
						// The stored pic value is the site root followed by the returned value.
						tempHashMap.put(KEY_PIC, "http://www.carwash.example/"+newsObject.getString("pic"));
						tempHashMap.put(KEY_SHOPX, newsObject.getString("shop_x"));
						tempHashMap.put(KEY_SHOPY, newsObject.getString("shop_y"));
						tempHashMap.put(KEY_ADDRESS, newsObject.getString("address"));
						tempHashMap.put(KEY_PHONE, newsObject.getString("phone"));
						tempHashMap.put(KEY_DESC, newsObject.getString("desc"));
						tempHashMap.put(KEY_CITY, newsObject.getString("city"));
						tempHashMap.put(KEY_QUYU, newsObject.getString("quyu"));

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

		// mNewsData is replaced on every outcome, including errors, before the switch runs.
		new AsyncTask<Void, Void, Integer>() {
			// 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进 mNewsData
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			@Override
			protected void onPostExecute(Integer result) {
				mNewsData.clear();
				mNewsData.addAll(rows);
				PAGE = 2;
				super.onPostExecute(result);
				switch (result) {
				
				case RESUCCESS:
					// 刷新成功
					add_mark();
					showCustomToast("加载成功");
					break;
				case MORESUCCESS:
					// 加载更多成功
					break;
				case NONEWS:
					// 刷新完毕，没有内容
					showCustomToast("没有内容");
					break;
				case NOMORENEWS:
					// 没有内容
					break;
				case REERROR:
					// 刷新失败
					showCustomToast("没有内容");
					break;
				case MOREERROR:
					// 加载失败
					break;
				default:
					break;
				}

				LOADOVER = true;

			}

			@Override
			protected Integer doInBackground(Void... params) {

				// Always a first-time load, so only RESUCCESS, NONEWS or REERROR reach
				// onPostExecute.
				return getSpeCateNews(0, rows, 1, true);
			}
		}.execute();

	}
	
    /**
     * Markers in the same order as mNewsData, so markerarr.get(k) belongs to shop k.
     */
    private List<Marker> markerarr = new ArrayList<Marker>();
    /**
     * Loop index shared by both marker click listeners below.
     */
    private int i;
    /**
     * A single icon descriptor reused for every shop marker.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
		.fromResource(R.drawable.icon_gcoding);
    
	/**
	 * Runs on the main thread after mNewsData is filled. It clears the old markers and overlays,
	 * adds one draggable marker per shop, gathers every position into the bounds builder, and sets
	 * the click listener. When there is at least one shop, it fits the view to those positions.
	 */
	public void add_mark()
	{

		markerarr.clear();
		mMapView.getMap().clear();
		
		
		List<LatLng> li = new ArrayList<LatLng>();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		for(int m=0;m<mNewsData.size();m++){
			
			HashMap<String, String> tempHashMap = new HashMap<String, String>();
			tempHashMap = mNewsData.get(m);
			// LatLng takes latitude first, so shop_y is the latitude and shop_x the longitude. A
			// null or non-numeric value makes Double.valueOf throw out of add_mark.
			LatLng llA = new LatLng(Double.valueOf(tempHashMap.get(KEY_SHOPY)),Double.valueOf(tempHashMap.get(KEY_SHOPX)));					
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
			.zIndex(9).draggable(true);
		    Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		    markerarr.add(mMarkerA);
			
			// 地图范围包含所有店铺的坐标
			builder.include(llA);
		    
			Log.i("carwash_addlinefromnet_addok", llA.toString());
		}
		
		mBaiduMap.removeMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(final Marker marker) {
				i=0;
				while(i<markerarr.size()){

					 Marker shouldmarker = null;
					 shouldmarker = markerarr.get(i);
					 	i++;
				}
				
				return true;
			}
		});
		
		// Finds the tapped marker by reference in markerarr and uses its index to read the same
		// shop from mNewsData. It passes the shop's fields to xiche_info under upper-case extra
		// keys. Returning true marks the click as handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {


				i=0;
				while(i<markerarr.size()){
					 if(marker == markerarr.get(i))
	                    {
	                      Intent intent = new Intent();

	                    	Bundle bundle = new Bundle();
							bundle.putSerializable("ID",mNewsData.get(i).get(KEY_ID));
							bundle.putSerializable("SHOPNAME",mNewsData.get(i).get(KEY_SHOPNAME));
							bundle.putSerializable("PIC",mNewsData.get(i).get(KEY_PIC));
							bundle.putSerializable("SHOPX",mNewsData.get(i).get(KEY_SHOPX));
							bundle.putSerializable("SHOPY",mNewsData.get(i).get(KEY_SHOPY));
							bundle.putSerializable("ADDRESS",mNewsData.get(i).get(KEY_ADDRESS));
							bundle.putSerializable("PHONE",mNewsData.get(i).get(KEY_PHONE));
							bundle.putSerializable("DESC",mNewsData.get(i).get(KEY_DESC));
							bundle.putSerializable("CITY",mNewsData.get(i).get(KEY_CITY));
							bundle.putSerializable("QUYU",mNewsData.get(i).get(KEY_QUYU));

							
							intent.putExtras(bundle);
							intent.setClass(xiche_main_map.this,xiche_info.class );
							startActivity(intent);
	                    } 
					 i++;
				}
                
				return true;
			}
		});
		
		if (mNewsData.isEmpty()) {
			return; // 没有店铺, 地图范围不变
		}
	    LatLngBounds bounds = builder.build();
        // newLatLngBounds moves and zooms the map so every included shop position is visible.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
        mBaiduMap.setMapStatus(u);
		
	}

	@Override
	protected void onDestroy() {
		// Releases the map view before the activity's own teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void btn_back(View v) {
		this.finish();
	}
	/**
	 * Click handler that reloads the shops and redraws the markers.
	 */
	public void index_per(View v)
	{
		refresh();
	}
}
