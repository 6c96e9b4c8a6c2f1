/*
 * Shows an animated splash while DataManager.refreshAllData runs on a background task, then opens
 * ResearchActivity and finishes on success. On failure it toasts the server or connection error
 * read from the shared error code and ends the process after 3000 ms. Without a connection at
 * start it shows InternetDialog; each onActivityResult call checks the connection again and either
 * starts a new load task or shows the dialog again.
 */
package com.normezo.rentit.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.utils.DataManager;
import com.normezo.rentit.utils.NetworkManager;
import com.normezo.rentit.widgets.InternetDialog;

public class SplashScreenActivity extends Activity {
	
	InternetDialog internetDialog;
	AnimationDrawable animation;
	ImageView imageViewSplashScreen;
	LoadAllDataTask loadAllDataTask;
	Context context = this;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_splash_screen);
		
		TextView textViewTitle = (TextView) findViewById(R.id.textViewName);
		if (textViewTitle == null)
			Log.e(Constants._TAG, "textViewTitle is null");
		
		if (RentitApplication.TYPE_FACE_BOLD == null)
			Log.e(Constants._TAG, "RentitApplication.TYPE_FACE_BOLD is null");
		
		textViewTitle.setTypeface(RentitApplication.TYPE_FACE_BOLD);

		imageViewSplashScreen = (ImageView) findViewById(R.id.imageViewSplashScreen);
		imageViewSplashScreen.setImageResource(R.anim.loading_anim);
		animation = (AnimationDrawable) imageViewSplashScreen.getDrawable();
		
		internetDialog = new InternetDialog(this);
		
		// A task runs only once, so onActivityResult makes a new one for each new attempt.
		loadAllDataTask = new LoadAllDataTask();
               
		if (NetworkManager.isConnectedToInternet())
			loadAllDataTask.execute();
		else
			internetDialog.show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onResume() {
		// The animation starts on every resume and stops in onPause; the start is posted to the
		// view's queue rather than run here.
		imageViewSplashScreen.post(new Runnable() {
			public void run() {
				if (animation != null)
					animation.start();
			}
		});
		
		RentitApplication.setCurrentActivity(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Sets the shared pause flag before the activity leaves the foreground.
		RentitApplication.setInPause(true);
		animation.stop();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (loadAllDataTask != null) {
			// cancel(false) lets doInBackground finish but skips onPostExecute, so no navigation
			// or process exit follows a destroyed splash.
			loadAllDataTask.cancel(false);
		}
		super.onDestroy();
	}

	private class LoadAllDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Resets the shared error code so getError in onPostExecute reflects only this
			// refresh.
			RentitApplication.notifyError(Constants.NO_ERROR);
			
			if (DataManager.refreshAllData())
				return true;
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent(getBaseContext(),
						ResearchActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack once the next screen starts.
				finish();
			} else {
				// Any other code shows no toast, but the app still exits.
				switch (RentitApplication.getError()) {
				case Constants.SERVER_ERROR:
					Log.e(Constants._TAG, "SERVER ERROR");
					Toast.makeText(getBaseContext(),
							getResources().getString(R.string.toast_server_error),
							Toast.LENGTH_LONG).show();
					break;
				case Constants.CONNECTION_ERROR:
					Log.e(Constants._TAG, "CONNECTION ERROR");
					Toast.makeText(
							getBaseContext(),
							getResources()
									.getString(R.string.toast_connection_error),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;

				}
				// close the application after a short delay
				Handler h = new Handler();
				// After 3000 ms the activity finishes and System.exit(0) ends the whole process.
				h.postDelayed(new Runnable() {
					public void run() {
						finish();
						System.exit(0);
					}
				}, 3000);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result, regardless of request or result code.
		if (NetworkManager.isConnectedToInternet())
			(loadAllDataTask = new LoadAllDataTask()).execute();
		else
			internetDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back ends the whole process, not just this activity.
		System.exit(0);
	}
	

}
