package com.albeto.android.hanatalk.settings.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Picker for one end of the etiquette period. It gets the other end too, so that both ends
 * cannot be the same time: OK is disabled while the picked time equals the other end.
 */
public class EtiquetteTimePicker extends TimePickerDialog {

    private int mHourOfDay;
    private int mMinute;
    private int mOtherHourOfDay;
    private int mOtherMinute;

    public EtiquetteTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView, int otherHourOfDay, int otherMinute) {
        super(context, listener, hourOfDay, minute, is24HourView);
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mOtherHourOfDay = otherHourOfDay;
        mOtherMinute = otherMinute;
    }

    @Override
    public void show() {
        // The buttons exist only once the dialog is created.
        super.show();
        updateSetButton();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        mHourOfDay = hourOfDay;
        mMinute = minute;
        updateSetButton();
    }

    private void updateSetButton() {
        getButton(BUTTON_POSITIVE).setEnabled(mHourOfDay != mOtherHourOfDay || mMinute != mOtherMinute);
    }
}
