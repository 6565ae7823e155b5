/*
 * Fills a TextView with text rendered as HTML, or with a plain fallback when the text is missing.
 */
package com.galsanex.moozup.utils;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

public class CheckNullTextView {
	private TextView tv;
	private String mainText, defaultText;
	
	public CheckNullTextView(TextView tv, String mainText, String defaultText){
		this.tv = tv;
		this.mainText = mainText;
		this.defaultText = defaultText;
	}
	
	void setMessage(){
		// Null, empty, or the word null in any case, such as "NULL", all show defaultText instead.
		if (!TextUtils.isEmpty(mainText) && !mainText.isEmpty()
				&& !mainText.equalsIgnoreCase(null) && !mainText.equalsIgnoreCase("null")) {
			tv.setText(Html.fromHtml(mainText));
		}else{
			tv.setText(defaultText);
		}
	}

}
