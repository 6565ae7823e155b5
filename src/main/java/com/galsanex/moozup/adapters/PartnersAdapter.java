/*
 * Feeds an expandable list of partners from two parallel lists: group headers come from a list of
 * label strings, and each group's rows come from the P_Util list at the same index. Each row shows
 * a name, a second text and an image loaded from the item's path, and tapping a row opens
 * CompanyDetails with that item's uid. Headers and rows reuse recycled views through holders kept
 * in each view's tag. Drawing a header asks PartnersFragment's static list to expand that group,
 * so groups stay open as they appear.
 */
package com.galsanex.moozup.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.CompanyDetails;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.PartnersFragment;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.P_Util;

import java.util.ArrayList;

public class PartnersAdapter extends BaseExpandableListAdapter {
	

	/**
	 * Group labels; index i here pairs with index i of childItems, so both lists must keep the
	 * same length and order.
	 */
	private ArrayList<String> parentItems;

	private Context context;
	private ArrayList<P_Util> child;
	/**
	 * Static, so every new adapter replaces the loader that all instances use; dfl_user is its
	 * placeholder image.
	 */
	public static ImageLoader imgLoader = null;
	private Typeface roboto_Regular, roboto_Medium;
	private LayoutInflater inflater;
	/**
	 * Holds one ArrayList<P_Util> per group, stored as Object and cast back on each read; an entry
	 * of any other type makes getChildrenCount throw ClassCastException.
	 */
	private ArrayList<Object> childItems;
	
	public PartnersAdapter(ArrayList<String> parents,
			ArrayList<Object> childern,Context con) {
		context = con;
		this.parentItems = parents;
		this.childItems = childern;
		Log.e("parents", parents.toString());
		Log.e("childs", childern.toString());

		imgLoader = new ImageLoader(context, R.drawable.dfl_user);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both fonts are read from the app's assets once, at construction; a missing font file
		// makes createFromAsset throw here rather than on the first bind.
		roboto_Regular = Typeface
				.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		roboto_Medium = Typeface
				.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

	}

	@Override
	public int getGroupCount() {

		return parentItems.size();
	}
	@SuppressWarnings("unchecked")
	@Override
	public int getChildrenCount(int groupPosition) {

		return ((ArrayList<P_Util>) childItems.get(groupPosition))
				.size();
	}

	/**
	 * getGroup and getChild return null and both id methods return 0; the view methods below read
	 * parentItems and childItems directly instead.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Built once per inflated header and stored in its tag, so a recycled header skips
	 * findViewById.
	 */
	class ParentViewHolder {

		TextView groupText;
		ImageView imgExpandCollapse;

		public ParentViewHolder(View _item) {

			groupText = (TextView) _item
					.findViewById(R.id.partner_textViewGroupName);
			groupText.setTypeface(roboto_Medium);
			imgExpandCollapse = (ImageView) _item
					.findViewById(R.id.partner_group_indicator);
		}
	}

	class ChildViewHolder {
		ImageView civ;
		TextView textView_1, textView_2;
		

		public ChildViewHolder(View _item) {
			civ = (ImageView) _item.findViewById(R.id.partner_childImage);
			textView_1 = (TextView) _item
					.findViewById(R.id.partner_textViewChild_1);
			textView_2 = (TextView) _item
					.findViewById(R.id.partner_textViewChild_2);
			textView_2.setTypeface(roboto_Regular);
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder mViewHolder;
		// A null convertView means no recycled row is available, so a new row is inflated with its
		// holder attached; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.partners_items, parent,
					false);
			mViewHolder = new ChildViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Instance field overwritten on every bind with the list of the group being drawn.
		child = (ArrayList<P_Util>) childItems
				.get(groupPosition);
		mViewHolder.textView_1.setText(child.get(childPosition).get_Name());
		mViewHolder.textView_2.setText(child.get(childPosition).get_Desing());
		
		// The image is loaded only for a non-null, non-empty path that is not the literal text
		// "null" in any case. Otherwise the row shows dfl_user, which also replaces an image left
		// from the row's earlier use.
		if (child.get(childPosition).get_iPath() != null && !child.get(childPosition).get_iPath().isEmpty() && !child.get(childPosition).get_iPath().equalsIgnoreCase("null")) {
			imgLoader.DisplayImage(child.get(childPosition).get_iPath(),
					mViewHolder.civ);
		} else {
			mViewHolder.civ.setImageResource(R.drawable.dfl_user);
			
		}

		// Bind this row's item so a later row of another group can't change it
		final P_Util item = child.get(childPosition);
		// The listener is replaced on every bind, so a recycled row opens the company it now
		// shows. The uid is sent as a decimal string extra, e.g. uid 17 becomes "17".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, CompanyDetails.class);
				i.putExtra("COMPANY_ID", Long.toString(item.get_uid()));
				context.startActivity(i);

			}

		});
		return convertView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		ParentViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.partner_parent, parent,
					false);
			mViewHolder = new ParentViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ParentViewHolder) convertView.getTag();
		}
		mViewHolder.groupText.setText(parentItems.get(groupPosition));

		// A down arrow marks an open group and a right arrow a closed one.
		if (isExpanded) {
			mViewHolder.imgExpandCollapse
					.setImageResource(R.drawable.agenda_down_arrow);
		} else {
			mViewHolder.imgExpandCollapse
					.setImageResource(R.drawable.agenda_right_arrow);
		}
		
		// Expands the group each time its header is drawn, so a group is open again whenever its
		// header is redrawn. PartnersFragment.expandableList must be set before the first bind.
		PartnersFragment.expandableList.expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps reach them only through the click listener set in
		// getChildView.
		return false;
	}

	public void onGroupExpanded(final int groupPosition) {
		super.onGroupExpanded(groupPosition);
		
	}

	/**
	 * Resets the action-bar title to "Sponsors". The context must be an Activity whose layout
	 * holds R.id.actionbar_title, or the cast or the setText call fails.
	 */
	public void onGroupCollapsed(final int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		
		TextView tv_title = (TextView) ((Activity) context).findViewById(R.id.actionbar_title);
		tv_title.setText("Sponsors");
		
	}
	

}
