/*
 * A preference screen for the user's personal data, loaded from the preferences XML resource,
 * where each entry's summary mirrors its stored value. onCreate registers this activity as change
 * listener on the shared preferences and onDestroy unregisters it, so summaries refresh while the
 * screen exists. updatePreferences fills all summaries at once, on creation and after data
 * removal. Dates are stored as year-month-day text and turned into a readable string by
 * CalendarManager. Two button preferences wipe all stored data or open the about screen.
 */
package com.normezo.rentit.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.normezo.rentit.R;
import com.normezo.rentit.screens.AboutActivity;
import com.normezo.rentit.utils.calendar.CalendarManager;

@SuppressLint("NewApi")
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/*
	 * Definisco non C/P tutte le costanti dati utente in SharedPreferences
	 * indicate nel file preference.xml
	 */
	public static final String KEY_PREF_NAME = "preferences_name";
	public static final String KEY_PREF_SURNAME = "preferences_surname";
	public static final String KEY_PREF_BIRTHPLACE = "preferences_birthplace";
	/**
	 * Holds year-month-day text, the form DatePickerPreference persists; the summary code splits
	 * it on dashes.
	 */
	public static final String KEY_PREF_BIRTHDAY = "preferences_birthday";
	public static final String KEY_PREF_PHONE = "preferences_phone";
	public static final String KEY_PREF_EMAIL = "preferences_email";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so it is in place when the window and its views
		// are created.
		super.setTheme(R.style.SettingsTheme);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// These keys must match the button preferences in the XML, or findPreference returns null
		// and the next line throws.
		Preference buttonRemoveData = findPreference("button_remove_data");
		buttonRemoveData.setOnPreferenceClickListener(this);

		Preference buttonAbout = findPreference("button_about");
		buttonAbout.setOnPreferenceClickListener(this);


		updatePreferences();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 * Se il data entry preference è un tipo EditTextPreference
	 * allora aggiorna il SummaryText con la stringa associata al dato immesso
	 * Se invece è un data piker preference, aggiorna il SummaryText con la data formattata
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Keys with no preference on this screen, or preferences of other types, leave every
		// summary unchanged.
		Preference pref = findPreference(key);
		if (pref instanceof EditTextPreference) {
			pref.setSummary(sharedPreferences.getString(key, ""));
		}
		else if (pref instanceof DatePickerPreference){

			// For "1990-4-3" the parts 1990, 4 and 3 are passed with the readable_date format
			// resource.
			String splittedDate[] = sharedPreferences.getString(key, "").split("-");
			pref.setSummary( CalendarManager.getFormattedStringDate(Integer.valueOf(splittedDate[0]),Integer.valueOf(splittedDate[1]),Integer.valueOf(splittedDate[2]), R.string.readable_date));
		}
	}

	/**
	 * Aggiorna la UI delle preferences (SummaryText), con la lettura e formattazione della data.
	 * Raccorda il dato inserito con l'identificativo della preference
	 */
	private void updatePreferences() {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		Preference prefName = findPreference(KEY_PREF_NAME);
		prefName.setSummary(sharedPref.getString(prefName.getKey(), ""));

		Preference prefSurname = findPreference(KEY_PREF_SURNAME);
		prefSurname.setSummary(sharedPref.getString(prefSurname.getKey(), ""));

		Preference prefBirthplace = findPreference(KEY_PREF_BIRTHPLACE);
		prefBirthplace.setSummary(sharedPref.getString(prefBirthplace.getKey(), ""));

		Preference prefBirthday = findPreference(KEY_PREF_BIRTHDAY);
		// An empty value means no birthday is stored; it is checked first because splitting an
		// empty string yields one part, not three.
		String date = sharedPref.getString(prefBirthday.getKey(), "");

		if (!date.equals("")){
			String splittedDate[] = date.split("-");
			prefBirthday.setSummary( CalendarManager.getFormattedStringDate(Integer.valueOf(splittedDate[0]),Integer.valueOf(splittedDate[1]),Integer.valueOf(splittedDate[2]), R.string.readable_date));
		}
		else
			prefBirthday.setSummary("");

		
        
		Preference prefPhone = findPreference(KEY_PREF_PHONE);	
        prefPhone.setSummary(sharedPref.getString(prefPhone.getKey(), ""));
		
		Preference prefEmail = findPreference(KEY_PREF_EMAIL);
		prefEmail.setSummary(sharedPref.getString(prefEmail.getKey(), ""));

	}

	/* (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference pref) {

		// Button keys are matched by substring.
		if (pref.getKey().contains("button_remove_data")) {
			// commit writes synchronously and clear removes every key in the default preferences,
			// not only the user-data keys.
			PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();

			findPreference(KEY_PREF_NAME).getPreferenceManager();

			PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();

			// Summaries are refreshed here so the screen shows the now-empty values.
			updatePreferences();
		}
		else if (pref.getKey().contains("button_about")) {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
		}
		// Returning false leaves the click unconsumed, so default preference handling still runs.
		return false;
	}

}
