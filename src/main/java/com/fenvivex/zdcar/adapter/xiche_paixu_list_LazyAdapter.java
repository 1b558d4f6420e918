/*
 * Same dropdown adapter as the area list. The protected constructor selects "name" as the shown
 * field.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 洗车下拉列表（排序）：每行显示 "name"。
 */
public class xiche_paixu_list_LazyAdapter extends xiche_quyu_list_LazyAdapter {

	public xiche_paixu_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "name");
	}
}
