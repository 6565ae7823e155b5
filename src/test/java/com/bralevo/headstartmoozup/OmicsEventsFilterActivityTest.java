/*
 * Tests the event list's filter screen opened from the home menu. Its three spinners fill from the
 * server, and a search shows the events found as JSON text in a toast. The tests count events
 * there by occurrences of "ConferenceName". One case picks a country and a category and expects
 * one event. The other searches after the lists failed to load and expects all 5 events.
 */
package com.bralevo.headstartmoozup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galsanex.moozup.fragments.EventFragmentTest;

public class OmicsEventsFilterActivityTest extends BackendTestCase {

	/** The texts a spinner's rows show (a category row is a TextView; a country row holds one). */
	static List<String> items(Spinner spinner) {
		List<String> out = new ArrayList<String>();
		SpinnerAdapter adapter = spinner.getAdapter();
		// A spinner without an adapter yet gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, spinner);
			// Category rows are TextViews themselves; country rows are layouts holding
			// omics_country_name.
			out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.omics_country_name))).getText().toString());
		}
		return out;
	}

	@Test
	public void theEventListsFilterMenuSearchesByCountryAndCategory() throws Exception {
		final ChooseAnEvent main = signIn("ben@example.com", "ben456");
		waitFor(() -> ((ListView) main.findViewById(R.id.my_event_list)).getCount() > 0);
		shadowOf(main).clickMenuItem(R.id.action_events_filter);
		OmicsEventsFilterActivity filter = open(OmicsEventsFilterActivity.class,
				waitForStarted(main, OmicsEventsFilterActivity.class));

		final Spinner countries = (Spinner) filter.findViewById(R.id.omics_spinner_1);
		Spinner categories = (Spinner) filter.findViewById(R.id.omics_spinner_2);
		waitFor(() -> countries.getAdapter() != null);
		assertEquals(asList("Germany", "India", "Portugal", "United Kingdom"), items(countries));
		assertEquals(asList("Design", "Hardware", "Health", "Technology"), items(categories));
		assertEquals(asList("Clinical Data", "Electronics", "Interfaces", "Open Source", "Software"),
				items((Spinner) filter.findViewById(R.id.omics_spinner_3)));

		// Index 1 is India and index 3 is Technology in the orders asserted above.
		countries.setSelection(1);
		categories.setSelection(3);
		filter.findViewById(R.id.omics_searchButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String found = ShadowToast.getTextOfLatestToast().toString();
		// Split pieces minus one counts "ConferenceName" occurrences, one per event; the toast
		// text is the failure message.
		assertEquals(found, 1, found.split("ConferenceName").length - 1);
		assertFalse(found, found.indexOf("Spring Tech Summit") < 0);
	}

	@Test
	public void aSearchBeforeTheListsHaveComeLooksForEveryEvent() throws Exception {
		final ChooseAnEvent main = signIn("ben@example.com", "ben456");
		EventFragmentTest.network(false); // the lists can't come
		shadowOf(main).clickMenuItem(R.id.action_events_filter);
		OmicsEventsFilterActivity filter = open(OmicsEventsFilterActivity.class,
				waitForStarted(main, OmicsEventsFilterActivity.class));
		// Network comes back before the search, so only the lists failed while the search itself
		// can run.
		EventFragmentTest.network(true);
		filter.findViewById(R.id.omics_searchButton).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConferenceName"));
		// With no country or category picked, all 5 events match.
		assertEquals(5, ShadowToast.getTextOfLatestToast().toString().split("ConferenceName").length - 1);
	}
}
