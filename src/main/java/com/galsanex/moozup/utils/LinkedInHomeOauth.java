/*
 * Signs a user in with LinkedIn, using an access token saved earlier in the "user_info"
 * preferences. onCreate starts GetProfileRequestAsyncTask, which fetches the profile as JSON off
 * the UI thread. onPostExecute turns that profile into a registration JSON with a random password
 * and an optional base64 photo, saves it in the application object, and starts a LoginOrRegister
 * Task. Results come back through the AsyncTaskListener callback onTaskComplete. A
 * LoginOrRegisterResult with status 200 starts a login Task with the returned credentials. A
 * LoginResult with status 200 saves the profile to shared preferences and opens ChooseAnEvent, so
 * the two service calls always run in that order.
 */
package com.galsanex.moozup.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LinkedInHomeOauth extends Activity implements AsyncTaskListener {
    
    private static final String EQUALS = "=";
    /**
     * The field selector asks for six profile fields. onPostExecute reads them back under the keys
     * firstName, lastName, id, pictureUrl, headline and emailAddress.
     */
    private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~:(first_name,last_name,id,picture_url,headline,email_address)";
    private static final String OAUTH_ACCESS_TOKEN_PARAM = "oauth2_access_token";
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute. It is null until the
     * first profile request starts.
     */
    private ProgressDialog pd;
	
    private static final String QUESTION_MARK = "?";
    
	 private TextView welcomeText; 
	    
	    
	    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkedin_oauth_progress);
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        
        String accessToken = sp.getString("accessToken", null);
        // With no stored token nothing is requested, and the activity just stays on the progress
        // layout.
        if (accessToken != null ) {
            String profileUrl = getProfileUrl(accessToken);
            new GetProfileRequestAsyncTask().execute(new String [] {profileUrl});
        }
    }
    
    /**
     * Appends the token unchanged as a single query parameter, giving PROFILE_URL followed by
     * ?oauth2_access_token= and then the token.
     */
    private static final String getProfileUrl(String accessToken) {
    	return PROFILE_URL+QUESTION_MARK+OAUTH_ACCESS_TOKEN_PARAM+EQUALS+accessToken;
    }
    
    private class GetProfileRequestAsyncTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            // call progress dialogue
    		
    		 pd = new ProgressDialog(LinkedInHomeOauth.this,R.style.MyTheme);
    		pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
    		// Not cancelable, so the user cannot close it while the request runs; only
    		// onPostExecute closes it.
    		pd.setCancelable(false);
    		pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Only the first URL is used, and calling with no arguments returns null straight
            // away.
            if (params.length > 0) {

                String url = params[0];
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                // Asks for a JSON body, which the success path below parses straight into a
                // JSONObject.
                httpget.setHeader("x-li-format", "json");
                // Execute HTTP Get Request
                try {
                    HttpResponse response = httpClient.execute(httpget);
                    if (response != null) {
                        // A non-200 status, a null response, an IO error or a body that is not a
                        // JSON object all end in the null return below. onPostExecute then only
                        // dismisses the dialog.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(response.getEntity());
                            return new JSONObject(result);
                        }
                    }
                } catch (IOException e) {
                    Log.e("Authorize","Error Http response "+e.getLocalizedMessage());
                } catch (JSONException e) {
                    Log.e("Authorize","Error Http response "+e.getLocalizedMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            if (data != null){
                 
            	// Registration payload for the LoginOrRegister service, using the keys that
            	// service call is sent through the application's request string.
            	JSONObject jsonObject = new JSONObject();
            	try {
					jsonObject.put("isorganizer", "false");
					jsonObject.put("firstname", data.get("firstName") );
					jsonObject.put("lastname", data.get("lastName"));
					// A fresh random 16-character password. The credentials actually used to log
					// in are the UserName and Password returned in LoginOrRegisterResult.
					jsonObject.put("password", random());
					jsonObject.put("company", data.get("headline")); // headline
					jsonObject.put("email", data.get("emailAddress"));
					// When the profile has no picture, both photo fields are set to the literal
					// string "null" instead of being left out.
					if(data.has("pictureUrl"))
					{
						 String lnURL= data.get("pictureUrl").toString();
						 
						 // Downloads the picture and scales it so its longer side is 800 px. It is
						 // then encoded as JPEG at quality 100 and turned into base64 for
						 // photostream.
						 Bitmap photoBtm = scaleDown(BitmapFactory.decodeStream(new URL(lnURL).openConnection().getInputStream()),800, true);
						 ByteArrayOutputStream stream = new ByteArrayOutputStream();
						 photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

						
						jsonObject.put("photostream",  Base64.encodeBytes(stream.toByteArray()).toString());	
								
						// The photo is named after the LinkedIn id, so id abc gives abc.jpg.
						jsonObject.put("photoname", data.get("id")+".jpg");
					}
					
					else
					{
						jsonObject.put("photostream", "null");	
						jsonObject.put("photoname", "null");
						
					}
					
					 MoozUpApplication globalVariable = (MoozUpApplication)LinkedInHomeOauth.this.getApplicationContext();
					 // The request is stored in the application object before the Task starts,
					 // because the Task below is given a null JSON body.
					 globalVariable.setReqest_String(jsonObject.toString());
					 
					 
					 // When offline, only an alert is shown and no registration request is sent.
					 if(InternetStatus.isWifiOrMobileConnected(LinkedInHomeOauth.this))    
					 {
					 new Task(LinkedInHomeOauth.this,null,"LoginOrRegister","MoozupServiceV1.svc/").execute();  // service name

					 }
					 else
						new CustomAlertDialogClass(LinkedInHomeOauth.this, "Alert", "Check Your Internet Connection", 0);	 
					 
				}  catch (JSONException e) 
				{
					// Any of the three exceptions aborts building or sending the request. The
					// dialog is still dismissed below, because that step sits outside the try.
					e.printStackTrace();
					
				} catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}            	
            	
            }
            // Runs whether or not the profile was fetched, so the progress dialog never stays open
            // after the task ends.
            if(pd!=null && pd.isShowing())
            pd.dismiss();
           
        }
    }
    
    
    
    /**
     * Builds a 16-character string in which each character code is nextInt(96) + 32, so codes
     * range from 32 to 127. A draw of 0 gives a space, and a draw of 95 gives code 127.
     */
    public static String random() 
	   {		  
		   	int MAX_LENGTH=16;
		    Random generator = new SecureRandom();
		    StringBuilder randomStringBuilder = new StringBuilder();
		    char tempChar;
		    
		     for (int i = 0; i < MAX_LENGTH; i++){
		      tempChar = (char) (generator.nextInt(96) + 32);
		      randomStringBuilder.append(tempChar);
		     }
		     return randomStringBuilder.toString();	   

	   }
	   
	   
	   /**
	    * Uses one ratio for both sides so the aspect ratio is kept, and the longer side becomes
	    * maxImageSize. With maxImageSize 800, a 1600x1200 image gets ratio min(0.5, 0.667) = 0.5
	    * and becomes 800x600. A 400x300 image gets ratio 2 and is enlarged to 800x600.
	    */
	   public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) 
	   {
		    float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());

		   int width = Math.round(ratio * realImage.getWidth());
		  int height = Math.round(ratio * realImage.getHeight());
		  return Bitmap.createScaledBitmap(realImage, width,height, filter);
		    
		    	    

	} 


	
	/**
	 * Handles the result of each service Task. Any parse failure or missing key ends in the catch
	 * below, with no further request and no navigation.
	 */
	public void onTaskComplete(String result,boolean mychoice)
	  {
		  try {
				Object json = new JSONTokener(result).nextValue();
		
				if (json instanceof JSONObject) 
				{
		 
					if (((JSONObject)json).has("LoginOrRegisterResult"))
					{
						
											
						// LoginOrRegisterResult holds its payload as a JSON string, so it is
						// parsed a second time before StatusCode is read.
						JSONObject main_JsonObj = new JSONObject(((JSONObject)json).getString("LoginOrRegisterResult"));
						if (main_JsonObj.getInt("StatusCode")==200) 
						{		
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("username", main_JsonObj.getString("UserName"));
							jsonObj.put("password", main_JsonObj.getString("Password"));
							
							 if(InternetStatus.isWifiOrMobileConnected(LinkedInHomeOauth.this))
							 {
								  ((MoozUpApplication)getApplication()).setShow_progress(true);
								 // The login call sends the UserName and Password the registration
								 // service returned, not the random password generated earlier.
								 new Task(LinkedInHomeOauth.this,jsonObj,"login","MoozupServiceV1.svc/").execute();  // service name
							}
							 else							  
								 new CustomAlertDialogClass(LinkedInHomeOauth.this, "Alert", "Check Your Internet Connection", 0);	 
						
						}
					}
						
			
						 
					else if (((JSONObject)json).has("LoginResult"))
					 {
						// For login, the status is read from the outer object's lowercase
						// statusCode, while the profile sits in the nested LoginResult string.
						if (((JSONObject)json).getInt("statusCode")==200)
						{
														
							JSONObject jsonObj = new JSONObject(((JSONObject)json).getString("LoginResult"));
							SharedPreferences sp = getSharedPreferences("MoozUpApplicationSharedPreference", MODE_PRIVATE);
							
							

							SharedPreferences.Editor ed = sp.edit();
                            if(jsonObj.getString("Salutation").equals(null) && ((JSONObject)json).getString("Salutation").equals("")) 
                            	ed.putString("Salutation", "");
                            else
							ed.putString("Salutation", jsonObj.getString("Salutation"));

							// PersonId is stored twice: as PKPersonId in the app preferences and
							// as personid in the default preferences.
							ed.putInt("PKPersonId", jsonObj.getInt("PersonId"));
							ed.putString("FirstName", jsonObj.getString("FirstName"));
							ed.putString("LastName", jsonObj.getString("LastName"));
							ed.putString("Designation", jsonObj.getString("Designation"));
							ed.putString("Profile", jsonObj.getString("Profile"));
							ed.putString("PhotoPath", jsonObj.getString("PhotoPath"));
							ed.putString("username", jsonObj.getString("UserName"));
	                        ed.putString("password", jsonObj.getString("Password")) ;
	                        ed.putString("CompanyName", jsonObj.getString("CompanyName"));
	                        ed.putString("Email", jsonObj.getString("Email"));
							ed.commit();
							PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("personid", jsonObj.getInt("PersonId")).commit();
							SharedPreferences spLogin = 
									getSharedPreferences("MoozUpApplicationSharedPreference_Login", MODE_PRIVATE);  // auto fill username/password
							SharedPreferences.Editor edLogin = spLogin.edit();
							// Copies the credentials just committed above into the login
							// preferences, so the login form can be filled in automatically later.
							edLogin.putString("userName", sp.getString("username", ""));
							edLogin.putString("password", sp.getString("password", ""));
							edLogin.commit();
							  Intent intent = new Intent(this,ChooseAnEvent.class);
							 // Opens ChooseAnEvent with FLAG_SET_EVENT_HOME set to false.
							 intent.putExtra("FLAG_SET_EVENT_HOME", false);
							
							  startActivity(intent);
							  finish(); 
							  finish();
						}
					}
				}
								
			} catch (Exception e) {
				// Exceptions are only printed, so a failed or unexpected response leaves the user
				// on this screen.
				e.printStackTrace();
			}
		  			  }
	

}
