// Stand-in for the backend SDK's order customer.
package com.ce.sdk.domain.order;

public class Customer {

    private String customerId;

    public String getCustomerId() {
        return customerId;
    }
}
