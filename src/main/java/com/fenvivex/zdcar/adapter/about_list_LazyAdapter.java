/*
 * Binds the caller's list of string maps to about_list_item rows and reuses convertView when one
 * is given. Each row loads "pic" through ImageLoader, sets "title" and shows "des" only when the
 * map has that key. The adapter keeps the caller's list itself, so callers change that list and
 * then call notifyDataSetChanged. The two lvyou list adapters inherit it unchanged.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片 + 标题的列表（关于、我的消息、通知、贷款、旅游）：每行显示 "pic"、"title"，有 "des" 的行再显示 "des"。
 */
public class about_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter replaces the inflater for every instance with one from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader imageLoader;

	public about_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map, so callers read the row from their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.about_list_item, null);

		ImageView image = (ImageView) vi.findViewById(R.id.image);
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView des = (TextView) vi.findViewById(R.id.des);

		HashMap<String, String> song = data.get(position);

		imageLoader.DisplayImage(song.get("pic"), image);
		title.setText(song.get("title"));
		des.setText(song.get("des"));
		// A row with no "des" key hides the text. A "des" that is present but empty stays visible
		// with no text.
		des.setVisibility(song.get("des") == null ? View.GONE : View.VISIBLE);

		return vi;
	}
}
