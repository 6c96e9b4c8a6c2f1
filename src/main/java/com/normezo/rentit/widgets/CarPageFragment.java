/*
 * Fills a car-detail page from a single Car. onCreateView finds the views and sets their fonts,
 * loadCarData maps the car's fields to texts, images and hidden rows, and onClick opens either the
 * reservation flow or the terms screen. Optional rows are hidden together with their separator
 * lines.
 */
package com.normezo.rentit.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.screens.DriverDetailsActivity;
import com.normezo.rentit.screens.TermsActivity;
import com.normezo.rentit.utils.DataManager;

/**
 * Shows one Car's details. setCar and setContext must be called before the view is created,
 * because loadCarData and onClick use both; a fragment the system recreates takes them back in
 * loadCarData.
 */
public class CarPageFragment extends Fragment implements OnClickListener {

	/**
	 * Set through setCar, or looked up again in loadCarData when it is null.
	 */
	Car car;
	ImageView imageViewIcon;
	ImageView imageViewSupplierLogo;
	TextView textViewValStatus;
	TextView textViewLocationBody;
	TextView textViewLocationType;
	ImageView imageViewVehicleAvailability;
	TextView textViewVehicleAvailable;
	TextView textViewDetailMileage;
	TextView textViewDetailPeople;
	TextView textViewDetailAutomatic;
	TextView textViewDetailAC;
	Button buttonReserve;
	Button buttonTerms;
	TextView textViewVeihcleName;
	TextView textViewUnlimitedMileage;
	/**
	 * Used only as the source Context for the intents built in onClick.
	 */
	Context context;
    /**
     * Each optional row has a matching separator, and loadCarData hides both together so no stray
     * divider remains.
     */
    LinearLayout layoutValStatus;
    LinearLayout layoutUnlimitedMileage;
    LinearLayout layoutVehicleAvailable;
    LinearLayout separatorValStatus;
    LinearLayout separatorUnlimitedMileage;
    LinearLayout separatorVehicleAvailable;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The request id goes into the arguments Bundle, which survives recreation while the car field
	 * does not; setArguments requires the fragment not yet be added.
	 */
	public void setCar(Car car) {
		this.car = car;
		Bundle arguments = new Bundle();
		arguments.putString("requestid", car.getRequestID());
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no container there is nothing to attach to, so no view is built and loadCarData
		// does not run.
		if (container == null) {
			return null;
		} else {
			// attachToRoot is false because the fragment manager adds the returned view to
			// container itself.
			view = inflater.inflate(R.layout.car_detail_container, container , false);
			imageViewIcon = (ImageView) view.findViewById( R.id.imageViewIcon );
			imageViewSupplierLogo = (ImageView) view.findViewById( R.id.imageViewSupplierLogo );
			buttonReserve = (Button) view.findViewById( R.id.buttonReserve );
			buttonReserve.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			buttonReserve.setOnClickListener( this );
			textViewVeihcleName = (TextView) view.findViewById( R.id.textViewVeihcleName );
			textViewVeihcleName.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewValStatus = (TextView) view.findViewById( R.id.textViewValStatus );
			textViewValStatus.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewLocationBody = (TextView) view.findViewById( R.id.textViewLocationBody );
			textViewLocationBody.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewLocationType = (TextView) view.findViewById( R.id.textViewLocationType );
			textViewLocationType.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewDetailMileage = (TextView) view.findViewById( R.id.textViewDetailMileage );
			textViewDetailMileage.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewUnlimitedMileage = (TextView) view.findViewById( R.id.textViewUnlimitedMileage );
			textViewUnlimitedMileage.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			imageViewVehicleAvailability = (ImageView) view.findViewById( R.id.imageViewVehicleAvailability );
			textViewVehicleAvailable = (TextView) view.findViewById( R.id.textViewVehicleAvailable );
			textViewVehicleAvailable.setTypeface( RentitApplication.TYPE_FACE_NORMAL);
			textViewDetailPeople = (TextView) view.findViewById( R.id.textViewDetailPeople );
			textViewDetailPeople.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewDetailAutomatic = (TextView) view.findViewById( R.id.textViewDetailAutomatic );
			textViewDetailAutomatic.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			textViewDetailAC = (TextView) view.findViewById( R.id.textViewDetailAC );
			textViewDetailAC.setTypeface( RentitApplication.TYPE_FACE_NORMAL );
			buttonTerms = (Button) view.findViewById( R.id.buttonTerms );
			buttonTerms.setOnClickListener(this);
			layoutValStatus = (LinearLayout) view.findViewById( R.id.layoutValStatus );
			separatorValStatus = (LinearLayout) view.findViewById( R.id.separatorValStatus );
            layoutUnlimitedMileage = (LinearLayout) view.findViewById( R.id.layoutUnlimitedMileage );
			separatorUnlimitedMileage = (LinearLayout) view.findViewById( R.id.separatorUnlimitedMileage );
            layoutVehicleAvailable = (LinearLayout) view.findViewById( R.id.layoutVehicleAvailable );
			separatorVehicleAvailable = (LinearLayout) view.findViewById( R.id.separatorVehicleAvailable );
            // Runs last, after every view field is assigned, because loadCarData writes into all
            // of them.
            loadCarData();
		}
		return view;
	}

