/*
 * Looks up traffic violations for a plate number. login_main checks that the plate is filled in,
 * login_task posts it through FormTask, and done() turns the res array into rows for a
 * SimpleAdapter bound to mData. KEYS and the view id array in onCreate pair up by position, so
 * each row's map fills tv_time, tv_address, tv_content, tv_fen and tv_money.
 */
package com.fenvivex.zdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 违章查询：输入车牌，列出违章记录
public class weizhang_first extends BaseActivity {
	static final String URL = "http://www.carservice.example/api/membercard/weizhang";
	/**
	 * Must stay in the same order as the id array passed to SimpleAdapter, because the i-th key
	 * fills the i-th view.
	 */
	private static final String[] KEYS = { "time", "address", "content", "fen", "money" };
	private EditText wz_chepai_edit;
	private TextView tv_meishuju;
	/**
	 * The SimpleAdapter holds this exact list, so results must change it in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_first);

		wz_chepai_edit = (EditText) findViewById(R.id.wz_chepai_edit);
		tv_meishuju = (TextView) findViewById(R.id.tv_meishuju);
		mAdapter = new SimpleAdapter(this, mData, R.layout.weizhang_list_item, KEYS,
				new int[] { R.id.tv_time, R.id.tv_address, R.id.tv_content, R.id.tv_fen, R.id.tv_money });
		((ListView) findViewById(R.id.lv_weizhang)).setAdapter(mAdapter);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	// 查询
	public void login_main(View v) {
		if ("".equals(wz_chepai_edit.getText().toString())) {
			showCustomToast("车牌号必须填写哦！");
		} else {
			login_task();
		}
	}

	public void btn_back(View v) {
		finish();
	}

	public void login_task() {
		putAsyncTask(new FormTask(URL, "正在查询,请稍后...", "查询") {
			String chepai = wz_chepai_edit.getText().toString();

			@Override
			protected String data() throws IOException {
				return "license_car=" + URLEncoder.encode(chepai, "UTF-8");
			}

			@Override
			protected void done(JSONObject obj) throws JSONException {
				JSONArray list = obj.getJSONArray("res");
				// Rows are parsed into a separate list first. A missing field therefore throws
				// JSONException before mData changes, the earlier results stay on screen, and
				// FormTask shows its parse-error toast.
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject js = list.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("time", js.getString("time"));
					map.put("address", js.getString("address"));
					map.put("content", js.getString("content"));
					// Points and fine get their labels here. For example, fen "3" displays as "扣分
					// 3".
					map.put("fen", "扣分 " + js.getString("fen"));
					map.put("money", "罚款 " + js.getString("money"));
					rows.add(map);
				}
				mData.clear();
				mData.addAll(rows);
				mAdapter.notifyDataSetChanged();
				// The empty notice is shown when a successful query returns no rows. Failed
				// queries never reach this line, so the notice keeps its previous state.
				tv_meishuju.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
}
