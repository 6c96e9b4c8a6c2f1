/*
 * An EditTextPreference that reads its value from the default shared preferences. Each constructor
 * sets the text from the value stored under this preference's key.
 */
package com.normezo.rentit.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class EditTextPreferenceUncached extends EditTextPreference {

	public EditTextPreferenceUncached(Context context) {
		super(context);
		setText(PreferenceManager.getDefaultSharedPreferences(context).getString(getKey(),""));
	}

	public EditTextPreferenceUncached(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(PreferenceManager.getDefaultSharedPreferences(context).getString(getKey(),""));
	}

	public EditTextPreferenceUncached(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(PreferenceManager.getDefaultSharedPreferences(context).getString(getKey(),""));
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		
		// Filling the field from the persisted string each time the dialog view is built makes it
		// show what is stored now, before the superclass adds it to the dialog.
		editText.setText(getPersistedString(""));
		super.onAddEditTextToDialogView(dialogView, editText);
	}
	
	

}
