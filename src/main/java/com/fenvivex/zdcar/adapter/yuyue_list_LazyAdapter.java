/*
 * Binds the member's bookings to yuyue_list_item rows and reuses convertView when one is given.
 * Each value gets its label prefix, and "time" is shown exactly as received, with no timestamp
 * formatting. getItem returns only the position.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivex.zdcar.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的预约：每行显示 "name"、"phone"、"time"（按服务器原样显示）。
 */
public class yuyue_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static and shared by all instances. Each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	public yuyue_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.yuyue_list_item, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView phone = (TextView) vi.findViewById(R.id.phone);
		TextView time = (TextView) vi.findViewById(R.id.time);

		HashMap<String, String> song = data.get(position);

		// The values are concatenated, so a missing key shows up as, for example, "姓名：null".
		name.setText("姓名：" + song.get("name"));
		phone.setText("电话：" + song.get("phone"));
		time.setText("时间：" + song.get("time"));

		return vi;
	}
}
