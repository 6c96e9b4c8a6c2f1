/*
 * Builds and renders the cells of a one-month calendar grid. buildDaysArray first lays out seven
 * upper-cased weekday labels. After them come date entries written as "year-month-day", with a
 * zero-based month, padded with trailing days of the previous month and leading days of the next.
 * getView tells labels from dates by the hyphen. Date cells become buttons: days outside the shown
 * month or before firstDay are greyed and disabled, and weekend days are orange. The Context must
 * be a CalendarView, because selection is stored there through resetClicks, setSelectedDate and
 * onSelectedDateChange.
 */
package com.normezo.rentit.utils.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Static, so every new adapter overwrites it for all instances. It holds the Calendar constant
	 * of the first column: 1 for a Sunday-first grid, 2 for a Monday-first one.
	 */
	private static int FIRST_DAY_OF_WEEK;
	private Context context;
	
	/**
	 * Zero-based like Calendar.MONTH, and compared against the middle field of each date entry.
	 */
	private int currentMonth;
	private int currentYear;
	/**
	 * A "year-month-day" string whose month must also be zero-based; in that same year and month,
	 * earlier days are disabled.
	 */
	private String firstDay;
	/**
	 * The button currently highlighted; unselectDay clears it back to null.
	 */
	Button selectedButton;

	/**
	 * Any entry containing "-" is treated as a date cell, so a weekday label with a hyphen would
	 * be misread.
	 */
	private ArrayList<String> daysArray;
	/**
	 * Weekday counter of the bound date cell, where 6 and 7 mark Saturday and Sunday. Each date
	 * cell sets it from its position (7 for a Sunday-first grid's first column, 1 for a
	 * Monday-first one's), so cells may be bound again and in any order.
	 */
	private int countDaysForHolidays;

	public CalendarAdapter(Context context, String firstDay, int year, int month) {
		FIRST_DAY_OF_WEEK = Integer.valueOf(context.getResources().getString(R.string.calendar_starting_week_day));
		this.currentMonth = month;
		this.currentYear = year;
		this.context = context;
		this.firstDay = firstDay;
		daysArray = new ArrayList<String>(); 
		buildDaysArray();
	}

	@Override
	public int getCount() {
		return daysArray.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Weekday labels never contain a hyphen, so this test separates date cells from the seven
		// header cells.
		if (daysArray.get(position).contains("-")){
			// The grid may offer a recycled weekday label, which has no button.
			if (convertView == null || convertView.findViewById(R.id.button_calendar_day) == null) {
				LayoutInflater inflater = (LayoutInflater)
						context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.calendar_cell, parent, false);
			}
			Button calendarCell = ((Button)convertView.findViewById(R.id.button_calendar_day));
			// Seven columns, so the cell's weekday follows from its position.
			countDaysForHolidays = (position + FIRST_DAY_OF_WEEK + 5) % 7 + 1;
			calendarCell.setOnClickListener(this);
			calendarCell.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			String[] splitted_day = daysArray.get(position).split("-");
			// Only days of the shown month are enabled and black; padding days from the
			// neighbouring months are grey and cannot be clicked.
			if (Integer.valueOf(splitted_day[0]) == currentYear 
					&& Integer.valueOf(splitted_day[1]) == currentMonth) {
				calendarCell.setTextColor(context.getResources().getColor(R.color.black));
				calendarCell.setEnabled(true);
				// For a Monday-first grid, position 12 gives (12+2+5)%7+1 = 6, a Saturday. For a
				// Sunday-first grid, position 7 gives (7+1+5)%7+1 = 7, a Sunday.
				if (countDaysForHolidays == 6 || countDaysForHolidays == 7) {
					calendarCell.setTextColor(context.getResources().getColor(R.color.orange));
				}
			} else {
				calendarCell.setTextColor(context.getResources().getColor(R.color.grey_light));
				calendarCell.setEnabled(false);
			}
			// The button shows the unpadded day number, while the tag built below is zero-padded.
			calendarCell.setText(splitted_day[2]);
			/*zero-pad month and day, tag is year-month-day*/
			if ((splitted_day[1].length()<2))splitted_day[1] = "0"+splitted_day[1];
			if ((splitted_day[2].length()<2))splitted_day[2] = "0"+splitted_day[2];
			// For example "Y-2-5" becomes the tag "Y-02-05"; the month stays zero-based.
			String day = splitted_day[0] + "-" +splitted_day[1] + "-" +splitted_day[2];
			calendarCell.setTag(day);
			/*search for selected day*/
			String[] splitted_selectedDay = ((CalendarView) context).getSelectedDate().split("-");
			// The stored selection is matched by substring and must also fall in the shown year
			// and month. Selecting during binding calls resetClicks and setSelectedDate again.
			if (((CalendarView) context).getSelectedDate().contains(day) 
					&& Integer.valueOf(splitted_selectedDay[0]) == currentYear 
					&& Integer.valueOf(splitted_selectedDay[1]) == currentMonth) {
				selectDay(calendarCell);
			}
			/*sets as disabled past days */			
			String[] splittedfirstDay	= firstDay.split("-");
			int firstDayYear			= Integer.valueOf(splittedfirstDay[0]);
			int firstDayMonth			= Integer.valueOf(splittedfirstDay[1]);
			int firstDayDay				= Integer.valueOf(splittedfirstDay[2]);
			// Days are disabled only when their year and month both equal firstDay's and their day
			// is smaller; other months are not compared here.
			if (Integer.valueOf(splitted_day[0]) == firstDayYear
					&& Integer.valueOf(splitted_day[1]) == firstDayMonth
					&& Integer.valueOf(splitted_day[2]) < firstDayDay ){
				calendarCell.setTextColor(context.getResources().getColor(R.color.grey_light));
				calendarCell.setEnabled(false);
			}
		} else{ 
			/*week days*/
			if (convertView == null || convertView.findViewById(R.id.textView_week_day) == null) {
				LayoutInflater inflater = (LayoutInflater)
						context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.calendar_week_day_cell, parent, false);
			}
			TextView calendarWeekDayCell = ((TextView)convertView.findViewById(R.id.textView_week_day));
			calendarWeekDayCell.setText(daysArray.get(position));
			calendarWeekDayCell.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			// Colours the weekend labels orange. With Sunday first, columns 0 and 6 are Sunday and
			// Saturday; with Monday first, columns 5 and 6 are Saturday and Sunday. Any other
			// setting leaves the inflated or recycled colour.
			switch (FIRST_DAY_OF_WEEK) {
			case 1:
				if (position == 0 || position == 6) {
					calendarWeekDayCell.setTextColor(context.getResources().getColor(R.color.orange));
				} else {
					calendarWeekDayCell.setTextColor(context.getResources().getColor(R.color.grey));
				}
				break;
			case 2:
				if (position == 5 || position == 6) {
					calendarWeekDayCell.setTextColor(context.getResources().getColor(R.color.orange));
				} else {
					calendarWeekDayCell.setTextColor(context.getResources().getColor(R.color.grey));
				}
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Only ever adds to daysArray, so each call appends another full set of cells. The constructor
	 * calls it once.
	 */
	public void buildDaysArray() {
		int currentPrevMonth = 0;
		int currentPrevYear = 0;
		int currentNextMonth = 0;
		int currentNextYear = 0;
		
		/*Set prev and next date*/ 
		if (currentMonth == 0) {
			currentPrevMonth = 11;
			currentPrevYear = currentYear - 1;
			currentNextMonth = currentMonth +1;
			currentNextYear = currentYear;
		} else if (currentMonth == 11) {
			currentPrevMonth = currentMonth -1;
			currentPrevYear = currentYear;
			currentNextMonth = 0;
			currentNextYear = currentYear + 1;
		} else {
			currentPrevMonth = currentMonth -1;
			currentPrevYear = currentYear;
			currentNextMonth = currentMonth +1;
			currentNextYear = currentYear;
		}
		
		Calendar calendar = Calendar.getInstance();
		/*Add days of PREVIOUS month*/
		calendar.set(currentYear, currentMonth, 1);
		int firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
		/*fix DAY_OF_WEEK == 1 problem*/
		if (FIRST_DAY_OF_WEEK == 2 && firstWeekDay == 1) {
			firstWeekDay = 8;
		}
		// For a Sunday-first grid and a month starting on Wednesday (4), backward is 3. The last
		// three days of the previous month are each inserted at index 0, so they end up in
		// ascending order.
		if (firstWeekDay > FIRST_DAY_OF_WEEK) {
			calendar.set(currentPrevYear, currentPrevMonth, 1);
			int maxDayOfPrevMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int backward = firstWeekDay - FIRST_DAY_OF_WEEK;
			int currentDay = maxDayOfPrevMonth;
			for(int i=0 ;i< backward;i++){
				daysArray.add(0, currentPrevYear 
						+ "-" + currentPrevMonth 
						+ "-" + currentDay);	
				currentDay--;
			}
		}

		/*Add days of CURRENT month*/
		int currentDay = 1;
		calendar.set(currentYear, currentMonth, 1);
		int maxDayOfCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int i=1; i<=maxDayOfCurrentMonth; i++ ) {
			daysArray.add(currentYear	
					+ "-" + currentMonth 
					+ "-" + currentDay);
			currentDay++;
		}

		/*Add days of NEXT month*/
		calendar.set(currentYear,currentMonth, 1);
		calendar.set(currentYear,currentMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		int lastWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
		/*fix DAY_OF_WEEK == 1 problem*/
		if (FIRST_DAY_OF_WEEK == 2 && lastWeekDay == 1) {
			lastWeekDay = 8;
		}
		// FIRST_DAY_OF_WEEK+6 is the value of the last column: 7 (Saturday) or 8 (Sunday). For a
		// Sunday-first month ending on Thursday (5), 7-5 = 2 days of the next month are added.
		if (lastWeekDay < FIRST_DAY_OF_WEEK + 6) {
			currentDay = 1;
			calendar.set(currentNextYear, currentNextYear, 1);
			int forward = FIRST_DAY_OF_WEEK + 6 - lastWeekDay;
			for(int i=0; i <forward ;i++) {
				daysArray.add(currentNextYear + "-" 
						+ currentNextMonth + "-" + currentDay);
				currentDay++;
			}
		}

		/*Add 7 more days to have always 42 cells*/
		if (Integer.valueOf((daysArray.get(0).split("-")[2])) == 1) {
			calendar.set(currentPrevYear, currentPrevMonth ,1);
			int maxDayOfPrevMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			/*days x previous months*/
			int backward = 7;
			currentDay = maxDayOfPrevMonth;
			for(int i=0 ;i< backward;i++) {
				daysArray.add(0
						,currentPrevYear + "-" + currentPrevMonth 
						+ "-" + currentDay);	
				currentDay--;
			}
		} else if (daysArray.size() < 42) {
			String[] lastDay = daysArray.get(daysArray.size()-1).split("-");
			calendar.set(currentYear	,currentMonth 
					, 1);
			// If no trailing days were added, the last entry is this month's last day, so
			// numbering restarts at 1. Otherwise it goes on from the last trailing day, for
			// example 3 then 4.
			if (Integer.valueOf(lastDay[2]) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				currentDay = 1;
			} else {
				currentDay = Integer.valueOf(lastDay[2]) + 1;
			}
			/*days x next months*/
			int forward = 7;
			for(int i=0; i <forward ;i++) {
				daysArray.add(currentNextYear + "-" + 
						currentNextMonth + "-" + currentDay);
				currentDay++;
			}
		}

		/*Add Seven days of names*/
		String[] weekDays = context.getResources().getStringArray(R.array.calendar_week_days_min);
		for(int i =0;i<weekDays.length;i++) {
			weekDays[i] = weekDays[i].toUpperCase();
		}
		// The labels go in front of all dates, so date cells start at position 7, which the
		// weekday formula in getView relies on.
		daysArray.addAll(0,Arrays.asList(weekDays));
	}
	
	@Override
	public void onClick(View v) {
		// Only day buttons respond: the clicked day is highlighted and stored first, then
		// CalendarView is told the date changed.
		if (v.getId() == R.id.button_calendar_day) {
			selectDay((Button) v);
			((CalendarView) context).onSelectedDateChange();
		}	
	}
	

	/**
	 * resetClicks runs before the new button is stored, and the button's tag becomes
	 * CalendarView's selected date.
	 */
	private void selectDay(Button clickedButton) {
	    ((CalendarView) context).resetClicks();
	    selectedButton = clickedButton; 
	    ((CalendarView) context).setSelectedDate(selectedButton.getTag().toString());
	    selectedButton.setBackgroundResource(R.drawable.calendar_selected_day);
	    selectedButton.setTextColor(context.getResources().getColor(R.color.white));
	}

	/**
	 * Restores the plain background and black text, even for a weekend day that getView had
	 * coloured orange.
	 */
	public void unselectDay() {
		if(selectedButton != null) {
			selectedButton.setBackgroundResource(R.drawable.calendar_day_bg);
			selectedButton.setTextColor(context.getResources().getColor(R.color.black));
		}
		selectedButton = null;
	}
}
