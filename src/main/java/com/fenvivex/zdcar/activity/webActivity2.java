/*
 * Shows a fixed mobile site in a WebView. If the connection state is NONE only an alert appears;
 * otherwise a loading dialog is shown, JavaScript is enabled and the page starts loading.
 * HelloWebViewClient loads each clicked link in the same view and dismisses the dialog once a page
 * finishes.
 */
package com.fenvivex.zdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.http.NetWorkUtils;

public class webActivity2 extends BaseActivity{
	private WebView webview;
	private String ID;
	private String TIT;
	private String URL;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smby);
		webview=(WebView) findViewById(R.id.webview);

		if (NetWorkUtils.NetWorkState.NONE == mNetWorkUtils.getConnectState()) {
			showAlert("查询失败", "当前网络不可用,请检查");
		} else {
			showLoadingDialog("正在加载,请稍后...");
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl("http://zd.mobilesite.example/m/");
			webview.setWebViewClient(new HelloWebViewClient());
		}
	}

	public void btn_back(View view) {
		finish();
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Called for each finished page, so the dialog from onCreate closes after the first
			// one.
			dismissLoadingDialog();
		}
	}
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}
