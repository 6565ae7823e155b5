/*
 * Fills a list of JSON rows in one of two modes chosen at construction. Mode 1 shows people with
 * their photo, full name and company. Mode 2 shows comments with the commenter's photo and name,
 * the message, and a short time-ago label built by getFeedPostedTime. In mode 2 a delete button is
 * shown only for the signed-in person; pressing it records the row index and comment id on the
 * application object and opens a confirmation dialog. Any other mode value leaves the inflated
 * views unfilled.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.FeedCommentOrLike;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCommentsAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<JSONObject> array  = null;
	private int mode;
	
	private Typeface roboto_Bold, roboto_Light;
	
	/**
	 * mode 1 lists people and mode 2 lists comments. The rows list is kept, not copied, so outside
	 * changes show after notifyDataSetChanged.
	 */
	public FeedCommentsAdapter(Context context, ArrayList<JSONObject> rows, int mode)
	{
		mContext = context;
		array = rows;
		this.mode = mode;
		
		
		roboto_Bold  = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Bold.ttf");
		roboto_Light  = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light.ttf");
	}
	
	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;

		try{

			if (itemView == null) {

				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = mInflater.inflate(R.layout.feed_comment_list_item, parent, false);

			}
			
			// Views are looked up on every bind; a recycled row keeps any visibility, text or
			// click listener a mode has set but does not reset.
			CircularImageView civ = (CircularImageView) itemView.findViewById(R.id.feed_comment_image);
			TextView feed_name = (TextView) itemView.findViewById(R.id.feed_comment_name);
			feed_name.setTypeface(roboto_Bold);
			
			TextView feed_txt = (TextView) itemView.findViewById(R.id.feed_comment_text);
			feed_txt.setTypeface(roboto_Light);
			
			final ImageButton feed_cancel = (ImageButton) itemView.findViewById(R.id.feed_comment_cancel);
			final TextView time = (TextView) itemView.findViewById(R.id.feed_comment_time);
			
			final JSONObject jsonObj = array.get(position);
			
			if(mode == 1)
			{
				
				
				feed_cancel.setVisibility(View.INVISIBLE);
				
				// Mode 1 photos are the application IMAGE_URI prefix plus PhotoPath; mode 2 uses
				// the LOGO prefix plus personphotoid, and both use a new loader with the dfl_user
				// drawable.
				ImageLoader imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
				imgLoader.DisplayImage(((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+ jsonObj.getString("PhotoPath"),civ);
				
				feed_name.setText(jsonObj.getString("FirstName") + " " + jsonObj.getString("LastName"));
				feed_txt.setText(jsonObj.getString("CompanyName"));
				
			}
			else if(mode == 2)
			{
				
				// FeedCommentOrLike.UID is compared with the stored PKPersonId, which defaults to
				// 0 when not saved, to decide whether the delete button shows.
				if(FeedCommentOrLike.UID == MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0))
				{
					feed_cancel.setVisibility(View.VISIBLE);
				}
				else
				{
					feed_cancel.setVisibility(View.INVISIBLE);
				}
				
				ImageLoader imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
				imgLoader.DisplayImage(((MoozUpApplication)mContext.getApplicationContext()).getLOGO()+ jsonObj.getString("personphotoid"),civ);
				
				feed_name.setText(jsonObj.getString("personname"));
				
				String postedTime = getFeedPostedTime(jsonObj.getString("Date"));
				
				time.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf"));
				
				time.setText(mContext.getResources().getString(R.string.icon_clock) + " "+ postedTime);
				
				feed_txt.setText(jsonObj.getString("message"));
				
				// The position and jsonObj captured here are the ones bound on this call, so the
				// click acts on the row as it was when drawn.
				feed_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try
						{
							((MoozUpApplication)mContext.getApplicationContext()).setINDEX(position);
							((MoozUpApplication)mContext.getApplicationContext()).setFeedId(Integer.toString(jsonObj.getInt("pkinnerstatusid")));
							
							// The message and dialog code 1 are passed to CustomAlertDialogClass,
							// which reads the index and feed id just stored on the application
							// object.
							new CustomAlertDialogClass(mContext, "Alert", "Do you want to delete comment", 1);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
				
			}
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return itemView;
	}
	/*********************************************TIME AGO***********************************************************/
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;

	/**
	 * Shared by every instance and replaced at the start of each getFeedPostedTime call.
	 */
	private static StringBuffer text = null;

	/**
	 * Parses a "yyyy-MM-ddTHH:mm:ss.SSS" time and returns only its largest unit: more than a day
	 * gives whole days, then hours, minutes or seconds. For example, 90,000,000 ms is over DAY
	 * (86,400,000), so the result is "1d", and 5,400,000 ms gives "1h". A gap of 1000 ms or less,
	 * a future time or a ParseException gives "".
	 */
	private String getFeedPostedTime(String datetime)
	{		
		text = new StringBuffer("");
		try 
		{			 
			String toParse = datetime.replace("T", " ");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = sdf.parse(toParse);
			long millis =  date.getTime();		               
					
			Calendar c = Calendar.getInstance();				
			// The current time is formatted and parsed with the same pattern so both values go
			// through the same local-time format before they are subtracted.
			String strDate = sdf.format(c.getTime());				 
			Date date_1 = sdf.parse(strDate);
			long current_millis =  date_1.getTime();		              
				 
			long ms = current_millis - millis; 		
				
			if (ms > DAY) 
			{
				text.append(ms / DAY).append("d");
				ms %= DAY;
			} 
			else if (ms > HOUR) 
			{
				text.append(ms / HOUR).append("h"); 
				ms %= HOUR;
				            } 
			else if (ms > MINUTE) 
			{
				text.append(ms / MINUTE).append("m");
				ms %= MINUTE;
			} 
			else if (ms > SECOND) 
			{
				text.append(ms / SECOND).append("s");
				ms %= SECOND;
			}			
			            
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}	
		return text.toString();
	}	
}
