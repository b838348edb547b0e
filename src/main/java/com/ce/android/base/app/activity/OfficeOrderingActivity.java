package com.ce.android.base.app.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.fragment.TimePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Office ordering screen; only the time display helpers are used here.
 */
public class OfficeOrderingActivity extends AppCompatActivity {

    /**
     * "yyyy-MM-dd'T'HH:mm:ss" as the time picker shows it ("Today, 5/04, 1:30 PM"); text that does
     * not parse is returned as it is.
     */
    public static String getFormattedTime(String fulfillmentTime, Activity activity) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(fulfillmentTime));
            return getItemDisplayTitle(calendar, activity);
        } catch (ParseException e) {
            return fulfillmentTime;
        }
    }

    public static String getItemDisplayTitle(Calendar time, Activity activity) {
        return TimePickerFragment.getItemDisplayTitle(time,
                activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null);
    }
}
