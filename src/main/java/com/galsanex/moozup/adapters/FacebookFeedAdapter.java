/*
 * Shows Facebook feed posts from a JSONArray. Each row has the poster's name and profile picture,
 * the post image and message, the posted date and counts of likes and comments. getView reuses
 * recycled rows through a ViewHolder stored as the view tag and fills them from the JSON object at
 * that position. parseDateToddMMyyyy turns the date part of created_time into the displayed date.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedAdapter extends BaseAdapter{
	
	private Context mContext;
	private ImageLoader imgLoader = null;
	private JSONArray mArray = null;
	
	private LayoutInflater inflater = null;
	
	 /**
	  * Keeps the array it is given, so changes made to that array later show up in getCount and
	  * getView.
	  */
	 public FacebookFeedAdapter(Context context, JSONArray array) {
		mContext = context;
		mArray = array;
		imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mArray.length();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder = null;
		
		if(convertView == null)
		{
			
			convertView = inflater.inflate(R.layout.fb_feed_item_layout, parent, false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}
		else
		{
			// A recycled row keeps its earlier text until this call overwrites it.
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		String url = ""; 
		String message = ""; 
		String name = "", img_url = "";
		String date = "";
		String parseDate = "";
		
		try 
		{		
				// picture and message are optional: a missing key logs the error and leaves the
				// empty string, so the post image loader gets "" and the message view is cleared.
				url = "";
				try
				{
					url = mArray.getJSONObject(position).getString("picture");
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				message = "";
				try
				{
					message = mArray.getJSONObject(position).getString("message");
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				// from.name, created_time and from.id are required. If any is missing, the outer
				// catch skips every later step, so a recycled row keeps its previous name, image
				// and counts.
				name = mArray.getJSONObject(position).getJSONObject("from").getString("name");								
				
				// Only the part before "T" is kept, so a yyyy-MM-dd prefix becomes "MMM dd, yyyy",
				// for example month abbreviation, two-digit day, comma, four-digit year.
				date = mArray.getJSONObject(position).getString("created_time").split("T")[0];
				parseDate = parseDateToddMMyyyy(date);
				mViewHolder.postedDate.setText(parseDate);
				
				
				// The profile picture comes from the Graph API picture endpoint for the poster's
				// id, asking for the large size.
				img_url ="https://graph.facebook.com/"+mArray.getJSONObject(position).getJSONObject("from").getString("id")+ "/picture?type=large"; 
				
				imgLoader.DisplayImage(img_url.trim(), mViewHolder.userImage);
				imgLoader.DisplayImage(url.trim(), mViewHolder.postedImage);
				
				
				mViewHolder.userName.setText(name);
				mViewHolder.message.setText(message);
						
				// The like count is the length of the data array in this response, and zero shows
				// a blank label; so does a post without likes (or comments), whatever the recycled row showed.
				if(mArray.getJSONObject(position).has("likes"))
				{
					JSONObject likeJson = mArray.getJSONObject(position).getJSONObject("likes");					
					int like_count = likeJson.getJSONArray("data").length();
					
					if(like_count>0) mViewHolder.like_button.setText(Integer.toString(like_count));
					else mViewHolder.like_button.setText("");
				}
				else mViewHolder.like_button.setText("");
				
				if(mArray.getJSONObject(position).has("comments"))
				{
					JSONObject commentsJson = mArray.getJSONObject(position).getJSONObject("comments");					
					int comment_count = commentsJson.getJSONArray("data").length();
					
					if(comment_count>0) mViewHolder.comment_button.setText(Integer.toString(comment_count));
					else mViewHolder.comment_button.setText("");
				}				
				else mViewHolder.comment_button.setText("");
				
				
		}
		catch (JSONException e) 
		{
			
			e.printStackTrace();
		} 

		mViewHolder.like_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		mViewHolder.comment_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		return convertView;
	}
	
	class ViewHolder
	{
		CircularImageView userImage;
		ImageView postedImage;
		TextView userName, message;
		TextView postedDate;
		Button like_button, comment_button;
		
		public ViewHolder(View item)
		{
			
			userImage = (CircularImageView) item.findViewById(R.id.fb_feed_UserImage);
			postedImage = (ImageView) item.findViewById(R.id.fb_feed_PostedImage);
			
			userName = (TextView) item.findViewById(R.id.fb_feed_UserName);
			message = (TextView) item.findViewById(R.id.fb_feed_Message);
			postedDate = (TextView) item.findViewById(R.id.fb_feed_postedDate);
			
			like_button = (Button) item.findViewById(R.id.fb_feed_like);
			comment_button = (Button) item.findViewById(R.id.fb_feed_comment);
			
		}
	}
	
	/**
	 * Parses a yyyy-MM-dd string with the default locale and returns it as "MMM dd, yyyy". On a
	 * ParseException it returns null, which setText shows as an empty label. Trailing text after a
	 * valid date is ignored by SimpleDateFormat.parse.
	 */
	public static String parseDateToddMMyyyy(String time) {
	    String inputPattern = "yyyy-MM-dd";
	    String outputPattern = "MMM dd, yyyy";
	    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
	    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

	    Date date = null;
	    String str = null;

	    try {
	        date = inputFormat.parse(time);
	        str = outputFormat.format(date);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return str;
	}
}
