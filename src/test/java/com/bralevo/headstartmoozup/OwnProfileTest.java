/*
 * Drives the signed-in user's own profile screen through its edit menu and checks that password
 * changes, privacy toggles, profile edits and photo picks reach the backend, the stored
 * preferences and the other screens. Each test starts from own(), which signs in and opens the
 * profile. option() then opens one menu entry, and the test fills in the dialog or activity that
 * entry brings up. login() opens EmailLogin again to check what the backend now accepts. It reads
 * success as the activity finishing and rejection as a toast appearing, and it resets toast state
 * first so that an older toast can't end its wait early.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

public class OwnProfileTest extends PeopleTestCase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills the change-password dialog in the order current, new, confirm and submits it. It waits
	 * for the dialog to show, so it must follow option(..., R.id.profile_option_2).
	 */
	static void changePassword(String current, String next, String confirm) throws Exception {
		Dialog d = dialogWith(R.id.changepwd_et_1);
		((EditText) d.findViewById(R.id.changepwd_et_1)).setText(current);
		((EditText) d.findViewById(R.id.changepwd_et_2)).setText(next);
		((EditText) d.findViewById(R.id.changepwd_et_3)).setText(confirm);
		d.findViewById(R.id.changepwd_b_1).performClick();
	}

	/** Signs in with EmailLogin; true when it goes on to the events. */
	boolean login(String email, String password) throws Exception {
		final EmailLogin login = open(EmailLogin.class, new Intent(app, EmailLogin.class));
		type(login, R.id.email_login_email, email);
		type(login, R.id.email_login_password, password);
		// Cleared so that only a toast from this attempt can end the wait below.
		ShadowToast.reset();
		login.findViewById(R.id.email_login_button).performClick();
		// A rejected login leaves the activity open and shows a toast, while an accepted one
		// finishes it, so isFinishing tells the two outcomes apart once either has happened.
		waitFor(() -> login.isFinishing() || latestToast() != null);
		return login.isFinishing();
	}

	@Test
	public void changingThePasswordMakesTheNextLoginNeedTheNewOne() throws Exception {
		MyProfile2 me = own();
		assertEquals("My Profile", text(me, R.id.actionbar_title));
		option(me, R.id.profile_option_2);
		changePassword("asha123", "sesame1", "sesame1");
		waitFor(() -> "Your password has been changed".equals(latestToast()));
		// The app's preferences hold the new password as well as the backend.
		assertEquals("sesame1", MoozUpApplication.get_SP(app).getString("password", null));
		// The old password must now fail and the new one succeed, which shows the backend itself
		// changed and not only the stored preference.
		assertFalse(login("asha@example.com", "asha123"));
		assertTrue(login("asha@example.com", "sesame1"));
	}

	@Test
	public void aWrongCurrentOrUnconfirmedPasswordChangesNothing() throws Exception {
		option(own(), R.id.profile_option_2);
		// A current password that doesn't match is rejected with a toast.
		changePassword("asha12", "sesame1", "sesame1");
		waitFor(() -> "Invalid Current Password".equals(ShadowToast.getTextOfLatestToast()));
		// Current password right, but new and confirm differ; the toast is checked with no wait,
		// so this mismatch is reported at once.
		changePassword("asha123", "sesame1", "sesame2");
		assertEquals("New Password and Confirm Password should be same", ShadowToast.getTextOfLatestToast());
		// The original password still signs in, so neither attempt changed anything.
		assertTrue(login("asha@example.com", "asha123"));
	}

	@Test
	public void privacySettingsAreReadAndKept() throws Exception {
		MyProfile2 me = own();
		option(me, R.id.profile_option_3);
		Dialog d = dialogWith(R.id.settings_toggleButton1);
		ToggleButton requests = (ToggleButton) d.findViewById(R.id.settings_toggleButton1);
		// Both settings as read from the backend start switched on.
		assertTrue(requests.isChecked());
		assertTrue(((ToggleButton) d.findViewById(R.id.settings_toggleButton2)).isChecked());
		requests.setChecked(false);
		d.findViewById(R.id.settings_button1).performClick();
		// Saving closes the dialog; the toast is checked after that.
		waitFor(() -> !d.isShowing());
		assertEquals("Your privacy settings are saved", latestToast());
		// Reopening the dialog reads the settings again, so the first toggle stays off only if the
		// save was kept.
		option(me, R.id.profile_option_3);
		assertFalse(((ToggleButton) dialogWith(R.id.settings_toggleButton1).findViewById(R.id.settings_toggleButton1)).isChecked());
	}

	@Test
	public void editingTheProfileShowsTheNewValuesInTheProfileAndTheDrawer() throws Exception {
		MyProfile2 me = own();
		option(me, R.id.profile_option_1);
		Intent started = waitForStarted(me, EditMyProfile.class); // as from a server that sends an unset link as null
		// Sets Twitter to JSON null in the profile extra before the screen opens; the check below
		// expects an empty field rather than the text "null".
		started.putExtra("profile", new JSONObject(started.getStringExtra("profile")).put("Twitter", JSONObject.NULL).toString());
		EditMyProfile edit = open(EditMyProfile.class, started);
		assertEquals("Asha", text(edit, R.id.edit_firstname));
		assertEquals("", text(edit, R.id.edit_twit));
		type(edit, R.id.edit_firstname, "Ashwini");
		type(edit, R.id.edit_companyname, "Northwind Group");
		type(edit, R.id.edit_designation, "Head of Community");
		ExpandableListView interests = (ExpandableListView) edit.findViewById(R.id.interest_expandableListView);
		// Builds the second interest row of the first group and ticks its checkbox, adding one
		// interest to those saved.
		interests.getExpandableListAdapter().getChildView(0, 1, false, null, interests)
				.findViewById(R.id.interest_child_checkBox).performClick();
		// a photo from the gallery
		edit.findViewById(R.id.edit_image).performClick();
		// Item 1 of the photo-source dialog is the gallery, as in the loop of the last test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Lets writes to this media-store image URI succeed, so that saving the returned bitmap
		// doesn't fail.
		shadowOf(app.getContentResolver()).registerOutputStream(
				Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
		// Answers the gallery request with a 60 by 60 bitmap in the "data" extra.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		shadowOf(edit).clickMenuItem(R.id.action_update_profile);
		// The success alert is found by its message view, and its positive button leads back to
		// the profile.
		Dialog done = dialogWith(R.id.alert_Message);
		assertEquals("Your profile updated successfully.", text(done.getWindow().getDecorView(), R.id.alert_Message));
		done.findViewById(R.id.positive_Button).performClick();

		// The profile that the edit screen starts must show the new first name with the old
		// surname, and "designation , company" joined as shown.
		me = profile(waitForStarted(edit, MyProfile2.class));
		assertEquals("Ashwini Rao", text(me, R.id.edit_firstname));
		assertEquals("Head of Community , Northwind Group", text(me, R.id.edit_designation));
		// The interests line joins the chosen areas with commas, and includes the one ticked
		// above.
		assertEquals("Cloud computing, Data engineering, User experience", text(me, R.id.profile_interestareas));
		// The drawer's header row shows the new name too.
		ListView drawer = (ListView) home.findViewById(R.id.slider_list);
		assertEquals("Ashwini Rao", text(drawer.getAdapter().getView(0, null, drawer), R.id.sliding_name));
		// Fetches the saved photo from the image address plus the path stored under PhotoPath and
		// checks its first two bytes, proving that the upload was stored and is served back.
		try (InputStream in = new URL(app.getIMAGE_URI() + MoozUpApplication.get_SP(app).getString("PhotoPath", "")).openStream()) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// a new sign-in gets the new values too
		assertTrue(login("asha@example.com", "asha123"));
		// A fresh sign-in stores the company name the backend returns, so the edit was saved
		// there.
		assertEquals("Northwind Group", MoozUpApplication.get_SP(app).getString("CompanyName", null));
	}

	@Test
	public void aPhotoWhoseProviderGivesNoFilePathIsTaken() throws Exception {
		MyProfile2 me = own();
		option(me, R.id.profile_option_1);
		EditMyProfile edit = open(EditMyProfile.class, waitForStarted(me, EditMyProfile.class));
		// PNG bytes that each picked URI will serve.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A cursor with a data column whose only row holds null.
		MatrixCursor nullPath = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		nullPath.addRow(new Object[] { null });
		// Indexed by the URI's last segment: 0 gives the null-path cursor and 1 gives a cursor
		// with no data column at all.
		MatrixCursor[] cursors = { nullPath, new MatrixCursor(new String[] { "_display_name" }) };
		// The app's query for a picked content URI under this authority lands here.
		ShadowContentResolver.registerProviderInternal("photos.example", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursors[Integer.parseInt(u.getLastPathSegment())]; }
			public String getType(Uri u) { return "image/png"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		for (int item = 1; item >= 0; item--) { // the gallery's pick with no path column, the camera's with a null path
			Uri picked = Uri.parse("content://photos.example/" + item);
			// A fresh stream for each pick, because reading a shared ByteArrayInputStream once
			// would leave it empty for the second pick.
			shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
			edit.findViewById(R.id.edit_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Intent request = shadowOf(edit).getNextStartedActivity();
			shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
			// In both cases the app must go on to the crop action instead of stopping for want of
			// a file path.
			assertEquals("com.android.camera.action.CROP", shadowOf(edit).getNextStartedActivity().getAction());
		}
		// The image view ends with a bitmap 800 pixels wide, not the 60-pixel source.
		assertEquals(800, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.edit_image)).getDrawable()).getBitmap().getWidth());
	}
}
