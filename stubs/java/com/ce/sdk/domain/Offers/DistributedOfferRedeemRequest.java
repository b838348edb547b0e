// Stand-in for the backend SDK's offer redeem request.
package com.ce.sdk.domain.Offers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DistributedOfferRedeemRequest {

    private String localDateTime;
    private String latitude;
    private String longitude;
    private String distributedOfferId;
    private String locationId;
    private HashMap<String, ArrayList<String>> activityEvent;

    public DistributedOfferRedeemRequest(String localDateTime, String latitude, String longitude, String distributedOfferId, String locationId, HashMap<String, ArrayList<String>> activityEvent) {
        this.localDateTime = localDateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distributedOfferId = distributedOfferId;
        this.locationId = locationId;
        this.activityEvent = activityEvent;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }
}
