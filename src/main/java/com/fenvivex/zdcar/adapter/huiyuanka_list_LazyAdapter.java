package com.fenvivex.zdcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.activity.huiyuanka_info;
import com.fenvivex.zdcar.activity.huiyuanka_jihuo;
import com.fenvivex.zdcar.tools.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter for membership cards: card number, three remaining counts, expiry date, an in-use marker
 * and an activation button per row.
 */
public class huiyuanka_list_LazyAdapter extends BaseAdapter {
 
	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    private ImageLoader imageLoader; 
     
    public huiyuanka_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
     
    /**
     * A recycled row keeps its old state, so each visibility and text is set on both branches on
     * every bind.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.huiyuanka_list_item, null);
 
        ImageView iv_shiyong = (ImageView)vi.findViewById(R.id.iv_shiyong); 
        TextView xichenum = (TextView)vi.findViewById(R.id.xichenum);
        TextView weixiunum = (TextView)vi.findViewById(R.id.weixiunum);
        TextView baoyangnum = (TextView)vi.findViewById(R.id.baoyangnum);
        TextView kahao = (TextView)vi.findViewById(R.id.kahao);
        TextView youxiaoqi = (TextView)vi.findViewById(R.id.youxiaoqi);
        Button login_btn_login = (Button)vi.findViewById(R.id.login_btn_login);
        RelativeLayout layout_top = (RelativeLayout)vi.findViewById(R.id.layout_top);
        
        HashMap<String, String> song = new HashMap<String, String>();
        song = data.get(position);
         
        // Only a "status" of exactly "1" shows the in-use icon. Null or any other value hides it.
        if("1".equals(song.get("status"))){
        	iv_shiyong.setVisibility(View.VISIBLE);
        }else{
        	iv_shiyong.setVisibility(View.GONE);
        }
        
        kahao.setText(song.get("card_number"));
        
        // Missing counts are shown as 0
        if("".equals(song.get("xiche")) || song.get("xiche")==null || "null".equals(song.get("xiche"))){
        	xichenum.setText("0");
        }else{
        	xichenum.setText(song.get("xiche"));
        }
		Log.i("fenvivex","song.get(huiyuanka_main.KEY_XICHE)"+song.get("xiche"));
        
		
        // The repair count follows the same rule as the wash count: empty, null and the text
        // "null" show 0. Any other value is shown as given, without a numeric check.
        if("".equals(song.get("weixiu")) || song.get("weixiu")==null || "null".equals(song.get("weixiu"))){
        	weixiunum.setText("0");
        }else{
        	weixiunum.setText(song.get("weixiu"));
        }
        Log.i("fenvivex","song.get(huiyuanka_main.KEY_WEIXIU)"+song.get("weixiu"));
        
        
        // The maintenance count uses the same missing-value rule.
        if("".equals(song.get("baoyang")) ||song.get("baoyang")==null || "null".equals(song.get("baoyang"))){
        	baoyangnum.setText("0");
        }else{
        	baoyangnum.setText(song.get("baoyang"));
        }
        Log.i("fenvivex","song.get(huiyuanka_main.KEY_BAOYANG)"+song.get("baoyang"));
        
        // A missing end time follows the same rule as the counts: empty, null and the text "null"
        // show no date.
        if("".equals(song.get("end_time")) || song.get("end_time")==null || "null".equals(song.get("end_time"))){
        	youxiaoqi.setText("有效期：");
        }else{
        	youxiaoqi.setText("有效期："+TimeStamp2Date(song.get("end_time"), "yyyy-MM-dd"));
        }
        
        // Only status "0" shows the activation button. With status "1" the icon shows instead, and
        // any other status shows neither.
        if("0".equals(song.get("status"))){
        	login_btn_login.setVisibility(View.VISIBLE);
        }else{
        	login_btn_login.setVisibility(View.GONE);
        }
        
        
        // Tapping the top area opens the card details. Every field is passed as a String extra.
        // The keys must match those the detail screen reads, spelled as they stand, including
        // "STSTUS".
        layout_top.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        Intent intent=new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("CARDNUM", song.get("card_number"));
				bundle.putSerializable("STSTUS", song.get("status"));
				bundle.putSerializable("STTIME", song.get("start_time"));
				bundle.putSerializable("ENDTIME", song.get("end_time"));
				bundle.putSerializable("ID", song.get("card_id"));
				bundle.putSerializable("ROLEID", song.get("role_id"));
				bundle.putSerializable("DISHCID", song.get("dish_center_id"));
				bundle.putSerializable("DISHCTIT", song.get("dish_center_title"));
				bundle.putSerializable("NUMBER", song.get("number"));
				bundle.putSerializable("XICHE", song.get("xiche"));
				bundle.putSerializable("WEIXIU", song.get("weixiu"));
				bundle.putSerializable("BAOYANG", song.get("baoyang"));
				intent.putExtras(bundle);
				intent.setClass(activity, huiyuanka_info.class);
				activity.startActivity(intent);

			
			}
		});
        
        
        // The activation screen is started with no extras.
        login_btn_login.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        Intent intent = new Intent(activity,huiyuanka_jihuo.class);
				activity.startActivity(intent);
				
			}
		});
        
        
        return vi;
    }
    
    
    
    
    // Formats a Unix timestamp in seconds with the given pattern
    public  String TimeStamp2Date(String timestampString, String formats){
    	 // Date takes milliseconds, so seconds are multiplied by 1000. For example, 86400 becomes
    	 // 86400000 ms, one day after the epoch. The result is formatted in the device's default
    	 // time zone.
    	 Long timestamp = Long.parseLong(timestampString)*1000;
    	 String date = new SimpleDateFormat(formats).format(new Date(timestamp));
    	 return date;

    	  }
    
    
}
