/*
 * Declares an empty class whose only member is the empty nested type IntercomData.
 */
package com.ce.android.base.app.util;

public class IntercomManager {

    public static class IntercomData {
    }
}
