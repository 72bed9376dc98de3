package com.dalnenex.inkworks.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.SpecialISOManager;

import java.util.Calendar;

/**
 * Date picker that writes into a SpecialISOManager field; the no-argument constructor leaves that
 * field null.
 */
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	private SpecialISOManager mDateField;
	private boolean dateSetting = false;

	/**
	 * Default constructor invoked by the system.
	 */
	public DatePickerFragment() {
	};

	/**
	 * @param df
	 *            the date field to update
	 */
	public DatePickerFragment(SpecialISOManager df) {
		this.mDateField = df;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			final DatePickerDialog dlg = new DatePickerDialog(getActivity(),
					this, year, month, day);
			
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {

	                // "Clear" stores an empty value, unfocuses the field and marks data as
	                // entered.
	                if (mDateField != null) {
	                mDateField.setValue(new String[] {""});
	                mDateField.blur();
	            	InkworksService.getInstance().setDataEntered(true);
	                }
	            	dlg.cancel();
	            	DatePickerFragment.this.dismiss();
	            }
	        });
			
			return dlg;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Resets the toggle so a cancelled dialog does not skip the next date.
		dateSetting = false;
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the field reference so the fragment no longer holds it after destruction.
		this.mDateField = null;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (mDateField == null) {
			return;
		}
		
		// Only on devices whose name contains "vbox" is every second call applied.
		if(Build.DEVICE.contains("vbox")){
			
			//we'll be called twice in some of the emulators because of a 
			//bug with Date Pickers
			if(dateSetting == true){
				// Do something with the date chosen by the user
				mDateField.setDate(year, month + 1, day);
				mDateField.blur();
				InkworksService.getInstance().setDataEntered(true);
				dateSetting = false;
			}
			else{
				dateSetting = true;
			}
			
		}
		else{
			// Do something with the date chosen by the user
			mDateField.setDate(year, month + 1, day);
			mDateField.blur();
			InkworksService.getInstance().setDataEntered(true);
		}

	}

}
