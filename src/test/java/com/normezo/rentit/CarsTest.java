/*
 * Robolectric tests that drive a car search from the search screen through the car list, the car
 * details pager and the terms screen, checking what each screen shows. Every test starts on the
 * search screen with launch(). Most reach the list through searchCars, then read the static lists
 * RentData.CARS and RentitApplication.FILTERED_CARS and the search held in RentitApplication.RENT;
 * the screens fill these and some tests edit them directly. Connection and server loss are
 * switched with setConnected and stopServer/startServer, and time moves with waitFor and settle,
 * so any assert after a retry or a timer depends on those calls coming first.
 */
package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.screens.CarDetailsActivity;
import com.normezo.rentit.screens.DriverDetailsActivity;
import com.normezo.rentit.screens.ResearchActivity;
import com.normezo.rentit.screens.SelectCarActivity;
import com.normezo.rentit.screens.TermsActivity;
import com.normezo.rentit.widgets.RentalExpiredDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The car list, the car details and the terms of rental.
 */
public class CarsTest extends AppTestBase {

	@Test
	public void theListShowsTheLoadingScreenThenTheServersCarsPricedInTheSearchCurrency() {
		ResearchActivity research = launch();
		((TextView) research.findViewById(R.id.editTextAgeOfDriver)).setText("30");
		click(research, R.id.buttonConfirm);
		// The list activity is built by hand from the intent the search screen started, so its
		// loading views can be checked before settle() is called; only after it are the seven cars
		// in the adapter.
		SelectCarActivity list = Robolectric.buildActivity(SelectCarActivity.class, shadowOf(research).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.progressBarLoading).getVisibility());
		assertNotNull(list.findViewById(R.id.imageViewLoading));
		settle();

