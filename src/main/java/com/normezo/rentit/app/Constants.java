/*
 * Holds app-wide numbers: the log tag, request codes used to tell apart results of the pick and
 * view screens, the all-categories filter value, and the error codes kept by RentitApplication.
 */
package com.normezo.rentit.app;

public class Constants {
	
	public static String _TAG = "Rent.it";

	public static final int PICK_COUNTRY_REQUEST = 2;
	public static final int PICK_DATE_REQUEST = 1;
	public static final int PICK_WHITDRAWAL_REQUEST = 3;
	public static final int PICK_DELIVERY_REQUEST = 4;
	
	public static final int PICK_FROM_CALENDAR_DAY_REQUEST = 5;
	public static final int PICK_TO_CALENDAR_DAY_REQUEST = 6;
	
	public static final int PICK_DRIVER_COUNTRY_REQUEST = 7;
	public static final int PICK_CURRENCY_REQUEST = 9;
	
	public static final int VIEW_CAR_DETAILS = 8;
	
	/**
	 * Negative so it cannot clash with a real category key.
	 */
	public static final int ALL_CATEGORIES = -1;
	
	/**
	 * Error codes; -1 means no error, while 0 to 2 name the failure kind.
	 */
	public static final int NO_ERROR = -1;
	public static final int SERVER_ERROR = 0;
	public static final int CONNECTION_ERROR = 1;
	public static final int NOLOCATION_ERROR = 2;
}
