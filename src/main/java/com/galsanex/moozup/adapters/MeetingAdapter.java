/*
 * Lists meeting invitees from a list of JSON objects, showing each entry's "InviteeName" and
 * "designation" in a meeting_item row and reusing recycled rows.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.startupweekend.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> meeting_array = null;

	public MeetingAdapter(Context context, ArrayList<JSONObject> array) {

		this.context = context;
		this.meeting_array = array;
	}

	@Override
	public int getCount() {
		return meeting_array.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the JSON object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflation happens only when no recycled row is offered; otherwise the old row's views
		// are refilled.
		if (view == null) {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.meeting_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.meeting_Name);
		TextView designation = (TextView) view
				.findViewById(R.id.meeting_Designation);

		JSONObject meeting = meeting_array.get(position);

		// If "InviteeName" is missing, the designation is not set either, and a recycled row keeps
		// the text it showed before.
		try {
			name.setText(meeting.getString("InviteeName"));
			designation.setText(meeting.getString("designation"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

}
