package com.galsanex.moozup.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Synchronous GET of a URL whose answer is a JSON object. The caller runs it on its own thread.
 */
public class JsonParser {

	/**
	 * Returns the parsed answer, whatever the HTTP status (an error answer is an object too), or
	 * an empty object when the request or the parsing fails. Never null.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet(url));
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(json);
		} catch (Exception e) {
			Log.e("JsonParser", "Error for URL " + url, e);
			return new JSONObject();
		}
	}
}
