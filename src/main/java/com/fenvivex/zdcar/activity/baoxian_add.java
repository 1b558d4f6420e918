/*
 * Submits an insurance request. login_main checks that name, mobile and plate are filled in.
 * login_task then posts them, together with the logged-in member id, through FormTask and closes
 * the screen when the server answers with code "true".
 */
package com.fenvivex.zdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

// 保险：提交姓名、手机、车牌
public class baoxian_add extends BaseActivity {
	private EditText bx_name_edit, bx_mobile_edit, bx_chepai_edit;
	static final String URL = "http://www.carservice.example/api/membercard/addbaoxian";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoxian_add);

		bx_name_edit = (EditText) findViewById(R.id.bx_name_edit);
		bx_mobile_edit = (EditText) findViewById(R.id.bx_mobile_edit);
		bx_chepai_edit = (EditText) findViewById(R.id.bx_chepai_edit);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	// 校验输入并提交
	public void login_main(View v) {
		// Only emptiness is checked, in the order name, mobile, plate. The toast for the first
		// empty field is the only one shown.
		if ("".equals(bx_name_edit.getText().toString())) {
			showCustomToast("姓名必须填写哦！");
		} else if ("".equals(bx_mobile_edit.getText().toString())) {
			showCustomToast("手机号必须填写哦！");
		} else if ("".equals(bx_chepai_edit.getText().toString())) {
			showCustomToast("车牌号必须填写哦！");
		} else {
			login_task();
		}
	}

	public void btn_back(View v) {
		finish();
	}

	public void login_task() {
		putAsyncTask(new FormTask(URL, "正在提交,请稍后...", "提交") {
			// All three values are read on the main thread when the task is built, before data()
			// runs in the background.
			String name = bx_name_edit.getText().toString();
			String mobile = bx_mobile_edit.getText().toString();
			String chepai = bx_chepai_edit.getText().toString();

			@Override
			protected String data() throws IOException {
				// muid is set in BaseActivity.onCreate and appended as it is. The typed fields are
				// URL-encoded as UTF-8.
				return "member_id=" + muid
						+ "&name=" + URLEncoder.encode(name, "UTF-8")
						+ "&mobile=" + URLEncoder.encode(mobile, "UTF-8")
						+ "&license_car=" + URLEncoder.encode(chepai, "UTF-8");
			}

			@Override
			protected void done(JSONObject obj) {
				showCustomToast("提交成功！");
				finish();
			}
		});
	}
}
