/*
 * Turns Calendar numbers into localized names and zero-padded date and time strings, all read from
 * the resources of RentitApplication.CONTEXT. Weekday names follow the configured first day of the
 * week, so they line up with Calendar's Sunday-based numbering.
 */
package com.normezo.rentit.utils.calendar;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;

import java.util.Calendar;

public class CalendarManager {
	
	
	/**
	 * Format selectors: the first three pick a weekday array, the last two a month array.
	 */
	public static final int MIN_DAY_OF_WEEK = 1;
	public static final int	MED_DAY_OF_WEEK = 2;
	public static final int	DAY_OF_WEEK		= 3;
	public static final int	MIN_MONTH		= 4;
	public static final int MONTH 			= 5;
	
	/**
	 * code is a zero-based month index into the chosen array. A formatId other than MIN_MONTH or
	 * MONTH leaves months null, and the return throws a NullPointerException.
	 */
	public static String getStringMonth(int code, int formatId){
		String[] months = null;
		
		switch (formatId) {
		case MIN_MONTH :	months = RentitApplication.CONTEXT.getResources().getStringArray(R.array.calendar_months_min);
		break;
		case MONTH : months = RentitApplication.CONTEXT.getResources().getStringArray(R.array.calendar_months);
		break;
		}
		return months[code]; 
	}
	
	public static String getStringDayOfWeek(int code, int formatId){
		String dayOfWeek = "";
		String[] weekDays = null;
		switch (formatId) {
		case MIN_DAY_OF_WEEK :	weekDays = RentitApplication.CONTEXT.getResources().getStringArray(R.array.calendar_week_days_min);
		break;
		case MED_DAY_OF_WEEK :	weekDays = RentitApplication.CONTEXT.getResources().getStringArray(R.array.calendar_week_days_med);
		break;
		case DAY_OF_WEEK : 		weekDays = RentitApplication.CONTEXT.getResources().getStringArray(R.array.calendar_week_days);
		break;

		}
		/*if starting day of week is monday*/
		int FIRST_DAY_OF_WEEK = Integer.valueOf(RentitApplication.CONTEXT.getResources().getString(R.string.calendar_starting_week_day));
		// For a Monday-first setting the array is rotated right by one, so its last entry lands at
		// index 0, the slot Calendar.SUNDAY maps to below. A list starting with Monday then starts
		// with Sunday.
		if (FIRST_DAY_OF_WEEK == 2){
			/*set as first position of array days last position*/
			String first_week_day = weekDays[weekDays.length-1];
			for (int i = weekDays.length-2; i >= 0 ;i--){
				weekDays[i+1] = weekDays[i];
			}
			weekDays[0] = first_week_day;
		}
		// A code outside Calendar.SUNDAY to Calendar.SATURDAY returns the empty string.
		switch (code) {
		case Calendar.SUNDAY :		
			dayOfWeek = weekDays[0];
			break;
		case Calendar.MONDAY : 		
			dayOfWeek = weekDays[1];
			break;
		case Calendar.TUESDAY : 	
			dayOfWeek = weekDays[2];
			break;
		case Calendar.WEDNESDAY : 	
			dayOfWeek = weekDays[3];
			break;
		case Calendar.THURSDAY : 	
			dayOfWeek = weekDays[4];
			break;
		case Calendar.FRIDAY : 	
			dayOfWeek = weekDays[5];
			break;
		case Calendar.SATURDAY : 	
			dayOfWeek = weekDays[6];
			break;
		}
		return dayOfWeek;
	}
	
	public static String getFormattedStringDate(int year, int month, int day, int formatId) {
		String string;
		// In the readable branch the month is zero-based, because it is used both as
		// Calendar.MONTH and as the index into the month names. The numeric branch pads the number
		// exactly as given, which is why callers pass month+1 there.
		if( formatId == R.string.readable_date) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			string = RentitApplication.CONTEXT.getResources().getString(R.string.readable_date, 
					CalendarManager.getStringDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK), MED_DAY_OF_WEEK),
					day, CalendarManager.getStringMonth(month, MIN_MONTH), year);
		} else {
			String stringMonth = "" + month;
			String stringDay = "" + day;
			if (stringMonth.length() < 2) stringMonth = "0" + stringMonth;
			// Pads to two digits: month 3 and day 7 become "03" and "07", which fill formatId by
			// position after the year.
			if (stringDay.length() < 2) stringDay = "0" + stringDay;
			string = RentitApplication.CONTEXT.getResources().getString(formatId, "" + year, stringMonth, stringDay);
		}
		return string;
	}
	
	public static String getFormattedStringTime(int hour, int minute, int formatId) {
		String hourString = "" + hour;
		String minuteString = "" + minute;
		// Pads to two digits, so 9 and 5 become "09" and "05" before formatId joins them.
		if (hourString.length() < 2) hourString = "0" + hourString;
		if (minuteString.length() < 2) minuteString = "0" + minuteString;
		return RentitApplication.CONTEXT.getResources().getString(formatId, hourString, minuteString);
	}

	
	
}
