/*
 * Books a shop's service. onCreate binds the views and passes the launching Intent to the
 * overridable showInfo. showInfo fills in the description and returns the target's form fields,
 * which are kept in idData. login_main checks that name, phone and time are non-empty, and
 * login_task posts them with the member id and idData through FormTask, closing the screen on a
 * code "true" reply. lvyou_add overrides showInfo to book a travel route with the same layout and
 * request.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

// 预约商家的一项服务（lvyou_add 继承它预约旅游线路）
public class xiche_add extends BaseActivity {
	static final String URL = "http://www.carservice.example/api/membercard/addorder";
	private EditText yy_name_edit, yy_phone_edit, yy_time_edit;
	protected TextView tv_fuwu, tv_price, tv_shopname, tv_address, tv_phone;
	protected LinearLayout layout_shop;
	/**
	 * A ready-made query fragment that starts with "&", such as "&shop_id=5&fuwu_id=9". data()
	 * appends it unencoded after the typed fields.
	 */
	private String idData; // 预约对象的表单字段

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiche_add);

		yy_name_edit = (EditText) findViewById(R.id.yy_name_edit);
		yy_phone_edit = (EditText) findViewById(R.id.yy_phone_edit);
		yy_time_edit = (EditText) findViewById(R.id.yy_time_edit);
		tv_fuwu = (TextView) findViewById(R.id.tv_fuwu);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		layout_shop = (LinearLayout) findViewById(R.id.layout_shop);

		// Called only after every view is found, so an override can use tv_fuwu and layout_shop.
		// It runs before any submit is possible, so idData is always set by then.
		idData = showInfo(getIntent());
	}

	// 显示商家和服务，返回 shop_id、fuwu_id
	protected String showInfo(Intent mintent) {
		// The text extras are cast to String. PR, LXPR and the ids are joined into strings
		// instead, so a missing one appears as "null".
		tv_fuwu.setText((String) mintent.getSerializableExtra("TITLE"));
		// For example, PR 30 and LXPR 25 display as "30元  联信：25元".
		tv_price.setText(mintent.getSerializableExtra("PR") + "元  联信："
				+ mintent.getSerializableExtra("LXPR") + "元");
		tv_shopname.setText((String) mintent.getSerializableExtra("SHOP_SHOPNAME"));
		tv_address.setText("地址：" + mintent.getSerializableExtra("SHOP_ADDRESS"));
		tv_phone.setText("服务热线：" + mintent.getSerializableExtra("SHOP_PHONE"));
		return "&shop_id=" + mintent.getSerializableExtra("SHOP_ID")
				+ "&fuwu_id=" + mintent.getSerializableExtra("FUWU_ID");
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	// 校验输入并提交
	public void login_main(View v) {
		if ("".equals(yy_name_edit.getText().toString())) {
			showCustomToast("姓名必须填写哦！");
		} else if ("".equals(yy_phone_edit.getText().toString())) {
			showCustomToast("电话必须填写哦！");
		} else if ("".equals(yy_time_edit.getText().toString())) {
			showCustomToast("时间必须填写哦！");
		} else {
			login_task();
		}
	}

	public void btn_back(View v) {
		finish();
	}

	public void login_task() {
		putAsyncTask(new FormTask(URL, "正在提交,请稍后...", "预约") {
			String name = yy_name_edit.getText().toString();
			String phone = yy_phone_edit.getText().toString();
			String time = yy_time_edit.getText().toString();

			@Override
			protected String data() throws IOException {
				// The typed values are URL-encoded as UTF-8, while muid and idData are inserted as
				// they are.
				return "member_id=" + muid
						+ "&name=" + URLEncoder.encode(name, "UTF-8")
						+ "&phone=" + URLEncoder.encode(phone, "UTF-8")
						+ "&time=" + URLEncoder.encode(time, "UTF-8")
						+ idData;
			}

			@Override
			protected void done(JSONObject obj) {
				showCustomToast("预约成功！");
				finish();
			}
		});
	}
}
