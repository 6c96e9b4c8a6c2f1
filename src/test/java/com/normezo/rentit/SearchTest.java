/*
 * Robolectric tests of the search screen. They cover the country, place and currency lists, the
 * date calendar, the time pickers, the driver's age field, and the reloads after a lost connection
 * or server. Pickers that return a result go through open, choose and returnTo, which share the
 * request field. open records the intent the search screen started for a result, and returnTo
 * sends the finished list's reply under that same intent, so each returnTo must follow the open,
 * or direct capture, of its own list. Results land in RENT and on the search screen's buttons,
 * which the tests read after settle().
 */
package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Location;
import com.normezo.rentit.screens.ResearchActivity;
import com.normezo.rentit.screens.SelectCarActivity;
import com.normezo.rentit.utils.calendar.CalendarView;
import com.normezo.rentit.utils.selectlists.SelectCountryActivity;
import com.normezo.rentit.utils.selectlists.SelectWhitdrawalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The search screen's choices, dates, times, driver's country, currency, age and search.
 */
public class SearchTest extends AppTestBase {

	/**
	 * The last intent started for a result. returnTo replies to it, so each open overwrites it,
	 * and it must belong to the list being returned from.
	 */
	private ShadowActivity.IntentForResult request;

	@Test
	public void aCountryPickedFromTheFilteredListReloadsItsPlaces() {
		ResearchActivity research = launch();
		Activity countries = open(research, R.id.buttonCountry);
		ListView list = (ListView) countries.findViewById(R.id.listView_countries);
		// Five countries unfiltered; "UN" leaves two, and the first row is tagged GB.
		assertEquals(5, list.getAdapter().getCount());
		type(countries, R.id.editText_search_bar, "UN");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("GB", list.getAdapter().getView(0, null, list).getTag());
		// Cancel empties the search bar, restores all five countries and hides itself.
		click(countries, R.id.imageButtonCancel);
		assertEquals("", text(countries, R.id.editText_search_bar));
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.GONE, countries.findViewById(R.id.imageButtonCancel).getVisibility());

