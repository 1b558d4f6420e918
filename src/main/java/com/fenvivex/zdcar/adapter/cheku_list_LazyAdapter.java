/*
 * Binds a list of string maps to car rows that show the "name" and "des" values side by side. A
 * tap on a row's delete button sends a broadcast and does not change the list itself. The adapter
 * holds the caller's list by reference, so getCount and each bound row reflect whatever that list
 * contains at that moment. For a row to disappear, the receiver of the broadcast has to update the
 * list and refresh the adapter.
 */
package com.fenvivex.zdcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class cheku_list_LazyAdapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances of this adapter share one inflater, and each constructor call
     * replaces it.
     */
    private static LayoutInflater inflater=null;
    private ImageLoader imageLoader; 
    
    public cheku_list_LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row's map, so code that needs the row data has to index
     * the list directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.cheku_list_item, null);

        ImageView view = (ImageView)vi.findViewById(R.id.imagecar); 
        TextView titmiaoshu = (TextView)vi.findViewById(R.id.titmiaoshu); 
        final  Button bt_del = (Button)vi.findViewById(R.id.bt_del); 
        
        HashMap<String, String> song = new HashMap<String, String>();
        song = data.get(position);
        
        // Missing keys print as the text null because of string concatenation, e.g. a row with no
        // "des" reads "name null".
        titmiaoshu.setText(song.get("name")+" "+song.get("des"));
        
        
        
        // The listener is reassigned on every bind, so a recycled row view always deletes the car
        // at its current position, and the map is read again when the button is clicked.
        bt_del.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				HashMap<String, String> song = new HashMap<String, String>();
		        song = data.get(position);
		        
		        // Ask the listening activity to delete this car
		        Intent bro = new Intent();
	    		bro.setAction("com.fenvivex.zdcar");
	    		bro.putExtra("mudi", "delcar");
	    		
	    		bro.putExtra("car_key", song.get("cari"));
	    		Log.i("fenvivex", "sendbro");
	    		activity.sendBroadcast(bro); 
	    		
			}
		});
        
        
        return vi;
    }
}
