// Stand-in for the backend SDK's offer status answer.
package com.ce.sdk.domain.Offers;

public class OfferStatusUpdateResponse {

    private int statusCode;

    public OfferStatusUpdateResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
