/*
 * Feeds an expandable list of interest categories, where each group row shows a category name with
 * an arrow for its expanded state and each child row is a checkbox for one interest. Children come
 * from a list of per-group lists of InterestObject, cast where they are used. Checkbox state is
 * read from and written to MyProfile2.main_AL, a per-group list of per-child values in which a
 * non-zero entry holds the chosen interest id and 0 means unchecked. setInflater must run before
 * any row is built, since it supplies the inflater and fonts. Expanding a group collapses all
 * others through EditMyProfile.expand_List.
 */
package com.galsanex.moozup.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.EditMyProfile;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.objects.InterestObject;

import java.util.ArrayList;

public class InterestAreasAdapter extends BaseExpandableListAdapter {

	/**
	 * Stays null until setInflater runs, and both row builders use it without a check.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Each element is expected to be an ArrayList<InterestObject> holding the children of the
	 * group at the same index in parentItems.
	 */
	private ArrayList<Object> childItems;
	private ArrayList<String> parentItems;
	/**
	 * Reassigned to the current group's children on every getChildView call.
	 */
	private ArrayList<InterestObject> child;

	private Typeface roboto_Bold, roboto_Medium;

	public InterestAreasAdapter(ArrayList<String> parents,
			ArrayList<Object> children) {
		this.parentItems = parents;
		this.childItems = children;
	}

	/*
	 * Sets the inflater and loads the fonts
	 */
	public void setInflater(LayoutInflater inflater, Context ctx) {
		this.inflater = inflater;
		roboto_Bold = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Bold.ttf");

		roboto_Medium = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		/********* Child is an array at each position of groupPostion(Parent) ********/
		child = (ArrayList<InterestObject>) childItems.get(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interest_items, null);
		}

		final CheckBox child_cb = (CheckBox) convertView
				.findViewById(R.id.interest_child_checkBox);
		child_cb.setTypeface(roboto_Medium);
		child_cb.setText(child.get(childPosition).getInterestName());
		if (child.get(childPosition).isSet())
			child_cb.setChecked(true);
		else
			child_cb.setChecked(false);

		// A click listener is used rather than a check-change listener, so the setChecked calls
		// made while binding never write to main_AL. Checking interest id 12 in group 1, row 3
		// stores main_AL.get(1).set(3, 12), and unchecking it stores 0.
		child_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (child_cb.isChecked()) {
					MyProfile2.main_AL.get(groupPosition).set(
							childPosition,
							child.get(childPosition).getInterestId());
				} else {
					MyProfile2.main_AL.get(groupPosition).set(childPosition, 0);
				}
			}
		});

		// The selection state kept in MyProfile2.main_AL decides the final check state
		if ((Integer) MyProfile2.main_AL.get(groupPosition).get(childPosition) != 0)
			child_cb.setChecked(true);
		else
			child_cb.setChecked(false);

		return convertView;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interest_parent, null);
		}
		TextView parentText = (TextView) convertView
				.findViewById(R.id.interest_checkBox);
		parentText.setText(parentItems.get(groupPosition));
		parentText.setTypeface(roboto_Bold);
		ImageView imgExpandCollapse = (ImageView) convertView
				.findViewById(R.id.interest_group_indicator);
		if (isExpanded)
			imgExpandCollapse.setImageResource(R.drawable.down_arrow);
		else
			imgExpandCollapse.setImageResource(R.drawable.right_arrow);

		convertView.setSelected(true);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the size of the group's child list, so parentItems and childItems
		// must have the same length.
		return ((ArrayList<InterestObject>) childItems.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Collapses every other group, so at most one group stays open at a time.
		int len = getGroupCount();
		for (int i = 0; i < len; i++) {
			if (i != groupPosition) {
				EditMyProfile.expand_List.collapseGroup(i);
			}
		}
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
}
