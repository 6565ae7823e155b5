/*
 * Renders live-poll questions from the static JSON array, one row per poll, and fills each row's
 * option layout with radio rows for "single" polls and checkbox rows for every other type, each
 * with the option's percentage on a bar. A single-choice poll is submitted on the first tap.
 * Multi-choice selections collect option ids in multiOptionArray and are sent together from the
 * row's submit button. questionId records the poll being answered, so selections in another poll
 * are refused with a toast until the current one is sent or emptied. Requests go through Task to
 * "SubmitLivepoll" with credentials and event id from the app's shared preferences, and only while
 * a Wi-Fi or mobile connection is present.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePollsAdapter extends BaseAdapter {

	private LayoutInflater inflater, radia_inflater, checkbox_inflater;
	private View radioView, checkboxView;
	private Context mContext;
	/**
	 * Holds the row position of the last single-choice tap that got past the voted check, or of
	 * the last submit press.
	 */
	public static int listItemPosition = 0;
	/**
	 * Each poll object is read for "Question", "polltype", "IsVoted", "PollId" and an
	 * "objpolloption" array whose entries hold "PollOptions", "Percentage" and "Polloptionid".
	 * getCount reads it without a null check, so it must be set before the list is shown.
	 */
	public static JSONArray array;
	private Typeface roboto_Regular;
	/**
	 * PollId of the poll being answered, or 0 when none; one value shared by every row of this
	 * adapter.
	 */
	private int questionId = 0;
	/**
	 * Option ids of the multi-choice poll in progress, each stored with a trailing comma such as
	 * "7,". Constructing an adapter replaces the list with an empty one.
	 */
	public static ArrayList<String> multiOptionArray;

	public LivePollsAdapter(Context c) {
		mContext = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		radia_inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkbox_inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		multiOptionArray = new ArrayList<String>();
		roboto_Regular = Typeface.createFromAsset(c.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return array.length();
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
		ItemViewHolder viewHolder = null;
		// The holder is built once per inflated row and kept in the view's tag, so recycled rows
		// skip the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.live_poll_parent, parent,
					false);
			viewHolder = new ItemViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		try {
			final JSONObject object = array.getJSONObject(position);

			viewHolder.question.setText("Q" + (position + 1) + ") "
					+ object.getString("Question"));
			// A recycled row still holds the option views of the poll it showed before, so they
			// are removed before this poll's options are added.
			if (viewHolder.itemlayout.getChildCount() > 0) {
				viewHolder.itemlayout.removeAllViews();
			}

			if (object.getString("polltype").equalsIgnoreCase("single")) {
				for (int i = 0; i < object.getJSONArray("objpolloption")
						.length(); i++) {
					radioView = radia_inflater.inflate(
							R.layout.live_poll_radiobutton_item, parent, false);
					final JSONObject optionObject = object.getJSONArray(
							"objpolloption").getJSONObject(i);
					final RadioButton rb = (RadioButton) radioView
							.findViewById(R.id.live_poll_radioButton);

					ProgressBar pb = (ProgressBar) radioView
							.findViewById(R.id.live_poll_progressBar_1);
					TextView percentage = (TextView) radioView
							.findViewById(R.id.live_poll_textview_1);

					rb.setText(object.getJSONArray("objpolloption")
							.getJSONObject(i).getString("PollOptions"));
					pb.setProgress(optionObject.getInt("Percentage"));
					percentage.setText(Integer.toString(optionObject
							.getInt("Percentage")) + "%");

					// Once a poll is voted, a transparent drawable hides the radio circle and the
					// padding keeps the option text indented, leaving only the results visible.
					if (object.getBoolean("IsVoted")) {
						rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
						rb.setPadding(20, 0, 0, 0);
					}

					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								// One vote a poll: a voted poll, or one just voted on here, sends no other
								if (object.getBoolean("IsVoted")) {
									return;
								}
								// The first tap on any poll claims questionId. For example, with
								// questionId 0 a tap in poll 5 sets it to 5 and the vote is sent,
								// while a later tap in poll 8 gets the "Submit Previous Poll"
								// toast.
								if (questionId == 0) {
									questionId = object.getInt("PollId");
								}

								if (questionId == object.getInt("PollId")) {
									((MoozUpApplication) mContext
											.getApplicationContext())
											.setShow_progress(true);
									JSONObject jsonObject = new JSONObject();
									jsonObject
											.put("username",
													MoozUpApplication
															.get_SP(mContext)
															.getString(
																	"username",
																	"")
															.toString());
									jsonObject
											.put("password",
													MoozUpApplication
															.get_SP(mContext)
															.getString(
																	"password",
																	"")
															.toString());
									jsonObject
											.put("conferenceid",
													MoozUpApplication
															.get_SP(mContext)
															.getString(
																	"EVENT_ID",
																	"0"));
									jsonObject.put("pollid",
											Integer.toString(object
													.getInt("PollId")));
									jsonObject
											.put("polloptionid",
													Integer.toString(optionObject
															.getInt("Polloptionid")));
									jsonObject.put("deviceinfo", "");

									if (InternetStatus
											.isWifiOrMobileConnected(mContext)) {
										new Task(mContext, jsonObject,
												"SubmitLivepoll",
												"MoozupServiceV1.svc/")
												.execute();
										// The poll is released and marked voted only once the
										// request has started. Without a connection questionId
										// keeps this poll's id, so other polls stay blocked.
										questionId = 0;
										object.put("IsVoted", true);
									} else {
										new CustomAlertDialogClass(mContext,
												"Alert",
												"Check Your Internet Connection",
												0);
									}
								}

								else {
									new CustomToastMessageClass(mContext,
											"Submit Previous Poll");

									rb.setChecked(false);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached on every path except the early return for an already-voted
							// poll.
							listItemPosition = position;
						}
					});

					viewHolder.itemlayout.addView(radioView);
				}

				// Single-choice polls send on the tap itself, so their submit button is hidden.
				viewHolder.submit.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < object.getJSONArray("objpolloption")
						.length(); i++) {
					checkboxView = checkbox_inflater.inflate(
							R.layout.live_poll_checkbox_item, null);
					final JSONObject optionObject = object.getJSONArray(
							"objpolloption").getJSONObject(i);
					final CheckBox cb = (CheckBox) checkboxView
							.findViewById(R.id.live_poll_checkBox);
					ProgressBar pb = (ProgressBar) checkboxView
							.findViewById(R.id.live_poll_progressBar_2);
					TextView percentage = (TextView) checkboxView
							.findViewById(R.id.live_poll_textview_2);

					cb.setText(object.getJSONArray("objpolloption")
							.getJSONObject(i).getString("PollOptions"));
					pb.setProgress(optionObject.getInt("Percentage"));
					percentage.setText(Integer.toString(optionObject
							.getInt("Percentage")) + "%");

					// IsVoted belongs to the poll, so every pass of this loop sets the same submit
					// visibility.
					if (object.getBoolean("IsVoted")) {
						cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

						cb.setPadding(20, 0, 0, 0);

						viewHolder.submit.setVisibility(View.GONE);
					} else {
						viewHolder.submit.setVisibility(View.VISIBLE);
					}

					// Restore the selections of the poll currently being answered
					if (questionId == object.getInt("PollId")) {
						if (multiOptionArray.size() > 0) {
							for (int j = 0; j < multiOptionArray.size(); j++) {
								if (multiOptionArray.get(j).equals(
										Integer.toString(optionObject
												.getInt("Polloptionid"))
												+ ",")) {

									// Boxes are re-checked here before their listener is attached,
									// so restoring a selection does not add its id to
									// multiOptionArray a second time. With ["7,", "9,"] stored,
									// the boxes for options 7 and 9 come back checked and submit
									// is enabled in blue.
									cb.setChecked(true);
									viewHolder.submit.setEnabled(true);
									viewHolder.submit.setTextColor(Color
											.parseColor("#00afef"));
								}
							}
						}
					} else {
						// Every poll other than the one in progress gets a greyed, disabled submit
						// button.
						viewHolder.submit.setEnabled(false);
						viewHolder.submit.setTextColor(Color
								.parseColor("#dddddd"));
					}

					// A final copy is needed so the anonymous listeners can reach this row's
					// submit button.
					final ItemViewHolder holder = viewHolder;

					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								if (isChecked) {
									if (questionId == 0) {
										questionId = object.getInt("PollId");
									}

									if (questionId == object.getInt("PollId")) {
										multiOptionArray.add(Integer
												.toString(optionObject
														.getInt("Polloptionid"))
												+ ",");
										holder.submit.setEnabled(true);
										holder.submit.setTextColor(Color
												.parseColor("#00afef"));

									} else {
										holder.submit.setEnabled(false);
										holder.submit.setTextColor(Color
												.parseColor("#dddddd"));

										new CustomToastMessageClass(mContext,
												"Submit Previous Poll");
										cb.setChecked(false);
									}

								} else {
									// Unchecking removes the option's id, and when nothing is left
									// questionId returns to 0 so another poll can be answered.
									for (int i = 0; i < multiOptionArray.size(); i++) {
										if (multiOptionArray.get(i).equals(
												Integer.toString(optionObject
														.getInt("Polloptionid"))
														+ ",")) {
											multiOptionArray.remove(i);
										}
									}
									if (multiOptionArray.size() > 0) {
										holder.submit.setEnabled(true);
										holder.submit.setTextColor(Color
												.parseColor("#00afef"));
									} else {
										holder.submit.setEnabled(false);
										holder.submit.setTextColor(Color
												.parseColor("#dddddd"));

										questionId = 0;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

					// This listener is set again for each option, but every copy captures the same
					// poll and position, so the last one behaves like the others.
					viewHolder.submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (multiOptionArray.size() > 0) {
								// The stored ids are joined and the final comma is dropped, so
								// ["7,", "9,"] becomes "7,9," and then "7,9".
								String options = new String();
								for (int i = 0; i < multiOptionArray.size(); i++) {
									options += multiOptionArray.get(i);
								}
								// Drop the trailing separator
								options = options.substring(0,
										options.length() - 1);
								((MoozUpApplication) mContext
										.getApplicationContext())
										.setShow_progress(true);
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject
											.put("username",
													MoozUpApplication
															.get_SP(mContext)
															.getString(
																	"username",
																	"")
															.toString());
									jsonObject
											.put("password",
													MoozUpApplication
															.get_SP(mContext)
															.getString(
																	"password",
																	"")
															.toString());
									jsonObject
											.put("conferenceid",
													MoozUpApplication
															.get_SP(mContext)
															.getString(
																	"EVENT_ID",
																	"0"));
									jsonObject.put("pollid",
											Integer.toString(object
													.getInt("PollId")));
									jsonObject.put("polloptionid", options);
									jsonObject.put("deviceinfo", "");

									if (InternetStatus
											.isWifiOrMobileConnected(mContext)) {
										new Task(mContext, jsonObject,
												"SubmitLivepoll",
												"MoozupServiceV1.svc/").execute();
										// The selection and the claimed poll are released only
										// when the request has started, so an offline press keeps
										// them for a retry.
										multiOptionArray.clear();
										questionId = 0;
									} else {
										new CustomAlertDialogClass(mContext,
												"Alert",
												"Check Your Internet Connection",
												0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								new CustomToastMessageClass(mContext,
										"Select Your Choice");
							}
							listItemPosition = position;
						}
					});

					viewHolder.itemlayout.addView(checkboxView);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Item Holder Class
	 */
	private class ItemViewHolder {
		TextView question;
		Button submit;
		LinearLayout itemlayout;

		/**
		 * Looks up the row's views once and applies the question font, so each later bind only
		 * sets text and options.
		 */
		public ItemViewHolder(View item) {

			question = (TextView) item.findViewById(R.id.live_poll_question);
			question.setTypeface(roboto_Regular);
			itemlayout = (LinearLayout) item
					.findViewById(R.id.live_poll_options_layout);
			submit = (Button) item.findViewById(R.id.live_poll_submit);
		}
	}

}
