/*
 * Runs the login screen. It checks that the phone and password fields are non-empty, then posts
 * them form-encoded to the login endpoint on a background task. When the reply's code is "true",
 * it copies the returned user fields into preferences, opens the home screen and finishes. The
 * stored UID is what IndexActivity checks to choose between login and settings. Other handlers
 * open registration, card activation and password recovery; back simply finishes.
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
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	static final String URL = "http://www.carservice.example/api/membercard/login";
	private EditText login_user_edit,login_passwd_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		login_user_edit=(EditText) findViewById(R.id.login_user_edit);
		login_passwd_edit=(EditText)findViewById(R.id.login_passwd_edit);
		// Prefills the phone field with the last account. This file writes ACCOUNT only after a
		// successful login.
		login_user_edit.setText(PreferenceUtils.getPrefString(LoginActivity.this, PreferenceConstants.ACCOUNT, ""));
	}
	
	public void reg_main(View v){
		Intent mainIntent=new Intent(LoginActivity.this,RegActivity.class);
		startActivity(mainIntent);
	}
	
	public void jihuo_main(View v){
		Intent mainIntent=new Intent(LoginActivity.this,huiyuanka_jihuo.class);
		startActivity(mainIntent);
	}
	
	public void forget_main(View v){
		Intent mainIntent=new Intent(LoginActivity.this,Forget1Activity.class);
		startActivity(mainIntent);
	}
	
	public void login_main(View v){
		String username=login_user_edit.getText().toString();
		String pwd=login_passwd_edit.getText().toString();
		// The phone is checked first, so if both fields are empty only the phone message shows.
		// Whitespace counts as filled in.
		if("".equals(username)){
			showCustomToast("手机号必须填写哦！");
		}else{
			if("".equals(pwd)){
				showCustomToast("密码必须填写哦！");
			}else{
				login_task();
			}
		}
	}
	
	public void btn_back(View v){
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) 
		{   
			// Unlike the home screen, a single back press closes this screen.
			finish();
			return true;   
		}   
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void initViews() {}

	@Override
	protected void initEvents() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//登陆
	public void login_task(){
		putAsyncTask(new AsyncTask<Void, Void, Integer>(){
			String retStr;
			// The field values are read when the task object is built on the UI thread, so
			// doInBackground never touches the views.
			String username=login_user_edit.getText().toString();
			String pwd=login_passwd_edit.getText().toString();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is dismissed at the start of onPostExecute, so it closes on every
				// outcome.
				showLoadingDialog("正在登陆,请稍后...");
			}
			// doInBackground不能更改UI
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					// 地址
					java.net.URL url = new java.net.URL(URL);
					System.out.println("url" + url);

					URLConnection urlConnection = url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());

					// 写入数据
					out.write("mobile=" + URLEncoder.encode(username, "UTF-8"));
					out.write("&password=" + URLEncoder.encode(pwd, "UTF-8"));

					out.flush();
					out.close();

					System.out.println("mobile=" + username);

					//获取响应
					InputStream inputStream = urlConnection.getInputStream();
					// May be null, in which case IOUtils decodes with the platform default
					// charset.
					String encoding = urlConnection.getContentEncoding();//编码
					retStr = IOUtils.toString(inputStream, encoding);
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return 1;
				} catch (IOException e) {
					e.printStackTrace();
					// Both failure types return 1, which shows the network failure toast.
					return 1;
				}
				return 0;
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Runs before any branch, so success, rejection and errors all close the dialog.
				dismissLoadingDialog();
				if(result == 0){
					Log.i("fenvivex", "retStr="+retStr);
					try {
						JSONObject jsonObject=new JSONObject(retStr);
						//解析
						String retCode = jsonObject.getString("code");//Json读取code
						Log.i("fenvivex", "retCode"+retCode);
						//登陆成功，保存用户信息后跳转主界面
						if("true".equals(retCode)){
							// If res is missing or is not an object, this throws before any
							// preference is written. A missing key in a later getString stops the
							// sequence partway, and the values written before it remain.
							JSONObject dataObject=jsonObject.getJSONObject("res");
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.ACCOUNT, username);//用户名
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.PASSWORD, pwd);//密码
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.REALNAME, dataObject.getString("name"));
							// IndexActivity.index_per reads this UID to decide whether to open
							// login or settings.
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.UID, dataObject.getString("id"));
							Log.i("dddd", "UID="+dataObject.getString("id"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.MOBILE, dataObject.getString("mobile"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.SEX, dataObject.getString("sex"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.ADDRESS, dataObject.getString("address"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.RANK, dataObject.getString("rank"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.STATUS, dataObject.getString("status"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.SALESMAN, dataObject.getString("salesman"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.USERID, dataObject.getString("userid"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.UPDATETIME, dataObject.getString("updatetime"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.CREATTIME, dataObject.getString("createtime"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.EXTENDS, dataObject.getString("extends"));
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.CAR, dataObject.getString("car"));
							// The avatar URL is built like the banner images: backslashes are
							// removed and the path is appended to the site root.
							PreferenceUtils.setPrefString(LoginActivity.this, PreferenceConstants.FACE, "http://www.carservice.example/"+dataObject.getString("pic").replaceAll("\\\\",""));//头像
					
							showCustomToast("登陆成功！");
							Intent intent=new Intent(LoginActivity.this,IndexActivity.class);
							startActivity(intent);
							// Finishing removes the login screen, so back from the new home screen
							// does not return here.
							finish();
						}else{
							//显示下返回的错误信息
							showCustomToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("登陆失败,解析错误,请重试！");
					}
				}else{
					showCustomToast("登陆失败，网络通讯故障！");
				}
			}
		});
	}
}
