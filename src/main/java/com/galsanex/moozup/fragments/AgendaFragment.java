/*
 * Shows an event's agenda in an expandable list, grouped by session date, under two tabs: the full
 * agenda, and only the sessions marked IsInPersonalAgenda. onCreateView stores the views in static
 * fields. It then either replays a cached JSON string from the application's DB through
 * onTaskFinish, or calls makeEventAgendaRequest, which starts a "getagenda" Task when a connection
 * exists. onTaskFinish parses a JSON result and rebuilds the application-wide date map and date
 * list. It turns the first date's sessions into row lists for AgendaExpandbleAdapter, and it also
 * applies add/remove replies for the personal agenda. The views and agenda_tab_flag are static and
 * shared by every instance and by the static methods, so those methods need onCreateView to have
 * run first.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.AgendaExpandbleAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.objects.AgendaObject;
import com.galsanex.moozup.objects.SpeakerObject;
import com.galsanex.moozup.utils.CommonTop;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.MoozupDBHelper;
import com.norvonia.android.sdk.NorvoNiaAPI;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A support-library Fragment whose list, layout and context state lives in static fields, so the
 * static methods below work on the views of the most recently created instance.
 */
@SuppressLint("SimpleDateFormat")
public class AgendaFragment extends Fragment
{

    /**
     * Gets a new AgendaExpandbleAdapter on each successful parse of a listing, and group 0 is
     * expanded right after.
     */
    public static ExpandableListView expandableList;

    /**
     * Replaced on each successful parse; on the personal tab, removing a session calls
     * notifyDataSetChanged on it before refetching.
     */
    public static AgendaExpandbleAdapter adapter;

    /**
     * defaultLayout replaces the list when the listing is empty, when the status is 202 and when
     * offline; agenda_tab_layout is hidden at the end of onTaskFinish unless the
     * event-or-community check returns early.
     */
    private static LinearLayout  agenda_tab_layout,defaultLayout;
    /**
     * Assigned from getFragmentManager in onCreateView.
     */
    public static FragmentManager Fm;

    /**
     * Pull-to-refresh container; each outcome of a listing parse, and the offline path of a
     * request, stops its spinner.
     */
    private static SwipeRefreshLayout swipeView;
    private View rootView;
    /**
     * Receives the no-connection text when makeEventAgendaRequest finds no network.
     */
    private static TextView no_internet;

    private TextView agenda_tab, my_agenda_tab;
    /**
     * 1 selects the full agenda tab and 2 the personal one. Because it is static, the value
     * outlives the fragment, and onCreateView re-highlights the tab from it. It also picks the DB
     * key under which fresh results are stored, and whether onTaskFinish keeps only
     * IsInPersonalAgenda sessions.
     */
    public static int agenda_tab_flag = 1;

    /**
     * Filled by the new-date branches of onTaskFinish; the existing-date branches declare a local
     * list of the same name that shadows this field.
     */
    private static ArrayList<SpeakerObject> speakerArrayList;

    public static ViewFlipper viewFlipper;

    /**
     * Set in onAttach to the hosting Activity. Every static method uses it or its application
     * context, and reFreshIt casts it to FragmentActivity.
     */
    public static Context mContext;
    /**
     * Support fragment manager obtained in reFreshIt for the replace transaction.
     */
    private static FragmentManager fragmentManager;

    /**
     * Assigned a new CommonTop in onCreateView; the settings loop, login mode and the tail of
     * onTaskFinish hide its lines.
     */
    private static CommonTop cp;

    public static GestureDetector gesture;

    /**
     * Stays null if getInstance throws either of the caught exceptions.
     */
    private NorvoNiaAPI norvoNia;

