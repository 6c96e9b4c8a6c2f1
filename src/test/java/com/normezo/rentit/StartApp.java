package com.normezo.rentit;

import android.widget.TextView;

import com.normezo.rentit.screens.ResearchActivity;

import org.junit.Test;

/**
 * The app's start: Robolectric is its host here. Launches the manifest's launcher activity
 * against the stand-in server, lets the load finish, follows the splash screen into the search
 * screen and prints what that screen shows. Not part of the test suite; the README runs it.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		ResearchActivity research = launch();
		int[] shown = { R.id.textView_title, R.id.buttonCountry, R.id.buttonWithdrawal, R.id.buttonDelivery,
				R.id.buttonDateFrom, R.id.buttonTimeFrom, R.id.buttonDateTo, R.id.buttonTimeTo,
				R.id.buttonDriverCountry, R.id.buttonCurrency };
		for (int id : shown) {
			TextView view = (TextView) research.findViewById(id);
			System.out.println(research.getResources().getResourceEntryName(id) + ": " + view.getText());
		}
	}
}
