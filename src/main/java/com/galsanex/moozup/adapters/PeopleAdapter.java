/*
 * Shows people in an expandable list whose group headers are shrunk to a hidden one-pixel row, so
 * only the person rows are visible. Each row shows a name, a company text, an avatar and a star.
 * Tapping the row opens MyProfile2, and tapping the star sends an AddPersonToStared request
 * through Task. Expanding a group collapses every other group and puts its label in the action
 * bar. filterData rebuilds both lists from PeopleFragment's static full lists on each call, then
 * narrows them to people whose name matches the query and toggles the fragment's views.
 */
package com.galsanex.moozup.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.PeopleFragment;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.P_Util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleAdapter extends BaseExpandableListAdapter {

	/**
	 * Static scratch values for filterData; they keep their contents between items and between
	 * calls.
	 */
	static String firstName, lastName, lowerQuery;
	/**
	 * Static and set to the current group's list on each child bind; the row and star listeners
	 * read it when tapped, not when bound.
	 */
	public static ArrayList<P_Util> child;

	private Context context;
	public static ImageLoader imgLoader = null;
	private Typeface roboto_Regular, roboto_Medium;
	private LayoutInflater inflater;
	private ArrayList<String> parentItems;
	/**
	 * Group and child of the last star tap, written after the request has been started.
	 */
	public static int groupIndex, childIndex;
	private int lastPosition = -1;
	private ArrayList<Object> childItems;

	public PeopleAdapter(ArrayList<String> peopleParentList,
			ArrayList<Object> peopleChildList,Context con) {
		context = con;
		this.parentItems = peopleParentList;
		this.childItems = peopleChildList;
		imgLoader = new ImageLoader(context, R.drawable.dfl_user);
		roboto_Regular = Typeface
				.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		roboto_Medium = Typeface
				.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
	}

	@Override
	public int getGroupCount() {

		return parentItems.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null childItems gives zero children; a non-null list must still hold an entry for
		// every group index.
		if(childItems!=null){
			return ((ArrayList<P_Util>) childItems.get(groupPosition))
				.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Returns the P_Util at that position, unlike getGroup, which returns null.
		return ((ArrayList<P_Util>) childItems.get(groupPosition)).get(childPosition);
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

	class ParentViewHolder {

		TextView groupText;
		ImageView imgExpandCollapse;

		public ParentViewHolder(View _item) {

			groupText = (TextView) _item.findViewById(R.id.textViewGroupName);
			groupText.setTypeface(roboto_Medium);
			imgExpandCollapse = (ImageView) _item
					.findViewById(R.id.group_indicator);
		}
	}

	class ChildViewHolder {
		CircularImageView civ;
		TextView textView_1, textView_2;
		ImageView stared;
		
		public ChildViewHolder(View _item) {
			civ = (CircularImageView) _item.findViewById(R.id.people_childImage);
			textView_1 = (TextView) _item
					.findViewById(R.id.people_textViewChild_1);
			textView_2 = (TextView) _item
					.findViewById(R.id.people_textViewChild_2);
			textView_2.setTypeface(roboto_Regular);
			stared=(ImageView) _item.findViewById(R.id.people_addto_stared);
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.people_items, parent, false);
			mViewHolder = new ChildViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// A failed read or cast is only printed, and child then keeps the list from the previous
		// bind.
		try {
			
			 child = (ArrayList<P_Util>) childItems
					.get(groupPosition);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Html.fromHtml renders the first name plain and the last name bold, e.g. "Ana" and "Diaz"
		// become "Ana <b>Diaz</b>".
		mViewHolder.textView_1.setText(Html.fromHtml(child.get(childPosition).get_Name() + " <b>"+child.get(childPosition).getL_Name()+"</b>"));
		
		// Both placeholder spellings for a missing company are shown as blank text.
		if(child.get(childPosition).get_Desing().equals("No CompanyName") || child.get(childPosition).get_Desing().equals("No Company Name") || child.get(childPosition).get_Desing().equals(null)){
		mViewHolder.textView_2.setText("");
		}else{
		mViewHolder.textView_2.setText(child.get(childPosition).get_Desing());
		}
		
		// The path must be non-null, non-empty and not the literal "null"; in every other case the
		// avatar is reset to dfl_user.
		if (child.get(childPosition).get_iPath() != null && !child
				.get(childPosition).get_iPath().isEmpty() && !child
				.get(childPosition).get_iPath().toString().equalsIgnoreCase("null")) {
			
			imgLoader.DisplayImage(child.get(childPosition).get_iPath(),
					mViewHolder.civ);
		} else {
			mViewHolder.civ.setImageResource(R.drawable.dfl_user);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(context, MyProfile2.class);
				i.putExtra("USER_ID", Long.toString(child.get(childPosition).get_uid()));
				context.startActivity(i);
				
			}

		});
		
		
		
		
		// Hides the star on the signed-in user's own row. The uid and the stored PKPersonId (0 if
		// absent) are compared as decimal strings, e.g. 42 and 42 both give "42". INVISIBLE keeps
		// the star's space, so rows stay aligned.
		if(Long.toString(child.get(childPosition).get_uid()).equals(Integer.toString(MoozUpApplication.get_SP(context.getApplicationContext()).getInt("PKPersonId", 0)))){
		mViewHolder.stared.setVisibility(View.INVISIBLE);
		}else{
		mViewHolder.stared.setVisibility(View.VISIBLE);
		}
		
		
		
		
		// The star is redrawn from the item's stared flag on every bind, so a recycled row shows
		// the state of its new item.
		if(child.get(childPosition).isStared()){
		     mViewHolder.stared.setImageDrawable(context.getResources().getDrawable(R.drawable.star_true));
		}else{
			 mViewHolder.stared.setImageDrawable(context.getResources().getDrawable(R.drawable.star_false));
			}
		// A final copy lets the anonymous listener reach this row's holder.
		final ChildViewHolder holder = mViewHolder;
		
		
		mViewHolder.stared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				JSONObject req_Obj = new JSONObject();
				
				try {
					// Without Wi-Fi or mobile data nothing is sent and only a toast is shown.
					if (InternetStatus.isWifiOrMobileConnected(context)){
					// Credentials and the event id come from shared preferences, with "" and "0"
					// as fallbacks.
					req_Obj.put("username", MoozUpApplication.get_SP(context).getString("username", "").toString());
					req_Obj.put("password", MoozUpApplication.get_SP(context).getString("password", "").toString());
					req_Obj.put("conferenceid", MoozUpApplication.get_SP(context).getString("EVENT_ID", "0"));
					req_Obj.put("favoritepersonid",Long.toString(child.get(childPosition).get_uid()));
					
					// Task receives the "AddPersonToStared" method name and the
					// "MoozupServiceV1.svc/" path. The icon below flips right after execute,
					// before any reply arrives, and only the icon changes; the item's stared flag
					// is not changed here.
					Task task = new Task(context,req_Obj,"AddPersonToStared","MoozupServiceV1.svc/");
					task.execute();
					
					groupIndex = groupPosition;
					childIndex = childPosition;
					
					if(child.get(childPosition).isStared()){
					    holder.stared.setImageDrawable(context.getResources().getDrawable(R.drawable.star_false));
					}
					else{
						 holder.stared.setImageDrawable(context.getResources().getDrawable(R.drawable.star_true));
						}
					}
					
					else{
						new CustomToastMessageClass(context,"Check Your Internet Connection");	
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		ParentViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.people_parent, parent,
					false);
			mViewHolder = new ParentViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ParentViewHolder) convertView.getTag();
		}
		mViewHolder.groupText.setText(parentItems.get(groupPosition));

		if (isExpanded) {
			mViewHolder.imgExpandCollapse
					.setImageResource(R.drawable.agenda_down_arrow);
		} else {
			mViewHolder.imgExpandCollapse
					.setImageResource(R.drawable.agenda_right_arrow);
		}
		
		// The one-pixel height together with GONE hides every header, so the list shows only the
		// child rows.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        convertView.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Keeps a single group open by collapsing every other index up to
	 * PeopleFragment.peopleAdapter's group count, then shows the opened group's label as the
	 * action-bar title. The context must be an Activity.
	 */
	public void onGroupExpanded(final int groupPosition) {
		super.onGroupExpanded(groupPosition);
		int len = PeopleFragment.peopleAdapter.getGroupCount();

		for (int i = 0; i < len; i++) {
			if (i != groupPosition) {
				PeopleFragment.expandableList.collapseGroup(i);
			}
		}
		TextView tv = (TextView) ((Activity) context).findViewById(R.id.actionbar_title);
		tv.setText(parentItems.get(groupPosition));
		
	}

	/**
	 * Collapsing a group resets the action-bar title to "Directory".
	 */
	public void onGroupCollapsed(final int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		
		TextView tv_title=(TextView)((Activity) context).findViewById(R.id.actionbar_title);
				tv_title.setText("Directory");
	
	}
	
	/////////////////////////////Search
	ArrayList<String> temp_Parent_Array = null;
	ArrayList<Object> temp_Child_Array = null;
	/**
	 * Matches people by first or last name. An empty query restores the fragment's full lists and
	 * shows the swipe view.
	 */
	@SuppressLint("DefaultLocale")
	public void filterData(String query) {
		
		if(query.isEmpty()){
			PeopleFragment.defaultLayout.setVisibility(View.GONE);PeopleFragment.swipeView.setVisibility(View.VISIBLE);
			parentItems = PeopleFragment.parentItems;
			childItems = PeopleFragment.childItems;
		}else{
			// search the whole directory, not the previous query's result
			parentItems = PeopleFragment.parentItems;
			childItems = PeopleFragment.childItems;

		temp_Parent_Array = new ArrayList<String>();
		temp_Child_Array = new ArrayList<Object>();
		// Each group c gets its own result list. A group is kept only if it has at least one
		// match, and its label is added at the same moment, so the two result lists stay paired by
		// index.
		for (int c = 0; c < childItems.size(); c++) {

			ArrayList<P_Util> temp_Putil_Array = new ArrayList<P_Util>();
			for(int sc = 0; sc < ((ArrayList<P_Util>) childItems.get(c)).size(); sc++) {
				
				// A blank first or last name skips its assignment, and the test below then uses
				// whatever value the static field already holds.
				if (((ArrayList<P_Util>) childItems.get(c)).get(sc)
						.get_Name().trim().length() > 0) {
					firstName = ((ArrayList<P_Util>) childItems.get(c)).get(sc)
							.get_Name().trim().toLowerCase();
				}
				if (((ArrayList<P_Util>) childItems.get(c)).get(sc)
						.getL_Name().trim().length() > 0) {
					lastName = ((ArrayList<P_Util>) childItems.get(c)).get(sc)
							.getL_Name().trim().toLowerCase();
				}
				// Matching ignores case because the query and both names are lowercased.
				lowerQuery = query.toLowerCase();

					try{
					// A substring test on either name comes first, then a check against the
					// whitespace-separated tokens of "first last". Example: query "jo" on Mary
					// Jones matches "jones"; the tokens are "mary" and "jones", and "jones"
					// contains "jo", so the person is added once before the break. A query with a
					// space, such as "ry jo", matches no name and no token.
					if (firstName.contains(lowerQuery) || lastName.contains(lowerQuery)) {
						
						String name = ((ArrayList<P_Util>) childItems.get(c)).get(sc)
								.get_Name()+" "+((ArrayList<P_Util>) childItems.get(c)).get(sc)
                                .getL_Name().toLowerCase().trim();
						List<String> tokens = new ArrayList<String>();
						StringTokenizer st =new StringTokenizer(name.toLowerCase());  
			            while(st.hasMoreElements()){
			            tokens.add(st.nextElement().toString());
			            }
					
						for(int i = 0 ; i < tokens.size() ; i++){
							if(tokens.get(i).contains(query.toLowerCase())){
								
								Log.e("jordan","string- jordan "+tokens.get(i));
							temp_Putil_Array.add(((ArrayList<P_Util>) childItems.get(c)).get(sc));
							break;
							}
						}
						
					}
					
					
		
		}catch(Exception e){
			// An exception for one person, such as a null name, is printed and that person is left
			// out.
			e.printStackTrace();
		}
				
				
				
			}
			
			if(temp_Putil_Array.size() > 0){
				temp_Child_Array.add(temp_Putil_Array);
				temp_Parent_Array.add(parentItems.get(c));
				}
			
		}
		
		// On a match the adapter switches to the filtered lists. With no match it keeps the full
		// lists set above, writes "No data found" to the fragment's message and shows the default
		// layout in place of the swipe view.
		if(temp_Parent_Array.size() > 0 && temp_Child_Array.size() > 0){
			PeopleFragment.defaultLayout.setVisibility(View.GONE);PeopleFragment.swipeView.setVisibility(View.VISIBLE);
		parentItems = temp_Parent_Array;
		childItems = temp_Child_Array;
		}else{
			PeopleFragment.no_internet.setText("No data found");
			PeopleFragment.swipeView.setVisibility(View.GONE);PeopleFragment.defaultLayout.setVisibility(View.VISIBLE);
			
		}
		
		
		
		}
		
		// Runs in every branch, so the list redraws from whichever lists are now set.
		notifyDataSetChanged();
	}
	
}