	private void loadCarData() {
		// A fragment the system recreated has lost the setters' values: the car is found again by
		// the request id its arguments kept, the context is its activity.
		if ( car == null ) {
			car = DataManager.getCarByRequestId( getArguments().getString("requestid") );
			context = getActivity();
		}
		// A missing icon falls back to the bundled car logo, while a missing supplier photo hides
		// its view instead.
		if ( car.getIcon() != null ) {
			imageViewIcon.setImageBitmap( car.getIcon() );
		} else {
			imageViewIcon.setImageResource( R.drawable.car_logo );
		}

		if ( car.getSupplierPhoto() != null ) {
			imageViewSupplierLogo.setImageBitmap( car.getSupplierPhoto() );
		} else {
			imageViewSupplierLogo.setVisibility( View.GONE );
		}
		// The reserve label embeds the price, formatted from the currency id and the amount.
		buttonReserve.setText(
                getResources().getString(
                        R.string.reserve,
                        Car.getFormattedPrice(car.getCurrency().getId(), car.getAmount())
                )
        );
		textViewVeihcleName.setText(
                getResources().getString(R.string.car_detail_name, car.getVehicleName())
        );
		// Status 0 hides the row and its separator; 1, 2 and 3 select included, not included and
		// not defined; any other value leaves the layout's own text.
		switch ( car.getVALStatusID() ) {
            case 0:
                layoutValStatus.setVisibility( View.GONE );
                separatorValStatus.setVisibility(View.GONE);
                break;
            case 1:
                textViewValStatus.setText( getResources().getString(R.string.included) );
                break;
            case 2:
                textViewValStatus.setText( getResources().getString(R.string.not_included) );
                break;
            case 3:
                textViewValStatus.setText( getResources().getString(R.string.not_defined) );
                break;
		}
		// Types 0 and 1 mean an office at or near the airport, 2 a free bus service; any other
		// value leaves both texts as inflated.
		switch ( car.getLocationTypeID() ) {
            case 0:
                textViewLocationBody.setText( getResources().getString(R.string.office) );
                textViewLocationType.setText( getResources().getString(R.string.at_the_airport) );
                break;
            case 1:
                textViewLocationBody.setText( getResources().getString(R.string.office) );
                textViewLocationType.setText( getResources().getString(R.string.near_the_airport) );
                break;
            case 2:
                textViewLocationBody.setText( getResources().getString(R.string.office_free_bus) );
                textViewLocationType.setText( getResources().getString(R.string.bus_service) );
                break;
		}
		// Unlimited mileage hides the per-day row and its separator; otherwise the detail reads
		// limited and the per-day row shows the km, e.g. 200 passes "200" to km_for_day, or not
		// defined when the value is 0 or less.
		if ( car.isUnlimitedMileage() ) {
            layoutUnlimitedMileage.setVisibility( View.GONE );
            separatorUnlimitedMileage.setVisibility(View.GONE);
            textViewDetailMileage.setText( getResources().getString(R.string.unlimited_mileage) );

		} else {
			textViewDetailMileage.setText( getResources().getString(R.string.limited_mileage) );
			if ( car.getKmDay() > 0 ) {
                textViewUnlimitedMileage.setText( getResources().getString(R.string.km_for_day, "" + car.getKmDay()) );
			} else {
                textViewUnlimitedMileage.setText( getResources().getString(R.string.not_defined) );
			}
		}
        // While the app-wide flag is set the availability row is hidden; otherwise isAvailability
        // picks the available or on-request icon and text.
        if ( RentitApplication.DISPLAY_ONLY_AVAIABLE_CARS ) {
            layoutVehicleAvailable.setVisibility(View.GONE);
            separatorVehicleAvailable.setVisibility(View.GONE);
        } else {
            if ( car.isAvailability() ) {
                imageViewVehicleAvailability.setImageResource( R.drawable.icon_available_detail );
                textViewVehicleAvailable.setText( getResources().getString(R.string.vehicle_available) );
            } else {
                imageViewVehicleAvailability.setImageResource( R.drawable.icon_on_request );
                textViewVehicleAvailable.setText( getResources().getString(R.string.vehicle_on_demand) );
            }
        }
		// One adult uses the singular string and more than one the plural, each formatted with the
		// count; 0 or less leaves the layout text.
		if ( car.getAdults() == 1 ) {
            textViewDetailPeople.setText( getResources().getString(R.string.person, car.getAdults()) );
		} else if ( car.getAdults() > 1 ) {
            textViewDetailPeople.setText( getResources().getString(R.string.people, car.getAdults()) );
		}
		if ( car.isAutomatic() ) {
            textViewDetailAutomatic.setText( getResources().getString(R.string.automatic) );
		} else {
            textViewDetailAutomatic.setText( getResources().getString(R.string.manual) );
		}
		if ( car.isAirConditioning() ) {
            textViewDetailAC.setText( getResources().getString(R.string.air_conditioning) );
		} else {
            textViewDetailAC.setText( getResources().getString(R.string.no_air_conditioning) );
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonReserve:
				//	CALL DRIVER DETAILS ACTIVITY
				RentitApplication.RENT.setCar( car );
				Intent intent = new Intent( context, DriverDetailsActivity.class );
                startActivity(intent);
				break;

			case R.id.buttonTerms:
				//	CALL TERMS ACTIVITY
                Intent termsIntent = new Intent(context, TermsActivity.class);
                // The terms screen gets only the request id, under the same "requestid" key the
                // arguments use.
                termsIntent.putExtra("requestid", car.getRequestID());
				startActivity(termsIntent);
				break;

			default:
				break;
		}
	}

}
