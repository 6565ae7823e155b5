/*
 * Shows a centred custom toast as soon as it is constructed: it inflates toast_layout and sets the
 * message in Roboto Regular at 14 scaled pixels.
 */
package com.galsanex.moozup.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.startupweekend.R;

/**
 * This class is used to provide the custom toast message
 * 
 */
public class CustomToastMessageClass 
	{
		private Typeface roboto_Regular;
		
		public CustomToastMessageClass(Context mContext, String message)
		{				
			Toast toast	= new Toast(mContext);
			// The font is loaded from assets on every construction and kept in the only field.
			roboto_Regular = Typeface.createFromAsset(mContext.getAssets(),
	                "fonts/Roboto-Regular.ttf");
			
			LayoutInflater	inflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View			view		= inflater.inflate(R.layout.toast_layout, null);
			
			((TextView)view.findViewById(R.id.toast_message)).setTypeface(roboto_Regular);
			((TextView)view.findViewById(R.id.toast_message)).setTextSize(14);
			((TextView)view.findViewById(R.id.toast_message)).setText(message);
			
			toast.setView(view);
			// Zero offsets place the toast at the exact screen centre.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
