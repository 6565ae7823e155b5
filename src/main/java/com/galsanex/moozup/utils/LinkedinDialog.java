/*
 * Shows LinkedIn's OAuth 1 authorization page in a dialog and reports the verifier to a listener.
 * onCreate builds the OAuth service and client factory from the consumer key and secret, gets a
 * request token for the custom callback URL and loads its authorization URL. The WebViewClient
 * catches the redirect to that callback and passes oauth_verifier on, and the progress dialog
 * given to the constructor is dismissed when a page finishes loading.
 */
package com.galsanex.moozup.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.bralevo.headstartmoozup.Splash;
import com.bralevo.startupweekend.R;

/**
 * The linkedin-j (OAuth 1) authorization page in a dialog, used by LinkedinUtil. The request token
 * and the factories are kept in statics, where LinkedinUtil reads them after onVerify.
 */
public class LinkedinDialog extends Dialog {

	public static LinkedInApiClientFactory factory;
	public static LinkedInOAuthService oAuthService;
	public static LinkedInRequestToken liToken;

	private static final String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://"
			+ Splash.OAUTH_CALLBACK_HOST;

	private ProgressDialog progressDialog;
	private OnVerifyListener listener;

	public interface OnVerifyListener {
		void onVerify(String verifier);
	}

	public LinkedinDialog(Context context, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
	}

	public void setVerifierListener(OnVerifyListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linkedin_dialog);

		String consumerKey = getContext().getString(R.string.linkedin_consumer_key);
		String consumerSecret = getContext().getString(R.string.linkedin_consumer_secret);
		oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
				consumerKey, consumerSecret);
		factory = LinkedInApiClientFactory.newInstance(consumerKey, consumerSecret);
		// Each dialog creation replaces the static request token, so a verifier must be paired
		// with the token of the dialog that produced it.
		liToken = oAuthService.getOAuthRequestToken(OAUTH_CALLBACK_URL);

		WebView webView = (WebView) findViewById(R.id.linkedin_dialog_webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback scheme is not a web page, so the WebView is stopped from loading
				// it; the verifier is null when the query lacks oauth_verifier, and nothing is
				// reported when no listener was set.
				if (url.startsWith(OAUTH_CALLBACK_URL)) {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					if (listener != null) {
						listener.onVerify(verifier);
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		webView.loadUrl(liToken.getAuthorizationUrl());
	}
}
