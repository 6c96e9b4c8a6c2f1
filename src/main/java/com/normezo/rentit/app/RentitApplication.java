/*
 * Sets up process-wide state when the app starts: the application context, two asset typefaces and
 * an empty Rent. Language and site choice come from paired resource arrays, where the language at
 * index i matches the site ID at index i. refreshLangVariables must run before
 * checkLanguageChangesAndRefresh, since the check reads CURRENT_LANGUAGE. The last error code, the
 * active activity and the pause and rental-expired flags are kept in statics; setCurrentActivity
 * shows the rental-expired dialog when an activity comes to the front after the flag was set.
 */
package com.normezo.rentit.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Rent;
import com.normezo.rentit.widgets.RentalExpiredDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RentitApplication extends Application {
	
	/**
	 * Last error code from Constants; it starts at NO_ERROR and is only changed through
	 * notifyError.
	 */
	private static int ERROR = Constants.NO_ERROR;
	
	public static Context CONTEXT;
	
	public static HashMap<Integer, String> CAR_CATEGORIES;
	public static int SELECTED_CATEGORY = Constants.ALL_CATEGORIES;
	
	public static ArrayList<Car> FILTERED_CARS;
	
	public static Typeface TYPE_FACE_NORMAL;
	public static Typeface TYPE_FACE_BOLD;
	
	public static String CURRENT_SITEID;
	public static String CURRENT_LANGUAGE;
	
	public static boolean DISPLAY_ONLY_AVAIABLE_CARS = false;
	
	public static Rent RENT;

	private static Context currentActivity;

	private static boolean inPause = false;
	private static boolean rentalExpired = false;
	
	private static String[] AVAILABLE_LANGUAGES;
	private static String[] AVAILABLE_SITEIDS;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// CONTEXT is set first because loadLocalData and other static helpers read resources
		// through it.
		CONTEXT = getApplicationContext();
		TYPE_FACE_NORMAL = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLTStd-Light.otf");
		TYPE_FACE_BOLD = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
		
		//init all  variables
		initializeVariables();
	}

	private void initializeVariables() {
		RENT = new Rent();
	}
	
	/**
	 * Starts from the first language and site ID, then looks for the device country in the
	 * language array. Each match overwrites the choice, so the last matching entry wins; for
	 * example, country GB becomes "UK", and if "UK" appears only at index 2, CURRENT_LANGUAGE
	 * becomes "UK" and the site ID becomes index 2.
	 */
	public static void refreshLangVariables(){
		RentitApplication.loadLocalData();

		RentitApplication.CURRENT_SITEID = RentitApplication.AVAILABLE_SITEIDS[0];
		RentitApplication.CURRENT_LANGUAGE = RentitApplication.AVAILABLE_LANGUAGES[0];
		
		String deviceLanguage = Locale.getDefault().getCountry();
		// Country GB is compared as UK, as in checkLanguageChangesAndRefresh.
		if(deviceLanguage.toUpperCase().contains("GB"))
			deviceLanguage = "UK";
		
		//compare device language with available languages; a locale with no country keeps the first
		for (int i = 0; i < RentitApplication.AVAILABLE_LANGUAGES.length; i++) {
			// CURRENT_LANGUAGE takes the device country string itself, not the array entry, which
			// is what checkLanguageChangesAndRefresh later compares against.
			if(deviceLanguage.length() > 0 && RentitApplication.AVAILABLE_LANGUAGES[i].toUpperCase().contains(deviceLanguage.toUpperCase())){ //device language is available!
				RentitApplication.CURRENT_LANGUAGE = deviceLanguage;
				RentitApplication.CURRENT_SITEID = RentitApplication.AVAILABLE_SITEIDS[i];
			}
		}
	}
	
	
	/**
	 * Returns true only when the device country is not found in CURRENT_LANGUAGE, after refreshing
	 * the choice; an empty country is always found, so it never triggers a refresh.
	 */
	public static boolean checkLanguageChangesAndRefresh(){
		boolean refresh = false;
		String deviceLanguage = Locale.getDefault().getCountry();
		if(deviceLanguage.toUpperCase().contains("GB"))
			deviceLanguage = "UK";

		if(!CURRENT_LANGUAGE.contains(deviceLanguage.toUpperCase())){
			refreshLangVariables();
			refresh = true;
		}
		return refresh;
	}
	
	public static void loadLocalData(){
		RentitApplication.AVAILABLE_LANGUAGES = RentitApplication.CONTEXT.getResources().getStringArray(R.array.available_languages);
		RentitApplication.AVAILABLE_SITEIDS = RentitApplication.CONTEXT.getResources().getStringArray(R.array.siteids);
		
		// The resource string must be a whole number, or Integer.valueOf throws; any value other
		// than 0 or 1 leaves the flag as it was.
		int displayOnlyAvailableCars = Integer.valueOf(RentitApplication.CONTEXT.getResources().getString(R.string.display_only_available_cars));
		switch(displayOnlyAvailableCars){
		case 0:
			RentitApplication.DISPLAY_ONLY_AVAIABLE_CARS = false;
			break;
		case 1:
			RentitApplication.DISPLAY_ONLY_AVAIABLE_CARS = true;
			break;
		}
	}
	
	/**
	 * Walks the view tree by recursion: each ViewGroup recurses into its children, and any leaf
	 * TextView, which includes Button and EditText, gets TYPE_FACE_NORMAL. An exception is printed
	 * and the rest of that subtree is skipped.
	 */
	public static void overrideAllTypefaces(View v) {
		try {
			if(v instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) v;
				
				for(int i =0; i<vg.getChildCount(); i++){
					View child = vg.getChildAt(i);
					overrideAllTypefaces(child);
				}
			}else if( v instanceof TextView){
				((TextView)v).setTypeface(TYPE_FACE_NORMAL);
			}else if( v instanceof Button){
				((Button)v).setTypeface(TYPE_FACE_NORMAL);
			}else if( v instanceof EditText){
				((EditText)v).setTypeface(TYPE_FACE_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}   
	
	public static void notifyError(int value){
		ERROR = value;
	}
	
	public static int getError(){
		return ERROR;
	}
	
	/**
	 * Called as an activity comes to the front: it stores the context for the rental-expired
	 * dialog, shows the dialog if expiry was flagged meanwhile, and then clears the pause flag.
	 */
	public static void setCurrentActivity(Context context){
		currentActivity = context;

		if(isRentalExpired()){
			notifyRentalExpired();
		}
		inPause = false;
	}
	
	public static void notifyRentalExpired() {
		Log.d(Constants._TAG, "notify rental expired");
		// The flag is cleared before showing the dialog, so each expiry shows the dialog once.
		setRentalExpired(false);
		
		// The dialog is built on the last activity passed to setCurrentActivity, so that must have
		// been called before.
		RentalExpiredDialog rentalExpiredDialog = new RentalExpiredDialog(currentActivity);
		rentalExpiredDialog.show();
	}
	
	public static boolean isInPause() {
		return inPause;
	}
	
	public static void setInPause(boolean inPause) {
		RentitApplication.inPause = inPause;
	}
	
	public static boolean isRentalExpired() {
		return rentalExpired;
	}
	
	public static void setRentalExpired(boolean rentalExpired) {
		RentitApplication.rentalExpired = rentalExpired;
		// Only a true value is logged; clearing the flag is silent.
		if(rentalExpired)
			Log.d(Constants._TAG, "rental expired");
	}
}
