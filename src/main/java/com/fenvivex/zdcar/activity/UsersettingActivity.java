/*
 * Shows the member's profile screen and lets the user replace their avatar. On creation, the
 * avatar and real name come from preferences. A background refresh then posts muid to the
 * member-info endpoint, stores the returned fields in preferences and reloads the avatar. Choosing
 * dialog item 0 (camera) or 1 (gallery) leads to cropPhoto, and the cropped bitmap is uploaded,
 * saved to disk and shown. A successful upload broadcasts "updatezl", which this activity's own
 * receiver catches to call refresh again. The receiver is registered in onCreate and must be
 * unregistered in onDestroy.
 */
package com.fenvivex.zdcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;
import com.fenvivex.zdcar.tools.CircularImage;
import com.fenvivex.zdcar.tools.ImageLoader;
import com.fenvivex.zdcar.tools.SimpleListDialog;
import com.fenvivex.zdcar.upload_face.Test0100Daopic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersettingActivity extends BaseActivity implements
		SimpleListDialog.onSimpleListItemClickListener {
	/**
	 * Member-info endpoint that getSpeCateNews posts a form body to.
	 */
	static final String URL = "http://www.autoclub.example/api/membercard/getmemberinfo";
	// 会员信息Key
	public static final String KEY_NAME = "name";
	public static final String KEY_SEX = "sex";
	public static final String KEY_ID = "id";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_CAR = "car";
	public static final String KEY_PIC = "pic";
	public static final String KEY_ABOUTUSID = "aboutus_id";
	public static final String KEY_INFONUM = "info_num";
	public static final String KEY_ORDERCARDNUM = "order_card_num";
	public static final String KEY_CARDNUM = "card_num";
	public static final String KEY_MYCARNAME = "name";
	public static final String KEY_MYCARDES = "des";
	private int PAGE = 2;
	// LOADOVER用来判断数据是否加载完成。
	private Boolean LOADOVER = true;
	private ImageLoader imageLoader;
	private TextView tv_realname;
	private CircularImage cover_user_photo;

	/**
	 * Result codes pair up, with the even value for a first load and the odd value for loading
	 * more: success 0/1, no data 2/3, error 4/5. refresh always passes firstTimes true, so only 0,
	 * 2 or 4 reach its onPostExecute.
	 */
	private final int RESUCCESS = 0;
	private final int MORESUCCESS = 1;
	private final int NONEWS = 2;
	private final int NOMORENEWS = 3;
	private final int REERROR = 4;
	private final int MOREERROR = 5;
	private SimpleListDialog mDialog; // 头像选择对话框
	/**
	 * Ends with a separator, so path + "head.jpg" forms the file name. The "/head.jpg" used for
	 * the camera result gives a doubled separator that names the same file.
	 */
	private static String path = "/sdcard/zdcar/myHead/";// sd路径
	/**
	 * Latest cropped avatar, set in onActivityResult and read both by setPicToView and by
	 * upface_task's background thread.
	 */
	private Bitmap head;// 头像Bitmap

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		imageLoader = new ImageLoader(this);
		String headpicpath = PreferenceUtils.getPrefString(this,
				PreferenceConstants.FACE, "");
		// Shows the cached avatar at once, before refresh has fetched the current URL.
		Bitmap myBitmap = imageLoader.getBitmap(headpicpath);
		Drawable drawable = new BitmapDrawable(myBitmap);
		cover_user_photo.setImageDrawable(drawable);
		tv_realname.setText(PreferenceUtils.getPrefString(this,
				PreferenceConstants.REALNAME, ""));
		// The network fetch runs asynchronously, so the receiver below is registered before any
		// result arrives.
		refresh();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenvivex.zdcar");
		mBroadcastReciver = new MyBroadcastReciver();
		// Matched by unregisterReceiver in onDestroy; the receiver lets a finished upload
		// re-trigger refresh.
		registerReceiver(mBroadcastReciver, filter);
		// 接受广播

	}

	private MyBroadcastReciver mBroadcastReciver;

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fenvivex.zdcar")) {
				String mudi = intent.getStringExtra("mudi");
				// Comparing the constant first means a missing "mudi" extra (null) is simply
				// ignored.
				if ("updatezl".equals(mudi)) {
					refresh();
				}
			}
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	// 车库
	public void btn_cheku(View v) {
		Intent intent = new Intent(this, cheku_main.class);
		startActivity(intent);
	}

	// 会员卡
	public void btn_huiyuanka(View v) {
		Intent intent = new Intent(this, huiyuanka_main.class);
		startActivity(intent);
	}

	// 预约
	public void btn_yuyue(View v) {
		Intent intent = new Intent(this, yuyue_main.class);
		startActivity(intent);
	}

	// 我的消息
	public void btn_myxiaoxi(View v) {
		Intent intent = new Intent(this, myxiaoxi_main.class);
		startActivity(intent);
	}

	// 通知
	public void btn_tongzhi(View v) {
		Intent intent = new Intent(this, tongzhi_main.class);
		startActivity(intent);
	}

	// 关于我们
	public void btn_about(View v) {
		Intent intent = new Intent(this, about_main.class);
		startActivity(intent);
	}

	// 选择类别
	public void seltype(View v) {
		//跳到详细信息
		Intent intent = new Intent(this, GerenActivity.class);
		startActivity(intent);
		// finish removes this screen, so returning to it later recreates it and fetches member
		// info again.
		finish();
	}

	@Override
	public void onItemClick(int position) {
		// Dialog position 0 means camera and 1 means gallery; any other position does nothing.
		if (position == 0) {
			new File(path).mkdirs(); // 相机只能写进已有的文件夹
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT the camera writes the photo to head.jpg rather than into the
			// result intent, which is why case 2 reads the file back.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					path, "head.jpg")));
			// Request codes 1 (gallery), 2 (camera) and 3 (crop) are told apart in
			// onActivityResult.
			startActivityForResult(intent, 2);
		} else if (position == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			if (resultCode == RESULT_OK) {
				// A gallery pick returns the chosen image's Uri as the intent data.
				cropPhoto(data.getData());
			}
			break;
		// 如果是调用相机拍照时
		case 2:
			if (resultCode == RESULT_OK) {
				// Rebuilds the file Uri that the camera wrote to, because the result intent
				// carries no image.
				File temp = new File(path + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		// 取得裁剪后的图片
		case 3:
			// Only the presence of data is checked here, not resultCode.
			if (data != null) {

				Bundle extras = data.getExtras();
				// The bitmap is under "data" because cropPhoto asked for return-data.
				head = extras.getParcelable("data");
				if (head != null) {

					// The upload starts before the file is written; the task reads the field head,
					// not the file.
					upface_task();
					setPicToView(head);
					cover_user_photo.setImageBitmap(head);
					// 已经更新了cover_user_photo头像 上传服务器任务

				}
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void cropPhoto(Uri uri) {
		// Asks for a 1:1 crop scaled to 150×150, with the bitmap returned inline in the result
		// extras, and delivers it under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}

	private void setPicToView(Bitmap mBitmap) {
		// When external storage is not mounted, the bitmap is not written to disk at all.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;

		File file = new File(path);
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字

		try {
			b = new FileOutputStream(fileName);
			// Quality 100 JPEG overwrites head.jpg, the same file the camera writes to.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void upface_task() {
		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
			// Status code from uploadHead; doInBackground maps 200 to 1 and anything else to 0.
			int status; // 返回结果

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在上传,请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... params) {
				String userid = PreferenceUtils.getPrefString(
						UsersettingActivity.this, PreferenceConstants.UID, "");
				status = Test0100Daopic.uploadHead(userid, head,
						UsersettingActivity.this, "head.jpg");

				Log.i("fenvivex", "status=" + status);
				return status == 200 ? 1 : 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dismissLoadingDialog();

				if (result == 1) {
					showCustomToast("上传成功！");
					// This broadcast reaches MyBroadcastReciver, whose refresh reloads the member
					// info and the avatar from the server.
					Intent bro = new Intent();
					bro.setAction("com.fenvivex.zdcar");
					bro.putExtra("mudi", "updatezl");
					Log.i("fenvivex", "sendbro");
					sendBroadcast(bro);
				} else {
					showCustomToast("上传失败！");
				}

			}

		};
		putAsyncTask(asyncTask);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReciver);
		super.onDestroy();

	}

	// 返回
	public void btn_back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key handling matches btn_back; returning true stops the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;// 不再执行下面的方法
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts member_id=muid, parses the JSON reply and, when "code" is the string "true", copies
	 * the fields of "res" into preferences. Example: a reply with code "true" and firstTimes true
	 * returns RESUCCESS (0). Code "false" returns NONEWS (2). A reply lacking "code" throws
	 * JSONException, which returns REERROR (4).
	 */
	private int getSpeCateNews(int cid, int startnid, Boolean firstTimes) {
		try {
			URL url = new URL(URL);
			System.out.println("url" + url);
			URLConnection urlConnection;
			urlConnection = url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());
			out.write("member_id=" + muid);
			out.flush();
			out.close();
			System.out.println("member_id=" + muid);
			InputStream inputStream = urlConnection.getInputStream();
			// getContentEncoding can be null, and commons-io then decodes with the platform
			// default charset.
			String encoding = urlConnection.getContentEncoding();
			String retStr = IOUtils.toString(inputStream, encoding);
			inputStream.close();
			JSONObject jsonObject = new JSONObject(retStr);
			String retCode = jsonObject.getString("code");
			Log.i("fenvivex", "retStr" + retStr);
			if ("true".equals(retCode)) {
				// 会员信息
				JSONObject resObject = jsonObject.getJSONObject("res");
				PreferenceUtils.setPrefString(this,
						PreferenceConstants.REALNAME,
						resObject.getString("name"));
				PreferenceUtils.setPrefString(this,
						PreferenceConstants.MOBILE,
						resObject.getString("mobile"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.SEX,
						resObject.getString("sex"));
				PreferenceUtils.setPrefString(this, PreferenceConstants.CAR,
						resObject.getString("car"));
				// Backslashes are stripped from pic and the result is prefixed with the site root,
				// e.g. "upload\/a.jpg" becomes "upload/a.jpg" after the root.
				PreferenceUtils.setPrefString(
						this,
						PreferenceConstants.FACE,
						"http://www.autoclub.example/"
								+ resObject.getString("pic").replaceAll("\\\\",
										""));
				PreferenceUtils.setPrefString(this,
						PreferenceConstants.ABOUTUSID,
						resObject.getString("aboutus_id"));
				PreferenceUtils.setPrefString(this,
						PreferenceConstants.INFONUM,
						resObject.getString("info_num"));
				PreferenceUtils.setPrefString(this,
						PreferenceConstants.ORDERCARDNUM,
						resObject.getString("order_card_num"));
				PreferenceUtils.setPrefString(this,
						PreferenceConstants.CARDNUM,
						resObject.getString("card_num"));
				return firstTimes ? RESUCCESS : MORESUCCESS;
			} else {
				return firstTimes ? NONEWS : NOMORENEWS;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			return firstTimes ? REERROR : MOREERROR;
		}
	}

	/**
	 * Fetches member info in the background, then on the main thread redraws the avatar, but only
	 * for RESUCCESS. Other results leave the view unchanged.
	 */
	public void refresh() {
		AsyncTask<Void, Void, Integer> it = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPostExecute(Integer result) {

				PAGE = 2;
				super.onPostExecute(result);
				switch (result) {
				case RESUCCESS:
					// 刷新头像
					imageLoader.clearCache();
					Bitmap myBitmap = imageLoader.getBitmap(PreferenceUtils
							.getPrefString(UsersettingActivity.this,
									PreferenceConstants.FACE, ""));
					Drawable drawable = new BitmapDrawable(myBitmap);
					cover_user_photo.setImageDrawable(drawable);

					break;

				default:
					break;
				}
				LOADOVER = true;
			}

			@Override
			protected Integer doInBackground(Void... params) {
				LOADOVER = false;
				return getSpeCateNews(0, 1, true);
			}
		};
		it.execute();

	}

	/**
	 * Deletes the entries directly inside filePath and does not recurse.
	 */
	public static void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// A subdirectory in the listing is only removed if it is already empty, since
			// File.delete does not remove contents.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
