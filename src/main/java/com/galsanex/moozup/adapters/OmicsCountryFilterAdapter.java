/*
 * Fills a country spinner whose rows show a name and a flag image. Both are read by position from
 * static arrays on OmicsEventsFilterActivity. The count passed in sets how many rows exist, so
 * both arrays must hold at least that many entries. Closed and drop-down views share one builder.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.OmicsEventsFilterActivity;
import com.bralevo.startupweekend.R;

import java.io.IOException;

public class OmicsCountryFilterAdapter extends ArrayAdapter<String>{

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Returned by getCount in place of the adapter's own item list, which stays empty.
	 */
	private int c_count;

	public OmicsCountryFilterAdapter(Context context, int count) {
		super(context, count);
		mContext = context;
		c_count = count;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);

	}
	public View getCustomView(int position, View convertView,ViewGroup parent) {

		View row;
		// A new row is inflated for each call and the convertView passed in is not reused.
		row = inflater.inflate(R.layout.omics_country_item, parent, false);
		
		TextView country_name = (TextView)row.findViewById(R.id.omics_country_name);
		
		ImageView country_flag = (ImageView)row.findViewById(R.id.omics_country_flag);
		
		country_name.setText(OmicsEventsFilterActivity.countyr_string_array[position]);
		
		try {
			// The flag code is lowercased and trimmed to form the asset path
			// country_flags/<code>.png; if the asset is missing, the IOException is logged and the
			// flag stays empty.
			Drawable d = Drawable.createFromStream(mContext.getAssets().open("country_flags/"+OmicsEventsFilterActivity.countyr_flag_array[position].toLowerCase().trim()+".png"), null);
			country_flag.setImageDrawable(d);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return row;
	}
	
	@Override
	public int getCount() {
		return c_count;
	}
	
}
