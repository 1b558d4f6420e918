/*
 * Adds an entry for the current member from two text inputs. login_main requires both to be
 * non-empty and then starts login_task. Its AsyncTask posts member_id, name and des as a
 * URL-encoded form in the background, then on the UI thread reads the JSON reply. On success it
 * sends a broadcast with action "com.fenvivex.zdcar" and extra mudi=loadcheku, then closes the
 * screen; on any failure the screen stays open with a toast. onCreate must run first to set the
 * two fields.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class cheku_add extends BaseActivity {
	/**
	 * Set in onCreate from R.layout.activity_cheku_add; read by login_main and by the task
	 * initializers.
	 */
	private EditText ck_cheming_edit,ck_miaoshu_edit;
	static final String URL = "http://www.api-service.example/api/membercard/addcar";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheku_add);
		
		ck_cheming_edit = (EditText) this.findViewById(R.id.ck_cheming_edit);
		ck_miaoshu_edit = (EditText) this.findViewById(R.id.ck_miaoshu_edit);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	// 校验输入并提交
	public void login_main(View v) {		
		String cheming = ck_cheming_edit.getText().toString();
		String miaoshu = ck_miaoshu_edit.getText().toString();
		// The first empty field stops validation with its own toast; there is no other check, so
		// whitespace-only text passes.
		if ("".equals(cheming)){
			showCustomToast("车名必须填写哦！");
		}else if ("".equals(miaoshu)){
			showCustomToast("描述必须填写哦！");
		}else{
			login_task();
		}
	}

	/*
	 *所有监听
	 */	
	public void btn_back(View v) {
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back-key press and finishes; other keys and the release go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void login_task() {
		putAsyncTask(new AsyncTask<Void, Void, Integer>() {
			// Read on the UI thread at task construction, so the background work never touches the
			// views.
			String cheming = ck_cheming_edit.getText().toString();
			String miaoshu = ck_miaoshu_edit.getText().toString();
			String retStr;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在添加,请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				// Stays 1 unless the reply is fully read, so a failed connect or read reports
				// failure.
				int retCode = 1;
				try {
					URL url = new URL(URL);
					System.out.println("url" + url);
					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
					// 发送HTTP请求
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					StringBuffer data = new StringBuffer();
					data.append("member_id=" + muid);
					// Both texts are URL-encoded as UTF-8 so characters like & or = stay inside
					// their values; member_id is appended as-is.
					data.append("&name=" + URLEncoder.encode(cheming, "UTF-8"));
					data.append("&des=" + URLEncoder.encode(miaoshu, "UTF-8"));								
					out.write(data.toString());	
					out.flush();
					out.close();
					System.out.println("member_id=" + muid);
					System.out.println("&name=" + cheming);
					System.out.println("&des=" + miaoshu);	
					// 返回响应
					InputStream inputStream = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					// 将响应转换为字符串
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();
					// Success here only means a reply arrived; whether the entry was added is
					// decided by the code field in onPostExecute.
					retCode = 0;

				} catch (MalformedURLException e) {
					e.printStackTrace();
					retCode = 1;
				} catch (IOException e) {
					e.printStackTrace();
					retCode = 1;
				}
				return retCode;

			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// retStr is set only on the path that returned 0, so it is parsed only here.
				if (result == 0) {
					Log.i("fenvivex", "retStr=" + retStr);
					try {
						JSONObject obj = new JSONObject(retStr);
						String retCode = obj.getString("code");
						Log.i("fenvivex", "retCode" + retCode);
						// Only a code of exactly "true" counts as added; other values show the
						// server's msg, and a bad reply falls into the catch.
						if ("true".equals(retCode)) {
							showCustomToast("添加成功！");
							// Receivers registered for this action get mudi=loadcheku, which tells
							// them to reload; it is sent before finish() so it goes out even
							// though this screen closes.
							Intent bro = new Intent();
							bro.setAction("com.fenvivex.zdcar");
							bro.putExtra("mudi","loadcheku");
							
						Log.i("fenvivex", "sendbro");
						sendBroadcast(bro);
						// Closing happens only on success, so after a failure the user can correct
						// the inputs and retry.
						finish();
						}else {
							showCustomToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("添加失败,解析错误,请重试！");
					}
				} else {
					showCustomToast("添加失败，网络通讯故障！");
				}

			}

		});

	}
}
