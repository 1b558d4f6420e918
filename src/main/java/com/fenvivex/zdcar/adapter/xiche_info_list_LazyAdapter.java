/*
 * Lists a shop's services as rows with a title, a standard price and a second price labelled 联信,
 * each with a booking button. Tapping the button gathers the service and shop fields from the
 * row's map into a bundle and starts xiche_add with it. The adapter itself never changes the list.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.activity.xiche_add;

import java.util.ArrayList;
import java.util.HashMap;

public class xiche_info_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance of this adapter shares one inflater, and each constructor call
     * replaces it.
     */
    private static LayoutInflater inflater=null;
    
    public xiche_info_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            vi = inflater.inflate(R.layout.xiche_info_list_item, null);

        TextView fuwutit = (TextView)vi.findViewById(R.id.fuwutit);
        TextView fuwutel = (TextView)vi.findViewById(R.id.fuwutel);
        TextView fuwutel1 = (TextView)vi.findViewById(R.id.fuwutel1);
        Button yuyue = (Button)vi.findViewById(R.id.yuyue);
        
        HashMap<String, String> song = new HashMap<String, String>();
        song = data.get(position);
        
        fuwutit.setText(song.get("title"));
        // Prices are concatenated onto the 元 suffix, so an absent key shows as null元.
        fuwutel.setText(song.get("Sprice")+"元");
        fuwutel1.setText("联信："+song.get("lxprice")+"元");
        
        
        // The listener is replaced on every bind, so a recycled row books the service at its
        // current position. The map is looked up again when the button is clicked.
        yuyue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        Intent intent=new Intent();
				Bundle bundle = new Bundle();
				// Every value is copied straight from the row's map under a new key name, e.g.
				// Sprice goes out as PR and lxprice as LXPR. Keys absent from the map are put as
				// null.
				bundle.putSerializable("ID", song.get("id"));
				bundle.putSerializable("TITLE", song.get("title"));
				bundle.putSerializable("PR", song.get("Sprice"));
				bundle.putSerializable("LXPR", song.get("lxprice"));
				
				bundle.putSerializable("FUWU_ID", song.get("fuwu_id"));
				bundle.putSerializable("SHOP_ID", song.get("shop_id"));
				bundle.putSerializable("SHOP_SHOPNAME", song.get("shop_name"));
				bundle.putSerializable("SHOP_ADDRESS", song.get("shop_address"));
				bundle.putSerializable("SHOP_PHONE", song.get("shop_phone"));
				
			
				intent.putExtras(bundle);
				intent.setClass(activity, xiche_add.class);
				activity.startActivity(intent);
				
			}
		});
        
        
        return vi;
    }
}
