package com.ce.android.base.app.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;

import java.util.Calendar;

/**
 * Office ordering screen; only the time display helpers are used here.
 */
public class OfficeOrderingActivity extends AppCompatActivity {

    /**
     * "yyyy-MM-dd'T'HH:mm:ss" as the time picker shows it ("Today, 5/04, 1:30 PM"); text that does
     * not parse is returned as it is.
     */
    public static String getFormattedTime(String fulfillmentTime, Activity activity) {
        Calendar calendar = CommonUtils.parseServerDateTime(fulfillmentTime);
        return calendar != null ? getItemDisplayTitle(calendar, activity) : fulfillmentTime;
    }

    public static String getItemDisplayTitle(Calendar time, Activity activity) {
        return TimePickerFragment.getItemDisplayTitle(time,
                activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null);
    }
}
