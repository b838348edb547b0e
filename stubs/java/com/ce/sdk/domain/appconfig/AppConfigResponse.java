// Stand-in for the backend SDK's app configuration.
package com.ce.sdk.domain.appconfig;

public class AppConfigResponse {

    private OrderTypeLabels orderTypeLabels;
    private CustomCatalog customCatalog;

    public OrderTypeLabels getOrderTypeLabels() {
        return orderTypeLabels;
    }

    public CustomCatalog getCustomCatalog() {
        return customCatalog;
    }
}
