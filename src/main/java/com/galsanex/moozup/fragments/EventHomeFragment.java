/*
 * Shows one event's home screen: its banner, name, dates, time, location, description and rating,
 * plus a dialog for sending a written comment. onCreateView binds the widgets into static fields
 * and hides drawer sections according to the application's settings array. It then either passes
 * the cached response from the app database to onTaskFinish (setting GET_SOURSE_FLAG first) or
 * calls addOrUpdateRecord to request GetConferenceById. onTaskFinish fills the views and hides
 * sections, and eventlevelsettings copies each feature's IsShow into the settings array. Rating
 * changes and the comment dialog post PostEventFeedBack, and a PostEventFeedBackResult leads to a
 * fresh conference request.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CommonTop;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventHomeFragment extends Fragment {
	/**
	 * Recreated on every onCreateView; onTaskFinish later hides agendaline, feedline, peopleline
	 * and partnersline on this same instance.
	 */
	private static CommonTop cp;
	/**
	 * Set in onAttach and read by every static method, so onAttach must run before onCreateView or
	 * onTaskFinish.
	 */
	private static Context mContext = null;
	public static SwipeRefreshLayout swipeView;
	private TextView about_the_event;
	private static TextView event_location, event_calendar_icon,
			event_calendar_text;
	private static RatingBar eventRating;
	private static TextView eventScheduleTime;
	private static ImageView event_banner;
	/**
	 * Holds element 0 of GetConferenceByIdResult and stays null until onTaskFinish has parsed one;
	 * the share button reads it, so sharing before that throws inside its try and only prints the
	 * stack trace.
	 */
	private static JSONObject object;
	private static TextView eventDescription,event_location_icon,event_timer_icon;
	private static TextView no_banner_name;
	private ImageButton eventShareButton, eventCommentFeedBack;
	/**
	 * Static so that onTaskFinish can close the dialog and clear comment once the feedback result
	 * arrives.
	 */
	private static Dialog dialog;
	private static EditText comment;
	private static LinearLayout feedback_layout, date_and_time_layout,
			location_layout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stores the activity as the context that the static methods cast to MoozUpApplication and
	 * Activity.
	 */
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ChooseAnEvent.f_status is 1 outside login mode and 2 in login mode.
		if (!((MoozUpApplication) mContext.getApplicationContext())
				.isLoginMode()) {
			ChooseAnEvent.f_status = 1;
		} else {
			ChooseAnEvent.f_status = 2;
		}

		View rootView = inflater.inflate(R.layout.eventhome, container, false);
		cp = new CommonTop(mContext);

		setHasOptionsMenu(true);
		Typeface Roboto_Bold = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Bold.ttf");
		Typeface Roboto_Regular = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Regular.ttf");
		Typeface Roboto_Light = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Light.ttf");

		cp.touch(rootView, getActivity(), getFragmentManager());
		cp.eventhomeButton.setImageResource(R.drawable.home_true);
		((TextView) ((Activity) mContext).findViewById(R.id.actionbar_title))
				.setText("Home");
		feedback_layout = (LinearLayout) rootView
				.findViewById(R.id.eventhome_feedback_layout);
		// Starts at child 1, so child 0 is never recoloured; each later child must carry a tag,
		// because getTag().equals is called on it. The child tagged "Home" gets the selection
		// colour and the others become transparent.
		for (int i = 1; i < ChooseAnEvent.mDrawerList.getChildCount(); i++) {
			if (ChooseAnEvent.mDrawerList.getChildAt(i).getTag()
					.equals("Home")) {
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.SLIDER_ITEM_SELECTION));
			} else
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);

		}

		// Settings indices 2 to 5 are the agenda, feed, people and partners lines, the same
		// indices eventlevelsettings writes for Agenda, NewsFeed, Directory and Partners. Example:
		// get(3) false sets feedline to GONE. These values come from the last conference load, so
		// they apply before the new data arrives.
		for (int i = 2; i <= 5; i++) {
			if (!((MoozUpApplication) mContext
					.getApplicationContext()).getSettings_array().get(i)) {
				switch (i) {
				case 2:
					cp.agendaline.setVisibility(View.GONE);
					break;
				case 3:
					cp.feedline.setVisibility(View.GONE);
					break;
				case 4:
					cp.peopleline.setVisibility(View.GONE);
					break;
				case 5:
					cp.partnersline.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Runs once for each hidden line, not once per loop.
				ChooseAnEvent.adapter.notifyDataSetChanged();
			}
		}
		((MoozUpApplication) mContext.getApplicationContext())
				.setShow_progress(true);

		swipeView = (SwipeRefreshLayout) rootView
				.findViewById(R.id.eventhome_swipe_view);

		swipeView.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// A pull always calls the network through addOrUpdateRecord; the spinner is stopped only
		// at the end of onTaskFinish.
		swipeView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeView.setRefreshing(true);
						addOrUpdateRecord();
					}
				});

		// initialize views
		about_the_event = (TextView) rootView
				.findViewById(R.id.about_the_event_title);
		event_banner = (ImageView) rootView.findViewById(R.id.event_banner);
		eventDescription = (TextView) rootView
				.findViewById(R.id.event_description);
		event_location = (TextView) rootView.findViewById(R.id.event_location);
		event_location_icon = (TextView) rootView.findViewById(R.id.event_location_icon);
		event_timer_icon = (TextView) rootView.findViewById(R.id.event_time_icon);
		event_calendar_icon = (TextView) rootView
				.findViewById(R.id.event_calendar_icon);
		event_calendar_text = (TextView) rootView
				.findViewById(R.id.event_calendar_text);
		eventCommentFeedBack = (ImageButton) rootView
				.findViewById(R.id.event_comment_feedback);
		no_banner_name = (TextView) rootView
				.findViewById(R.id.event_home_banner_title);
		date_and_time_layout = (LinearLayout) rootView
				.findViewById(R.id.date_and_time);
		location_layout = (LinearLayout) rootView
				.findViewById(R.id.location_layout);

		event_location.setTypeface(Roboto_Regular);
		eventDescription.setTypeface(Roboto_Light);
		about_the_event.setTypeface(Roboto_Bold);
		eventRating = (RatingBar) rootView.findViewById(R.id.event_ratingbar);
		eventScheduleTime = (TextView) rootView
				.findViewById(R.id.event_time_text);
		eventShareButton = (ImageButton) rootView.findViewById(R.id.event_share);
		// Swaps the text title for the image title; onDestroy swaps them back.
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.actionbar_title).setVisibility(View.GONE);
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.actionbar_title_image)
				.setVisibility(View.VISIBLE);

		((MoozUpApplication) mContext.getApplicationContext())
				.setShow_progress(true);

		// Uses the cached path only when the database exists and holds a GetEventByIdResult row.
		// The flag tells onTaskFinish to parse the string directly instead of storing it again.
		// Nothing is fetched on this path until the user pulls to refresh.
		if (((MoozUpApplication) mContext.getApplicationContext())
				.isDB_IS_CREATED()) {
			if (((MoozUpApplication) mContext.getApplicationContext()).getDb()
					.Exists("GetEventByIdResult", "MoozupDataTable")) {
				try {
					((MoozUpApplication) mContext.getApplicationContext())
							.setGET_SOURSE_FLAG(true);
					onTaskFinish(((MoozUpApplication) mContext
							.getApplicationContext()).getDb().getJSONData(
							"GetEventByIdResult", "MoozupDataTable"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				addOrUpdateRecord();
		} else
			addOrUpdateRecord();
		eventRating
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// only the user's own rating is sent; setRating in onTaskFinish also lands here
						if (fromUser && rating > 0) {
							JSONObject reqObj = new JSONObject();
							try {
								reqObj.put(
										"personid",
										Integer.toString(MoozUpApplication
												.get_SP(mContext).getInt("PKPersonId", 0)));
								reqObj.put("conferenceid",
										MoozUpApplication.get_SP(mContext)
												.getString("EVENT_ID", "0"));
								reqObj.put("rating",
										Integer.toString((int) rating));
								reqObj.put("comment", "");
								Log.e("event rating request",
										reqObj.toString());
								((MoozUpApplication) mContext
										.getApplicationContext())
										.setReqest_String(reqObj.toString());
								((MoozUpApplication) mContext
										.getApplicationContext())
										.setShow_progress(true);
								if (InternetStatus
										.isWifiOrMobileConnected(mContext)) {
									new Task(mContext, null,
											"PostEventFeedBack",
											"MoozupServiceV1.svc/").execute();
								} else
									new CustomToastMessageClass(mContext,
											"No internet connection");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Disabled right after the attempt, whether or not a Task was started;
							// onTaskFinish turns it back on only after conference data loads.
							eventRating.setEnabled(false);
						}
					}
				});
		eventShareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String shareSubject = "";
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// Name and dates come from the parsed conference, while location and
					// description are read back from the views. So a missing location is shared as
					// "No Location", and the description is shared as the text rendered from its
					// HTML.
					shareSubject = String.valueOf(object
							.getString("ConferenceName"));
					String shareBody = "Event Name:" + String.valueOf(object
									.getString("ConferenceName")
									+ "\nEvent Location:"
									+ event_location.getText()
									+ "\nEvent Start-Date and End-Date:"+ String
											.valueOf(object
													.getString("StartDate")
													+ " - "
													+ object.getString("EndDate"))
									+ "\nEvent Description:"+ String.valueOf(eventDescription.getText())
										+ "\nCheck Here:" + "http://www.eventhub.example");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent,
							"Share via"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		eventCommentFeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					// A new dialog is built on each click and replaces the static one that
					// onTaskFinish cancels.
					dialog = new Dialog(mContext);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					// getIdentifier returns 0 when the platform has no such id. The lookup is done
					// before setContentView, on the dialog's own window.
					int divierId = dialog.getContext().getResources()
							.getIdentifier("android:id/titleDivider", null,
									null);
					View divider = dialog.findViewById(divierId);
					if (divider != null) // not every device's dialog has one
						divider.setBackgroundColor(getResources().getColor(
								R.color.transparent));
					dialog.setContentView(R.layout.feedback_event_level);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					comment = (EditText) dialog
							.findViewById(R.id.fb_event_level_edittext);
					Button submit = (Button) dialog
							.findViewById(R.id.fb_event_button);
					submit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only non-blank text is sent. The current star value goes with it,
							// truncated to an int, so it is "0" when nothing has been rated yet.
							if (comment.getText().toString().trim().length() > 0) {
								JSONObject reqObj = new JSONObject();
								try {
									reqObj.put(
											"personid",
											Integer.toString(MoozUpApplication
													.get_SP(mContext).getInt("PKPersonId", 0)));
									reqObj.put(
											"conferenceid",
											MoozUpApplication.get_SP(mContext)
													.getString("EVENT_ID", "0"));
									reqObj.put(
											"rating",
											Integer.toString((int) eventRating.getRating()));
									reqObj.put("comment", comment.getText()
											.toString());

									((MoozUpApplication) mContext
											.getApplicationContext())
											.setReqest_String(reqObj.toString());
									((MoozUpApplication) mContext
											.getApplicationContext())
											.setShow_progress(true);
									if (InternetStatus
											.isWifiOrMobileConnected(mContext)) {
										new Task(mContext, null,
												"PostEventFeedBack",
												"MoozupServiceV1.svc/")
												.execute();
									} else
										new CustomToastMessageClass(mContext,
												"No internet connection");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The dialog closes as soon as the request starts, but comment
								// keeps its text. onTaskFinish needs that text to decide whether
								// to show the server's message.
								dialog.cancel();
							} else
								new CustomToastMessageClass(mContext,
										"Fill The Comment Field");
						}
					});
					dialog.show();
				}
			}
		});
		
		// OnClick map event
		event_location.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips the map when the label is empty or reads "null". A "No Location" label is
				// blocked by setEnabled(false) in onTaskFinish instead.
				if (!TextUtils.isEmpty(String.valueOf(event_location.getText()))
						&& !String.valueOf(event_location.getText())
								.equalsIgnoreCase(null) && !String.valueOf(event_location.getText()).equalsIgnoreCase("null")) {
					// go to map intent
					Intent searchAddress = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+event_location.getText()));
					searchAddress.setPackage("com.google.android.apps.maps");
				    mContext.startActivity(searchAddress);
		}
					
				}
			});
		
		// OnClick map event
		event_location_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same test as the label's listener; the icon also reads the location label's
				// text.
				if (!TextUtils.isEmpty(String.valueOf(event_location.getText()))
						&& !String.valueOf(event_location.getText())
								.equalsIgnoreCase(null) && !String.valueOf(event_location.getText()).equalsIgnoreCase("null")) {
					// go to map intent
					Intent searchAddress = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+event_location.getText()));
					searchAddress.setPackage("com.google.android.apps.maps");
				    mContext.startActivity(searchAddress);
		}
				
			}
		});
		
		
		
		return rootView;
	}

	@SuppressLint("DefaultLocale")
	private int requestMonth(String string) {
		int month = 0;
		switch (string.toLowerCase()) {
		case "jan":
			month = 0;
			break;
		case "feb":
			month = 1;
			break;
		case "mar":
			month = 2;
			break;
		case "apr":
			month = 3;
			break;
		case "may":
			month = 4;
			break;
		case "jun":
			month = 5;
			break;
		case "jul":
			month = 6;
			break;
		case "aug":
			month = 7;
			break;
		case "sep":
			month = 8;
			break;
		case "oct":
			month = 9;
			break;
		case "nov":
			month = 10;
			break;
		case "dec":
			month = 11;
			break;

		}

		return month;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

	}

	@Override
	public void onResume() {
		// Shows the unread feed count only when it is above zero; a zero count leaves the badge as
		// it was.
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				"feed_NotificationCount", 0) > 0) {
			SharedPreferences spf = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			cp.feedNotificationCount.setText(Integer.toString(spf.getInt(
					"feed_NotificationCount", 0)));
			cp.feedNotificationCount.setVisibility(View.VISIBLE);
		}
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once this is null, a later onTaskFinish still writes to the static views, then throws at
		// setRefreshing, and its catch prints the exception.
		swipeView = null;
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.actionbar_title).setVisibility(View.VISIBLE);
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.actionbar_title_image)
				.setVisibility(View.GONE);
	}

	// requests the event details from the server
	private static void addOrUpdateRecord() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("username",
					MoozUpApplication.get_SP(mContext).getString("username", "")
							.toString());
			jsonObj.put("password",
					MoozUpApplication.get_SP(mContext).getString("password", "")
							.toString());
			jsonObj.put("conferenceid",
					MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
			if (InternetStatus.isWifiOrMobileConnected(mContext))
				new Task(mContext, jsonObj, "GetConferenceById",
						"MoozupServiceV1.svc/").execute();
			else
				new CustomToastMessageClass(mContext,
						"Check Your Internet Connection");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onTaskFinish(String result) {
		try {
			Object obj = null;
			String db_result = null;
			// With the flag set, result is the cached string: it is parsed directly and the flag
			// is cleared, so the next call goes through the other branch. Otherwise the response
			// is written under GetEventByIdResult and read back. This includes feedback responses,
			// which replace the cached row until the re-fetch below overwrites it.
			if (((MoozUpApplication) mContext.getApplicationContext())
					.isGET_SOURSE_FLAG()) {
				obj = new JSONTokener(result).nextValue();
				((MoozUpApplication) mContext.getApplicationContext())
						.setGET_SOURSE_FLAG(false);
			} else {
				if (((MoozUpApplication) mContext.getApplicationContext())
						.getDb().addOrUpdateRecord("GetEventByIdResult",
								result, "MoozupDataTable") > 0) {
					db_result = ((MoozUpApplication) mContext
							.getApplicationContext())
							.getDb()
							.getJSONData("GetEventByIdResult", "MoozupDataTable");
				}
				// If the database write returns 0 or less, db_result stays null, the parse throws,
				// and the catch leaves every view as it was.
				obj = new JSONTokener(db_result).nextValue();
			}
			
			// The value is a JSON array encoded as a string; only its first element is used.
			if (((JSONObject) obj).has("GetConferenceByIdResult")) {
				object = new JSONArray(
						((JSONObject) obj).getString("GetConferenceByIdResult"))
						.getJSONObject(0);
				// The banner is requested as IMAGE_URI followed by ConferenceBanner, even when
				// that field is empty.
				ImageLoader2 imgLoader_bg = new ImageLoader2(mContext, R.drawable.ACTIONBAR_BG); 
				String bannerUrl = ((MoozUpApplication) mContext.getApplicationContext()).getIMAGE_URI()
						+ object.getString("ConferenceBanner");
				imgLoader_bg.DisplayImage(bannerUrl, event_banner);
				
				event_banner.setAdjustViewBounds(true);
				// The event name is placed over the banner when the banner is empty or "null", or
				// has no .jpg, .jpeg, .gif or .png in it. The test is lower-cased, so "logo.PNG"
				// counts as an image. When the banner is valid, the label keeps whatever text it
				// had before.
				if (object.getString("ConferenceBanner").trim() == null
						|| object.getString("ConferenceBanner").equals("null")
						|| object.getString("ConferenceBanner").isEmpty())
					no_banner_name.setText(object.getString("ConferenceName"));
				else if (!(object.getString("ConferenceBanner").toLowerCase()
						.trim().contains(".jpg")
						|| object.getString("ConferenceBanner").toLowerCase()
								.trim().contains(".jpeg")
						|| object.getString("ConferenceBanner").toLowerCase()
								.trim().contains(".gif") || object
						.getString("ConferenceBanner").toLowerCase().trim()
						.contains(".png")))
					no_banner_name.setText(object.getString("ConferenceName"));
				((TextView) ((Activity) mContext)
						.findViewById(R.id.actionbar_title)).setText(object
						.getString("ConferenceName"));
				// When StartDate and EndDate differ, both are shown joined by " - ". When they are
				// equal, StartDate is followed by StartYear.
				if (!object.getString("StartDate").equalsIgnoreCase(
						object.getString("EndDate")))
					event_calendar_text.setText(object.getString("StartDate")
							+ " - " + object.getString("EndDate"));
				else
					event_calendar_text.setText(object.getString("StartDate")+ " " + object.getString("StartYear"));
				
				// The icons are glyphs from the FontAwesome font, drawn as text from string
				// resources.
				Typeface typeface=Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
				event_location_icon.setTypeface(typeface);
				event_location_icon.setText(mContext.getResources().getString(R.string.icon_map_marker));
				event_timer_icon.setTypeface(typeface);
				event_timer_icon.setText(mContext.getResources().getString(R.string.icon_clock));
				event_calendar_icon.setTypeface(typeface);
				event_calendar_icon.setText(mContext.getResources().getString(R.string.icon_calendar));
				
				// Any value other than empty or "null" is shown and made clickable. A server value
				// of exactly "No Location", in any case, is then disabled the same way as a
				// missing one.
				if (!TextUtils.isEmpty(object.getString("Location"))
						&& !object.getString("Location").isEmpty()
						&& !object.getString("Location").equalsIgnoreCase("null")
						&& !object.getString("Location").equalsIgnoreCase(null)) {
					event_location.setText(object.getString("Location"));
					event_location.setClickable(true);
					event_location.setEnabled(true);
					if(event_location.getText().toString().equalsIgnoreCase("No Location"))			
					{
						event_location.setClickable(false);
						event_location_icon.setClickable(false);
						event_location.setEnabled(false);
						event_location_icon.setEnabled(false);
							
					}
					((MoozUpApplication) mContext
							.getApplicationContext())
							.setEvent_location(object.getString("Location"));
				} else {
					event_location.setText("No Location");
					event_location_icon.setClickable(false);
					event_location.setClickable(false);
					event_location.setEnabled(false);
					event_location_icon.setEnabled(false);
					((MoozUpApplication) mContext
							.getApplicationContext())
							.setEvent_location("No Location");

				}

				// Uses FeedbackRating from the first EventFeedback entry. This setRating reaches
				// the rating listener with fromUser false.
				if (object.getJSONArray("EventFeedback").length() > 0)
					eventRating.setRating(object.getJSONArray("EventFeedback")
							.getJSONObject(0).getInt("FeedbackRating"));
				// Only StartTime is checked; EndTime is lower-cased and joined to it as it is.
				if (!object.getString("StartTime").isEmpty()
						&& !object.getString("StartTime").equalsIgnoreCase(
								"null")
						&& !object.getString("StartTime").equalsIgnoreCase(
								null))
					eventScheduleTime.setText(object.getString("StartTime")
							.toLowerCase()
							+ " - "
							+ object.getString("EndTime").toLowerCase());
				if (!TextUtils.isEmpty(object.getString("Description"))
						&& !object.getString("Description").isEmpty()
						&& !object.getString("Description").equalsIgnoreCase(
								"null")
						&& !object.getString("Description").equalsIgnoreCase(
								null)) {
					// Description is rendered as HTML.
					eventDescription.setText(Html.fromHtml(object.getString("Description")));
				} else
					eventDescription.setText("");
				// The feed, people and partners sections stay visible only outside login mode and
				// when IsMyEventOrCommunity is true. Otherwise they and the feedback area are
				// hidden and the application flag is set to false.
				if (!((MoozUpApplication) mContext
						.getApplicationContext()).isLoginMode()
						&& object.getBoolean("IsMyEventOrCommunity"))
					((MoozUpApplication) mContext
							.getApplicationContext()).setMyEventOrGroup(true);
				else {
					cp.feedline.setVisibility(View.GONE);
					cp.peopleline.setVisibility(View.GONE);
					cp.partnersline.setVisibility(View.GONE);
					feedback_layout.setVisibility(View.GONE);
					((MoozUpApplication) mContext
							.getApplicationContext()).setMyEventOrGroup(false);
				}
				
				((MoozUpApplication) mContext
						.getApplicationContext()).setIsConferenceOrCommunity(object.getString("IsConferenceOrCommunity").trim());
				// Both checks decide the final visibility. For any value other than exactly
				// "Community", the second else makes feedback, date and location visible again,
				// overriding the hide done in the ownership check. Only an exact match also hides
				// the agenda line.
				if(((MoozUpApplication) mContext
						.getApplicationContext()).getIsConferenceOrCommunity().equalsIgnoreCase("Community")){
					 
					feedback_layout.setVisibility(View.GONE);
					date_and_time_layout.setVisibility(View.GONE);					
					location_layout.setVisibility(View.GONE);					
				}else{
					feedback_layout.setVisibility(View.VISIBLE);
					date_and_time_layout.setVisibility(View.VISIBLE);					
					location_layout.setVisibility(View.VISIBLE);					
				}
				if( ((MoozUpApplication) mContext
						.getApplicationContext()).getIsConferenceOrCommunity().equals("Community")){
					cp.agendaline.setVisibility(View.GONE);
					feedback_layout.setVisibility(View.GONE);
					date_and_time_layout.setVisibility(View.GONE);	
					location_layout.setVisibility(View.GONE);	
						
				}else{
					feedback_layout.setVisibility(View.VISIBLE);
					date_and_time_layout.setVisibility(View.VISIBLE);
					location_layout.setVisibility(View.VISIBLE);	
				}
				ChooseAnEvent.adapter.notifyDataSetChanged();
				
				((MoozUpApplication) mContext
						.getApplicationContext()).setFb_public_id(object.getString("FaceBookId").trim());
				((MoozUpApplication) mContext
						.getApplicationContext()).setTw_public_id(object.getString("TwitterId").trim());
				
				// Runs after visibility is set, so its updates to the settings array take effect
				// on the next onCreateView, not in this pass.
				eventlevelsettings(object);

				ChooseAnEvent.event_active_flag = true;
				ChooseAnEvent.adapter.notifyDataSetChanged();
				// Lets the user rate again after a load; the rating listener disabled it after the
				// last post.
				eventRating.setEnabled(true);
			} else if (((JSONObject) obj).has("PostEventFeedBackResult")) {
				if (comment != null)
					if (comment.getText().toString().trim().length() > 0) {
						JSONObject jObject = new JSONObject(
								((JSONObject) obj)
										.getString("PostEventFeedBackResult"));
						new CustomToastMessageClass(mContext, jObject
								.getString("message"));
						comment.setText("");
						dialog.cancel();
					}
				addOrUpdateRecord();
			}

			// Reached for both known response shapes and for unknown ones; an exception above
			// skips it and leaves the spinner running.
			swipeView.setRefreshing(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when EventFeatureSettings is a non-empty array, and stores ConferenceName in
	 * preferences first. Indices written: Agenda 2, NewsFeed 3, Directory 4, Partners 5, Meetings
	 * 6, LeaderBoard 9, Chat 10, Ask 11 and 12. Starred and Networking set flags only. An entry
	 * without FeatureName or IsShow throws, which stops the loop and skips the fragment index and
	 * adapter refresh.
	 */
	private static void eventlevelsettings(JSONObject jsonObject) {

		try {
			if (jsonObject.has("EventFeatureSettings") && jsonObject.getJSONArray("EventFeatureSettings").length() > 0) {
			JSONArray array = jsonObject.getJSONArray("EventFeatureSettings");
			SharedPreferences.Editor ed = MoozUpApplication.get_SP(mContext).edit();
			ed.putString("ConferenceName",
					jsonObject.getString("ConferenceName"));
			ed.commit();
			for (int k = 0; k < array.length(); k++) {
				// This local shadows the static conference object, which the loop leaves
				// unchanged.
				JSONObject object = array.getJSONObject(k);
				switch (object.getString("FeatureName")) {

				case "Agenda":
					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(2, false);

					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(2, true);
					}
					break;
				case "NewsFeed":

					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(3, false);

					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(3, true);
					}
					break;
				case "Directory":

					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(4, false);
					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(4, true);
					}
					break;
				case "Partners":

					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(5, false);
					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(5, true);
					}
					break;
				case "LeaderBoard":

					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(9, false);
					} else { 
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(9, true);
					}
					break;
				case "Chat":
					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(10, false);
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setChatingActive(false);
					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(10, true);

						((MoozUpApplication) mContext
								.getApplicationContext())
								.setChatingActive(true);
					}
					break;
				case "Ask":
					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(11, false);
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(12, false);
					} else{
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(11, true);
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(12, true);
					}
					break;
				case "Starred":

					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setStaredActive(false);
					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setStaredActive(true);
					}
					break;
				case "Meetings":
					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setMeetingRequestActive(false);
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(6, false);
					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setMeetingRequestActive(true);
						((MoozUpApplication) mContext
								.getApplicationContext())
								.getSettings_array().set(6, true);
					}
					break;
				case "Networking":
					if (!object.getBoolean("IsShow")) {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setNetworkRequestActive(false);
					} else {
						((MoozUpApplication) mContext
								.getApplicationContext())
								.setNetworkRequestActive(true);
					}
					break;
				// Any unlisted feature name clears indices 7 and 8; nothing in this method sets
				// them true.
				default:
					((MoozUpApplication) mContext
							.getApplicationContext()).getSettings_array().set(
							7, false);
					((MoozUpApplication) mContext
							.getApplicationContext()).getSettings_array().set(
							8, false);
					break;
				}
			}
			((MoozUpApplication) mContext
					.getApplicationContext()).setFragment_index(1);	
			ChooseAnEvent.adapter.notifyDataSetChanged();
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
