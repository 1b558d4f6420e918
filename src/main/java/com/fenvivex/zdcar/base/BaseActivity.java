package com.fenvivex.zdcar.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;
import com.fenvivex.zdcar.http.NetWorkUtils;
import com.fenvivex.zdcar.tools.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {
	protected BaseApplication mApplication;
	protected NetWorkUtils mNetWorkUtils;
	protected LoadingDialog mLoadingDialog;
	protected String muid; // 登录会员id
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
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
