/*
 * Shows and edits the signed-in user's profile screen. It fills the labels and the round avatar
 * from values stored through PreferenceUtils, and clears those values on logout. An avatar change
 * goes picker, then camera or album, then the system crop screen. The crop result is saved to
 * head.jpg under path and uploaded in the background, and a broadcast follows a successful upload.
 * A sex change posts 0 or 1 to a form endpoint and stores the same code locally only when the
 * server answers with code "true".
 */
package com.fenvivex.zdcar.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenvivex.zdcar.tools.SimpleListDialogAdapter;
import com.fenvivex.zdcar.upload.UpFile;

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
import org.json.JSONObject;

public class GerenActivity extends BaseActivity implements SimpleListDialog.onSimpleListItemClickListener{
	private TextView nicheng,mobile,sex,quyu;
	private SimpleListDialog mDialog;
	/**
	 * The order matters: dialog index 0 is "男" and index 1 is "女", and sex_task turns the label
	 * text "女" into code "1" and any other text into "0".
	 */
	final String[] arraysex=new String[]{"男","女"};
	private Bitmap head;// 头像Bitmap
	/**
	 * The camera output, the saved crop and the uploaded file all use head.jpg under this
	 * directory, so the file written in one step is the one read in the next.
	 */
	private static String path = "/sdcard/zdcar/myHead/";// sd路径
    private CircularImage cover_user_photo;
    private ImageLoader imageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geren);
	    cover_user_photo=(CircularImage) findViewById(R.id.cover_user_photo);
	    imageLoader= new ImageLoader(this);
	    // FACE is read with an empty-string default and the result of ImageLoader.getBitmap is
	    // wrapped as a drawable for the round view.
	    Bitmap bitmap = imageLoader.getBitmap(PreferenceUtils.getPrefString(this, PreferenceConstants.FACE, ""));
	    Drawable drawable = new BitmapDrawable(bitmap);
	    cover_user_photo.setImageDrawable(drawable);
	
	    nicheng=(TextView) findViewById(R.id.nicheng);
	    mobile=(TextView) findViewById(R.id.mobile);
	    sex=(TextView) findViewById(R.id.sex);
	    quyu=(TextView) findViewById(R.id.quyu);
	    nicheng.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.REALNAME, ""));
	    mobile.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.MOBILE, ""));
	    quyu.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.ADDRESS, ""));

	    // Only a stored "1" shows "女"; "0", an empty value or any other text shows "男".
	    if("1".equals(PreferenceUtils.getPrefString(this, PreferenceConstants.SEX, ""))){
	    	sex.setText("女");
	    }else{
	    	sex.setText("男");
	    }
	}
	
	 /**
	  * Clears these six stored strings to empty and closes the screen; FACE is left as it is.
	  */
	 public void btn_logout(View view){
			PreferenceUtils.setPrefString(this, PreferenceConstants.PASSWORD, "");
			PreferenceUtils.setPrefString(this, PreferenceConstants.REALNAME, "");
			PreferenceUtils.setPrefString(this, PreferenceConstants.UID, "");
			PreferenceUtils.setPrefString(this, PreferenceConstants.MOBILE, "");
			PreferenceUtils.setPrefString(this, PreferenceConstants.SEX, "");
			PreferenceUtils.setPrefString(this, PreferenceConstants.ADDRESS, "");
		    this.finish();

	    }
	    
	   public void btn_changepass(View view) { 
		 final Intent intent = new Intent(GerenActivity.this,changepassActivity.class);
	     startActivity(intent);	   
	    } 
	    
	    public void btn_diqu(View view) {
	    }   
	    
	    /**
	     * The tapped label is written to the sex TextView before sex_task runs, because that task
	     * builds its request from the label text.
	     */
	    public void btn_sex(View view) {
	    	Dialog alertDialog = new AlertDialog.Builder(this).setTitle("请选择性别")
	                .setIcon(R.drawable.ic_launcher).setItems(arraysex, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	sex.setText(arraysex[which]);
	                    	sex_task();
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                }).create();
	            alertDialog.show();
	    } 
	    public void btn_name(View view) {
	    } 
	       	    
  	/**
  	 * The avatar-source dialog reports the tapped row to onItemClick, so the order of
  	 * R.array.seltype_items decides which row is camera and which is album.
  	 */
  	public void seltype(View v) {
	    String[] codes = getResources().getStringArray(R.array.seltype_items);
		mDialog = new SimpleListDialog(this);
		mDialog.setTitle("头像来源");
		mDialog.setTitleLineVisibility(View.GONE);
		mDialog.setAdapter(new SimpleListDialogAdapter(this, codes));
		mDialog.setOnSimpleListItemClickListener(GerenActivity.this);
		mDialog.show();

	}
  	
	@Override
	public void onItemClick(int position) {
		// Row 0 starts the camera and row 1 the album; any other position does nothing.
		if (position == 0) {
			new File(path).mkdirs(); // 相机只能写进已有的文件夹
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, "head.jpg")));
			// Request code 2 marks a camera result, 1 an album result and 3 a crop result;
			// onActivityResult uses them to chain into cropPhoto and then to the save.
			startActivityForResult(openCameraIntent, 2);
			
		}else if (position == 1) {
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(openAlbumIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 相册
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		case 2:// 相机
			if (resultCode == RESULT_OK) {
				// The camera wrote straight to the EXTRA_OUTPUT file, so the result intent is not
				// read and the file on disk is cropped instead.
				File temp = new File(path + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 3:// 取得裁剪后的图片
			// The crop is asked for with return-data set to true, so the cropped bitmap comes back
			// in the extras under "data" and not as a file.
			if (data != null) {
				Bundle extras = data.getExtras();
				head = extras.getParcelable("data");
				if (head != null) {
					// The bitmap is saved to disk first because upface_task uploads the file and
					// not the bitmap in memory.
					setPicToView(head);
					upface_task();
					cover_user_photo.setImageBitmap(head);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统的裁剪功能
	 */
	public void cropPhoto(Uri uri) {
		// Asks for a square 1:1 crop scaled to 150 by 150 pixels and returned inline, and the
		// result comes back under request code 3.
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

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Bitmap mBitmap) {
		FileOutputStream b = null;
		// The file is written only while external storage is mounted; otherwise nothing is saved
		// and the earlier head.jpg, if any, stays on disk.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	 		
			File file = new File(path);
		    file.mkdirs();// 创建文件夹
			String fileName = path + "head.jpg";
			try {			
				b = new FileOutputStream(fileName);
				// Quality 100 is the top JPEG setting, and the file is overwritten on each save.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				if (b != null) {
					try {		  
						// 关闭流
						b.flush();
						b.close();
					} catch (IOException e) {					
						e.printStackTrace();
					}
				}
			}
		}
	}

	 /**
	  * Shows a loading dialog, uploads head.jpg on a background thread, then dismisses the dialog
	  * and reports the result on the UI thread.
	  */
	 public void upface_task() {
		 putAsyncTask(new AsyncTask<Void, Void, Integer>() {
				int status;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadingDialog("正在上传,请稍后...");
				}
				
				@Override
				protected Integer doInBackground(Void... param) {
					File temp = new File(path + "/head.jpg");
					status = UpFile.uploadHead(muid, temp, GerenActivity.this,"head.jpg"); 
					Log.i("fenvivex", "status="+status);
					// An UpFile status of 200 becomes 1 (success) and any other status becomes 0;
					// for example, a status of 500 shows "上传失败！".
					return status == 200 ? 1 : 0;
				}
	
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
				
					if(result == 1){
						showCustomToast("上传成功！");
						// After a successful upload, an intent with action "com.fenvivex.zdcar"
						// and extra mudi=updatezl is sent so that receivers for that action can
						// react.
						Intent bro = new Intent();
						bro.setAction("com.fenvivex.zdcar");
						bro.putExtra("mudi", "updatezl");
						Log.i("fenvivex", "sendbro");
						sendBroadcast(bro);
					}else{ 
						showCustomToast("上传失败！");
					}
					
					
				}
	
			}); 
	 }
	 
	 /**
	  * Back does not pop the stack; it opens UsersettingActivity explicitly and then finishes this
	  * screen.
	  */
	 public void btn_back(View view) {
			final Intent intent = new Intent(GerenActivity.this,
					UsersettingActivity.class);
			startActivity(intent);
			
			GerenActivity.this.finish();
		}
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the down event of the back key is consumed, with the same navigation as
			// btn_back; every other key goes to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				final Intent intent = new Intent(GerenActivity.this,
						UsersettingActivity.class);
				startActivity(intent);

				GerenActivity.this.finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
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
    }
    
    /**
     * Sends the chosen sex to the server and stores the code locally only after the server accepts
     * it.
     */
    public void sex_task() {
		 putAsyncTask(new AsyncTask<Void, Void, Integer>() {
				String retStr;
				String msex;
				// This field initializer runs when the task object is built on the UI thread, so
				// it captures the label just set by the sex dialog.
				String ssex=sex.getText().toString();
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadingDialog("正在添加,请稍后...");
					// Turns the label into the code stored under SEX: "女" becomes "1" and anything
					// else becomes "0".
					if("女".equals(ssex)){
						msex="1";
                   	 }else{
                   		msex="0";
                   	 }

				}
	
				@Override
				protected Integer doInBackground(Void... param) {
					try {  
									        
					    //这个是网址 
					    URL url = new URL("http://www.carservice.example/api/membercard/editsex"); 
					    System.out.println("url"+url); 
					                
					    URLConnection conn = url.openConnection(); 
					    // Setting doOutput makes the connection send the written form body as the
					    // request body.
					    conn.setDoOutput(true); 
					                
					    conn.setRequestProperty("content-type", "application/x-www-form-urlencoded"); 
					                 
					    OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream()); 
					                
					    // The body is sent unencoded; for example, muid 42 and female produce
					    // "member_id=42&sex=1".
					    out.write("member_id="+muid); 						   
					    out.write("&sex="+msex); 
					                
					    out.flush();                   
					    out.close(); 
					  
					    System.out.println("member_id="+muid); 
					    System.out.println("&sex="+msex); 					    
					    InputStream li = conn.getInputStream(); 
					    // The response charset comes from the Content-Encoding header, and
					    // IOUtils.toString falls back to the platform default when it is null.
					    String contentEncoding = conn.getContentEncoding(); 
					               
					   retStr = IOUtils.toString(li, contentEncoding); 		  
					   li.close();
					} catch (final MalformedURLException ex) { 
						ex.printStackTrace();
						// Here 1 means a transport failure and 0 means a response body was read;
						// onPostExecute depends on this meaning.
						return 1;
					} catch (final IOException ex) { 
						ex.printStackTrace();
						 return 1;
					}
					  
					return 0;
				}
	
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
				
					if(result == 0){
					    Log.i("fenvivex", "retStr="+retStr);
						try { 
						    // A reply that is not valid JSON, or lacks "code" (or "msg" on
						    // failure), goes to the catch block and shows the parse-error toast.
						    JSONObject jsonObject = new JSONObject(retStr);
		                    String retCode = jsonObject.getString("code");  
		                    Log.i("fenvivex", "retCode"+retCode);
		                    // Only the exact string "true" counts as success and saves msex; any
		                    // other code shows the server's msg, and the label keeps the new
		                    // choice either way.
		                    if (("true").equals(retCode)){
		                    	showCustomToast("修改成功！");
		                    	// 与onCreate中的读取一致，保存"0"/"1"
		                    	PreferenceUtils.setPrefString(GerenActivity.this, PreferenceConstants.SEX, msex);
		                  
		                     }
		                    else{
		                    	String retMsg = jsonObject.getString("msg");
			                    showCustomToast(retMsg);
		                    }
		                } catch (Exception e) { 
		                    e.printStackTrace(); 
		                    showCustomToast("修改失败,解析错误,请重试！");
		                }
						
						 
					}else{ 
						showCustomToast("修改失败，网络通讯故障！");
					}
					
					
				}
	
			}); 
	 }

   
}
