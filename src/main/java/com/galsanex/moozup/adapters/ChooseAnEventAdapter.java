/*
 * Builds the event list from the shared EventFragment.j_arr JSON array and shows each event as a
 * row with its name, type, location, date range and banner. The constructor parses every JSON
 * entry into an EventAdapterObject held in the static adapterData, then copies them into the
 * static tempAdapterData. That second list is the one getCount and getView read, and filter
 * rebuilds it from adapterData for a search query. Both lists are static, so every instance of the
 * adapter and any outside reader share them, and building a new adapter replaces the rows for all
 * of them.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.EventFragment;
import com.galsanex.moozup.objects.EventAdapterObject;
import com.galsanex.moozup.utils.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseAnEventAdapter extends BaseAdapter {
	private Context mContext = null;
	private Typeface roboto_Bold;
	private Typeface roboto_Regular;
	/**
	 * Full parsed list that filter searches; it is static, so a new adapter clears and refills the
	 * same list the earlier one used.
	 */
	public static ArrayList<EventAdapterObject> adapterData = new ArrayList<EventAdapterObject>();
	/**
	 * Visible subset that getCount and getView read; it holds either all of adapterData or the
	 * rows matching the last filter query.
	 */
	public static ArrayList<EventAdapterObject> tempAdapterData = new ArrayList<EventAdapterObject>();
	/**
	 * Static, so each new adapter replaces the loader seen by the whole class;
	 * R.drawable.ACTIONBAR_BG is the image it is given at construction.
	 */
	public static ImageLoader imgLoader = null;
	private int lastPosition = -1;
	
	private LayoutInflater inflater = null;
	/**
	 * Parses EventFragment.j_arr, which must already be set, into adapterData, then copies it into
	 * tempAdapterData. Typefaces are created at the end, before any getView call builds a
	 * MyViewHolder that applies them.
	 */
	public ChooseAnEventAdapter(Context context) {
		mContext = context;
		imgLoader = new ImageLoader(mContext,R.drawable.ACTIONBAR_BG);
		// Empties the shared list before refilling it so rows from an earlier adapter are not kept
		// twice.
		adapterData.removeAll(adapterData);
		adapterData.clear();
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// populate data model from parse json
		try {
			// Walks indices 0 to length-1; an empty array leaves both lists empty.
			for (int i = 0; i <= (EventFragment.j_arr.length())-1; i++) {
				EventAdapterObject eventAdapterObject = new EventAdapterObject();
				JSONObject jsonObject = (JSONObject) EventFragment.j_arr.get(i);
				eventAdapterObject.setConferenceBanner(jsonObject.getString("ConferenceBanner"));
				eventAdapterObject.setConferenceName(jsonObject.getString("ConferenceName"));
				eventAdapterObject.setEndDate(jsonObject.getString("EndDate"));
				eventAdapterObject.setStartDate(jsonObject.getString("StartDate"));
				eventAdapterObject.setLocation(jsonObject.getString("Location"));
				
				// ConferenceId is read as an int and stored as its decimal string.
				eventAdapterObject.setPKConferenceId(String.valueOf(jsonObject.getInt("ConferenceId")));
				eventAdapterObject.setConferenceLogoSmall(jsonObject.getString("ConferenceLogoSmall"));
				eventAdapterObject.setDescription(jsonObject.getString("Description"));
				eventAdapterObject.setStartYear(jsonObject.getString("StartYear"));
				eventAdapterObject.setEndYear(jsonObject.getString("EndYear"));
				eventAdapterObject.setIsConferenceOrCommunity(jsonObject.getString("IsConferenceOrCommunity"));
				((MoozUpApplication)mContext.getApplicationContext()).setIsConferenceOrCommunity(jsonObject.getString("IsConferenceOrCommunity").trim());
				
				// canNewsFeed and IsMyEventOrCommunity are optional keys; when absent the setters
				// are skipped and the object keeps whatever default EventAdapterObject has.
				if(jsonObject.has("canNewsFeed"))eventAdapterObject.setCanNewsFeed(jsonObject.getBoolean("canNewsFeed"));
				if(jsonObject.has("IsMyEventOrCommunity"))eventAdapterObject.setMyEventOrCommunity(jsonObject.getBoolean("IsMyEventOrCommunity"));
				
				adapterData.add(eventAdapterObject);	
			}
			// Only reached when every entry parsed. If any getString throws for a missing key,
			// adapterData keeps the rows added so far and tempAdapterData is left as it was.
			tempAdapterData.removeAll(tempAdapterData);
			tempAdapterData.addAll(adapterData);
			
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();

		}
		//==================================TYPEFACE=================================================//		
	    roboto_Bold  = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf");
	    roboto_Regular  = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
	}
