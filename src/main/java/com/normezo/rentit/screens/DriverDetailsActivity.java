/*
 * Collects the driver's name, surname, birthplace, birthday, phone and email for the current
 * rental and stores them as a Driver on RentitApplication.RENT. If RENT already holds a Driver,
 * initializeUI fills the fields from it; otherwise onResume fills them from saved
 * SharedPreferences values. Every pause copies the form into a fresh Driver, so going back and
 * forth keeps the entries. Continue validates the form, optionally saves it as a profile under the
 * Settings keys, then stores the Driver and opens BookingActivity. The birthday lives in the
 * shared Calendar field, seeded from the driver age on RENT and changed through a date picker.
 */
package com.normezo.rentit.screens;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Driver;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.DataManager;
import com.normezo.rentit.utils.calendar.CalendarManager;
import com.normezo.rentit.widgets.NetworkActivity;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverDetailsActivity extends NetworkActivity implements View.OnClickListener {

	EditText editTextName, editTextSurname, editTextBirthplace, editTextPhone, editTextEmail;
	TextView textViewName, textViewSurname, textViewBirthplace, textViewBirthday, textViewPhone, textViewEmail;
	Button buttonBirthday;
	Button buttonContinue;
	/**
	 * Holds the birthday picked by the user; saveDriver passes it to the Driver, and
	 * loadDriverDataCache replaces it with the Calendar returned by the cached Driver.
	 */
	Calendar birthday;
	
	SlidingDrawer slidingDrawerLiveSummary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title
		setTitle(getResources().getString(R.string.title_activity_driver_details));
		
		setContentView(R.layout.activity_driver_details);
		
		initializeUI();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		RentitApplication.setCurrentActivity(this);
		
		if (slidingDrawerLiveSummary != null) {
			slidingDrawerLiveSummary.close();
		}
		
		// Fill UI with preferences
		if (RentitApplication.RENT.getDriver() == null) {
			loadDriverPreferences();
		}
	}

	@Override
	public void onPause() {
		RentitApplication.setInPause(true);
		Log.i(Constants._TAG, "onPause");
		// Save driver into RentitApplication
		saveDriver();
		super.onPause();
	}

	private void initializeUI() {

		TextView textViewheader1 = (TextView) findViewById(R.id.textView1);
		textViewheader1.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		TextView textViewheader2 = (TextView) findViewById(R.id.textView2);
		textViewheader2.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);		
		
		editTextSurname = (EditText) findViewById(R.id.editTextSurname);
		editTextSurname.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		editTextBirthplace = (EditText) findViewById(R.id.editTextBirthplace);
		editTextBirthplace.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		buttonBirthday = (Button) findViewById(R.id.buttonBirthday);
		buttonBirthday.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		buttonBirthday.setOnClickListener(this);
		
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPhone.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextEmail.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		buttonContinue = (Button) findViewById(R.id.buttonContinue);
		buttonContinue.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		buttonContinue.setOnClickListener(this);		
		
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		textViewSurname = (TextView) findViewById(R.id.textViewSurname);
		textViewSurname.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		textViewBirthplace = (TextView) findViewById(R.id.textViewBirthplace);
		textViewBirthplace.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		textViewBirthday = (TextView) findViewById(R.id.textViewBirthday);
		textViewBirthday.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		textViewPhone.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		textViewEmail = (TextView) findViewById(R.id.textViewEmail);
		textViewEmail.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		// The default birthday is today minus the driver's age in whole years; for example, age 30
		// gives today's day and month thirty years back.
		birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -RentitApplication.RENT.getAgeOfDriver());
		// CalendarManager receives the month as Calendar.MONTH returns it, zero-based, and the
		// same argument order is used wherever the button text is set.
		buttonBirthday.setText(CalendarManager.getFormattedStringDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH), R.string.readable_date).toUpperCase());
		
		// LiveSummary bar
		slidingDrawerLiveSummary = (SlidingDrawer) findViewById(R.id.slidingDrawerLiveSummary);
		DataManager.loadLiveSummaryData(this, true);	
		
		// Fill UI if driver in RentitApplication has already been set
		if (RentitApplication.RENT.getDriver() != null) {
			loadDriverDataCache();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.buttonBirthday:
			// The picker opens on the current birthday; its month is zero-based like
			// Calendar.MONTH, so the values copy across unchanged in both directions.
			DatePickerDialog birthdayPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {					
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					birthday.set(Calendar.YEAR, year);
					birthday.set(Calendar.MONTH, month);
					birthday.set(Calendar.DAY_OF_MONTH, day);
					buttonBirthday.setText(CalendarManager.getFormattedStringDate(year, month, day, R.string.readable_date).toUpperCase());
				}
			}, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));

			birthdayPickerDialog.show();
			break;

		case R.id.buttonContinue:
			// Nothing is saved or started when validation fails, because checkDriverData has
			// already shown the reason.
			if (checkDriverData()) {
				// Save driver profile
				if (((CheckBox) findViewById(R.id.checkBoxSaveDetails)).isChecked()) {
					saveDriverProfile();
				}
				
				// Save driver into RentitApplication
				saveDriver();
				
				Intent bookingIntent = new Intent(this, BookingActivity.class);
				startActivity(bookingIntent);
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * Only non-empty stored values overwrite the fields, so the defaults set in initializeUI stay
	 * for keys that were never saved.
	 */
	private void loadDriverPreferences(){
		
		// Driver profile
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(DriverDetailsActivity.this);
		
		// Set name
		if ((sharedPref.getString(Settings.KEY_PREF_NAME, "").length() > 0)) {
			editTextName.setText(sharedPref.getString(Settings.KEY_PREF_NAME, ""));
		}		
		// Set surname
		if ((sharedPref.getString(Settings.KEY_PREF_SURNAME, "").length() > 0)) {
			editTextSurname.setText(sharedPref.getString(Settings.KEY_PREF_SURNAME, ""));
		}		
		// Set birthplace
		if ((sharedPref.getString(Settings.KEY_PREF_BIRTHPLACE, "").length() > 0)) {
			editTextBirthplace.setText(sharedPref.getString(Settings.KEY_PREF_BIRTHPLACE, ""));
		}		
		// Set birthday
		if (((sharedPref.getString(Settings.KEY_PREF_BIRTHDAY, "").length() > 0)) &&
				((sharedPref.getString(Settings.KEY_PREF_BIRTHDAY, "")).contains("-"))) {
			String[] splittedDate = (sharedPref.getString(Settings.KEY_PREF_BIRTHDAY, "")).split("-");
			birthday.set(Calendar.YEAR, Integer.valueOf(splittedDate[0]));
			birthday.set(Calendar.MONTH, Integer.valueOf(splittedDate[1]));
			birthday.set(Calendar.DAY_OF_MONTH, Integer.valueOf(splittedDate[2]));
			
			buttonBirthday.setText(CalendarManager.getFormattedStringDate(Integer.valueOf(splittedDate[0]), Integer.valueOf(splittedDate[1]), Integer.valueOf(splittedDate[2]), R.string.readable_date));
		}		
		// Set phone
		if ((sharedPref.getString(Settings.KEY_PREF_PHONE, "").length() > 0)) {
			editTextPhone.setText(sharedPref.getString(Settings.KEY_PREF_PHONE, ""));
		}		
		// Set email
		if ((sharedPref.getString(Settings.KEY_PREF_EMAIL, "").length() > 0)) {
			editTextEmail.setText(sharedPref.getString(Settings.KEY_PREF_EMAIL, ""));
		}
	}
	
	/**
	 * Checks the fields top to bottom and stops at the first failure, showing one toast that names
	 * that field. Returns true only when every check passes.
	 */
	private boolean checkDriverData() {
		boolean check = false;
		// Trimming makes whitespace-only input count as empty.
		if (editTextName.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in, getResources().getString(R.string.name)), Toast.LENGTH_SHORT).show();
		}
		else if (editTextSurname.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in, getResources().getString(R.string.surname)), Toast.LENGTH_SHORT).show();
		}
		else if (editTextBirthplace.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in, getResources().getString(R.string.birthplace)), Toast.LENGTH_SHORT).show();
		}
		else if (buttonBirthday.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in, getResources().getString(R.string.birthday)), Toast.LENGTH_SHORT).show();
		}
		else if (editTextPhone.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in, getResources().getString(R.string.phone)), Toast.LENGTH_SHORT).show();
		}
		else {
			Pattern pattern = Pattern.compile("\\b[a-zA-Z0-9._%-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z.-]{2,6}\\b");
			Matcher matcher = pattern.matcher(editTextEmail.getText().toString());
			// Email length is checked untrimmed, unlike the other fields, and before the pattern,
			// so an empty email gets the must-be-filled message rather than the format message.
			if (editTextEmail.getText().toString().length() < 1) {
				Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in, getResources().getString(R.string.email)), Toast.LENGTH_SHORT).show();
			}
			else if (!matcher.matches()) {
				Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in_correctly, getResources().getString(R.string.email)), Toast.LENGTH_SHORT).show();
			}
			else {
				check = true;
			}
		}
		return check;
	}
	
	/**
	 * Builds a new Driver from the current form each time, replacing any Driver on RENT; age and
	 * country come from RENT rather than from the form.
	 */
	private void saveDriver() {
		Driver driver = new Driver();
		driver.setName(editTextName.getText().toString());
		driver.setSurname(editTextSurname.getText().toString());
		driver.setBirthplace(editTextBirthplace.getText().toString());
		driver.setBirthday(birthday);
		driver.setPhone(editTextPhone.getText().toString());
		driver.setEmail(editTextEmail.getText().toString());

		driver.setAge(RentitApplication.RENT.getAgeOfDriver());
		driver.setCountry(RentitApplication.RENT.getDriverCountry());

		RentitApplication.RENT.setDriver(driver);
	}
	
	/**
	 * Called only when RENT has a Driver. The birthday field is reassigned to the Driver's
	 * Calendar, so later picker changes write to that object.
	 */
	private void loadDriverDataCache() {
		Driver driverCache = RentitApplication.RENT.getDriver();
		
		editTextName.setText(driverCache.getName());
		editTextSurname.setText(driverCache.getSurname());
		editTextBirthplace.setText(driverCache.getBirthplace());
		birthday = driverCache.getBirthday();
		buttonBirthday.setText(CalendarManager.getFormattedStringDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH), R.string.readable_date).toUpperCase());
		editTextPhone.setText(driverCache.getPhone());
		editTextEmail.setText(driverCache.getEmail());
	}
	
	/**
	 * Writes all six fields under the Settings keys in one commit, in the formats that
	 * loadDriverPreferences reads back.
	 */
	private void saveDriverProfile() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// Save Name
		prefsEditor.putString(Settings.KEY_PREF_NAME, editTextName.getText().toString());
		// Save Surname
		prefsEditor.putString(Settings.KEY_PREF_SURNAME, editTextSurname.getText().toString());
		// Save Birthplace
		prefsEditor.putString(Settings.KEY_PREF_BIRTHPLACE, editTextBirthplace.getText().toString());
		// Save Birthday
		String dateString = String.valueOf(birthday.get(Calendar.YEAR)) + "-" + String.valueOf(birthday.get(Calendar.MONTH)) + "-" + String.valueOf(birthday.get(Calendar.DAY_OF_MONTH));
		prefsEditor.putString(Settings.KEY_PREF_BIRTHDAY, dateString);
		// Save Phone		
		prefsEditor.putString(Settings.KEY_PREF_PHONE, editTextPhone.getText().toString());
		// Save Email
		prefsEditor.putString(Settings.KEY_PREF_EMAIL, editTextEmail.getText().toString());
		// commit() writes the edits synchronously before returning.
		prefsEditor.commit();
	}

}
