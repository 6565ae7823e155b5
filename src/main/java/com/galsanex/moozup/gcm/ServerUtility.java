package com.galsanex.moozup.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bralevo.headstartmoozup.MoozUpApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Sends the GCM registration id to the backend: method "RegisterGcm" after registering and
 * "logout" when the user signs out. The JSON's keys (email, gcmcode) go as the GET query, built
 * like Task does. Its callers wait for nothing, so the answer is only logged.
 */
public class ServerUtility extends AsyncTask<String, String, String> {

	private static final String TAG = "ServerUtility";
	private String URL;
	private String mMethod;

	public ServerUtility(String json, Context ctx, String method) {
		mMethod = method;
		URL = ((MoozUpApplication) ctx.getApplicationContext()).getSERVICE_URL() + "MoozupServiceV1.svc/" + method + "?";
		try {
			JSONObject requestData_JSON = new JSONObject(json);
			Iterator<String> iter = requestData_JSON.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				URL += key + "=" + URLEncoder.encode(requestData_JSON.getString(key)) + "&";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		URL = URL.substring(0, URL.length() - 1);
		Log.d(TAG, "Get URL String : " + URL);
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = new StringBuilder();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse getResponse = client.execute(new HttpGet(URL));
			int statusCode = getResponse.getStatusLine().getStatusCode();
			Log.d(TAG, mMethod + " response code " + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(getResponse.getEntity().getContent()));
				String line;
				while ((line = bufferedReader.readLine()) != null)
					sb.append(line + "\n");
				bufferedReader.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "Error for URL " + URL, e);
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG, mMethod + " result: " + result);
	}
}
