/*
 * Renders membership cards from a list of string maps: card number, remaining wash, repair and
 * maintenance counts, expiry date and status-dependent widgets. The "status" value picks between
 * two views: "1" shows the in-use marker, "0" shows the activation button, and any other value,
 * including a missing one, hides both. Tapping the top area copies the card's fields into a bundle
 * and opens huiyuanka_info. The activation button opens huiyuanka_jihuo without passing any card
 * data. The static TimeStamp2Date helper turns the seconds-based end_time into a date string.
 */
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
     * A recycled view is reused as is, and every field, visibility and listener below is
     * reassigned, so a row never keeps values or click targets from the position it showed before.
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
         
        if("1".equals(song.get("status"))){
        	iv_shiyong.setVisibility(View.VISIBLE);
        }else{
        	iv_shiyong.setVisibility(View.GONE);
        }
        
        kahao.setText(song.get("card_number"));
        
        // Missing counts are shown as 0
        if("".equals(song.get("xiche")) || song.get("xiche")==null || "null".equals(song.get("xiche"))){
        	// Reached when xiche is absent, empty or the literal text null. For example, a missing
        	// key shows 0, while "3" takes the else branch and shows 3.
        	xichenum.setText("0");
        }else{
        	xichenum.setText(song.get("xiche"));
        }
		Log.i("fenvivex","song.get(huiyuanka_main.KEY_XICHE)"+song.get("xiche"));
        
		
        if("".equals(song.get("weixiu")) || song.get("weixiu")==null || "null".equals(song.get("weixiu"))){
        	weixiunum.setText("0");
        }else{
        	weixiunum.setText(song.get("weixiu"));
        }
        Log.i("fenvivex","song.get(huiyuanka_main.KEY_WEIXIU)"+song.get("weixiu"));
        
        
        if("".equals(song.get("baoyang")) ||song.get("baoyang")==null || "null".equals(song.get("baoyang"))){
        	baoyangnum.setText("0");
        }else{
        	baoyangnum.setText(song.get("baoyang"));
        }
        Log.i("fenvivex","song.get(huiyuanka_main.KEY_BAOYANG)"+song.get("baoyang"));
        
        // End time gets the same three-way test, but a missing value leaves only the label with no
        // date. Only other values reach TimeStamp2Date, where text that is not a whole number
        // makes Long.parseLong throw.
        if("".equals(song.get("end_time")) || song.get("end_time")==null || "null".equals(song.get("end_time"))){
        	youxiaoqi.setText("有效期：");
        }else{
        	youxiaoqi.setText("有效期："+TimeStamp2Date(song.get("end_time"), "yyyy-MM-dd"));
        }
        
        if("0".equals(song.get("status"))){
        	login_btn_login.setVisibility(View.VISIBLE);
        }else{
        	login_btn_login.setVisibility(View.GONE);
        }
        
        
        // The listener reads the map again at click time through the captured position, so it
        // sends whatever the list holds at that index when tapped.
        layout_top.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        Intent intent=new Intent();
				Bundle bundle = new Bundle();
				// These key names are what huiyuanka_info receives in its extras. The counts are
				// the raw values, not the 0 substituted for display, so a missing count arrives as
				// null.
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
        
        
        login_btn_login.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        // Only the target screen is set, so no card fields travel with this intent.
		        Intent intent = new Intent(activity,huiyuanka_jihuo.class);
				activity.startActivity(intent);
				
			}
		});
        
        
        return vi;
    }
    
    
    
    
    // Formats a Unix timestamp in seconds with the given pattern
    public static String TimeStamp2Date(String timestampString, String formats){
    	 // Seconds are multiplied by 1000 because Date takes milliseconds, e.g. "86400" becomes
    	 // 86400000. Long.parseLong throws NumberFormatException on anything that is not a decimal
    	 // integer.
    	 Long timestamp = Long.parseLong(timestampString)*1000;
    	 // A new SimpleDateFormat per call uses the default locale and time zone, so the same
    	 // timestamp can print a different day on devices in different zones.
    	 return new SimpleDateFormat(formats).format(new Date(timestamp));

    	  }
    
    
}
