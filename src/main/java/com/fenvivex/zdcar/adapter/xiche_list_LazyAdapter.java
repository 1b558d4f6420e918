/*
 * Shows a list of shops, each row with a picture passed to ImageLoader, plus the name,
 * description, address and hotline number. Tapping the row copies the shop's fields into a bundle
 * and opens xiche_info. Tapping the phone icon asks for confirmation in a dialog and dials the
 * number only after the positive button is pressed. Both click handlers re-read the row's map by
 * position when they fire, not the map bound at display time.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.activity.xiche_info;
import com.fenvivex.zdcar.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class xiche_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance of this adapter shares one inflater, and each constructor call
     * replaces it.
     */
    private static LayoutInflater inflater=null;
    private ImageLoader imageLoader; 
    
    public xiche_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.xiche_list_item, null);

        ImageView image = (ImageView)vi.findViewById(R.id.image); 
        ImageView tel = (ImageView)vi.findViewById(R.id.tel);
        TextView name = (TextView)vi.findViewById(R.id.name);
        TextView name2 = (TextView)vi.findViewById(R.id.name2);
        TextView name3 = (TextView)vi.findViewById(R.id.name3);
        TextView info = (TextView)vi.findViewById(R.id.info);
        
        HashMap<String, String> song = new HashMap<String, String>();
        song = data.get(position);
        
        imageLoader.DisplayImage(song.get("pic"), image);
        name.setText(song.get("shopName"));
        name2.setText(song.get("desc"));
        name3.setText(song.get("address"));
        info.setText("服务热线："+song.get("phone"));
        
        
        // The listener is set on the whole row view, so a tap anywhere except the phone icon,
        // which has its own listener, opens the shop details. It is reassigned on every bind so a
        // recycled row opens the right shop.
        vi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        Intent intent=new Intent();
				Bundle bundle = new Bundle();
				// shop_x and shop_y are passed through unchanged as strings under SHOPX and SHOPY,
				// and a key missing from the map is stored as null.
				bundle.putSerializable("ID", song.get("id"));
				bundle.putSerializable("SHOPNAME", song.get("shopName"));
				bundle.putSerializable("PIC", song.get("pic"));
				bundle.putSerializable("SHOPX", song.get("shop_x"));
				bundle.putSerializable("SHOPY", song.get("shop_y"));
				bundle.putSerializable("ADDRESS", song.get("address"));
				bundle.putSerializable("PHONE", song.get("phone"));
				bundle.putSerializable("DESC", song.get("desc"));
				bundle.putSerializable("CITY", song.get("city"));
				bundle.putSerializable("QUYU", song.get("quyu"));
				intent.putExtras(bundle);
				intent.setClass(activity, xiche_info.class);
				activity.startActivity(intent);
			
			}
		});
        
        
        tel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        // Declared final so the dialog's button listener, which runs later, can read it.
		        final String phone=song.get("phone");
		        
		        // Confirm before placing the call
		        new AlertDialog.Builder(activity)
				.setIcon(activity.getResources().getDrawable(R.drawable.login_error_icon ))
				.setTitle("提醒")
				.setMessage("是否拨打该电话！")
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					
						public void onClick(DialogInterface dialog, int which) {

						Intent in2 = new Intent();
						// ACTION_CALL starts the call immediately instead of showing the dialer,
						// and it needs the CALL_PHONE permission. The dialog above is the only
						// step between the tap and the call.
						in2.setAction(Intent.ACTION_CALL);
					
						// The number is appended as is, e.g. phone 12345 gives tel:12345. The
						// negative button has a null listener, so pressing it only dismisses the
						// dialog.
						in2.setData(Uri.parse("tel:" + phone));
						activity.startActivity(in2);
	
						}
					
				}).setNegativeButton("取消", null).create().show();
			
			}
		});
        
        
        return vi;
    }
}
