/*
 * Builds request URLs for the rental service from string resources and hands each one to
 * XmlParser, which fetches it and returns the parsed result. The URLs are filled with the current
 * language and site id from RentitApplication. Most of them also use the booking state kept in
 * RentitApplication.RENT, such as the chosen country, locations, dates, car and driver. Every
 * request method calls initialize() first. getDriverId needs the id returned by getUserId, and
 * booking needs both ids, so these three run in that order. downloadBitmap stands apart: it reads
 * an image straight over HttpURLConnection.
 */
package com.normezo.rentit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.normezo.rentit.R;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Booking;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Country;
import com.normezo.rentit.data.Currency;
import com.normezo.rentit.data.Driver;
import com.normezo.rentit.data.Location;
import com.normezo.rentit.utils.calendar.CalendarManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ServerDialer {
    
    /**
     * Calls refreshLangVariables only while the language or the site id is still null; once both
     * are non-null, nothing here refreshes them.
     */
    private static void initialize() {
        if (RentitApplication.CURRENT_LANGUAGE == null || RentitApplication.CURRENT_SITEID == null)
            RentitApplication.refreshLangVariables();
    }
    
    public static ArrayList<Country> loadCountries() {
        ArrayList<Country> countries = null;
        
        initialize();
        
        Log.i(Constants._TAG, "Getting countries...");
        // Placeholders are filled by position: language first, then site id.
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_countries_url, RentitApplication
                .CURRENT_LANGUAGE, RentitApplication.CURRENT_SITEID);
        // A null result is passed on to the caller unchanged; the count is logged only for a
        // non-null list.
        countries = XmlParser.getCoutriesData(url);
        if (countries != null) {
            Log.i(Constants._TAG, "Loaded " + countries.size() + " countries");
        }
        return countries;
    }
    
    public static ArrayList<Currency> loadCurrencies() {
        ArrayList<Currency> currencies = null;
        
        initialize();
        
        Log.i(Constants._TAG, "Getting currencies...");
        // Unlike the country lists, the currency URL takes only the site id and no language.
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_currency_url, RentitApplication
                .CURRENT_SITEID);
        currencies = XmlParser.getCurrenciesData(url);
        if (currencies != null) {
            Log.i(Constants._TAG, "Loaded " + currencies.size() + " currencies");
        }
        
        return currencies;
    }
    
    public static ArrayList<Country> loadDriverCountries() {
        ArrayList<Country> countries = null;
        
        initialize();
        
        Log.i(Constants._TAG, "Getting driver countries...");
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_driver_countries_url, RentitApplication.CURRENT_LANGUAGE, RentitApplication
                .CURRENT_SITEID);
        
        countries = XmlParser.getDriverCoutriesData(url);
        if (countries != null) {
            Log.i(Constants._TAG, "Loaded " + countries.size() + " driver countries");
        }
        
        return countries;
    }
    
    /**
     * Selectors for the TYPE argument of loadLocation.
     */
    public static final int WHITDRAWALS = 0;
    public static final int DELIVERIES = 1;
    
    /**
     * countryID fills the URL in both cases, and locationID only in the DELIVERIES one. For a TYPE
     * other than the two constants, url stays empty and is still passed to XmlParser.
     */
    public static ArrayList<Location> loadLocation(int TYPE, int countryID, String locationID) {
        ArrayList<Location> locations = null;
        
        initialize();
        
        String url = "";
        switch (TYPE) {
            case WHITDRAWALS:
                Log.i(Constants._TAG, "Getting whitdrawals locations...");
                url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_whitdrawals_url,
                        RentitApplication.CURRENT_LANGUAGE, RentitApplication.CURRENT_SITEID, countryID);
                break;
            case DELIVERIES:
                Log.i(Constants._TAG, "Getting deliveries locations...");
                url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_deliveries_url,
                        RentitApplication.CURRENT_LANGUAGE, RentitApplication.CURRENT_SITEID, countryID, locationID);
                break;
        }
        locations = XmlParser.getLocationsData(url);
        if (locations != null) {
            switch (TYPE) {
                case WHITDRAWALS:
                    Log.i(Constants._TAG, "Loaded " + locations.size() + " whitdrawals.");
                    break;
                case DELIVERIES:
                    Log.i(Constants._TAG, "Loaded " + locations.size() + " deliveries.");
                    break;
            }
        }
        return locations;
    }
    
    public static ArrayList<Car> loadCars() {
        ArrayList<Car> cars = null;
        initialize();
        
        Log.i(Constants._TAG, "Getting cars...");
        // Concatenating with "" turns the numeric ids into strings. RENT must already hold a
        // country, withdrawal and delivery location, both dates, a driver country and a currency;
        // any of them being null throws a NullPointerException here or below.
        String countryId = "" + RentitApplication.RENT.getCountry().getId();
        String whitdrawalId = "" + RentitApplication.RENT.getWhitdrawal().getID();
        String deliveryId = "" + RentitApplication.RENT.getDelivery().getID();
        // Calendar months are zero-based, so one is added: a January date has MONTH 0 and is sent
        // as 1.
        String startDate = RentitApplication.CONTEXT.getResources().getString(R.string.unformatted_date, RentitApplication.RENT.getFromDate().get(Calendar.YEAR), RentitApplication.RENT.getFromDate().get(Calendar.MONTH) + 1, RentitApplication.RENT.getFromDate().get(Calendar.DAY_OF_MONTH));
        // getFormattedStringTime zero-pads both parts before filling dot_time, so 9:05 becomes
        // "09" and "05".
        String startTime =  CalendarManager.getFormattedStringTime(RentitApplication.RENT.getFromDate().get(Calendar.HOUR_OF_DAY),
                RentitApplication.RENT.getFromDate().get(Calendar.MINUTE), R.string.dot_time) ;
        String endDate = RentitApplication.CONTEXT.getResources().getString(R.string.unformatted_date, RentitApplication.RENT.getToDate().get(Calendar.YEAR), RentitApplication.RENT.getToDate().get(Calendar.MONTH) + 1, RentitApplication.RENT.getToDate().get(Calendar.DAY_OF_MONTH));
        String endTime =  CalendarManager.getFormattedStringTime(RentitApplication.RENT.getToDate().get(Calendar.HOUR_OF_DAY),
                RentitApplication.RENT.getToDate().get(Calendar.MINUTE), R.string.dot_time) ;
        String driverAge = "" + RentitApplication.RENT.getAgeOfDriver();
        String driverCountry = RentitApplication.RENT.getDriverCountry().getISO2Code();
        String currency = RentitApplication.RENT.getCurrency().getId();
        
        // Twelve placeholders by position: language, site, country, withdrawal, delivery, start
        // date, start time, end date, end time, driver age, driver country ISO2 code, currency id.
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_cars_url, RentitApplication
                .CURRENT_LANGUAGE, RentitApplication.CURRENT_SITEID, countryId, whitdrawalId, deliveryId, startDate,
                startTime, endDate, endTime, driverAge, driverCountry, currency);
        
        cars = XmlParser.getCarsData(url);
        if (cars != null) {
            Log.i(Constants._TAG, "Loaded " + cars.size() + " cars.");
        }
        return cars;
    }
    
    /**
     * Requires the driver of RENT and that driver's country to be set. The fixed literals fill the
     * remaining placeholders of xml_create_user_url by position. What the user typed is encoded for
     * the query.
     */
    public static String getUserId() {
        initialize();
        Log.i(Constants._TAG, "Getting user id...");
        
        // The driver comes from RENT; with no driver set, the calls below throw a
        // NullPointerException.
        Driver driver = RentitApplication.RENT.getDriver();
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_create_user_url, RentitApplication
                .CURRENT_SITEID, Uri.encode(driver.getEmail()), Uri.encode(driver.getSurname()), Uri.encode(driver.getName()), "AAA", "AAA", "00000",
                driver.getCountry().getISO2Code(), RentitApplication.CURRENT_LANGUAGE, "P", "AAAAAA00A00A000A");
        
        return XmlParser.getUserId(url);
    }
    
    public static String getDriverId(String userId) {
        initialize();
        Log.i(Constants._TAG, "Getting driver id...");
        
        Driver driver = RentitApplication.RENT.getDriver();
        // getFormattedStringDate zero-pads month and day, and the month gets one added because
        // Calendar counts from 0. A birthday in March, day 7, gives "03" and "07".
        String birthday = CalendarManager.getFormattedStringDate(driver.getBirthday().get(Calendar.YEAR),
                driver.getBirthday().get(Calendar.MONTH) +1, driver.getBirthday().get(Calendar.DAY_OF_MONTH), R.string.unformatted_date);
        
        // userId is placed in the URL as received, without encoding; the user-typed fields are
        // encoded.
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_create_driver_url, RentitApplication
                .CURRENT_SITEID,  userId, Uri.encode(driver.getSurname()), Uri.encode(driver.getName()), Uri.encode(driver.getBirthplace()), birthday ,
                driver.getCountry().getISO2Code(), Uri.encode(driver.getPhone()), RentitApplication.CURRENT_LANGUAGE);
        
         return XmlParser.getDriverId(url);
    }
    
    public static Booking booking(String userId,String driverId, int insurance, String flightNumber) {
        initialize();
        Log.i(Constants._TAG, "Doing booking request...");
        
        // Rate id, rate timestamp and request id come from the car stored in RENT, so a car must
        // be chosen first. insurance goes in as an int, and the flight number is encoded.
        String url = RentitApplication.CONTEXT.getResources().getString(R.string.xml_booking_url, RentitApplication
                .CURRENT_SITEID, RentitApplication.RENT.getCar().getRateID(), RentitApplication.RENT.getCar().getRateTS(),
                RentitApplication.RENT.getCar().getRequestID(), userId, driverId, RentitApplication.CURRENT_LANGUAGE, 
                insurance, Uri.encode(flightNumber));
        
    return XmlParser.createBooking(url);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    public static HashMap<String, String> requestPayment(Context context, String url) {
        initialize();
        
        Log.i(Constants._TAG, "Doing payment request...");
        
        // The url is used as given, and the returned map is whatever XmlParser.doPayment produces.
        return XmlParser.doPayment(url);
    }
    
    /**
     * Its only method writes the received response string to the log.
     */
    static public class JavaScriptInterface {
        JavaScriptInterface() {
        }
        
        @SuppressWarnings("unused")
        public void sendResponse(String response) {
            Log.i("Rensponse", "Response: " + response);
        }
        
    }
    
    /**
     * Returns null when the connection or the read throws an IOException, and also whenever
     * BitmapFactory cannot decode the stream.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(url);
            // The cast requires an http or https URL; any other scheme makes openConnection return
            // a different type and the cast throws.
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released in finally, so it is closed whether or not the download
            // fails.
            if (conn != null)
                conn.disconnect();
        }
        return bitmap;
    }
    
}
