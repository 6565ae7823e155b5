/*
 * Renders a chat conversation from ChatingActivity.array, a static JSONArray read on every bind,
 * choosing per message between the sent and received bubble by its IsSent flag. Message text and
 * timestamp are HTML-escaped and then wrapped in bold and colour markup for Html.fromHtml.
 * sendMessage is static and uses the Context stored by the most recently built adapter, so an
 * adapter must exist before it is called. It posts the message through Task to
 * "sendSpecificMessage", or shows a toast when there is no connection.
 */
package com.galsanex.moozup.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChatingActivity;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatingAdapter extends BaseAdapter {

	/**
	 * This is static so the static sendMessage can use it; each new adapter overwrites it.
	 */
	private static Context mContext =null;
	private LayoutInflater inflater=null;
	
	public ChatingAdapter(Context mContext) {
		super();
		ChatingAdapter.mContext = mContext;
		inflater = ((Activity)mContext).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return ChatingActivity.array.length();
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
		
	try {
		
			MyViewHolder mViewHolder =null;
			if(convertView==null){

				convertView =inflater.inflate(R.layout.chat_item, parent, false);
				mViewHolder = new MyViewHolder(convertView);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder=(MyViewHolder) convertView.getTag();
			}
			// The row count and each message come straight from the activity's static array, so
			// changing that array changes the list on the next redraw.
			final JSONObject object=ChatingActivity.array.getJSONObject(position);
			
			// A received message (IsSent false) fills the other-side bubble and hides the own
			// bubble, and the reverse for sent ones. The unused bubble is hidden every time
			// because views are recycled.
			if(!object.getBoolean("IsSent")){
				// htmlEncode runs before the markup is added, so a message containing "<b>" or "&"
				// appears as literal text and not as formatting.
				mViewHolder.otherText.setText(Html.fromHtml("<b><font color='#555454'>"+TextUtils.htmlEncode(object.getString("Message"))+"</font></b><br/>"+
						"<font color='#9C9494'>"+TextUtils.htmlEncode(getTimeFromDatetime(object.getString("SentDate"))) +"</font>"));
				mViewHolder.myLayout.setVisibility(View.GONE);
				mViewHolder.otherLayout.setVisibility(View.VISIBLE);
			}
			else{
				mViewHolder.myText.setText(Html.fromHtml("<b><font color='#555454'>"+TextUtils.htmlEncode(object.getString("Message"))+"</font></b><br/>"+
				"<font color='#9C9494'>"+TextUtils.htmlEncode(getTimeFromDatetime(object.getString("SentDate"))) +"</font>"));
				mViewHolder.otherLayout.setVisibility(View.GONE);
				mViewHolder.myLayout.setVisibility(View.VISIBLE);
			}
	
		
	 } catch (JSONException e) {
			e.printStackTrace();
	 }
		return convertView;
	}
	
	class MyViewHolder{

		TextView	   myText;
		TextView	   otherText;
		RelativeLayout otherLayout;
		RelativeLayout myLayout;
		
		public MyViewHolder(View item) {
			super();
			otherLayout = (RelativeLayout)item.findViewById(R.id.chat_layout_other);
			myLayout = (RelativeLayout)item.findViewById(R.id.chat_layout_me);
			otherText =(TextView)item.findViewById(R.id.chat_text_other);
			myText =(TextView)item.findViewById(R.id.chat_text_me);
			
		}
	}

public static void sendMessage( String conferenceid ,String fromPid ,String  toPid,String message) {

	// The request carries only the conference, sender, recipient and text; the ids arrive as
	// strings.
	JSONObject reqObj =new JSONObject();

	try {
		reqObj.put("conferenceid",conferenceid);
		reqObj.put("fromid",fromPid);
		reqObj.put("toid",toPid);
		reqObj.put("message",message);
		if(InternetStatus.isWifiOrMobileConnected(mContext)){
			new Task(mContext, reqObj,"sendSpecificMessage", "MoozupServiceV1.svc/").execute();	
		}
		else{
 		 new CustomToastMessageClass(mContext,"Check Your Internet Connection");
		}

	} catch (JSONException e) {
		e.printStackTrace();
	}
}

/**
 * Parses an "yyyy-MM-dd'T'HH:mm:ss" timestamp and reformats it as "dd MMM HH:mm", dropping the
 * year. For example, month 03, day 07 at 14:05:00 gives "07 Mar 14:05" in an English default
 * locale.
 */
private  String getTimeFromDatetime(String dateTime){
	
	Date d = null;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat output = new SimpleDateFormat( "dd MMM HH:mm");
	     
		try {
			d = sdf.parse(dateTime.trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	// unparseable input is shown as received
	if (d == null)
		return dateTime;
	return output.format(d);
}
}
