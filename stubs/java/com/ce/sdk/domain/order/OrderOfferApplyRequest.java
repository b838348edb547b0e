// Stand-in for the backend SDK's order offer apply request.
package com.ce.sdk.domain.order;

public class OrderOfferApplyRequest {

    private String distributedOfferId;
    private String offerId;
    private String latitude;
    private String longitude;
    private String localDateTime;

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }
}
