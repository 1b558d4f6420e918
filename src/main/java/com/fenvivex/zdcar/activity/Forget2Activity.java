/*
 * Second step of the reset: takes the number passed in the MOBILE extra and checks that both
 * new-password fields are filled and equal. login_task then POSTs mobile, pass_one and pass_two to
 * URL on a background thread while a loading dialog is shown. On a reply whose code is true it
 * shows a success toast and finishes. Otherwise it shows the server's msg, a parse error or a
 * network error, and the screen stays open so the user can retry.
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

public class Forget2Activity extends BaseActivity {
	/**
	 * Read once in onCreate from the MOBILE extra and sent along with the new passwords.
	 */
	private String MOBILE;
	private EditText login_passwd1_edit;
	private EditText login_passwd2_edit;
    static final String URL = "http://www.carapp.example/api/membercard/cgpassword";
	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass2);
		// Forget1Activity stores the extra with putSerializable as a String, so this cast matches
		// what it sends.
		MOBILE=(String) getIntent().getSerializableExtra("MOBILE");
		login_passwd1_edit = (EditText)findViewById(R.id.login_passwd1_edit);
		login_passwd2_edit = (EditText)findViewById(R.id.login_passwd2_edit);

	}
	/**
	 * Validation stops at the first rule that fails; pwd2 must equal pwd1 exactly, so trailing
	 * spaces count.
	 */
	public void login_main(View v) {
		//根据反馈的结果结束当前的Activity
		String pwd1 = login_passwd1_edit.getText().toString();
		String pwd2 = login_passwd2_edit.getText().toString();
		if ("".equals(pwd1)) { 
			showCustomToast("新密码必须填写哦！");
		} else if("".equals(pwd2)){
			showCustomToast("重复新密码必须填写哦！");
		}else if(!pwd1.equals(pwd2)){
			showCustomToast("两次输入密码不一致哦！");
		}else{
			login_task();
		}
	}
	

	public void btn_back(View v) {
		finish();
	}
	
	/**
	 * Same back-key handling as Forget1Activity: finish on the down event and consume it.
	 */
	@Override
	// 捕捉按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;//定义一个boolean变量来判断按钮
		// 是按下返回键，并且是按下
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 关闭当前页面
			finish();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Both passwords are read when the task is built, right after login_main has checked them, so
     * later edits do not change what is sent.
     */
    public void login_task() {
    	AsyncTask<Void,Void,Integer> task = new AsyncTask<Void,Void,Integer>() {
        	
        	String pwd1 = login_passwd1_edit.getText().toString();
        	String pwd2 = login_passwd2_edit.getText().toString();
        	String retStr;
        	@Override 
			protected void onPreExecute(){
        		super.onPreExecute();
        		// Paired with dismissLoadingDialog at the top of onPostExecute, which runs for
        		// every result, so the dialog is closed on success and on failure.
        		showLoadingDialog("正在提交,请稍后...");
          	};

            @Override
            protected Integer doInBackground(Void... arg0) {
            	try {
    				URL url = new URL(URL);
    				// 发送POST请求必须设置如下两行
    		        System.out.println("url" + url);
    				URLConnection conn = url.openConnection();
    				conn.setDoOutput(true);
    				conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
    				OutputStreamWriter wr = new OutputStreamWriter(conn
    						.getOutputStream()); 
    				//要发送的数据
    				String msg = "mobile="+MOBILE;
    				wr.write(msg);
    				// Passwords are URL-encoded so characters such as & or = cannot split the form
    				// fields.
    				String msg1 = "&pass_one="+URLEncoder.encode(pwd1, "UTF-8");
    				wr.write(msg1);
    				String msg2 = "&pass_two="+URLEncoder.encode(pwd2, "UTF-8");
    				wr.write(msg2);
    				wr.flush();
    				wr.close();
    		        System.out.println("mobile="+MOBILE);

    				InputStream is = conn.getInputStream();
    				String encoding = conn.getContentEncoding();
					retStr = IOUtils.toString(is,encoding);
					is.close();
    				return 0;// 成功
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    				return 1;
    			} catch (IOException e) {
    				e.printStackTrace();
    				return 1;
    			}
            }
        	  @Override 
  			protected void onPostExecute(Integer result) {
              super.onPostExecute(result);
              dismissLoadingDialog();
              if (result == 0) {
					 Log.i("carapp", "retStr=" + retStr);
					try {
					JSONObject json = new JSONObject(retStr);//初始化对象
					String retCode = json.getString("code");//获取是否请求结果true或false
					Log.i("carapp", "retCode" + retCode);
					// Only a true code closes this screen; Forget1Activity has already finished
					// itself, so the user returns to the screen that opened it.
					if ("true".equals(retCode)) { //如果等于true则请求成功
						showCustomToast("修改成功！");
						finish();
					}else{
						// The server's msg is shown, and the screen stays open for another
						// attempt.
						showCustomToast(json.getString("msg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("修改失败,解析错误,请重试！");
					}
				} else {
					// Ends here on any I/O failure in doInBackground, including an HTTP error
					// status that makes getInputStream throw.
					showCustomToast("修改失败，网络通讯故障！");
				}
        	  }
        	};
        	putAsyncTask(task);
        }
}
