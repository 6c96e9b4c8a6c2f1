/*
 * Lets the user pick a location from RentData.WHITDRAWALS and returns the chosen row's tag to the
 * caller as the "locationid" result extra. onCreate reads the "country" extra, wires the search
 * bar, the cancel button and the list, then starts LocationsLoaderTask to show the full list. Each
 * text change rebuilds filteredLocations through filterWhitdrawal and sets a new adapter, and the
 * cancel button empties the search, which restores every location.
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
import com.normezo.rentit.adapter.LocationListAdapter;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Location;

import java.util.ArrayList;

public class SelectWhitdrawalActivity extends Activity implements OnClickListener {

	/**
	 * Kept so onDestroy can cancel the load if the activity is destroyed before it finishes.
	 */
	LocationsLoaderTask locationsLoaderTask;
	EditText editTextSearchBar;
	/**
	 * Read from the "country" extra; it is 0 when the caller passes none.
	 */
	int selectedCountryID;
	/**
	 * Either the shared RentData list itself after the loader, or a fresh list after each filter,
	 * so the shared data is never modified.
	 */
	ArrayList<Location> filteredLocations;
	LocationListAdapter listAdapter;
	ListView listViewLocations;
	ImageButton imageButtonCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_select_location );

		selectedCountryID = getIntent().getIntExtra( "country", 0 );

		editTextSearchBar = (EditText) findViewById( R.id.editText_search_bar );
		// Added before the loader starts so text typed early is filtered at once; removed again in
		// onDestroy.
		editTextSearchBar.addTextChangedListener( textWatcher );
		editTextSearchBar.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
		editTextSearchBar.setHint( R.string.search_location );
		editTextSearchBar.setHintTextColor( getResources().getColor(R.color.grey_light_7) );

		imageButtonCancel = (ImageButton) findViewById( R.id.imageButtonCancel );
		imageButtonCancel.setOnClickListener( this );

		listViewLocations = (ListView) findViewById( R.id.listView_location );
		getWhitdrawalsFromServer();

		listViewLocations.setOnItemClickListener( new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent result = new Intent();
				// Each row view needs a tag; its string form is the value handed back.
				result.putExtra( "locationid", view.getTag().toString() );
				setResult( RESULT_OK, result );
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

		// Runs on every edit, including the empty text set by the cancel button, so the list is
		// always rebuilt from the full set.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// search for Locations
			filterWhitdrawal( s.toString() );
			// set visibility for cancel button
			if ( s.length() > 0 ) {
				imageButtonCancel.setVisibility( View.VISIBLE );
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance( this ).activityStart( this );
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance( this ).activityStop( this );
	}

	private class LocationsLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Only points the field at the shared list; nothing is loaded.
			filteredLocations = RentData.WHITDRAWALS;
			return null;
		}

		@Override
        protected void onPostExecute( Void result ) {
			// Typed text means filterWhitdrawal already set a filtered adapter, which the full
			// list must not replace.
			if ( editTextSearchBar.getText().length() > 0 ) {
				return;
			}
			listAdapter = new LocationListAdapter( getApplicationContext(),
					filteredLocations );
			listViewLocations.setAdapter( listAdapter );
		}

    }


	private void getWhitdrawalsFromServer() {
		locationsLoaderTask = new LocationsLoaderTask();
		locationsLoaderTask.execute();
	}

	public void filterWhitdrawal( String filter ) {
		// Fresh list each call so the shared list and the old adapter's data stay as they were.
		filteredLocations = new ArrayList<Location>();
		ArrayList<Location> dataList = RentData.WHITDRAWALS;

		for( Location location : dataList ) {
			// Case-insensitive substring test on the location name; an empty filter keeps every
			// location.
			if ( location.getName().toLowerCase().contains(filter.toLowerCase()) ) {
				filteredLocations.add( location );
			}
		}

		listAdapter = new LocationListAdapter( getApplicationContext(),
				filteredLocations );
		listViewLocations.setAdapter( listAdapter );
	}

	@Override
	protected void onDestroy() {
		if ( locationsLoaderTask != null ) {
			// With cancel(false) the thread is not interrupted, but onPostExecute is skipped in
			// favour of onCancelled, so the destroyed activity's list is left alone.
			locationsLoaderTask.cancel(false);
		}
		editTextSearchBar.removeTextChangedListener( textWatcher );
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonCancel:
			// The empty text triggers onTextChanged, which restores the full list, and then the
			// button is hidden.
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
            // Focuses the bar and shows the soft keyboard; consumed stays false, so this key also
            // returns false, while other keys get the default handling.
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
