/*
 * Shows the outcome of a payment: onCreate builds a Payment from the launching intent's "type",
 * "voucherUrl" and "state" extras and chooses the success or failure layout from the state text.
 * The matching initialize method looks up that layout's views, applies the shared application
 * typeface and registers this activity as click listener, so one onClick serves the buttons of
 * both layouts. The voucher button opens the voucher URL in an external viewer. The failure
 * buttons either return to the previous screen or go back to the search flow. Analytics tracking
 * brackets the visible lifetime in onStart and onStop.
 */
package com.normezo.rentit.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Payment;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.widgets.NetworkActivity;

public class VoucherActivity extends NetworkActivity implements View.OnClickListener{

	/**
	 * Built once in onCreate and read again by onClick, which needs its type and voucher URL.
	 */
	Payment payment;
	
	/*
	 * UI di completamenti positivi
	 */
	TextView textViewConfirmation;
	TextView textViewCongratulation;
	TextView textViewCheckBookingDetails;
	TextView textViewEmail;
	Button buttonVoucher;
	
	/*
	 * UI di completamenti negativi
	 */
	TextView textViewError;
	TextView textViewMessage; 
	Button buttonCheckData; 
	Button buttonNewBooking; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTitle( getResources().getString(R.string.title_activity_voucher) );
		super.onCreate(savedInstanceState);
	   
		// The launching screen supplies these three string extras, passed in the order type,
		// voucher URL, state; the state is then matched by substring, not equality.
		payment = new Payment(getIntent().getStringExtra("type"), getIntent().getStringExtra("voucherUrl"), getIntent().getStringExtra("state"));
		
		// Any state text that includes the OK marker counts as success; if the state includes
		// neither marker, no layout is set and neither initialize method runs.
		if (payment.getState().contains(Payment.PAYMENT_OK)){
			setContentView(R.layout.activity_voucher_ok);
			initializeOkUI();
		}
		
		else if (payment.getState().contains(Payment.PAYMENT_KO)){
			setContentView(R.layout.activity_voucher_ko);
			initializeKoUI();		
		}		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so the analytics session covers the time the screen
	    // is visible.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // The shared main menu is inflated; returning true makes it show.
	    inflater.inflate(R.menu.main_menu, menu);
	    
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Only the settings item is handled here; every other item falls through to the
	        // superclass.
	        case R.id.settings:
	            startActivity(new Intent(this,Settings.class));
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private void initializeOkUI(){
		textViewConfirmation = (TextView) findViewById(R.id.textViewConfirmation);
		textViewConfirmation.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		textViewCongratulation = (TextView) findViewById(R.id.textViewCongratulation);
		textViewCongratulation.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewCheckBookingDetails = (TextView) findViewById(R.id.textViewCheckBookingDetails);
		textViewCheckBookingDetails.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewEmail = (TextView) findViewById(R.id.textViewEmail);
		textViewEmail.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		// The email is read from the booking held in application-wide state, so that driver must
		// be set before this screen opens.
		textViewEmail.setText(RentitApplication.RENT.getDriver().getEmail());
		buttonVoucher = (Button) findViewById(R.id.buttonVoucher);		
		buttonVoucher.setOnClickListener(this);
		buttonVoucher.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
	}
	
	private void initializeKoUI(){
		TextView textViewError = (TextView) findViewById(R.id.textViewError);
		textViewError.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		textViewMessage.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
	
		Button buttonCheckData = (Button) findViewById(R.id.buttonCheckData);
		buttonCheckData.setOnClickListener(this);
		buttonCheckData.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		
		Button buttonNewBooking = (Button) findViewById(R.id.buttonNewBooking);
		buttonNewBooking.setOnClickListener(this);
		buttonNewBooking.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonVoucher:
			// Payment types are tested by substring; a type containing none of the three markers
			// leaves the click with no effect.
			if (payment.getType().contains(Payment.TYPE_CT) || payment.getType().contains(Payment.TYPE_EC)){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payment.getVoucherUrl()));
				startActivity(browserIntent); 
			}
			else if (payment.getType().contains(Payment.TYPE_RI)){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payment.getVoucherUrl()));
				startActivity(browserIntent); 
			}
			break;
			
		case R.id.buttonCheckData:
			finish(); //chiudo l'activity
			break;
			
		case R.id.buttonNewBooking:
			// With CLEAR_TOP, if a ResearchActivity is already in the back stack, every activity
			// above it is finished and it is brought forward instead of a new one stacking on top.
			Intent intent = new Intent(this, ResearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;	
			
		default:
			break;
		}	
	}
}
