/*
 * Plain holder for one driver's details: names, birthplace, birthday, phone, email, age and
 * country of residence. Each value is stored and read through its own setter and getter, except
 * age, which has only a setter. Nothing is checked on the way in, so any value, null included, is
 * kept as given.
 */
package com.normezo.rentit.data;

import java.util.Calendar;

/**
 * Class descripting a Driver
 */
public class Driver {

	/**
	 * Driver-Name
	 */
	private String NAME;

	public String getName() {
		return NAME;
	}

	public void setName(String value) {
		this.NAME = value;
	}

	/**
	 * Driver-Surname
	 */
	private String SURNAME;

	public String getSurname() {
		return SURNAME;
	}

	public void setSurname(String value) {
		this.SURNAME = value;
	}

	/**
	 * Driver-Birthplace
	 */
	private String BIRTHPLACE;

	public String getBirthplace() {
		return BIRTHPLACE;
	}

	public void setBirthplace(String value) {
		this.BIRTHPLACE = value;
	}

	/**
	 * Driver-Birthday
	 */
	private Calendar BIRTHDAY;

	/**
	 * Returns the stored Calendar itself, so a caller that changes it changes the driver's
	 * birthday too.
	 */
	public Calendar getBirthday() {
		return BIRTHDAY;
	}

	public void setBirthday(Calendar value) {
		this.BIRTHDAY = value;
	}

	/**
	 * Driver-Phone
	 */
	private String PHONE;

	public String getPhone() {
		return PHONE;
	}

	public void setPhone(String value) {
		this.PHONE = value;
	}

	/**
	 * Driver-Email
	 */
	private String EMAIL;

	public String getEmail() {
		return EMAIL;
	}

	public void setEmail(String value) {
		this.EMAIL = value;
	}

	/**
	 * Driver-Age
	 */
	private int AGE;

	/**
	 * Stored as given, with no range check.
	 */
	public void setAge(int value) {
		this.AGE = value;
	}

	/**
	 * Driver-Country (of residence)
	 */
	private Country COUNTRY;

	public Country getCountry() {
		return COUNTRY;
	}

	public void setCountry(Country value) {
		this.COUNTRY = value;
	}

	/**
	 * Every field starts unset: the objects are null and the age is 0.
	 */
	public Driver() {
		super();
	}
}
