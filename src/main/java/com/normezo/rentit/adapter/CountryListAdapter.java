/*
 * Feeds a list of Country objects to an Android list view, one row per country, showing its name
 * and ISO2 code in the normal typeface. getView reuses a recycled row when the list passes one and
 * inflates a new one otherwise. It sets the row's tag to the ISO2 code, so a click handler can
 * tell the country from the row view alone.
 */
package com.normezo.rentit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Country;

import java.util.ArrayList;

/**
 * Adapter for country rows: the name and the ISO2 code. The row tag holds the ISO2 code.
 */
public class CountryListAdapter extends BaseAdapter {

	Context context;
	ArrayList<Country> countries;

	public CountryListAdapter(Context context, ArrayList<Country> countries) {
		super();
		this.context = context;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Country getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows must be told apart by position or by the row tag, never
		// by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Country currentCountry = countries.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list view adds the row to itself; the parent is
			// passed only so the layout parameters resolve.
			convertView = inflater.inflate(R.layout.item_country_list, parent, false);
		}

		// Set on every call, including for reused rows, so a recycled view never keeps the
		// previous country's code.
		convertView.setTag(currentCountry.getISO2Code());

		TextView textViewName = (TextView) convertView.findViewById(R.id.textView_country_name);
		textViewName.setText(currentCountry.getName());
		textViewName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		TextView textViewISO2Code = (TextView) convertView.findViewById(R.id.textView_country_iso2code);
		textViewISO2Code.setText(currentCountry.getISO2Code());
		textViewISO2Code.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		return convertView;
	}

}
