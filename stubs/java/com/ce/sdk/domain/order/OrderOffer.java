// Stand-in for the backend SDK's offer applicable to an order.
package com.ce.sdk.domain.order;

public class OrderOffer {

    private String distributedOfferId;
    private String offerId;

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }
}
