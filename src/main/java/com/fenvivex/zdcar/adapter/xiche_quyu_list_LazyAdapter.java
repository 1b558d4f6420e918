/*
 * Turns a list of maps into dropdown rows, each with one TextView that shows the value stored
 * under key. The public constructor uses "name", and subclasses pass their own key through the
 * protected constructor. getItem returns only the position, so the click handler reads the row
 * from its own list.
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
 * 洗车下拉列表（区域）：每行一个文字，取行中 key 对应的值（区域为 "name"）。
 * 类型、排序的下拉列表继承本类，只换 key。点击由 ListView 的 OnItemClickListener 处理。
 */
public class xiche_quyu_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter, including the subclasses, replaces the inflater shared by all
	 * of them.
	 */
	private static LayoutInflater inflater = null;
	// 行中显示的字段
	protected String key;

	public xiche_quyu_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		this(a, d, "name");
	}

	protected xiche_quyu_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, String k) {
		activity = a;
		data = d;
		key = k;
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
			vi = inflater.inflate(R.layout.xiche_select_list_item, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		// If the map has no entry for key, get returns null and the row shows no text.
		name.setText(data.get(position).get(key));

		return vi;
	}
}
