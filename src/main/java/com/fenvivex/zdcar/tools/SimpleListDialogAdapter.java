/*
 * Adapts a string array to rows of the simple_list_dialog_item layout, one string per row, for
 * SimpleListDialog.
 */
package com.fenvivex.zdcar.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivex.zdcar.R;

/**
 * SimpleListDialog 的列表: 每行一个字符串.
 */
public class SimpleListDialogAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final String[] mItems;

	public SimpleListDialogAdapter(Context context, String[] items) {
		mInflater = LayoutInflater.from(context);
		// A null array gives an empty list; any other array is kept as passed, not copied.
		mItems = items != null ? items : new String[0];
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not follow an item if the array's contents
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is, and only its text is set again.
		if (v == null) {
			v = mInflater.inflate(R.layout.simple_list_dialog_item, parent, false);
		}
		((TextView) v.findViewById(R.id.simple_list_dialog_item_text)).setText(mItems[position]);
		return v;
	}
}
