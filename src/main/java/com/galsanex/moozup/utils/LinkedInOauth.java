/*
 * Runs the OAuth2 authorization-code flow: onCreate loads the authorization page with a fresh
 * random state, and the WebViewClient watches for the redirect URI. A redirect carrying an access
 * token is saved at once; one carrying a code with the matching state is exchanged by
 * AccessTokenAsyncTask through a form POST, and every other redirect ends the activity with a
 * toast. Both success paths meet in saveToken, which stores the token and opens LinkedInHomeOauth,
 * while the field pd is shared between the task's start and end.
 */
package com.galsanex.moozup.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralevo.startupweekend.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkedIn sign-in, first half: gets an OAuth2 access token in a WebView, stores it as
 * "accessToken" in the "user_info" preferences and hands over to LinkedInHomeOauth, which
 * fetches the profile and logs in.
 */
public class LinkedInOauth extends Activity {

	/**
	 * Space-separated scopes, URL-encoded when the authorization URL is built, so the space is
	 * sent escaped.
	 */
	private static final String SCOPE = "r_basicprofile r_emailaddress";

	private String clientId, redirectUri, state;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkedin_oauth_webview);

		clientId = getString(R.string.linkedin_client_id);
		redirectUri = getString(R.string.linkedin_redirect_uri);
		// Hex of a SecureRandom long, compared with the redirect's state before a code is
		// exchanged; hex digits need no escaping, so it is appended to the URL as is.
		state = Long.toHexString(new SecureRandom().nextLong());

		WebView webView = (WebView) findViewById(R.id.linkedin_oauth_webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the redirect load normally in the WebView; returning true below
				// stops the WebView from loading the redirect itself.
				if (!url.startsWith(redirectUri)) {
					return false;
				}
				Uri uri = Uri.parse(url);
				String accessToken = uri.getQueryParameter("access_token");
				// For a redirect ending in #access_token=abc&expires_in=60, prefixing '?' turns
				// the fragment into a query so getQueryParameter can read abc.
				if (accessToken == null && uri.getFragment() != null) {
					// a token given directly may come in the fragment part
					accessToken = Uri.parse("?" + uri.getFragment()).getQueryParameter("access_token");
				}
				if (accessToken != null) {
					saveToken(accessToken);
				} else if (uri.getQueryParameter("code") != null
						&& state.equals(uri.getQueryParameter("state"))) {
					new AccessTokenAsyncTask().execute(uri.getQueryParameter("code"));
				} else {
					new CustomToastMessageClass(LinkedInOauth.this, "LinkedIn sign-in failed");
					finish();
				}
				return true;
			}
		});

		try {
			webView.loadUrl(getString(R.string.linkedin_auth_url) + "?response_type=code"
					+ "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8")
					+ "&state=" + state
					+ "&scope=" + URLEncoder.encode(SCOPE, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveToken(String accessToken) {
		// commit writes synchronously before LinkedInHomeOauth starts, so the next activity can
		// read the token from user_info.
		SharedPreferences.Editor ed = getSharedPreferences("user_info", MODE_PRIVATE).edit();
		ed.putString("accessToken", accessToken);
		ed.commit();
		startActivity(new Intent(LinkedInOauth.this, LinkedInHomeOauth.class));
		finish();
	}

	// exchanges the authorization code for an access token
	private class AccessTokenAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(LinkedInOauth.this, R.style.MyTheme);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(getString(R.string.linkedin_token_url));
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("grant_type", "authorization_code"));
			form.add(new BasicNameValuePair("code", params[0]));
			form.add(new BasicNameValuePair("redirect_uri", redirectUri));
			form.add(new BasicNameValuePair("client_id", clientId));
			form.add(new BasicNameValuePair("client_secret", getString(R.string.linkedin_client_secret)));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(form));
				HttpResponse response = httpClient.execute(httpPost);
				// Only a 200 answer is parsed; any other status, an I/O error or a missing
				// access_token falls through to null, which onPostExecute reports as a failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					return new JSONObject(EntityUtils.toString(response.getEntity()))
							.getString("access_token");
				}
			} catch (IOException e) {
				Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
			} catch (JSONException e) {
				Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String accessToken) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (accessToken != null) {
				saveToken(accessToken);
			} else {
				new CustomToastMessageClass(LinkedInOauth.this, "LinkedIn sign-in failed");
				finish();
			}
		}
	}
}
