/*
 * Describes a country by numeric id, translated name, two-letter code and untranslated name, each
 * held in a plain field with a getter and a setter.
 */
package com.normezo.rentit.data;

/**
 * Class descripting a Country
 */
public class Country {

	/**
	 * Country-ID
	 */
	private int _ID;

	public int getId() {
		return _ID;
	}

	public void setId(int value) {
		this._ID = value;
	}

	/**
	 * Country-Name (translated)
	 */
	private String NAME;

	public String getName() {
		return NAME;
	}

	public void setName(String value) {
		this.NAME = value;
	}

	/**
	 * Country-Code
	 */
	private String ISO2_CODE;

	public String getISO2Code() {
		return ISO2_CODE;
	}

	public void setISO2Code(String value) {
		this.ISO2_CODE = value;
	}

	/**
	 * Country-Original-Name (not translated)
	 */
	private String ORIGINAL_NAME;

	public String getOriginalName() {
		return ORIGINAL_NAME;
	}

	public void setOriginalName(String value) {
		this.ORIGINAL_NAME = value;
	}

	public Country() {
		super();
	}

	/**
	 * Fills all four fields at once. The no-argument constructor leaves the id at 0 and all three
	 * strings null until the setters are called.
	 */
	public Country(int id, String name, String iso2code, String originalname) {
		this._ID = id;
		this.NAME = name;
		this.ISO2_CODE = iso2code;
		this.ORIGINAL_NAME = originalname;
	}
}
