/*
 * Shows a run of month calendars from which the user picks a date, and returns that date to the
 * calling activity. onCreate reads the intent extras and resolves the selected and first usable
 * dates. buildMonths then fills months with year-month keys before buildInterface starts
 * InterfaceLoaderTask. The task turns each key into an inflated month view with its own
 * CalendarAdapter. Each adapter is kept in adaptersList so resetClicks can reach every month, and
 * onSelectedDateChange sends selectedDate back as the result.
 */
package com.normezo.rentit.utils.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarView extends Activity {
	private LinearLayout linearLayoutCalendar;
	/**
	 * Count of month views to build, parsed from a string resource in onCreate; a non-numeric
	 * resource makes Integer.valueOf throw.
	 */
	private int MONTHS_NUMBER;
	private ArrayList<String> months;
	/**
	 * Month names indexed by zero-based month; static so getMonthString can read it, and filled in
	 * onCreate before the task looks anything up.
	 */
	static String[] MONTHS_STRINGS;
	private ArrayList<CalendarAdapter> adaptersList;

	public final static int WHITDRAWAL = 0;
	public final static int DELIVERY = 1;

	private String selectedDate;
	private String firstDay;
	private String initialMonthDate;

	public static final String TODAY = "today";

	private InterfaceLoaderTask interfaceLoaderTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		initialMonthDate = getIntent().getStringExtra("initialMonthDate");

		TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		// A missing mode arrives as -1, matches no case, and leaves the layout's own title text.
		switch (getIntent().getIntExtra("mode", -1)) {
		case WHITDRAWAL:
			textViewTitle.setText(getResources().getString(R.string.withdrawal_date));
			break;
		case DELIVERY:
			textViewTitle.setText(getResources().getString(R.string.delivery_date));
			break;
		}

		//definiamo la data selezionata
		if (getIntent().getStringExtra("selected_date").contains(TODAY)){
			Calendar today = Calendar.getInstance();
			selectedDate = new StringBuilder().append(today.get(Calendar.YEAR))
					.append("-").append(today.get(Calendar.MONTH))
					.append("-").append(today.get(Calendar.DAY_OF_MONTH))
					.toString();
		} else {
			selectedDate = getIntent().getStringExtra("selected_date");
		}

		//definiamo il primo giorno utilizzabile
		if (getIntent().getStringExtra("first_day").contains(TODAY)){
			Calendar today = Calendar.getInstance();
			firstDay = new StringBuilder().append(today.get(Calendar.YEAR))
					.append("-").append(today.get(Calendar.MONTH))
					.append("-").append(today.get(Calendar.DAY_OF_MONTH))
					.toString();
		} else {
			firstDay = getIntent().getStringExtra("first_day");
		}

		MONTHS_NUMBER = Integer.valueOf(getResources().getString(R.string.calendar_number_of_months_to_display));
		months = new ArrayList<String>();
		MONTHS_STRINGS = getResources().getStringArray(R.array.calendar_months);
		adaptersList = new ArrayList<CalendarAdapter>();
		linearLayoutCalendar = (LinearLayout) findViewById(R.id.linearLayout_calendar);

		buildMonths();
		buildInterface();
	}

	/**
	 * Start the task that builds every month view and adds it to the layout
	 * */
	private void buildInterface(){
		interfaceLoaderTask = new InterfaceLoaderTask(this);
		interfaceLoaderTask.execute();
	}

	/**
	 * Populate the array of String with months to be displayed
	 * */
	private void buildMonths(){
		int year, month;
		int progressiveCounter;

		//controllo se ho una data iniziale per il mese di partenza
		if (initialMonthDate == null){
			Calendar calendar = Calendar.getInstance();
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
		} else {
			String[] splittedInitialMonthDate = initialMonthDate.split("-");
			month = Integer.valueOf(splittedInitialMonthDate[1]);
			year = Integer.valueOf(splittedInitialMonthDate[0]);
		}

		for (progressiveCounter = 0; progressiveCounter < MONTHS_NUMBER ; progressiveCounter ++){
			//build the string with year and month
			months.add(new StringBuilder().append(year).append("-").append(month).toString());
			// Wraps after the last zero-based month: starting at month 10 of year Y with three
			// months gives Y-10, Y-11, (Y+1)-0.
			if (month == 11){
				month = 0; 
				year += 1;
			} else {
				month = month + 1;
			}
		}
	}

	/**
	 * Remove the clicks on the calendar from every adapter saved inside the adaptersList
	 * */
	public void resetClicks(){
		for (int i = 0 ; i < adaptersList.size() ; i ++){
			adaptersList.get(i).unselectDay();
		}
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}

	public void onSelectedDateChange(){
		//descrivo l'intent
		Intent i = new Intent();
		i.putExtra("selected_date", selectedDate);

		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Expects a zero-based month inside MONTHS_STRINGS; an index outside the array throws.
	 */
	public static String getMonthString(int monthInteger){
		return MONTHS_STRINGS[monthInteger];
	}

	private class InterfaceLoaderTask extends AsyncTask<Void,View,Void>{
		Context context;

		public InterfaceLoaderTask(Context context){
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int month;
			int year;
			for (int i = 0 ; i < months.size() ; i++){
				String[] splittedMonth = months.get(i).split("-");
				year = Integer.valueOf(splittedMonth[0]);
				month = Integer.valueOf(splittedMonth[1]);

				View calendarView = View.inflate(context, R.layout.calendar, null);
				calendarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

				CalendarAdapter adapter = new CalendarAdapter(context, firstDay, year, month);
				GridView gridview = (GridView) calendarView.findViewById(R.id.gridView_calendar);
				gridview.setAdapter(adapter);
				adaptersList.add(adapter);

				TextView textViewMonth = (TextView) calendarView.findViewById(R.id.textView_month);
				textViewMonth.setText(new StringBuilder().append(getMonthString(month))
						.append(" ").append(year).toString().toUpperCase());
				textViewMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

				publishProgress(calendarView);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(View... calendarviews){
			linearLayoutCalendar.addView(calendarviews[0]);
		}
	}

	@Override
	public void onDestroy() {
		if (interfaceLoaderTask != null){
			// Marks the task cancelled without interrupting its thread.
			interfaceLoaderTask.cancel(false);
		}
		super.onDestroy();
	}
}
