/*
 * Checks the sponsors drawer screen. It prints each group with its companies, then opens the first
 * company's details, whose name, website and description arrive asynchronously and whose banner
 * image loads later. Finally it follows the company's link button into WebActivity.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bralevo.headstartmoozup.CompanyDetails;
import com.bralevo.headstartmoozup.PeopleTestCase;
import com.bralevo.headstartmoozup.WebActivity;
import com.bralevo.startupweekend.R;

public class PartnersFragmentTest extends PeopleTestCase {

	@Test
	public void sponsorsAreGroupedAndACompanyShowsItsLogoSiteAndLinks() throws Exception {
		enter("ben@example.com", "ben456");
		clickDrawer(home, 5);
		final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.partner_expandableListView);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group is printed as "name:" followed by its children, and closed with "; ".
			sb.append(text(a.getGroupView(g, true, null, list), R.id.partner_textViewGroupName)).append(":");
			for (int c = 0; c < a.getChildrenCount(g); c++)
				sb.append(" ").append(text(a.getChildView(g, c, false, null, list), R.id.partner_textViewChild_1));
			sb.append("; ");
		}
		// The groups keep the order gold, silver, partners, each holding one company.
		assertEquals("Gold Sponsors: Northwind Labs; Silver Sponsors: Contoso Data; Partners: Fabrikam Health; ", sb.toString());

		// Tapping the first gold child opens CompanyDetails for that company.
		a.getChildView(0, 0, false, null, list).performClick();
		final CompanyDetails d = open(CompanyDetails.class, waitForStarted(home, CompanyDetails.class));
		// The name field fills asynchronously, so a non-empty name marks the details as loaded.
		waitFor(() -> text(d, R.id.company_profile_name).length() > 0);
		assertEquals("Northwind Labs", text(d, R.id.actionbar_title));
		assertEquals("Sponsor: Northwind Labs", text(d, R.id.company_profile_name));
		// The expected text keeps two spaces after "Website:".
		assertEquals("Website:  http://northwind.example.com", text(d, R.id.company_profile_website));
		assertEquals("Developer tools and community programmes.", text(d, R.id.company_profile_description).trim());
		// The banner starts as default_banner_image and changes once the logo has loaded.
		waitFor(() -> icon(d.findViewById(R.id.company_profile_images_main)) != R.drawable.default_banner_image);
		d.findViewById(R.id.company_profile_twitter).performClick();
		// The link button opens WebActivity with the profile's link in the url extra.
		assertEquals("https://twitter.com/northwindlabs", waitForStarted(d, WebActivity.class).getStringExtra("url"));
	}
}
