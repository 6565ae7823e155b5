/*
 * Adapts a JSON array of approved questions to a ListView, one row per element. Each row shows a
 * running number and the item's Question text. getItem gives null and getItemId gives 0 for every
 * row.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.startupweekend.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rows of the Live Q&A list: the approved questions of one session (GetAllApprovedQuestions).
 * Each item carries its text under "Question", the key PostQuestion sends it with.
 */
public class QAListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray array;

	public QAListAdapter(Context context, JSONArray array) {
		this.array = array;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a null convertView inflates a new one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.qa_list_item, parent, false);
		}
		// Rows are numbered from their position, so position 0 shows "Q1) " before the question.
		// If reading the item fails, a recycled row keeps the text it showed before.
		try {
			((TextView) convertView.findViewById(R.id.qa_list_item_question)).setText("Q"
					+ (position + 1) + ") " + array.getJSONObject(position).getString("Question"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
