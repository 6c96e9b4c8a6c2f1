/*
 * Lets the user pick a delivery location from RentData.DELIVERIES, narrowing it with a
 * case-insensitive name search, and returns the chosen row's tag under locationid.
 * LocationsLoaderTask puts the full list on screen unless the user has already typed. textWatcher
 * rebuilds filteredLocations and a new adapter on every edit, so both paths share
 * filteredLocations and the list view's adapter. The cancel button empties the search, which
 * through the watcher brings back the full list.
 */
package com.normezo.rentit.utils.selectlists;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class SelectDeliveryActivity extends Activity implements
		View.OnClickListener {
	EditText editTextSearchBar;
	ImageButton imageButtonCancel;
	ListView listViewLocations;
	LocationListAdapter listAdapter;
	ArrayList<Location> filteredLocations;

	LocationsLoaderTask locationsLoaderTask;
	String selectedWhitdrawal;
	int selectedCountryID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);

		// Country id from the intent, 0 when the extra is absent; the withdrawal string is null
		// when absent.
		selectedCountryID = getIntent().getIntExtra("country", 0);
		selectedWhitdrawal = getIntent().getStringExtra("whitdrawal");

		editTextSearchBar = (EditText) findViewById(R.id.editText_search_bar);
		editTextSearchBar.addTextChangedListener(textWatcher);
		editTextSearchBar.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		editTextSearchBar.setHint(R.string.search_location);
		editTextSearchBar.setHintTextColor(getResources().getColor(R.color.grey_light_7));
		imageButtonCancel = (ImageButton) findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);
		listViewLocations = (ListView) findViewById(R.id.listView_location);

		//avvio il task per popolare la listview
		getDeliveriesFromServer();

		listViewLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//descrivo l'intent
				Intent i = new Intent();
				i.putExtra("locationid", view.getTag().toString());

				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for analytics tracking.
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Avvia il task che caricherà la lista dei delivery
	 * */
	private void getDeliveriesFromServer(){
		locationsLoaderTask = new LocationsLoaderTask();
		locationsLoaderTask.execute();
	}

	/**
	 * A field initialiser, so the watcher exists before onCreate adds it and onDestroy removes it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {


		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//effettua il filtraggio
			filterDeliveries(s.toString());

			//se c'è un contenuto nella ricerca, mostro il tasto dismiss
			if (s.length() > 0){
				// Only shown here; onClick hides it again after clearing the text.
				imageButtonCancel.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Avvia l'adapter con i dati filtrati
	 * @param text: testo sul quale filtrare
	 * */
	public void filterDeliveries(String text){
		filteredLocations = new ArrayList<Location>();
		for (Location delivery : RentData.DELIVERIES){
			// Both sides are lower-cased before the substring test, so a location named "North
			// Gate" matches "gate"; empty text keeps every location.
			if (delivery.getName().toLowerCase().contains(text.toLowerCase())){
				filteredLocations.add(delivery);
			}
		}
		// A new adapter replaces the old one on every keystroke.
		listAdapter = new LocationListAdapter(getApplicationContext(), filteredLocations);
		listViewLocations.setAdapter(listAdapter);
	}

	/**
	 * Asynctask che esegue il retrieve di tutti i delivery
	 * */
	private class LocationsLoaderTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Shares RentData.DELIVERIES directly. The adapter is attached later in onPostExecute
			// on the UI thread, unless text typed meanwhile has already filtered the list.
			filteredLocations = RentData.DELIVERIES;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Text typed before the task finishes has already filtered the list, so the full list
			// is not put back over it.
			if (editTextSearchBar.getText().length() > 0){
				return;
			}
			listAdapter = new LocationListAdapter(getApplicationContext(), filteredLocations);
			listViewLocations.setAdapter(listAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		if (locationsLoaderTask != null){
			// cancel(false) does not interrupt the task; once cancelled, AsyncTask skips
			// onPostExecute.
			locationsLoaderTask.cancel(false);
		}
		editTextSearchBar.removeTextChangedListener(textWatcher);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonCancel:
			// Clearing the text triggers onTextChanged with an empty string, which restores the
			// full list.
			editTextSearchBar.setText("");
			imageButtonCancel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The search key moves focus to the search bar and shows the soft keyboard, yet returns
		// false; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			editTextSearchBar.requestFocus();
			InputMethodManager imService= (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);  
			imService.showSoftInput(editTextSearchBar, 0);
		} else {
			consumed = super.onKeyUp(keyCode, event); 
		}

		return consumed;

	}
}
