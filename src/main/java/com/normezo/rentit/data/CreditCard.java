package com.normezo.rentit.data;

/**
 * Class holding the credit card data.
 */
public class CreditCard {

	// CONSTANTS

	/**
	 * Credit Card Type - MasterCard
	 */
	public static final String TYPE_MASTERCARD = "MC";
	/**
	 * Credit Card Type - Visa
	 */
	public static final String TYPE_VISA = "VI";

	// ATTRIBUTES

	private String type;
	/**
	 * Number and CCV code are Strings, so leading zeros are kept.
	 */
	private String number;
	private String CCVCode;
	private String cardHolder;
	/**
	 * Expiry year and month are stored as given, with no range check; their numbering is up to the
	 * caller.
	 */
	private int expirationYear;
	private int expirationMonth;

	// GETTERS
	/**
	 * 
	 * @return the credit card type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @return the credit card number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * 
	 * @return the credit card ccv code
	 */
	public String getCCVCode() {
		return CCVCode;
	}

	/**
	 * 
	 * @return the credit card owner
	 */
	public String getCardHolder() {
		return cardHolder;
	}

	/**
	 * 
	 * @return the credit card year of expiration
	 */
	public int getExpirationYear() {
		return expirationYear;
	}

	/**
	 * 
	 * @return the credit card month of expiration
	 */
	public int getExpirationMonth() {
		return expirationMonth;
	}

	// CONSTRUCTORS

	public CreditCard(String type, String number, String cCVCode,
			String cardHolder, int expirationYear, int expirationMonth) {
		// Every value is set only here, since the class has no setters.
		super();
		this.type = type;
		this.number = number;
		CCVCode = cCVCode;
		this.cardHolder = cardHolder;
		this.expirationYear = expirationYear;
		this.expirationMonth = expirationMonth;
	}

}
