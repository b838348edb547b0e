// Stand-in for the backend SDK's order offers answer.
package com.ce.sdk.domain.order;

import java.util.List;

public class OrderOffersResponse {

    private List<OrderOffer> applicableOffers;

    public List<OrderOffer> getApplicableOffers() {
        return applicableOffers;
    }
}
