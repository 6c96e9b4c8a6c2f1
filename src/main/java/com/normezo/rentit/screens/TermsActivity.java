/*
 * Shows a car's terms page in a WebView, with the car's type name above it and a quit button that
 * finishes the activity. The car is found from the requestid intent extra through
 * DataManager.getCarByRequestId, and its getTermsUrlHtml value is loaded as the page URL. Offline
 * it shows the connection view instead; onActivityResult checks again and loads the page, and
 * onConnectionCameBack rebuilds the layout before loading it.
 */
package com.normezo.rentit.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.DataManager;
import com.normezo.rentit.widgets.NetworkActivity;

public class TermsActivity extends NetworkActivity implements View.OnClickListener {
	
	private Car currentCar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setTitle(getResources().getString(R.string.title_activity_terms)); 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);


		String currentRequestId = getIntent().getStringExtra("requestid");
		// currentCar is read by every later load and by onConnectionCameBack, so the lookup must
		// find a car for this id.
		currentCar = DataManager.getCarByRequestId(currentRequestId);
		
		TextView textViewTermsCarName = (TextView) findViewById(R.id.textViewTermsCarName);
		textViewTermsCarName.setText(currentCar.getTypeName());
		textViewTermsCarName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		ImageButton imageButtonQuit = (ImageButton) findViewById(R.id.imageButtonQuit);
		imageButtonQuit.setOnClickListener(this);
				
		// With no connection the page is not loaded and the connection view takes its place.
		if (isConnectedToInternet()) {
			loadTermsPage();
		} else {
			showConnectionView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.settings:
				startActivity(new Intent(this, Settings.class));
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	public void onResume() {
		RentitApplication.setCurrentActivity(this);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Sets the shared pause flag before the activity leaves the foreground.
		RentitApplication.setInPause(true);
		super.onPause();
	}
	
	private void loadTermsPage() {
		WebView termWebView = (WebView) findViewById(R.id.termWebView);
		// The value from getTermsUrlHtml is converted with toString and loaded as a URL.
		termWebView.loadUrl(currentCar.getTermsUrlHtml().toString());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonQuit:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returning activity result triggers a fresh connection check, whatever the request or
		// result code.
		if (isConnectedToInternet()) {
			loadTermsPage();
		} else {
			showConnectionView();
		}
	}

	@Override
	protected void onConnectionCameBack() {
		// Resetting the layout creates new views, so the car name and its typeface, and the quit
		// button's listener, must be set again and the page reloaded.
		setContentView(R.layout.activity_terms);
		
		TextView textViewTermsCarName = (TextView) findViewById(R.id.textViewTermsCarName);
		textViewTermsCarName.setText(currentCar.getTypeName());
		textViewTermsCarName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		ImageButton imageButtonQuit = (ImageButton) findViewById(R.id.imageButtonQuit);
		imageButtonQuit.setOnClickListener(this);
		
		loadTermsPage();
		
	}

}
