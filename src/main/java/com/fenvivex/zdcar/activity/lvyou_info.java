/*
 * Shows one item whose id, title, image, type and description arrive as serializable extras on the
 * starting Intent. The title and description fill text views, and the single image URL goes to the
 * FlashView. The booking button passes the id and title on to lvyou_add under the keys ID and TIT,
 * while the incoming title is read from TITLE.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.flashview.FlashView;
import com.fenvivex.zdcar.flashview.FlashViewListener;

import java.util.ArrayList;

public class lvyou_info extends BaseActivity {
	private TextView tv_top_tit, shopname, content,service,fuwutel;
	private ImageView tel;
	private FlashView mflashView;
	/**
	 * Kept as fields so that btn_yuyue can forward ID and TIT after onCreate has returned.
	 */
	private String ID, TIT, PIC, TYPE, DES;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lvyou_info);
		
		tel = (ImageView)findViewById(R.id.tel);
		tv_top_tit = (TextView) findViewById(R.id.tv_top_tit);
		shopname = (TextView)findViewById(R.id.shopname);
		content = (TextView)findViewById(R.id.content);
		service = (TextView)findViewById(R.id.service);
		fuwutel = (TextView)findViewById(R.id.fuwutel);
		mflashView = (FlashView)findViewById(R.id.flash_view);
		
		Intent mintent = this.getIntent();
		// Each extra is cast to String; an extra the caller did not set comes back as null.
		ID = (String) mintent.getSerializableExtra("ID");
		TIT = (String) mintent.getSerializableExtra("TITLE");
		PIC = (String) mintent.getSerializableExtra("PIC");
		TYPE = (String) mintent.getSerializableExtra("TYPE");
		DES = (String) mintent.getSerializableExtra("DES");
		
		shopname.setText(TIT);
		service.setText(DES);
		
		ArrayList<String> imageUrls = new ArrayList<>();
		// The list always holds exactly one entry, even when PIC is null.
		imageUrls.add(PIC);
		mflashView.setImageUris(imageUrls);
		mflashView.setEffect(2);
		mflashView.setOnPageClickListener(new FlashViewListener() {
			
			@Override
			public void onClick(int position) {
				
			}
		});
	}
	
	/**
	 * Wraps the id and title in a Bundle and starts lvyou_add with them.
	 */
	public void btn_yuyue(View source){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ID", ID);
		bundle.putSerializable("TIT", TIT);
		intent.putExtras(bundle);
		intent.setClass(lvyou_info.this, lvyou_add.class);
		startActivity(intent);
	}
	
	//添加返回功能
	public void btn_back(View source) {
		finish();
	}
	
	
	@Override
	protected void initViews() {
		
	}
	
	
	@Override
	protected void initEvents() {
		
	}
	
}
