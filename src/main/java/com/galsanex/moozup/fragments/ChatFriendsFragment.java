/*
 * Shows the people the user can chat with for the current event in a grid, with a search box that
 * filters it. On each start it sends the stored credentials and event id through Task. The static
 * onTaskFinish callback later parses the reply, either directly or after saving and re-reading it
 * from the local database, and switches between the grid and an empty-state layout. Since that
 * callback is static, the grid, empty layout, adapter and context sit in static fields that the
 * latest attach and view creation overwrite, so onCreateView must run before a reply arrives.
 */
package com.galsanex.moozup.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.ChatFriendsAdapter;
import com.galsanex.moozup.adapters.SlidingListAdapter;
import com.galsanex.moozup.gcm.GcmIntentService;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChatFriendsFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Assigned only when a reply holds a non-empty list; the search callbacks call filterData on
     * it.
     */
    private static ChatFriendsAdapter adapter;
    /**
     * Holds the most recently parsed list and is replaced on every reply that carries the result
     * key.
     */
    public static JSONArray resultArray = null;
    private static GridView grid = null;
    /**
     * The host activity, kept so the static callback can reach the application object and database
     * and can cast it to Activity to rebuild the menu.
     */
    private static Context mContext = null;

    private static LinearLayout defaultLayout;

    private View searchLayout;
    private SearchView search;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the action bar title with a centred custom view; the title TextView is then
        // looked up through the activity because that view belongs to the action bar, not this
        // fragment's layout.
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setCustomView(getActivity().getLayoutInflater().inflate(R.layout.action_bar_title, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView actionbar_title=(TextView)getActivity().findViewById(R.id.actionbar_title);

        actionbar_title.setText("Conversations");

        ChooseAnEvent.f_status = 0;
        View convertView = inflater.inflate(R.layout.chat_friends, container, false);


        grid = (GridView) convertView.findViewById(R.id.friends_grid);
        defaultLayout = (LinearLayout) convertView.findViewById(R.id.chatfriend_default);

        searchLayout = convertView.findViewById(R.id.conversations_showview);
        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);


        search = (SearchView) convertView.findViewById(R.id.conversations_search);

        // Search configuration comes from the hosting activity's component.
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);

        search.setOnCloseListener(this);

        // The close button clears the query without submitting it, drops focus and hides the
        // search panel.
        convertView.findViewById(R.id.conversations_closebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setQuery("", false);
                search.clearFocus();
                searchLayout.setVisibility(View.GONE);
            }
        });
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        return convertView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen fetches the list again.
        getAllMyChatFriends();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The same cleanup runs in onPause, onStop, onDetach and onDestroy; FLAG is reset only
        // when the id list had entries.
        if (((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().size() > 0) {
            ((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().clear();
            SlidingListAdapter.FLAG = 0;

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().size() > 0) {
            ((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().clear();
            SlidingListAdapter.FLAG = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().size() > 0) {
            ((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().clear();
            SlidingListAdapter.FLAG = 0;
        }
        // Destroying the fragment also sets the badge count back to 0.
        GcmIntentService.setBadge(mContext.getApplicationContext(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().size() > 0) {
            ((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().clear();
            SlidingListAdapter.FLAG = 0;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the adapter's shared image cache when the system is low on memory.
        ChatFriendsAdapter.imgLoader.clearCache();
    }

    /**
     * Api call to get all persons available for conversation
     */
    private void getAllMyChatFriends() {

        JSONObject object = new JSONObject();
        try {

            // Missing credentials default to empty strings and a missing event id to "0".
            object.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
            object.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());

            object.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
            // The request starts only when Wi-Fi or mobile data is connected; otherwise a toast is
            // shown and no reply is requested.
            if (InternetStatus.isWifiOrMobileConnected(mContext)) {
                new Task(mContext, object, "GetAllPersonsForConversation", "MoozupServiceV1.svc/").execute();
            } else {
                new CustomToastMessageClass(mContext, "No internet connection");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onTaskFinish(String result) {
        try {
            Object json = null;
            // When the flag is set the raw reply is parsed as is, and the flag is cleared so the
            // next reply goes through the database path.
            if (((MoozUpApplication) mContext.getApplicationContext()).isGET_SOURSE_FLAG()) {

                json = new JSONTokener(result).nextValue();
                ((MoozUpApplication) mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);

            } else {
                // store the response, then read it back from the database

                long stored = ((MoozUpApplication) mContext.getApplicationContext()).getDb().addOrUpdateRecord("GetMyNetworkPeopleResult", result, "MoozupDataTable");
                String result_data = null;
                // The record is read back only when addOrUpdateRecord returns a positive value.
                if (stored > 0) {
                    result_data = ((MoozUpApplication) mContext.getApplicationContext()).getDb().getJSONData("GetMyNetworkPeopleResult", "MoozupDataTable");
                }
                json = new JSONTokener(result_data).nextValue();

            }

            // Replies without this key leave the grid, empty layout and menu unchanged; otherwise
            // the menu is rebuilt afterwards so the search item follows the new grid count.
            if (((JSONObject) json).has("GetAllPersonsForConversationResult")) {

                // The value is read as a string and parsed again, so a value like "[{...},{...}]"
                // becomes a two-element array.
                resultArray = new JSONArray(((JSONObject) json).getString("GetAllPersonsForConversationResult"));

                // A fresh adapter is built for each non-empty reply; an empty array shows the
                // default layout instead.
                if (resultArray.length() > 0) {
                    defaultLayout.setVisibility(View.GONE);
                    grid.setVisibility(View.VISIBLE);
                    adapter = new ChatFriendsAdapter(mContext,resultArray);
                    grid.setAdapter(adapter);
                } else {
                    grid.setVisibility(View.GONE);
                    defaultLayout.setVisibility(View.VISIBLE);
                }
                ((Activity) mContext).invalidateOptionsMenu();
            }
        } catch (Exception e) {
            // Any failure, including a reply that is not a JSON object, is printed and swallowed,
            // leaving the previous display in place.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onClose() {
        // Resets the filter to show every entry; returning false keeps SearchView's own close
        // handling.
        adapter.filterData("");
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets SearchView carry out its default submit action after filtering.
        adapter.filterData(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters on every change to the query text.
        adapter.filterData(s);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared first so only this fragment's items are shown.
        menu.clear();
        inflater.inflate(R.menu.conversations_menu, menu);
        // Hides the search item while the grid is empty; this depends on the menu being
        // invalidated after each reply.
        if (grid.getCount() == 0) {
            menu.findItem(R.id.conversations_search).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.conversations_search:

                // The search item toggles the panel: hiding it also clears the query and focus.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                    search.setQuery("", false);
                    search.clearFocus();

                } else {
                    searchLayout.setVisibility(View.VISIBLE);

                    // Showing the panel expands the search view and moves focus into it.
                    search.setIconifiedByDefault(true);
                    search.setFocusable(true);
                    search.setIconified(false);
                    search.requestFocusFromTouch();
                }
                break;
        }

        // Every item is reported as handled here, including ones not matched by the switch.
        return true;

    }
}
