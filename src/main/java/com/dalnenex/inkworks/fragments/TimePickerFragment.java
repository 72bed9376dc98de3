/*
 * Wraps the platform time picker dialog to edit a time field held by a SpecialISOManager.
 * newInstance opens it at the current hour and minute in the device's 12- or 24-hour style. A
 * chosen time goes to the manager through setTime, and a neutral Clear button stores a single
 * empty value instead. Both paths blur the field and flag the service as having data entered. show
 * widens the window after it appears.
 */
package com.dalnenex.inkworks.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.TimePicker;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.SpecialISOManager;

import java.util.Calendar;

/**
 * Time builder class.
 */
public class TimePickerFragment extends TimePickerDialog {

    public TimePickerFragment(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public TimePickerFragment(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    /**
     * Create instance.
     *
     * @param activity the activity
     * @param isoManager the manager
     * @return the time picker dialog
     */
    public static TimePickerFragment newInstance(Activity activity, SpecialISOManager isoManager) {

        // Starts at the current local time, so 14:05 opens at hour 14 and minute 5.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerFragment fragment = new TimePickerFragment(activity, getListener(isoManager), hour, minute, DateFormat.is24HourFormat(activity));

        fragment.setButton(BUTTON_NEUTRAL, "Clear", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing stores one empty string rather than a time and then dismisses the
                // dialog itself.
                isoManager.setValue(new String[]{""});
                isoManager.blur();
                InkworksService.getInstance().setDataEntered(true);
                dialog.dismiss();
            }
        });

        return fragment;
    }

    private static OnTimeSetListener getListener(final SpecialISOManager model) {
        OnTimeSetListener listener = new OnTimeSetListener() {
            @Override

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                model.setTime(hourOfDay, minute);
                model.blur();
                InkworksService.getInstance().setDataEntered(true);
            }
        };
        return listener;
    }

    @Override
    public void show() {

        super.show();

        // The attributes are changed after super.show and copied from the live window so its other
        // settings are kept; a 1200 px wide screen gives a width of 480 px.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.40);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);
    }


}
