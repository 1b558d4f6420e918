/*
 * Builds a dialog from the dialog_loading layout whose message can be changed while it shows,
 * through the layout's loading_text view.
 */
package com.fenvivex.zdcar.tools;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenvivex.zdcar.R;

/**
 * The "please wait" dialog of the screens: a line of text.
 */
public class LoadingDialog extends Dialog {
	private TextView mText;

	public LoadingDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_loading);
		mText = (TextView) findViewById(R.id.loading_text);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
