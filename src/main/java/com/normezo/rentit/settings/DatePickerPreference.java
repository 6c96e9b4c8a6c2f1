/*
 * A dialog preference that edits a date with a DatePicker and persists it as text of the form
 * year-month-day. Building the dialog view loads the stored text into the picker. A positive close
 * copies the picker's values into the Calendar field and persists them, subject to the change
 * listener. The getters read that Calendar.
 */
package com.normezo.rentit.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerPreference extends DialogPreference {
    
	private DatePicker datePicker;
    private Context context;
    /**
     * Starts at the current date and changes only when a stored date is loaded or the dialog is
     * confirmed, so the getters report that value.
     */
    private Calendar date;
    
    public int getYear(){
    	return date.get(Calendar.YEAR);
    }
    
    public int getMonth(){
    	return date.get(Calendar.MONTH);
    }
    
    public int getDay(){
    	return date.get(Calendar.DAY_OF_MONTH);
    }
    
    public DatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        
        date = Calendar.getInstance();
        
        
    }
    
    @Override
    protected View onCreateDialogView() {
    	datePicker = new DatePicker(context);
    	
    	// per nascondere il calendar view, presente su 3.0+
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			datePicker.setCalendarViewShown(false);	
    	
    	// Text without a dash, such as the empty default, leaves the picker at its own initial
    	// date.
    	if (getPersistedString("").contains("-")){
    		String splittedDateString[] = getPersistedString("").split("-");
    		
    		date.set(Calendar.YEAR, Integer.valueOf(splittedDateString[0]));
    		// The month part is zero-based like Calendar.MONTH, so "2020-2-15" sets 15 March 2020.
    		date.set(Calendar.MONTH, Integer.valueOf(splittedDateString[1]));
    		date.set(Calendar.DAY_OF_MONTH, Integer.valueOf(splittedDateString[2]));
    		
    		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    	}
    	

        return datePicker;
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
        	date.set(Calendar.YEAR, datePicker.getYear());
        	date.set(Calendar.MONTH, datePicker.getMonth());
        	date.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        	
        	// For 15 March 2020 the picker returns month 2, giving "2020-2-15"; the month is not
        	// shifted to one-based.
        	String dateString = String.valueOf(date.get(Calendar.YEAR)) + "-" + 
        						String.valueOf(date.get(Calendar.MONTH)) + "-" +
        						String.valueOf(date.get(Calendar.DAY_OF_MONTH));
            
        	
        	// If the listener rejects the value, nothing is persisted, although date already holds
        	// the new values.
        	if (callChangeListener(dateString))
        		persistString(dateString);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default value is taken as a raw string, the same form the persisted value has.
        return a.getString(index);
    }
}
