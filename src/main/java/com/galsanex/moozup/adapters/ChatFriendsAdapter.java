/*
 * Lists chat contacts from a JSONArray of person objects with FirstName, LastName, PhotoPath and
 * PersonId, held in a static field shared by every instance. Each row shows the trimmed full name
 * and the photo loaded from the application's image base URI. A status icon appears when the
 * person's id is in the application's chat friend id list. Tapping the photo stores the chat
 * partner's photo, name and id on the application object, clears the badge count and starts
 * ChatingActivity. filterData swaps the static array for a name-matched subset of
 * ChatFriendsFragment.resultArray and redraws the list.
 */
package com.galsanex.moozup.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.ChatingActivity;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.ChatFriendsFragment;
import com.galsanex.moozup.gcm.GcmIntentService;
import com.galsanex.moozup.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFriendsAdapter extends BaseAdapter {

private Context mContext;
private LayoutInflater inflater;
/**
 * This is static, so both the constructor and filterData replace the one array seen by all
 * instances.
 */
private static JSONArray mArray;
private static JSONArray temp_array;
private static char firstInitial,lastInitial,queryInitial;
public static ImageLoader imgLoader =null;

	public ChatFriendsAdapter(Context mContext, JSONArray mArray) {
		super();
		this.mContext = mContext;
		ChatFriendsAdapter.mArray = mArray;
		inflater = ((Activity) mContext).getLayoutInflater();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {

		MyViewHolder mViewHolder =null;
		if(convertView==null){

			convertView =inflater.inflate(R.layout.chat_friends_item, parent, false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(MyViewHolder) convertView.getTag();
		}

		try {
			final JSONObject object=(JSONObject) mArray.get(position);

            // Trimming means an empty LastName leaves just the first name, with no trailing space.
            mViewHolder.tvTitle.setText((object.getString("FirstName") + " "+ object.getString("LastName")).trim());
			
			// A new ImageLoader with the default user drawable is created on each bind and stored
			// in the static field, replacing the previous one.
			imgLoader =new ImageLoader(mContext,R.drawable.dfl_user);
			
		    imgLoader.DisplayImage(((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+object.getString("PhotoPath"), mViewHolder.ivIcon);
			
			final MyViewHolder holder=mViewHolder;
			mViewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				 // The partner's photo, displayed name and id go to the application object rather
				 // than the intent. A JSONException while reading them is printed and the activity
				 // is still started.
				 Intent chatIntent = new Intent(mContext, ChatingActivity.class);
				 
				 try {
					((MoozUpApplication) mContext.getApplicationContext()).setChat_image(object.getString("PhotoPath"));
					((MoozUpApplication) mContext.getApplicationContext()).setChat_name(holder.tvTitle.getText().toString());
					((MoozUpApplication) mContext.getApplicationContext()).setOtherid(object.getInt("PersonId"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
				 chatIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				 chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 GcmIntentService.setBadge(mContext.getApplicationContext(), 0);
				 mContext.startActivity(chatIntent);
				 
				}
			});
			
			 // The icon is reset to GONE first because views are recycled, then shown if any id in
			 // the application's list equals this person's id.
			 mViewHolder.ivStatus.setVisibility(View.GONE);
			 if(((MoozUpApplication)mContext.getApplicationContext()).getChatFriendsId().size()>0){
				for(int i=0;i<((MoozUpApplication)mContext.getApplicationContext()).getChatFriendsId().size();i++ )
				{
					if(((MoozUpApplication)mContext.getApplicationContext()).getChatFriendsId().get(i).intValue()==object.getInt("PersonId"))
					    mViewHolder.ivStatus.setVisibility(View.VISIBLE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

@SuppressLint("DefaultLocale")
public void filterData(String query){
	   
	 try{
	 
	   // An empty query restores the full list from ChatFriendsFragment.resultArray.
	   if(query.isEmpty()){
		   
		  mArray =ChatFriendsFragment.resultArray ;
	  }else{
		  
		  temp_array = new JSONArray();
		  
		  // Filtering runs over the whole list, not a previous filtered result.
		  mArray =ChatFriendsFragment.resultArray ;
		  // Matching has two stages. The query's first character must equal the lowercase first
		  // character of the first or last name, then some whitespace-separated token of the
		  // lowercased "first last" must contain the whole query. Query "an" keeps "Joan Anders"
		  // (initial 'a', token "joan" contains "an"), while query "oa" drops her, since 'o'
		  // matches neither initial.
		  for(int c=0;c<mArray.length();c++){
		 
			   if(((JSONObject) mArray.get(c)).getString("FirstName").trim().length()>0)
			         firstInitial =((JSONObject) mArray.get(c)).getString("FirstName").trim().toLowerCase().charAt(0);
			   
			   if(((JSONObject) mArray.get(c)).getString("LastName").trim().length()>0)
		            lastInitial =((JSONObject) mArray.get(c)).getString("LastName").trim().toLowerCase().charAt(0);
		   
		         queryInitial =query.toLowerCase().charAt(0) ;
		   
		     if(firstInitial==queryInitial || lastInitial==queryInitial){
			  
		    	String name = ((JSONObject) mArray.get(c)).getString("FirstName") +" "+ ((JSONObject) mArray.get(c)).getString("LastName").toLowerCase().trim();
		    	
		    	List<String> tokens = new ArrayList<String>();
		    	
		    	StringTokenizer st = new StringTokenizer(name.toLowerCase());
		    	
		    	while (st.hasMoreElements()) {
		    	    tokens.add(st.nextElement().toString());
		    	}
		    	
		    	for (int i = 0; i < tokens.size(); i++) 
		    	{
		           if(tokens.get(i).contains(query.toLowerCase()))	   
		               {
		               	temp_array.put(mArray.get(c));
		               	// The loop stops at the first matching token so a person is added only
		               	// once.
		               	break;
		               }
		    	}				  
		      }
		   }
		  
		  // When nothing matches, the full list is shown instead of an empty one.
		  if (temp_array.length()>0) {
			   
			 mArray =temp_array;
		  }else {
			  
			  mArray =ChatFriendsFragment.resultArray ;
		   }
	    
	  }
	  
	  // Redraws the list in both branches; a JSONException skips the redraw and leaves mArray as
	  // last assigned.
	  notifyDataSetChanged();
  
	 } catch (JSONException e) {
		  e.printStackTrace();
	 }
}

class MyViewHolder{

	TextView		tvTitle;
	ImageView		ivStatus;
    CircularImageView  ivIcon;

	public MyViewHolder(View item) {
		super();
		
		tvTitle =(TextView)item.findViewById(R.id.chat_friend_name);
		ivStatus =(ImageView)item.findViewById(R.id.chat_friend_state);
		ivIcon =(CircularImageView)item.findViewById(R.id.chat_friend_image);

	}
}
}
