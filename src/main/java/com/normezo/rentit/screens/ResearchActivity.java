/*
 * Collects the search parameters for a car rental and hands them to the car list. The selections
 * live in the shared RentitApplication.RENT object, and each button shows one field of it. A
 * button opens a picker screen with startActivityForResult, and onActivityResult writes the answer
 * back into RENT and redraws the button. A country change reloads the pick-up and return location
 * lists in the background, and a pick-up change reloads only the return list. Failures go through
 * the shared RentitApplication error code into the base class's connection or server error views.
 * The onConnectionCameBack and onRetryingServerConnection callbacks rebuild the screen and rerun
 * the step named by the flag the failing step passed. When the language changes on resume, all
 * server data is reloaded.
 */
package com.normezo.rentit.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Location;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.DataManager;
import com.normezo.rentit.utils.ServerDialer;
import com.normezo.rentit.utils.calendar.CalendarManager;
import com.normezo.rentit.utils.calendar.CalendarView;
import com.normezo.rentit.utils.selectlists.SelectCountryActivity;
import com.normezo.rentit.utils.selectlists.SelectCurrencyActivity;
import com.normezo.rentit.utils.selectlists.SelectDeliveryActivity;
import com.normezo.rentit.utils.selectlists.SelectDriverCountryActivity;
import com.normezo.rentit.utils.selectlists.SelectWhitdrawalActivity;
import com.normezo.rentit.widgets.EditTextAgeOfDriver;
import com.normezo.rentit.widgets.NetworkActivity;
import com.normezo.rentit.widgets.RangeTimePickerDialog;

import java.util.Calendar;

/**
 * Reads from and writes to RentitApplication.RENT on every step; the activity keeps no copy of the
 * selections, so the buttons are only as current as the last refreshUI or picker result.
 */
