/*
 * Base Activity for screens that need the network. setContentView puts the stored title into the
 * layout's textView_title with the bold app typeface, so every layout passed to it must contain
 * that view. It checks Wi-Fi and mobile connectivity and can swap in a no-connection or
 * server-error screen. Their tap handlers call overridable hooks, optionally with one int flag,
 * and the class also shows the exit and internet dialogs.
 */
package com.normezo.rentit.widgets;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;

public class NetworkActivity extends Activity {
	
	/**
	 * Flag values a subclass can pass to showConnectionView or showServerErrorView, which hand
	 * them back unchanged to the hook that takes an int.
	 */
	protected final static int METHOD_COUNTRY 		= 0,
							   METHOD_WITHDRAWAL 	= 1,
							   METHOD_ALL		 	= 2;
	
	private String TITLE = "";
	
	protected void setTitle(String title){
		TITLE = title;
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText(TITLE);
		textViewTitle.setTypeface(RentitApplication.TYPE_FACE_BOLD);
	}
	
	/**
	 * True when either Wi-Fi or mobile reports connected. A null NetworkInfo, returned for a type
	 * the device does not support, counts as not connected. It uses the application-wide context,
	 * so no Activity instance is needed.
	 */
	protected static boolean isConnectedToInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) RentitApplication
				.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile
		NetworkInfo mobNwInfo = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// wifi
		NetworkInfo wifiNwInfo = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		return ((wifiNwInfo != null) && wifiNwInfo.isConnected()) ||
				((mobNwInfo != null) && mobNwInfo.isConnected());
	}
	
	protected void showConnectionView(final Integer... flag){
		
		setContentView(R.layout.no_internet_connection);
		
		RelativeLayout clickableLayout = (RelativeLayout) findViewById(R.id.clickableLayoutConnection);
		
		clickableLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the loading state at once and rechecks after 300 ms. On success it calls
				// the hook; otherwise it restores the prompt so the user can tap again.
				findViewById(R.id.progressBarLoadingConnection)
					.setVisibility(View.VISIBLE);

				findViewById(R.id.imageViewBigConnection).setVisibility(View.GONE);
				findViewById(R.id.textViewBodyConnection).setVisibility(View.GONE);
				findViewById(R.id.linearLayoutTapConnection).setVisibility(View.GONE);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(isConnectedToInternet()){
							// Exactly one flag selects the int hook, and no flags or several fall
							// back to the no-argument hook.
							if(flag != null && flag.length == 1)
								onConnectionCameBack(flag[0]);
							else
								onConnectionCameBack();
						}else{
							findViewById(R.id.progressBarLoadingConnection)
								.setVisibility(View.GONE);
							findViewById(R.id.imageViewBigConnection).setVisibility(View.VISIBLE);
							findViewById(R.id.textViewBodyConnection).setVisibility(View.VISIBLE);
							findViewById(R.id.linearLayoutTapConnection).setVisibility(View.VISIBLE);
						}
					}
				}, 300);
			}
		});
		

	}
	
	protected void showServerErrorView(final Integer... flag){
		setContentView(R.layout.server_error);
		
		RelativeLayout clickableLayout = (RelativeLayout) findViewById(R.id.clickableLayoutServer);
		
		clickableLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same flag rule as the connection screen, but the retry hook runs immediately
				// without a connectivity check.
				if(flag != null && flag.length == 1)
					onRetryingServerConnection(flag[0]);
				else
					onRetryingServerConnection();
			}
		});
	};
	
	/**
	 * Empty by default, so a subclass overrides the variant that matches how it called the show
	 * method.
	 */
	protected void onConnectionCameBack(int FLAG){};
	protected void onConnectionCameBack(){};
	
	protected void onRetryingServerConnection(int FLAG){};
	protected void onRetryingServerConnection(){};
	
	protected void showExitDialog(){
		ExitDialog exitDialog = new ExitDialog(this);
		exitDialog.show();
	}
	
	protected void showInternetDialog(){
		InternetDialog internetDialog = new InternetDialog(this);
		internetDialog.show();
	}
	
	
}
