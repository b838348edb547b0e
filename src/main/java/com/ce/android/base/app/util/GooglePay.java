package com.ce.android.base.app.util;

/**
 * The Google Pay environment a brand runs payments against.
 */
public enum GooglePay {
    TEST
}
