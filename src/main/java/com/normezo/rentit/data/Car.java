package com.normezo.rentit.data;

import android.graphics.Bitmap;

import java.net.URL;
import java.util.HashMap;

/**
 * class for rental cars
 */
public class Car {

	/**
	 * Plain mutable holder with no explicit constructor. Each field keeps its Java default (false,
	 * 0, 0.0 or null) until its setter is called.
	 */
	private boolean availability;

	/**
	 * @return the availability
	 */
	public boolean isAvailability() {
		return availability;
	}

	private String typeName;

	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @param typeName
	 *            the typeName to set
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	private String vehicleName;

	/**
	 * @return the vehicleName
	 */
	public String getVehicleName() {
		return vehicleName;
	}

	/**
	 * @param vehicleName
	 *            the vehicleName to set
	 */
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	private Currency currency;

	/**
	 * @return the currency
	 */
	public Currency getCurrency() {
		return currency;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	private String rateID;

	/**
	 * @return the rateID
	 */
	public String getRateID() {
		return rateID;
	}

	/**
	 * @param rateID
	 *            the rateID to set
	 */
	public void setRateID(String rateID) {
		this.rateID = rateID;
	}
	
	private String rateTS;

	/**
	 * @return the rateTS
	 */
	public String getRateTS() {
		return rateTS;
	}

	/**
	 * @param rateTS the rateTS to set
	 */
	public void setRateTS(String rateTS) {
		this.rateTS = rateTS;
	}

	private String requestID;

	/**
	 * @return the requestID
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * @param requestID
	 *            the requestID to set
	 */
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	private String bookingEngine;

	/**
	 * @return the bookingEngine
	 */
	public String getBookingEngine() {
		return bookingEngine;
	}

	/**
	 * @param bookingEngine
	 *            the bookingEngine to set
	 */
	public void setBookingEngine(String bookingEngine) {
		this.bookingEngine = bookingEngine;
	}

	private String VALStatusName;

	/**
	 * @return the VALStatusName
	 */
	public String getVALStatusName() {
		return VALStatusName;
	}

	/**
	 * @param VALStatusName
	 *            the VALStatusName to set
	 */
	public void setVALStatusName(String VALStatusName) {
		this.VALStatusName = VALStatusName;
	}

	private String locationTypeName;

	/**
	 * @return the locationTypeName
	 */
	public String getLocationTypeName() {
		return locationTypeName;
	}

	/**
	 * @param locationTypeName
	 *            the locationTypeName to set
	 */
	public void setLocationTypeName(String locationTypeName) {
		this.locationTypeName = locationTypeName;
	}

	/**
	 * Counts are stored as given, and negative values are not rejected.
	 */
	private int adults;

	/**
	 * @return the adults
	 */
	public int getAdults() {
		return adults;
	}

	/**
	 * @param adults
	 *            the adults to set
	 */
	public void setAdults(int adults) {
		this.adults = adults;
	}

	private int childrens;

	/**
	 * @return the childrens
	 */
	public int getChildrens() {
		return this.childrens;
	}

	/**
	 * @param childrens
	 *            the childrens to set
	 */
	public void setChildrens(int childrens) {
		this.childrens = childrens;
	}

	private int luggages;

	/**
	 * @return the luggages
	 */
	public int getLuggages() {
		return this.luggages;
	}

	/**
	 * @param luggages
	 *            the luggages to set
	 */
	public void setLuggages(int luggages) {
		this.luggages = luggages;
	}

	private int kmDay;

	/**
	 * @return the kmDay
	 */
	public int getKmDay() {
		return kmDay;
	}

	/**
	 * @param kmDay
	 *            the kmDay to set
	 */
	public void setKmDay(int kmDay) {
		this.kmDay = kmDay;
	}

	private int VALStatusID;

	/**
	 * @return the VALStatusID
	 */
	public int getVALStatusID() {
		return this.VALStatusID;
	}

	/**
	 * @param VALStatusID
	 *            the VALStatusID to set
	 */
	public void setVALStatusID(int VALStatusID) {
		this.VALStatusID = VALStatusID;
	}

	private int locationTypeID;

	/**
	 * @return the locationTypeID
	 */
	public int getLocationTypeID() {
		return locationTypeID;
	}

	/**
	 * @param locationTypeID
	 *            the locationTypeID to set
	 */
	public void setLocationTypeID(int locationTypeID) {
		this.locationTypeID = locationTypeID;
	}

	private Bitmap icon;

	/**
	 * @return the icon
	 */
	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(Bitmap icon) {
		// Bitmaps are held by reference and stay in memory as long as this car is reachable.
		this.icon = icon;
	}

	private Bitmap supplierPhoto;

	/**
	 * @return the supplier_photo
	 */
	public Bitmap getSupplierPhoto() {
		return this.supplierPhoto;
	}

	/**
	 * @param supplier_photo
	 *            the supplier_photo to set
	 */
	public void setSupplierPhoto(Bitmap supplier_photo) {
		this.supplierPhoto = supplier_photo;
	}

	/**
	 * Each URL is stored as given. Building it, and handling MalformedURLException, is left to the
	 * caller.
	 */
	private URL bookUrl;

	/**
	 * @return the bookUrl
	 */
	public URL getBookUrl() {
		return this.bookUrl;
	}

	/**
	 * @param bookUrl
	 *            the bookUrl to set
	 */
	public void setBookUrl(URL bookUrl) {
		this.bookUrl = bookUrl;
	}

	private URL xmlUrl;

	/**
	 * @return the xmlUrl
	 */
	public URL getXmlUrl() {
		return this.xmlUrl;
	}

	/**
	 * @param xmlUrl
	 *            the xmlUrl to set
	 */
	public void setXmlUrl(URL xmlUrl) {
		this.xmlUrl = xmlUrl;
	}

	private URL termsUrl;

	/**
	 * @return the termsUrl
	 */
	public URL getTermsUrl() {
		return this.termsUrl;
	}

	/**
	 * @param termsUrl
	 *            the termsUrl to set
	 */
	public void setTermsUrl(URL termsUrl) {
		this.termsUrl = termsUrl;
	}

	private double amount;

	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Kept apart from amount; this class never adds the two together.
	 */
	private double CCCharge;

	/**
	 * @return the cCCharge
	 */
	public double getCCCharge() {
		return CCCharge;
	}

	/**
	 * @param cCCharge
	 *            the cCCharge to set
	 */
	public void setCCCharge(double cCCharge) {
		CCCharge = cCCharge;
	}

	/**
	 * The map reference is stored and returned as it is, so changes made through it by any holder
	 * show up in this car.
	 */
	private HashMap<Integer, String> typeGroups;

	/**
	 * @return the typeGroups
	 */
	public HashMap<Integer, String> getTypeGroups() {
		return typeGroups;
	}

	/**
	 * @param typeGroups
	 *            the typeGroups to set
	 */
	public void setTypeGroups(HashMap<Integer, String> typeGroups) {
		this.typeGroups = typeGroups;
	}
	
	 private boolean automatic;
	 
	 private boolean airConditioning;

	/**
	 * @param availability the availability to set
	 */
	public void setAvailability(boolean availability) {
		this.availability = availability;
	}
	
	/**
	 * @return the automatic
	 */
	public boolean isAutomatic() {
		return automatic;
	}

	/**
	 * @param automatic the automatic to set
	 */
	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	/**
	 * @return the airConditioning
	 */
	public boolean isAirConditioning() {
		return airConditioning;
	}

	/**
	 * @param airConditioning the airConditioning to set
	 */
	public void setAirConditioning(boolean airConditioning) {
		this.airConditioning = airConditioning;
	}

	private boolean outOfHour;

	/**
	 * @return the outOfHour
	 */
	public boolean isOutOfHour() {
		return outOfHour;
	}

	/**
	 * @param outOfHour
	 *            the outOfHour to set
	 */
	public void setOutOfHour(boolean outOfHour) {
		this.outOfHour = outOfHour;
	}

	private boolean unlimitedMileage;

	/**
	 * @return the unlimitedMileage
	 */
	public boolean isUnlimitedMileage() {
		return unlimitedMileage;
	}

	/**
	 * @param unlimitedMileage
	 *            the unlimitedMileage to set
	 */
	public void setUnlimitedMileage(boolean unlimitedMileage) {
		this.unlimitedMileage = unlimitedMileage;
	}

	private String typeID;

	/**
	 * @return the typeID
	 */
	public String getTypeID() {
		return typeID;
	}

	/**
	 * @param typeID
	 *            the typeID to set
	 */
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	
	private URL termsUrlHtml;

	/**
	 * @return the termsUrlHtml
	 */
	public URL getTermsUrlHtml() {
		return termsUrlHtml;
	}

	/**
	 * @param termsUrlHtml the termsUrlHtml to set
	 */
	public void setTermsUrlHtml(URL termsUrlHtml) {
		this.termsUrlHtml = termsUrlHtml;
	}
	
	/**
	 * @return the insuranceCurrency
	 */
	public String getInsuranceCurrency() {
		return insuranceCurrency;
	}

	/**
	 * @param insuranceCurrency the insuranceCurrency to set
	 */
	public void setInsuranceCurrency(String insuranceCurrency) {
		this.insuranceCurrency = insuranceCurrency;
	}

	/**
	 * @return the insuranceTermUrl
	 */
	public URL getInsuranceTermUrl() {
		return insuranceTermUrl;
	}

	/**
	 * @param insuranceTermUrl the insuranceTermUrl to set
	 */
	public void setInsuranceTermUrl(URL insuranceTermUrl) {
		this.insuranceTermUrl = insuranceTermUrl;
	}

	/**
	 * Insurance values are kept as separate fields here rather than in a Booking.Insuranse. The
	 * currency is a plain String, unlike the Currency object used for the rental price.
	 */
	private String insuranceCurrency;
	
	/**
	 * @return the insuranceAccountId
	 */
	public int getInsuranceAccountId() {
		return insuranceAccountId;
	}

	/**
	 * @param insuranceAccountId the insuranceAccountId to set
	 */
	public void setInsuranceAccountId(int insuranceAccountId) {
		this.insuranceAccountId = insuranceAccountId;
	}

	/**
	 * @return the insuranceDailyAmount
	 */
	public double getInsuranceDailyAmount() {
		return insuranceDailyAmount;
	}

	/**
	 * @param insuranceDailyAmount the insuranceDailyAmount to set
	 */
	public void setInsuranceDailyAmount(double insuranceDailyAmount) {
		this.insuranceDailyAmount = insuranceDailyAmount;
	}

	/**
	 * @return the insuranceTotalCost
	 */
	public double getInsuranceTotalCost() {
		return insuranceTotalCost;
	}

	/**
	 * @param insuranceTotalCost the insuranceTotalCost to set
	 */
	public void setInsuranceTotalCost(double insuranceTotalCost) {
		this.insuranceTotalCost = insuranceTotalCost;
	}

	private URL insuranceTermUrl;
	
	/**
	 * Held as an int, while Booking.Insuranse keeps its account id as a String, so values must be
	 * converted between the two.
	 */
	private int insuranceAccountId;
	
	private double insuranceDailyAmount;
	
	private double insuranceTotalCost;

	/**
	 * Formats the price with a comma and two (truncated) decimals, prefixed
	 * by the currency id when it is not empty.
	 */
	public static String getFormattedPrice(String currencyId, double price) {
		// String concatenation uses Double.toString, which writes a point for every finite value.
		// For example, 12.5 becomes "12.5" and 12.0 becomes "12.0".
		String priceStr = "" + price;
		// NaN and the infinities print without a point and take the else branch, giving for
		// example "NaN,00".
		if (priceStr.contains(".")) {
			// The point is put in a character class because a bare "." in a regular expression
			// would match any character.
			String[] priceParts = priceStr.split("[.]");
			// A single decimal is padded, so "12.5" gives "12,50".
			if (priceParts[1].length() == 1) {
				priceParts[1] += "0";
			} else if (priceParts[1].length() > 2) {
				// Extra decimals are cut, not rounded: 9.999 gives "9,99" and 0.125 gives "0,12".
				priceParts[1] = priceParts[1].substring(0, 2);
			}
			// The integer part keeps its sign, so -3.5 gives "-3,50".
			priceStr = priceParts[0] + "," + priceParts[1];
		} else
			priceStr += ",00";
		// currencyId must not be null, or length() throws. An empty id leaves the bare number;
		// otherwise "EUR" with 12.5 gives "EUR 12,50".
		if (currencyId.length() > 0)
			priceStr = currencyId + " " + priceStr;
		return priceStr;
	}
}
