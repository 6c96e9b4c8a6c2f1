/*
 * Shows an alert about a missing network connection that offers Wi-Fi settings or quitting. The
 * context is kept so the button handler can treat it as an Activity, either opening the system
 * Wi-Fi settings screen or finishing that Activity.
 */
package com.normezo.rentit.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.normezo.rentit.R;

public class InternetDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	private Context context;

	public InternetDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(context.getResources().getString(R.string.alert_connection_title));
		setMessage(context.getResources().getString(R.string.alert_connection_body));
		setButton(BUTTON_POSITIVE, context.getResources()
				.getString(R.string.wifi_settings), this);
		setButton(BUTTON_NEGATIVE, context.getResources()
				.getString(R.string.quit), this);
		// Back presses and outside taps cannot dismiss it, so the user must pick one of the two
		// buttons.
		setCancelable(false);
	}

	protected InternetDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected InternetDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		// Request code 0 is passed, so any result is delivered to the hosting Activity's
		// onActivityResult.
		case BUTTON_POSITIVE:
			((Activity) context).startActivityForResult(new Intent(Settings
					.ACTION_WIFI_SETTINGS), 0);
			break;
		case BUTTON_NEGATIVE:
			((Activity) context).finish();
			break;
		}
	}

}
