/*
 * Static string checks; the two blank checks return true for missing input, and isValidEmail
 * returns true for a match.
 */
package com.galsanex.moozup.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class CustomValidator {
	
	public static final boolean validateNormalTextField(String tempText){
		if(tempText.isEmpty() || TextUtils.isEmpty(tempText) || tempText.equalsIgnoreCase("null") ){
			return true;
		}
		return false;
	}
	
	public static final boolean isValidEmail(String target) {
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	public static final boolean validateSize(String target){
		// Example: "" gives true, "a" gives false.
		if(target.length() <= 0){
			return true;
		}
		return false;
	}

}