    /**
     * Stores the Activity as mContext before anything else, because onCreateView and the static
     * methods read it. It then pushes an "Agenda fragment" event; a missing-metadata or
     * permissions exception is printed and otherwise ignored.
     */
    @Override
    public void onAttach(Activity activity)
    {
        mContext = activity;

        try {


            norvoNia = NorvoNiaAPI.getInstance(mContext);
            norvoNia.event.push("Agenda fragment");
        } catch (NorvoNiaMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (NorvoNiaPermissionsNotSatisfied norvoNiaPermissionsNotSatisfied) {
            norvoNiaPermissionsNotSatisfied.printStackTrace();
        }

        super.onAttach(activity);
    }


    /**
     * setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu for this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setHasOptionsMenu(true);

    }

    /**
     * Inflates the layout, fills the static view fields, adjusts the shared top bar and drawer,
     * loads data and sets the tab listeners. A cached string is passed straight to onTaskFinish
     * within this call, so every static view field must already be assigned before the loading
     * step runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ChooseAnEvent.f_status=0;

            rootView = inflater.inflate(R.layout.agenda_dummy_fragment,
                    container, false);

            viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper_agenda);
            no_internet = (TextView) rootView.findViewById(R.id.agenda_message);
            defaultLayout=(LinearLayout)rootView.findViewById(R.id.agenda_default);

            expandableList = (ExpandableListView) rootView
                    .findViewById(R.id.agenda_expandableListView);
            agenda_tab = (TextView) rootView.findViewById(R.id.agenda_tab_1);
            my_agenda_tab = (TextView) rootView.findViewById(R.id.agenda_tab_2);
            swipeView=(SwipeRefreshLayout)rootView.findViewById(R.id.agenda_swipe);
            agenda_tab_layout=(LinearLayout)rootView.findViewById(R.id.agenda_tab_layout);

            Fm = getFragmentManager();

            // A new CommonTop is built each time a view is created, replacing the static cp held
            // from any earlier instance.
            cp = new CommonTop(mContext);

        cp.touch(rootView,getActivity(),getFragmentManager());

        cp.agendaButton.setImageResource(R.drawable.agenda_true);

        cp.touch(rootView,getActivity(),getFragmentManager());


        // Indices 2 to 5 of the settings array map to agendaline, feedline, peopleline and
        // partnersline, and a false entry hides that line. For example, get(3) == false hides
        // feedline; true entries leave lines as they are. ChooseAnEvent.adapter is notified once
        // for each false entry.
        for(int i=2;i<=5;i++)
        {

            if(((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().get(i)==false)
            {

                switch (i)
                {
                    case 2:
                        cp.agendaline.setVisibility(View.GONE);
                        break;

                    case 3:
                        cp.feedline.setVisibility(View.GONE);
                        break;

                    case 4:
                        cp.peopleline.setVisibility(View.GONE);
                        break;

                    case 5:
                        cp.partnersline.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

                ChooseAnEvent.adapter.notifyDataSetChanged();
            }
        }

        // In login mode feedline, peopleline and partnersline are hidden whatever the settings
        // say, while agendaline keeps its state.
        if(((MoozUpApplication)mContext.getApplicationContext()).isLoginMode())
        {


                cp.feedline.setVisibility(View.GONE);
                cp.peopleline.setVisibility(View.GONE);
                cp.partnersline.setVisibility(View.GONE);


        }

            ((TextView) ((Activity) mContext)
                    .findViewById(R.id.actionbar_title)).setText("Agenda");

            // The loop starts at child 1, so child 0 is never recoloured. The child tagged
            // "Agenda" gets the selection colour, and every other child from index 1 up becomes
            // transparent; getChildCount covers only the rows currently attached to the drawer
            // list.
            for (int i = 1; i < ChooseAnEvent.mDrawerList.getChildCount(); i++)
            {

                if (ChooseAnEvent.mDrawerList.getChildAt(i).getTag().equals("Agenda"))
                {
                    ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.SLIDER_ITEM_SELECTION));
                }
                else
                {
                    ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }

            }
            // The title is looked up by resource name at run time, so a string named AGENDA_TITLE
            // must exist in this package, or getString throws for the zero id that getIdentifier
            // returns.
            getActivity().getActionBar().setTitle(
                    getResources().getString(
                            getResources().getIdentifier("AGENDA_TITLE",
                                    "string", mContext.getPackageName())));

            swipeView.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // A pull-to-refresh refetches with the current agenda_tab_flag and does not reset it.
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
                    makeEventAgendaRequest();

                }
            });

            ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);

            // Source order: the cached DB row is used if the DB exists, the row exists and the row
            // is non-empty. Otherwise a network request is made with the flag forced to 1. An
            // empty cached string, which the add/remove handler writes, therefore forces a
            // refetch.
            if(((MoozUpApplication)mContext.getApplicationContext()).isDB_IS_CREATED()==true)
            {

                if(((MoozUpApplication)mContext.getApplicationContext()).getDb().Exists("GetAgendaResult", "MoozupDataTable"))
                {
                    String dbresult="";
                    try {

                        ((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
                        dbresult = ((MoozUpApplication) mContext.getApplicationContext()).getDb().getJSONData("GetAgendaResult", "MoozupDataTable");

                        if(dbresult.equals(""))
                        {
                            ((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
                            agenda_tab_flag=1;

                            makeEventAgendaRequest();

                        }
                        else
                        onTaskFinish(dbresult);
                    }
                    catch (Exception e)
                    {
                        // Failures while reading the row, and exceptions from onTaskFinish other
                        // than JSONException, are only printed; the list then stays as inflated.
                        e.printStackTrace();
                    }
                }
                else
                {

                    // No cached row exists, so loading starts from the full agenda tab.
                    agenda_tab_flag=1;

                    makeEventAgendaRequest();

                }

            }
            else
            {

                // The DB is not created yet, so this takes the same network path as a missing row.
                agenda_tab_flag=1;

                makeEventAgendaRequest();
            }


            // Selecting the full tab restyles both tabs and refetches with flag 1, so the response
            // is stored under GetAgendaResult.
            agenda_tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_SELCTED));
                    my_agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_UNSELECT));

                    agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_SELCTED));
                    my_agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_UNSELECT));

                    ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);

                    agenda_tab_flag=1;
                    makeEventAgendaRequest();


                }
            });
            // Selecting the personal tab refetches with flag 2; onTaskFinish then stores the
            // response under GetMyAgendaResult and keeps only sessions whose IsInPersonalAgenda is
            // true.
            my_agenda_tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    my_agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_SELCTED));
                    agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_UNSELECT));

                    agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_UNSELECT));
                    my_agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_SELCTED));

                    ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);

                    agenda_tab_flag=2;
                    makeEventAgendaRequest();

                }
            });



        // Restores the tab highlight from the static flag. On the cached path the flag is not
        // reset to 1, so it can still hold 2 from an earlier instance.
        if(agenda_tab_flag==1)
        {

                agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_SELCTED));
                my_agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_UNSELECT));

                agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_SELCTED));
                my_agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_UNSELECT));

        }
        else if(agenda_tab_flag==2)
        {

                my_agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_SELCTED));
                agenda_tab.setBackgroundColor(getResources().getColor(R.color.AGENDA_TAB_COLOR_UNSELECT));

                agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_UNSELECT));
                my_agenda_tab.setTextColor(getResources().getColor(R.color.AGENDA_TEXT_COLOR_SELCTED));

        }

        return rootView;

    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Asks for a garbage collection on low memory; System.gc is only a hint to the runtime.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Handles one JSON result string: either a GetAgendaResult listing or an
     * adddeletesessiontomyagendaResult reply. Any other object only reaches the section-hiding
     * tail. A JSONException, including one from a missing key read by getInt, getString or
     * getBoolean, is printed and stops processing at that point, leaving the views as they were.
     */
    public static void onTaskFinish(String result) {

        try {
            JSONObject json=null;

            String db_result=null;

            // Cached results are parsed directly; fresh server results are stored in the DB first
            if(((MoozUpApplication)mContext.getApplicationContext()).isGET_SOURSE_FLAG())
            {
                // The text must be a JSON object, because the parsed value is cast to JSONObject
                // below.
                Object parsed = new JSONTokener(result).nextValue();
                ((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
                json = (JSONObject) parsed;
            }
            else
            {

                // Fresh results are written under a key chosen by the tab and then read back and
                // parsed, so what gets shown is the stored copy, not result itself.
                if(agenda_tab_flag==1)
                {

                    // The read-back happens only when addOrUpdateRecord reports a positive count;
                    // otherwise db_result keeps its null.
                    if (new MoozupDBHelper(mContext)
                            .addOrUpdateRecord("GetAgendaResult", result,
                                    "MoozupDataTable") > 0) {

                        db_result = new MoozupDBHelper(mContext).getJSONData("GetAgendaResult","MoozupDataTable");
                    }
                }
                else if(agenda_tab_flag==2)
                {
                    if (new MoozupDBHelper(mContext)
                            .addOrUpdateRecord("GetMyAgendaResult", result,
                                    "MoozupDataTable") > 0) {

                        db_result = new MoozupDBHelper(mContext).getJSONData("GetMyAgendaResult","MoozupDataTable");
                    }
                }
                 json = (JSONObject) new JSONTokener(db_result).nextValue();
            }

            // Listing replies: statusCode 200 rebuilds the date map, 202 shows the default layout,
            // and any other code changes nothing in this block.
            if (json.has("GetAgendaResult")) {


                if (json.getInt("statusCode") == 200) {

                    JSONArray jsonArray=null;

                    jsonArray=new JSONArray(json.getString("GetAgendaResult"));

                    AgendaObject agendaObject;
                    ArrayList<AgendaObject> tempArrayList;
                    JSONObject jsonobj, speakerJson;
                    SpeakerObject sp;

                    // The shared date map is emptied first, so each parse replaces the previous
                    // listing rather than merging with it.
                    MoozUpApplication.mainAgenda_HM.clear();
                    MoozUpApplication.mainAgenda_HM.remove(MoozUpApplication.mainAgenda_HM);

                    // Full tab: each session is filed under its trimmed NewsDate. The first
                    // session of a date creates that date's list and later ones append, so
                    // sessions keep response order within a date. For example, NewsDates "D1", "D2
                    // ", "D1" give D1 -> [s0, s2] and D2 -> [s1].
                    if(agenda_tab_flag==1)
                    {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonobj = jsonArray.getJSONObject(i);


                            if (MoozUpApplication.mainAgenda_HM.containsKey(jsonobj.getString("NewsDate").trim()))
                            {

                                agendaObject = new AgendaObject();
                                agendaObject.setPKNewsAndEventsId(jsonobj.getInt("SessionId"));
                                agendaObject.setTitle(jsonobj.getString("Title"));
                                agendaObject.setSummary(jsonobj.getString("Summary"));
                                agendaObject.setNewsDate(jsonobj.getString("NewsDate").trim());
                                agendaObject.setStartTime(jsonobj.getString("StartTime"));
                                agendaObject.setEndTime(jsonobj.getString("EndTime"));
                                agendaObject.setPostedDate(jsonobj.getString("PostedDate"));
                                agendaObject.setIsActive(jsonobj.getBoolean("IsActive"));
                                agendaObject.setLocation(jsonobj.getString("Location"));
                                agendaObject.setWebsiteUrl(jsonobj.getString("WebSiteUrl"));
                                agendaObject.setDuration(jsonobj.getString("Duration"));
                                agendaObject.setSessionColor(jsonobj.getString("SessionColor"));
                                agendaObject.setIsInPersonalAgenda(jsonobj.getBoolean("IsInPersonalAgenda"));
                                agendaObject.setIndividualRating(jsonobj.getInt("IndividualRating"));
                                agendaObject.seteventlogo(jsonobj.getString("ConferenceBanner"));
                                agendaObject.setconferencename(jsonobj.getString("ConferenceName"));
                                agendaObject.setSessionRating(jsonobj.getInt("Rating"));

                                // A non-empty Speakers array becomes a SpeakerObject list in array
                                // order; an empty one stores null, which the row-building code
                                // below skips.
                                if (jsonobj.getJSONArray("Speakers").length() != 0) {

                                    ArrayList<SpeakerObject> speakerArrayList = new ArrayList<SpeakerObject>();

                                    for (int k = 0; k < jsonobj.getJSONArray("Speakers").length(); k++) {

                                        speakerJson = jsonobj.getJSONArray("Speakers")
                                                .getJSONObject(k);

                                        sp = new SpeakerObject();

                                        sp.setFirstName(speakerJson.getString("FirstName"));

                                        sp.setLastName(speakerJson.getString("LastName"));

                                        sp.setPhotoGuid(speakerJson.getString("PhotoPath"));

                                        // PersonId is read as an int and kept as its decimal
                                        // string.
                                        sp.setPKPersonId(String.valueOf(speakerJson.getInt("PersonId")));


                                        speakerArrayList.add(sp);

                                    }

                                    agendaObject.setSpeakers(speakerArrayList);
                                }
                                else
                                {
                                    agendaObject.setSpeakers(null);
                                }

                                // Appends to the list that the first session of this date created.
                                MoozUpApplication.mainAgenda_HM.get(jsonobj.getString("NewsDate").trim()).add(agendaObject);

                            }
                            else
                            {

                                // First session of this date: a new one-element list is stored
                                // under the trimmed date key at the end of this branch.
                                tempArrayList=new ArrayList<AgendaObject>();

                                agendaObject = new AgendaObject();

                                agendaObject.setPKNewsAndEventsId(jsonobj.getInt("SessionId"));
                                agendaObject.setTitle(jsonobj.getString("Title"));
                                agendaObject.setSummary(jsonobj.getString("Summary"));
                                agendaObject.setNewsDate(jsonobj.getString("NewsDate").trim());
                                agendaObject.setStartTime(jsonobj.getString("StartTime"));
                                agendaObject.setEndTime(jsonobj.getString("EndTime"));
                                agendaObject.setPostedDate(jsonobj.getString("PostedDate"));
                                agendaObject.setIsActive(jsonobj.getBoolean("IsActive"));
                                agendaObject.setLocation(jsonobj.getString("Location"));
                                agendaObject.setWebsiteUrl(jsonobj.getString("WebSiteUrl"));
                                agendaObject.setDuration(jsonobj.getString("Duration"));
                                agendaObject.setSessionColor(jsonobj.getString("SessionColor"));
                                agendaObject.setIsInPersonalAgenda(jsonobj.getBoolean("IsInPersonalAgenda"));
                                agendaObject.setIndividualRating(jsonobj.getInt("IndividualRating"));
                                agendaObject.seteventlogo(jsonobj.getString("ConferenceBanner"));
                                agendaObject.setconferencename(jsonobj.getString("ConferenceName"));
                                agendaObject.setSessionRating(jsonobj.getInt("Rating"));

                                // Same speaker conversion as the existing-date branch, but it
                                // fills the static speakerArrayList.
                                if (jsonobj.getJSONArray("Speakers").length() != 0) {

                                    speakerArrayList = new ArrayList<SpeakerObject>();

                                    for (int k = 0; k < jsonobj.getJSONArray("Speakers").length(); k++) {

                                        speakerJson = jsonobj.getJSONArray("Speakers")
                                                .getJSONObject(k);

                                        sp = new SpeakerObject();

                                        sp.setFirstName(speakerJson.getString("FirstName"));

                                        sp.setLastName(speakerJson.getString("LastName"));

                                        sp.setPhotoGuid(speakerJson.getString("PhotoPath"));

                                        sp.setPKPersonId(String.valueOf(speakerJson.getInt("PersonId")));


                                        speakerArrayList.add(sp);

                                    }

                                    agendaObject.setSpeakers(speakerArrayList);
                                }
                                else
                                {
                                    agendaObject.setSpeakers(null);
                                }

                                tempArrayList.add(agendaObject);

                                MoozUpApplication.mainAgenda_HM.put(jsonobj.getString("NewsDate").trim(), tempArrayList);


                            }

                        }


        }
        else if(agenda_tab_flag==2)
        {


            // Personal tab: the grouping matches the full tab, but sessions with
            // IsInPersonalAgenda false are skipped, so a date appears only if at least one of its
            // sessions is in the personal agenda.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonobj = jsonArray.getJSONObject(i);

                if(jsonobj.getBoolean("IsInPersonalAgenda"))
                {

                    if (MoozUpApplication.mainAgenda_HM.containsKey(jsonobj.getString("NewsDate").trim()))
                    {

                        agendaObject = new AgendaObject();
                        agendaObject.setPKNewsAndEventsId(jsonobj.getInt("SessionId"));
                        agendaObject.setTitle(jsonobj.getString("Title"));
                        agendaObject.setSummary(jsonobj.getString("Summary"));
                        agendaObject.setNewsDate(jsonobj.getString("NewsDate").trim());
                        agendaObject.setStartTime(jsonobj.getString("StartTime"));
                        agendaObject.setEndTime(jsonobj.getString("EndTime"));
                        agendaObject.setPostedDate(jsonobj.getString("PostedDate"));
                        agendaObject.setIsActive(jsonobj.getBoolean("IsActive"));
                        agendaObject.setLocation(jsonobj.getString("Location"));
                        agendaObject.setWebsiteUrl(jsonobj.getString("WebSiteUrl"));
                        agendaObject.setDuration(jsonobj.getString("Duration"));
                        agendaObject.setSessionColor(jsonobj.getString("SessionColor"));
                        agendaObject.setIsInPersonalAgenda(jsonobj.getBoolean("IsInPersonalAgenda"));
                        agendaObject.setIndividualRating(jsonobj.getInt("IndividualRating"));
                        agendaObject.seteventlogo(jsonobj.getString("ConferenceBanner"));
                        agendaObject.setconferencename(jsonobj.getString("ConferenceName"));
                        agendaObject.setSessionRating(jsonobj.getInt("Rating"));

                        if (jsonobj.getJSONArray("Speakers").length() != 0) {

                            ArrayList<SpeakerObject> speakerArrayList = new ArrayList<SpeakerObject>();

                            for (int k = 0; k < jsonobj.getJSONArray("Speakers").length(); k++) {

                                speakerJson = jsonobj.getJSONArray("Speakers")
                                        .getJSONObject(k);

                                sp = new SpeakerObject();

                                sp.setFirstName(speakerJson.getString("FirstName"));

                                sp.setLastName(speakerJson.getString("LastName"));

                                sp.setPhotoGuid(speakerJson.getString("PhotoPath"));

                                sp.setPKPersonId(String.valueOf(speakerJson.getInt("PersonId")));


                                speakerArrayList.add(sp);

                            }

                            agendaObject.setSpeakers(speakerArrayList);
                        }
                        else
                        {
                            agendaObject.setSpeakers(null);
                        }

                        MoozUpApplication.mainAgenda_HM.get(jsonobj.getString("NewsDate").trim()).add(agendaObject);

                    }
                    else
                    {

                        tempArrayList=new ArrayList<AgendaObject>();

                        agendaObject = new AgendaObject();

                        agendaObject.setPKNewsAndEventsId(jsonobj.getInt("SessionId"));
                        agendaObject.setTitle(jsonobj.getString("Title"));
                        agendaObject.setSummary(jsonobj.getString("Summary"));
                        agendaObject.setNewsDate(jsonobj.getString("NewsDate").trim());
                        agendaObject.setStartTime(jsonobj.getString("StartTime"));
                        agendaObject.setEndTime(jsonobj.getString("EndTime"));
                        agendaObject.setPostedDate(jsonobj.getString("PostedDate"));
                        agendaObject.setIsActive(jsonobj.getBoolean("IsActive"));
                        agendaObject.setLocation(jsonobj.getString("Location"));
                        agendaObject.setWebsiteUrl(jsonobj.getString("WebSiteUrl"));
                        agendaObject.setDuration(jsonobj.getString("Duration"));
                        agendaObject.setSessionColor(jsonobj.getString("SessionColor"));
                        agendaObject.setIsInPersonalAgenda(jsonobj.getBoolean("IsInPersonalAgenda"));
                        agendaObject.setIndividualRating(jsonobj.getInt("IndividualRating"));
                        agendaObject.seteventlogo(jsonobj.getString("ConferenceBanner"));
                        agendaObject.setconferencename(jsonobj.getString("ConferenceName"));
                        agendaObject.setSessionRating(jsonobj.getInt("Rating"));

                        if (jsonobj.getJSONArray("Speakers").length() != 0) {

                            speakerArrayList = new ArrayList<SpeakerObject>();

                            for (int k = 0; k < jsonobj.getJSONArray("Speakers").length(); k++) {

                                speakerJson = jsonobj.getJSONArray("Speakers")
                                        .getJSONObject(k);

                                sp = new SpeakerObject();

                                sp.setFirstName(speakerJson.getString("FirstName"));

                                sp.setLastName(speakerJson.getString("LastName"));

                                sp.setPhotoGuid(speakerJson.getString("PhotoPath"));

                                sp.setPKPersonId(String.valueOf(speakerJson.getInt("PersonId")));


                                speakerArrayList.add(sp);

                            }

                            agendaObject.setSpeakers(speakerArrayList);
                        }
                        else
                        {
                            agendaObject.setSpeakers(null);
                        }

                        tempArrayList.add(agendaObject);

                        MoozUpApplication.mainAgenda_HM.put(jsonobj.getString("NewsDate").trim(), tempArrayList);


                    }


                }

            }


        }

                    ArrayList<String> arrayList;

                    // An empty map, for example on tab 2 with no personal sessions, takes the else
                    // branch, which hides the list and shows defaultLayout.
                    if (MoozUpApplication.mainAgenda_HM.size() > 0) {

                        Set<String> keys = MoozUpApplication.mainAgenda_HM.keySet();

                        // agendaDatesList is rebuilt from the map's key set in that set's
                        // iteration order. Its positions are what the add/remove handler below
                        // resolves AgendaExpandbleAdapter.temp_groupPostion against.
                        MoozUpApplication.agendaDatesList.removeAll(MoozUpApplication.agendaDatesList);

                        for (String key : keys) {

                            MoozUpApplication.agendaDatesList.add(key);

                        }

                        ArrayList<AgendaObject> toSetAgenda = new ArrayList<AgendaObject>();

                        // Only the sessions of the first date in agendaDatesList are flattened
                        // into temp_Agenda_ArrayList.
                        toSetAgenda = MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(0));

                        MoozUpApplication.temp_Agenda_ArrayList.removeAll(MoozUpApplication.temp_Agenda_ArrayList);

                        String speakerNames="";

                        for (AgendaObject obj : toSetAgenda) {


                            // Each row is a list of strings by position: 0 title, 1 start time, 2
                            // duration, 3 session colour, 4 summary, 5 end time, 6 location, 7
                            // summary again, 8 speaker text.
                            arrayList = new ArrayList<String>();

                            arrayList.add(obj.getTitle());
                            arrayList.add(obj.getStartTime());
                            arrayList.add(obj.getDuration());
                            arrayList.add(obj.getSessionColor());
                            arrayList.add(obj.getSummary());
                            arrayList.add(obj.getEndTime());
                            arrayList.add(obj.getLocation());
                            arrayList.add(obj.getSummary());

                            // Reset for each row, so a session with null speakers gets an empty
                            // string at position 8.
                            speakerNames = "";

                            try {

                                if (obj.getSpeakers() != null) {


                                    // At most two speaker names are listed, followed by "...."
                                    for (int k = 0; k < obj.getSpeakers().size(); k++) {

                                        // Speakers "A B", "C D", "E F" give "A B,C D....": at k ==
                                        // 2 the marker is appended and the loop stops before a
                                        // third name. A single speaker gives just "A B".
                                        if (k == 2) {
                                            speakerNames = speakerNames + "....";
                                            break;


                                        }
                                        if (k != 0)
                                            speakerNames = speakerNames + ",";


                                        speakerNames = speakerNames
                                                + obj.getSpeakers().get(k)
                                                .getFirstName()
                                                + " "
                                                + obj.getSpeakers().get(k)
                                                .getLastName();

                                    }

                                }

                            } catch (Exception e) {
                                // A failure while building the names is printed, and whatever text
                                // was built so far is still added to the row.
                                e.printStackTrace();
                            }
                            arrayList.add(speakerNames);

                            MoozUpApplication.temp_Agenda_ArrayList.add(arrayList);
                        }

                        // A fresh adapter is set on every successful parse and group 0 is
                        // expanded, which needs at least one date; the list is then shown and the
                        // spinner stopped.
                        adapter = new AgendaExpandbleAdapter(mContext);

                        expandableList.setAdapter(adapter);

                        expandableList.expandGroup(0);

                        defaultLayout.setVisibility(View.GONE);
                        swipeView.setVisibility(View.VISIBLE);
                        expandableList.setVisibility(View.VISIBLE);

                        swipeView.setRefreshing(false);


                    } else {

                        // collapseGroup runs only when an adapter has been set before, since the
                        // list has no groups otherwise.
                        if (expandableList.getExpandableListAdapter() != null)
                            expandableList.collapseGroup(0);
                        swipeView.setRefreshing(false);
                        swipeView.setVisibility(View.GONE);
                        expandableList.setVisibility(View.GONE);
                        defaultLayout.setVisibility(View.VISIBLE);
                    }

                }
                else if (json.getInt("statusCode") == 202) {

                    // Status 202 is shown the same way as an empty listing.
                    swipeView.setRefreshing(false);
                    swipeView.setVisibility(View.GONE);
                    expandableList.setVisibility(View.GONE);
                    defaultLayout.setVisibility(View.VISIBLE);

                }

            }

            else if (json.has("adddeletesessiontomyagendaResult")) {

                // Add/remove reply with status 200: flag 1 marks the session as in the personal
                // agenda and flag 0 marks it as not. The session is found through
                // AgendaExpandbleAdapter.temp_groupPostion and temp_childPosition, which must
                // still match the current map and date list. Other flag values leave the map
                // unchanged.
                if (json.getInt("statusCode") == 200) {


                    if(json.getInt("flag")==1)
                    {
                        new CustomToastMessageClass(mContext,"Successfully Added to Your Agenda");

                        MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(AgendaExpandbleAdapter.temp_groupPostion)).get(
                                AgendaExpandbleAdapter.temp_childPosition)
                                .setIsInPersonalAgenda(true);

                    }
                    else if(json.getInt("flag")==0)
                    {
                        new CustomToastMessageClass(mContext,"Successfully Removed from Your Agenda");

                        MoozUpApplication.mainAgenda_HM.get(MoozUpApplication.agendaDatesList.get(AgendaExpandbleAdapter.temp_groupPostion)).get(
                                AgendaExpandbleAdapter.temp_childPosition)
                        .setIsInPersonalAgenda(false);


                // On the personal tab a removal also notifies the adapter and refetches, so the
                // removed session leaves the list.
                if(agenda_tab_flag==2)
                {
                    adapter.notifyDataSetChanged();
                    makeEventAgendaRequest();
                }

                    }



                    // After any 200 reply, on either tab, the cached GetAgendaResult row is
                    // overwritten with an empty string, which onCreateView treats as absent and
                    // refetches. The read-back value is discarded.
                    if(agenda_tab_flag==1)
                    {

                        if (new MoozupDBHelper(mContext)
                                .addOrUpdateRecord("GetAgendaResult", "",
                                        "MoozupDataTable") > 0) {

                            new MoozupDBHelper(mContext).getJSONData("GetAgendaResult","MoozupDataTable");
                        }
                    }
                    else if(agenda_tab_flag==2)
                    {

                        if (new MoozupDBHelper(mContext)
                                .addOrUpdateRecord("GetAgendaResult", "",
                                        "MoozupDataTable") > 0) {

                            new MoozupDBHelper(mContext).getJSONData("GetAgendaResult","MoozupDataTable");
                        }
                    }

                }
            }

            // Own events and communities keep all sections; otherwise they are hidden
            if(!((MoozUpApplication)mContext.getApplicationContext()).isLoginMode())
            {
                // getBoolean throws when ismyeventorcommunity is missing, and the catch then skips
                // the hiding below. In login mode this check is skipped, so the sections are
                // always hidden.
                if(json.getBoolean("ismyeventorcommunity"))
                {
                    return;
                }
            }

            ((MoozUpApplication)mContext.getApplicationContext()).setMyEventOrGroup(false);

            // Hides the same three lines as login mode, plus the agenda tab strip, after clearing
            // the application's MyEventOrGroup flag.
            cp.feedline.setVisibility(View.GONE);
            cp.peopleline.setVisibility(View.GONE);
            cp.partnersline.setVisibility(View.GONE);
            agenda_tab_layout.setVisibility(View.GONE);

        } catch (JSONException je) {
            je.printStackTrace();
        }


    }

    /**
     * Starts a getagenda Task when Wi-Fi or mobile data is connected. The tab flag is not sent, so
     * both tabs fetch the same data and differ only in how onTaskFinish stores and filters it.
     * When offline, the list gives way to defaultLayout with a no-connection message.
     */
    public static void makeEventAgendaRequest()
    {

        try {

            if (InternetStatus.isWifiOrMobileConnected(mContext)) {

                JSONObject tempJsonObject = new JSONObject();

                // Credentials and event id come from the app's shared preferences; missing values
                // fall back to empty strings and "0".
                tempJsonObject.put("username", MoozUpApplication.get_SP(mContext).getString(
                                "username", ""));

                tempJsonObject.put("password", MoozUpApplication.get_SP(mContext).getString(
                                "password", ""));

                tempJsonObject.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID","0"));

                tempJsonObject.put("posteddate", null);

                new Task(mContext, tempJsonObject, "getagenda",
                        "MoozupServiceV1.svc/", true).execute();

            } else {

                no_internet.setText("No internet connection");
                swipeView.setRefreshing(false);

                expandableList.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failure while building or starting the request is only printed.
            e.printStackTrace();
        }
    }
    /**
     * Replaces whatever is in frame_container with a new AgendaFragment, then clears the
     * application's ChangedAgendaData flag. mContext must be a FragmentActivity or the cast
     * throws. commit only schedules the transaction, so the new fragment's onCreateView runs after
     * this call returns.
     */
    public static void reFreshIt(){

        Fragment fragment = new AgendaFragment();

        if (fragment != null) {
            fragmentManager = ((FragmentActivity) mContext)
                    .getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            ((MoozUpApplication)mContext.getApplicationContext()).setChangedAgendaData(false);

        }

    }
    /**
     * When the application's notification feature id is 6, deleteAllRecords is called on the
     * application's DB and the id is reset to 0, so a later stop does not repeat the deletion
     * until the id is set again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(((MoozUpApplication)mContext.getApplicationContext()).getNotification_featureid()==6)
        {
            ((MoozUpApplication)mContext.getApplicationContext()).getDb().deleteAllRecords();
            ((MoozUpApplication)mContext.getApplicationContext()).setNotification_featureid(0);
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * menu.clear drops items added earlier by the activity or other fragments before the agenda
     * menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.agenda_menu, menu);

    }

    /**
     * No item is handled here; every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {



        return super.onOptionsItemSelected(item);
    }


}
