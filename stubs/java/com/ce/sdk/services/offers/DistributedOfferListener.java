// Stand-in for the backend SDK's offer detail listener.
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedOfferListener {
    void onDistributedOfferServiceSuccess(DistributedOfferResponse distributedOfferResponse);

    void onDistributedOfferServiceError(IncentivioException incentivioException);
}
