// Stand-in for the backend SDK's offer request.
package com.ce.sdk.domain.Offers;

public class DistributedOfferRequest {

    private String distributedOfferId;
    private String languageCode;

    public DistributedOfferRequest(String distributedOfferId, String languageCode) {
        this.distributedOfferId = distributedOfferId;
        this.languageCode = languageCode;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }
}
