// Stand-in for the backend SDK's offer status update request.
package com.ce.sdk.domain.Offers;

public class DistributedOfferStatusUpdateRequest {

    private String distributedOfferId;
    private String status;

    public DistributedOfferStatusUpdateRequest(String distributedOfferId, String status) {
        this.distributedOfferId = distributedOfferId;
        this.status = status;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getStatus() {
        return status;
    }
}
