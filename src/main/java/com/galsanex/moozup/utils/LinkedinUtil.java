/*
 * Runs LinkedIn sign-in through LinkedinDialog. linkedInLogin shows that dialog and a progress
 * dialog, then waits for the dialog to report an OAuth verifier. The verifier is exchanged for an
 * access token using LinkedinDialog's static service and request token. The profile is then
 * fetched with linkedin-j and kept in the static Splash.linkedinPerson. From it a registration
 * JSON is built (names, a random password, company, optional base64 photo), stored in the
 * application object, and sent with a LoginOrRegister Task.
 */
package com.galsanex.moozup.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.Splash;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.EnumSet;
import java.util.Random;

import org.json.JSONObject;

public class LinkedinUtil {
	/**
	 * Context used for both dialogs, the toast, the application object and the Task.
	 */
	private Context mContext;

	public LinkedinUtil(Context context) {
		this.mContext = context;
	}

	public void linkedInLogin() {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		final LinkedinDialog dialog = new LinkedinDialog(mContext, progressDialog);
		dialog.show();
		// The listener is attached after show(); onVerify runs later, once the dialog has a
		// verifier.
		dialog.setVerifierListener(new LinkedinDialog.OnVerifyListener() {

			@Override
			public void onVerify(String verifier) {
				try {

					// Pairs the verifier with the request token kept in LinkedinDialog.liToken to
					// obtain the access token.
					LinkedInAccessToken accessToken = LinkedinDialog.oAuthService
							.getOAuthAccessToken(LinkedinDialog.liToken,
									verifier);

					LinkedinDialog.factory.createLinkedInApiClient(accessToken);
					final LinkedInApiClient client = LinkedinDialog.factory
							.createLinkedInApiClient(accessToken);
			        // The profile is kept in a static field on Splash, so later code can read it
			        // without this object.
			        Splash.linkedinPerson = client.getProfileForCurrentUser(EnumSet.of(
			        		ProfileField.ID, ProfileField.FIRST_NAME, ProfileField.LAST_NAME, 
			        		ProfileField.HEADLINE, ProfileField.INDUSTRY, ProfileField.PICTURE_URL ,
							ProfileField.DATE_OF_BIRTH, ProfileField.LOCATION_NAME, 
							ProfileField.MAIN_ADDRESS,
							ProfileField.LOCATION_COUNTRY,ProfileField.POSITIONS_COMPANY_NAME, 
							ProfileField.PICTURE_URL,ProfileField.POSITIONS_COMPANY
							));
			        Log.d("*** Person Email ***", ""+ Splash.linkedinPerson.getPictureUrl());
			        // a profile without positions is sent with a blank company
			        String company = Splash.linkedinPerson.getPositions() == null || Splash.linkedinPerson.getPositions().getPositionList().isEmpty()
			        		? " " : Splash.linkedinPerson.getPositions().getPositionList().get(0).getCompany().getName();
			        Log.e("?>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<", company);
				
					// Shows the picture URL for 5000 as the duration argument.
					Toast.makeText(mContext, ""+ Splash.linkedinPerson.getPictureUrl(), 5000).show();
						

					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("isorganizer", "false");
					jsonObject.put("firstname", Splash.linkedinPerson.getFirstName().toString());
					jsonObject.put("lastname", Splash.linkedinPerson.getLastName().toString());
					// A random 16-character password; the service's reply supplies the credentials
					// used afterwards.
					jsonObject.put("password", random());
					
					jsonObject.put("company", company);
					
					// linkedin-j 1.0.416, the one served, has no e-mail field: the profile is sent without it
					
					String pictureUrl = Splash.linkedinPerson.getPictureUrl();

					// With no picture URL, both photo fields get the literal string "null".
					if (pictureUrl != null) {
					// Downloads the picture and scales its longer side to 800 px. It is then
					// encoded as JPEG at quality 100 and turned into base64, and the file is named
					// after the profile id.
					Bitmap photoBtm = scaleDown(BitmapFactory.decodeStream(new URL(pictureUrl).openConnection().getInputStream()),
							800, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

					jsonObject.put("photostream",
							Base64.encodeBytes(stream.toByteArray()).toString());

					jsonObject.put("photoname", Splash.linkedinPerson.getId() + ".jpg");
					} else {
						jsonObject.put("photostream", "null");
						jsonObject.put("photoname", "null");
					}
					MoozUpApplication globalVariable = (MoozUpApplication) mContext
							.getApplicationContext();
					// The request is stored in the application object because the Task is given a
					// null JSON body.
					globalVariable.setReqest_String(jsonObject.toString());

					if (InternetStatus.isWifiOrMobileConnected(mContext)) {
						((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
						new Task(mContext, null,
								"LoginOrRegister", "MoozupServiceV1.svc/")
								.execute(); // service
											// name

					} else
						new CustomAlertDialogClass(mContext, "Alert",
								"Check Your Internet Connection", 0);
					// The dialog is closed only on this path. Any exception above leaves it open
					// and only logs the error.
					dialog.dismiss();

				} catch (Exception e) {
					Log.i("LinkedinSample", "error to get verifier");
					e.printStackTrace();

				}
			}

		});
		// The same progressDialog was handed to LinkedinDialog; it is shown here as cancelable
		// with a Loading message.
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Builds 16 characters, each with code nextInt(96) + 32, so codes range from 32 to 127.
	 */
	public static String random() {
		int MAX_LENGTH = 16;
		Random generator = new SecureRandom();
		StringBuilder randomStringBuilder = new StringBuilder();
		char tempChar;

		for (int i = 0; i < MAX_LENGTH; i++) {
			tempChar = (char) (generator.nextInt(96) + 32);
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();

	}

	/**
	 * Keeps the aspect ratio and sets the longer side to maxImageSize. For example, 1000x500 with
	 * a limit of 800 gets ratio min(0.8, 1.6) = 0.8 and becomes 800x400. Smaller images are
	 * enlarged the same way.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());

		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());
		return Bitmap.createScaledBitmap(realImage, width, height,
				filter);

	}
}
