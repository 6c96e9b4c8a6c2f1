package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.normezo.rentit.widgets.InternetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * Jobs 1 (start and load), 17 (language change) and 18 (quit).
 */
public class StartTest extends AppTestBase {

	@Test
	public void startLoadsTheServerDataAndOpensTheSearchScreenWithTheDefaults() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		SplashScreenActivity splash = (SplashScreenActivity) start(activityClass(launcher), launcher);
		ImageView animation = (ImageView) splash.findViewById(R.id.imageViewSplashScreen);
		assertEquals(8, ((AnimationDrawable) animation.getDrawable()).getNumberOfFrames());
		ResearchActivity research = follow(splash);

		assertTrue(splash.isFinishing());
		assertEquals(5, RentData.COUNTRIES.size());
		assertEquals(9, RentData.DRIVER_COUNTRIES.size());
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
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH));
		assertTrue(text(research, R.id.buttonDateFrom).contains(" " + tomorrow.get(Calendar.DAY_OF_MONTH) + " "));
		assertEquals(1, (RentitApplication.RENT.getToDate().getTimeInMillis() - RentitApplication.RENT.getFromDate().getTimeInMillis()) / 86400000L);
	}

	@Test
	public void aDeviceInBritainGetsGreatBritainAndPounds() {
		Locale.setDefault(Locale.UK);
		ResearchActivity research = launch();
		assertEquals("UNITED KINGDOM", text(research, R.id.buttonCountry));
		assertEquals("GBP", text(research, R.id.buttonCurrency));
		assertEquals("LONDON - HEATHROW AIRPORT", text(research, R.id.buttonWithdrawal));
	}

	@Test
	public void withoutAConnectionTheStartAsksForTheWifiSettingsOrToQuit() {
		setConnected(false);
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		SplashScreenActivity splash = (SplashScreenActivity) start(activityClass(launcher), launcher);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof InternetDialog);
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withTheServerDownTheStartShowsTheServerErrorAndCloses() {
		stopServer();
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		SplashScreenActivity splash = (SplashScreenActivity) start(activityClass(launcher), launcher);

		assertEquals(context().getString(R.string.toast_server_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		// The close waits three seconds and then ends the process.
		assertTrue(shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
	}
}
