/*
 * Loads the reference lists (countries, currencies, pickup and return locations, driver countries)
 * through ServerDialer into the static RentData fields and picks a current value from each into
 * RentitApplication.RENT. The lookup helpers then search those same static lists, and
 * loadLiveSummaryData copies the chosen RENT values into an Activity's summary views. The loaders
 * must run in a fixed order: pickup locations are requested for RENT's country, and return
 * locations for RENT's pickup location, so each step relies on the one before it having set RENT.
 */
package com.normezo.rentit.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Country;
import com.normezo.rentit.data.Currency;
import com.normezo.rentit.data.Location;
import com.normezo.rentit.utils.calendar.CalendarManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DataManager {

	/**
	 * Type codes for getLocationByName and getLocationById. They differ from ServerDialer's
	 * WHITDRAWALS and DELIVERIES, which loadLocation takes.
	 */
	public static final int WHITDRAWALS = 1;
	public static final int DELIVERY = 2;
	
	/**
	 * Resets the whole booking to defaults. Returns false as soon as one list comes back null or
	 * empty; the later steps, including the date and age resets, then do not run.
	 */
	public static boolean refreshAllData() {
		
		boolean result = false;
		
		// FORCE LOCAL DATA
		RentitApplication.loadLocalData();
		
		// REFRESH STRINGS VARIABLES
		RentitApplication.refreshLangVariables();
		
		// This nesting order is required: setDefaultWhitdrawal reads RENT.getCountry() and
		// setDefaultDelivery reads RENT.getWhitdrawal(), so reordering would query with stale or
		// null values.
		if (setDefaultCountry(null)) {
			if (setDefaultCurrency(null)) {
				if (setDefaultWhitdrawal(null)) {
					if (setDefaultDelivery(null)) {
						if (setDefaultDriverCountry(null)) {
							setDefaultFromDateAndToDate();
							setDefaultAgeOfDriver();
							result = true;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same chain as refreshAllData, but each step tries to restore the given value; a null
	 * argument makes that step fall back to its default choice. Dates and driver age are left as
	 * they are.
	 */
	public static boolean refreshAllServerData(Country country, Currency currency, Location whitdrawals, Location delivery, Country driverCountry) {
		
		boolean result = false;
		
		// FORCE LOCAL DATA
		RentitApplication.loadLocalData();
		
		// REFRESH STRINGS VARIABLES
		RentitApplication.refreshLangVariables();
		
		if (setDefaultCountry(country)) {
			if (setDefaultCurrency(currency)) {
				if (setDefaultWhitdrawal(whitdrawals)) {
					if (setDefaultDelivery(delivery)) {
						if (setDefaultDriverCountry(driverCountry)) {
							result = true;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reloads COUNTRIES on every call. Returns true whenever the list is non-empty, even if no
	 * entry matched; in that case RENT keeps whatever country it held before.
	 */
	private static boolean setDefaultCountry(Country country) {
		boolean result = false;
		String defaultCountry = "GB";
		
		// GET COUNTRIES
		Log.i(Constants._TAG, "Loading countries data..");
		RentData.COUNTRIES = ServerDialer.loadCountries();
		
		if (RentData.COUNTRIES != null && RentData.COUNTRIES.size() > 0) {
			// With no requested country the order of fallbacks is: GB if found, else the first
			// entry, then overridden by the device locale's country if one matches. For example, a
			// locale country "FR" lowercases to "fr" and picks the first code containing it.
			if (country == null) {
				// GET GB BY DEFAULT
				Country gb_country = getCountryByISO2Code(defaultCountry);
				if (gb_country == null) {
					RentitApplication.RENT.setCountry(RentData.COUNTRIES.get(0));
				} else {
					RentitApplication.RENT.setCountry(gb_country);
				}
				
				// GET PHONE DEFAULT COUNTRY
				String country_name = Locale.getDefault().getCountry();
				for (Country item: RentData.COUNTRIES) {
					// Substring match, case-insensitive, so the first code containing the locale
					// country wins. A locale with no country keeps GB.
					if (country_name.length() > 0 && item.getISO2Code().toLowerCase().contains(country_name.toLowerCase())) {
						RentitApplication.RENT.setCountry(item);
						break;
					}
				}
			}
			
			// A requested country is matched by case-insensitive substring on its ISO2 code; the
			// first hit wins.
			if (country != null) {
				String default_country = country.getISO2Code();
				for (Country item: RentData.COUNTRIES) {
					if (item.getISO2Code().toLowerCase().contains(default_country.toLowerCase())) {
						RentitApplication.RENT.setCountry(item);
						break;
					}
				}
			}
			
			result = true;
		}
		
		return result;
	}

	/**
	 * The language-based default is tried first, then the first currency. A non-null argument
	 * always replaces it, and the argument object itself is stored, whether or not it appears in
	 * CURRENCIES.
	 */
	private static boolean setDefaultCurrency(Currency currency) {
		boolean result = false;
		
		// GET CURRENCIES
		Log.i(Constants._TAG, "Loading currencies data..");
		RentData.CURRENCIES = ServerDialer.loadCurrencies();
		
		if (RentData.CURRENCIES != null && RentData.CURRENCIES.size() > 0) {
			
			// LOAD DEFAULT CURRENCY
			Currency default_currency = getDefaultCurrency();
			if (default_currency == null) {
				RentitApplication.RENT.setCurrency(RentData.CURRENCIES.get(0));
			} else {
				RentitApplication.RENT.setCurrency(default_currency);
			}
			
			if (currency != null) {
				RentitApplication.RENT.setCurrency(currency);
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Mirrors setDefaultCountry for DRIVER_COUNTRIES, except that entries with a null ISO2 code
	 * are skipped in both matching loops.
	 */
	private static boolean setDefaultDriverCountry(Country driverCountry) {
		boolean result = false;
		String defaultCountry = "GB";
		
		// GET DRIVER COUNTRIES
		Log.i(Constants._TAG, "Loading driver countries data..");
		RentData.DRIVER_COUNTRIES = ServerDialer.loadDriverCountries();
		
		if (RentData.DRIVER_COUNTRIES != null && RentData.DRIVER_COUNTRIES.size() > 0) {
			if (driverCountry == null) {
				// GET GB BY DEFAULT
				Country gb_country = getDriverCountryByISO2Code(defaultCountry);
				if (gb_country == null) {
					RentitApplication.RENT.setDriverCountry(RentData.DRIVER_COUNTRIES.get(0));
				} else {
					RentitApplication.RENT.setDriverCountry(gb_country);
				}
				
				// GET PHONE DEFAULT COUNTRY
				String country_name = Locale.getDefault().getCountry();
				for (Country item: RentData.DRIVER_COUNTRIES) {
					if (item.getISO2Code() == null) {
						Log.i(Constants._TAG, "country.getISO2Code is null");
					}
					else if (country_name.length() > 0 && item.getISO2Code().toLowerCase().contains(country_name.toLowerCase())) {
						RentitApplication.RENT.setDriverCountry(item);
						break;
					}
				}
			}
			
			if (driverCountry != null) {
				String default_driver_country = driverCountry.getISO2Code();
				for (Country item: RentData.DRIVER_COUNTRIES) {
					if (item.getISO2Code() != null && item.getISO2Code().toLowerCase().contains(default_driver_country.toLowerCase())) {
						RentitApplication.RENT.setDriverCountry(item);
						break;
					}
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Pickup locations are requested for RENT's current country id, so RENT must already hold a
	 * country. contains() plus equal length amounts to an exact ID match. When nothing matches,
	 * RENT keeps its previous pickup location, but the method still returns true.
	 */
	private static boolean setDefaultWhitdrawal(Location whitdrawal) {
		boolean result = false;
		
		// GET WHITDRAWALS
		Log.i(Constants._TAG, "Loading whitdrawals data..");
		RentData.WHITDRAWALS = ServerDialer.loadLocation(ServerDialer.WHITDRAWALS, RentitApplication.RENT.getCountry().getId(), null);
		
		if (RentData.WHITDRAWALS != null && RentData.WHITDRAWALS.size() > 0) {
			if (whitdrawal != null) {
				String default_whitdrawal = whitdrawal.getID();
				for (Location item: RentData.WHITDRAWALS) {
					if (item.getID().contains(default_whitdrawal) && item.getID().length() == default_whitdrawal.length()) {
						RentitApplication.RENT.setWhitdrawal(item);
						break;
					}
				}
			} else {
				// LOAD DEFAULT WHITDRAWAL
				String default_whitdrawal = RentitApplication.CONTEXT.getResources().getString(R.string.default_rent_location_id);
				// An empty default_rent_location_id resource means "take the first location";
				// otherwise only an exact ID match is used.
				if (default_whitdrawal == null || default_whitdrawal.length() < 1) {
					RentitApplication.RENT.setWhitdrawal(RentData.WHITDRAWALS.get(0));
				} else {
					for (Location item: RentData.WHITDRAWALS) {
						if (item.getID().contains(default_whitdrawal) && item.getID().length() == default_whitdrawal.length()) {
							RentitApplication.RENT.setWhitdrawal(item);
							break;
						}
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	private static boolean setDefaultDelivery(Location delivery) {
		boolean result = false;
		
		// GET DELIVERY
		Log.i(Constants._TAG, "Loading deliveries data..");
		// Return locations depend on both the country and the pickup ID just chosen, so RENT's
		// pickup location must be non-null here.
		RentData.DELIVERIES = ServerDialer.loadLocation(ServerDialer.DELIVERIES, RentitApplication.RENT.getCountry().getId(), RentitApplication.RENT.getWhitdrawal().getID());
		
		if (RentData.DELIVERIES != null && RentData.DELIVERIES.size() > 0) {
			if (delivery == null) {
				// The first return location is set before the loop so that there is a fallback
				// when the pickup ID is not offered for returns.
				RentitApplication.RENT.setDelivery(RentData.DELIVERIES.get(0));
				
				// SET DELIVERY SAME AS WHITDRAWAL BY DEFAULT
				for (Location item: RentData.DELIVERIES) {
					if (item.getID().contains(RentitApplication.RENT.getWhitdrawal().getID()) && item.getID().length() == RentitApplication.RENT.getWhitdrawal().getID().length()) {
						// When the pickup ID is also a return location, the pickup Location object
						// itself is stored as the delivery, not the matching list item.
						RentitApplication.RENT.setDelivery(RentitApplication.RENT.getWhitdrawal());
						break;
					}
				}
			} else {
				String default_deliveries = delivery.getID();
				for (Location item: RentData.DELIVERIES) {
					if (item.getID().contains(default_deliveries) && item.getID().length() == default_deliveries.length()) {
						RentitApplication.RENT.setDelivery(item);
						break;
					}
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Pickup is tomorrow at 10:00 and return is the day after at 10:00. Seconds and milliseconds
	 * are left from the current time, so running this at 14:37:22 gives 10:00:22 on both days.
	 * Calendar.add rolls over month and year ends.
	 */
	public static void setDefaultFromDateAndToDate() {
		Calendar fromDateCalendar = Calendar.getInstance();
		fromDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
		fromDateCalendar.set(Calendar.HOUR_OF_DAY, 10);
		fromDateCalendar.set(Calendar.MINUTE, 0);
		
		Calendar toDateCalendar = Calendar.getInstance();
		toDateCalendar.add(Calendar.DAY_OF_MONTH, 2);
		toDateCalendar.set(Calendar.HOUR_OF_DAY, 10);
		toDateCalendar.set(Calendar.MINUTE, 0);
		
		RentitApplication.RENT.setFromDate(fromDateCalendar);
		RentitApplication.RENT.setToDate(toDateCalendar);
	}

	public static void setDefaultAgeOfDriver() {
		RentitApplication.RENT.setAgeOfDriver(-1);
	}

	/**
	 * Case-sensitive substring match on the ISO2 code, and the first hit is returned. Returns -1
	 * when COUNTRIES is null, empty or has no match.
	 */
	public static int getCountryIDByISO2Code(String ISO2Code) {
		if (RentData.COUNTRIES != null && RentData.COUNTRIES.size() > 0) {
			for (Country item: RentData.COUNTRIES) {
				if (item.getISO2Code().contains(ISO2Code)) {
					return item.getId();
				}
			}
		}
		return -1;
	}

	/**
	 * Same matching as getCountryIDByISO2Code, but returns the Country, or null when nothing
	 * matches.
	 */
	public static Country getCountryByISO2Code(String ISO2Code) {
		if (RentData.COUNTRIES != null && RentData.COUNTRIES.size() > 0) {
			for (Country item: RentData.COUNTRIES) {
				if (item.getISO2Code().contains(ISO2Code)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first currency whose id contains the given id (case-sensitive), or null.
	 */
	public static Currency getCurrencyById(String id) {
		if (RentData.CURRENCIES != null && RentData.CURRENCIES.size() > 0) {
			for (Currency item: RentData.CURRENCIES) {
				if (item.getId().contains(id)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Each entry of R.array.default_currencies is read as "<prefix>-<currency id>". The first
	 * entry starting with CURRENT_LANGUAGE is split on "-", and part [1] is matched by substring
	 * against currency ids; for example, "en-GBP" with language "en" looks for an id containing
	 * "GBP". A matching entry with no "-" throws ArrayIndexOutOfBoundsException. If no currency
	 * matches, later entries are still tried before returning null.
	 */
	public static Currency getDefaultCurrency() {
		if (RentData.CURRENCIES != null && RentData.CURRENCIES.size() > 0) {
			String[] default_currencies = RentitApplication.CONTEXT.getResources().getStringArray(R.array.default_currencies);
			for (String default_currency: default_currencies) {
				if (default_currency.startsWith(RentitApplication.CURRENT_LANGUAGE)) {
					String[] splitted_currency = default_currency.split("-");
					for (Currency item: RentData.CURRENCIES) {
						if (item.getId().contains(splitted_currency[1])) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Like getCountryByISO2Code, but over DRIVER_COUNTRIES, and entries with a null code are
	 * skipped.
	 */
	public static Country getDriverCountryByISO2Code(String ISO2Code) {
		if (RentData.DRIVER_COUNTRIES != null && RentData.DRIVER_COUNTRIES.size() > 0) {
			for (Country item: RentData.DRIVER_COUNTRIES) {
				if (item.getISO2Code() != null && item.getISO2Code().contains(ISO2Code)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * TYPE must be this class's WHITDRAWALS or DELIVERY; any other value returns null. The match
	 * is a case-insensitive substring on the location name, so "port" would match the first name
	 * containing it.
	 */
	public static Location getLocationByName(int TYPE, String name) {
		switch (TYPE) {
			case WHITDRAWALS:
				if (RentData.WHITDRAWALS != null && RentData.WHITDRAWALS.size() > 0) {
					for (Location item: RentData.WHITDRAWALS) {
						if (item.getName().toLowerCase().contains((name.toLowerCase()))) {
							return item;
						}
					}
				}
			break;
			
			case DELIVERY:
				if (RentData.DELIVERIES != null && RentData.DELIVERIES.size() > 0) {
					for (Location item: RentData.DELIVERIES) {
						if (item.getName().toLowerCase().contains((name.toLowerCase()))) {
							return item;
						}
					}
				}
				break;
		}
		return null;
	}

	/**
	 * Case-insensitive exact ID match: contains() plus equal length accepts only IDs that differ
	 * in case alone.
	 */
	public static Location getLocationById(int TYPE, String locationID) {
		switch (TYPE) {
			case WHITDRAWALS:
				if (RentData.WHITDRAWALS != null && RentData.WHITDRAWALS.size() > 0) {
					for (Location item: RentData.WHITDRAWALS) {
						if (item.getID().toLowerCase().contains((locationID.toLowerCase())) && item.getID().length() == locationID.length()) {
							return item;
						}
					}
				}
			break;
			
			case DELIVERY:
				if (RentData.DELIVERIES != null && RentData.DELIVERIES.size() > 0) {
					for (Location item: RentData.DELIVERIES) {
						if (item.getID().toLowerCase().contains((locationID.toLowerCase())) && item.getID().length() == locationID.length()) {
							return item;
						}
					}
				}
				break;
		}
		return null;
	}

	/**
	 * Merges every car's typeGroups map into one map. When two cars share a key, the name from the
	 * later car in CARS is kept.
	 */
	public static HashMap<Integer, String> getAllCarCategories() {
		HashMap<Integer, String> ListToReturn = new HashMap<Integer, String>();
		if (RentData.CARS != null) {
			for (Car car: RentData.CARS) {
				if (car.getTypeGroups() != null) {
					ListToReturn.putAll(car.getTypeGroups());
				}
			}
		}
		return ListToReturn;
	}
	
	/**
	 * Returns a new list, empty rather than null for null or empty input, holding only the cars
	 * whose isAvailability() is true, in their original order.
	 */
	public static ArrayList<Car> getAvailableCars(ArrayList<Car> List) {
		ArrayList<Car> ListToReturn = new ArrayList<Car>();
		if (List != null && List.size() > 0) {
			for (Car car: List) {
				if (car.isAvailability()) {
					ListToReturn.add(car);
				}
			}
		}

		return ListToReturn;
	}

	/**
	 * Returns the cars whose typeGroups contain category_id as a key, in CARS order; the result is
	 * empty rather than null.
	 */
	public static ArrayList<Car> getCarsByCategory(int category_id) {
		ArrayList<Car> ListToReturn = new ArrayList<Car>();
		if (RentData.CARS != null && RentData.CARS.size() > 0) {
			for (Car car: RentData.CARS) {
				if (car.getTypeGroups() != null && car.getTypeGroups().containsKey(category_id)) {
					ListToReturn.add(car);
				}
			}
		}
		return ListToReturn;
	}

	/**
	 * Searches RentitApplication.FILTERED_CARS, not CARS, for an exact request ID match; returns
	 * null if none is found. FILTERED_CARS must be non-null.
	 */
	public static Car getCarByRequestId(String requestID) {
		Car cartoReturn = null;
		for (Car car: RentitApplication.FILTERED_CARS) {
			if (car.getRequestID().contains(requestID) && car.getRequestID().length() == requestID.length()) {
				cartoReturn = car;
				break;
			}
		}
		return cartoReturn;
	}

	/**
	 * Caches the merged categories from the current CARS, so it should run after CARS is loaded;
	 * cars added later are not reflected until it runs again.
	 */
	public static void loadCarCategories() {
		RentitApplication.CAR_CATEGORIES = getAllCarCategories();
	}

	public static void getCategoryNameById(int car_category_id) {
		RentitApplication.CAR_CATEGORIES.get(car_category_id);
	}

	/**
	 * context must be an Activity whose layout contains all of these view IDs; a missing view
	 * causes a NullPointerException on setTypeface. The W* views show the pickup date, time and
	 * location, and the D* views show the return values, taken from RENT.
	 */
	public static void loadLiveSummaryData(Context context, boolean loadCarDetails) {
		TextView textViewWTitle = (TextView) ((Activity) context).findViewById(R.id.textViewWTitle);
		textViewWTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWDayOfWeek = (TextView) ((Activity) context).findViewById(R.id.textViewWDayOfWeek);
		textViewWDayOfWeek.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWMonth = (TextView) ((Activity) context).findViewById(R.id.textViewWMonth);
		textViewWMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWDay = (TextView) ((Activity) context).findViewById(R.id.textViewWDay);
		textViewWDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWMonthNum = (TextView) ((Activity) context).findViewById(R.id.textViewWMonthNum);
		textViewWMonthNum.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWTime = (TextView) ((Activity) context).findViewById(R.id.textViewWTime);
		textViewWTime.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewWLocation = (TextView) ((Activity) context).findViewById(R.id.textViewWLocation);
		textViewWLocation.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		Calendar fromDate = RentitApplication.RENT.getFromDate();
		textViewWDayOfWeek.setText(CalendarManager.getStringDayOfWeek(fromDate.get(Calendar.DAY_OF_WEEK), CalendarManager.MED_DAY_OF_WEEK).toUpperCase());
		textViewWMonth.setText(CalendarManager.getStringMonth(fromDate.get(Calendar.MONTH), CalendarManager.MIN_MONTH).toUpperCase());
		textViewWDay.setText(fromDate.get(Calendar.DAY_OF_MONTH) + "");
		// Calendar.MONTH is zero-based, so March (2) is shown as "3".
		textViewWMonthNum.setText((fromDate.get(Calendar.MONTH) + 1) + "");
		textViewWTime.setText(RentitApplication.RENT.getFromTime(R.string.dot_point_time));
		textViewWLocation.setText(RentitApplication.RENT.getWhitdrawal().getName());

		TextView textViewDTitle = (TextView) ((Activity) context).findViewById(R.id.textViewDTitle);
		textViewDTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewDDayOfWeek = (TextView) ((Activity) context).findViewById(R.id.textViewDDayOfWeek);
		textViewDDayOfWeek.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewDMonth = (TextView) ((Activity) context).findViewById(R.id.textViewDMonth);
		textViewDMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewDDay = (TextView) ((Activity) context).findViewById(R.id.textViewDDay);
		textViewDDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewDMonthNum = (TextView) ((Activity) context).findViewById(R.id.textViewDMonthNum);
		textViewDMonthNum.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewDTime = (TextView) ((Activity) context).findViewById(R.id.textViewDTime);
		textViewDTime.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		TextView textViewDLocation = (TextView) ((Activity) context).findViewById(R.id.textViewDLocation);
		textViewDLocation.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

		Calendar toDate = RentitApplication.RENT.getToDate();
		textViewDDayOfWeek.setText(CalendarManager.getStringDayOfWeek(toDate.get(Calendar.DAY_OF_WEEK), CalendarManager.MED_DAY_OF_WEEK).toUpperCase());
		textViewDMonth.setText(CalendarManager.getStringMonth(toDate.get(Calendar.MONTH), CalendarManager.MIN_MONTH).toUpperCase());
		textViewDDay.setText(toDate.get(Calendar.DAY_OF_MONTH) + "");
		textViewDMonthNum.setText((toDate.get(Calendar.MONTH) + 1) + "");
		textViewDTime.setText(RentitApplication.RENT.getToTime(R.string.dot_point_time));
		textViewDLocation.setText(RentitApplication.RENT.getDelivery().getName());

		ImageView imageViewCar = (ImageView) ((Activity) context).findViewById(R.id.imageViewCar);
		// The car block is hidden unless car details are requested and RENT has a car; otherwise
		// it shows the icon, price and currency id.
		if (!loadCarDetails || RentitApplication.RENT.getCar() == null) {
			((Activity) context).findViewById(R.id.live_summary_car_details).setVisibility(View.GONE);
			imageViewCar.setBackgroundResource(R.color.transparent);
		} else {
			Car car = RentitApplication.RENT.getCar();
			imageViewCar.setImageBitmap(car.getIcon());
			imageViewCar.setBackgroundResource(R.color.white);

			((Activity) context).findViewById(R.id.live_summary_car_details).setVisibility(View.VISIBLE);

			TextView textViewAmountTitle = (TextView) ((Activity) context).findViewById(R.id.textViewAmountTitle);
			textViewAmountTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			TextView textViewAmount = (TextView) ((Activity) context).findViewById(R.id.textViewAmount);
			textViewAmount.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewAmount.setText(Car.getFormattedPrice("", car.getAmount()));
			TextView textViewCurrency = (TextView) ((Activity) context).findViewById(R.id.textViewCurrency);
			textViewCurrency.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewCurrency.setText(car.getCurrency().getId());
			LinearLayout linearLayoutCar = (LinearLayout) ((Activity) context).findViewById(R.id.linearLayoutCar);
			linearLayoutCar.setBackgroundResource(R.drawable.live_summary_item_bg);
		}
	}
}
