/*
 * Shows one shop from the launching Intent's extras (name, address, description, phone and
 * picture) and loads its service list. fuwu_task posts the shop id through FormTask. Its done()
 * copies every field in KEYS from each res entry into mData, which the adapter displays. ID and
 * PHONE are read once in onCreate and reused by the request and by btn_tel.
 */
package com.fenvivex.zdcar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.xiche_info_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.flashview.FlashView;
import com.fenvivex.zdcar.flashview.FlashViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 商家详情：图片、名称、地址、介绍、电话和服务列表
public class xiche_info extends BaseActivity {
	static final String URL = "http://www.carservice.example/api/membercard/shopfuwu";
	// 服务列表的字段
	private static final String[] KEYS = { "id", "title", "Sprice", "lxprice", "fuwu_id",
			"shop_id", "shop_name", "shop_address", "shop_phone" };
	/**
	 * Each row is a map that holds exactly the KEYS fields as strings.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private xiche_info_list_LazyAdapter mAdapter;
	/**
	 * Both are read once in onCreate. If an extra is missing, the value is null and ends up as
	 * "shop_id=null" in the request or "tel:null" in the dial intent.
	 */
	private String ID, PHONE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiche_info);

		Intent mintent = getIntent();
		ID = (String) mintent.getSerializableExtra("ID");
		PHONE = (String) mintent.getSerializableExtra("PHONE");
		((TextView) findViewById(R.id.shopname)).setText((String) mintent.getSerializableExtra("SHOPNAME"));
		((TextView) findViewById(R.id.address)).setText("地址：" + mintent.getSerializableExtra("ADDRESS"));
		((TextView) findViewById(R.id.content)).setText((String) mintent.getSerializableExtra("DESC"));
		((TextView) findViewById(R.id.fuwutel)).setText("服务热线：" + PHONE);

		// The gallery gets a one-element list that holds only the PIC extra.
		FlashView mflashView = (FlashView) findViewById(R.id.flash_view);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add((String) mintent.getSerializableExtra("PIC"));
		mflashView.setImageUris(imageUrls);
		mflashView.setEffect(2);
		// The listener body is empty.
		mflashView.setOnPageClickListener(new FlashViewListener() {
			@Override
			public void onClick(int position) {
			}
		});

		mAdapter = new xiche_info_list_LazyAdapter(this, mData);
		((ListView) findViewById(R.id.lv_fuwu)).setAdapter(mAdapter);
		// Started after the adapter is attached, so done() can fill mData and notify it.
		fuwu_task();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	// 拨打商家电话，先确认
	public void btn_tel(View v) {
		// The call starts only from the positive button. The negative button has a null listener
		// and just closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
				.setTitle("提醒")
				.setMessage("是否拨打该电话！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent in2 = new Intent();
						in2.setAction(Intent.ACTION_CALL);
						in2.setData(Uri.parse("tel:" + PHONE));
						startActivity(in2);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public void btn_back(View v) {
		finish();
	}

	// 取商家的服务列表
	public void fuwu_task() {
		putAsyncTask(new FormTask(URL, "正在加载,请稍后...", "加载") {
			@Override
			protected String data() {
				// ID is appended unencoded.
				return "shop_id=" + ID;
			}

			@Override
			protected void done(JSONObject obj) throws JSONException {
				JSONArray list = obj.getJSONArray("res");
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject js = list.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Any entry that lacks one of the KEYS throws JSONException, so mData stays as
					// it was and FormTask shows its parse-error toast.
					for (String key : KEYS) {
						map.put(key, js.getString(key));
					}
					rows.add(map);
				}
				mData.clear();
				mData.addAll(rows);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
