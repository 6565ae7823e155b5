/*
 * Renders rows for a notification list whose data comes from the static
 * NotificationActivity.array, with the flag passed in choosing one of two row styles. With flag 1
 * a row shows a fixed logo and the Feature and Message fields, and hides both buttons. With any
 * other flag it loads the sender's photo and name and wires the accept and reject buttons. A
 * button click records the row position in viewIndex and calls networkServiceRequist, which builds
 * a JSON body from stored preferences and hands it to Task.
 */
package com.galsanex.moozup.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.NotificationActivity;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter{

    private Context mContext;
    private ImageView image;
    private TextView header, message, newNotification;
    private int flag;
    /**
     * Position of the row whose accept or reject button was last pressed; it is static, so other
     * classes can still read it after the click returns.
     */
    public static int viewIndex;
    private Typeface roboto_Bold;

    /**
     * Only the context and flag are kept, and rows are read from NotificationActivity.array. The
     * context must be an Activity, because getView casts it to get an inflater.
     */
    public NotificationAdapter(Context context, JSONArray array, int flag){

        this.mContext = context;
        this.flag = flag;

    }

    @Override
    public int getCount() {
        // The row count follows the static array, so it changes whenever that array is replaced.
        return NotificationActivity.array.length();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position inside getView, so no item object or stable id is
        // offered.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so button
        // visibility starts from the layout defaults each time.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

        View view = inflater.inflate(R.layout.notification_activity, parent, false) ;

        roboto_Bold= Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface roboto_Medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        header = (TextView) view.findViewById(R.id.header);
        message = (TextView) view.findViewById(R.id.message);
        image = (ImageView) view.findViewById(R.id.notificaion_user);
        newNotification = (TextView) view.findViewById(R.id.new_notification);

        header.setTypeface(roboto_Bold);
        header.setTextSize(20.05f);

        message.setTextSize(18.0f);
        message.setTypeface(roboto_Medium);

        // Only position 0 shows the new-notification marker; the other rows use INVISIBLE, which
        // hides the marker but keeps its space.
        if(position == 0){

            newNotification.setVisibility(View.VISIBLE);

        }else{

            newNotification.setVisibility(View.INVISIBLE);

        }


        try {

            // This object is captured as final so the listeners read this row's PKPersonId when
            // pressed. If any getString below throws, the rest of the setup is skipped and the
            // buttons get no listeners.
            final JSONObject object = (JSONObject) NotificationActivity.array.get(position);

            if(flag == 1){ //notification

                image.setImageResource(R.drawable.moozup_top_logo_icon);

                header.setText(object.getString("Feature"));
                message.setText(object.getString("Message"));

                ((Button) view.findViewById(R.id.notification_acceptButton)).setVisibility(View.GONE);
                ((Button) view.findViewById(R.id.notification_rejectButton)).setVisibility(View.GONE);

            }else{ //network request

                // A new loader is made for each row, with dfl_user as its default image. The photo
                // URL is the application's getLOGO() base joined with photourl.
                ImageLoader imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);

                imgLoader.DisplayImage(((MoozUpApplication) mContext.getApplicationContext()).getLOGO() + object.getString("photourl"), image);

                header.setText(object.getString("FirstName") + " " + object.getString("LastName"));
                message.setText(object.getString("Message"));

            }


            //NetworkRequest To Accept

            ((Button) view.findViewById(R.id.notification_acceptButton)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // Stores this row's position, then sends action 1 (accept) with the row's
                        // PKPersonId converted to a string.
                        viewIndex = position;
                        networkServiceRequist(Integer.toString(object.getInt("PKPersonId")), 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            });

            //NetworkRequest To Reject

            ((Button) view.findViewById(R.id.notification_rejectButton)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Same as accept, but action 2 makes networkServiceRequist call
                        // RejectNetworkReq.
                        viewIndex = position;
                        networkServiceRequist(Integer.toString(object.getInt("PKPersonId")), 2);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;

    }


    /**
     * Builds the body from the stored username, password and EVENT_ID ("0" when none is stored).
     * Only when Wi-Fi or mobile data is connected does it add requesterid and start a Task on
     * MoozupService.svc/: action 1 calls AcceptMyNetworkReq, 2 calls RejectNetworkReq, and any
     * other value sends nothing. The progress flag is raised before the connectivity check.
     */
    private void networkServiceRequist(String friend_or_request_id, int action) {

        ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);

        JSONObject reqObj = new JSONObject();

        try {

            reqObj.put("username",
                    MoozUpApplication.get_SP(mContext).getString("username",
                            "").toString());
            reqObj.put("password",
                    MoozUpApplication.get_SP(mContext).getString("password",
                            "").toString());
            reqObj.put("conferenceid",
                    MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));

            if (InternetStatus.isWifiOrMobileConnected(mContext)) {

                if (action == 1) {

                    reqObj.put("requesterid", friend_or_request_id);
                    new Task(mContext, reqObj, "AcceptMyNetworkReq", "MoozupService.svc/")
                            .execute();

                } else if (action == 2) {

                    reqObj.put("requesterid", friend_or_request_id);
                    new Task(mContext, reqObj, "RejectNetworkReq", "MoozupService.svc/")
                            .execute();

                }
            } else {
                // When offline, no request is made; a CustomToastMessageClass is created with the
                // connection message instead.
                new CustomToastMessageClass(mContext,
                        "Check Your Internet Connection");


            }

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }



}
