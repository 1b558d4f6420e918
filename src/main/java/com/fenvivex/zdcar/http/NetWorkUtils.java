/*
 * Reports the active connection type through a ConnectivityManager taken at construction, and
 * sends a form-encoded POST that returns the response body as text. post is static and blocks on
 * network I/O, so it must run off the main thread.
 */
package com.fenvivex.zdcar.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class NetWorkUtils {

	public enum NetWorkState {
		WIFI, MOBILE, NONE
	}

	private ConnectivityManager mConnectivityManager;

	public NetWorkUtils(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public NetWorkState getConnectState() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that case is
		// reported as NONE too.
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		// Any connected type other than WiFi, not only cellular, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI : NetWorkState.MOBILE;
	}

	// 表单POST，返回响应文本
	public static String post(String address, String data) throws IOException {
		URL url = new URL(address);
		System.out.println("url" + url);
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		// data is written unchanged, so the caller must already have encoded it as key=value pairs
		// joined with '&'.
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(data);
		wr.flush();
		wr.close();
		InputStream is = conn.getInputStream();
		String encoding = conn.getContentEncoding();
		try {
			return IOUtils.toString(is, encoding);
		} finally {
			is.close();
		}
	}
}
