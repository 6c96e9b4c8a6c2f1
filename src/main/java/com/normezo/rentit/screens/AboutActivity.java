/*
 * Screen that shows the about text. It inflates its layout, sets the title from a string resource
 * and applies the app's shared typefaces from RentitApplication, bold for the title and normal for
 * the text.
 */
package com.normezo.rentit.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;

/**
 * Shows the about text, opened from the Settings screen.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText(R.string.title_activity_about);
		textViewTitle.setTypeface(RentitApplication.TYPE_FACE_BOLD);

		// Only the typeface is set here; the text itself comes from the layout.
		TextView aboutText = (TextView) findViewById(R.id.aboutText);
		aboutText.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
	}

}
