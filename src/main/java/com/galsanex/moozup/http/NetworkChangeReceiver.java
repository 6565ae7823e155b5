/*
 * On each broadcast it receives, this receiver reloads whichever screen the application records as
 * current. It reads the application's fragment index and switches on it. The agenda, feed, people,
 * partners and event screens reload their data only when the application's internet flag is set.
 * Each handled index sets ChooseAnEvent.event_active_flag to true, and all but index 0 refresh
 * ChooseAnEvent.adapter without a condition. Indexes that are not listed, such as 6, do nothing.
 */
package com.galsanex.moozup.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.galsanex.moozup.adapters.ChooseAnEventAdapter;
import com.galsanex.moozup.fragments.AgendaFragment;
import com.galsanex.moozup.fragments.EventFragment;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.fragments.PartnersFragment;
import com.galsanex.moozup.fragments.PeopleFragment;
import com.galsanex.moozup.utils.CommonTop;

public class NetworkChangeReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // This call runs before the fragment index and the internet flag are read, and its return
        // value is not used.
        InternetStatus.getConnectivityStatusString(context);

        MoozUpApplication application = (MoozUpApplication) context.getApplicationContext();
        int fragmentIndex = application.getFragment_index();

        switch (fragmentIndex) {
            case 0:
                //Choose an event fragment;
                ChooseAnEvent.event_active_flag = true;
                // Index 0 refreshes the adapter only while ChooseAnEvent.choose_status is true.
                if (ChooseAnEvent.choose_status == true)
                    ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 1:
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 2:
                //Agenda fragment
                if (application.isInternet_status_flag()) {
                    AgendaFragment.reFreshIt();
                }
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 3:
                //Feed Fragment;
                if (application.isInternet_status_flag()) {

                    // A feed that already has items is refreshed without the progress dialog. The
                    // show-progress flag, which Task.onPreExecute checks before showing a dialog,
                    // is cleared, swipe_flag is set, and getListItems is called with 1,1.
                    if(FeedFragment.feedArray.size() > 0){
                        application.setFeed_update_flag(false);
                        application.setShow_progress(false);
                        FeedFragment.swipe_flag = true;
                        FeedFragment.getListItems(1,1);
                        CommonTop.noNet.setVisibility(View.GONE);
                    }else{
                        // An empty feed is rebuilt from scratch. The three parallel lists are
                        // emptied, INDEX_COUNT is reset to 10, the progress dialog is enabled, and
                        // getListItems(1, 10) runs.
                        FeedFragment.feedArray.clear();
                        FeedFragment.likeStatusArray.clear();
                        FeedFragment.commentStatusArray.clear();
                        FeedFragment.INDEX_COUNT=10;
                        application.setShow_progress(true);
                        FeedFragment.getListItems(1, FeedFragment.INDEX_COUNT);
                        CommonTop.noNet.setVisibility(View.GONE);
                    }

                }
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 4:
                //People Fragment
                if (application.isInternet_status_flag()) {
                    // Both lists are emptied first, so whatever addOrUpdateRecord adds starts from
                    // empty lists.
                    PeopleFragment.parentItems.clear();
                    PeopleFragment.childItems.clear();
                    PeopleFragment.addOrUpdateRecord();
                }
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                CommonTop.noNet.setVisibility(View.GONE);
                break;

            case 5:
                //Partners Fragment;
                if (application.isInternet_status_flag()) {
                    // As with people, both lists are cleared before the reload.
                    PartnersFragment.parentItems.clear();
                    PartnersFragment.childItems.clear();
                    PartnersFragment.addOrUpdateRecord();
                }
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                CommonTop.noNet.setVisibility(View.GONE);
                break;

            case 7:
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 8:
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 9:
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 10:
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            case 11:
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;

            // Indexes 12 and 13 share this branch.
            case 12:
            case 13:
                //FragmentEvent (ChooseAnEvent sets 12 for it)
                if (application.isInternet_status_flag()) {
                    // Local database records are deleted. tempAdapterData is then reset to hold
                    // adapterData's current items, and calling removeAll with the list itself
                    // empties it.
                    application.getDb().deleteAllRecords();
                    ChooseAnEventAdapter.tempAdapterData.removeAll(ChooseAnEventAdapter.tempAdapterData);
                    ChooseAnEventAdapter.tempAdapterData.addAll(ChooseAnEventAdapter.adapterData);
                    // commit writes synchronously, so EVENT_HOME_RESULT is already gone from
                    // storage when EventFragment.addOrUpdateRecord runs.
                    SharedPreferences preferences = context.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
                    preferences.edit().remove("EVENT_HOME_RESULT").commit();
                    EventFragment.addOrUpdateRecord();
                    ChooseAnEvent.event_active_flag = false;
                    ChooseAnEvent.adapter.notifyDataSetChanged();
                }
                ChooseAnEvent.event_active_flag = true;
                ChooseAnEvent.adapter.notifyDataSetChanged();
                break;
        }
    }

}
