/*
 * Describes a pick-up or drop-off place by id, name, city and map coordinates, each held in a
 * plain field with a getter and a setter.
 */
package com.normezo.rentit.data;

/**
 * Class descripting a Location
 */
public class Location {

	/**
	 * Location-ID
	 */
	private String _ID;

	public String getID() {
		return _ID;
	}

	public void setID(String locationID) {
		this._ID = locationID;
	}

	/**
	 * Location-Name
	 */
	private String NAME;

	public String getName() {
		return NAME;
	}

	public void setName(String locationName) {
		this.NAME = locationName;
	}

	/**
	 * Location-City
	 */
	private String CITY;

	public String getCity() {
		return CITY;
	}

	public void setCity(String city) {
		this.CITY = city;
	}

	/**
	 * Location-Latitude
	 */
	private double LATITUDE;

	public double getLatitude() {
		return LATITUDE;
	}

	public void setLatitude(double latitude) {
		this.LATITUDE = latitude;
	}

	/**
	 * Location-Longitude
	 */
	private double LONGITUDE;

	public double getLongitude() {
		return LONGITUDE;
	}

	public void setLongitude(double longitude) {
		this.LONGITUDE = longitude;
	}

	public Location() {
		super();
	}

	/**
	 * Takes longitude before latitude, the reverse of the usual latitude-then-longitude order, so
	 * callers must keep to this order. The values are routed through the setters instead of being
	 * written to the fields directly.
	 */
	public Location(String locationID, String locationName, String city,
			double longitude, double latitude) {
		this.setID(locationID);
		this.setName(locationName);
		this.setCity(city);
		this.setLongitude(longitude);
		this.setLatitude(latitude);
	}
}
