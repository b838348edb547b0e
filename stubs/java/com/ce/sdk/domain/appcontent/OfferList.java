// Stand-in for the backend SDK's offer list.
package com.ce.sdk.domain.appcontent;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;

import java.util.List;

public class OfferList {

    private List<DistributedOfferResponse> offers;

    public List<DistributedOfferResponse> getOffers() {
        return offers;
    }
}
