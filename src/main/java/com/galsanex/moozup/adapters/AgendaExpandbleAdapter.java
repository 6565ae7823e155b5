/*
 * Backs an expandable agenda list in which each group is a date string from
 * MoozUpApplication.agendaDatesList, and its children are the AgendaObject sessions stored in
 * MoozUpApplication.mainAgenda_HM under that same string. Counts and row contents are read from
 * these static collections at bind time, so the adapter keeps no copy and the list and map must
 * stay in step. Each child row shows the session's times, title, speakers and location. It colours
 * a status dot by comparing the session date and end time with the current time. A row click opens
 * a detail screen, and the add icon sends an add/delete request through Task. Expanding a group
 * collapses every other group through AgendaFragment's static adapter and list.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.AgendaSecondIntent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.AgendaFragment;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.objects.AgendaObject;
import com.galsanex.moozup.utils.CustomAlertDialogClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaExpandbleAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * These are set just before the icon is swapped when an add/delete request is sent, and they
	 * hold the group and child position of that session; the shown code only writes them.
	 */
	public static int temp_groupPostion;
	public static int temp_childPosition;

	public AgendaExpandbleAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public int getGroupCount() {
		// There is one group per date string, and the same string is the key into mainAgenda_HM.
		return MoozUpApplication.agendaDatesList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Rows look their data up by position in the static collections, so getGroup returns null
		// and every id is 0, which hasStableIds declares as unstable.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {	
		// View holder pattern: the layout is inflated and its views looked up once, then the
		// holder is cached in the view's tag and reused when the list recycles the view.
		ParentViewHolder mViewHolder =null;
		if(convertView==null){
			convertView =inflater.inflate(R.layout.agenda_parent_item, parent, false);
			mViewHolder = new ParentViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ParentViewHolder) convertView.getTag();
		}
		mViewHolder.groupText.setText(MoozUpApplication.agendaDatesList.get(groupPosition));
		// The arrow is set on every bind because a recycled header may come from a group in the
		// other state.
		if (isExpanded) {
			mViewHolder.imgExpandCollapse.setImageResource(R.drawable.agenda_down_arrow);
		} else {
			mViewHolder.imgExpandCollapse.setImageResource(R.drawable.agenda_right_arrow);
		}
		return convertView;
	}

	class ParentViewHolder{
		TextView groupText;
		ImageView imgExpandCollapse; 
		public ParentViewHolder(View itemView) {
			super();
			groupText =(TextView)itemView.findViewById(R.id.agend_date_of_session);
			imgExpandCollapse = (ImageView)itemView.findViewById(R.id.agenda_group_indicator);
		}
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Precondition: every date in agendaDatesList needs a list in mainAgenda_HM, otherwise the
		// get returns null and size() throws.
		return MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(groupPosition)).size();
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


		ChildViewHolder mViewHolder =null;
		if(convertView==null){
			convertView =inflater.inflate(R.layout.agenda_list_item, parent, false);
			mViewHolder = new ChildViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ChildViewHolder) convertView.getTag();
		}

		// This is the same date-keyed lookup as getChildrenCount, and the row is picked by
		// childPosition.
		final AgendaObject object=MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(groupPosition)).get(childPosition);

		// A text field is shown only when its value is non-empty and not the literal text "null";
		// otherwise it is set to GONE so a recycled row doesn't keep old text. For example, a
		// start time of "10:00 AM" is shown as "10:00 am to".
		if(!object.getStartTime().isEmpty()&&!object.getStartTime().equals(null)&& !object.getStartTime().equals("null")){
			mViewHolder.textView_1.setText(object.getStartTime().toLowerCase()+" to");
			mViewHolder.textView_1.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.textView_1.setVisibility(View.GONE);
		}
		if(!object.getEndTime().isEmpty()&&!object.getEndTime().equals(null)&& !object.getEndTime().equals("null")){
			mViewHolder.textView_3.setText(object.getEndTime().toLowerCase());
			mViewHolder.textView_3.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.textView_3.setVisibility(View.GONE);
		}
		if(!object.getTitle().isEmpty()&&!object.getTitle().equals(null)&& !object.getTitle().equals("null")){
			mViewHolder.textView_4.setText(object.getTitle());
			mViewHolder.textView_4.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.textView_4.setVisibility(View.GONE);
		}

		// Speakers are joined with ", " after "by ": Ann Lee and Bo Kim give "by Ann Lee, Bo Kim".
		// A non-null empty list still shows the bare "by ".
		String speakersName="by ";
		if(object.getSpeakers()!=null){
			for(int i=0;i<object.getSpeakers().size();i++){
				speakersName = speakersName + (i > 0 ? ", " : "") + object.getSpeakers().get(i).getFirstName()+" "+object.getSpeakers().get(i).getLastName();
			}
			mViewHolder.textView_5.setText(speakersName);
			mViewHolder.textView_5.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.textView_5.setVisibility(View.GONE);
		}

		if(!object.getLocation().isEmpty()&&!object.getLocation().equals(null)&& !object.getLocation().equals("null")){
			mViewHolder.textView_6.setText(object.getLocation());
			mViewHolder.textView_6.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.textView_6.setVisibility(View.GONE);
		}
		// Formatting and re-parsing the current time with "hh:mm a" strips the date, so nowTime
		// and endTime share the same base day and before() compares time of day only. The date
		// round trip through "EEEE, d MMMM yyyy" strips the time, so today can equal the group's
		// date string. Example: a session today ending at 11:30 am gives a green dot and blue
		// times at 10:15 am, and a red dot and grey times at 12:00 pm.
		try {

			String cTime = new SimpleDateFormat("hh:mm a").format(new Date());
			Date nowTime = new SimpleDateFormat("hh:mm a").parse(cTime);
			Date endTime = new SimpleDateFormat("hh:mm a").parse(object.getEndTime());
			String todaysDate = new SimpleDateFormat("EEEE, d MMMM yyyy").format(new Date());
			Date today=new SimpleDateFormat("EEEE, d MMMM yyyy").parse(todaysDate);
			Date sessionDay=new SimpleDateFormat("EEEE, d MMMM yyyy").parse(MoozUpApplication.agendaDatesList.get(groupPosition)) ;
			// Dates earlier than today fall into the second branch (red, grey) and later dates
			// into the third (green, blue).
			if (today.compareTo(sessionDay)==0)
			{
				if (nowTime.before(endTime))
				{
					mViewHolder.agenda_session_status.setImageResource(R.drawable.agenda_circle_green);
					mViewHolder.textView_1.setTextColor(Color.parseColor("#1676bc"));
					mViewHolder.textView_3.setTextColor(Color.parseColor("#1676bc"));
				} else 
				{
					mViewHolder.agenda_session_status.setImageResource(R.drawable.agenda_circle_red);
					mViewHolder.textView_1.setTextColor(Color.parseColor("#737373"));
					mViewHolder.textView_3.setTextColor(Color.parseColor("#737373"));
				}
			} else if ( today.compareTo(sessionDay)>0 )
			{
				mViewHolder.agenda_session_status.setImageResource(R.drawable.agenda_circle_red);
				mViewHolder.textView_1.setTextColor(Color.parseColor("#737373"));
				mViewHolder.textView_3.setTextColor(Color.parseColor("#737373"));
			} else if ( today.compareTo(sessionDay)<0 )
			{
				mViewHolder.agenda_session_status.setImageResource(R.drawable.agenda_circle_green);
				mViewHolder.textView_1.setTextColor(Color.parseColor("#1676bc"));
				mViewHolder.textView_3.setTextColor(Color.parseColor("#1676bc"));
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// When the current event or group isn't the user's own, the add icon is hidden and
		// disabled and the row itself is disabled; nothing in this method turns them back on for a
		// recycled view.
		if(((MoozUpApplication)mContext.getApplicationContext()).isMyEventOrGroup()==false){
			mViewHolder.addto_my_agenda.setVisibility(View.INVISIBLE);
			mViewHolder.addto_my_agenda.setEnabled(false);
			convertView.setEnabled(false);
		}
		// The click handler re-reads the session from the static map at click time using the
		// captured positions. The speaker list (null when there are none) goes through the
		// application object, not the intent.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				Intent agendasecondIntent = new Intent(mContext, AgendaSecondIntent.class);
				AgendaObject tempAgendaObject=MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(groupPosition)).get(childPosition);
				
				// Only plain values travel as extras, read from the session looked up at click
				// time.
				agendasecondIntent.putExtra("sTime", tempAgendaObject.getStartTime());
				agendasecondIntent.putExtra("id", tempAgendaObject.getPKNewsAndEventsId());
				agendasecondIntent.putExtra("endTime", tempAgendaObject.getEndTime());
				agendasecondIntent.putExtra("summary", tempAgendaObject.getSummary());
				agendasecondIntent.putExtra("title",tempAgendaObject.getTitle());
				agendasecondIntent.putExtra("location", tempAgendaObject.getLocation());
				agendasecondIntent.putExtra("IsPersonalAgenda", tempAgendaObject.getIsInPersonalAgenda());
				agendasecondIntent.putExtra("rating", tempAgendaObject.getSessionRating());

				
						((MoozUpApplication)mContext.getApplicationContext()).setTempSpeakerObject(tempAgendaObject.getSpeakers());//ArrayList of Speakers Objects
						
						mContext.startActivity(agendasecondIntent) ;

			    }catch(Exception e){
			    	e.printStackTrace();
			    }
			}
		});
		// This is a final copy so the anonymous listener below can reach the bound row's views.
		final ChildViewHolder holder=mViewHolder;

		mViewHolder.addto_my_agenda.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// The request body takes its credentials, event id and person id from shared
					// preferences, with "", "0" and 0 as defaults when missing, and sends the
					// session id as a string.
					AgendaObject tempAgendaObject=MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(groupPosition)).get(childPosition);
					JSONObject req_Obj=new JSONObject();
					req_Obj.put("username",MoozUpApplication.get_SP(mContext).getString("username", ""));
					req_Obj.put("password",MoozUpApplication.get_SP(mContext).getString("password", ""));
					req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
					req_Obj.put("personid", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
					req_Obj.put("SessionId", Integer.toString(tempAgendaObject.getPKNewsAndEventsId()));
					// When online, the progress flag is raised before the Task is started. The
					// positions are then recorded, and the icon is swapped according to the
					// session flag captured at bind time, without waiting for the response.
					if(InternetStatus.isWifiOrMobileConnected(mContext)){

						((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
						new Task(mContext, req_Obj, "adddeletesessiontomyagenda", "MoozupServiceV1.svc/").execute();
						temp_groupPostion=groupPosition;
						temp_childPosition=childPosition;
						if(object.getIsInPersonalAgenda())
							holder.addto_my_agenda.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_agenda_remove));
						else
							holder.addto_my_agenda.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_agenda_add));
					}else{

						// Without a Wi-Fi or mobile connection, only an alert is shown and no
						// request or icon change happens.
						new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection",0 );
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// This sets the starting icon from the session's personal-agenda flag on every bind, so
		// recycled rows don't carry another session's icon.
		if(object.getIsInPersonalAgenda())
			mViewHolder.addto_my_agenda.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_agenda_add));
		else
			mViewHolder.addto_my_agenda.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_agenda_remove));
		return convertView;
	}


	class ChildViewHolder{
		TextView	textView_1;
		TextView   textView_3;
		TextView   textView_4;
		TextView   textView_5;
		TextView   textView_6;
		ImageView  agenda_session_status;
		ImageView  addto_my_agenda; 

		public ChildViewHolder(View item) {
			super();
			textView_1 =(TextView)item.findViewById(R.id.textView1);
			textView_3 =(TextView)item.findViewById(R.id.textView3);
			textView_4 =(TextView)item.findViewById(R.id.textView4);
			textView_5 =(TextView)item.findViewById(R.id.textView5);
			textView_6 =(TextView)item.findViewById(R.id.textView6);
			agenda_session_status = (ImageView)item.findViewById(R.id.agenda_session_status);
			addto_my_agenda = (ImageView)item.findViewById(R.id.agenda_addagenda);

		}
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; row and icon clicks are handled by the listeners set
		// in getChildView instead.
		return false;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// The group count comes from the static AgendaFragment.adapter, which is expected to be
		// this adapter. Every other group is collapsed, so at most one stays open: with three
		// groups, expanding group 1 collapses groups 0 and 2.
		int len =AgendaFragment.adapter.getGroupCount();
		for(int i=0;i<len;i++){
			if(i!=groupPosition){
				AgendaFragment.expandableList.collapseGroup(i);
			} 
		}   
	}
}// AgendaExpandbleAdapter Class
