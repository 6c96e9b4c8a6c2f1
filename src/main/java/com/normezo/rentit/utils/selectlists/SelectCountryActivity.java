/*
 * Lets the user pick a country from RentData.COUNTRIES, narrowing the list with a case-insensitive
 * name search, and returns the chosen row's tag. CountryLoaderTask puts the full list on screen
 * first, while textWatcher rebuilds filteredCountries and the adapter on every edit. Both paths
 * write the same filteredCountries field and replace the list's adapter. The cancel button clears
 * the search, which through the watcher restores the full list.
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
import com.normezo.rentit.adapter.CountryListAdapter;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Country;

import java.util.ArrayList;

public class SelectCountryActivity extends Activity implements View.OnClickListener {
	EditText editTextSearchBar;
	ImageButton imageButtonCancel;
	ListView listViewCountries;
	CountryListAdapter listAdapter;
	ArrayList<Country> filteredCountries;

	CountryLoaderTask countriesLoaderTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country);

		editTextSearchBar = (EditText) findViewById(R.id.editText_search_bar);
		editTextSearchBar.addTextChangedListener(textWatcher);
		editTextSearchBar.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		editTextSearchBar.setHint(R.string.search_country);
		editTextSearchBar.setHintTextColor(getResources().getColor(R.color.grey_light_7));
		imageButtonCancel = (ImageButton) findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);
		listViewCountries = (ListView) findViewById(R.id.listView_countries);

		//avvio il task per popolare la listview
		getCountriesFromServer();

		listViewCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//descrivo l'intent
				Intent i = new Intent();
				// The tapped row view's tag, as a string, is returned under country_iso2code with
				// RESULT_OK.
				i.putExtra("country_iso2code", view.getTag().toString());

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

	private void getCountriesFromServer(){
		countriesLoaderTask = new CountryLoaderTask();
		countriesLoaderTask.execute();
	}

	/**
	 * Created as a field initialiser, so it exists before onCreate registers it and onDestroy
	 * removes it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//effettua il filtraggio
			filterCountries(s.toString());

			//se c'è un contenuto nella ricerca, mostro il tasto dismiss
			if (s.length() > 0){
				// The button is only shown here; onClick hides it again.
				imageButtonCancel.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void filterCountries(String text){
		filteredCountries = new ArrayList<Country>();
		for (Country country : RentData.COUNTRIES){
			// Case-insensitive substring match; empty text matches every country, so clearing the
			// box lists them all again.
			if (country.getName().toLowerCase().contains(text.toLowerCase())){
				filteredCountries.add(country);
			}
		}
		// A fresh adapter is built on each call rather than updating the old one.
		listAdapter = new CountryListAdapter(this, filteredCountries);
		listViewCountries.setAdapter(listAdapter);
	}

	/**
	 * Asynctask che esegue il retrieve di tutti i paesi
	 * */
	private class CountryLoaderTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Assigns the shared RentData.COUNTRIES list itself, not a copy, so filteredCountries
			// refers to it until the next filter.
			filteredCountries = RentData.COUNTRIES;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the user has already typed, the watcher's filtered list is on screen, and it must
			// not be replaced by the full one.
			if (editTextSearchBar.getText().length() > 0){
				return;
			}
			listAdapter = new CountryListAdapter(getApplicationContext(), filteredCountries);
			listViewCountries.setAdapter(listAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		if (countriesLoaderTask != null){
			countriesLoaderTask.cancel(false);
		}
		editTextSearchBar.removeTextChangedListener(textWatcher);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonCancel:
			// Setting empty text fires onTextChanged, which refilters with an empty string and so
			// shows every country.
			editTextSearchBar.setText("");
			imageButtonCancel.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search key focuses the search bar and opens the soft keyboard but still returns
		// false; other keys go to the default handling.
		boolean consumed = false;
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
