/*
 * Lets the user pick event filters from spinners and send a filter query. onCreate wires the
 * search button and then requests the categories. onTaskComplete fills the public static string
 * arrays from the "GetEventCategoriesResult" reply and sets the spinner adapters. The click
 * handler reads those arrays by spinner position, so their order must match the adapters. A
 * "GetEventsBasedonFilterResult" reply is only shown raw in a toast.
 */
package com.bralevo.headstartmoozup;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.galsanex.moozup.adapters.OmicsCountryFilterAdapter;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OmicsEventsFilterActivity extends Activity implements
		AsyncTaskListener {

	private static Spinner omics_spinner_1, omics_spinner_2, omics_spinner_3,
			onics_spinner_4;
	private Button searchButton;
	/**
	 * Parallel to countyr_flag_array: index i of both comes from the same country entry, and
	 * spinner 1's positions index into them.
	 */
	public static String countyr_string_array[];
	public static String countyr_flag_array[];
	public static String subcategorys_string_array[];
	public static String subjects_string_array[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

		setContentView(R.layout.omics_event_filter_layout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						(getResources().getIdentifier("ACTIONBAR_BG",
								"drawable", getPackageName()))));
		getActionBar().setIcon(R.drawable.left_arrow);

		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		omics_spinner_1 = (Spinner) this.findViewById(R.id.omics_spinner_1);
		omics_spinner_2 = (Spinner) this.findViewById(R.id.omics_spinner_2);
		omics_spinner_3 = (Spinner) this.findViewById(R.id.omics_spinner_3);
		searchButton = (Button) this.findViewById(R.id.omics_searchButton);
		// Only spinners 1 and 2 are read. subcategoryid receives the CategoryName text at the
		// chosen position, while maincategoryid and subjectid are always sent empty.
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject req_Obj = new JSONObject();
				try {
					req_Obj.put("username", MoozUpApplication
							.get_SP(OmicsEventsFilterActivity.this)
							.getString("username", "").toString());
					req_Obj.put("password", MoozUpApplication
							.get_SP(OmicsEventsFilterActivity.this)
							.getString("password", "").toString());

					// Before the categories response has arrived, or with an empty list, a spinner
					// has no selection; its value is then sent empty.
					req_Obj.put(
							"country",
							omics_spinner_1.getSelectedItemPosition() < 0 ? "" : countyr_string_array[omics_spinner_1
									.getSelectedItemPosition()].trim());
					req_Obj.put("maincategoryid", "");
					req_Obj.put("subcategoryid",
							omics_spinner_2.getSelectedItemPosition() < 0 ? "" : subcategorys_string_array[omics_spinner_2
									.getSelectedItemPosition()].trim());
					req_Obj.put("subjectid", "");

					if (InternetStatus
							.isWifiOrMobileConnected(OmicsEventsFilterActivity.this)) {
						new Task(OmicsEventsFilterActivity.this, req_Obj,
								"GetEventsBasedonFilter",
								"MoozupServiceV1.svc/").execute();
					} else {
						new CustomToastMessageClass(
								OmicsEventsFilterActivity.this,
								"Check Your Internet Connection");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Requested last, after the listener is set, so a search made before the reply arrives
		// sends empty filter values.
		getEventCategories();
	}

	private void getEventCategories() {
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username", MoozUpApplication
					.get_SP(OmicsEventsFilterActivity.this)
					.getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication
					.get_SP(OmicsEventsFilterActivity.this)
					.getString("password", "").toString());
			if (InternetStatus
					.isWifiOrMobileConnected(OmicsEventsFilterActivity.this)) {
				new Task(OmicsEventsFilterActivity.this, req_Obj,
						"GetEventCategories", "MoozupServiceV1.svc/")
						.execute();
			} else {
				new CustomToastMessageClass(OmicsEventsFilterActivity.this,
						"Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskComplete(String response, boolean flag) {
		try {
			Object json = new JSONTokener(response).nextValue();
			// The result value is a string holding a JSON object, so it is parsed a second time. A
			// missing "countries", "subcategorys" or "subjects" throws a JSONException, which is
			// caught before any spinner is set.
			if (((JSONObject) json).has("GetEventCategoriesResult")) {
				org.json.JSONObject jobject = new org.json.JSONObject(
						((JSONObject) json).getString("GetEventCategoriesResult"));

				countyr_string_array = new String[jobject.getJSONArray("countries").length()];
				countyr_flag_array = new String[jobject.getJSONArray("countries").length()];
				subcategorys_string_array = new String[jobject.getJSONArray("subcategorys").length()];
				subjects_string_array = new String[jobject.getJSONArray("subjects").length()];
				// With 3 country entries, both country arrays have length 3, and entry i supplies
				// CountryName to the first array and CountryCode to the second.
				for (int i = 0; i < jobject.getJSONArray("countries").length(); i++) {
					countyr_string_array[i] = jobject.getJSONArray("countries")
							.getJSONObject(i).getString("CountryName");
					countyr_flag_array[i] = jobject.getJSONArray("countries")
							.getJSONObject(i).getString("CountryCode");
				}
				for (int i = 0; i < jobject.getJSONArray("subcategorys").length(); i++) {
					subcategorys_string_array[i] = jobject.getJSONArray(
							"subcategorys").getJSONObject(i)
							.getString("CategoryName");
				}
				for (int i = 0; i < jobject.getJSONArray("subjects").length(); i++) {
					subjects_string_array[i] = jobject.getJSONArray("subjects")
							.getJSONObject(i).getString("CategoryName");
				}

				// The country adapter receives only the count, while the other two adapters
				// display the string arrays directly.
				OmicsCountryFilterAdapter country_adapter = new OmicsCountryFilterAdapter(
						this, jobject.getJSONArray("countries").length());
				ArrayAdapter<String> subcategorys_adapter = new ArrayAdapter<String>(
						this, R.layout.custom_fb_category_item_layout,
						subcategorys_string_array);
				ArrayAdapter<String> subjects_adapter = new ArrayAdapter<String>(
						this, R.layout.custom_fb_category_item_layout,
						subjects_string_array);

				// An empty list hides its whole filter row; rows 1, 3 and 4 belong to spinners 1,
				// 2 and 3.
				if (jobject.getJSONArray("countries").length() > 0) {
					omics_spinner_1.setAdapter(country_adapter);
				} else {
					LinearLayout layout1 = (LinearLayout) this
							.findViewById(R.id.omics_filterlayout_1);
					layout1.setVisibility(View.GONE);
				}
				if (jobject.getJSONArray("subcategorys").length() > 0) {
					omics_spinner_2.setAdapter(subcategorys_adapter);
				} else {
					LinearLayout layout3 = (LinearLayout) this
							.findViewById(R.id.omics_filterlayout_3);
					layout3.setVisibility(View.GONE);
				}
				if (jobject.getJSONArray("subjects").length() > 0) {
					omics_spinner_3.setAdapter(subjects_adapter);
				} else {
					LinearLayout layout4 = (LinearLayout) this
							.findViewById(R.id.omics_filterlayout_4);
					layout4.setVisibility(View.GONE);
				}

			} else if (((JSONObject) json).has("GetEventsBasedonFilterResult")) {
				// The raw reply is toasted and no list is built from it.
				Toast.makeText(OmicsEventsFilterActivity.this, "" + response,
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