		// Picking France sets RENT's country and loads its places. Pick-up and return both default
		// to Charles de Gaulle, and the search can be confirmed.
		choose(research, countries, R.id.listView_countries, "fra");
		assertEquals("FR", RentitApplication.RENT.getCountry().getISO2Code());
		assertEquals("FRANCE", text(research, R.id.buttonCountry));
		assertEquals("PARIS - CHARLES DE GAULLE AIRPORT", text(research, R.id.buttonWithdrawal));
		assertEquals("PARIS - CHARLES DE GAULLE AIRPORT", text(research, R.id.buttonDelivery));
		assertTrue(research.findViewById(R.id.buttonConfirm).isEnabled());
	}

	@Test
	public void aCountryWithoutPlacesAsksForAnotherWhoseOkReopensTheCountryList() {
		ResearchActivity research = launch();
		// A country with no places shows an alert titled no_location_available and leaves confirm
		// disabled.
		choose(research, open(research, R.id.buttonCountry), R.id.listView_countries, "ice");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context().getString(R.string.no_location_available), shadowOf(dialog).getTitle());
		assertFalse(research.findViewById(R.id.buttonConfirm).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The dialog's OK starts the country list for a result. It is captured here directly
		// because open() did not start it, so the later returnTo in choose() replies to the right
		// intent.
		request = shadowOf(research).getNextStartedActivityForResult();
		assertEquals(SelectCountryActivity.class.getName(), request.intent.getComponent().getClassName());
		choose(research, startFor(request), R.id.listView_countries, "ital");
		assertEquals("ROME - FIUMICINO AIRPORT", text(research, R.id.buttonWithdrawal));
		assertTrue(research.findViewById(R.id.buttonConfirm).isEnabled());
	}

	@Test
	public void aNewPickUpReloadsTheReturnPlacesKeepingOneChosenByHandWhileOffered() {
		ResearchActivity research = launch();
		// Once Italy is chosen, a hand-picked Termini pick-up also moves the return there; the
		// return is then changed by hand to Milan Central.
		choose(research, open(research, R.id.buttonCountry), R.id.listView_countries, "ital");
		choose(research, open(research, R.id.buttonWithdrawal), R.id.listView_location, "termini");
		assertEquals("ROME - TERMINI STATION", text(research, R.id.buttonWithdrawal));
		assertEquals("ROME - TERMINI STATION", text(research, R.id.buttonDelivery));
		choose(research, open(research, R.id.buttonDelivery), R.id.listView_location, "central");

		// Linate, ID 103, still offers Milan Central as a return, so the hand-picked return stays.
		choose(research, open(research, R.id.buttonWithdrawal), R.id.listView_location, "linate");
		assertEquals("103", RentitApplication.RENT.getWhitdrawal().getID());
		assertEquals("MILAN - CENTRAL STATION", text(research, R.id.buttonDelivery));
		// Fiumicino takes its cars back at Rome and Linate only: the return becomes the pick-up.
		choose(research, open(research, R.id.buttonWithdrawal), R.id.listView_location, "fiumicino");
		assertEquals("101", RentitApplication.RENT.getDelivery().getID());
		assertEquals("ROME - FIUMICINO AIRPORT", text(research, R.id.buttonDelivery));
	}

	@Test
	public void aReturnPlacePickedFromTheFilteredListIsSetAndShown() {
		ResearchActivity research = launch();
		// For the default JFK pick-up the return list offers two places. "manh" picks ID 302 and
		// leaves the pick-up at JFK.
		Activity returns = open(research, R.id.buttonDelivery);
		assertEquals(2, ((ListView) returns.findViewById(R.id.listView_location)).getAdapter().getCount());
		choose(research, returns, R.id.listView_location, "manh");
		assertEquals("302", RentitApplication.RENT.getDelivery().getID());
		assertEquals("NEW YORK - MANHATTAN", text(research, R.id.buttonDelivery));
		assertEquals("NEW YORK - JFK AIRPORT", text(research, R.id.buttonWithdrawal));
	}

	@Test
	public void aPlaceNameEndingInTheSeparatorShowsItsCityAlone() {
		ResearchActivity research = launch();
		// Added as the third return place, at position 2 after the two offered. Its name ends in "
		// - ", so the row shows only the uppercased city and hides the detail line.
		RentData.DELIVERIES.add(new Location("399", "New York - ", "New York", 0, 0));
		ListView list = (ListView) open(research, R.id.buttonDelivery).findViewById(R.id.listView_location);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("NEW YORK", ((TextView) row.findViewById(R.id.textView_city)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.textView_detail).getVisibility());
	}

	@Test
	public void aLaterPickUpDateTappedInTheCalendarIsSetAndMovesTheReturnDate() {
		ResearchActivity research = launch();
		// The pick-up calendar's first grid is this month, so dayCell gets today as firstMonth.
		CalendarView calendar = (CalendarView) open(research, R.id.buttonDateFrom);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 10);
		// Tapping a day ten days ahead finishes the calendar with that date.
		dayCell(calendar, Calendar.getInstance(), later).performClick();
		returnTo(research, calendar);

		// The pick-up keeps its 10:00 hour. The return date, which would now fall before it, moves
		// to the same day; the year is checked too, for a pick-up near the end of a year.
		Calendar from = RentitApplication.RENT.getFromDate();
		Calendar to = RentitApplication.RENT.getToDate();
		assertEquals(later.get(Calendar.DAY_OF_YEAR), from.get(Calendar.DAY_OF_YEAR));
		assertEquals(10, from.get(Calendar.HOUR_OF_DAY));
		assertEquals(later.get(Calendar.DAY_OF_YEAR), to.get(Calendar.DAY_OF_YEAR));
		assertEquals(later.get(Calendar.YEAR), to.get(Calendar.YEAR));
		// The date label holds the day of month between spaces, and both date buttons then read
		// the same.
		assertTrue(text(research, R.id.buttonDateFrom).contains(" " + later.get(Calendar.DAY_OF_MONTH) + " "));
		assertEquals(text(research, R.id.buttonDateFrom), text(research, R.id.buttonDateTo));
	}

	@Test
	public void theReturnCalendarDisablesTheDaysBeforeThePickUpAndSelectsTheReturnDate() {
		ResearchActivity research = launch();
		CalendarView calendar = (CalendarView) open(research, R.id.buttonDateTo);
		Calendar from = RentitApplication.RENT.getFromDate();
		ViewGroup months = (ViewGroup) calendar.findViewById(R.id.linearLayout_calendar);
		// The return calendar shows as many month grids as calendar_number_of_months_to_display
		// says.
		assertEquals(Integer.parseInt(context().getString(R.string.calendar_number_of_months_to_display)), months.getChildCount());

		GridView first = (GridView) months.getChildAt(0).findViewById(R.id.gridView_calendar);
		// Each grid starts with seven weekday labels. Position 5 is Saturday, shown in orange.
		TextView saturday = (TextView) first.getAdapter().getView(5, null, first).findViewById(R.id.textView_week_day);
		assertEquals("SA", saturday.getText().toString());
		assertEquals(context().getResources().getColor(R.color.orange), saturday.getCurrentTextColor());
		for (Button day : dayCells(first)) {
			// Cell tags are year-month-day with a zero-based month, as Calendar.MONTH gives it. In
			// the pick-up's month a day is enabled exactly when it is on or after the pick-up day.
			String[] date = day.getTag().toString().split("-");
			if (Integer.parseInt(date[1]) == from.get(Calendar.MONTH))
				assertEquals(day.getTag().toString(), Integer.parseInt(date[2]) >= from.get(Calendar.DAY_OF_MONTH), day.isEnabled());
		}
		assertWeekendsOrange(dayCells((GridView) months.getChildAt(1).findViewById(R.id.gridView_calendar)));
		// The selected return day stays enabled and shows white text.
		Button returnDay = dayCell(calendar, from, RentitApplication.RENT.getToDate());
		assertTrue(returnDay.isEnabled());
		assertEquals(context().getResources().getColor(R.color.white), returnDay.getCurrentTextColor());
	}

	@Test
	public void aMonthGridReboundOutOfOrderOnRecycledCellsKeepsDaysLabelsAndWeekends() {
		CalendarView calendar = (CalendarView) open(launch(), R.id.buttonDateFrom);
		GridView grid = (GridView) ((ViewGroup) calendar.findViewById(R.id.linearLayout_calendar)).getChildAt(1).findViewById(R.id.gridView_calendar);
		// The second month is bound out of order. Day cells from the last down to position 7 each
		// reuse the label view from position 0 as convertView. Then label 5 reuses a day button,
		// so the adapter must handle a convertView of the other kind.
		View label = grid.getAdapter().getView(0, null, grid);
		List<Button> days = new ArrayList<Button>();
		for (int i = grid.getAdapter().getCount() - 1; i >= 7; i--)
			days.add((Button) grid.getAdapter().getView(i, label, grid).findViewById(R.id.button_calendar_day));
		assertWeekendsOrange(days);
		assertEquals("SA", ((TextView) grid.getAdapter().getView(5, days.get(0), grid)).getText().toString());
	}

	@Test
	public void theTimePickersOpenAtTheStoredTimesAndSetTheNewOnes() {
		ResearchActivity research = launch();
		// Both pickers open at the stored 10:00. Times show with a dot, an unpadded hour and
		// two-digit minutes, so 9:05 reads "9.05".
		setTime(research, R.id.buttonTimeFrom, 10, 0, 14, 35);
		assertEquals(14, RentitApplication.RENT.getFromDate().get(Calendar.HOUR_OF_DAY));
		assertEquals("14.35", text(research, R.id.buttonTimeFrom));
		setTime(research, R.id.buttonTimeTo, 10, 0, 9, 5);
		assertEquals(5, RentitApplication.RENT.getToDate().get(Calendar.MINUTE));
		assertEquals("9.05", text(research, R.id.buttonTimeTo));
		// Reopening the pick-up picker checks that it now starts at the stored 14:35.
		setTime(research, R.id.buttonTimeFrom, 14, 35, 14, 35);
	}

	@Test
	public void theDriversCountryAndCurrencyPicksAreSetAndShown() {
		ResearchActivity research = launch();
		// "switz" makes Switzerland the driver's country. Position 3 of the currency list then
		// returns CHF in its currency_id extra, which sets RENT and the button.
		choose(research, open(research, R.id.buttonDriverCountry), R.id.listView_countries, "switz");
		assertEquals("CH", RentitApplication.RENT.getDriverCountry().getISO2Code());
		assertEquals("SWITZERLAND", text(research, R.id.buttonDriverCountry));
		click(research, R.id.buttonCurrency);
		assertEquals("CHF", pick(research, R.id.listView_currencies, 3).getStringExtra("currency_id"));
		assertEquals("CHF", RentitApplication.RENT.getCurrency().getId());
		assertEquals("CHF", text(research, R.id.buttonCurrency));
	}

	@Test
	public void aTwoDigitAgeOpensTheCarList() {
		ResearchActivity research = launch();
		type(research, R.id.editTextAgeOfDriver, "25");
		click(research, R.id.buttonConfirm);
		assertEquals(25, RentitApplication.RENT.getAgeOfDriver());
		assertEquals(SelectCarActivity.class.getName(), shadowOf(research).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAgeFieldDropsALoneZeroAndAgesUnderNineteenAndConfirmNeedsTwoDigits() {
		ResearchActivity research = launch();
		EditText age = (EditText) research.findViewById(R.id.editTextAgeOfDriver);
		// A lone leading 0 is dropped, and so is 18: appending 8 to 1 leaves "1", while 9 gives
		// 19. The field refuses two-digit ages under nineteen as they are typed.
		age.append("0");
		assertEquals("", age.getText().toString());
		age.append("1");
		age.append("8");
		assertEquals("1", age.getText().toString());
		// Confirming a single digit shows the filled-in-correctly toast naming the age field.
		click(research, R.id.buttonConfirm);
		assertEquals(context().getString(R.string.field_must_be_filled_in_correctly, context().getString(R.string.age_of_driver_2)), ShadowToast.getTextOfLatestToast());
		age.append("9");
		assertEquals("19", age.getText().toString());

		// An empty field gives the must-be-filled-in toast, leaves the stored age at -1 and starts
		// no list.
		age.setText("");
		click(research, R.id.buttonConfirm);
		assertEquals(context().getString(R.string.field_must_be_filled_in, context().getString(R.string.age_of_driver_2)), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, RentitApplication.RENT.getAgeOfDriver());
		assertNull(shadowOf(research).getNextStartedActivity());
	}

	@Test
	public void placesLostToTheConnectionOrServerReloadOnTheTapThatFindsThemBack() {
		ResearchActivity research = launch();
		// Offline with the server stopped, picking France cannot load its places. A retry tap
		// while still offline brings back the tap prompt after 300 ms.
		stopServer();
		setConnected(false);
		choose(research, open(research, R.id.buttonCountry), R.id.listView_countries, "fra");
		View retry = research.findViewById(R.id.clickableLayoutConnection);
		retry.performClick();
		waitFor(300);
		assertEquals(View.VISIBLE, research.findViewById(R.id.linearLayoutTapConnection).getVisibility());
		// With both back, the same retry view loads France's places.
		setConnected(true);
		startServer();
		retry.performClick();
		waitFor(300);
		assertEquals("FRANCE", text(research, R.id.buttonCountry));
		assertEquals("PARIS - CHARLES DE GAULLE AIRPORT", text(research, R.id.buttonWithdrawal));

		// With only the server stopped, picking Nice replaces the form with the server layout, so
		// buttonWithdrawal is gone. Its retry sets Nice as pick-up and return and brings the form
		// back, and its pick-up button opens the place list again.
		stopServer();
		choose(research, open(research, R.id.buttonWithdrawal), R.id.listView_location, "nice");
		assertNull(research.findViewById(R.id.buttonWithdrawal));
		startServer();
		research.findViewById(R.id.clickableLayoutServer).performClick();
		settle();
		assertEquals("NICE - CÔTE D'AZUR AIRPORT", text(research, R.id.buttonWithdrawal));
		assertEquals("NICE - CÔTE D'AZUR AIRPORT", text(research, R.id.buttonDelivery));
		assertTrue(research.findViewById(R.id.buttonConfirm).isEnabled());
		click(research, R.id.buttonWithdrawal);
		assertEquals(SelectWhitdrawalActivity.class.getName(), shadowOf(research).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Taps {@code buttonId} and starts the list screen it asks a result of. */
	private Activity open(Activity parent, int buttonId) {
		click(parent, buttonId);
		// Stores the request for returnTo; startFor then builds the started list activity from it.
		request = shadowOf(parent).getNextStartedActivityForResult();
		return startFor(request);
	}

	/** Types {@code filter} in the list's search bar, taps the first row left and hands the pick back. */
	private void choose(Activity parent, Activity list, int listId, String filter) {
		// The filter must leave the wanted entry at row 0, since only that row is tapped.
		type(list, R.id.editText_search_bar, filter);
		tapRow((ListView) list.findViewById(listId), 0);
		returnTo(parent, list);
	}

	private void returnTo(Activity parent, Activity child) {
		// The list must have finished itself after the tap. Its result code and intent are fed
		// back as the reply to request, and then settle() is called.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	private void setTime(ResearchActivity research, int buttonId, int hour, int minute, int newHour, int newMinute) {
		click(research, buttonId);
		// hour and minute are what the dialog must open at. newHour and newMinute are set and
		// confirmed with the positive button, and the picker must be in 24-hour mode.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		ShadowTimePickerDialog picker = shadowOf(dialog);
		assertEquals(hour, picker.getHourOfDay());
		assertEquals(minute, picker.getMinute());
		assertTrue(picker.getIs24HourView());
		dialog.updateTime(newHour, newMinute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The day cells of a month grid, bound in order as the grid binds them. */
	private static List<Button> dayCells(GridView grid) {
		List<Button> days = new ArrayList<Button>();
		// Starts at 7 to skip the weekday labels, and binds each cell with a null convertView.
		for (int i = 7; i < grid.getAdapter().getCount(); i++)
			days.add((Button) grid.getAdapter().getView(i, null, grid).findViewById(R.id.button_calendar_day));
		return days;
	}

	/** Enabled day cells are orange on Saturdays and Sundays, black on other days. */
	private static void assertWeekendsOrange(List<Button> days) {
		// One Calendar is reused for every cell. set() takes the tag's zero-based month directly,
		// and disabled cells are skipped.
		Calendar date = Calendar.getInstance();
		for (Button day : days) {
			String[] ymd = day.getTag().toString().split("-");
			date.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
			boolean weekend = date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
			if (day.isEnabled())
				assertEquals(day.getTag().toString(), context().getResources().getColor(weekend ? R.color.orange : R.color.black), day.getCurrentTextColor());
		}
	}

	/** The cell of {@code date} in its own month's grid; the calendar's first grid is {@code firstMonth}'s. */
	private static Button dayCell(CalendarView calendar, Calendar firstMonth, Calendar date) {
		// Months between the two dates across a year change: a December first grid and a date the
		// next January give 1 × 12 + 0 − 11 = 1, the second grid.
		int month = (date.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
		ViewGroup months = (ViewGroup) calendar.findViewById(R.id.linearLayout_calendar);
		// The tag uses the cells' own format, zero-padded with a zero-based month, so January 5
		// ends in "-00-05".
		String tag = String.format("%d-%02d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		for (Button day : dayCells((GridView) months.getChildAt(month).findViewById(R.id.gridView_calendar)))
			if (tag.equals(day.getTag()))
				return day;
		throw new AssertionError("no cell for " + tag);
	}
}
