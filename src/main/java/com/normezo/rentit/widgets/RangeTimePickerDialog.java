package com.normezo.rentit.widgets;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog opened by the search screen for the pick-up and return times.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

	public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

}
