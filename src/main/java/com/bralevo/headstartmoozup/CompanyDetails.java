/*
 * Shows one sponsor company's profile, fetched from the server using the COMPANY_ID extra.
 * onCreate binds the views and, when a connection is available, sends GetCompanyInfo with the
 * company id, the event id and the stored login. onTaskComplete fills the name, logo, website and
 * description from the first record of the reply. It then turns each non-empty social link into a
 * coloured label whose click opens the link in WebActivity. The fb, ln and tw fields carry those
 * links from the reply to the click listeners.
 */
package com.bralevo.headstartmoozup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.ImageLoader2;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompanyDetails extends Activity implements AsyncTaskListener {
	
	/**
	 * The launching intent must carry extras, because data.getString throws when getExtras returns
	 * null.
	 */
	private Bundle data;
	private String COMPANY_ID;
	
	private TextView companyName, companyDescription, companyWebSite, companyLinkedIn, companyFacebook, companyTwitter;
	/**
	 * FontAwesome typeface loaded from assets, used to draw the facebook, linkedin and Twitter
	 * labels.
	 */
	private Typeface custom_font1;
	private ImageView companyProfileImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(CompanyDetails.this));
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.company_details);
		
		data = getIntent().getExtras();
		COMPANY_ID = data.getString("COMPANY_ID");
		
		// The bar shows left_arrow as its icon and a custom title whose text stays blank until
		// onTaskComplete puts the company name there.
		getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tedx_red_bg));
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setIcon(R.drawable.left_arrow);
		getActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_title, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		((TextView) findViewById(R.id.actionbar_title)).setText(" ");
		
		companyName = (TextView) findViewById(R.id.company_profile_name);
		companyProfileImage = (ImageView) findViewById(R.id.company_profile_images_main);
		companyWebSite = (TextView) findViewById(R.id.company_profile_website);
		companyLinkedIn = (TextView) findViewById(R.id.company_profile_linkedin);
		companyFacebook = (TextView) findViewById(R.id.company_profile_facebook);
		companyTwitter = (TextView) findViewById(R.id.company_profile_twitter);
		companyDescription = (TextView) findViewById(R.id.company_profile_description);
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("companyid", COMPANY_ID);
			// The event id and login come from MoozUpApplication.get_SP, and the literal defaults
			// are sent when those keys are absent.
			jsonObject.put("conferenceid", MoozUpApplication.get_SP(this).getString("EVENT_ID", "0"));
			jsonObject.put("username", MoozUpApplication.get_SP(this).getString("username", "username"));
			jsonObject.put("password", MoozUpApplication.get_SP(this).getString("password", "password"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			Log.e("error", "json error ");
		}
		
		custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		
		if (InternetStatus.isWifiOrMobileConnected(CompanyDetails.this)) {
			((MoozUpApplication) getApplication()).setShow_progress(true);
			new Task(CompanyDetails.this, jsonObject, "GetCompanyInfo", "MoozupServiceV1.svc/").execute();
		} else {
			new CustomAlertDialogClass(CompanyDetails.this, "Alert", "Please Connect To internet", 0);
		}
		
	}
	
	/**
	 * The home arrow closes this screen; every other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				success = true;
				break;
			
			default:
				success = super.onOptionsItemSelected(item);
				break;
		}
		return success;
	}
	
	@Override
	public void onTaskComplete(String response, boolean myAgendaCheck) {
		try {
			
			Object json = new JSONTokener(response).nextValue();
			JSONObject mainJsonObject = null;
			
			// Only a reply with GetCompanyInfoResult and statusCode 200 changes the screen. The
			// result is a JSON array sent as a string, and only its first element is used, so an
			// empty array throws and the catch leaves the views blank.
			if (((JSONObject) json).has("GetCompanyInfoResult")) {
				if (((JSONObject) json).getInt("statusCode") == 200) {
					mainJsonObject = new JSONArray(((JSONObject) json).getString("GetCompanyInfoResult")).getJSONObject(0);
					
					Log.e("company data", mainJsonObject.toString());
					
					ImageLoader2 imgLoader = new ImageLoader2(CompanyDetails.this, R.drawable.default_banner_image);
					
					// The logo URL is PROFILE_URL plus the field read as CompanuLogoGuid, with
					// default_banner_image handed to ImageLoader2.
					imgLoader.DisplayImage(((MoozUpApplication) getApplication()).getPROFILE_URL() + mainJsonObject.getString("CompanuLogoGuid"), companyProfileImage);
					
					companyProfileImage.setAdjustViewBounds(true);
					
					((TextView) findViewById(R.id.actionbar_title)).setText(mainJsonObject.getString("CompanyName"));
					
					companyName.setText("Sponsor: " + mainJsonObject.getString("CompanyName"));
					
					companyWebSite.setText("Website:  " + mainJsonObject.getString("Website"));
					
					companyDescription.setText(Html.fromHtml(mainJsonObject.getString("Description")));
					
					companyFacebook.setText(getResources().getString(R.string.facebook));
					
					companyLinkedIn.setText(getResources().getString(R.string.linkedin));
					
					companyTwitter.setText(getResources().getString(R.string.Twitter));
					
					companyFacebook.setTypeface(custom_font1);
					companyLinkedIn.setTypeface(custom_font1);
					companyTwitter.setTypeface(custom_font1);
					
					// These are fields, not locals, so the click listeners below can read them; a
					// later reply would overwrite them, and the listeners would then open the new
					// links.
					fb = mainJsonObject.getString("Facebook");
					ln = mainJsonObject.getString("LinkedIn");
					tw = mainJsonObject.getString("Twitter");
					
					// A link gets its colour and listener only when non-empty. Even then it must
					// pass URLUtil.isValidUrl when clicked, so a bare user name shows the toast
					// instead of opening WebActivity.
					if (!(TextUtils.isEmpty(fb)))
					
					{
						
						companyFacebook.setVisibility((TextView.VISIBLE));
						companyFacebook.setTextColor(Color.parseColor("#3b579d"));
						companyFacebook.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (URLUtil.isValidUrl(fb)) {
									showview(fb);
									
								} else {
									Toast.makeText(getApplicationContext(), "NOT A VALID URL", Toast.LENGTH_SHORT).show();
								}
								
							}
						});
						
					}
					
					if (!(TextUtils.isEmpty(tw)))
					
					{
						companyTwitter.setVisibility((TextView.VISIBLE));
						companyTwitter.setTextColor(Color.parseColor("#5eaade"));
						companyTwitter.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (URLUtil.isValidUrl(tw)) {
									
									showview(tw);
									
								} else {
									Toast.makeText(getApplicationContext(), "NOT A VALID URL", Toast.LENGTH_SHORT).show();
								}
								
							}
						});
						
					}
					
					if (!(TextUtils.isEmpty(ln)))
					
					{
						companyLinkedIn.setVisibility((TextView.VISIBLE));
						companyLinkedIn.setTextColor(Color.parseColor("#0097bd"));
						companyLinkedIn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (URLUtil.isValidUrl(ln)) {
									
									showview(ln);
									
								} else {
									Toast.makeText(getApplicationContext(), "NOT A VALID URL", Toast.LENGTH_SHORT).show();
									
								}
								
							}
						});
						
					}
					
					// The underlined heading comapny_textView6 appears only when the description
					// has non-blank text; INVISIBLE keeps its space in the layout.
					if (mainJsonObject.getString("Description").trim().length() > 0) {
						((TextView) findViewById(R.id.comapny_textView6)).setVisibility(View.VISIBLE);
						
						((TextView) findViewById(R.id.comapny_textView6)).setPaintFlags(((TextView) findViewById(R.id.comapny_textView6)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					} else {
						((TextView) findViewById(R.id.comapny_textView6)).setVisibility(View.INVISIBLE);
						
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String fb, ln, tw;
	
	private void showview(String link) {
		// Opens the link in WebActivity under the "url" extra and shows a toast for an empty link;
		// the listeners above call this only with values that isValidUrl accepted.
		if ((!link.equalsIgnoreCase(null)) && (!link.equalsIgnoreCase("")) && (!TextUtils.isEmpty(link)))
		
		{
			
			Intent webViewActivity = new Intent(CompanyDetails.this, WebActivity.class);
			webViewActivity.putExtra("url", link);
			startActivity(webViewActivity);
		} else {
			Toast.makeText(CompanyDetails.this, "sorry link not avialable", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
}
