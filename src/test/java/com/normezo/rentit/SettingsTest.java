/*
 * Robolectric tests of the settings screen, opened from the search screen's menu. The driver's
 * profile saved in the default shared preferences shows as preference summaries. Edits made in the
 * text and date dialogs are saved and shown, the remove-data entry clears them, and the about
 * entry opens its screen with its text.
 */
package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.normezo.rentit.screens.AboutActivity;
import com.normezo.rentit.screens.ResearchActivity;
import com.normezo.rentit.settings.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings, reached from the menu, keeps the driver's profile; About shows its text.
 */
public class SettingsTest extends AppTestBase {

	private Settings openSettings() {
		ResearchActivity research = launch();
		shadowOf(research).clickMenuItem(R.id.settings);
		return follow(research);
	}

	private void tapPreference(Settings settings, String key) {
		// Finds the adapter position holding this very preference object and taps it. A key not
		// shown in the list taps nothing.
		ListView list = settings.getListView();
		Preference preference = settings.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == preference)
				tapRow(list, i);
		settle();
	}

	private static String summary(Settings settings, String key) {
		CharSequence summary = settings.findPreference(key).getSummary();
		// A missing summary counts as "" so that empty fields compare equal.
		return summary == null ? "" : summary.toString();
	}

	@Test
	public void settingsShowAndEditTheSavedProfileAndRemoveIt() {
		// The birthday is stored as year-month-day with a zero-based month, so "1980-0-31" shows
		// as "Thu 31 Jan 1980".
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(Settings.KEY_PREF_NAME, "Mario")
				.putString(Settings.KEY_PREF_BIRTHDAY, "1980-0-31").putString(Settings.KEY_PREF_EMAIL, "mario@example.com")
				.commit();
		Settings settings = openSettings();
		assertEquals("Mario", summary(settings, Settings.KEY_PREF_NAME));
		assertEquals("Thu 31 Jan 1980", summary(settings, Settings.KEY_PREF_BIRTHDAY));
		assertEquals("mario@example.com", summary(settings, Settings.KEY_PREF_EMAIL));
		// A field that was never stored has an empty summary.
		assertEquals("", summary(settings, Settings.KEY_PREF_PHONE));

		tapPreference(settings, Settings.KEY_PREF_SURNAME);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("Rossi");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Rossi", summary(settings, Settings.KEY_PREF_SURNAME));

		tapPreference(settings, Settings.KEY_PREF_BIRTHDAY);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The birthday dialog holds a DatePicker opened at the stored year. updateDate also takes
		// a zero-based month, so 5 is June, saved unpadded as "1975-5-2".
		DatePicker picker = (DatePicker) shadowOf(dialog).getView();
		assertEquals(1980, picker.getYear());
		picker.updateDate(1975, 5, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("1975-5-2", PreferenceManager.getDefaultSharedPreferences(context()).getString(Settings.KEY_PREF_BIRTHDAY, ""));
		assertEquals("Mon 2 Jun 1975", summary(settings, Settings.KEY_PREF_BIRTHDAY));

		// Remove data deletes the stored keys and empties every summary.
		tapPreference(settings, "button_remove_data");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).contains(Settings.KEY_PREF_NAME));
		assertEquals("", summary(settings, Settings.KEY_PREF_NAME));
		assertEquals("", summary(settings, Settings.KEY_PREF_SURNAME));
		assertEquals("", summary(settings, Settings.KEY_PREF_BIRTHDAY));
	}

	@Test
	public void aboutOpensFromSettingsWithItsText() {
		Settings settings = openSettings();
		tapPreference(settings, "button_about");
		// The about entry starts AboutActivity, whose title and text come from string resources.
		AboutActivity about = follow(settings);
		assertEquals(context().getString(R.string.about_text), text(about, R.id.aboutText));
		assertEquals(context().getString(R.string.title_activity_about), text(about, R.id.textView_title));
	}
}
