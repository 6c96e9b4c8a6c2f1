/*
 * Builds a quit confirmation dialog whose quit and cancel buttons both report back to its own
 * onClick. Confirming ends the whole process, while cancelling only closes the dialog.
 */
package com.normezo.rentit.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.normezo.rentit.R;

public class ExitDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public ExitDialog(Context context) {
		super(context);
		setTitle(context.getResources().getString(R.string.quit));
		setMessage(context.getResources().getString(R.string.quit_question));
		setButton(BUTTON_POSITIVE
				, context.getResources().getString(R.string.quit), this);
		setButton(BUTTON_NEGATIVE
				, context.getResources().getString(android.R.string.cancel), this);
	}

	protected ExitDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is one of the BUTTON_ constants registered in the constructor, and any other value
		// is ignored.
		switch (which){
		case BUTTON_POSITIVE:
			System.exit(0);
			break;
		case BUTTON_NEGATIVE:
			dismiss();
			break;
		}
	}

}
