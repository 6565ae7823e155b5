package com.galsanex.moozup.utils;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Attaches a time picker to an EditText: on a click, or when the field gets focus, the picker
 * opens on the current time and writes the chosen one as "hh:mm a" (the format MeetRequest
 * parses).
 */
public class SetTimeCustom implements View.OnFocusChangeListener, View.OnClickListener,
		TimePickerDialog.OnTimeSetListener {

	private EditText editText;
	private Activity activity;

	public SetTimeCustom(EditText editText, Activity activity) {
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
		new TimePickerDialog(activity, this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				false).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		editText.setText(new SimpleDateFormat("hh:mm a").format(c.getTime()));
	}
}
