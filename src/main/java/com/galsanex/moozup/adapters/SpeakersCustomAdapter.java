/*
 * Binds speaker rows, each showing a full name and a circular photo. The row count and every
 * speaker come from the application's getTempSpeakerObject() list, not from the list given to the
 * constructor. Row views are reused through convertView, and one ImageLoader, with the dfl_user
 * placeholder, serves all rows.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.objects.SpeakerObject;
import com.galsanex.moozup.utils.ImageLoader;

import java.util.ArrayList;

public class SpeakersCustomAdapter extends BaseAdapter {
	private Context mContext;
	private Typeface roboto_Regular;
	/**
	 * Created once per adapter, so every row shares the same loader and its placeholder.
	 */
	private ImageLoader imgLoader;
	ArrayList<SpeakerObject> speakerArrayList = new ArrayList<SpeakerObject>();


	public SpeakersCustomAdapter(ArrayList<SpeakerObject> tempSpeakerObject , Context mContext) {
		
		this.speakerArrayList = tempSpeakerObject; 
		this.mContext = mContext;
		roboto_Regular = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Regular.ttf");
		imgLoader=new ImageLoader(mContext,R.drawable.dfl_user);
	}
		
	@Override
	public int getCount() {
		int size = 0;
		try {
			// The conditional yields the same value as size(). If the call throws, for example
			// because the list is null, the exception is printed and the count stays 0, so no rows
			// are drawn.
			size = ((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().size() != 0 ? ((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().size() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	 
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than a speaker object.
		return position;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled view is only rebound, so every field set below must be set on each call to
		// replace the previous speaker's data.
		if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.speaker_custom_list_item_agenda, parent, false);
            

        }	

        TextView speakerName = (TextView) view.findViewById(R.id.speaker_text);
        speakerName.setTypeface(roboto_Regular);
        // The name is built as first name, one space, then last name. A missing part therefore
        // leaves a leading or trailing space.
        speakerName.setText(((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getFirstName()+" "+((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getLastName());
        
        
        CircularImageView SpeakerImage = (CircularImageView) view.findViewById(R.id.speaker_Image);
        // Logs the full photo URL, IMAGE_URI followed by the photo guid, before the guid is
        // checked, so an invalid guid is logged too.
        Log.e("***", ((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getPhotoGuid());
        // The photo is loaded only when the guid is non-null, non-empty and not the text "null".
        // Otherwise the placeholder is shown, so a reused row drops the previous speaker's photo.
        if(((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getPhotoGuid() != null && !((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getPhotoGuid().isEmpty() && !((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getPhotoGuid().equalsIgnoreCase("null")) {
	        String url=((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+((MoozUpApplication)mContext.getApplicationContext()).getTempSpeakerObject().get(position).getPhotoGuid();
	        imgLoader.DisplayImage(url, SpeakerImage);
        } else
	        imgLoader.DisplayImage(null, SpeakerImage);
		return view;
	}

}
