/*
 * Opens the URL given in the url extra inside a WebView with JavaScript on. A WebViewClient keeps
 * link taps inside this view. The action bar home arrow finishes the screen.
 */
package com.bralevo.headstartmoozup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanex.moozup.utils.TopExceptionHandler;

/**
 * Shows the page of the "url" extra (CompanyDetails and MyProfile2 social links).
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(WebActivity.this));
		setContentView(R.layout.web_activity);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		WebView webView = (WebView) findViewById(R.id.web_activity_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open in this view, not in another app
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
