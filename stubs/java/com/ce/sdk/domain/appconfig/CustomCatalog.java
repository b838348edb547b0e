// Stand-in for the backend SDK's custom catalog setting.
package com.ce.sdk.domain.appconfig;

public class CustomCatalog {

    private boolean isActive;

    public boolean isIsActive() {
        return isActive;
    }
}
