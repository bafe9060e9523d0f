/*
 * Opens a date picker preset to today's date. The hosting activity must implement
 * DatePickerDialog.OnDateSetListener, since it is cast to one and receives the chosen date.
 */
package com.eltanix.adrtool2021.commons;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePicker extends DialogFragment {
	public Dialog onCreateDialog(Bundle savedInstanceState){
		//Current date as default
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this.getActivity(),(DatePickerDialog.OnDateSetListener)this.getActivity(),year,month,day);
	}
}
