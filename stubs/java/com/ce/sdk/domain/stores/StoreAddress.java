// Stand-in for the backend SDK's store address.
package com.ce.sdk.domain.stores;

public class StoreAddress {

    private String streetAddress1;
    private String streetAddress2;
    private String city;
    private String region;
    private String postalCode;

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
