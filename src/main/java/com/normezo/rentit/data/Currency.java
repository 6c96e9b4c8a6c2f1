/*
 * Pairs a currency id string with its display name. The no-argument constructor leaves both null
 * until setId and setName are called.
 */
package com.normezo.rentit.data;

/**
 * Class descripting a Currency
 */
public class Currency {

	/**
	 * Currency-ID
	 */
	private String _ID;

	public String getId() {
		return _ID;
	}

	public void setId(String value) {
		this._ID = value;
	}

	/**
	 * Currency-Name
	 */
	private String NAME;

	public String getName() {
		return NAME;
	}

	public void setName(String value) {
		this.NAME = value;
	}

	public Currency() {
		super();
	}

	public Currency(String id, String name) {
		this._ID = id;
		this.NAME = name;
	}
}
