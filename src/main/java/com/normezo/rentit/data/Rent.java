package com.normezo.rentit.data;

import com.normezo.rentit.app.RentitApplication;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Every value lives in this map under one of the key constants below. Getters return null (or -1,
 * or an empty string) when the key is absent. They throw ClassCastException if a key was filled
 * through put() with another type.
 */
public class Rent extends HashMap<String, Object> {

	public static final String COUNTRY = "COUNTRY";

	public static final String CURRENCY = "CURRENCY";

	public static final String FROM_DATE = "FROM_DATE";
	public static final String TO_DATE = "TO_DATE";

	public static final String WHITDRAWAL = "WHITDRAWAL";
	public static final String DELIVERY = "DELIVERY";

	public static final String DRIVER_COUNTRY = "DRIVER_COUNTRY";
	public static final String AGE_OF_DRIVER = "AGE_OF_DRIVER";

	public static final String CAR = "CAR";

	public static final String DRIVER = "DRIVER";

	public static final String BOOKING = "BOOKING";

	public static final String FLIGHT_NUMBER = "FLIGHT_NUMBER";

	public static final String CREDIT_CARD = "CREDIT_CARD";

	private static final long serialVersionUID = -5832294869080064745L;

	/**
	 * Sets the country of Residence
	 * 
	 * @param country
	 */
	public void setCountry(Country country) {
		this.put(COUNTRY, country);
	}

	/**
	 * Gets the country of Residence
	 * 
	 * @return the country to get
	 */
	public Country getCountry() {
		return this.containsKey(COUNTRY) ? (Country) this.get(COUNTRY) : null;
	}

	/**
	 * Sets the selected currency
	 * 
	 * @param currency
	 */
	public void setCurrency(Currency currency) {
		this.put(CURRENCY, currency);
	}

	/**
	 * Gets the selected currency
	 * 
	 * @return the currency to get
	 */
	public Currency getCurrency() {
		return this.containsKey(CURRENCY) ? (Currency) this.get(CURRENCY)
				: null;
	}

	/**
	 * Sets the place of Whitdrawal
	 * 
	 * @param location
	 */
	public void setWhitdrawal(Location location) {
		this.put(WHITDRAWAL, location);
	}

	/**
	 * Gets the place of Whitdrawal
	 * 
	 * @return the location to get
	 */
	public Location getWhitdrawal() {
		return this.containsKey(WHITDRAWAL) ? (Location) this.get(WHITDRAWAL)
				: null;
	}

	/**
	 * Sets the place of Delivery
	 * 
	 * @param location
	 */
	public void setDelivery(Location location) {
		this.put(DELIVERY, location);
	}

	/**
	 * Gets the place of Delivery
	 * 
	 * @return the location to get
	 */
	public Location getDelivery() {
		return this.containsKey(DELIVERY) ? (Location) this.get(DELIVERY)
				: null;
	}

	/**
	 * Sets the date of Whitdrawal
	 * 
	 * @param fromDate
	 */
	public void setFromDate(Calendar fromDate) {
		this.put(FROM_DATE, fromDate);
	}

	/**
	 * Sets the date of Whitdrawal (date part)
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setFromDate(int year, int month, int day) {
		// Requires a from date already set; otherwise the cast of null throws
		// NullPointerException. Hour and minute are kept from it, while seconds and milliseconds
		// come from the current time.
		Calendar fromDate = Calendar.getInstance();
		fromDate.set(Calendar.HOUR_OF_DAY,
				((Calendar) this.get(FROM_DATE)).get(Calendar.HOUR_OF_DAY));
		fromDate.set(Calendar.MINUTE,
				((Calendar) this.get(FROM_DATE)).get(Calendar.MINUTE));
		fromDate.set(Calendar.YEAR, year);
		// Calendar months start at 0, so 0 is January.
		fromDate.set(Calendar.MONTH, month);
		fromDate.set(Calendar.DAY_OF_MONTH, day);
		// A new Calendar replaces the old one, so a Calendar obtained earlier from getFromDate
		// keeps its previous value.
		this.put(FROM_DATE, fromDate);
	}

	/**
	 * Gets the date of Whitdrawal
	 * 
	 * @return the date of Whitdrawal
	 */
	public Calendar getFromDate() {
		return this.containsKey(FROM_DATE) ? (Calendar) this.get(FROM_DATE)
				: null;
	}