		// JFK offers seven cars for one day; the first, a Compact, costs 42.00 EUR a day and 1.08 USD make a euro.
		assertEquals(7, listView(list).getAdapter().getCount());
		// The row splits the price across two views: 45.36 shows as units "45" and cents "36".
		assertRow(list, 0, "Compact", "USD", "45", "36");
		// The first list is finished and EUR, at position 0 of the currency list, is picked before
		// searching again, so the same Compact shows its unconverted 42.00.
		list.finish();
		click(research, R.id.buttonCurrency);
		assertEquals("EUR", pick(research, R.id.listView_currencies, 0).getStringExtra("currency_id"));
		assertRow(searchCars(research), 0, "Compact", "EUR", "42", "00");
		// With a delta of 0 the amount stored on the car must be exactly 42.0, not a converted
		// value.
		assertEquals(42.0, RentitApplication.FILTERED_CARS.get(0).getAmount(), 0);
	}

	@Test
	public void theCategoryButtonsFilterTheListAndAllRestoresIt() {
		SelectCarActivity list = searchCars(launch());
		ViewGroup categories = (ViewGroup) list.findViewById(R.id.linearLayoutCategories);
		// Five category buttons; the clicks below find theirs by the text shown on it.
		assertEquals(5, categories.getChildCount());

		category(categories, "Family").performClick();
		assertEquals(2, listView(list).getAdapter().getCount());
		assertRow(list, 0, "Intermediate", "USD", "59", "40");
		assertRow(list, 1, "SUV", "USD", "77", "76");
		// Van still finds its van after Family, which did not contain it, so each click filters
		// from the full list and not from the previous filter.
		category(categories, "Van").performClick();
		assertEquals(1, RentitApplication.FILTERED_CARS.size());
		assertRow(list, 0, "9-seat van", "USD", "106", "92");
		category(categories, "All").performClick();
		assertEquals(7, listView(list).getAdapter().getCount());
		// All makes FILTERED_CARS equal, element by element, to RentData.CARS.
		assertEquals(RentData.CARS, RentitApplication.FILTERED_CARS);
	}

	@Test
	public void aRecycledRowShowsTheNewCarsSupplierCentsLocationAirConditioningAndAdults() {
		ListView view = listView(searchCars(launch()));
		// Car 0 loses its supplier photo, amount, known location type, air conditioning and
		// adults, and car 1 loses its icon. One row is then passed back as the convertView for car
		// 1 and again for car 0.
		Car bare = RentitApplication.FILTERED_CARS.get(0);
		bare.setSupplierPhoto(null);
		bare.setAmount(0);
		bare.setLocationTypeID(9);
		bare.setAirConditioning(false);
		bare.setAdults(0);
		RentitApplication.FILTERED_CARS.get(1).setIcon(null);
		// With a null convertView the adapter makes a fresh row; car 0 has no supplier photo, so
		// the supplier image is GONE.
		View row = view.getAdapter().getView(0, null, view);
		assertEquals(View.GONE, row.findViewById(R.id.imageViewSupplier).getVisibility());

		// The row that car 0 hid views in is reused for car 1, which must show each of them again;
		// the assert fails if the adapter only ever hides them.
		row = view.getAdapter().getView(1, row, view);
		for (int id : new int[] { R.id.imageViewSupplier, R.id.textViewPriceCents, R.id.textViewLocationType, R.id.imageViewLocationType, R.id.imageViewAC })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		assertEquals("5", ((TextView) row.findViewById(R.id.textViewAdults)).getText().toString());
		// Binding car 0 back onto car 1's row with zero adults must clear the "5", not keep it or
		// show "0".
		row = view.getAdapter().getView(0, row, view);
		assertEquals("", ((TextView) row.findViewById(R.id.textViewAdults)).getText().toString());
	}

	@Test
	public void aSearchWithoutCarsShowsTheNoResultScreenWhoseButtonGoesBack() {
		ResearchActivity research = launch();
		// No supplier of the stand-in rents to a driver of 19.
		type(research, R.id.editTextAgeOfDriver, "19");
		click(research, R.id.buttonConfirm);
		SelectCarActivity list = follow(research);

		// The empty result sits in the shared list. The no-result screen still shows the pick-up
		// place and the return day of month taken from RENT.
		assertEquals(0, RentData.CARS.size());
		assertEquals("No car found", text(list, R.id.textViewNoResult));
		assertEquals("New York - JFK Airport", text(list, R.id.textViewWName));
		assertEquals("" + RentitApplication.RENT.getToDate().get(Calendar.DAY_OF_MONTH), text(list, R.id.textViewDDay));
		// The new-search button finishes the list activity.
		click(list, R.id.buttonNewResearch);
		assertTrue(list.isFinishing());
	}

	@Test
	public void withoutConnectionOrServerTheListShowsTheirViewsAndATapRetries() {
		ResearchActivity research = launch();
		// Offline before the search, the list screen never shows listViewCars, so findViewById
		// returns null.
		setConnected(false);
		SelectCarActivity list = searchCars(research);
		assertNull(list.findViewById(R.id.listViewCars));
		// Still offline, a tap shows the connection spinner; after 300 ms the tap prompt is back
		// because the retry failed.
		click(list, R.id.clickableLayoutConnection);
		assertEquals(View.VISIBLE, list.findViewById(R.id.progressBarLoadingConnection).getVisibility());
		waitFor(300);
		assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutTapConnection).getVisibility());
		// Back online, the same tap loads the seven cars within 300 ms.
		setConnected(true);
		click(list, R.id.clickableLayoutConnection);
		waitFor(300);
		assertEquals(7, listView(list).getAdapter().getCount());

		// With the server stopped instead, a new search shows the server layout rather than the
		// connection one, and its own tap retries once the server is back.
		stopServer();
		list = searchCars(research);
		assertNull(list.findViewById(R.id.listViewCars));
		assertNotNull(list.findViewById(R.id.clickableLayoutServer));
		startServer();
		click(list, R.id.clickableLayoutServer);
		settle();
		assertEquals(7, listView(list).getAdapter().getCount());
	}

	@Test
	public void afterTheValidityTimeTheExpiredDialogReloadsTheList() {
		SelectCarActivity list = searchCars(launch());
		// The first car's request ID marks the search that built this list; the reloaded list must
		// carry a different one.
		String request = RentData.CARS.get(0).getRequestID();
		// The validity is a string resource in minutes. For n minutes the first wait is n × 60000
		// − 1000 ms, one second before expiry, when no dialog may exist yet; the next second must
		// raise it. The 60000L keeps the product in long.
		int minutes = Integer.parseInt(context().getString(R.string.time_validity_cars_list_request));
		waitFor(minutes * 60000L - 1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(1000);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof RentalExpiredDialog);
		assertTrue(dialog.isShowing());
		// The positive button starts SelectCarActivity again with FLAG_ACTIVITY_CLEAR_TOP.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent again = shadowOf(list).peekNextStartedActivity();
		assertEquals(SelectCarActivity.class.getName(), again.getComponent().getClassName());
		// Masking tests that one bit alone, since other flags may also be set.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		SelectCarActivity reloaded = follow(list);
		assertEquals(7, listView(reloaded).getAdapter().getCount());
		assertNotEquals(request, RentData.CARS.get(0).getRequestID());
	}

	@Test
	public void carDetailsPageThroughTheCarsWithTheirDataPriceAndTheSearchSummary() {
		CarDetailsActivity details = openCar(searchCars(launch()), 0);
		// Index of the final filtered car, whose page must hide the next arrow.
		int last = RentitApplication.FILTERED_CARS.size() - 1;
		// On page 0 the previous arrow is INVISIBLE, not GONE, and the next arrow is VISIBLE.
		assertShows(details, 0, View.INVISIBLE, View.VISIBLE);
		// The reserve text joins currency and price with a decimal comma, so the list's 45.36
		// reads "USD 45,36" here.
		assertEquals("Reserve for USD 45,36", reserveText(details));
		assertEquals("Volkswagen Golf or similar", ((TextView) currentCarPage(details).findViewById(R.id.textViewVeihcleName)).getText().toString());
		// The first car's mileage line reads a daily limit, not unlimited.
		assertEquals("250 km per day", ((TextView) currentCarPage(details).findViewById(R.id.textViewUnlimitedMileage)).getText().toString());
		// The summary expects pick-up tomorrow at 10.00 and return the day after, both at JFK. The
		// day is moved one step at a time so month ends roll over.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("New York - JFK Airport", text(details, R.id.textViewWLocation));
		assertEquals("" + day.get(Calendar.DAY_OF_MONTH), text(details, R.id.textViewWDay));
		assertEquals("10.00", text(details, R.id.textViewWTime));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("New York - JFK Airport", text(details, R.id.textViewDLocation));
		assertEquals("" + day.get(Calendar.DAY_OF_MONTH), text(details, R.id.textViewDDay));

		// Arrow taps and setCurrentItem both move the pager; settle() runs after each move before
		// the screen is checked.
		click(details, R.id.imageButtonNextCar);
		settle();
		assertShows(details, 1, View.VISIBLE, View.VISIBLE);
		pager(details).setCurrentItem(last);
		settle();
		// On the last page the next arrow hides and the reserve shows 106,92.
		assertShows(details, last, View.VISIBLE, View.INVISIBLE);
		assertEquals("Reserve for USD 106,92", reserveText(details));
		click(details, R.id.imageButtonPrevCar);
		settle();
		assertShows(details, last - 1, View.VISIBLE, View.VISIBLE);
		pager(details).setCurrentItem(0);
		settle();
		assertShows(details, 0, View.INVISIBLE, View.VISIBLE);
	}

	@Test
	public void aCarPageTheSystemRecreatesShowsItsCarAndReserves() {
		SelectCarActivity list = searchCars(launch());
		tapRow(listView(list), 1);
		// recreate() destroys and rebuilds the details activity; the rebuilt one must still show
		// and reserve car 1.
		ActivityController<CarDetailsActivity> controller = Robolectric.buildActivity(CarDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		controller.recreate();
		settle();
		// The pager holds pages 0 to 2, the second one current.
		TextView reserve = (TextView) pager(controller.get()).getChildAt(1).findViewById(R.id.buttonReserve);
		assertEquals("Reserve for USD 55,08", reserve.getText().toString());
		// Reserving stores that page's car in RENT, equal to FILTERED_CARS.get(1), and starts the
		// driver details screen.
		reserve.performClick();
		assertEquals(RentitApplication.FILTERED_CARS.get(1), RentitApplication.RENT.getCar());
		assertEquals(DriverDetailsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTermsButtonLoadsThatCarsTermsPageAndQuitCloses() throws Exception {
		// Car 2 is opened, and the terms button on its current page starts TermsActivity.
		CarDetailsActivity details = openCar(searchCars(launch()), 2);
		currentCarPage(details).findViewById(R.id.buttonTerms).performClick();
		TermsActivity terms = follow(details);

		Car car = RentitApplication.FILTERED_CARS.get(2);
		assertEquals(car.getTypeName(), text(terms, R.id.textViewTermsCarName));
		// The WebView's last loaded URL must be the car's terms URL. The test then fetches that
		// URL itself to check the page served is that car's, with its rate ID.
		String url = shadowOf((WebView) terms.findViewById(R.id.termWebView)).getLastLoadedUrl();
		assertEquals(car.getTermsUrlHtml().toString(), url);
		try (InputStream page = new URL(url).openStream()) {
			// The body is read whole and decoded as UTF-8.
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("<h1>Intermediate: Toyota Corolla</h1>"));
			assertTrue(html.contains("Rate: " + car.getRateID()));
		}
		click(terms, R.id.imageButtonQuit);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void afterALostConnectionTheTermsRetryReloadsThePageAndQuitStillCloses() {
		CarDetailsActivity details = openCar(searchCars(launch()), 1);
		// Offline at the tap, the terms screen shows the connection layout and has no WebView.
		setConnected(false);
		currentCarPage(details).findViewById(R.id.buttonTerms).performClick();
		TermsActivity terms = follow(details);
		assertNull(terms.findViewById(R.id.termWebView));

		setConnected(true);
		// After reconnecting, the retry tap builds the WebView within 300 ms and loads the same
		// car's terms.
		click(terms, R.id.clickableLayoutConnection);
		waitFor(300);
		WebView web = (WebView) terms.findViewById(R.id.termWebView);
		assertEquals(RentitApplication.FILTERED_CARS.get(1).getTermsUrlHtml().toString(), shadowOf(web).getLastLoadedUrl());
		assertEquals(RentitApplication.FILTERED_CARS.get(1).getTypeName(), text(terms, R.id.textViewTermsCarName));
		click(terms, R.id.imageButtonQuit);
		assertTrue(terms.isFinishing());
	}

	private static ListView listView(Activity list) {
		// Null when the screen shows the connection or server layout instead of the list; the
		// tests assert on that.
		return (ListView) list.findViewById(R.id.listViewCars);
	}

	private static void assertRow(Activity list, int position, String name, String currency, String units, String cents) {
		ListView view = listView(list);
		// The row is bound with a null convertView so earlier binds cannot leak into what is
		// checked. The price is compared as separate units and cents.
		View row = view.getAdapter().getView(position, null, view);
		assertEquals(name, ((TextView) row.findViewById(R.id.textViewVehicle)).getText().toString());
		assertEquals(currency, ((TextView) row.findViewById(R.id.textViewCurrency)).getText().toString());
		assertEquals(units, ((TextView) row.findViewById(R.id.textViewPrice)).getText().toString());
		assertEquals(cents, ((TextView) row.findViewById(R.id.textViewPriceCents)).getText().toString());
	}

	private static View category(ViewGroup categories, String name) {
		// Each child is cast to Button, so the category row must hold only Buttons. An unknown
		// name fails the test with AssertionError instead of returning null.
		for (int i = 0; i < categories.getChildCount(); i++)
			if (((Button) categories.getChildAt(i)).getText().toString().equals(name))
				return categories.getChildAt(i);
		throw new AssertionError("no category " + name);
	}

	private static ViewPager pager(CarDetailsActivity details) {
		return (ViewPager) details.findViewById(R.id.carViewPager);
	}

	private static String reserveText(CarDetailsActivity details) {
		// The button is read from the pager's current page, because other pages held by the pager
		// have reserve buttons of their own.
		return ((TextView) currentCarPage(details).findViewById(R.id.buttonReserve)).getText().toString();
	}

	/** The pager on {@code position}, whose car's name and vehicle the screen shows, with the arrows as given. */
	private static void assertShows(CarDetailsActivity details, int position, int prev, int next) {
		Car car = RentitApplication.FILTERED_CARS.get(position);
		assertEquals(position, pager(details).getCurrentItem());
		assertEquals(car.getTypeName(), text(details, R.id.textViewCarName));
		assertEquals(car.getVehicleName() + " or similar", ((TextView) currentCarPage(details).findViewById(R.id.textViewVeihcleName)).getText().toString());
		// The expected text is built with Car.getFormattedPrice, so this check follows that
		// method's format and not a fixed string.
		assertEquals("Reserve for " + Car.getFormattedPrice(car.getCurrency().getId(), car.getAmount()), reserveText(details));
		assertEquals(prev, details.findViewById(R.id.imageButtonPrevCar).getVisibility());
		assertEquals(next, details.findViewById(R.id.imageButtonNextCar).getVisibility());
	}
}
