// Stand-in for the backend SDK's order type labels by language.
package com.ce.sdk.domain.appconfig;

import java.util.Map;

public class OrderTypeLabels {

    private Map<String, String> pickup;
    private Map<String, String> delivery;

    public Map<String, String> getPickup() {
        return pickup;
    }

    public Map<String, String> getDelivery() {
        return delivery;
    }
}
