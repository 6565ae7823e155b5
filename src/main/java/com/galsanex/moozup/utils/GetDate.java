/*
 * Formats the device's current date and time with the pattern EEE, d M, yyyy, so the weekday is
 * abbreviated and the month is a number rather than a name.
 */
package com.galsanex.moozup.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class GetDate {
	 public static String giveDate() {
		 Calendar cal = Calendar.getInstance();

		 SimpleDateFormat sdf = new SimpleDateFormat("EEE, d M, yyyy");
		 return sdf.format(cal.getTime());
		 
	 }
}
