package com.galsanex.moozup.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Attaches a date picker to an EditText: on a click, or when the field gets focus, the picker
 * opens on the current date and writes the chosen one as "dd-MMM-yyyy" (the format MeetRequest
 * parses).
 */
public class SetDateCustom implements View.OnFocusChangeListener, View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private EditText editText;
	private Activity activity;

	public SetDateCustom(EditText editText, Activity activity) {
		this.editText = editText;
		this.activity = activity;
		this.editText.setOnFocusChangeListener(this);
		this.editText.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			showPicker();
	}

	@Override
	public void onClick(View v) {
		showPicker();
	}

	private void showPicker() {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		editText.setText(new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));
	}
}
