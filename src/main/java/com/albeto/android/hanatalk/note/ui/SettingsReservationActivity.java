/*
 * Lets the user pick a future date and time for a delayed send and returns it in the
 * "SETTINGS_RESERVATION_TIME" extra. The starting time comes from that same extra or, when it is
 * absent or not positive, the next ten-minute mark. mCalendar holds the chosen instant;
 * refreshReservationTime copies its fields into mYear through mMin and into the button labels,
 * which the picker dialogs then open with. Each pick is checked and warned about at once, but only
 * the OK button refuses a time that is not in the future. Below Android N the time picker's minute
 * spinner steps by ten through reflection.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.hanatalk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsReservationActivity extends Activity implements View.OnClickListener {

    /**
     * Returned by checkReservationTime for an acceptable time; Android resource ids are never 0,
     * so it cannot clash with a message id.
     */
    public static final int RESERVATION_OK = 0;
    /**
     * Minute step of the custom time picker: 10 below Android N, where the spinner is rewritten,
     * and 1 from N on, where onTimeChanged rounds instead.
     */
    private static final int TIME_PICKER_INTERVAL = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 10 : 1;
    private Button mDateView;
    private Button mTimeView;
    private Button mOkButton;
    private Button mCancelButton;
    private Calendar mCalendar;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    /**
     * mHour is the 12-hour value used in the label; mHourofDay runs 0 to 23 and is what the
     * pickers receive.
     */
    private int mHourofDay;
    private int mMin;

    private AlertDialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_reservation);
        ActivityUtils.chageStatusBarColor(this);
        initialize();
    }
    
    private void initialize() {
        mDateView = (Button) findViewById(R.id.date);
        mTimeView = (Button) findViewById(R.id.time);
        mOkButton = (Button) findViewById(R.id.btn_ok);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mDateView.setOnClickListener(this);
        mTimeView.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mCalendar = Calendar.getInstance();
        
        Intent intent = getIntent();
        // 0 when the caller sends no time, which refreshReservationTime turns into a default.
        long reserveTime = intent.getLongExtra("SETTINGS_RESERVATION_TIME", 0);
        refreshReservationTime(reserveTime);
    }
    
    private void setResultData() {
        Intent intent = getIntent();
        // Reuses the launching intent, so the result keeps its extras and carries the chosen time
        // under the key read in initialize.
        intent.putExtra("SETTINGS_RESERVATION_TIME", mCalendar.getTimeInMillis());
        setResult(RESULT_OK, intent); 
    }
    
    private void refreshReservationTime(long time) {
        // Default: floor now to ten minutes and add ten, e.g. 14:23:45 becomes 14:30:00; exactly
        // 14:20:00 also gives 14:30.
        if (time <= 0) {
            // 다음 10분 단위 시각으로 설정
            time = ((System.currentTimeMillis() / (DateUtils.MINUTE_IN_MILLIS * 10)) * (DateUtils.MINUTE_IN_MILLIS * 10)) + DateUtils.MINUTE_IN_MILLIS * 10;
        }
        // Drops milliseconds, e.g. 12,345 ms past the minute becomes 12,000, so the time is whole
        // seconds.
        time = ((time / DateUtils.SECOND_IN_MILLIS) * DateUtils.SECOND_IN_MILLIS);
        mCalendar.setTimeInMillis(time);
        
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = mCalendar.get(Calendar.HOUR);
        mHourofDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = mCalendar.get(Calendar.MINUTE);
        
        mDateView.setText(String.format("%04d.%02d.%02d", mYear, mMonth+1, mDay));
        // Calendar.HOUR is 0 at noon and midnight, so it is shown as 12; e.g. HOUR_OF_DAY 0 shows
        // "12 : 00 AM" and 13 shows "01 : 00 PM".
        mTimeView.setText(String.format("%02d : %02d %s", mHour == 0 ? 12 : mHour, mMin, mHourofDay < 12 ? "AM" : "PM"));
    }
    
    /**
     * Returns true for a valid time; otherwise shows the error message in an alert and returns
     * false.
     */
    private boolean isEnableReservationTime(long reservationTime) {
        int errorMessageId = checkReservationTime(reservationTime);
        if (errorMessageId == RESERVATION_OK) {
            return true; 
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessageId);
        builder.setPositiveButton(R.string.button_submit, null);
        builder.create().show();
        return false;
    }
    
    public static int checkReservationTime(long reservationTime) {
        // Any time at or before now is refused with the delayed_sending_time message; there is no
        // upper bound.
        long diffTime = reservationTime - System.currentTimeMillis();
        if (diffTime <= 0) {
            return R.string.delayed_sending_time;
        }
        
        return RESERVATION_OK;
    }
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Seconds are reset to 0 here; the stored date fields are kept, so only the time
            // changes.
            mCalendar.set(mYear, mMonth, mDay, hourOfDay, minute, 0);
            refreshReservationTime(mCalendar.getTimeInMillis());
            isEnableReservationTime(mCalendar.getTimeInMillis());
        }
    };
    
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Keeps the stored hour and minute; seconds and milliseconds stay as the last refresh
            // left them.
            mCalendar.set(year, monthOfYear, dayOfMonth, mHourofDay, mMin);
            refreshReservationTime(mCalendar.getTimeInMillis());
            // The warning is only shown; the picked time is kept even if it is in the past.
            isEnableReservationTime(mCalendar.getTimeInMillis());
        }
    };
    
    @Override
    public void onClick(View v) {
        // Ignores taps while a picker is open, so two dialogs never stack.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        
        if (v == mDateView) {
            mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            mDialog.show();
        } else if (v == mTimeView) {
            // Opens in 12-hour mode, starting from the stored hour of day and minute.
            mDialog = new CustomTimePickerDialog(this, mTimeSetListener, mHourofDay, mMin, false);
            mDialog.show();
        } else if (v == mOkButton) {
            if (isEnableReservationTime(mCalendar.getTimeInMillis())) {
                setResultData();
                finish();
            }
        } else if (v == mCancelButton) {
            finish();
        }
    }

    /**
     * Time picker whose minute spinner steps by TIME_PICKER_INTERVAL; the spinner value is an
     * index, turned back into minutes in onClick.
     */
    public class CustomTimePickerDialog extends TimePickerDialog {
        private final OnTimeSetListener callback;
        private TimePicker timePicker;
        private int minuteInterval = TIME_PICKER_INTERVAL;

        public CustomTimePickerDialog(Context context, OnTimeSetListener callBack,
                                      int hourOfDay, int minute, boolean is24HourView) {
            // From N on the device-default light theme is used; below N theme 0 keeps the default.
            // The minute is passed as a spinner index, e.g. 30 with a step of 10 becomes 3.
            super(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? THEME_DEVICE_DEFAULT_LIGHT : 0,
                    callBack, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
            callback = callBack;

            //타이틀을 보이지 않게 함
            View titleView = new View(SettingsReservationActivity.this);
            titleView.setVisibility(View.GONE);
            setCustomTitle(titleView);
        }

        /**
         * Empty, so stopping the dialog neither runs the superclass handling nor delivers a time;
         * the time reaches callback only through onClick.
         */
        @Override
        protected void onStop() {}

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            super.onTimeChanged(view, hourOfDay, minute);

            // From N on the spinner shows every minute, so a picked minute is rounded to the
            // nearest ten: 37 becomes (37 + 5) / 10 * 10 = 40, and 34 becomes 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 10분 단위가 아닌 다른 수를 선택하면 가장 가까운 10분 단위로 보정한다.
                updateTime(hourOfDay, (minute + 5) / 10 * 10);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button delivers a time, and only once the picker was found in
            // onAttachedToWindow.
            if (callback != null && timePicker != null && which == DialogInterface.BUTTON_POSITIVE) {
                timePicker.clearFocus();
                // Spinner index times minuteInterval gives minutes: index 3 with a step of 10
                // gives 30; with a step of 1 the value is already minutes.
                callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * minuteInterval);
            }
        }


        // 분 10분 단위로 조정
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();

            try {
                // Finds the platform's internal ids for the time picker and its minute spinner by
                // reflection, since they are not public constants.
                Class<?> classForid = Class.forName("com.android.internal.R$id");
                Field timePickerField = classForid.getField("timePicker");
                timePicker = (TimePicker) findViewById(timePickerField.getInt(null));
                Field field = classForid.getField("minute");

                NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(field.getInt(null));
                mMinuteSpinner.setMinValue(0);
                // A step of 10 gives values 0 to 5 displayed as "00" to "50"; a step of 1 gives 0
                // to 59 displayed as "00" to "59".
                mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                List<String> displayedValues = new ArrayList<String>();
                for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                    displayedValues.add(String.format("%02d", i));
                }
                mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
            } catch (Exception e) {
                e.printStackTrace();
                // Below N the dialog was opened with minute / 10, so if the spinner could not be
                // replaced the real minute is put back.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && timePicker != null) {
                    // The spinner still shows plain minutes, so its value is the minute itself.
                    minuteInterval = 1;
                    timePicker.setCurrentMinute(mMin);
                }
            }
        }
    }
}
