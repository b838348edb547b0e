package com.ce.android.base.app.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;

import java.util.Calendar;

/**
 * Easy-order screen; only the preset time helpers are used here.
 */
public class EasyCodeActivity extends AppCompatActivity {

    public enum TimeSelection {
        FIXED("FIXED"),
        ASAP("ASAP"),
        USER_SELECT("USER_SELECT");

        private final String value;

        TimeSelection(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The preset's requested fulfil time ("yyyy-MM-dd'T'HH:mm:ss") as a Calendar, or null (ASAP)
     * when it has none or it does not parse.
     */
    public static Calendar getFormattedTime(PresetOrderConfig presetOrderConfig) {
        if (presetOrderConfig == null || presetOrderConfig.getRequestedFulfillTime() == null) {
            return null;
        }
        return CommonUtils.parseServerDateTime(presetOrderConfig.getRequestedFulfillTime());
    }
}
