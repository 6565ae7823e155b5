/*
 * Shows the event leaderboard: the logged-in user's card at the top and a list of every
 * participant with their points. onCreateView takes the data from the local database table when a
 * cached copy exists; otherwise it asks the server, and a timer asks the server again every two
 * minutes while the screen is started. The static onTaskFinish handles both sources and uses the
 * app's GET_SOURSE_FLAG to tell them apart. A cached string is parsed directly, while a server
 * answer is first written to the database and then read back from it. The nested adapter draws one
 * row per participant, with a bar scaled to the first row's points.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LeaderBoardFragment extends Fragment {

	/**
	 * Static, like the views below, because the static onTaskFinish fills them without an
	 * instance.
	 */
	private static Context		mContext = null;
	private static TextView		myName;
	private static TextView		myDesignation;
	private static TextView		myPoints;

	private LinearLayout		defaultLayout = null;
	private static ListView		list = null;
	private static CircularImageView civ = null;

	/**
	 * Loader for the header photo only; the adapter keeps a separate loader of its own.
	 */
	private static ImageLoader	imgLoader = null;
	
	private Handler	handler;
	private Runnable refresh;

	@Override
	public void onAttach (Activity activity) {
		super.onAttach (activity);
		mContext = activity;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set Action Bar Title
		((ChooseAnEvent) mContext).getActionBar ().setTitle ("Leaderboard");

		ChooseAnEvent.f_status = 0;

		View rootView = inflater.inflate (R.layout.leaderboard, container, false);
		((TextView) ((Activity) mContext).findViewById (R.id.actionbar_title)).setText ("Leaderboard");

		list 	= (ListView) rootView.findViewById (R.id.leaderboard_list);
		defaultLayout = (LinearLayout) rootView.findViewById (R.id.leaderboard_default);
		
		civ 	= (CircularImageView) rootView.findViewById (R.id.leaderboard_myImage);
		myName 	= (TextView) rootView.findViewById (R.id.leaderboard_myName);
		myDesignation 	= (TextView) rootView.findViewById (R.id.leaderboard_myDesignation);
		myPoints 	= (TextView) rootView.findViewById (R.id.leaderboard_myPoints);

		imgLoader = new ImageLoader (mContext, R.drawable.dfl_user);
		
		((MoozUpApplication) mContext.getApplicationContext ()).setShow_progress (true);
		
		// The database is queried only after the app reports it created; otherwise the data always
		// comes from the server.
		if(((MoozUpApplication) mContext.getApplicationContext ()).isDB_IS_CREATED ()){
			
			// True when a cached leaderboard answer is stored under this key.
			boolean isExists = ((MoozUpApplication) mContext.getApplicationContext ()).getDb ().Exists ("GetLeaderBoardInfoResult", "MoozupDataTable");
			
			if(isExists){
				// get data from db
				defaultLayout.setVisibility (View.GONE);
				list.setVisibility (View.VISIBLE);
				
				((MoozUpApplication) mContext.getApplicationContext ()).setGET_SOURSE_FLAG (true);
				// The flag set just before makes onTaskFinish parse this cached string as it is
				// and skip writing it back. onTaskFinish resets the flag to false afterwards, so
				// the next server answer is stored.
				onTaskFinish (((MoozUpApplication) mContext.getApplicationContext ()).getDb ().getJSONData ("GetLeaderBoardInfoResult", "MoozupDataTable"));
				
    		} else {
    			defaultLayout.setVisibility (View.GONE);
    			list.setVisibility (View.VISIBLE);

    			// No cached copy: the list is fetched from the server and stays empty until the
    			// answer arrives.
    			getLeaderboardInfo();
    		}
    		
    	} else {
    		defaultLayout.setVisibility (View.GONE);
			list.setVisibility (View.VISIBLE);

			// Without the database, every load goes to the server.
			getLeaderboardInfo();
    	}


		return rootView;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
	}

	@Override
	public void onDestroy () {
		super.onDestroy ();
	}
	
	@Override
    public void onStart () {
        super.onStart ();
        // A new Handler is made on each start. The runnable fetches and then re-posts itself, so
        // requests repeat every 120000 ms (two minutes). The first one waits the full interval,
        // because onCreateView has already loaded once.
        handler = new Handler ();
        refresh = new Runnable () {
            @Override
            public void run () {
            	getLeaderboardInfo();
            	handler.postDelayed (this, 120000);
            }
        };
        handler.postDelayed (refresh, 120000);
    }

    @Override
    public void onStop () {
        super.onStop ();
        if (handler != null) {
            // Removing the runnable stops the repeating fetch while the screen is not visible;
            // onStart builds a new one.
            handler.removeCallbacks (refresh);
        }
    }

	/**
	 * Catches every Exception, so a bad answer leaves the screen as it was. On the server path,
	 * addOrUpdateRecord must report at least one row written. If it reports none, db_result stays
	 * null, the parse throws, and the answer is dropped.
	 */
	public static void onTaskFinish (String result) {

		try {
			JSONArray resultArray = null;
			Object json = null;
			
			if (((MoozUpApplication) mContext.getApplicationContext ()).isGET_SOURSE_FLAG ()) {
				json = new JSONTokener (result).nextValue ();
				
				((MoozUpApplication) mContext.getApplicationContext ()).setGET_SOURSE_FLAG (false);
				
			} else {
				// add or update data in DB
				long r_count 	= ((MoozUpApplication) mContext.getApplicationContext ()).getDb ().addOrUpdateRecord ("GetLeaderBoardInfoResult", result, "MoozupDataTable");
				String db_result= null;
				
				if (r_count > 0) {
					// data is saved into db get JSON data from DB
					db_result = ((MoozUpApplication) mContext.getApplicationContext ()).getDb ().getJSONData ("GetLeaderBoardInfoResult", "MoozupDataTable");
				}
				
				json = new JSONTokener (db_result).nextValue ();
			}

			// The parsed value is cast to JSONObject; the "GetLeaderBoardInfoResult" value is read
			// as a string and parsed again as an array.
			if (((JSONObject) json).has ("GetLeaderBoardInfoResult")) {
				resultArray = new JSONArray (((JSONObject) json).getString ("GetLeaderBoardInfoResult"));

				// Finding the logged-in user's own entry
				for (int i = 0; i < resultArray.length (); i++) {
					// Compares each row's PersonId with the stored PKPersonId, whose default is 0.
					// Only matching rows fill the header, and the last match wins; with no match
					// the header keeps its previous contents.
					if(resultArray.getJSONObject (i).getInt ("PersonId") == MoozUpApplication.get_SP (mContext).getInt ("PKPersonId", 0)){
						// The header photo URL is getLOGO() followed by PhotoPath, while the list
						// rows use getIMAGE_URI() followed by PhotoPath.
						imgLoader.DisplayImage (((MoozUpApplication) mContext.getApplicationContext ()).getLOGO () + resultArray.getJSONObject (i).getString ("PhotoPath"), civ);
						
						myName.setText (resultArray.getJSONObject (i).getString ("FirstName").trim () + " " + resultArray.getJSONObject (i).getString ("LastName").trim ());
						myDesignation.setText (resultArray.getJSONObject (i).getString ("Designation"));
						myPoints.setText (Integer.toString (resultArray.getJSONObject (i).getInt ("MoozupPoints")));
					}
				}

				// Every answer gets a new adapter, which also replaces the static
				// LeaderBoardAdapter.imgLoader.
				LeaderBoardAdapter adapter = new LeaderBoardAdapter (mContext, resultArray);

				list.setAdapter (adapter);
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Sends the same stored credentials and event id as the other screens, but to the
	 * MoozupServiceV1.svc/ path.
	 */
	public void getLeaderboardInfo () {

		JSONObject jsonObject = new JSONObject ();

		try {
			jsonObject.put ("username", MoozUpApplication.get_SP(mContext).getString ("username", "").toString());
			jsonObject.put ("password", MoozUpApplication.get_SP(mContext).getString ("password", "").toString());
			jsonObject.put ("conferenceid", MoozUpApplication.get_SP(mContext).getString ("EVENT_ID", "0"));

			// Get Leaderboard List
			if (InternetStatus.isWifiOrMobileConnected (mContext)) {
				new Task (mContext, jsonObject, "GetLeaderBoardInfo", "MoozupServiceV1.svc/").execute ();
			} else {
				new CustomToastMessageClass (mContext, "No internet connection");
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}

	@Override
	public void onLowMemory () {
		// The adapter's loader only exists once leaderboard data has been shown
		if (LeaderBoardAdapter.imgLoader != null) {
			LeaderBoardAdapter.imgLoader.clearCache ();
		}
		super.onLowMemory ();
	}

	/**
	 * Reads its rows straight from the JSONArray. getItem returns null and getItemId returns 0, so
	 * a row is identified only by its position.
	 */
	public static class LeaderBoardAdapter extends BaseAdapter {

		private Context			mContext = null;
		private JSONArray		array = null;
		private Typeface		roboto_Bold;
		private Typeface		roboto_Regular;
		/**
		 * Static, so onLowMemory can clear the loader of the most recent adapter without holding
		 * that adapter.
		 */
		public static ImageLoader	imgLoader = null;

		public LeaderBoardAdapter (Context context, JSONArray array) {
			mContext = context;
			// The fonts are loaded from assets once per adapter, not once per row.
			roboto_Bold = Typeface.createFromAsset (context.getAssets (), "fonts/Roboto-Bold.ttf");
			roboto_Regular = Typeface.createFromAsset (context.getAssets (), "fonts/Roboto-Regular.ttf");

			this.array = array;
			imgLoader = new ImageLoader (context, R.drawable.dfl_user);

		}

		@Override
		public int getCount () {
			return array.length ();
		}

		@Override
		public Object getItem (int position) {
			return null;
		}

		@Override
		public long getItemId (int position) {
			return 0;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView (final int position, View convertView, ViewGroup parent) {

			try {
				LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
				// Recycled rows are reused, so every view, including the click listener, is set
				// again for the current position.
				if (convertView == null) {
					convertView = mInflater.inflate (R.layout.leaderboard_items, null);
				}

				final JSONObject object 	= array.getJSONObject (position);

				ProgressBar pb 				= (ProgressBar) convertView.findViewById (R.id.leaderboard_graph);
				TextView user_points 		= (TextView) convertView.findViewById (R.id.leaderboard_points);
				user_points.setTypeface (roboto_Regular);
				TextView user_name 			= (TextView) convertView.findViewById (R.id.leaderboard_name);
				user_name.setTypeface (roboto_Bold);
				TextView user_designation 	= (TextView) convertView.findViewById (R.id.leaderboard_designation);
				user_designation.setTypeface (roboto_Regular);
				CircularImageView photo 	= (CircularImageView) convertView.findViewById (R.id.leaderboard_photo);
				// Each listener captures its own row object and opens MyProfile2 with that row's
				// PersonId as the "USER_ID" string.
				photo.setOnClickListener (new View.OnClickListener () {
					@Override
					public void onClick (View v) {
						Intent intent = new Intent (mContext, MyProfile2.class);
						try {
							intent.putExtra ("USER_ID", Long.toString (object.getInt ("PersonId")));
						} catch (JSONException e) {
							e.printStackTrace ();
						}
						mContext.startActivity (intent);
					}
				});

				imgLoader.DisplayImage (((MoozUpApplication) mContext.getApplicationContext ()).getIMAGE_URI () + object.getString ("PhotoPath"), photo);

				user_points.setText (Integer.toString (object.getInt ("MoozupPoints")));
				// The first row always shows a full bar; other rows are scaled by integer division
				// against the first row's points. For example, 100 points under a top score of 250
				// gives 40. A top score of 0 gives 0, which avoids dividing by zero.
				if (position == 0) {
					pb.setProgress (100);
				} else {
					// Progress relative to the leader's points
					int topPoints = array.getJSONObject (0).getInt ("MoozupPoints");
					pb.setProgress (topPoints > 0 ? (object.getInt ("MoozupPoints") * 100) / topPoints : 0);
				}
				user_name.setText (object.getString ("FirstName") + " " + object.getString ("LastName"));
				// A non-blank Designation is followed by the company: "Lead" and "Studio" show
				// "Lead, Studio". A blank one shows the company alone.
				if (object.getString ("Designation").trim ().length () > 0) {
					user_designation.setText (object.getString ("Designation") + ", " + object.getString ("Comanyname"));
				} else {
					user_designation.setText (object.getString ("Comanyname"));
				}

			} catch (JSONException e) {
				e.printStackTrace ();
			}

			return convertView;
		}
	}
}
