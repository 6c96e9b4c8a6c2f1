/*
 * Shows a summary of the current rental before payment and collects the last booking choices. The
 * dates, car, pickup and return places and driver all come from the shared RentitApplication.RENT,
 * followed by a price breakdown, an optional flight number and checkboxes for insurance and the
 * rental conditions. onCreate runs initializeUI, which binds the views and registers this activity
 * as click and checked-change listener, then updateVariables, which computes the prices that
 * updateUI displays; toggling insurance repeats that pair. The insurance icon downloads the car's
 * insurance terms in an AsyncTask and opens them as a PDF. The confirm button runs
 * checkAndSaveBookingData and starts PaymentActivity only if it passes.
 */
package com.normezo.rentit.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Driver;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.NetworkManager;
import com.normezo.rentit.utils.calendar.CalendarManager;
import com.normezo.rentit.widgets.NetworkActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link NetworkActivity} with booking information from the user.
 */
public class BookingActivity extends NetworkActivity implements View.OnClickListener,
																CompoundButton.OnCheckedChangeListener{

	//Top layout with brief information
	TextView textViewWTitle,textViewWDayOfWeek,textViewWMonth,textViewWDay,textViewWMonthNum;
	TextView textViewDTitle,textViewDDayOfWeek,textViewDMonth,textViewDDay,textViewDMonthNum;
	TextView textViewAmount;
	ImageView imageViewCar;
	TextView textViewWNameLabel,textViewWName;
	TextView textViewDNameLabel,textViewDName;

	//Middle layout with details of driver
	TextView textViewDriverDetailsTitle;
	TextView textViewFullNameTitle, textViewBirthDayTitle, textViewBirthPlaceTitle;
	TextView textViewCountryTitle, textViewPhoneTitle, textViewEmailTitle;
	TextView textViewFullName, textViewBirthDay, textViewBirthPlace,
	textViewCountry, textViewPhone, textViewEmail;

	//Bottom layout with booking elements
	TextView textViewArriveByPlane, textViewArriveByPlaneBody;
	EditText editTextArriveByPlane;
	TextView textViewInsurance, textViewIncludeInsurancePrice, textViewIncludeInsuranceBody;
	ImageButton imageButtonIncludeInsurance;
	CheckBox checkBoxIncludeInsurance;
	TextView textViewPaymentDetails, textViewPaymentDetailsSub, textViewPaymentDetailsBody;
	TextView textViewPricesDetails,
	textViewLabelRentPrice, textViewRentPrice,
	textViewLabelInsurancePrice, textViewInsurancePrice,
	textViewLabelTotalPrice, textViewTotalPrice,
	textViewLabelDepositPrice, textViewDepositPrice,
	textViewLabelPayoffPrice, textViewPayoffPrice;
	TextView textViewConfirmTitle;
	Button buttonBookingTermsOfRental;
	CheckBox checkBoxAcceptConditions;
	Button buttonBookingConfirm;

	/**
	 * Cached from RENT at the start of initializeUI, so every price, icon, currency and URL read
	 * later uses this same Car object; nothing here reassigns it.
	 */
	private Car car;

	/**
	 * Set only by the download task's onPreExecute; it stays null until the first insurance-terms
	 * download, which is why onDestroy checks it before dismissing.
	 */
	private ProgressDialog downloadDialog;


	// <<<<<<<<<---------- Variable declaration---------->>>>>>>>>

	private boolean includeInsurance = true;
	/**
	 * Changed only by the conditions checkbox listener; checkAndSaveBookingData refuses to
	 * continue while it is false.
	 */
	private boolean acceptConditions = false;
	/**
	 * Price fields are all derived in updateVariables and only read by updateUI, so they must be
	 * recomputed there before any display refresh.
	 */
	private double rentalAmount;
	private double insurancePrice;
	private double totalPrice;
	private double depositPrice;
	/**
	 * Equals totalPrice minus depositPrice. Because the insurance price is added to both, the
	 * payoff is the rental amount minus the card charge whether or not insurance is included.
	 */
	private double payoffPrice;



	// <<<<<<<<<---------- Activity life cycle ---------->>>>>>>>>

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set from resources before the parent onCreate runs.
		setTitle(getResources().getString(R.string.title_activity_booking));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);

		// Must come first: updateVariables reads the car cached here and writes into the views
		// found here.
		initializeUI();
		// Computes the starting prices with insurance included, since includeInsurance starts
		// true.
		updateVariables();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees each visible period of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		// A download of the insurance terms goes on, but its dialog goes with this screen.
		if(downloadDialog != null)
			downloadDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Adds the shared main menu; its settings item is handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){  
		// Only the settings item is handled here, by opening the Settings screen; every other item
		// goes to the parent class.
		switch (item.getItemId()) {
		case R.id.settings:  
			startActivity(new Intent(this, Settings.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume(){
		//Set the current context
		RentitApplication.setCurrentActivity(this);
		// The application is told which activity is current before the parent onResume runs.
		super.onResume();
	}

	@Override
	public void onPause(){
		RentitApplication.setInPause(true);
		// The typed flight number, untrimmed and unvalidated, is kept in RENT so initializeUI can
		// refill the field when this screen is created again.
		RentitApplication.RENT.setFlightNumber(editTextArriveByPlane.getText().toString());
		super.onPause();
	}



	// <<<<<<<<<---------- Activity implementation ---------->>>>>>>>>

	/*
	 * Initialize components in the UI
	 */
	private void initializeUI(){

		// RENT must already hold a car, dates, both locations and a driver; every value below is
		// read from it without a null check.
		car = RentitApplication.RENT.getCar();

		//Top layout
		textViewWTitle = (TextView) findViewById(R.id.textViewWTitle);
		textViewWTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewWDayOfWeek = (TextView) findViewById(R.id.textViewWDayOfWeek);
		textViewWDayOfWeek.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewWMonth = (TextView) findViewById(R.id.textViewWMonth);
		textViewWMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewWDay = (TextView) findViewById(R.id.textViewWDay);
		textViewWDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewWMonthNum = (TextView) findViewById(R.id.textViewWMonthNum);
		textViewWMonthNum.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDTitle = (TextView) findViewById(R.id.textViewDTitle);
		textViewDTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDDayOfWeek = (TextView) findViewById(R.id.textViewDDayOfWeek);
		textViewDDayOfWeek.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDMonth = (TextView) findViewById(R.id.textViewDMonth);
		textViewDMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDDay = (TextView) findViewById(R.id.textViewDDay);
		textViewDDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDMonthNum = (TextView) findViewById(R.id.textViewDMonthNum);
		textViewDMonthNum.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewAmount = (TextView) findViewById(R.id.textViewAmount);
		imageViewCar = (ImageView) findViewById(R.id.imageViewCar);
		textViewAmount.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewWNameLabel = (TextView) findViewById(R.id.textViewWNameLabel);
		textViewWNameLabel.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewWName = (TextView) findViewById(R.id.textViewWName);
		textViewWName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDNameLabel = (TextView) findViewById(R.id.textViewDNameLabel);
		textViewDNameLabel.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewDName = (TextView) findViewById(R.id.textViewDName);
		textViewDName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		//Middle layout
		textViewDriverDetailsTitle = (TextView) findViewById(R.id.textViewDriverDetailsTitle);
		textViewDriverDetailsTitle.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewFullNameTitle = (TextView) findViewById(R.id.textViewFullNameTitle);
		textViewFullNameTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewBirthDayTitle = (TextView) findViewById(R.id.textViewBirthDayTitle);
		textViewBirthDayTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewBirthPlaceTitle = (TextView) findViewById(R.id.textViewBirthPlaceTitle);
		textViewBirthPlaceTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewCountryTitle = (TextView) findViewById(R.id.textViewCountryTitle);
		textViewCountryTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewPhoneTitle = (TextView) findViewById(R.id.textViewPhoneTitle);
		textViewPhoneTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewEmailTitle = (TextView) findViewById(R.id.textViewEmailTitle);
		textViewEmailTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewFullName = (TextView) findViewById(R.id.textViewFullName);
		textViewFullName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewBirthDay = (TextView) findViewById(R.id.textViewBirthDay);
		textViewBirthDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewBirthPlace = (TextView) findViewById(R.id.textViewBirthPlace);
		textViewBirthPlace.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewCountry = (TextView) findViewById(R.id.textViewCountry);
		textViewCountry.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		textViewPhone.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewEmail = (TextView) findViewById(R.id.textViewEmail);
		textViewEmail.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		//Bottom layout
		textViewArriveByPlane = (TextView) findViewById(R.id.textViewArriveByPlane);
		textViewArriveByPlane.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		editTextArriveByPlane = (EditText) findViewById(R.id.editTextArriveByPlane);
		editTextArriveByPlane.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewArriveByPlaneBody = (TextView) findViewById(R.id.textViewArriveByPlaneBody);
		textViewArriveByPlaneBody.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewInsurance = (TextView) findViewById(R.id.textViewInsurance);
		textViewInsurance.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewIncludeInsurancePrice = (TextView) findViewById(R.id.textViewIncludeInsurancePrice);
		textViewIncludeInsurancePrice.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewIncludeInsuranceBody = (TextView) findViewById(R.id.textViewIncludeInsuranceBody);
		textViewIncludeInsuranceBody.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		imageButtonIncludeInsurance = (ImageButton) findViewById(R.id.imageButtonIncludeInsurance);
		imageButtonIncludeInsurance.setOnClickListener(this);
		checkBoxIncludeInsurance = (CheckBox) findViewById(R.id.checkBoxIncludeInsurance);
		checkBoxIncludeInsurance.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		checkBoxIncludeInsurance.setOnCheckedChangeListener(this);
		textViewPaymentDetails = (TextView) findViewById(R.id.textViewPaymentDetails);
		textViewPaymentDetails.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewPaymentDetailsSub= (TextView) findViewById(R.id.textViewPaymentDetailsSub);
		textViewPaymentDetailsSub.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewPaymentDetailsBody = (TextView) findViewById(R.id.textViewPaymentDetailsBody);
		textViewPaymentDetailsBody.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewPricesDetails = (TextView) findViewById(R.id.textViewPricesDetails);
		textViewPricesDetails.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewLabelRentPrice = (TextView) findViewById(R.id.textViewLabelRentPrice);
		textViewLabelRentPrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewRentPrice = (TextView) findViewById(R.id.textViewRentPrice);
		textViewRentPrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewLabelInsurancePrice = (TextView) findViewById(R.id.textViewLabelInsurancePrice);
		textViewLabelInsurancePrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewInsurancePrice = (TextView) findViewById(R.id.textViewInsurancePrice);
		textViewInsurancePrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewLabelTotalPrice = (TextView) findViewById(R.id.textViewLabelTotalPrice);
		textViewLabelTotalPrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewTotalPrice = (TextView) findViewById(R.id.textViewTotalPrice);
		textViewTotalPrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewLabelDepositPrice = (TextView) findViewById(R.id.textViewLabelDepositPrice);
		textViewLabelDepositPrice.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewDepositPrice = (TextView) findViewById(R.id.textViewDepositPrice);
		textViewDepositPrice.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		textViewLabelPayoffPrice = (TextView) findViewById(R.id.textViewLabelPayoffPrice);
		textViewLabelPayoffPrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewPayoffPrice = (TextView) findViewById(R.id.textViewPayoffPrice);
		textViewPayoffPrice.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewConfirmTitle = (TextView) findViewById(R.id.textViewConfirmTitle);
		textViewConfirmTitle.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		buttonBookingTermsOfRental = (Button) findViewById(R.id.buttonBookingTermsOfRental);
		buttonBookingTermsOfRental.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		buttonBookingTermsOfRental.setOnClickListener(this);
		checkBoxAcceptConditions = (CheckBox) findViewById(R.id.checkBoxAcceptConditions);
		checkBoxAcceptConditions.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		checkBoxAcceptConditions.setOnCheckedChangeListener(this);


		//Update the UI with data

		//Top layout
		Calendar inDate = RentitApplication.RENT.getFromDate();
		// Day of week and month come from CalendarManager as text and are upper-cased for the date
		// block.
		textViewWDayOfWeek.setText(CalendarManager.getStringDayOfWeek(inDate.get(Calendar.DAY_OF_WEEK),CalendarManager.MED_DAY_OF_WEEK).toUpperCase());
		textViewWMonth.setText(CalendarManager.getStringMonth(inDate.get(Calendar.MONTH),CalendarManager.MIN_MONTH).toUpperCase());
		textViewWDay.setText(inDate.get(Calendar.DAY_OF_MONTH)+"");
		// Calendar.MONTH is zero-based, so 1 is added for the numeric month: a date in March gives
		// 2 and shows "3".
		textViewWMonthNum.setText((inDate.get(Calendar.MONTH)+1)+"");

		Calendar outDate = RentitApplication.RENT.getToDate();
		textViewDDayOfWeek.setText(CalendarManager.getStringDayOfWeek(outDate.get(Calendar.DAY_OF_WEEK),CalendarManager.MED_DAY_OF_WEEK).toUpperCase());
		textViewDMonth.setText(CalendarManager.getStringMonth(outDate.get(Calendar.MONTH),CalendarManager.MIN_MONTH).toUpperCase());
		textViewDDay.setText(outDate.get(Calendar.DAY_OF_MONTH)+"");
		textViewDMonthNum.setText((outDate.get(Calendar.MONTH)+1)+"");

		// The image view gets a transparent background and then the car's bitmap.
		imageViewCar.setBackgroundResource(R.color.transparent);
		imageViewCar.setImageBitmap(car.getIcon());
		// The headline amount uses the car's own currency id, as do the rental, total, deposit and
		// payoff rows.
		textViewAmount.setText(Car.getFormattedPrice(car.getCurrency().getId(), car.getAmount()));

		// Pickup and return place names appear in the two name rows of the top layout.
		textViewWName.setText(RentitApplication.RENT.getWhitdrawal().getName());
		textViewDName.setText(RentitApplication.RENT.getDelivery().getName());

		//Middle layout
		Driver driver = RentitApplication.RENT.getDriver();
		// The full name is the first name and surname joined by one space.
		textViewFullName.setText(driver.getName()+" "+driver.getSurname());
		Calendar birthday = driver.getBirthday();
		// The birthday's year, zero-based month and day are passed unchanged to CalendarManager
		// with the readable date format.
		textViewBirthDay.setText(CalendarManager.getFormattedStringDate(birthday.get(Calendar.YEAR), 
				birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH), R.string.readable_date));
		textViewBirthPlace.setText(driver.getBirthplace());
		textViewCountry.setText(driver.getCountry().getName());
		textViewPhone.setText(driver.getPhone());
		textViewEmail.setText(driver.getEmail());

		//Bottom layout
		textViewIncludeInsurancePrice.setText(Car.getFormattedPrice(car.getInsuranceCurrency(), car.getInsuranceTotalCost()));
		// Restores a flight number saved in RENT, for example by an earlier onPause.
		editTextArriveByPlane.setText(RentitApplication.RENT.getFlightNumber());

		// Only the confirm button is bound without a typeface; its click is handled by onClick.
		buttonBookingConfirm = (Button) findViewById(R.id.buttonBookingConfirm);
		buttonBookingConfirm.setOnClickListener(this);
	}

	/*
	 * Recompute the prices and refresh the UI
	 */
	private void updateVariables(){

		// Recomputed on every call from the car, with insurance added only when the box is on.
		rentalAmount = car.getAmount();
		if(includeInsurance)
			insurancePrice = car.getInsuranceTotalCost();
		else
			insurancePrice = 0;	


		// Sums are rounded to the cent: a double can fall just below it, and the price format cuts
		// the extra decimals, so 55.08 - 11.02 would show as 44,05.
		totalPrice = Math.round((rentalAmount + insurancePrice) * 100) / 100.0;
		// The deposit is the card charge plus the insurance price. Example: rental 100, insurance
		// 20 and card charge 50 give total 120, deposit 70 and payoff 50; with insurance off they
		// give 100, 50 and 50.
		depositPrice = Math.round((car.getCCCharge() + insurancePrice) * 100) / 100.0;

		// Rounded again because subtracting two rounded doubles can leave a tiny error below the
		// cent.
		payoffPrice =  Math.round((totalPrice - depositPrice) * 100) / 100.0;

		// Every change to the price fields ends in a display refresh, so the screen never shows
		// stale totals.
		updateUI();
	}

	/*
	 * Update all UI components
	 */
	private void updateUI(){

		// The checkbox mirrors includeInsurance. setChecked notifies the listener only when the
		// state actually changes, so a call made from inside onCheckedChanged does not loop. If
		// the box starts unchecked in the layout, the first call triggers one extra recompute with
		// the same value.
		checkBoxIncludeInsurance.setChecked(includeInsurance);
		textViewRentPrice.setText(Car.getFormattedPrice(car.getCurrency().getId(), rentalAmount));
		// The insurance row is formatted in the insurance currency, and it shows 0 when insurance
		// is off.
		textViewInsurancePrice.setText(Car.getFormattedPrice(car.getInsuranceCurrency(), insurancePrice));
		textViewTotalPrice.setText(Car.getFormattedPrice(car.getCurrency().getId(), totalPrice));
		textViewDepositPrice.setText(Car.getFormattedPrice(car.getCurrency().getId(), depositPrice));
		textViewPayoffPrice.setText(Car.getFormattedPrice(car.getCurrency().getId(), payoffPrice));
	}



	// <<<<<<<<<---------- Events ---------->>>>>>>>>

	@Override
	public void onClick(View view) {

		// Three clickable views lead here: the insurance icon, the rental-terms button and the
		// confirm button.
		switch (view.getId()) {
		// With no connection, no task is started and only the connection error toast is shown.
		case R.id.imageButtonIncludeInsurance:
			//Show insurance terms
			if (NetworkManager.isConnectedToInternet()){
				//Download in background so the user interface does not freeze
				new AsyncTask<URL,Integer,File>(){

					@Override
					protected void onPreExecute() {
						// The dialog is shown on the UI thread before the download starts and is
						// dismissed in onPostExecute on every outcome, or in onDestroy if this
						// screen goes first.
						downloadDialog = ProgressDialog.show(BookingActivity.this, "", 
								BookingActivity.this.getResources().getString(R.string.downloading_insurance_terms));
					}

					@Override
					protected File doInBackground(URL... params) {

						// Both are kept outside the try so the finally block can close the file
						// stream and disconnect on every path.
						HttpURLConnection connection = null;
						OutputStream out = null;
						try {
							URL url = params[0];
							// The same URL that the task receives from execute, the car's
							// insurance terms URL, is opened for reading.
							connection = (HttpURLConnection)url.openConnection();
							connection.setDoInput(true);
							connection.connect();
							InputStream input = connection.getInputStream();
							// The file is saved in the download folder of external storage. Its
							// name is the part of the terms URL from the last slash onward, so
							// downloading the same terms again overwrites the earlier copy.
							File file = new File(Environment.getExternalStorageDirectory()+"/download/"
									+car.getInsuranceTermUrl().toString().substring(car.getInsuranceTermUrl().toString().lastIndexOf("/")));
							out=new FileOutputStream(file);
							// Copies the response into the file in blocks of up to 1024 bytes
							// until read returns -1 at the end of the stream.
							byte buffer[]=new byte[1024];
							int dataSize;
							while((dataSize=input.read(buffer))!=-1){
								out.write(buffer,0,dataSize);
							}
							input.close();
							out.flush();
							out.close();

							// The file is returned only after the whole response has been written
							// and the stream closed.
							return file;

						} catch (Exception e) {
							// Any failure, such as a network error, an HTTP error on
							// getInputStream or an unwritable storage path, ends here and produces
							// the null result.
							e.printStackTrace();
						} finally {
							try {
								if(out != null) out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(connection != null) connection.disconnect();
						}
						// Null tells onPostExecute that the download failed.
						return null;
					}

					@Override
					protected void onPostExecute(File file){
						// Runs on the UI thread; the dialog is dismissed before either the PDF
						// viewer or a toast appears.
						downloadDialog.dismiss();
						// Both a null result and a file that no longer exists lead to the server
						// problem toast.
						if(file != null && file.exists()){
							try{
								// The file is opened as a PDF. If no app can handle it,
								// startActivity throws, and the catch shows the no-PDF-reader
								// message.
								Intent intent = new Intent(Intent.ACTION_VIEW);  
								Uri uri = Uri.fromFile(file);  
								intent.setDataAndType(uri, "application/pdf");  
								startActivity(intent);
							}catch(Exception e){
								Toast.makeText(BookingActivity.this, 
										BookingActivity.this.getResources().
										getString(R.string.no_pdf_reader_found),Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(BookingActivity.this, BookingActivity.this.getResources().getString(R.string.server_problem),Toast.LENGTH_LONG).show();
						}

					}
				}.execute(car.getInsuranceTermUrl());

			}else{
				// Shown when NetworkManager reports no internet connection.
				Toast.makeText(this, getResources().getString(R.string.connection_error),Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.buttonBookingTermsOfRental:
			// TermsActivity gets the car's request id under the "requestid" key.
			Intent termsIntent = new Intent(this,TermsActivity.class);
			termsIntent.putExtra("requestid", car.getRequestID());
			startActivity(termsIntent);
			break;
		case R.id.buttonBookingConfirm:
			// Payment starts only after validation passes and the flight number has been saved to
			// RENT.
			if(checkAndSaveBookingData()){
				//Save information of the form and continue
				Intent paymentIntent = new Intent(this,PaymentActivity.class);
				// The extras repeat the insurance choice and the flight number just saved in RENT.
				paymentIntent.putExtra("includeInsurance", includeInsurance);
				paymentIntent.putExtra("flightNumber", RentitApplication.RENT.getFlightNumber());
				startActivity(paymentIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.checkBoxIncludeInsurance:
			// Each insurance toggle recomputes every price and refreshes the display.
			includeInsurance = isChecked;
			updateVariables();
			break;
		case R.id.checkBoxAcceptConditions:
			// Only recorded here; the value is checked when the user confirms.
			acceptConditions = isChecked;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the flight field is empty or well formed and the conditions box was
	 * accepted. It shows one toast for whichever check fails first and saves the flight number
	 * only on success.
	 */
	private boolean checkAndSaveBookingData(){

		//Check and save the data entered in the form
		boolean isValid = false;

		// A flight number is two letters or digits, an optional third letter, an optional dash or
		// space, then 3 to 5 digits: "IB 3456", "U2-123" and "ABC1234" match, while "I1" or "IB
		// 12" do not.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]{2}[A-Za-z]?[- ]?[0-9]{3,5}$");
		// The trimmed text is matched, so surrounding spaces do not cause a rejection.
		Matcher matcher = pattern.matcher(editTextArriveByPlane.getText().toString().trim());
		// An empty or all-space field passes, because the flight number is optional; only
		// non-empty text has to match the pattern.
		if(!(editTextArriveByPlane.getText().toString().trim().length()>0) || matcher.matches()){

			// The flight field is checked first, so a bad flight number is reported even when the
			// conditions are not accepted.
			if(!acceptConditions){
				Toast.makeText(this, getResources().getString(R.string.accept_conditions_message),Toast.LENGTH_SHORT).show();
			}else{

				// The untrimmed field text is what gets saved to RENT and passed on to payment.
				RentitApplication.RENT.setFlightNumber(editTextArriveByPlane.getText().toString());
				// Re-read from the checkbox, which already matches the field through
				// onCheckedChanged.
				includeInsurance = checkBoxIncludeInsurance.isChecked();

				isValid = true;
			}


		}else{
			// The generic "must be filled in correctly" message is filled in with the
			// arrive-by-plane label.
			Toast.makeText(this, getResources().
					getString(R.string.field_must_be_filled_in_correctly,
							getResources().getString(R.string.arrive_by_plane)),Toast.LENGTH_SHORT).show();
		}

		// False in both failure branches, so onClick does not start PaymentActivity.
		return isValid;
	}


}
