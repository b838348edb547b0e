// Stand-in for the backend SDK's order offers request.
package com.ce.sdk.domain.order;

public class OrderOffersRequest {

    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
