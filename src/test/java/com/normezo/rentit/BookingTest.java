/*
 * Robolectric tests of the later booking screens, driven through AppTestBase: launch, search, open
 * a car, reserve, give the driver, confirm and pay, with a RentalServer answering over HTTP on
 * this machine. Tests pick a car by its booking engine because the route after payment differs. CT
 * and EC cars pay in-app and go straight to the voucher, while RI cars pay on a web page served by
 * the server. The server's approval flag, false after resetApp, decides between an ok and a ko
 * voucher. Expected values come from the shared static state in RentitApplication, chiefly RENT
 * and FILTERED_CARS.
 */
package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Driver;
import com.normezo.rentit.screens.BookingActivity;
import com.normezo.rentit.screens.CarDetailsActivity;
import com.normezo.rentit.screens.DriverDetailsActivity;
import com.normezo.rentit.screens.PaymentActivity;
import com.normezo.rentit.screens.RIPaymentActivity;
import com.normezo.rentit.screens.ResearchActivity;
import com.normezo.rentit.screens.TermsActivity;
import com.normezo.rentit.screens.VoucherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rentalserver.RentalServer;

/**
 * The driver details, the booking summary, the payment and the voucher.
 */
public class BookingTest extends AppTestBase {

	@Test
	public void reservingACarAndGivingTheDriverOpensTheBookingSummary() {
		CarDetailsActivity details = openCar(searchCars(launch()), carWithEngine("CT"));
		// Read from FILTERED_CARS at the same position, so the assertSame below proves that
		// reserving put this very object into RENT.
		Car car = RentitApplication.FILTERED_CARS.get(carWithEngine("CT"));
		DriverDetailsActivity driver = reserve(details);
		assertSame(car, RentitApplication.RENT.getCar());

		BookingActivity booking = continueAsDriver(driver);
		assertNotNull(booking);
		Driver saved = RentitApplication.RENT.getDriver();
		assertEquals("Mario", saved.getName());
		assertEquals("Rossi", saved.getSurname());
		assertEquals("mario.rossi@example.com", saved.getEmail());
		assertSame(RentitApplication.RENT.getDriverCountry(), saved.getCountry());
		// The driver screen sets no birthday here, so the one saved comes from the age of 30 typed
		// on the search screen: its year must be the current year minus 30.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, saved.getBirthday().get(Calendar.YEAR));
	}

	@Test
	public void eachEmptyDriverFieldAndABadEmailGiveTheirToast() {
		DriverDetailsActivity driver = driverFor("CT");
		int[] fields = { R.id.editTextName, R.id.editTextSurname, R.id.editTextBirthplace, R.id.editTextPhone, R.id.editTextEmail };
		int[] names = { R.string.name, R.string.surname, R.string.birthplace, R.string.phone, R.string.email };
		String[] values = { "Mario", "Rossi", "San Marino", "+39 06 1234567", "mario.rossi@example.com" };
		// Each click comes with only the fields before i filled in, so it must name the first
		// empty field. This checks the order of the checks as well as their messages.
		for (int i = 0; i < fields.length; i++) {
			click(driver, R.id.buttonContinue);
			assertEquals(context().getString(R.string.field_must_be_filled_in, context().getString(names[i])), ShadowToast.getTextOfLatestToast());
			type(driver, fields[i], values[i]);
		}
		// This address has no dot after the at sign, so it is rejected with the
		// filled-in-correctly message, not the empty-field one.
		type(driver, R.id.editTextEmail, "mario.rossi@example");
		click(driver, R.id.buttonContinue);
		assertEquals(context().getString(R.string.field_must_be_filled_in_correctly, context().getString(R.string.email)), ShadowToast.getTextOfLatestToast());
		// None of the failed clicks may have started a screen.
		assertNull(shadowOf(driver).getNextStartedActivity());
	}