	/**
	 * Sets the time of Whitdrawal
	 * 
	 * @param hour
	 * @param minute
	 */
	public void setFromTime(int hour, int minute) {
		// Requires a from date already set, as setFromDate(int, int, int) does. Year, month and
		// day are copied from it.
		Calendar fromDate = Calendar.getInstance();
		fromDate.set(Calendar.YEAR,
				((Calendar) this.get(FROM_DATE)).get(Calendar.YEAR));
		fromDate.set(Calendar.MONTH,
				((Calendar) this.get(FROM_DATE)).get(Calendar.MONTH));
		fromDate.set(Calendar.DAY_OF_MONTH,
				((Calendar) this.get(FROM_DATE)).get(Calendar.DAY_OF_MONTH));
		// hour is set as HOUR_OF_DAY, the 24-hour field, for example 14 for 2 pm.
		fromDate.set(Calendar.HOUR_OF_DAY, hour);
		fromDate.set(Calendar.MINUTE, minute);
		this.put(FROM_DATE, fromDate);
	}

	public String getFromTime(int formatID) {
		Calendar fromdate = this.getFromDate();
		// Throws NullPointerException when no from date is set.
		String hourOfDay = fromdate.get(Calendar.HOUR_OF_DAY) + "";
		String minutes = fromdate.get(Calendar.MINUTE) + "";
		// Only minutes are padded: 9:05 gives hour "9" and minutes "05".
		if (minutes.length() == 1)
			minutes = "0" + minutes;
		// formatID names a string resource that takes the hour and the minutes as its two
		// arguments, in that order.
		return RentitApplication.CONTEXT.getResources().getString(formatID,
				hourOfDay, minutes);
	}

	/**
	 * Sets the date of Delivery
	 * 
	 * @param todate
	 */
	public void setToDate(Calendar todate) {
		this.put(TO_DATE, todate);
	}

	/**
	 * Sets the date of Delivery (date part)
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setToDate(int year, int month, int day) {
		// Same rules as setFromDate(int, int, int): a to date must already be set, and its hour
		// and minute are kept.
		Calendar toDate = Calendar.getInstance();
		toDate.set(Calendar.HOUR_OF_DAY,
				((Calendar) this.get(TO_DATE)).get(Calendar.HOUR_OF_DAY));
		toDate.set(Calendar.MINUTE,
				((Calendar) this.get(TO_DATE)).get(Calendar.MINUTE));
		toDate.set(Calendar.YEAR, year);
		toDate.set(Calendar.MONTH, month);
		toDate.set(Calendar.DAY_OF_MONTH, day);
		this.put(TO_DATE, toDate);
	}

	/**
	 * Gets the date of Delivery
	 * 
	 * @return the date of Delivery
	 */
	public Calendar getToDate() {
		return this.containsKey(TO_DATE) ? (Calendar) this.get(TO_DATE) : null;
	}

	/**
	 * Sets the time of Delivery
	 * 
	 * @param hour
	 * @param minute
	 */
	public void setToTime(int hour, int minute) {
		// Same rules as setFromTime: a to date must already be set.
		Calendar toDate = Calendar.getInstance();
		toDate.set(Calendar.YEAR,
				((Calendar) this.get(TO_DATE)).get(Calendar.YEAR));
		toDate.set(Calendar.MONTH,
				((Calendar) this.get(TO_DATE)).get(Calendar.MONTH));
		toDate.set(Calendar.DAY_OF_MONTH,
				((Calendar) this.get(TO_DATE)).get(Calendar.DAY_OF_MONTH));
		toDate.set(Calendar.HOUR_OF_DAY, hour);
		toDate.set(Calendar.MINUTE, minute);
		this.put(TO_DATE, toDate);
	}

