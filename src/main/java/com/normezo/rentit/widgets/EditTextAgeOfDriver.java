/*
 * Limits a driver's age typed into an EditText: a lone 0 and the two-digit values 10 to 18 are
 * undone as they are typed. Enter or Back with fewer than two digits keeps or clears the entry.
 */
package com.normezo.rentit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextAgeOfDriver extends EditText {

	Context context;

	public EditTextAgeOfDriver(Context context) {
		super(context);
		this.context = context;
		init();

	}

	public EditTextAgeOfDriver(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EditTextAgeOfDriver(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lenghtBefore,
			int lengthAfter) {
		// Only a single "0" matches. The setText calls fire onTextChanged again, but "" and "1"
		// match neither branch.
		if ( text.toString().contains("0") && text.length() == 1 ) {
			setText( "");
		} else if ( text.length() == 2 && text.charAt(0) == '1' && Integer.valueOf((text.charAt(1)+"")).intValue() < 9 ) {
			setText( text.charAt(0) + "" );
			setSelection(1);
		}
	}

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Fewer than two characters consumes Enter, so focus and keyboard stay; two or more
			// hides the keyboard.
			if ( getText().toString().length() < 2 ) {
				consumed = true;
			} else {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				clearFocus();
			}
			break;
		default:
			break;
		}
		return consumed;
	}

    @Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if ( event.getAction() == KeyEvent.ACTION_UP ) {
			if ( keyCode == KeyEvent.KEYCODE_BACK ) {
				if ( getText().length() < 2 ) {
					setText("");
					clearFocus();
				}
			}
		}

		// Returning false still lets the input method handle Back.
		return false;
	}

}