	@Test
	public void savedDetailsGoToThePreferencesAndPrefillANewDriverScreen() {
		CarDetailsActivity details = openCar(searchCars(launch()), carWithEngine("EC"));
		DriverDetailsActivity driver = reserve(details);
		click(driver, R.id.buttonBirthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 4 here is read back as 4 below.
		picker.updateDate(1980, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		((CheckBox) driver.findViewById(R.id.checkBoxSaveDetails)).setChecked(true);
		continueAsDriver(driver);

		// Ticking the save box before continuing must write the details to the default shared
		// preferences under these keys.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
		assertEquals("Mario", prefs.getString("preferences_name", ""));
		assertEquals("mario.rossi@example.com", prefs.getString("preferences_email", ""));

		// As after a new start of the app: no driver in RENT.
		RentitApplication.RENT.setDriver(null);
		// With no driver in RENT, the new driver screen must prefill every field from the
		// preferences.
		DriverDetailsActivity again = reserve(details);
		assertEquals("Mario", text(again, R.id.editTextName));
		assertEquals("Rossi", text(again, R.id.editTextSurname));
		assertEquals("San Marino", text(again, R.id.editTextBirthplace));
		assertEquals("+39 06 1234567", text(again, R.id.editTextPhone));
		assertEquals("mario.rossi@example.com", text(again, R.id.editTextEmail));
		// Clicked directly rather than through continueAsDriver, so only the prefilled values and
		// the saved birthday get stored.
		click(again, R.id.buttonContinue);
		Calendar birthday = RentitApplication.RENT.getDriver().getBirthday();
		assertEquals(1980, birthday.get(Calendar.YEAR));
		assertEquals(4, birthday.get(Calendar.MONTH));
		assertEquals(17, birthday.get(Calendar.DAY_OF_MONTH));
		assertEquals(BookingActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSummaryShowsTheBookingAndItsPricesAndTheInsuranceBoxRecomputesThem() {
		BookingActivity booking = continueAsDriver(driverFor("CT"));
		Car car = RentitApplication.RENT.getCar();
		String currency = car.getCurrency().getId();
		Calendar from = RentitApplication.RENT.getFromDate(), to = RentitApplication.RENT.getToDate();
		assertEquals("" + from.get(Calendar.DAY_OF_MONTH), text(booking, R.id.textViewWDay));
		assertEquals("" + (from.get(Calendar.MONTH) + 1), text(booking, R.id.textViewWMonthNum));
		assertEquals("" + to.get(Calendar.DAY_OF_MONTH), text(booking, R.id.textViewDDay));
		assertEquals(RentitApplication.RENT.getWhitdrawal().getName(), text(booking, R.id.textViewWName));
		assertEquals(RentitApplication.RENT.getDelivery().getName(), text(booking, R.id.textViewDName));
		assertEquals("Mario Rossi", text(booking, R.id.textViewFullName));
		assertEquals("mario.rossi@example.com", text(booking, R.id.textViewEmail));
		assertEquals(RentitApplication.RENT.getDriverCountry().getName(), text(booking, R.id.textViewCountry));

		// All three must be positive, or the sums below could pass even if a price were dropped.
		double rent = car.getAmount(), insurance = car.getInsuranceTotalCost(), charge = car.getCCCharge();
		assertTrue(rent > 0 && insurance > 0 && charge > 0);
		// The summary is derived as total = rent + insurance, deposit = charge + insurance and
		// payoff = rent - charge. For example, with rent 100, insurance 20 and charge 15 it shows
		// 120, 35 and 85.
		assertEquals(price(currency, rent), text(booking, R.id.textViewAmount));
		assertEquals(price(currency, rent), text(booking, R.id.textViewRentPrice));
		assertEquals(price(car.getInsuranceCurrency(), insurance), text(booking, R.id.textViewInsurancePrice));
		assertEquals(price(currency, rent + insurance), text(booking, R.id.textViewTotalPrice));
		assertEquals(price(currency, charge + insurance), text(booking, R.id.textViewDepositPrice));
		assertEquals(price(currency, rent - charge), text(booking, R.id.textViewPayoffPrice));

		((CheckBox) booking.findViewById(R.id.checkBoxIncludeInsurance)).setChecked(false);
		// Unticking insurance drops it from total and deposit but not from payoff: with the
		// numbers above, 0, 100, 15 and 85.
		assertEquals(price(car.getInsuranceCurrency(), 0), text(booking, R.id.textViewInsurancePrice));
		assertEquals(price(currency, rent), text(booking, R.id.textViewTotalPrice));
		assertEquals(price(currency, charge), text(booking, R.id.textViewDepositPrice));
		assertEquals(price(currency, rent - charge), text(booking, R.id.textViewPayoffPrice));

		type(booking, R.id.editTextArriveByPlane, "AZ 1234");
		PaymentActivity payment = confirmBooking(booking);
		// Default true makes a missing extra fail, so the unticked box must really reach the
		// payment screen.
		assertFalse(payment.getIntent().getBooleanExtra("includeInsurance", true));
		assertEquals("AZ 1234", payment.getIntent().getStringExtra("flightNumber"));
	}

	@Test
	public void aBadFlightNumberAndUnacceptedConditionsGiveTheirToast() {
		BookingActivity booking = continueAsDriver(driverFor("CT"));
		// Conditions are ticked so that the only thing left to reject is the flight number.
		type(booking, R.id.editTextArriveByPlane, "A123");
		((CheckBox) booking.findViewById(R.id.checkBoxAcceptConditions)).setChecked(true);
		click(booking, R.id.buttonBookingConfirm);
		assertEquals(context().getString(R.string.field_must_be_filled_in_correctly, context().getString(R.string.arrive_by_plane)), ShadowToast.getTextOfLatestToast());
		// An empty flight number passes, so the next click reaches the check of the unticked
		// conditions.
		type(booking, R.id.editTextArriveByPlane, "");
		((CheckBox) booking.findViewById(R.id.checkBoxAcceptConditions)).setChecked(false);
		click(booking, R.id.buttonBookingConfirm);
		assertEquals(context().getString(R.string.accept_conditions_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(booking).getNextStartedActivity());
	}

	@Test
	public void theInsuranceTermsDownloadAndOpenAndTheTermsButtonShowsThatCarsTerms() throws Exception {
		BookingActivity booking = continueAsDriver(driverFor("EC"));
		Car car = RentitApplication.RENT.getCar();
		File downloads = new File(Environment.getExternalStorageDirectory(), "download");
		// mkdirs returns true only if it created the folder, so this also proves it was absent
		// before.
		assertTrue(downloads.mkdirs());
		click(booking, R.id.imageButtonIncludeInsurance);
		// Runs the download task and the main looper so the view Intent is sent before it is read.
		settle();
		Intent view = shadowOf(booking).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String path = car.getInsuranceTermUrl().getPath();
		// The file is named after the last path segment of the terms URL; a path /docs/terms.pdf
		// gives terms.pdf in the download folder.
		File pdf = new File(downloads, path.substring(path.lastIndexOf('/') + 1));
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());
		// ISO-8859-1 maps each byte to one char, so this reads the file's first four bytes as the
		// PDF signature.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		click(booking, R.id.buttonBookingTermsOfRental);
		TermsActivity terms = follow(booking);
		assertEquals(car.getTypeName(), text(terms, R.id.textViewTermsCarName));
		assertEquals(car.getTermsUrlHtml().toString(), shadowOf((WebView) terms.findViewById(R.id.termWebView)).getLastLoadedUrl());
	}

	@Test
	public void aScreenTurnedWhileItsDownloadOrPaymentRunsClosesItsDialog() {
		BookingActivity booking = continueAsDriver(driverFor("EC"));
		// The result of mkdirs is not checked; only the folder's presence matters to the download.
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
		turnWhileItRuns(booking, R.id.imageButtonIncludeInsurance);

		// A second flow from launch, this time with a CT car, whose payment ends in the voucher
		// without the web page.
		PaymentActivity payment = confirmBooking(continueAsDriver(driverFor("CT")));
		fillCard(payment);
		turnWhileItRuns(payment, R.id.buttonPayment);
		// Even though the screen was recreated mid-payment, the finished task still starts the
		// voucher from this activity object.
		assertEquals(VoucherActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachCardFieldIsCheckedInOrderWithItsToast() {
		PaymentActivity payment = confirmBooking(continueAsDriver(driverFor("CT")));
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		int[] fields = { R.id.editTextCardNumber, R.id.editTextExpirationMonth, R.id.editTextExpirationYear, R.id.editTextOwnerName, R.id.editTextSecurityCode };
		// All five are bad at once: too few digits, month 13, last year, a blank owner and a
		// two-digit code.
		String[] bad = { "41111111111", "13", "" + (Integer.parseInt(year) - 1), " ", "12" };
		String[] good = { "5555555555554444", "12", year, "Mario Rossi", "123" };
		int[] toasts = { R.string.payment_error_card_number, R.string.payment_error_exp_month, R.string.payment_error_exp_year,
				R.string.payment_error_owner, R.string.payment_error_sec_code };
		for (int i = 0; i < fields.length; i++)
			type(payment, fields[i], bad[i]);
		// With no card type chosen, the type message comes first, whatever the other fields hold.
		click(payment, R.id.buttonPayment);
		assertEquals(context().getString(R.string.payment_error_type), ShadowToast.getTextOfLatestToast());
		((RadioButton) payment.findViewById(R.id.radioButtonMC)).setChecked(true);
		// Each click reports the first bad field, which is then fixed, so the messages prove the
		// order: number, month, year, owner, code.
		for (int i = 0; i < fields.length; i++) {
			click(payment, R.id.buttonPayment);
			assertEquals(context().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			type(payment, fields[i], good[i]);
		}
		// No click follows the last fix, so nothing may be started and no card may be stored in
		// RENT.
		settle();
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertNull(RentitApplication.RENT.getCreditCard());
	}

	@Test
	public void withTheServerDownThePaymentGivesTheKoVoucher() {
		PaymentActivity payment = confirmBooking(continueAsDriver(driverFor("CT")));
		// The payment request then fails to connect; stopServer clears the static reference, so
		// the next resetApp starts the server again.
		stopServer();
		VoucherActivity voucher = pay(payment);
		// A failed connection leaves no booking, yet the ko voucher is still shown, with its error
		// view.
		assertNull(RentitApplication.RENT.getBooking());
		assertNotNull(voucher.findViewById(R.id.textViewError));
	}

	@Test
	public void aDeclinedPaymentGivesTheKoVoucherWhoseButtonsGoBackOrToANewSearch() {
		// Approval stays false from resetApp, so a booking comes back but the voucher is the ko
		// one, with no voucher button.
		VoucherActivity voucher = pay(confirmBooking(continueAsDriver(driverFor("EC"))));
		assertNotNull(RentitApplication.RENT.getBooking());
		assertNotNull(voucher.findViewById(R.id.textViewError));
		assertNull(voucher.findViewById(R.id.buttonVoucher));
		click(voucher, R.id.buttonNewBooking);
		Intent search = shadowOf(voucher).getNextStartedActivity();
		assertEquals(ResearchActivity.class.getName(), search.getComponent().getClassName());
		// CLEAR_TOP brings back the existing search screen and closes the screens above it.
		assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		click(voucher, R.id.buttonCheckData);
		// Check data only finishes the voucher, returning to the screen beneath it.
		assertTrue(voucher.isFinishing());
	}

	@Test
	public void anApprovedPaymentOfACtCarGivesTheOkVoucherThatOpensTheServersVoucher() throws Exception {
		RentalServer.setPaymentApproved(true);
		// Names with non-ASCII letters check that the driver reaches the server and comes back
		// intact in UTF-8.
		VoucherActivity voucher = pay(confirmBooking(continueAsDriver(driverFor("CT"), "Zoë", "Müller")));
		assertEquals("mario.rossi@example.com", text(voucher, R.id.textViewEmail));
		click(voucher, R.id.buttonVoucher);
		Intent open = shadowOf(voucher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		Uri url = open.getData();
		assertEquals("/voucher.html", url.getPath());
		// The voucher link carries the booking id and check code as query parameters of the
		// server's page.
		assertEquals(RentitApplication.RENT.getBooking().getBookingID(), url.getQueryParameter("booking"));
		assertEquals(RentitApplication.RENT.getBooking().getBookingCheckCode(), url.getQueryParameter("check"));
		// The server keeps the driver as typed.
		assertTrue(read(url.toString()).contains("Driver: Zoë Müller (mario.rossi@example.com)"));
	}

	@Test
	public void anRiCarIsPaidOnTheServersPageWhoseResponseOpensTheOkVoucher() throws Exception {
		RentalServer.setPaymentApproved(true);
		RIPaymentActivity page = pay(confirmBooking(continueAsDriver(driverFor("RI"))));
		WebView web = (WebView) page.findViewById(R.id.webViewPayment);
		String url = shadowOf(web).getLastLoadedUrl();
		// The web view must load exactly the url extra the payment screen passed on.
		assertEquals(url, page.getIntent().getStringExtra("url"));
		// getQuery returns the decoded query, so the holder is matched as typed, between two
		// ampersands.
		assertTrue(URI.create(url).getQuery().contains("&holder=Mario Rossi&"));
		// The page reaches the app through the interface registered as Android; both callbacks
		// need @JavascriptInterface, or the WebView would not expose them to the script.
		Object android = shadowOf(web).getJavascriptInterface("Android");
		Method sendResponse = android.getClass().getMethod("sendResponse", String.class);
		assertTrue(sendResponse.isAnnotationPresent(JavascriptInterface.class));
		assertTrue(android.getClass().getMethod("sendError", String[].class).isAnnotationPresent(JavascriptInterface.class));

		// Passes the string the server's page script itself sends, read from the page, so the
		// response parsed is the real one.
		sendResponse.invoke(android, scriptArgument(url, "sendResponse"));
		assertTrue(page.isFinishing());
		VoucherActivity voucher = follow(page);
		assertEquals("mario.rossi@example.com", text(voucher, R.id.textViewEmail));
		click(voucher, R.id.buttonVoucher);
		// For an RI booking the voucher link comes from the voucher_url resource, filled with
		// booking id, check code and current language.
		assertEquals(Uri.parse(context().getString(R.string.voucher_url, RentitApplication.RENT.getBooking().getBookingID(),
				RentitApplication.RENT.getBooking().getBookingCheckCode(), RentitApplication.CURRENT_LANGUAGE)),
				shadowOf(voucher).getNextStartedActivity().getData());
	}

	@Test
	public void theRiPagesErrorClosesItAndAfterALostConnectionTheRetryLoadsThePageAgain() throws Exception {
		RIPaymentActivity page = pay(confirmBooking(continueAsDriver(driverFor("RI"))));
		Object android = shadowOf((WebView) page.findViewById(R.id.webViewPayment)).getJavascriptInterface("Android");
		// sendError is a varargs method taking String[], so the array is cast to Object to pass it
		// as the one argument instead of spreading it.
		android.getClass().getMethod("sendError", String[].class).invoke(android, (Object) new String[] { "Card refused" });
		assertEquals(context().getString(R.string.payment_unsuccessful, "Card refused"), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());

		setConnected(false);
		RIPaymentActivity offline = start(RIPaymentActivity.class, page.getIntent());
		// Started offline, the screen must not build the web view.
		assertNull(offline.findViewById(R.id.webViewPayment));
		setConnected(true);
		click(offline, R.id.clickableLayoutConnection);
		// Moves the main looper clock on by 300 ms before settling, so a delayed reload gets to
		// run.
		waitFor(300);
		WebView web = (WebView) offline.findViewById(R.id.webViewPayment);
		assertEquals(page.getIntent().getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
	}

	/** Taps {@code button}, turns the screen while the task it started runs, and checks that its dialog went. */
	private void turnWhileItRuns(Activity screen, int button) {
		click(screen, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tasks run only when settle runs them, so the screen is torn down while its task is still
		// pending.
		screen.recreate();
		// Idles the main looper alone, not the paused tasks, so the teardown runs while the task
		// has still not finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Then the pending task and its follow-up work run to the end.
		settle();
	}

	/** Fetches the page at {@code url} and reads the string its script passes to Android.{@code call}. */
	private static String scriptArgument(String url, String call) throws Exception {
		// Captures the first double-quoted argument, holding no quotes, of Android.call( in the
		// fetched page.
		Matcher m = Pattern.compile("Android\\." + call + "\\(\"([^\"]*)\"\\)").matcher(read(url));
		assertTrue(m.find());
		return m.group(1);
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Pages are decoded as UTF-8, which keeps non-ASCII driver names comparable.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A price as the screen should show it: the amount to the cent. */
	private static String price(String currency, double value) {
		// Rounds to the cent before formatting: 12.3456 becomes 1234.56, rounded to 1235, then
		// 12.35.
		return Car.getFormattedPrice(currency, Math.round(value * 100) / 100.0);
	}

	private DriverDetailsActivity driverFor(String engine) {
		// Runs the whole flow from launch to the driver screen for the first car of the given
		// booking engine.
		return reserve(openCar(searchCars(launch()), carWithEngine(engine)));
	}
}
