// Stand-in for the backend SDK's order offer remove request.
package com.ce.sdk.domain.order;

public class OrderOfferRemoveRequest {

    private String offerId;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