//  =====================================Overriding BaseAdapter=====================================//	
	@Override
	public int getCount() {
		// Counts the filtered list, not adapterData, so the row count follows the last filter
		// call.
		return tempAdapterData.size();
		
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
//	====================================DisPlaying Views============================================//
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and any recycled convertView is dropped, so each row
		// starts from the layout defaults with no old text or visibility left behind.
		convertView = null;
		convertView = inflater.inflate(R.layout.choose_an_event_item, parent,false);
		final MyViewHolder mViewHolder = new MyViewHolder(convertView);
		convertView.setTag(mViewHolder);
		String version = System.getProperty("os.version");
		
		LinearLayout.LayoutParams lp = null;
		 
		// Build.VERSION.SDK is the API level as a string; above 21 the banner frame is 500 px
		// high, otherwise 320 px, with 4 px margins on left, top and right.
		if(Integer.parseInt(Build.VERSION.SDK)>21)
		{
			 lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);
		}
		else
		{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 320);
		}

		lp.setMargins(4, 4, 4, 0);
		mViewHolder. e_banner.setLayoutParams(lp);
		 
		try{					
			
			// A name of a single space or the text "null" hides the name view; otherwise the name
			// is followed by the event type in small red text, built as HTML and rendered through
			// Html.fromHtml.
			if(!(tempAdapterData.get(position).getConferenceName().equals(" ")) && !(tempAdapterData.get(position).getConferenceName().equals("null")) && tempAdapterData.get(position).getConferenceName()!=null)
			{
				String str = tempAdapterData.get(position).getConferenceName()+" "+"<font color='#a71b29'><small>"+"("+tempAdapterData.get(position).getIsConferenceOrCommunity()+")"+"</small></font>"; 
				mViewHolder.e_Name.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE); }
		    else {
		    	
		    	mViewHolder.e_Name.setVisibility(View.GONE);
		    }
			if(!(tempAdapterData.get(position).getLocation().equals(" ")) && !(tempAdapterData.get(position).getLocation().equals("null")) && tempAdapterData.get(position).getLocation()!=null)
			mViewHolder.e_location.setText(tempAdapterData.get(position).getLocation());
			else mViewHolder.e_location.setVisibility(View.GONE);
			
			// Date text depends on whether the start and end dates match (ignoring case) and
			// whether the trimmed years match. With start S, end E and years Y and Z: different
			// dates in the same year give "S - E, Y", different years give "S Y - E Z", and the
			// same date gives "S Y".
			if(!(tempAdapterData.get(position).getStartDate().equalsIgnoreCase(tempAdapterData.get(position).getEndDate())))
			{
				if(tempAdapterData.get(position).getStartYear().trim().equals(tempAdapterData.get(position).getEndYear().trim()))
				{
					mViewHolder.e_startdate.setText(tempAdapterData.get(position).getStartDate()+" -"+" "+tempAdapterData.get(position).getEndDate()+","+" "+ 
							tempAdapterData.get(position).getStartYear());
				}
				else
				{
					mViewHolder.e_startdate.setText(tempAdapterData.get(position).getStartDate() +" "+tempAdapterData.get(position).getStartYear()+" "+"-"+" "+
					tempAdapterData.get(position).getEndDate() +" "+ tempAdapterData.get(position).getEndYear());
				}
			
			}
			else
			{
				mViewHolder.e_startdate.setText(tempAdapterData.get(position).getStartDate() +" "+tempAdapterData.get(position).getStartYear());	
			}		
			
			// The banner is loaded only once EventFragment.bannerUrls has entries. Its URL is
			// the application IMAGE_URI prefix plus the banner path.
			if(EventFragment.bannerUrls.size()>0)
			{				
				    imgLoader.DisplayImage(((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI() + tempAdapterData.get(position).getConferenceBanner(),mViewHolder.e_logo);
				
				if(tempAdapterData.get(position).getConferenceBanner() == null && tempAdapterData.get(position).getConferenceBanner().isEmpty() && tempAdapterData.get(position).getConferenceBanner().toString().equals("null")) //if no image is available 
				{
					mViewHolder. e_banner_name.setText((tempAdapterData.get(position).getConferenceName()));	
				
				}
				else if (!tempAdapterData.get(position).getConferenceBanner().toLowerCase().trim().contains(".jpg") && !tempAdapterData.get(position).getConferenceBanner().toLowerCase().trim().contains(".jpeg") 
						&& !tempAdapterData.get(position).getConferenceBanner().toLowerCase().trim().contains(".gif") && !tempAdapterData.get(position).getConferenceBanner().toLowerCase().trim().contains(".png"))
				{
					mViewHolder. e_banner_name.setText((tempAdapterData.get(position).getConferenceName()));	
				}
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		return convertView;
	}

	/**
	 * An empty query restores every row. Otherwise the method keeps each event whose lowercased
	 * name contains the query as passed in, and it notifies the list once for each event checked.
	 * A null query or a null event name throws.
	 */
	public void filter(String query) {
		if (query.length() == 0) {
			tempAdapterData.clear();
			tempAdapterData.addAll(adapterData);
			notifyDataSetChanged();

		} 
		else 
		{
			tempAdapterData.removeAll(tempAdapterData);
			
			for (EventAdapterObject event : adapterData) 
			{
				if (event.getConferenceName().toLowerCase().contains(query)) 
				{					
					tempAdapterData.add(event);					
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Looks up one row's views and sets their text size to 12; it uses the outer adapter's
	 * typefaces, so it only works inside an adapter whose constructor has finished.
	 */
	class MyViewHolder {
		
		ImageView e_logo;
		TextView e_Name;
		TextView e_location;
		TextView e_startdate;		
		TextView e_banner_name;		
		FrameLayout e_banner;
		
		public MyViewHolder(View item) {
			
			e_logo = (ImageView)item.findViewById(R.id.eventlogo);
			e_Name = (TextView)item.findViewById(R.id.eventname);
			e_location = (TextView)item.findViewById(R.id.location);
			
			e_location.setTextSize(12);
			e_location.setTypeface(roboto_Regular);
			
			e_startdate = (TextView)item.findViewById(R.id.date); 
			e_startdate.setTextSize(12);
			e_startdate.setTypeface(roboto_Regular);
			
			e_banner_name = (TextView) item.findViewById(R.id.eventName); 
			e_banner_name.setTextSize(12);
			
			e_banner = (FrameLayout)item.findViewById(R.id.my_event_banner);
			
		}
		
	}
		
}
