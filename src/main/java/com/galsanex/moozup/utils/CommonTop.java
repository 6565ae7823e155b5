/*
 * Wires a five-button navigation bar to a fragment container. The constructor stores the context,
 * and touch must be called next with the bar's root view and a FragmentManager; it looks up the
 * buttons, indicator frames, no-connection banner and feed count badge, then gives each button a
 * click listener. On click the listener builds a new fragment chosen by the clicked view's id,
 * stores a matching index in the application object and swaps the fragment into frame_container.
 * Several fields are static, so the latest construction or touch call decides the context, view
 * and manager every listener uses.
 */
package com.galsanex.moozup.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.AgendaFragment;
import com.galsanex.moozup.fragments.EventHomeFragment;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.fragments.PartnersFragment;
import com.galsanex.moozup.fragments.PeopleFragment;

import java.util.ArrayList;

public class CommonTop {

    public static View rootView;
    static FragmentManager fragmentManager;
    /**
     * Read by the listeners at click time, not when they are attached, so constructing another
     * CommonTop changes which application object receives the index.
     */
    public static Context mContext = null;
    /**
     * Shared by all five listeners; each click overwrites it with the newly built fragment.
     */
    private Fragment fragment = null;

    public ImageView agendaButton, eventhomeButton, feedButton, partnersButton, peopleButton;
    public TextView feedNotificationCount;
    public static LinearLayout noNet = null;
    private int position;

    /**
     * Grows by five on every touch call; clicks build their own fragment instances instead of
     * reading this list.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Order here only sets the order in which listeners are attached; each listener chooses by
     * view id, so agendaButton sitting first does not tie it to the first fragment.
     */
    ArrayList<ImageView> buttons = new ArrayList<>();

    public FrameLayout eventhomeline = null, agendaline = null, feedline = null,
            partnersline = null, peopleline = null;


    public CommonTop(Context context) {
        mContext = context;
    }

    /**
     * Every id looked up here must exist under mFrameLayout; a missing button leaves null in the
     * list and the loop below throws NullPointerException on it.
     */
    public void touch(View mFrameLayout, Context context, FragmentManager mFragmentManager) {


        fragmentManager = mFragmentManager;

        rootView = mFrameLayout;

        noNet = (LinearLayout) rootView.findViewById(R.id.top_no_net);
        eventhomeline = (FrameLayout) rootView.findViewById(R.id.eventhomeline);
        agendaline = (FrameLayout) rootView.findViewById(R.id.agendaline);
        feedline = (FrameLayout) rootView.findViewById(R.id.feedline);
        partnersline = (FrameLayout) rootView.findViewById(R.id.partnersline);
        peopleline = (FrameLayout) rootView.findViewById(R.id.peopleline);

        eventhomeButton = (ImageView) rootView.findViewById(R.id.eventhomebutton);

        agendaButton = (ImageView) rootView.findViewById(R.id.agendabutton);

        feedButton = (ImageView) rootView.findViewById(R.id.feedbutton);

        partnersButton = (ImageView) rootView.findViewById(R.id.partnersbutton);

        peopleButton = (ImageView) rootView.findViewById(R.id.peoplebuton);

        feedNotificationCount = (TextView) rootView.findViewById(R.id.feed_notification_count);

        fragments.add(new EventHomeFragment());
        fragments.add(new AgendaFragment());
        fragments.add(new FeedFragment());
        fragments.add(new PartnersFragment());
        fragments.add(new PeopleFragment());

        buttons.add(agendaButton);
        buttons.add(eventhomeButton);
        buttons.add(feedButton);
        buttons.add(partnersButton);
        buttons.add(peopleButton);

        // Bound 4 matches the five buttons added above; another button needs a higher bound.
        for (int i = 0; i <= 4; i++) {
            position = i;
            Log.d("ivalue", String.valueOf(i));
            ImageView button = buttons.get(i);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Index values: event home 1, agenda 2, feed 3, people 4, partners 5; an
                    // unknown id falls back to event home with index 1.
                    switch (v.getId()) {
                        case R.id.eventhomebutton:

                            fragment = new EventHomeFragment();

                            ((MoozUpApplication) mContext.getApplicationContext()).setFragment_index(1);

                            break;
                        case R.id.agendabutton:

                            fragment = new AgendaFragment();

                            ((MoozUpApplication) mContext.getApplicationContext()).setFragment_index(2);

                            break;
                        case R.id.feedbutton:


                            fragment = new FeedFragment();
                            ((MoozUpApplication) mContext.getApplicationContext()).setFragment_index(3);


                            break;
                        case R.id.peoplebuton:

                            fragment = new PeopleFragment();
                            ((MoozUpApplication) mContext.getApplicationContext()).setFragment_index(4);

                            break;
                        case R.id.partnersbutton:

                            fragment = new PartnersFragment();
                            ((MoozUpApplication) mContext.getApplicationContext()).setFragment_index(5);

                            break;
                        default:

                            fragment = new EventHomeFragment();
                            ((MoozUpApplication) mContext.getApplicationContext()).setFragment_index(1);


                            break;

                    }

                    if (fragment != null) {

                        // replace removes whatever sits in frame_container first;
                        // commitAllowingStateLoss commits even after the activity has saved its
                        // state, in which case this change can be lost on restore.
                        fragmentManager.beginTransaction()
                                .replace(R.id.frame_container, fragment).commitAllowingStateLoss();


                    }
                }
            });


        }
    }
}
