/*
 * Lets a member set a new password. login_main checks that the two text fields are filled and
 * equal, and only then calls login_task, which posts them with the inherited muid as a form to the
 * changepassword endpoint. The request runs in an AsyncTask handed to putAsyncTask: onPreExecute
 * shows a loading dialog, doInBackground sends the form and reads the reply into retStr, and
 * onPostExecute hides the dialog and turns the JSON reply into a toast. onCreate must run first,
 * because every other method reads the two EditText fields it looks up.
 */
package com.fenvivex.zdcar.activity;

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

public class changenameActivity extends BaseActivity {
	private String MOBILE;
	/**
	 * Both fields are set in onCreate and read by login_main and login_task, so they stay null
	 * until the layout has been inflated.
	 */
	private EditText login_passwd1_edit,login_passwd2_edit;
	static final String URL = "http://www.api-service.example/api/membercard/changepassword";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass2);
		
		login_passwd1_edit = (EditText) this.findViewById(R.id.login_passwd1_edit);
		login_passwd2_edit = (EditText) this.findViewById(R.id.login_passwd2_edit);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	// 校验输入并提交
	public void login_main(View v) {		
		String pwd1 = login_passwd1_edit.getText().toString();
		String pwd2 = login_passwd2_edit.getText().toString();
		// The checks run in order and stop at the first failure, so one tap shows one toast; an
		// empty first field with a filled second shows only the first message.
		if ("".equals(pwd1)){
			showCustomToast("新密码必须填写哦！");
		}else if ("".equals(pwd2)){
			showCustomToast("重复新密码必须填写哦！");
		}else if(!pwd1.equals(pwd2)){
			showCustomToast("两次输入密码不一致哦！");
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
		// Only the press (ACTION_DOWN) of the back key closes the screen, and returning true
		// consumes it; all other keys get the default handling.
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
			// These initializers run on the UI thread when the task object is built, before
			// doInBackground, so the background thread never touches the views.
			String pwd1 = login_passwd1_edit.getText().toString();
			String pwd2 = login_passwd2_edit.getText().toString();
			String retStr;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在提交,请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				// Starts at 1 (failure) so every exception path returns failure; only a fully read
				// reply sets 0.
				int retCode = 1;
				try {

					// 拼装url
					URL url = new URL(URL);
					System.out.println("url" + url);
					// 打开连接
					URLConnection urlConnection = url.openConnection();
					// 使用 URL 连接进行输出
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");
					// 发送HTTP请求
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					StringBuffer data = new StringBuffer();
					// The body is three key=value pairs joined by &. The passwords are URL-encoded
					// as UTF-8 so characters such as & or = cannot split the body, e.g. "a&b" is
					// sent as "a%26b".
					data.append("member_id=" + muid);
					data.append("&pass_one=" + URLEncoder.encode(pwd1, "UTF-8"));
					data.append("&pass_two=" + URLEncoder.encode(pwd2, "UTF-8"));								
					out.write(data.toString());	
					out.flush();
					// Closing the writer ends the request body before the response is read.
					out.close();
					System.out.println("member_id=" + muid);
					// 返回响应
					InputStream inputStream = urlConnection.getInputStream();
					String encoding = urlConnection.getContentEncoding();
					// 将响应转换为字符串
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();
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
				// retStr is read only when doInBackground reached retCode = 0, so here it holds
				// the reply text.
				if (result == 0) {
					Log.i("fenvivex", "retStr=" + retStr);
					try {
						JSONObject obj = new JSONObject(retStr);
						String retCode = obj.getString("code");
						Log.i("fenvivex", "retCode" + retCode);
						// Success only when the reply's code field reads exactly "true"; otherwise
						// the server's msg is shown, and a reply that is not JSON or lacks code or
						// msg falls into the catch below.
						if ("true".equals(retCode)) {
							showCustomToast("修改成功！");
						}else {
							showCustomToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("修改失败,解析错误,请重试！");
					}
				} else {
					showCustomToast("修改失败，网络通讯故障！");
				}

			}

		});

	}
}
