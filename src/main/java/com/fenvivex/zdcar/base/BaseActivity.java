/*
 * Common base for the app's screens. onCreate sets up the application reference, network helper
 * and loading dialog, and reads the logged-in member id from preferences. Every job started
 * through putAsyncTask is remembered so that onDestroy can cancel those still running. FormTask
 * covers the usual form round trip. It may show the loading dialog, posts data() to the url in the
 * background, then closes the dialog and calls done() or shows a toast. Subclasses must call
 * super.onCreate before using muid or any FormTask.
 */
package com.fenvivex.zdcar.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;
import com.fenvivex.zdcar.http.NetWorkUtils;
import com.fenvivex.zdcar.tools.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
	protected BaseApplication mApplication;
	protected NetWorkUtils mNetWorkUtils;
	protected LoadingDialog mLoadingDialog;
	/**
	 * Read once per activity in onCreate, so a login after this activity opened does not change it
	 * here.
	 */
	protected String muid; // 登录会员id
	/**
	 * Grows by one entry for every task started and is cleared only in onDestroy.
	 */
	private List<AsyncTask<Void, Void, Integer>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Integer>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		mNetWorkUtils = new NetWorkUtils(this);
		mLoadingDialog = new LoadingDialog(this);
		muid = PreferenceUtils.getPrefString(this, PreferenceConstants.UID, "");
	}

	@Override
	protected void onDestroy() {
		// Unfinished tasks are cancelled with interruption allowed. A cancelled AsyncTask skips
		// onPostExecute, so its done() and toasts do not run for a destroyed screen.
		for (AsyncTask<Void, Void, Integer> task : mAsyncTasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void putAsyncTask(AsyncTask<Void, Void, Integer> asyncTask) {
		// execute() starts the task at once and returns the same object, which is what gets
		// stored.
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(String text) {
		// A null text keeps whatever text the dialog showed last.
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		// The check makes this call do nothing when no dialog is open, which is the usual case for
		// FormTasks built with a null loading text.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 后台提交一张表单：code 为 "true" 时在主线程交给 done，否则提示服务器的 msg，
	 * 解析或网络出错时提示“<what>失败,…”。loading 为 null 时不显示加载框。
	 */
	protected abstract class FormTask extends AsyncTask<Void, Void, Integer> {
		private final String url, loading, what;
		/**
		 * Written on the background thread and read in onPostExecute.
		 */
		private String retStr;

		protected FormTask(String url, String loading, String what) {
			this.url = url;
			this.loading = loading;
			this.what = what;
		}

		// 表单内容（在后台线程调用）
		protected abstract String data() throws IOException;

		protected abstract void done(JSONObject obj) throws JSONException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loading != null) {
				showLoadingDialog(loading);
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				// data() runs here, off the main thread, so subclasses capture EditText values
				// when the task is built. An IOException from data() or from the post both give
				// result 1.
				retStr = NetWorkUtils.post(url, data());
				return 0;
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
				Log.i("fenvivex", "retStr=" + retStr);
				try {
					JSONObject obj = new JSONObject(retStr);
					// Only a code of exactly "true" counts as success. Any other value shows the
					// server's msg.
					if ("true".equals(obj.getString("code"))) {
						done(obj);
					} else {
						showCustomToast(obj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast(what + "失败,解析错误,请重试！");
				}
			} else {
				// For example, what "注册" produces "注册失败，网络通讯故障！".
				showCustomToast(what + "失败，网络通讯故障！");
			}
		}
	}
}
