/*
 * First step of a password reset: the user enters a mobile number and asks for a verification
 * code, and then types that code to move on. yzm_task greys out the code button, starts the
 * 60-second MyCount countdown and POSTs the number on a background thread. When the reply's code
 * is true, the reply's res field is stored in getyzm. login_main later compares the typed code
 * with getyzm and, on a match, passes the number in the MOBILE extra to Forget2Activity and
 * finishes. mc is created in onCreate, restarted by each request and cancelled in onDestroy.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Forget1Activity extends BaseActivity {
	private Button btn_getyzm;
	private EditText reg_mobile_edit;
	private EditText reg_yanzheng_edit;
	/**
	 * Set only by a successful code request; while it is still null, any non-empty typed code
	 * fails the comparison in login_main, because equals(null) is false.
	 */
	private String getyzm = null; 
	/**
	 * Created in onCreate with 60000 ms in total and 1000 ms ticks, and cancelled in onDestroy.
	 */
	private MyCount mc;

    /**
     * Receives the form body mobile=<number>; the reply is parsed as JSON with code, res and msg
     * fields.
     */
    static final String URL = "http://www.carapp.example/api/membercard/getyanzm";
    static final String URLREG = "http://www.carapp.example/api/membercard/nextchangepassword";
    
	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass1);
		reg_mobile_edit = (EditText)findViewById(R.id.reg_mobile_edit);
		reg_yanzheng_edit = (EditText)findViewById(R.id.reg_yanzheng_edit);
		btn_getyzm = (Button)findViewById(R.id.btn_getyzm);
		// 构造CountDownTimer对象
		mc = new MyCount(60000, 1000);
	}
	/**
	 * Takes a View, so it fits a click-handler signature; the checks run in order (empty mobile,
	 * empty code, code mismatch), so only the first rule that fails is shown.
	 */
	public void login_main(View v) {
		//根据反馈的结果结束当前的Activity
		String mobile = reg_mobile_edit.getText().toString();
		String yzm = reg_yanzheng_edit.getText().toString();
		if ("".equals(mobile)) { 
			showCustomToast("手机号必须填写哦！");
		} else if("".equals(yzm)){
			showCustomToast("验证码必须填写哦！");
		}else if(!yzm.equals(getyzm)){
			showCustomToast("验证码不正确！");
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// 传递手机号给下一个Activity
			bundle.putSerializable("MOBILE", mobile);
			intent.putExtras(bundle);
			intent.setClass(this, Forget2Activity.class);
			startActivity(intent);
			// Finishing removes this step from the back stack, so backing out of the next screen
			// does not come back here.
			finish();
		}
	}
	

	/**
	 * Rejects only an empty mobile number; any other text, spaces included, is sent as typed.
	 */
	public void yzm_main(View v) {
		String mobile = reg_mobile_edit.getText().toString();
		if ("".equals(mobile)) { 
			showCustomToast("手机号必须填写哦！");
		} else{
			yzm_task();
		}
	}
	
	public void btn_back(View v) {
		finish();
	}
	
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
		mc.cancel();
		super.onDestroy();
	}
	
    /**
     * Builds a one-shot AsyncTask and hands it to putAsyncTask; the mobile field is read when the
     * task object is built on the calling thread, not later in the background.
     */
    public void yzm_task() {
    	AsyncTask<Void,Void,Integer> task = new AsyncTask<Void,Void,Integer>() {
        	
        	String mobile = reg_mobile_edit.getText().toString();
        	String retStr;
        	@Override 
			protected void onPreExecute(){
        		super.onPreExecute();
        		// The toast and the countdown start before the request is sent, so the button
        		// stays disabled for the full 60 s even if the request fails.
        		showCustomToast("已下发短信，请注意接收！");
        		btn_getyzm.setBackgroundResource(R.drawable.btn_gray);
        		btn_getyzm.setTextColor(getResources().getColor(R.color.gray));
        		btn_getyzm.setClickable(false);
		        mc.start();//倒计时重新获取验证码
        		
          	};

            @Override
            protected Integer doInBackground(Void... arg0) {
            	try {
    				URL url = new URL(URL);
    				// 发送POST请求必须设置如下两行
    		        System.out.println("url" + url);
    				// setDoOutput must be set before getOutputStream; writing a body this way
    				// makes the request a POST.
    				URLConnection conn = url.openConnection();
    				conn.setDoOutput(true);
    				conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
    				OutputStreamWriter wr = new OutputStreamWriter(conn
    						.getOutputStream()); 
    				//要发送的数据
    				String msg = "mobile="+mobile;
    				wr.write(msg);
    				wr.flush();
    				wr.close();
    		        System.out.println("mobile="+mobile);
    				
    				InputStream is = conn.getInputStream();
    				// getContentEncoding returns null when the header is absent, and
    				// IOUtils.toString then uses the platform default charset.
    				String encoding = conn.getContentEncoding();
					retStr = IOUtils.toString(is,encoding);
					is.close();
    				// 0 and 1 are the only results; onPostExecute treats anything but 0 as a
    				// network failure.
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
              // Runs on the UI thread, so the toasts and the write to getyzm happen on the same
              // thread where login_main reads getyzm.
              if (result == 0) {
					 Log.i("carapp", "retStr=" + retStr);
					try {
					JSONObject json = new JSONObject(retStr);//初始化对象
					// getString throws if code is missing, which lands in the catch below and
					// shows the parse-error toast; success needs the value to read as the text
					// true.
					String retCode = json.getString("code");//获取是否请求结果true或false
					Log.i("carapp", "retCode" + retCode);
					if ("true".equals(retCode)) { //如果等于true则请求成功
						// Keeps the server-sent code so login_main can compare it with what the
						// user types.
						getyzm = json.getString("res");//取消息正文
					} else{
						// When code is not true, the server's msg text is shown as it is, and the
						// countdown keeps running.
						showCustomToast(json.getString("msg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("短信发送失败,解析错误,请重试！");
					}
				} else {
					showCustomToast("短信发送失败，网络通讯故障！");
				}
        	  }
        	};
        	putAsyncTask(task);
        }
    

    /**
     * Sends the same request to URL as yzm_task, with the same button and countdown changes and
     * the same reply handling, including storing res in getyzm.
     */
    public void login_task() {
    	AsyncTask<Void,Void,Integer> task = new AsyncTask<Void,Void,Integer>() {
        	
        	String mobile = reg_mobile_edit.getText().toString();
        	String retStr;
        	@Override 
			protected void onPreExecute(){
        		super.onPreExecute();
        		showCustomToast("已下发短信，请注意接收！");
        		btn_getyzm.setBackgroundResource(R.drawable.btn_gray);
        		btn_getyzm.setTextColor(getResources().getColor(R.color.gray));
        		btn_getyzm.setClickable(false);
		        mc.start();//倒计时重新获取验证码
        		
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
    				String msg = "mobile="+mobile;
    				wr.write(msg);
    				wr.flush();
    				wr.close();
    		        System.out.println("mobile="+mobile);
    				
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
              if (result == 0) {
					 Log.i("carapp", "retStr=" + retStr);
					try {
					JSONObject json = new JSONObject(retStr);//初始化对象
					String retCode = json.getString("code");//获取是否请求结果true或false
					Log.i("carapp", "retCode" + retCode);
					if ("true".equals(retCode)) { //如果等于true则请求成功
						getyzm = json.getString("res");//取消息正文
					}else{
						showCustomToast(json.getString("msg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("短信发送失败,解析错误,请重试！");
					}
				} else {
					showCustomToast("短信发送失败，网络通讯故障！");
				}
        	  }
        	};
        	putAsyncTask(task);
        	
        }
    
	/* 定义一个倒计时的内部类 */  
    class MyCount extends CountDownTimer {  
        /**
         * MyCount is an inner class and drives btn_getyzm directly; with the values from onCreate
         * it ticks about once a second for 60 s.
         */
        public MyCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
        /**
         * After the full time has run out, the button gets a different background and red text and
         * becomes clickable again, so a new code can be requested.
         */
        @Override  
        public void onFinish() {  
        	btn_getyzm.setText("重新获取");  
        	 btn_getyzm.setBackgroundResource(R.drawable.btn_red_gray);
        	btn_getyzm.setTextColor(getResources().getColor(R.color.zd_red));
        	 btn_getyzm.setClickable(true);
        }  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	// Integer division truncates, e.g. 59500 ms left shows 等待59s.
        	btn_getyzm.setText("等待" + millisUntilFinished / 1000 + "s");  
        }  
    }  
}
