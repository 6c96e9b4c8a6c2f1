/*
 * Lets the user pick a driver's country from RentData.DRIVER_COUNTRIES and sends the chosen row's
 * tag back to the caller as the "country_iso2code" result extra. onCreate wires up the search bar,
 * the cancel button and the list, then starts DriverCountryLoaderTask, which shows the full list
 * unless typing has already filtered it. Each text change rebuilds filteredDriverCountries and
 * sets a fresh adapter through filterDriverCountries. The cancel button clears the search, and
 * that refills the list.
 */
package com.normezo.rentit.utils.selectlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.adapter.CountryListAdapter;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Country;

import java.util.ArrayList;

public class SelectDriverCountryActivity extends Activity implements OnClickListener {

	/**
	 * Kept so onDestroy can cancel the load if the activity closes first.
	 */
	DriverCountryLoaderTask countriesLoaderTask;
	EditText editTextSearchBar;
	/**
	 * Holds the list the adapter shows. After the loader runs this is the shared RentData list
	 * itself; after each filter it is a new list, so filtering never changes the shared data.
	 */
	ArrayList<Country> filteredDriverCountries;
	CountryListAdapter listAdapter;
	ListView listViewDriverCountries;
	ImageButton imageButtonCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_select_country );

		editTextSearchBar = (EditText) findViewById( R.id.editText_search_bar );
		// Registered before the loader starts, so text typed while it runs already filters the
		// list; onDestroy removes it again.
		editTextSearchBar.addTextChangedListener( textWatcher );
		editTextSearchBar.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
		editTextSearchBar.setHint( R.string.search_country );
		editTextSearchBar.setHintTextColor( getResources().getColor(R.color.grey_light_7) );

		imageButtonCancel = (ImageButton) findViewById( R.id.imageButtonCancel );
		imageButtonCancel.setOnClickListener( this );

		listViewDriverCountries = (ListView) findViewById( R.id.listView_countries );
		// onPostExecute is posted to the main thread, so it can only run after onCreate returns;
		// until then the list is empty.
		getDriverCountriesFromServer();

		listViewDriverCountries.setOnItemClickListener( new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent result = new Intent();
				// Each row view must carry a tag; its string form is what the caller receives.
				result.putExtra( "country_iso2code", view.getTag().toString() );
				setResult( RESULT_OK, result );
				// setResult comes before finish so the caller gets RESULT_OK together with the
				// extra.
				finish();
			}
		} );

	}

	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			// don't use
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// don't use

		}

		// Fires on every change, including the empty text set by the cancel button, so the list is
		// always rebuilt from the full data.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// search for Countries
			filterDriverCountries( s.toString() );
			// set visibility for cancel button
			if ( s.length() > 0 ) {
				imageButtonCancel.setVisibility( View.VISIBLE );
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop, so analytics covers the span the activity is visible.
		EasyTracker.getInstance( this ).activityStart( this );
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance( this ).activityStop( this );
	}



	/**
	 * Reads the shared list on a background thread, then builds the adapter in onPostExecute,
	 * which runs on the main thread, unless text typed meanwhile has already filtered the list.
	 */
	private class DriverCountryLoaderTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			// Nothing is fetched: the field is only pointed at the shared list.
			filteredDriverCountries = RentData.DRIVER_COUNTRIES;
			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {
			// Non-empty text means filterDriverCountries has already set a filtered adapter, and
			// setting the full list now would replace it.
			if ( editTextSearchBar.getText().length() > 0 ) {
				return;
			}
			listAdapter = new CountryListAdapter( getApplicationContext(),
					filteredDriverCountries );
			listViewDriverCountries.setAdapter( listAdapter );

		}

	}

	private void getDriverCountriesFromServer() {
		countriesLoaderTask = new DriverCountryLoaderTask();
		countriesLoaderTask.execute();
	}

	public void filterDriverCountries( String filter ) {
		// A new list on each call, so neither the previous adapter's data nor the shared list is
		// touched.
		filteredDriverCountries = new ArrayList<Country>();
		ArrayList<Country> dataList = RentData.DRIVER_COUNTRIES;

		for( Country country : dataList ) {
			// check in every country if name contains filter
			// if yes set in filteredData
			if ( country.getName().toLowerCase().contains(filter.toLowerCase()) ) {
				filteredDriverCountries.add( country );
			}
		}

		// A new adapter is built on each keystroke instead of updating the old one.
		listAdapter = new CountryListAdapter( this,
				filteredDriverCountries );
		listViewDriverCountries.setAdapter( listAdapter );
	}

	@Override
	protected void onDestroy() {
		if ( countriesLoaderTask != null ) {
			// cancel(false) does not interrupt the thread, but a cancelled AsyncTask runs
			// onCancelled instead of onPostExecute, so no adapter is set after destruction.
			countriesLoaderTask.cancel(false);
		}
		editTextSearchBar.removeTextChangedListener( textWatcher );
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonCancel:
			// Setting empty text fires onTextChanged, which refills the list with every country
			// before the button is hidden.
			editTextSearchBar.setText( "" );
			imageButtonCancel.setVisibility( View.GONE );
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;

        switch (keyCode) {

            // The search key focuses the bar and opens the soft keyboard; consumed stays false, so
            // false is returned for this key, and every other key goes to the default handling.
            case KeyEvent.KEYCODE_SEARCH:
                editTextSearchBar.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput( editTextSearchBar, 0 );
                break;

            default:
                consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

}
