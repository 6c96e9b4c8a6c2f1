/*
 * Holds the app's lookup lists and search results as static lists shared by the whole process.
 * Each list starts empty rather than null, so readers can iterate before any data arrives.
 */
package com.normezo.rentit.app;

import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Country;
import com.normezo.rentit.data.Currency;
import com.normezo.rentit.data.Location;

import java.util.ArrayList;

public class RentData {
	
	public static ArrayList<Country> COUNTRIES = new ArrayList<Country>();
	public static ArrayList<Currency> CURRENCIES = new ArrayList<Currency>();
	public static ArrayList<Country> DRIVER_COUNTRIES = new ArrayList<Country>();
	public static ArrayList<Location> WHITDRAWALS = new ArrayList<Location>();
	public static ArrayList<Location> DELIVERIES = new ArrayList<Location>();
	
	public static ArrayList<Car> CARS = new ArrayList<Car>();
}
