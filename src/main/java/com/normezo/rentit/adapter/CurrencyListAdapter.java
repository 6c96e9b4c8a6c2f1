/*
 * Feeds a list of Currency objects to an Android list view, one row per currency, with the id in
 * bold and the name in the normal typeface. getView reuses a recycled row when given one and
 * inflates a new one otherwise. The row's tag is set to the currency id, so a click handler can
 * tell the currency from the view alone.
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
import com.normezo.rentit.data.Currency;

import java.util.ArrayList;

/**
 * Adapter for currency rows: the id and the name. The row tag holds the currency id.
 */
public class CurrencyListAdapter extends BaseAdapter {

	Context context;
	ArrayList<Currency> currencies;

	public CurrencyListAdapter(Context context, ArrayList<Currency> currencies) {
		super();
		this.context = context;
		this.currencies = currencies;
	}

	@Override
	public int getCount() {
		return currencies.size();
	}

	@Override
	public Currency getItem(int position) {
		return currencies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows must be told apart by position or by tag.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Currency currentCurrency = currencies.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_currency_list, parent, false);
		}

		// Reset on each call so a recycled row never keeps the tag of the currency it showed
		// before.
		convertView.setTag(currentCurrency.getId());

		TextView textViewId = (TextView) convertView.findViewById(R.id.textView_currency_id);
		textViewId.setText(currentCurrency.getId());
		textViewId.setTypeface(RentitApplication.TYPE_FACE_BOLD);

		TextView textViewName = (TextView) convertView.findViewById(R.id.textView_currency_name);
		textViewName.setText(currentCurrency.getName());
		textViewName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		return convertView;
	}

}
