/*
 * Lists every currency in RentData.CURRENCIES and returns the tapped row's tag as the result.
 * CurrencyLoaderTask only assigns that shared list to currencies in the background. onPostExecute
 * then builds the adapter on the UI thread. There is no search on this screen.
 */
package com.normezo.rentit.utils.selectlists;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.adapter.CurrencyListAdapter;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.data.Currency;

import java.util.ArrayList;

public class SelectCurrencyActivity extends Activity {
	ListView listViewCurrencies;
	CurrencyListAdapter listAdapter;
	ArrayList<Currency> currencies;

	CurrencyLoaderTask currenciesLoaderTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_currency);

		listViewCurrencies = (ListView) findViewById(R.id.listView_currencies);

		//avvio il task per popolare la listview
		getCurrenciesFromServer();

		listViewCurrencies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//descrivo l'intent
				Intent i = new Intent();
				// The tapped row view's tag, as a string, is returned under currency_id with
				// RESULT_OK.
				i.putExtra("currency_id", view.getTag().toString());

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

	private void getCurrenciesFromServer(){
		currenciesLoaderTask = new CurrencyLoaderTask();
		currenciesLoaderTask.execute();
	}

	/**
	 * Asynctask che esegue il retrieve di tutte le valute
	 * */
	private class CurrencyLoaderTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			currencies = RentData.CURRENCIES;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the list view is only touched here.
			listAdapter = new CurrencyListAdapter(getApplicationContext(), currencies);
			listViewCurrencies.setAdapter(listAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		if (currenciesLoaderTask != null){
			// Once cancelled before it completes, AsyncTask does not call onPostExecute, so no
			// adapter is set on a destroyed screen.
			currenciesLoaderTask.cancel(false);
		}
		super.onDestroy();
	}

}
