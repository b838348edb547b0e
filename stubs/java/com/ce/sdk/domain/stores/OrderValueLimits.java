// Stand-in for the backend SDK's order value limits.
package com.ce.sdk.domain.stores;

public class OrderValueLimits {

    private String displayMessage;

    public String getDisplayMessage() {
        return displayMessage;
    }
}
