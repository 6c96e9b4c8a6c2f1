/*
 * Runs the app under Robolectric from its splash screen on, through helpers inherited from
 * AppTestBase. It checks the defaults the search screen fills in once the server data loads, and
 * how the device locale picks them. It checks the dialog or toast shown when the network or the
 * server is missing, the reload when the locale changes while the search screen is stopped, and
 * the question asked before quitting. Tests that set no locale expect the US defaults, and several
 * tests change JVM-wide state such as the default locale or the security manager.
 */
package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.screens.ResearchActivity;
import com.normezo.rentit.screens.SplashScreenActivity;
import com.normezo.rentit.widgets.ExitDialog;
import com.normezo.rentit.widgets.InternetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Calendar;
import java.util.Locale;

/**
 * The start and load, the language change and the quit.
 */
public class StartTest extends AppTestBase {

	@Test
	public void startLoadsTheServerDataAndOpensTheSearchScreenWithTheDefaults() {
		SplashScreenActivity splash = startSplash();
		ImageView animation = (ImageView) splash.findViewById(R.id.imageViewSplashScreen);
		// The cast fails the test unless the splash image holds an AnimationDrawable, and that
		// drawable must have 8 frames.
		assertEquals(8, ((AnimationDrawable) animation.getDrawable()).getNumberOfFrames());
		ResearchActivity research = follow(splash);

		assertTrue(splash.isFinishing());
		// The loaded lists end up in RentData's static fields; 5 rental countries and 10 driver
		// countries are the counts expected from the server's data.
		assertEquals(5, RentData.COUNTRIES.size());
		assertEquals(10, RentData.DRIVER_COUNTRIES.size());
		// The device is in the US: its country, its language's currency, its first pick-up place,
		// which is also offered for the return.
		assertEquals("UNITED STATES", text(research, R.id.buttonCountry));
		assertEquals("NEW YORK - JFK AIRPORT", text(research, R.id.buttonWithdrawal));
		assertEquals("NEW YORK - JFK AIRPORT", text(research, R.id.buttonDelivery));
		assertEquals("UNITED STATES", text(research, R.id.buttonDriverCountry));
		assertEquals("USD", text(research, R.id.buttonCurrency));
		assertEquals("10.00", text(research, R.id.buttonTimeFrom));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Only the day of month is compared, so the hour and minutes the app puts into the pick-up
		// date don't affect the check.
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH));
		// The day is matched with a space on each side, so that, for example, day 5 is not found
		// inside 15.
		assertTrue(text(research, R.id.buttonDateFrom).contains(" " + tomorrow.get(Calendar.DAY_OF_MONTH) + " "));
		// 86400000 is the number of milliseconds in a day. Integer division of the gap gives 1 for
		// anything from 24 hours up to just under 48, so the return must fall about one day after
		// the pick-up.
		assertEquals(1, (RentitApplication.RENT.getToDate().getTimeInMillis() - RentitApplication.RENT.getFromDate().getTimeInMillis()) / 86400000L);
	}

	@Test
	public void aDeviceInBritainOrInACountryNoListHoldsGetsGreatBritainAndPounds() {
		// The default locale is set before launch so that the start sees a British device; the
		// change holds for the whole JVM.
		Locale.setDefault(Locale.UK);
		ResearchActivity research = launch();
		assertEquals("UNITED KINGDOM", text(research, R.id.buttonCountry));
		assertEquals("GBP", text(research, R.id.buttonCurrency));
		assertEquals("LONDON - HEATHROW AIRPORT", text(research, R.id.buttonWithdrawal));

		// A device in a country that no list holds gets the same British defaults.
		Locale.setDefault(Locale.JAPAN);
		research = launch();
		assertEquals("UNITED KINGDOM", text(research, R.id.buttonCountry));
		assertEquals("UNITED KINGDOM", text(research, R.id.buttonDriverCountry));
		assertEquals("GBP", text(research, R.id.buttonCurrency));
	}

	@Test
	public void withoutAConnectionTheStartAsksForTheWifiSettingsOrToQuit() {
		setConnected(false);
		SplashScreenActivity splash = startSplash();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof InternetDialog);
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The settings screen is opened with a result request, so only
		// getNextStartedActivityForResult sees it.
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withTheServerDownTheStartShowsTheServerErrorAndCloses() {
		stopServer();
		SplashScreenActivity splash = startSplash();

		assertEquals(context().getString(R.string.toast_server_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The splash is not finishing yet because the close is only scheduled: the next
		// main-looper task must lie in the future.
		assertFalse(splash.isFinishing());
		// The close waits three seconds and then ends the process.
		assertTrue(shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
	}

	/**
	 * Builds the search screen from the intent the splash started rather than through launch(), so
	 * the caller gets the ActivityController and can drive pause, stop, restart and destroy
	 * itself. setup() takes the activity through create, start and resume before settle() runs.
	 */
	private ActivityController<ResearchActivity> searchScreen() {
		Intent toSearch = shadowOf(startSplash()).getNextStartedActivity();
		ActivityController<ResearchActivity> controller = Robolectric.buildActivity(ResearchActivity.class, toSearch).setup();
		settle();
		return controller;
	}

	/** The user changes the device's language in its settings and comes back. */
	private void changeLanguage(ActivityController<ResearchActivity> controller, Locale locale) {
		// The activity is stopped before the locale changes and brought back through restart,
		// start and resume on the same instance. The change therefore has to be caught on that
		// path and not in a fresh onCreate.
		controller.pause().stop();
		Locale.setDefault(locale);
		controller.restart().start().resume();
		settle();
	}

	@Test
	public void aLanguageChangeReloadsTheServerDataKeepingTheChoices() {
		ActivityController<ResearchActivity> controller = searchScreen();
		ResearchActivity research = controller.get();
		click(research, R.id.buttonCountry);
		pick(research, R.id.listView_countries, 0);
		assertEquals("ITALY", text(research, R.id.buttonCountry));
		assertEquals("USD", text(research, R.id.buttonCurrency));

		changeLanguage(controller, Locale.ITALY);
		// After the change the app's language code is IT and the names are reloaded in Italian.
		// The choices are kept: Italy, its pick-up place, the US driver country and USD.
		assertEquals("IT", RentitApplication.CURRENT_LANGUAGE);
		assertEquals("ITALIA", text(research, R.id.buttonCountry));
		assertEquals("ROMA - AEROPORTO DI FIUMICINO", text(research, R.id.buttonWithdrawal));
		assertEquals("STATI UNITI", text(research, R.id.buttonDriverCountry));
		assertEquals("USD", text(research, R.id.buttonCurrency));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Leaving the screen while a reload runs closes its dialog.
		controller.pause().stop();
		Locale.setDefault(Locale.US);
		controller.restart().start().resume();
		// No settle() follows the resume, so the reload is still running and its dialog is still
		// showing when the screen is destroyed below.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedLanguageReloadShowsItsErrorViewWhoseTapRedrawsAWorkingScreen() {
		ActivityController<ResearchActivity> controller = searchScreen();
		ResearchActivity research = controller.get();

		stopServer();
		setConnected(false);
		changeLanguage(controller, Locale.ITALY);
		assertNotNull(research.findViewById(R.id.clickableLayoutConnection));
		setConnected(true);
		startServer();
		// Tapping the error view once the server and network are back must redraw a working
		// screen; the country click starting a screen for its result shows this.
		click(research, R.id.clickableLayoutConnection);
		waitFor(300);
		assertEquals("UNITED STATES", text(research, R.id.buttonCountry));
		click(research, R.id.buttonCountry);
		assertNotNull(shadowOf(research).getNextStartedActivityForResult());

		stopServer();
		changeLanguage(controller, Locale.US);
		assertNotNull(research.findViewById(R.id.clickableLayoutServer));
		startServer();
		click(research, R.id.clickableLayoutServer);
		settle();
		assertEquals("NEW YORK - JFK AIRPORT", text(research, R.id.buttonWithdrawal));
		click(research, R.id.buttonCurrency);
		assertNotNull(shadowOf(research).getNextStartedActivityForResult());
	}

	@Test
	public void backOnTheSearchScreenAsksBeforeQuitting() {
		ResearchActivity research = launch();
		research.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof ExitDialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertFalse(research.isFinishing());

		research.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		SecurityManager previous = System.getSecurityManager();
		// The security manager turns System.exit into a SecurityException so that the JVM running
		// the tests survives the quit. checkPermission is overridden empty so that every other
		// check passes, including the one for restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			fail("quit did not end the app");
		} catch (RuntimeException e) {
			Throwable cause = e;
			// The exception may arrive wrapped, so the cause chain is walked down to the
			// SecurityException. A chain without one runs into null, and the test ends with a
			// NullPointerException.
			while (!(cause instanceof SecurityException))
				cause = cause.getCause();
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// The previous manager is restored in finally, so later tests run under the manager
			// that was there before.
			System.setSecurityManager(previous);
		}
	}
}
