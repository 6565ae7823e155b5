/*
 * Fetches tweets in the background and parses them on the main thread. doInBackground builds the
 * URL, adds the bearer header only when the token resource is non-empty, and returns the body of a
 * 200 answer or else null. It also records in hashTag which answer shape to expect, which
 * onPostExecute uses to parse either an object holding a statuses array or a bare array before
 * replacing the list's adapter.
 */
package com.galsanex.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.TwitterFeedAdapter;
import com.galsanex.moozup.fragments.FeedFragment;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the event's tweets and shows them in FeedFragment.feedList. Executed with the event's
 * Twitter id and a Context: an id starting with "#" is searched (search/tweets.json), any other
 * is a screen name whose timeline is read (statuses/user_timeline.json). The API base URL and the
 * bearer token are the string resources twitter_api_url and twitter_bearer_token.
 */
public class TwitterAsyncTask extends AsyncTask<Object, Void, String> {

	private static final String TAG = "TwitterAsyncTask";
	private Context mContext;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it, so the
	 * parser always matches the URL that was requested.
	 */
	private boolean hashTag;

	public TwitterAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		// For example ' #devfest ' trims to '#devfest', a search for the encoded '%23devfest',
		// while 'devfest' would read that user's timeline.
		String twId = String.valueOf(params[0]).trim();
		hashTag = twId.startsWith("#");
		String url = mContext.getString(R.string.twitter_api_url);
		if (hashTag)
			url += "search/tweets.json?q=" + URLEncoder.encode(twId);
		else
			url += "statuses/user_timeline.json?screen_name=" + URLEncoder.encode(twId);
		try {
			HttpGet request = new HttpGet(url);
			String token = mContext.getString(R.string.twitter_bearer_token);
			if (token.length() > 0)
				request.setHeader("Authorization", "Bearer " + token);
			HttpResponse response = new DefaultHttpClient().execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, url + " response code " + statusCode);
			if (statusCode == HttpStatus.SC_OK)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "Error for URL " + url, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Nothing is shown for a failed request or when the feed list is not present, so the list
		// keeps its previous adapter.
		if (result == null || FeedFragment.feedList == null)
			return;
		try {
			if (hashTag) {
				JSONArray statuses = new JSONObject(result).getJSONArray("statuses");
				ArrayList<HashTagTwitterTweet> tweets = new ArrayList<HashTagTwitterTweet>();
				for (int i = 0; i < statuses.length(); i++) {
					JSONObject tweet = statuses.getJSONObject(i);
					// A tweet missing user, text, created_at, name or profile_image_url throws,
					// and the catch below drops the whole batch, leaving the old adapter in place.
					JSONObject user = tweet.getJSONObject("user");
					tweets.add(new HashTagTwitterTweet(tweet.getString("text"), tweet.getString("created_at"),
							new HashTagTwitterUser(user.getString("name"), user.getString("profile_image_url"))));
				}
				// The third argument tells the two list types apart: 2 goes with
				// HashTagTwitterTweet lists, 1 with TwitterTweet lists.
				FeedFragment.feedList.setAdapter(new TwitterFeedAdapter(mContext, tweets, 2l));
			} else {
				JSONArray statuses = new JSONArray(result);
				ArrayList<TwitterTweet> tweets = new ArrayList<TwitterTweet>();
				for (int i = 0; i < statuses.length(); i++) {
					JSONObject tweet = statuses.getJSONObject(i);
					JSONObject user = tweet.getJSONObject("user");
					tweets.add(new TwitterTweet(tweet.getString("text"), tweet.getString("created_at"),
							new TwitterUser(user.getString("name"), user.getString("profile_image_url"))));
				}
				FeedFragment.feedList.setAdapter(new TwitterFeedAdapter(mContext, tweets, 1));
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not read the tweets", e);
		}
	}
}