	public String getToTime(int formatID) {
		Calendar todate = this.getToDate();
		// Same formatting as getFromTime; throws NullPointerException when no to date is set.
		String hourOfDay = todate.get(Calendar.HOUR_OF_DAY) + "";
		String minutes = todate.get(Calendar.MINUTE) + "";
		if (minutes.length() == 1)
			minutes = "0" + minutes;
		return RentitApplication.CONTEXT.getResources().getString(formatID,
				hourOfDay, minutes);
	}

	/**
	 * Sets the selected driver residency country
	 * 
	 * @param driverCountry
	 */
	public void setDriverCountry(Country driverCountry) {
		this.put(DRIVER_COUNTRY, driverCountry);
	}

	/**
	 * Gets the selected driver residency country
	 * 
	 * @return the driver country to get
	 */
	public Country getDriverCountry() {
		return this.containsKey(DRIVER_COUNTRY) ? (Country) this
				.get(DRIVER_COUNTRY) : null;
	}

	/**
	 * Sets the selected driver age
	 * 
	 * @param ageOfDriver
	 */
	public void setAgeOfDriver(int ageOfDriver) {
		this.put(AGE_OF_DRIVER, ageOfDriver);
	}

	/**
	 * Gets the selected driver age
	 * 
	 * @return the selected driver age, or -1 if not set
	 */
	public int getAgeOfDriver() {
		// Goes through toString, so an Integer or a String of digits both work. Any other text
		// throws NumberFormatException.
		return this.containsKey(AGE_OF_DRIVER) ? Integer.valueOf(
				this.get(AGE_OF_DRIVER).toString()).intValue() : -1;
	}

	/**
	 * Sets the selected car
	 * 
	 * @param car
	 */
	public void setCar(Car car) {
		this.put(CAR, car);
	}

	/**
	 * Gets the selected car
	 * 
	 * @return the car to get
	 */
	public Car getCar() {
		return this.containsKey(CAR) ? (Car) this.get(CAR) : null;
	}

	/**
	 * Sets the driver data
	 * 
	 * @param driver
	 */
	public void setDriver(Driver driver) {
		this.put(DRIVER, driver);
	}

	/**
	 * Gets the driver data
	 * 
	 * @return the driver data to get
	 */
	public Driver getDriver() {
		return this.containsKey(DRIVER) ? (Driver) this.get(DRIVER) : null;
	}

	/**
	 * Sets the booking
	 * 
	 * @param booking
	 */
	public void setBooking(Booking booking) {
		this.put(BOOKING, booking);
	}

	/**
	 * Gets the booking
	 * 
	 * @return the booking to get
	 */
	public Booking getBooking() {
		return this.containsKey(BOOKING) ? (Booking) this.get(BOOKING) : null;
	}

	/**
	 * Sets the flight number
	 * 
	 * @param flightNumber
	 */
	public void setFlightNumber(String flightNumber) {
		this.put(FLIGHT_NUMBER, flightNumber);
	}

	/**
	 * Gets the flight number
	 * 
	 * @return the flight number to get, or an empty string if not set
	 */
	public String getFlightNumber() {
		// A key put with a null value still counts as present, so null can be returned instead of
		// the empty string.
		return this.containsKey(FLIGHT_NUMBER) ? (String) this
				.get(FLIGHT_NUMBER) : "";
	}

	/**
	 * Sets the selected credit card
	 * 
	 * @param creditCard
	 */
	public void setCreditCard(CreditCard creditCard) {
		this.put(CREDIT_CARD, creditCard);
	}

	/**
	 * Gets the selected credit card
	 * 
	 * @return the credit card to get
	 */
	public CreditCard getCreditCard() {
		return this.containsKey(CREDIT_CARD) ? (CreditCard) this
				.get(CREDIT_CARD) : null;
	}
}
