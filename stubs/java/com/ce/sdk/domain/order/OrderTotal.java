// Stand-in for the backend SDK's order total.
package com.ce.sdk.domain.order;

public class OrderTotal {

    private double displayTotal;

    public double getDisplayTotal() {
        return displayTotal;
    }
}
