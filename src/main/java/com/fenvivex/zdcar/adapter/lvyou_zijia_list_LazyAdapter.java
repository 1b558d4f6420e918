/*
 * Passes straight through to about_list_LazyAdapter, so each row shows pic, title and des only
 * when that key is present.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自驾游列表：行与 about_list_LazyAdapter 相同（"pic"、"title"、"des"）。点击由 ZrcListView 的 OnItemClickListener 处理。
 */
public class lvyou_zijia_list_LazyAdapter extends about_list_LazyAdapter {

	public lvyou_zijia_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}
}
