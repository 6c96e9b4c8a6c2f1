/*
 * Binds a list of Car objects to rows of a list view, filling each row's icons, price, location
 * type, mileage, seats and equipment from one Car. getView inflates a row only when no recycled
 * view is passed, then sets every field on each call. Because rows are reused, a view that one
 * branch hides is set back to visible before the branch runs. Shared fonts and the available-only
 * display flag are read from RentitApplication statics, so they must be loaded before the list is
 * shown.
 */
package com.normezo.rentit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference: getCount, getItem and getView all read it directly, so
	 * changes to it show only once the adapter is redrawn.
	 */
	ArrayList<Car> carToDisplay;
	Context context;

	public CarListAdapter(Context context, ArrayList<Car> carToDisplay) {
		super();
		this.context = context;
		this.carToDisplay = carToDisplay;
	}
	
	@Override
	public int getCount() {
		return carToDisplay.size();
	}

	@Override
	public Car getItem(int position) {
		return carToDisplay.get(position);
	}

	/**
	 * Every row reports id 0; the row view's tag carries the car's request ID instead.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Car currentCar = carToDisplay.get(position);
		// A recycled row keeps the state its last car left, which is why every view below is set
		// again rather than only when a value is present.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_car_list, parent, false);
		}
		
		// Callers can read the car's request ID back from the row view through this tag.
		convertView.setTag(currentCar.getRequestID());
		
		ImageView icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
		if(currentCar.getIcon() != null)
			icon.setImageBitmap(currentCar.getIcon());
		else
			icon.setImageResource(R.drawable.car_logo);
		
		ImageView iconSupplier = (ImageView)convertView.findViewById(R.id.imageViewSupplier);
		// Reset to visible first, since a recycled row may have been hidden for a car with no
		// supplier photo.
		iconSupplier.setVisibility(View.VISIBLE);
		if(currentCar.getSupplierPhoto() != null)
			iconSupplier.setImageBitmap(currentCar.getSupplierPhoto());
		else
			iconSupplier.setVisibility(View.GONE);

		
		ImageView imageViewAvailable = (ImageView)convertView.findViewById(R.id.imageViewAvailable);
		// When the app shows only available cars, the availability icon adds nothing and is
		// hidden.
		if(RentitApplication.DISPLAY_ONLY_AVAIABLE_CARS)
			imageViewAvailable.setVisibility(View.GONE);
		else if(currentCar.isAvailability())
			imageViewAvailable.setImageResource(R.drawable.icon_available);
		else
			imageViewAvailable.setImageResource(R.drawable.icon_on_request);

		TextView textViewVehicle = (TextView)convertView.findViewById(R.id.textViewVehicle);
		textViewVehicle.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		if(currentCar.getTypeName() != null)
			textViewVehicle.setText(currentCar.getTypeName());
		else
			textViewVehicle.setText(R.string.not_defined);
		
		TextView textViewCurrency = (TextView)convertView.findViewById(R.id.textViewCurrency);
		textViewCurrency.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewCurrency.setText(currentCar.getCurrency().getId());
		
		TextView textViewAmount = (TextView)convertView.findViewById(R.id.textViewPrice);
		textViewAmount.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		
		TextView textViewAmountCents = (TextView)convertView.findViewById(R.id.textViewPriceCents);
		textViewAmountCents.setTypeface(RentitApplication.TYPE_FACE_BOLD);
		
		// A zero or negative amount counts as no price: the text shows the not-defined string and
		// the cents view becomes invisible while keeping its space.
		if(currentCar.getAmount() > 0){
			String amount = Car.getFormattedPrice("", currentCar.getAmount());
			// The formatted price is split at commas: the first part goes to the main price view
			// and the second to the cents view, so this relies on the formatted text holding a
			// comma.
			String[] splittedAmount = amount.split("[,]");
			textViewAmount.setText(splittedAmount[0]);
			textViewAmountCents.setText(splittedAmount[1]);	
			textViewAmountCents.setVisibility(View.VISIBLE);
		}else{
			textViewAmount.setText(R.string.not_defined);
			textViewAmountCents.setVisibility(View.INVISIBLE);
		}	
		
		TextView textViewLocationType = (TextView)convertView.findViewById(R.id.textViewLocationType);
		textViewLocationType.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		ImageView imageViewLocationType = (ImageView) convertView.findViewById(R.id.imageViewLocationType);
		// Both location views are made visible again before the switch, because the default branch
		// hides them for an unknown location type.
		textViewLocationType.setVisibility(View.VISIBLE);
		imageViewLocationType.setVisibility(View.VISIBLE);
		// Location type IDs 0, 1 and 2 map to at, near and bus-service icons and texts; any other
		// value, such as 3 or -1, hides both views.
		switch (currentCar.getLocationTypeID()) {
		case 0:
			imageViewLocationType.setImageResource(R.drawable.icon_at_the_airport);
			textViewLocationType.setText(context.getResources().getString(R.string.at_the_airport));
			break;
		case 1:
			imageViewLocationType.setImageResource(R.drawable.icon_near_the_airport);
			textViewLocationType.setText(context.getResources().getString(R.string.near_the_airport));
			break;
		case 2:
			imageViewLocationType.setImageResource(R.drawable.icon_bus_service);
			textViewLocationType.setText(context.getResources().getString(R.string.bus_service));
			break;
		default:
			textViewLocationType.setVisibility(View.INVISIBLE);
			imageViewLocationType.setVisibility(View.INVISIBLE);
			break;
		}
		
		TextView textViewMileage = (TextView)convertView.findViewById(R.id.textViewMileage);
		textViewMileage.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		TextView textViewKmDay = (TextView)convertView.findViewById(R.id.textViewKmDay);
		textViewKmDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			
		// With unlimited mileage the km-per-day view is invisible; otherwise it shows the daily km
		// limit, or the not-defined string when the limit is 0 or less.
		if(currentCar.isUnlimitedMileage()){
			textViewMileage.setText(context.getResources().getString(R.string.unlimited_mileage));
			textViewKmDay.setVisibility(View.INVISIBLE);
		}else{
			textViewMileage.setText(context.getResources().getString(R.string.limited_mileage));
			textViewKmDay.setVisibility(View.VISIBLE);
					
			if(currentCar.getKmDay() > 0)
				textViewKmDay.setText(context.getResources().getString(R.string.km_for_day, currentCar.getKmDay()+""));
			else
				textViewKmDay.setText(context.getResources().getString(R.string.not_defined));
		}
		
		// The adults text is set only for a positive count, and cleared otherwise.
		if(currentCar.getAdults() > 0){
			TextView textViewAdults = (TextView)convertView.findViewById(R.id.textViewAdults);
			textViewAdults.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewAdults.setText(currentCar.getAdults()+"");
		}else{
			((TextView)convertView.findViewById(R.id.textViewAdults)).setText("");
		}
		
		ImageView imageViewAC = (ImageView)convertView.findViewById(R.id.imageViewAC);
		imageViewAC.setVisibility(View.VISIBLE);
		if(currentCar.isAirConditioning())
			imageViewAC.setImageResource(R.drawable.icon_ac_on);
		else
			imageViewAC.setVisibility(View.GONE);
		
		ImageView imageViewAutomatic = (ImageView)convertView.findViewById(R.id.imageViewAutomatic);
		if(currentCar.isAutomatic())
			imageViewAutomatic.setImageResource(R.drawable.icon_automatic_on);
		else
			imageViewAutomatic.setImageResource(R.drawable.icon_automatic_off);
		
		ImageView imageViewMileage = (ImageView)convertView.findViewById(R.id.imageViewMileage);
		if(currentCar.isUnlimitedMileage())
			imageViewMileage.setImageResource(R.drawable.icon_un_mileage);
		else
			imageViewMileage.setImageResource(R.drawable.icon_mileage);
		
		// the last item fills the parent
		if(position == carToDisplay.size()-1){
			// The last row's layout params are set to fill the parent in both directions.
			AbsListView.LayoutParams params= new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 
		            AbsListView.LayoutParams.MATCH_PARENT);
	        convertView.setLayoutParams(params);
		}
		
		return convertView;
	}

}
