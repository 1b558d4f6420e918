/*
 * Binds membership-card usage records to huiyuanka_info_list_item rows and reuses convertView when
 * one is given. Each row shows the name, a formatted time and the card number with a 卡号： label.
 * The time is formatted by the static TimeStamp2Date helper of huiyuanka_list_LazyAdapter with the
 * pattern "yyyy-MM-dd HH:mm".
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
 * 会员卡使用记录：每行显示 "name"、"time"（Unix 秒，显示为日期时间）、"card"。
 */
public class huiyuanka_info_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static and replaced by every new adapter, so it holds the inflater of the most recently
	 * built one.
	 */
	private static LayoutInflater inflater = null;

	public huiyuanka_info_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.huiyuanka_info_list_item, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView time = (TextView) vi.findViewById(R.id.time);
		TextView card = (TextView) vi.findViewById(R.id.card);

		HashMap<String, String> song = data.get(position);

		name.setText(song.get("name"));
		time.setText(huiyuanka_list_LazyAdapter.TimeStamp2Date(song.get("time"), "yyyy-MM-dd HH:mm"));
		// The value is concatenated, so a row with no "card" shows "卡号：null".
		card.setText("卡号：" + song.get("card"));

		return vi;
	}
}
