/*
 * Builds a title-less dialog holding a title text, a divider line and a list. The caller supplies
 * rows with setAdapter and receives taps through the listener; any tap also closes the dialog.
 */
package com.fenvivex.zdcar.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;

/**
 * 带标题的列表对话框, 点一行就通知监听器并关闭.
 */
public class SimpleListDialog extends Dialog {
	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}

	private TextView mTitle;
	private View mTitleLine;
	private ListView mList;
	private onSimpleListItemClickListener mListener;

	public SimpleListDialog(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_list_dialog);
		mTitle = (TextView) findViewById(R.id.simple_list_dialog_title);
		mTitleLine = findViewById(R.id.simple_list_dialog_line);
		mList = (ListView) findViewById(R.id.simple_list_dialog_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before notifying, so the listener can open another dialog, and a tap
				// closes the dialog even when no listener is set.
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
	}

	/**
	 * A String argument selects this overload over Dialog.setTitle(CharSequence), so the text goes
	 * to the layout's title view; the window title is hidden by FEATURE_NO_TITLE.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Takes a View visibility constant, for example View.GONE to hide the divider.
	 */
	public void setTitleLineVisibility(int visibility) {
		mTitleLine.setVisibility(visibility);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		mList.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mListener = listener;
	}
}
