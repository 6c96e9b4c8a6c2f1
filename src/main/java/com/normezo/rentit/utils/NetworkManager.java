/*
 * Reports whether Wi-Fi or mobile data is connected, using the application context's
 * ConnectivityManager. A null NetworkInfo for a type counts as not connected, and any other
 * network type is ignored.
 */
package com.normezo.rentit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.normezo.rentit.app.RentitApplication;

public class NetworkManager {

	public static boolean isConnectedToInternet() {
		boolean state = false;
		ConnectivityManager connManager = (ConnectivityManager) RentitApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ( (mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected()) ) {
			state = true;
		}
		return state;
	}
	
}
