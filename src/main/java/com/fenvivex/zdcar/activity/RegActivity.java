/*
 * Registers a member in two steps. First, yzm_main asks for an SMS code for the entered mobile,
 * and the code the server returns is stored in getyzm. Then login_main checks the whole form
 * against that code, and reg_task posts the mobile and password. Both requests go through
 * BaseActivity.FormTask, which builds the form body in the background and calls done() on the main
 * thread only when the reply's code is "true". Asking for a code greys out btn_getyzm and starts
 * the shared MyCount countdown, whose onFinish makes the button clickable again.
 */
package com.fenvivex.zdcar.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// 注册：手机号 + 短信验证码 + 两次密码
public class RegActivity extends BaseActivity {
	private Button btn_getyzm;
	private EditText reg_mobile_edit, reg_yanzheng_edit, reg_passwd1_edit, reg_passwd2_edit;
	/**
	 * Stays null until a code request succeeds, so before that any typed code fails the
	 * yzm.equals(getyzm) check and shows 验证码不正确.
	 */
	private String getyzm = null; // 服务器返回的验证码
	/**
	 * One timer is reused for every code request. It is built in onCreate with 60000 ms in total
	 * and 1000 ms ticks, so the button counts down for about 60 s.
	 */
	private MyCount mc;

	static final String URL = "http://www.carservice.example/api/membercard/getyanzm";
	static final String URLREG = "http://www.carservice.example/api/membercard/reg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		reg_mobile_edit = (EditText) findViewById(R.id.reg_mobile_edit);
		reg_yanzheng_edit = (EditText) findViewById(R.id.reg_yanzheng_edit);
		reg_passwd1_edit = (EditText) findViewById(R.id.reg_passwd1_edit);
		reg_passwd2_edit = (EditText) findViewById(R.id.reg_passwd2_edit);
		btn_getyzm = (Button) findViewById(R.id.btn_getyzm);
		// 构造CountDownTimer对象
		mc = new MyCount(60000, 1000);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	// 校验输入并注册
	public void login_main(View v) {
		// The checks run in order and stop at the first failure, so only one toast appears. The
		// code is checked before the passwords, and only an exact, case-sensitive match with
		// getyzm lets reg_task run.
		String mobile = reg_mobile_edit.getText().toString();
		String yzm = reg_yanzheng_edit.getText().toString();
		String pass1 = reg_passwd1_edit.getText().toString();
		String pass2 = reg_passwd2_edit.getText().toString();
		if ("".equals(mobile)) {
			showCustomToast("手机号必须填写哦！");
		} else if ("".equals(yzm)) {
			showCustomToast("验证码必须填写哦！");
		} else if (!yzm.equals(getyzm)) {
			showCustomToast("验证码不正确！");
		} else if ("".equals(pass1)) {
			showCustomToast("密码必须填写哦！");
		} else if ("".equals(pass2)) {
			showCustomToast("重复密码必须填写哦！");
		} else if (!pass1.equals(pass2)) {
			showCustomToast("两次输入密码不一致哦！");
		} else {
			reg_task();
		}
	}

	public void yzm_main(View v) {
		// Only checks that the mobile is non-empty before yzm_task sends the SMS request.
		String mobile = reg_mobile_edit.getText().toString();
		if ("".equals(mobile)) {
			showCustomToast("手机号必须填写哦！");
		} else {
			yzm_task();
		}
	}

	public void btn_back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown before the base class cancels pending tasks, so no later onTick or
		// onFinish updates btn_getyzm after the activity is gone.
		mc.cancel();
		super.onDestroy();
	}

	// 获取短信验证码
	public void yzm_task() {
		putAsyncTask(new FormTask(URL, null, "短信发送") {
			// Read when the task object is built on the main thread, so data() on the background
			// thread uses the value from click time instead of touching the EditText.
			String mobile = reg_mobile_edit.getText().toString();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs before the request is sent, so the toast and the greyed-out button appear
				// even if sending fails later. No loading dialog is shown because the loading text
				// is null, and the button comes back only when the countdown finishes.
				showCustomToast("已下发短信，请注意接收！");
				btn_getyzm.setBackgroundResource(R.drawable.btn_gray);
				btn_getyzm.setTextColor(getResources().getColor(R.color.gray));
				btn_getyzm.setClickable(false);
				mc.start();// 倒计时重新获取验证码
			}

			@Override
			protected String data() throws IOException {
				return "mobile=" + URLEncoder.encode(mobile, "UTF-8");
			}

			@Override
			protected void done(JSONObject json) throws JSONException {
				// Overwrites any earlier code, so only the most recent SMS code passes login_main.
				getyzm = json.getString("res");// 记下验证码
			}
		});
	}

	// 注册
	public void reg_task() {
		putAsyncTask(new FormTask(URLREG, "正在注册,请稍后...", "注册") {
			// Captured when the task is built. login_main has already made sure pass1 equals
			// pass2, so only the first password field is sent.
			String mobile = reg_mobile_edit.getText().toString();
			String pass = reg_passwd1_edit.getText().toString();

			@Override
			protected String data() throws IOException {
				return "mobile=" + URLEncoder.encode(mobile, "UTF-8")
						+ "&password=" + URLEncoder.encode(pass, "UTF-8");
			}

			@Override
			protected void done(JSONObject json) {
				showCustomToast("注册成功！");
				// Closes the screen only on success. On any other code, FormTask shows the
				// server's msg and the form stays open.
				finish();// 回到登录页
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The 重新获取 text replaces the last 等待…s text that onTick set.
			btn_getyzm.setText("重新获取");
			btn_getyzm.setBackgroundResource(R.drawable.btn_red_gray);
			btn_getyzm.setTextColor(getResources().getColor(R.color.zd_red));
			btn_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder. For example, 59500 ms left gives 59500 / 1000
			// = 59, so the button shows 等待59s.
			btn_getyzm.setText("等待" + millisUntilFinished / 1000 + "s");
		}
	}
}
