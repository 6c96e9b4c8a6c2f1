/*
 * Holds the data of a finished booking as read-only values: every field is set once by a
 * constructor and is then only exposed through getters. The outer Booking keeps the reservation
 * and booking identifiers, a card charge with its URL, and an Insuranse instance that groups the
 * insurance figures. The Booking constructor stores that instance as passed, so callers build the
 * Insuranse first.
 */
package com.normezo.rentit.data;

import java.net.URL;

public class Booking {

	/**
	 * Groups the insurance terms of a booking. The one-argument constructor leaves currency and
	 * accountID null and both amounts at 0.0, so in that case only the required flag carries
	 * information.
	 */
	public static class Insuranse
 {

		// ATTRIBUTES

		private boolean required;
		private String currency;
		private String accountID;
		private double dailyAmount;
		private double totalCost;

		// GETTERS

		/**
		 * @return the required
		 */
		public boolean isRequired() {
			return required;
		}

		/**
		 * @return the currency
		 */
		public String getCurrency() {
			return currency;
		}

		/**
		 * @return the accountID
		 */
		public String getAccountID() {
			return accountID;
		}

		/**
		 * @return the dailyAmount
		 */
		public double getDailyAmount() {
			return dailyAmount;
		}

		/**
		 * @return the totalCost
		 */
		public double getTotalCost() {
			return totalCost;
		}

		// CONSTRUCTORS

		public Insuranse(boolean required) {
			super();
			this.required = required;
		}

		/**
		 * Stores every value exactly as given. totalCost is not computed from dailyAmount, so the
		 * caller must supply figures that agree with each other.
		 */
		public Insuranse(boolean required, String currency, String accountID,
				double dailyAmount, double totalCost) {
			super();
			this.required = required;
			this.currency = currency;
			this.accountID = accountID;
			this.dailyAmount = dailyAmount;
			this.totalCost = totalCost;
		}
	}

	// ATTRIBUTES

	private String reservationID;
	private String bookingEngine;
	private String BookingID;
	private String BookingCheckCode;
	private double CCCharge;
	private URL CCUrl;
	private Insuranse insurance;

	// GETTERS

	/**
	 * @return the reservationID
	 */
	public String getReservationID() {
		return reservationID;
	}

	/**
	 * @return the bookingEngine
	 */
	public String getBookingEngine() {
		return bookingEngine;
	}

	/**
	 * @return the BookingID
	 */
	public String getBookingID() {
		return BookingID;
	}

	/**
	 * @return the bookingCheckCode
	 */
	public String getBookingCheckCode() {
		return BookingCheckCode;
	}

	/**
	 * @return the cCCharge
	 */
	public double getCCCharge() {
		return CCCharge;
	}

	/**
	 * @return the cCUrl
	 */
	public URL getCCUrl() {
		return CCUrl;
	}

	/**
	 * @return the insurance
	 */
	public Insuranse getInsurance() {
		return insurance;
	}

	// CONSTRUCTORS

	public Booking(String reservationID, String bookingEngine,
			String bookingID, String bookingCheckCode, double cCCharge,
			URL cCUrl, Insuranse insurance) {
		super();
		this.reservationID = reservationID;
		this.bookingEngine = bookingEngine;
		// These fields start with a capital letter, so plain assignment reaches them without a
		// this. prefix; the lower-case parameters do not hide them.
		BookingID = bookingID;
		BookingCheckCode = bookingCheckCode;
		CCCharge = cCCharge;
		CCUrl = cCUrl;
		this.insurance = insurance;
	}

}
