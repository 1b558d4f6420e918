/*
 * Reuses the one-text dropdown rows of xiche_quyu_list_LazyAdapter and shows the "center_name"
 * field of each row.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 洗车下拉列表（服务类型）：每行显示 "center_name"。
 */
public class xiche_leixing_list_LazyAdapter extends xiche_quyu_list_LazyAdapter {

	public xiche_leixing_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "center_name");
	}
}
