/*
 * Adds nothing to lvyou_zijia_list_LazyAdapter, so these rows bind pic, title and an optional des
 * exactly as self-drive rows do.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 特色游列表：行与自驾游相同（"pic"、"title"、"des"）。
 */
public class lvyou_tese_list_LazyAdapter extends lvyou_zijia_list_LazyAdapter {

	public lvyou_tese_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}
}
