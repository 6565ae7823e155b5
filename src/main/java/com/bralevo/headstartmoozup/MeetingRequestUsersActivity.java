/*
 * Lists the people of the current conference so the user can pick one to invite to a meeting, with
 * a search box that narrows the list on the device. onCreate wires the views and search listeners,
 * then calls addOrUpdateRecord, which posts the stored credentials and event id to
 * getPersonsByConference when a network is available. onTaskComplete turns the reply into a
 * MeetingRequestUsersAdapter and keeps the full array in childItems. Typing, the close button and
 * the menu toggle all end in filterData, which picks the rows to show from childItems and
 * refreshes the list. Tapping a row opens MeetRequest with that person's id, image URL and name.
 */
package com.bralevo.headstartmoozup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.TopExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MeetingRequestUsersActivity extends Activity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, AsyncTaskListener {
    /**
     * These fields are static because the static nested adapter cannot reach instance fields, yet
     * its filterData and getView need the context, the full list, the list and empty-state views
     * and the message text.
     */
    private static Context mContext;
    private SearchView search;
    private LinearLayout searchLayout;
    /**
     * The complete, unfiltered person list from the last successful load; filterData always
     * filters from this, never from the adapter's current rows.
     */
    private static JSONArray childItems;
    private static MeetingRequestUsersAdapter meetingAdapter;
    private static ListView listView;
    private static LinearLayout defaultLayout;
    private static TextView no_internet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a TopExceptionHandler built with this activity as the default handler for
        // uncaught exceptions on every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

        setContentView(R.layout.meeting_request_users_layout);
        mContext = this;

        // The background is looked up by name at runtime, so a drawable called ACTIONBAR_BG must
        // exist in this package; otherwise getIdentifier yields 0 and getDrawable throws
        // Resources.NotFoundException.
        getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ACTIONBAR_BG", "drawable", getPackageName())));
        getActionBar().setIcon(R.drawable.left_arrow);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("Schedule Meeting");

        searchLayout = (LinearLayout) findViewById(R.id.meeting_request_users_showview);
        listView = (ListView) findViewById(R.id.meeting_request_users_list);
        listView.setDividerHeight(10);
        defaultLayout = (LinearLayout) findViewById(R.id.meeting_request_users_default);
        no_internet = (TextView) findViewById(R.id.meeting_request_users_message);
        SearchManager searchManager =
                (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) findViewById(R.id.meeting_request_users_search);
        // Uses this activity's own searchable configuration, so submitted queries follow what the
        // manifest declares for this component.
        search.setSearchableInfo(searchManager.getSearchableInfo(((Activity) mContext).getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);

        findViewById(R.id.meeting_request_users_closebutton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting an empty query fires onQueryTextChange(""), which restores the full list
                // before the panel is hidden.
                search.setQuery("", false);
                search.clearFocus();
                searchLayout.setVisibility(View.GONE);

            }
        });

        addOrUpdateRecord();
    }

    @Override
    public void onTaskComplete(String result, boolean myAgendaCheck) {

        try {
            // The reply must be a JSON object carrying both the result key and a StatusCode of
            // 200; any other reply leaves the screen unchanged.
            Object obj = new JSONTokener(result).nextValue();
            if ((((JSONObject) obj).has("getPersonsByConferenceResult"))
                    && ((JSONObject) obj).getInt("StatusCode") == 200) {

                // Reading the result with getString and parsing it again works whether the server
                // sends the list as a nested array or as a JSON string holding one.
                JSONArray j_arr = new JSONArray(((JSONObject) obj).getString("getPersonsByConferenceResult").toString());
                // An empty list creates no adapter, so search stays inactive and the current views
                // stay as they are.
                if (j_arr.length() > 0) {
                    meetingAdapter = new MeetingRequestUsersAdapter(mContext, j_arr);
                    listView.setAdapter(meetingAdapter);
                    childItems = j_arr;
                    listView.setVisibility(View.VISIBLE);
                    defaultLayout.setVisibility(View.GONE);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the whole conference list with an empty searchname; all later searching is done
     * locally by filterData on the stored result. The reply is handled in onTaskComplete.
     */
    public void addOrUpdateRecord() {

        ((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
        JSONObject req_Obj = new JSONObject();
        try {
            req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
            req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
            // A missing event id is sent as "0".
            req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
            req_Obj.put("searchname", "");

            if (InternetStatus.isWifiOrMobileConnected(mContext)) {
                new Task(mContext, req_Obj, "getPersonsByConference", "MoozupServiceV1.svc/").execute();

            } else {
                // When offline the request is never sent and the shared message view explains why.
                no_internet.setText("No internet connection");
                listView.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public boolean onClose() {
        // The adapter exists only once the person list has been loaded
        if (meetingAdapter != null) {
            meetingAdapter.filterData("");
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (meetingAdapter != null) {
            meetingAdapter.filterData(query);
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (meetingAdapter != null) {
            meetingAdapter.filterData(query);
        }
        return false;
    }

    /**
     * ******************************ADAPTER CLASS
     ***************************************************/

    public static class MeetingRequestUsersAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private JSONArray mArray;
        private ImageLoader imgLoader;
        private JSONObject object;

        public MeetingRequestUsersAdapter(Context context, JSONArray array) {

            mArray = array;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imgLoader = new ImageLoader(context, R.drawable.dfl_user);
        }

        @Override
        public int getCount() {
            return mArray.length();
        }

        @Override
        public Object getItem(int position) {

            // getItem and getItemId return constants; rows are read straight from mArray by
            // position inside getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // gets its holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.meeting_users_list, parent, false);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                object = (JSONObject) mArray.get(position);
                // The last name is wrapped in bold tags and the text is rendered as HTML.
                mViewHolder.nameText.setText(Html.fromHtml(object.getString("firstname") + " <b>" + object.getString("lastname") + "</b>"));

                // org.json returns a JSON null as the text "null", so that text is treated the
                // same as an empty image name and the default picture is used.
                if (object.getString("image") != null && !object.getString("image").isEmpty() && !object.getString("image").toString().equalsIgnoreCase("null")) {

                    // The image URL is the application's LOGO prefix followed by the image name
                    // from the record.
                    imgLoader.DisplayImage(((MoozUpApplication) mContext.getApplicationContext()).getLOGO() + object.getString("image"), mViewHolder.civ);
                } else {
                    mViewHolder.civ.setImageResource(R.drawable.dfl_user);
                }

                // The listener reads mArray at click time, so after filtering, position refers to
                // the filtered array, which is what the row displays.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(mContext, MeetRequest.class);
                        Bundle b = new Bundle();
                        try {
                            b.putInt("Inviteeid", ((JSONObject) mArray.get(position)).getInt("PersonId"));
                            b.putString("Person_Image", ((MoozUpApplication) mContext.getApplicationContext()).getLOGO() +
                                    ((JSONObject) mArray.get(position)).get("image"));
                            // A first name of literal "null" sends an empty Person_Name instead of
                            // a "null" string.
                            if (!((JSONObject) mArray.get(position)).optString("firstname").equalsIgnoreCase("null")) {
                                b.putString("Person_Name", ((JSONObject) mArray.get(position)).optString("firstname")
                                        + " " + ((JSONObject) mArray.get(position)).optString("lastname"));
                            } else {
                                b.putString("Person_Name", "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        in.putExtras(b);
                        mContext.startActivity(in);
                    }
                });

                // Hide the logged-in user's own entry
                if (mArray.getJSONObject(position).getInt("PersonId") == MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)) {
                    // A ListView still lays out a row for a GONE view, so the signed-in user's own
                    // row is also shrunk to 1 pixel to leave almost no gap.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                } else {
                    // Both branches reset the height and visibility because a view hidden for the
                    // signed-in user may be recycled for another person's row.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            CircularImageView civ;
            TextView nameText;

            public ViewHolder(View item) {
                civ = (CircularImageView) item.findViewById(R.id.meeting_user_list_image);
                nameText = (TextView) item.findViewById(R.id.meeting_user_list_name);
            }
        }

        char firstInitial;
        char lastInitial;
        char queryInitial;
        ArrayList<String> temp_Parent_Array = null;
        JSONArray temp_Child_Array = null;

        @SuppressLint("DefaultLocale")
        public void filterData(String query) {

            // An empty query shows the full list again.
            if (query.isEmpty()) {
                defaultLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mArray = childItems;
            } else {
                temp_Child_Array = new JSONArray();
                try {
                    // Each person must first pass an initial-letter check, then a substring check
                    // on whole words. For the query "Sm", "Anna Smith" has initials 'a' and 's',
                    // passes on 's', and matches because the token "smith" contains "sm". "Tom
                    // Osmond" has initials 't' and 'o', so it is skipped even though "osmond"
                    // contains "sm".
                    for (int sc = 0; sc < childItems.length(); sc++) {

                        if (((JSONObject) childItems.get(sc)).getString("firstname").trim().length() > 0) {

                            firstInitial = ((JSONObject) childItems.get(sc)).getString("firstname").trim().toLowerCase().charAt(0);
                        }

                        if (((JSONObject) childItems.get(sc)).getString("lastname").trim().length() > 0) {
                            lastInitial = ((JSONObject) childItems.get(sc)).getString("lastname").trim().toLowerCase().charAt(0);
                        }

                        // Only names whose first or last name starts with the query's first letter are searched
                        queryInitial = query.toLowerCase().charAt(0);
                        if ((firstInitial == queryInitial) || (lastInitial == queryInitial)) {

                            String name = ((JSONObject) childItems.get(sc)).getString("firstname") + " "
                                    + ((JSONObject) childItems.get(sc)).getString("lastname").toLowerCase().trim().toString();

                            List<String> tokens = new ArrayList<String>();
                            // Names are split on whitespace and each word is tested alone. A query
                            // that contains a space therefore cannot match any single word and
                            // ends in "No data found".
                            StringTokenizer st = new StringTokenizer(name.toLowerCase());
                            while (st.hasMoreElements()) {
                                tokens.add(st.nextElement().toString());
                            }
                            for (int i = 0; i < tokens.size(); i++) {
                                if (tokens.get(i).contains(query.toLowerCase())) {

                                    temp_Child_Array.put(childItems.get(sc));
                                    // The break keeps a person from being added twice when both
                                    // words match.
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (temp_Child_Array.length() > 0) {
                    defaultLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    mArray = temp_Child_Array;
                } else {
                    // The shared message view shows the no-match text in place of the offline
                    // text.
                    no_internet.setText("No data found");
                    listView.setVisibility(View.GONE);
                    defaultLayout.setVisibility(View.VISIBLE);
                }
            }

            // Called in every case so the ListView redraws from the new mArray.
            notifyDataSetChanged();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu provides the action_search item handled below.
        getMenuInflater().inflate(R.menu.events_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item toggles the panel. Hiding it clears the query, which resets the
                // list through onQueryTextChange. Showing it expands the SearchView and focuses it
                // for typing.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                    search.setQuery("", false);
                    search.clearFocus();
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                    search.setIconifiedByDefault(true);
                    search.setFocusable(true);
                    search.setIconified(false);
                    search.requestFocusFromTouch();
                }

                break;
            case android.R.id.home:
                // The home/up arrow simply closes this screen.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
