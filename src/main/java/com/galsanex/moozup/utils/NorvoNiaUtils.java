package com.galsanex.moozup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in user's profile for the analytics SDK (ProfileHandler.push), read from the login
 * stored in "MoozUpApplicationSharedPreference". Name and Email are the SDK's known fields; the
 * others go as custom keys. Values that were never stored are left out.
 */
public class NorvoNiaUtils {

	private Context mContext;

	public NorvoNiaUtils(Context context) {
		mContext = context;
	}

	public HashMap<String, Object> getData() {
		SharedPreferences sp = mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
		HashMap<String, Object> data = new HashMap<String, Object>();
		String name = (sp.getString("FirstName", "") + " " + sp.getString("LastName", "")).trim();
		put(data, "Name", name);
		put(data, "Email", sp.getString("Email", ""));
		put(data, "Company", sp.getString("CompanyName", ""));
		put(data, "Designation", sp.getString("Designation", ""));
		return data;
	}

	private void put(HashMap<String, Object> data, String key, String value) {
		if (value != null && value.trim().length() > 0 && !value.equals("null"))
			data.put(key, value.trim());
	}
}
