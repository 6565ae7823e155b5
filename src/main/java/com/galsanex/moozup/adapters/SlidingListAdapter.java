/*
 * Builds the rows of a navigation-drawer list. Position 0 is a profile header, position 15 is a
 * footer layout, and every other position is a menu item. Each item's icon, text colour and
 * clickability depend on ChooseAnEvent.event_active_flag, the application's isMyEventOrGroup(),
 * and its internet state. The header stores its controls in profileLayout and in the static
 * notificationButton and notificationCount fields. getView then reuses those controls on every
 * later call to wire the click listeners and the notification badge. Finally, each row is
 * collapsed or shown according to the application's settings array, the login mode and
 * EventFragment.j_arr.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.AllNotificationsActivity;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.EventFragment;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.RowItem;

import java.util.ArrayList;

public class SlidingListAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<RowItem> rowItem = null;
	/**
	 * The item most recently bound by getView. It is overwritten on each non-header, non-footer
	 * call.
	 */
	private RowItem row = null;
	private Typeface roboto_Light;
	/**
	 * Static badge mode read at the end of getView. Values 1, 2 and 3 all show the stored count,
	 * even when it is zero and even in login mode. Any other value shows the count only when it is
	 * above zero and the user is not in login mode.
	 */
	public static int FLAG = 0;
	public static TextView notificationCount;
	public static ImageButton notificationButton;
	/**
	 * Default shared preferences, read for the all_NotificationsCount badge value.
	 */
	private SharedPreferences temp= null;

	private RelativeLayout profileLayout;
	public static String INFO;

	public SlidingListAdapter(Context context, ArrayList<RowItem> rowItem) {
		this.context = context;
		this.rowItem = rowItem;
		roboto_Light = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		 temp=PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return rowItem.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf matches by equals, so when two equal items are in the list every position
		// holding them gets the index of the first one.
		return rowItem.indexOf(getItem(position));
	}

	@Override
	public boolean isEnabled(int position) {
		boolean ret = false;

		// With no active event, positions 1 to 13 are disabled and all others, including header 0
		// and 14 upward, are enabled.
		if (!ChooseAnEvent.event_active_flag) {
			if (position == 1 || position == 2 || position == 3
					|| position == 4 || position == 5 || position == 6
					|| position == 7 || position == 8 || position == 9
					|| position == 10 || position == 11 || position == 12
					|| position == 13)
				ret = false;
			else
				ret = true;
		} else {
			// For an event that is not the user's own, only positions 1, 2, 13 and 14 are enabled,
			// so the header at 0 cannot be clicked.
			if (!((MoozUpApplication)context.getApplicationContext()).isMyEventOrGroup()) {
				if (position == 1 || position == 2 || position == 14
						|| position == 13)
					ret = true;
				else
					ret = false;
			} else {
				if (position == 13 || position == 8) {
					// Connectivity is checked live through InternetStatus here, while getView
					// colours rows 8 and 13 from the application's stored internet flag.
					if (InternetStatus.isWifiOrMobileConnected(context))
						ret = true;
					else
						ret = false;
				} else
					ret = true;
			}
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a fresh view is inflated on every call. Because of this, the
		// header's controls are found again each time position 0 is drawn.
		if (position == 0) {

			view = mInflater.inflate(R.layout.sliding_menu_title, parent,
					false);
			profileLayout = (RelativeLayout) view.findViewById(R.id.profile_layout);
			CircularImageView image = (CircularImageView) view
					.findViewById(R.id.sliding_image);

			TextView name = (TextView) view.findViewById(R.id.sliding_name);
			TextView event_title = (TextView) view
					.findViewById(R.id.sliding_event_title);

			name.setTypeface(roboto_Light);
			event_title.setTypeface(roboto_Light);
			// When the application's fragment index is 12, the event title is hidden rather than
			// filled from ConferenceName.
			if (((MoozUpApplication)context.getApplicationContext()).getFragment_index() == 12)
				event_title.setVisibility(View.INVISIBLE);
			else {
				event_title.setText(MoozUpApplication.get_SP(context).getString(
						"ConferenceName", ""));
				event_title.setVisibility(View.VISIBLE);
			}
			if (((MoozUpApplication)context.getApplicationContext()).isLoginMode())
				name.setText("Visitor");
			else {
				name.setText(MoozUpApplication.get_SP(context).getString("FirstName", "")+" "
						+MoozUpApplication.get_SP(context).getString("LastName", ""));
			

			}
			// These static references outlive this call and are used by the badge logic below for
			// rows of every position.
			notificationButton = (ImageButton) view.findViewById(R.id.annoucement_button);
			notificationCount = (TextView) view.findViewById(R.id.network_notifi_count);
			
			try {
				// The photo URL is the application's IMAGE_URI followed by the stored PhotoPath. A
				// failure is only printed, so the header is still returned without the photo.
				ImageLoader imgLoader = new ImageLoader(context,R.drawable.dfl_user);
				imgLoader.DisplayImage(((MoozUpApplication)context.getApplicationContext()).getIMAGE_URI()
						+ MoozUpApplication.get_SP(context).getString("PhotoPath", ""), image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In login mode the header shows "Visitor", and both the profile area and the bell are
			// disabled. The bell is also made invisible.
			if (((MoozUpApplication)context
					.getApplicationContext()).isLoginMode()) {
				profileLayout.setEnabled(false);
				notificationButton.setEnabled(false);
				notificationButton.setVisibility(View.INVISIBLE);
			}

			

		} else if (position == 15) {
			view = mInflater.inflate(R.layout.powered_by_moozup, parent, false);
		} else {
			view = mInflater.inflate(R.layout.sliding_menu_item, parent, false);

			ImageView imgIcon = (ImageView) view
					.findViewById(R.id.sliding_item_icon);
			TextView txtTitle = (TextView) view
					.findViewById(R.id.sliding_item_title);
			txtTitle.setTypeface(roboto_Light);

			row = rowItem.get(position);

			if (!ChooseAnEvent.event_active_flag) {
				// Positions up to 13 get fixed offline drawables and the #dadfe1 text colour
				// whatever the item's own icon. Positions after 13 use the item's icon and keep
				// the layout's colour.
				if (position <= 13) {
					txtTitle.setTextColor(Color.parseColor("#dadfe1"));
					switch (position) {
					case 1:
						imgIcon.setImageResource(R.drawable.home_offline);
						break;
					case 2:
						imgIcon.setImageResource(R.drawable.agenda_offline);
						break;
					case 3:
						imgIcon.setImageResource(R.drawable.newsfeed_offline);
						break;
					case 4:
						imgIcon.setImageResource(R.drawable.attendees_offline);
						break;
					case 5:
						imgIcon.setImageResource(R.drawable.sponsors_offline);
						break;
					case 6:
						imgIcon.setImageResource(R.drawable.meeting_icon_offline);
						break;
					case 7:
						imgIcon.setImageResource(R.drawable.interest_areas_hover);
						break;
					case 8:
						imgIcon.setImageResource(R.drawable.feedback_hover);
						break;
					case 9:
						imgIcon.setImageResource(R.drawable.leaderboard_offline);
						break;
					case 10:
						imgIcon.setImageResource(R.drawable.chat_offline);
						break;
					case 11:
						imgIcon.setImageResource(R.drawable.qa_offline);
						break;
					case 12:
						imgIcon.setImageResource(R.drawable.polls_offline);
						break;
					case 13:
						imgIcon.setImageResource(R.drawable.switchevent_offline);
						break;
					default:
						break;
					}
					txtTitle.setText(row.getTitle());
				} else {
					imgIcon.setImageResource(row.getIconId());
					txtTitle.setText(row.getTitle());
				}
			} else {
				// For an event that is not the user's own, rows 1, 2, 13 and 14 show the item's
				// icon in #9a9a9a. These match the rows isEnabled allows. Rows 3 to 12 get offline
				// drawables in #dadfe1.
				if (!((MoozUpApplication)context.getApplicationContext()).isMyEventOrGroup()) {
					txtTitle.setTextColor(Color.parseColor("#dadfe1"));

					switch (position) {
					case 1:
						imgIcon.setImageResource(row.getIconId());
						txtTitle.setTextColor(Color.parseColor("#9a9a9a"));

						break;
					case 2:
						imgIcon.setImageResource(row.getIconId());
						txtTitle.setTextColor(Color.parseColor("#9a9a9a"));

						break;
					case 3:
						imgIcon.setImageResource(R.drawable.newsfeed_offline);
						break;
					case 4:
						imgIcon.setImageResource(R.drawable.attendees_offline);
						break;
					case 5:
						imgIcon.setImageResource(R.drawable.sponsors_offline);
						break;
					case 6:
						imgIcon.setImageResource(R.drawable.meeting_icon_offline);
						break;
					case 7:
						imgIcon.setImageResource(R.drawable.interest_areas_hover);
						break;
					case 8:
						imgIcon.setImageResource(R.drawable.feedback_hover);
						break;
					case 9:
						imgIcon.setImageResource(R.drawable.leaderboard_offline);
						break;
					case 10:
						imgIcon.setImageResource(R.drawable.chat_offline);
						break;
					case 11:
						imgIcon.setImageResource(R.drawable.qa_offline);
						break;
					case 12:
						imgIcon.setImageResource(R.drawable.polls_offline);
						break;
					case 13:
						imgIcon.setImageResource(row.getIconId());
						txtTitle.setTextColor(Color.parseColor("#9a9a9a"));

						break;
					case 14:
						imgIcon.setImageResource(row.getIconId());
						txtTitle.setTextColor(Color.parseColor("#9a9a9a"));

						break;
					default:
						break;

					}
					txtTitle.setText(row.getTitle());
				} else {
					// For the user's own event, rows 13 and 8 switch between an offline look and
					// the item's icon in #444444 based on isInternet_status_flag. All other rows
					// show the item's icon and title.
					if (position == 13) {
						if (!((MoozUpApplication)context
								.getApplicationContext()).isInternet_status_flag()) {
							imgIcon.setImageResource(R.drawable.switchevent_offline);
							txtTitle.setText(row.getTitle());
							txtTitle.setTextColor(Color.parseColor("#dadfe1"));

						} else {
							imgIcon.setImageResource(row.getIconId());
							txtTitle.setText(row.getTitle());
							txtTitle.setTextColor(Color.parseColor("#444444"));

						}
					} else if (position == 8) {
						if (!((MoozUpApplication)context
								.getApplicationContext()).isInternet_status_flag()) {
							imgIcon.setImageResource(R.drawable.feedback_hover);
							txtTitle.setText(row.getTitle());
							txtTitle.setTextColor(Color.parseColor("#dadfe1"));

						} else {
							imgIcon.setImageResource(row.getIconId());
							txtTitle.setText(row.getTitle());
							txtTitle.setTextColor(Color.parseColor("#444444"));

						}
					} else {
						imgIcon.setImageResource(row.getIconId());
						txtTitle.setText(row.getTitle());
					}
				}
			}

		}
		// The listeners are attached to whichever header controls were stored last, and are
		// reattached on every getView call, not only for position 0.
		profileLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,MyProfile2.class);
				// PKPersonId defaults to 0, so a missing id is sent as the string "0" under
				// USER_ID.
				String tempPersonId=String.valueOf(MoozUpApplication.get_SP(context).getInt("PKPersonId", 0));
				in.putExtra("USER_ID",tempPersonId);
				context.startActivity(in);
				ChooseAnEvent.mDrawerLayout.closeDrawer(ChooseAnEvent.mDrawerList);
			}
		});
		
		notificationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AllNotificationsActivity.class);
				context.startActivity(intent);
				ChooseAnEvent.mDrawerLayout.closeDrawer(ChooseAnEvent.mDrawerList);
			}
		});
	
		if(FLAG==1){
			notificationCount.setText(Integer.toString(temp.getInt("all_NotificationsCount", 0)));
			notificationCount.setVisibility(View.VISIBLE);
		}else if(FLAG==2){
			notificationCount.setText(Integer.toString(temp.getInt("all_NotificationsCount", 0)));
			notificationCount.setVisibility(View.VISIBLE);
		}else if(FLAG==3){
			notificationCount.setText(Integer.toString(temp.getInt("all_NotificationsCount", 0)));
			notificationCount.setVisibility(View.VISIBLE);
		}else{
			// With a badge mode other than 1 to 3 and a positive count, the count appears only
			// outside login mode; login mode hides both the count and the bell. A count of zero
			// resets the bell drawable and hides the count.
			if(temp.getInt("all_NotificationsCount", 0)>0){
				if(!((MoozUpApplication)context
					.getApplicationContext()).isLoginMode()){
				notificationCount.setText(Integer.toString(temp.getInt("all_NotificationsCount", 0)));
				notificationCount.setVisibility(View.VISIBLE);
				}else {
					notificationCount.setVisibility(View.INVISIBLE);
					notificationButton.setVisibility(View.INVISIBLE);

				}
			}else{
				notificationButton.setImageResource(R.drawable.tedx_bell);
				notificationCount.setVisibility(View.INVISIBLE);
			}
			
		}
		// A false setting for this position collapses the row to a height of 1 pixel and marks it
		// GONE. The settings array therefore needs an entry for every position.
		if (!((MoozUpApplication)context
				.getApplicationContext()).getSettings_array().get(position)) {

			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);

			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		}

		// Row 14 always hides its divider, and in login mode it is collapsed even if its setting
		// is on. This check runs after the settings check, so it overrides it.
		if (position == 14) {
			view.findViewById(R.id.sliding_divider_view)
					.setVisibility(View.INVISIBLE);
			if (((MoozUpApplication)context
					.getApplicationContext()).isLoginMode()) {
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				view.setVisibility(View.GONE);
			}
		}
		view.setTag(rowItem.get(position).getTitle());
		// Row 13 is last decided by j_arr. It is shown when j_arr holds more than one entry and
		// collapsed when it holds one or none. When j_arr is null, the earlier settings decision
		// stands.
		if(position == 13) {
		if(EventFragment.j_arr!=null){
		if (EventFragment.j_arr.length()>1) {
			
			view.setVisibility(View.VISIBLE);

			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setVisibility(View.GONE);
		}
		}
		}
		return view;
	}

	/**
	 * This only delegates to BaseAdapter.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