public class ResearchActivity extends NetworkActivity implements View.OnClickListener{
	/**
	 * Shown while a location reload runs; hidden on success or on the no-location dialog, while
	 * the error views replace the screen instead.
	 */
	ProgressBar progressBarRefreshUI;
	/**
	 * Each button mirrors one RENT field; withdrawal, delivery and confirm are disabled while the
	 * location lists they depend on are being reloaded.
	 */
	Button buttonCountry,buttonWithdrawal,buttonDelivery,buttonDateFrom,buttonDateTo,
	buttonTimeFrom,buttonTimeTo,buttonCurrency,buttonConfirm,buttonDriverCountry;
	/**
	 * Kept so the AlertDialog builders inside the anonymous AsyncTasks get the activity, because
	 * there `this` is the task.
	 */
	Context context;
	Calendar TODAY;
	EditTextAgeOfDriver editTextAgeOfDriver;
	ProgressDialog languageProgressDialog;
	/**
	 * Held only so onDestroy can cancel a reload that is still running.
	 */
	RefreshAllServerDataTask loadAllDataTask;
	/**
	 * Not cancelable: shown in onResume when the language changed, dismissed by
	 * RefreshAllServerDataTask.onPostExecute or by onDestroy.
	 */
	ProgressDialog refreshLangProgressDialog;
	/**
	 * Reassigned on each country change and kept so onDestroy can cancel the most recent one.
	 */
	AsyncTask<Integer, Void, Integer> refreshWithdrawalsAndDeliveriesTask;
	AsyncTask<Integer, Void, Integer> refreshDeliveriesTask;
	/**
	 * Set once the user picks a return location and never cleared here; it makes refreshDeliveries
	 * keep that pick when the new list still offers it.
	 */
	boolean isDeliveryModified=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.title_activity_research));
		// The layout must be set before initialize, which looks up every view by id.
		setContentView(R.layout.activity_research);
		// Assigned before initialize so any dialog built later has an activity context.
		context=this;
		initialize();
	}


	//ENABLE EASY-TRACKER for analytics
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	//DISABLE EASY-TRACKER for analytics
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item opens the Settings screen; every other item falls through to the
		// superclass result.
		boolean toReturn=false;
		switch (item.getItemId()) {	
		case R.id.settings:
			startActivity(new Intent(this,Settings.class));
			toReturn=true;
			break;
		default:
			toReturn=super.onOptionsItemSelected(item);
			break;
		}
		return toReturn;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, not just creation, so the application always refers to the
		// activity in front.
		RentitApplication.setCurrentActivity(this);
		// The dialog used here is built in initialize, which onCreate has already run.
		if(RentitApplication.checkLanguageChangesAndRefresh()){
			refreshLangProgressDialog.show();
			loadAllDataTask= new RefreshAllServerDataTask();
			loadAllDataTask.execute();
		}
	}

	@Override
	public void onPause() {
		// The pause flag is set before the superclass runs its own pause work.
		RentitApplication.setInPause(true);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// cancel(false) lets a running doInBackground finish but skips onPostExecute, so no
		// callback touches this destroyed activity's views or shows dialogs on it; the reload's
		// dialog, which onPostExecute would have dismissed, is dismissed here.
		if(loadAllDataTask!=null)loadAllDataTask.cancel(false);
		// Safe to call unconditionally only in the sense that initialize always created the
		// dialog; dismissing a dialog that is not showing has no effect.
		refreshLangProgressDialog.dismiss();
		if(refreshWithdrawalsAndDeliveriesTask!=null)refreshWithdrawalsAndDeliveriesTask.cancel(false);
		if(refreshDeliveriesTask!=null)refreshDeliveriesTask.cancel(false);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back opens the base class's exit dialog rather than finishing the activity directly.
		showExitDialog();
	}

	
	/**
	 * Binds every view field, sets this activity as click listener and builds the language dialog,
	 * then fills the buttons from RENT. It runs again after each setContentView in the reconnect
	 * callbacks so the fields point to the newly inflated views.
	 */
	private void initialize(){
		TextView textViewWhere=(TextView) findViewById(R.id.textView1);
		textViewWhere.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWhen=(TextView) findViewById(R.id.textView2);
		textViewWhen.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TODAY = Calendar.getInstance();
		buttonCountry = (Button) findViewById(R.id.buttonCountry);
		buttonCountry.setOnClickListener(this);
		buttonWithdrawal = (Button) findViewById(R.id.buttonWithdrawal);
		buttonWithdrawal.setOnClickListener(this);
		buttonDelivery = (Button) findViewById(R.id.buttonDelivery);
		buttonDelivery.setOnClickListener(this);
		buttonDateFrom = (Button) findViewById(R.id.buttonDateFrom);
		buttonDateFrom.setOnClickListener(this);
		buttonDateTo = (Button) findViewById(R.id.buttonDateTo);
		buttonDateTo.setOnClickListener(this);
		buttonTimeFrom = (Button) findViewById(R.id.buttonTimeFrom);
		buttonTimeFrom.setOnClickListener(this);
		buttonTimeTo = (Button) findViewById(R.id.buttonTimeTo);
		buttonTimeTo.setOnClickListener(this);
		buttonDriverCountry=(Button) findViewById(R.id.buttonDriverCountry);
		buttonDriverCountry.setOnClickListener(this);
		editTextAgeOfDriver=(EditTextAgeOfDriver) findViewById(R.id.editTextAgeOfDriver);
		buttonCurrency = (Button) findViewById(R.id.buttonCurrency);
		buttonCurrency.setOnClickListener(this);
		buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(this);
		refreshLangProgressDialog=new ProgressDialog(this);
		refreshLangProgressDialog.setCancelable(false);
		refreshLangProgressDialog.setTitle(getResources().getString(R.string.refreshing_languages));
		refreshLangProgressDialog.setMessage(getResources().getString(R.string.refreshing_languages_body));
		progressBarRefreshUI=(ProgressBar)findViewById(R.id.progressBarLoading);
		// Applies the app typefaces to every view inside the container after the two headings got
		// theirs.
		RentitApplication.overrideAllTypefaces(findViewById(R.id.container_layout));
		refreshUI();
	}

	/**
	 * Copies every RENT field into its button; it reads country, withdrawal, delivery, driver
	 * country and currency names directly, so each must already be set in RENT.
	 */
	private void refreshUI(){
		buttonCountry.setText(RentitApplication.RENT.getCountry().getName().toUpperCase());
		buttonWithdrawal.setText(RentitApplication.RENT.getWhitdrawal().getName().toUpperCase());
		buttonDelivery.setText(RentitApplication.RENT.getDelivery().getName().toUpperCase());
		buttonDateFrom.setText(CalendarManager.getFormattedStringDate(RentitApplication.RENT.getFromDate().get(Calendar.YEAR), RentitApplication.RENT.getFromDate().get(Calendar.MONTH), RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH), R.string.readable_date).toUpperCase());
		buttonDateTo.setText(CalendarManager.getFormattedStringDate(RentitApplication.RENT.getToDate().get(Calendar.YEAR), RentitApplication.RENT.getToDate().get(Calendar.MONTH), RentitApplication.RENT.getToDate().get(Calendar.DAY_OF_MONTH), R.string.readable_date).toUpperCase());
		buttonTimeFrom.setText(RentitApplication.RENT.getFromTime(R.string.dot_point_time));
		buttonTimeTo.setText(RentitApplication.RENT.getToTime(R.string.dot_point_time));
		buttonDriverCountry.setText(RentitApplication.RENT.getDriverCountry().getName().toUpperCase());
		buttonCurrency.setText(RentitApplication.RENT.getCurrency().getId().toUpperCase());
		// -1 is the value checkRentData stores for a missing or badly sized age; the field is then
		// left as it is.
		if(RentitApplication.RENT.getAgeOfDriver()!=-1) editTextAgeOfDriver.setText(RentitApplication.RENT.getAgeOfDriver()+"");
	}

	@Override
	public void onClick(View v) {
		// Every button routes here by view id; the date and list buttons open pickers whose
		// results come back to onActivityResult under the request code given.
		switch (v.getId()) {
		case R.id.buttonConfirm:
			// The car list opens only when every field passes checkRentData, which also stores the
			// driver's age in RENT.
			if(checkRentData()){
				Intent intent = new Intent(getBaseContext(),  SelectCarActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.buttonDateFrom:
			Intent dateFromIntent = new Intent(getBaseContext(), CalendarView.class);
			// The current pick-up date goes out in the unformatted_date format; the returned
			// selected_date is later split on '-' into year, month and day.
			dateFromIntent.putExtra("selected_date", CalendarManager.getFormattedStringDate(RentitApplication.RENT.getFromDate().get(Calendar.YEAR), RentitApplication.RENT.getFromDate().get(Calendar.MONTH), RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH), R.string.unformatted_date));
			dateFromIntent.putExtra("mode", CalendarView.WHITDRAWAL);
			// The pick-up calendar starts at today, while the return calendar below starts at the
			// pick-up date.
			dateFromIntent.putExtra("first_day",CalendarView.TODAY);
			startActivityForResult(dateFromIntent,Constants.PICK_FROM_CALENDAR_DAY_REQUEST);
			break;
		case R.id.buttonTimeFrom:
			// Seeded with the hour and minute held in the pick-up Calendar, so the picker opens on
			// the current selection.
			RangeTimePickerDialog timeFromPickerDialog = new RangeTimePickerDialog(this, 
					new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The button is redrawn from RENT rather than from the raw picker values, so
					// it shows the time exactly as RENT formats it.
					RentitApplication.RENT.setFromTime(hourOfDay, minute);
					buttonTimeFrom.setText(RentitApplication.RENT.getFromTime(R.string.dot_point_time));
				}
			}, RentitApplication.RENT.getFromDate().get(Calendar.HOUR_OF_DAY),RentitApplication.RENT.getFromDate().get(Calendar.MINUTE), true);
			timeFromPickerDialog.show();
			break;
		case R.id.buttonDateTo:
			Intent dateToIntent = new Intent(getBaseContext(), CalendarView.class);
			dateToIntent.putExtra("selected_date", CalendarManager.getFormattedStringDate(RentitApplication.RENT.getToDate().get(Calendar.YEAR), RentitApplication.RENT.getToDate().get(Calendar.MONTH), RentitApplication.RENT.getToDate().get(Calendar.DAY_OF_MONTH), R.string.unformatted_date));
			// Passing the pick-up date as first_day keeps the return calendar from starting before
			// it.
			dateToIntent.putExtra("first_day", CalendarManager.getFormattedStringDate(RentitApplication.RENT.getFromDate().get(Calendar.YEAR), RentitApplication.RENT.getFromDate().get(Calendar.MONTH), RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH), R.string.unformatted_date));
			// Calendar.MONTH is zero-based, so a March pick-up is sent as the year followed by
			// "-2".
			dateToIntent.putExtra("initialMonthDate", RentitApplication.RENT.getFromDate().get(Calendar.YEAR)+"-"+RentitApplication.RENT.getFromDate().get(Calendar.MONTH));
			dateToIntent.putExtra("mode", CalendarView.DELIVERY);
			startActivityForResult(dateToIntent,Constants.PICK_TO_CALENDAR_DAY_REQUEST);
			break;
		case R.id.buttonTimeTo:
			RangeTimePickerDialog timeToPickerDialog = new RangeTimePickerDialog(this, 
					new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					RentitApplication.RENT.setToTime(hourOfDay, minute);
					buttonTimeTo.setText(RentitApplication.RENT.getToTime(R.string.dot_point_time));
				}
			}, RentitApplication.RENT.getToDate().get(Calendar.HOUR_OF_DAY),RentitApplication.RENT.getToDate().get(Calendar.MINUTE), true);
			timeToPickerDialog.show();
			break;
		case R.id.buttonDriverCountry:
			Intent driverCountryIntent = new Intent(getBaseContext(),  SelectDriverCountryActivity.class);
			startActivityForResult(driverCountryIntent,Constants.PICK_DRIVER_COUNTRY_REQUEST);
			break;
		case R.id.buttonCurrency:
			Intent currencyIntent = new Intent(getBaseContext(),  SelectCurrencyActivity.class);
			startActivityForResult(currencyIntent,Constants.PICK_CURRENCY_REQUEST);
			break;
		case R.id.buttonCountry:
			Intent countryIntent = new Intent(getBaseContext(),  SelectCountryActivity.class);
			startActivityForResult(countryIntent,Constants.PICK_COUNTRY_REQUEST);
			break;
		case R.id.buttonWithdrawal:
			Intent whitdrawalIntent = new Intent(getBaseContext(),  SelectWhitdrawalActivity.class);
			// The withdrawal list is filtered by the currently selected country's id.
			whitdrawalIntent.putExtra("country", RentitApplication.RENT.getCountry().getId());
			startActivityForResult(whitdrawalIntent,Constants.PICK_WHITDRAWAL_REQUEST);
			break;
		case R.id.buttonDelivery:
			Intent deliveryIntent = new Intent(getBaseContext(),  SelectDeliveryActivity.class);
			// The delivery list depends on both the country and the chosen withdrawal location.
			deliveryIntent.putExtra("country", RentitApplication.RENT.getCountry().getId());
			deliveryIntent.putExtra("whitdrawal", RentitApplication.RENT.getWhitdrawal().getID());
			startActivityForResult(deliveryIntent,Constants.PICK_DELIVERY_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK) {
			// A cancelled pick (no RESULT_OK) leaves the rental data unchanged.
			switch (requestCode) {
			case Constants.PICK_FROM_CALENDAR_DAY_REQUEST:
				// The date string is split on '-' into year, month and day by position; a string
				// with fewer than three parts throws ArrayIndexOutOfBoundsException, and a
				// non-numeric part throws NumberFormatException.
				String [] splitted_param=data.getStringExtra("selected_date").split("-");
				int yearFrom=Integer.valueOf(splitted_param[0]);
				int monthFrom=Integer.valueOf(splitted_param[1]);
				int dayOfMonthFrom=Integer.valueOf(splitted_param[2]);
				RentitApplication.RENT.setFromDate(yearFrom, monthFrom,dayOfMonthFrom);
				buttonDateFrom.setText(CalendarManager.getFormattedStringDate(yearFrom, monthFrom, dayOfMonthFrom, R.string.readable_date).toUpperCase());
				// Keep the return date from falling before the new pick-up date
				if(RentitApplication.RENT.getToDate().before(RentitApplication.RENT.getFromDate())){
					// The values are read back from RENT's pick-up Calendar so the return date
					// copies exactly what setFromDate stored.
					yearFrom=RentitApplication.RENT.getFromDate().get(Calendar.YEAR);
					monthFrom=RentitApplication.RENT.getFromDate().get(Calendar.MONTH);
					dayOfMonthFrom=RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH);
					RentitApplication.RENT.setToDate(yearFrom,monthFrom,dayOfMonthFrom);
					buttonDateTo.setText(CalendarManager.getFormattedStringDate(yearFrom,monthFrom,dayOfMonthFrom,R.string.readable_date).toUpperCase());
				}
				break;
			case Constants.PICK_TO_CALENDAR_DAY_REQUEST:
				// The return date is not compared with the pick-up date here; the calendar's
				// first_day is what keeps it at or after the pick-up date.
				splitted_param=data.getStringExtra("selected_date").split("-");
				int yearTo=Integer.valueOf(splitted_param[0]);
				int monthTo=Integer.valueOf(splitted_param[1]);
				int dayOfMonthTo=Integer.valueOf(splitted_param[2]);
				RentitApplication.RENT.setToDate(yearTo, monthTo, dayOfMonthTo);
				buttonDateTo.setText(CalendarManager.getFormattedStringDate(yearTo, monthTo, dayOfMonthTo, R.string.readable_date).toUpperCase());
				break;
			case Constants.PICK_COUNTRY_REQUEST:
				// Only RENT is updated here; refreshWithdrawalsAndDeliveries redraws the country
				// button itself before starting the reload.
				RentitApplication.RENT.setCountry(DataManager.getCountryByISO2Code(data.getStringExtra("country_iso2code")));
				refreshWithdrawalsAndDeliveries();
				break;
			case Constants.PICK_WHITDRAWAL_REQUEST:
				// The id is looked up in DataManager.WHITDRAWALS; refreshDeliveries redraws the
				// withdrawal button and reloads the return list.
				RentitApplication.RENT.setWhitdrawal(DataManager.getLocationById(DataManager.WHITDRAWALS, data.getStringExtra("locationid")));
				refreshDeliveries();
				break;
			case Constants.PICK_DELIVERY_REQUEST:
				// Marked before the delivery is stored so every later refreshDeliveries tries to
				// keep this pick.
				isDeliveryModified=true;
				RentitApplication.RENT.setDelivery(DataManager.getLocationById(DataManager.DELIVERY, data.getStringExtra("locationid")));
				buttonDelivery.setText(RentitApplication.RENT.getDelivery().getName().toUpperCase());
				break;
			case Constants.PICK_DRIVER_COUNTRY_REQUEST:
				RentitApplication.RENT.setDriverCountry(DataManager.getDriverCountryByISO2Code(data.getStringExtra("country_iso2code")));
				buttonDriverCountry.setText(RentitApplication.RENT.getDriverCountry().getName().toUpperCase());
				break;
			case Constants.PICK_CURRENCY_REQUEST:
				RentitApplication.RENT.setCurrency(DataManager.getCurrencyById(data.getStringExtra("currency_id")));
				buttonCurrency.setText(RentitApplication.RENT.getCurrency().getId().toUpperCase());
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Runs after a country change. It locks and greys out the buttons that depend on the country,
	 * loads the pick-up list for the new country in the background, picks a default pick-up and
	 * return location, then unlocks the buttons or shows the matching error.
	 */
	private void refreshWithdrawalsAndDeliveries(){
		progressBarRefreshUI.setVisibility(View.VISIBLE);
		buttonCountry.setText(RentitApplication.RENT.getCountry().getName().toUpperCase());
		buttonWithdrawal.setEnabled(false);
		buttonDelivery.setEnabled(false);
		buttonConfirm.setEnabled(false);
		buttonWithdrawal.setTextColor(getResources().getColor(R.color.grey_light_11));
		buttonDelivery.setTextColor(getResources().getColor(R.color.grey_light_11));

		refreshWithdrawalsAndDeliveriesTask = new AsyncTask<Integer, Void, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				// The shared error is reset first so the code returned at the end reflects only
				// what happened during this run.
				RentitApplication.notifyError(Constants.NO_ERROR);
				// A null list skips all selection; the task then returns whatever error the shared
				// code holds at that point.
				RentData.WHITDRAWALS=ServerDialer.loadLocation(ServerDialer.WHITDRAWALS, RentitApplication.RENT.getCountry().getId(), null);
				if(RentData.WHITDRAWALS!=null){
					if(RentData.WHITDRAWALS.size()>0){					
						// The preferred pick-up location comes from a string resource; the first
						// entry in the list is used when no entry matches it.
						String defaultRentLocationId=RentitApplication.CONTEXT.getResources().getString(R.string.default_rent_location_id);
						RentitApplication.RENT.setWhitdrawal(RentData.WHITDRAWALS.get(0));
						if(defaultRentLocationId!=null){
							for(Location location:RentData.WHITDRAWALS){
								// Contains plus equal length amounts to an exact id match; a
								// default of "ABC" matches an id "ABC" but not "XABC".
								if(location.getID().contains(defaultRentLocationId)&&location.getID().length()==defaultRentLocationId.length()){
									RentitApplication.RENT.setWhitdrawal(location);
									break;
								}
							}
						}
						RentitApplication.notifyError(Constants.NO_ERROR);
						// The return list is requested for the pick-up location chosen just above,
						// so that choice must come first.
						RentData.DELIVERIES=ServerDialer.loadLocation(ServerDialer.DELIVERIES, RentitApplication.RENT.getCountry().getId(), RentitApplication.RENT.getWhitdrawal().getID());
						if(RentData.DELIVERIES!=null){
							if(RentData.DELIVERIES.size()>0){
								RentitApplication.RENT.setDelivery(RentData.DELIVERIES.get(0));
								// Prefer returning the car where it was picked up, if allowed
								for(Location location:RentData.DELIVERIES){
									// Same exact-id test as above; when it matches, RENT stores
									// the withdrawal Location object itself, not the list entry.
									if(location.getID().contains(RentitApplication.RENT.getWhitdrawal().getID())&&location.getID().length()==RentitApplication.RENT.getWhitdrawal().getID().length()){
										
										RentitApplication.RENT.setDelivery(RentitApplication.RENT.getWhitdrawal());
										break;
									}
								}
							}
							else{
								RentitApplication.notifyError(Constants.NOLOCATION_ERROR);
							}
						}
					}
					else{
						RentitApplication.notifyError(Constants.NOLOCATION_ERROR);
					}	
				}
				// The code returned here selects the onPostExecute branch on the UI thread.
				return RentitApplication.getError();
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch (result) {
				// Only success re-enables the locked buttons; the other branches leave them
				// disabled until a later reload succeeds.
				case Constants.NO_ERROR:
					buttonWithdrawal.setText(RentitApplication.RENT.getWhitdrawal().getName().toUpperCase());
					buttonDelivery.setText(RentitApplication.RENT.getDelivery().getName().toUpperCase());
					buttonWithdrawal.setEnabled(true);
					buttonDelivery.setEnabled(true);
					buttonWithdrawal.setTextColor(getResources().getColor(R.color.grey_light_3));
					buttonDelivery.setTextColor(getResources().getColor(R.color.grey_light_3));
					buttonConfirm.setEnabled(true);
					progressBarRefreshUI.setVisibility(View.GONE);
					break;
				case Constants.CONNECTION_ERROR:
					Log.e(Constants._TAG, "CONNECTION ERROR");
					// METHOD_COUNTRY brings control back to onConnectionCameBack or
					// onRetryingServerConnection, which rerun this whole reload.
					showConnectionView(METHOD_COUNTRY);
					break;
				case Constants.SERVER_ERROR:
					Log.e(Constants._TAG, "SERVER ERROR");
					showServerErrorView(METHOD_COUNTRY);
					break;
				case Constants.NOLOCATION_ERROR:
					Log.e(Constants._TAG, "NO LOCATION ERROR");
					// With no locations, the dialog cannot be dismissed except through OK. OK
					// reopens the country list under PICK_COUNTRY_REQUEST, so the result goes through the
					// same reload again.
					AlertDialog noLocationsDialog=new AlertDialog.Builder(context).create();
					noLocationsDialog.setCancelable(false);
					noLocationsDialog.setTitle(getResources().getString(R.string.no_location_available));
					noLocationsDialog.setMessage(getResources().getString(R.string.select_another_country));
					noLocationsDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getBaseContext(),  SelectCountryActivity.class);
							startActivityForResult(intent,Constants.PICK_COUNTRY_REQUEST);
						}
					});
					noLocationsDialog.show();
					// The buttons stay locked behind the dialog; only a new country that loads its
					// locations unlocks them.
					progressBarRefreshUI.setVisibility(View.GONE);
					break;
				default:
					Log.e(Constants._TAG, "SERVER ERROR");
					showServerErrorView(METHOD_COUNTRY);
					break;
				}
			}
		};
		refreshWithdrawalsAndDeliveriesTask.execute();
	}



	/**
	 * Runs after a pick-up change. It locks the return button and confirm, loads the return list
	 * for the current country and pick-up, and chooses a return location, keeping the user's own
	 * pick when allowed.
	 */
	private void refreshDeliveries(){
		progressBarRefreshUI.setVisibility(View.VISIBLE);
		buttonWithdrawal.setText(RentitApplication.RENT.getWhitdrawal().getName().toUpperCase());
		buttonDelivery.setEnabled(false);
		buttonConfirm.setEnabled(false);
		buttonDelivery.setTextColor(getResources().getColor(R.color.grey_light_11));

		refreshDeliveriesTask = new AsyncTask<Integer, Void, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				// Reset for the same reason as in refreshWithdrawalsAndDeliveries: the final code
				// covers only this run.
				RentitApplication.notifyError(Constants.NO_ERROR);
				RentData.DELIVERIES=ServerDialer.loadLocation(ServerDialer.DELIVERIES, RentitApplication.RENT.getCountry().getId(), RentitApplication.RENT.getWhitdrawal().getID());
				if(RentData.DELIVERIES!=null){
					if(RentData.DELIVERIES.size()>0){
						// A return location is chosen only when RENT already holds one; otherwise
						// RENT's delivery is left as it is.
						if(RentitApplication.RENT.getDelivery()!=null){
							if(isDeliveryModified){
								// Keep the user's chosen delivery if it is still offered
								boolean deliveryIsValid=false;
								for(Location location:RentData.DELIVERIES){
									// Matches by exact id; the flag stays true once any entry
									// matches.
									if(location.getID().equals(RentitApplication.RENT.getDelivery().getID())&&location.getID().length()==RentitApplication.RENT.getDelivery().getID().length()){
										deliveryIsValid=true;
									}
								}
								if(!deliveryIsValid){
									// When the user's pick is no longer offered, the same rule as
									// the country reload applies: the first entry, or the pick-up
									// location itself when the list contains it.
									RentitApplication.RENT.setDelivery(RentData.DELIVERIES.get(0));
									for(Location location:RentData.DELIVERIES){
										if(location.getID().contains(RentitApplication.RENT.getWhitdrawal().getID())&&location.getID().length()==RentitApplication.RENT.getWhitdrawal().getID().length()){
											RentitApplication.RENT.setDelivery(RentitApplication.RENT.getWhitdrawal());
											break;
										}
									}
								}
							}
							else{
								// Without a user pick, the default is recomputed on every pick-up
								// change, so the return location follows the new pick-up location.
								RentitApplication.RENT.setDelivery(RentData.DELIVERIES.get(0));
								for(Location location:RentData.DELIVERIES){
									if(location.getID().contains(RentitApplication.RENT.getWhitdrawal().getID())&&location.getID().length()==RentitApplication.RENT.getWhitdrawal().getID().length()){
										RentitApplication.RENT.setDelivery(RentitApplication.RENT.getWhitdrawal());
										break;
									}
								}
							}
						}
					}
					else{
						RentitApplication.notifyError(Constants.NOLOCATION_ERROR);
					}
				}	
				// Returned for onPostExecute, which runs on the UI thread and reads the chosen
				// delivery from RENT.
				return RentitApplication.getError();
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch (result) {
				case Constants.NO_ERROR:
					buttonDelivery.setText(RentitApplication.RENT.getDelivery().getName().toUpperCase());
					buttonDelivery.setEnabled(true);
					buttonDelivery.setTextColor(getResources().getColor(R.color.grey_light_3));
					buttonConfirm.setEnabled(true);
					progressBarRefreshUI.setVisibility(View.GONE);
					break;
				case Constants.CONNECTION_ERROR:
					Log.e(Constants._TAG, "CONNECTION ERROR:");
					// METHOD_WITHDRAWAL makes the reconnect callbacks rerun only this delivery
					// reload.
					showConnectionView(METHOD_WITHDRAWAL);
					break;
				case Constants.SERVER_ERROR:
					Log.e(Constants._TAG, "SERVER ERROR:");
					showServerErrorView(METHOD_WITHDRAWAL);
					break;
				case Constants.NOLOCATION_ERROR:
					Log.e(Constants._TAG, "NO LOCATION ERROR");
					AlertDialog noLocationsDialog=new AlertDialog.Builder(context).create();
					noLocationsDialog.setCancelable(false);
					noLocationsDialog.setTitle(getResources().getString(R.string.no_location_available));
					noLocationsDialog.setMessage(getResources().getString(R.string.select_another_country));
					noLocationsDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The no-location case here sends the user back to the withdrawal list
							// under PICK_WHITDRAWAL_REQUEST, which triggers refreshDeliveries again.
							Intent intent = new Intent(getBaseContext(),  SelectWhitdrawalActivity.class);
							intent.putExtra("country", RentitApplication.RENT.getCountry().getId());
							startActivityForResult(intent,Constants.PICK_WHITDRAWAL_REQUEST);
						}
					});
					noLocationsDialog.show();
					progressBarRefreshUI.setVisibility(View.GONE);
					break;
				default:
					Log.e(Constants._TAG, "SERVER ERROR:");
					showServerErrorView(METHOD_WITHDRAWAL);
					break;
				}
			}
		};
		refreshDeliveriesTask.execute();
	}



	/**
	 * Checks the fields in a fixed order and shows a toast naming only the first one that fails.
	 * The age must be exactly two characters after trimming: "25" is stored as 25 and returns
	 * true, while "7" or "105" shows the "filled in correctly" toast and stores -1.
	 */
	private boolean checkRentData(){
		boolean toReturn=false;
		if(RentitApplication.RENT.getCountry()==null){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.country)), Toast.LENGTH_SHORT).show();
		}
		else if(RentitApplication.RENT.getWhitdrawal()==null){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.withdrawal)), Toast.LENGTH_SHORT).show();
		}
		else if(RentitApplication.RENT.getDelivery()==null){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.delivery)), Toast.LENGTH_SHORT).show();
		}
		else if(RentitApplication.RENT.getFromDate()==null){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.withdrawal_date)), Toast.LENGTH_SHORT).show();
		}
		else if(RentitApplication.RENT.getToDate()==null){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.delivery_date)), Toast.LENGTH_SHORT).show();
		}
		else if(RentitApplication.RENT.getDriverCountry()==null){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.driver_country)), Toast.LENGTH_SHORT).show();
		}
		else if(editTextAgeOfDriver.getText().toString().trim().length()==0){
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in,getResources().getString(R.string.age_of_driver_2)), Toast.LENGTH_SHORT).show();
			// -1 marks the age as unset in RENT, so refreshUI leaves the age field untouched.
			RentitApplication.RENT.setAgeOfDriver(-1);
		}
		else if(editTextAgeOfDriver.getText().toString().trim().length()==2){
			// Only here does the check pass and the age reach RENT, so RENT's age matches the
			// field when the car list opens.
			RentitApplication.RENT.setAgeOfDriver(Integer.valueOf(editTextAgeOfDriver.getText().toString()));
			toReturn=true;
		}
		else{
			Toast.makeText(this, getResources().getString(R.string.field_must_be_filled_in_correctly,getResources().getString(R.string.age_of_driver_2)), Toast.LENGTH_SHORT).show();
			RentitApplication.RENT.setAgeOfDriver(-1);
		}
		return toReturn;
	}

	@Override
	protected void onConnectionCameBack(int FLAG) {
		// The error view replaced the content, so the layout is set again and initialize rebinds
		// every field before the reload named by the flag is repeated. METHOD_ALL only redraws the
		// buttons from RENT.
		setContentView(R.layout.activity_research);
		switch (FLAG) {
		case METHOD_WITHDRAWAL:
			initialize();
			refreshDeliveries();
			break;
		case METHOD_COUNTRY:
			initialize();
			refreshWithdrawalsAndDeliveries();
			break;
		case METHOD_ALL:
			initialize();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onRetryingServerConnection(int FLAG) {
		// Handles a retry after a server error the same way a restored connection is handled: new
		// layout, rebound views, then the step named by the flag.
		setContentView(R.layout.activity_research);
		switch (FLAG) {
		case METHOD_WITHDRAWAL:
			initialize();
			refreshDeliveries();
			break;
		case METHOD_COUNTRY:			
			initialize();
			refreshWithdrawalsAndDeliveries();
			break;
		case METHOD_ALL:
			initialize();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads all server data for the current RENT selections after the language changed; on
	 * success the buttons are redrawn from RENT.
	 */
	private class RefreshAllServerDataTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread and passes the current selections; the boolean returned
			// decides between refreshUI and an error view.
			return DataManager.refreshAllServerData(RentitApplication.RENT.getCountry(), RentitApplication.RENT.getCurrency(), 
					RentitApplication.RENT.getWhitdrawal(), RentitApplication.RENT.getDelivery(), RentitApplication.RENT.getDriverCountry());
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				refreshUI();
			}
			else{
				// On failure, the shared error code picks the view: 1 is a connection error,
				// anything else is treated as a server error. METHOD_ALL makes a retry only redraw the
				// screen.
				switch (RentitApplication.getError()) {
				case Constants.SERVER_ERROR:
					Log.e(Constants._TAG, "SERVER ERROR:");
					showServerErrorView(METHOD_ALL);
					break;
				case Constants.CONNECTION_ERROR:
					Log.e(Constants._TAG, "CONNECTION ERROR:");
					showConnectionView(METHOD_ALL);
					break;
				default:
					Log.e(Constants._TAG, "SERVER ERROR:");
					showServerErrorView(METHOD_ALL);
					break;
				}
			}
			// Dismissed in both outcomes, so the non-cancelable dialog never stays over the error
			// view or the redrawn screen.
			refreshLangProgressDialog.dismiss();
		}

	}
}
