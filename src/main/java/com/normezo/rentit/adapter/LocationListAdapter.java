/*
 * Binds Location objects to rows that show an upper-case city line and an optional detail line
 * taken from the location name. getView reuses the passed row view when there is one and tags it
 * with the location ID for later lookup.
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
import com.normezo.rentit.data.Location;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {

	Context context;
	ArrayList<Location> locations;

	public LocationListAdapter(Context context, ArrayList<Location> locations) {
		super();
		this.context = context;
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the location ID is kept in the row view's tag instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Location currentLocation = locations.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_location_list, parent, false);
		}

		// The location ID set as tag lets click handlers find the chosen location without the
		// list.
		convertView.setTag(currentLocation.getID());

		String city;
		// Starts empty so that a name without " - " leaves no detail and the detail line is hidden
		// below.
		String detail = "";

		// Only the first " - " separates city from detail, and the later parts are joined back
		// together. E.g. "Rome - Fiumicino - T3" gives "ROME" and "Fiumicino - T3"; the limit -1
		// keeps a trailing empty part, so "Rome - " gives "ROME" and no detail.
		if (currentLocation.getName().contains(" - ")) {
			String[] splittedLocationName = currentLocation.getName().split(" - ", -1);
			city = splittedLocationName[0].toUpperCase();
			detail = splittedLocationName[1];

			for (int i = 2; i < splittedLocationName.length; i++) {
				detail += " - "+splittedLocationName[i];
			}
		} else
			city = currentLocation.getName().toUpperCase();

		TextView textViewCity = (TextView) convertView.findViewById(R.id.textView_city);
		textViewCity.setText(city);
		textViewCity.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		TextView textViewDetail = (TextView) convertView.findViewById(R.id.textView_detail);
		
		// An empty detail, as for "Rome" or "Rome - ", hides the detail line entirely so the city
		// stays alone in the row.
		if(detail.length() > 0){
			textViewDetail.setText(detail);
			textViewDetail.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewDetail.setVisibility(View.VISIBLE);
		}else{
			textViewDetail.setVisibility(View.GONE);
		}

		return convertView;
	}

}
