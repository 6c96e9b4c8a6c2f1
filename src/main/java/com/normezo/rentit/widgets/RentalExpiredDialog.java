/*
 * Shows a notice that the rental has expired, with a single OK button. Pressing it starts the car
 * selection screen with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, the ones
 * above it are closed and the user returns to it.
 */
package com.normezo.rentit.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.normezo.rentit.R;
import com.normezo.rentit.screens.SelectCarActivity;

public class RentalExpiredDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	private Context context;

	public RentalExpiredDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(context.getResources().getString(R.string.rental_expired_dialog_title));
		setMessage(context.getResources().getString(R.string.rental_expired_dialog_body));
		setButton(BUTTON_POSITIVE, context.getResources()
				.getString(android.R.string.ok), this);
		// Back presses and outside taps do nothing, so the only way out is OK, which always leads
		// to car selection.
		setCancelable(false);
	}

	protected RentalExpiredDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected RentalExpiredDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		case BUTTON_POSITIVE:
			Intent intent = new Intent(context, SelectCarActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			break;
		}
	}

}
