package com.bralevo.headstartmoozup;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


/**
 * People at the seeded Spring Tech Summit (event 1; seed.json, seed-people.json): Asha (101, asha/asha123),
 * Ben (102), Carla (103) speak, Dev (104) attends. Asha has Carla in her network and a request from Dev.
 */
public abstract class PeopleTestCase extends BackendTestCase {

	ActivityController<ChooseAnEvent> main;
	protected ChooseAnEvent home;

	/** Signs in with a stored login and picks the Spring Tech Summit among the upcoming events. */
	protected ChooseAnEvent enter(String email, String password) throws Exception {
		app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).edit()
				.putString("userName", email).putString("password", password).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		main = Robolectric.buildActivity(ChooseAnEvent.class, waitForStarted(splash, ChooseAnEvent.class)).setup();
		home = main.get();
		pickEvent(home, R.id.events_upcoming, R.id.grid, "Spring Tech Summit");
		waitFor(() -> true);
		return home;
	}

	/** Closes the home screen, so that its screens clear the lists they keep in static fields. */
	@After
	public void leave() {
		if (main != null)
			main.pause().stop().destroy();
	}

	/** Asha's own profile, opened from the drawer's header. */
	protected MyProfile2 own() throws Exception {
		enter("asha", "asha123");
		ListView drawer = (ListView) home.findViewById(R.id.slider_list);
		drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.profile_layout).performClick();
		return profile(waitForStarted(home, MyProfile2.class));
	}

	/** Picks an entry of the own profile's edit menu. */
	protected static void option(MyProfile2 me, int id) {
		shadowOf(me).clickMenuItem(R.id.action_edit_profile);
		shadowOf(me.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The person's profile, opened as the directory opens it, once loaded. */
	protected MyProfile2 profile(String userId) throws Exception {
		return profile(new Intent(app, MyProfile2.class).putExtra("USER_ID", userId));
	}

	protected static MyProfile2 profile(Intent started) throws Exception {
		final MyProfile2 p = open(MyProfile2.class, started);
		waitFor(() -> p.findViewById(R.id.myProfile_MainLayout).getVisibility() == View.VISIBLE);
		return p;
	}

	/** The dialog on show that holds the view. */
	protected static Dialog dialogWith(final int viewId) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(viewId) != null)
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	protected static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	protected static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}
}
