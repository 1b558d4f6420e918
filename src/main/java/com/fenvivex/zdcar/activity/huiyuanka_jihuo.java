/*
 * Lets the user bind a membership card. It reads four input fields, checks that the first three
 * are not empty, and posts all four as a URL-encoded form to the binding endpoint on a background
 * AsyncTask. The background step only does the network exchange and keeps the raw reply body in
 * retStr. onPostExecute, on the UI thread, parses that body as JSON and picks the outcome. On
 * success it broadcasts the "com.fenvivex.zdcar" action with mudi=loadhuiyuanka so the card list
 * screen reloads, then closes this screen.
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

public class huiyuanka_jihuo extends BaseActivity{
	/**
	 * Bound in onCreate, so they are set before any click handler runs; login_main reads them for
	 * validation, and the task in login_task reads them again when it is created.
	 */
	private EditText jh_kahao_edit,jh_pass_edit,jh_mobile_edit,jh_chepai_edit;// 定义输入框
	
	//参数
	final static String URL = "http://www.carclub.example/api/membercard/binding";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_huiyuanka_jihuo);
		
		
		jh_kahao_edit = (EditText) findViewById(R.id.jh_kahao_edit);
		jh_pass_edit = (EditText) findViewById(R.id.jh_pass_edit);
		jh_mobile_edit = (EditText) findViewById(R.id.jh_mobile_edit);
		jh_chepai_edit = (EditText) findViewById(R.id.jh_chepai_edit);
		
		
	}
	

	/**
	 * Takes a View so it can be bound as a click handler. Checks card number, then password, then
	 * mobile, and stops at the first empty one with its own toast. Only the exact empty string
	 * fails, so a field holding just spaces passes. The plate field is never checked and may be
	 * sent empty.
	 */
	public void login_main(View source){
		
		String kahao=jh_kahao_edit.getText().toString();// 获取输入框的内容
		String pass=jh_pass_edit.getText().toString();
		String mobile=jh_mobile_edit.getText().toString();
		String chepai=jh_chepai_edit.getText().toString();
		 
		if("".equals(kahao)) {// 判断输入框的内容是否为空		
			showCustomToast("卡号必须填写哦！");
			return;//验证不过跳出该方法
		}
		if("".equals(pass)) {// 判断输入框的内容是否为空		
			showCustomToast("密码必须填写哦！");
			return;//验证不过跳出该方法
		}
		if("".equals(mobile)) {// 判断输入框的内容是否为空		
			showCustomToast("手机必须填写哦！");
			return;//验证不过跳出该方法
		}
		//开始异步激活
		login_task();

	}
	
	
	public void btn_back(View source) {
		//返回方法
		finish();
	}
	
	/**
	 * The back key on ACTION_DOWN closes the screen and returns true to consume the event; every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;

		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			finish();
			flag= true;	
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	};
	
	
	/**
	 * Builds an anonymous AsyncTask whose field initialisers read the four input fields when the
	 * object is created, on the calling UI thread. doInBackground then works on those string
	 * copies and never touches the views.
	 */
	public void login_task(){
		AsyncTask<Void, Void, Integer> mLoginTask = new AsyncTask<Void, Void, Integer>(){
			String retStr;//返回文本
			String kahao=jh_kahao_edit.getText().toString();// 获取输入框的内容
			String pass=jh_pass_edit.getText().toString();
			String mobile=jh_mobile_edit.getText().toString();
			String chepai=jh_chepai_edit.getText().toString();
			
			@Override
		    protected void onPreExecute() {  
		        super.onPreExecute();  
		        showLoadingDialog("正在激活,请稍后...");
		    }


			@Override
			protected Integer doInBackground(Void... params) {
				// 0 means the request and reply completed and retStr holds the body; 1 means a URL
				// or I/O exception, and retStr stays null.
				int retcode=0;
				try {

					URL url = new URL( URL );
			        System.out.println("url"+url);
			        
			        URLConnection connection = url.openConnection();
			        
			        // Enabling output makes the connection send a request body, which for an HTTP
			        // URL turns the request into a POST.
			        connection.setDoOutput( true );
			        connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			        OutputStreamWriter out =new OutputStreamWriter(connection.getOutputStream());
			        
			        // 表单参数需编码
			        out.write("card_number="+URLEncoder.encode(kahao, "UTF-8"));
			        out.write("&card_password="+URLEncoder.encode(pass, "UTF-8"));
			        out.write("&mobile="+URLEncoder.encode(mobile, "UTF-8"));
			        out.write("&license_car="+URLEncoder.encode(chepai, "UTF-8"));
			        // Flushing and closing the writer before getInputStream makes sure the whole
			        // form is sent before the reply is read.
			        out.flush();
			        out.close();
		        
			        System.out.println("member_id="+muid);
			        
			        System.out.println("&card_number="+jh_kahao_edit);
			        System.out.println("&card_password="+jh_pass_edit);
			        System.out.println("&mobile="+jh_mobile_edit);
			        System.out.println("&license_car="+jh_chepai_edit);
			        
			       
	                InputStream in = connection.getInputStream();  
	                // This is the Content-Encoding header and is often null; IOUtils.toString then
	                // decodes with the platform default charset.
	                String encoding = connection.getContentEncoding();  
	                      
	                retStr = IOUtils.toString(in,encoding); 
	                in.close();

					retcode=0;
					
				} catch (MalformedURLException e) {
					retcode=1;
					e.printStackTrace();
				} catch (IOException e) {
					retcode=1;
					e.printStackTrace();
				} 
				
				return retcode;
			}
			
			@Override
			protected void onPostExecute(Integer retcode) {
				super.onPostExecute(retcode);
				dismissLoadingDialog();
				
				// retcode 0 only means the network step worked; the body can still fail to parse
				// or lack "code", and the catch below turns that into a parse-error toast.
				// Example: a reply of {"code":"false","msg":"…"} takes the else branch and shows
				// the server's msg.
				if(retcode==0){//网络未出错
					Log.i("fenvivex", "retStr="+retStr);
					try{
						JSONObject menuobj = new JSONObject(retStr);
					    String retCode = menuobj.getString("code");
					    Log.i("fenvivex", "retCode"+retCode);
					    if("true".equals(retCode)){//如果激活成功
					    	showCustomToast("激活成功！");
					    	
					    	//通知会员卡列表刷新
							Intent bro = new Intent();
							// The action string must match the filter that huiyuanka_main
							// registers, and its receiver only reacts to mudi equal to
							// "loadhuiyuanka".
							bro.setAction("com.fenvivex.zdcar");
							bro.putExtra("mudi", "loadhuiyuanka");
							
							Log.i("fenvivex", "sendbro"); 
							sendBroadcast(bro);
					    	
					    	finish();
					    }else{
					    	showCustomToast(menuobj.getString("msg"));
					    }	
					}catch(Exception e){
						e.printStackTrace();
						showCustomToast("激活失败,解析错误,请重试！");
					}

				}else{//网络出错
					showCustomToast("激活失败，网络通讯故障！");
				}	
			}
			
		};
		
		// The task is handed to putAsyncTask and is not executed directly here.
		putAsyncTask(mLoginTask);
	}
	

}
