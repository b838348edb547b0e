// Stand-in for the backend SDK's offer status update listener.
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedOfferUpdateStatusListener {
    void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse distributedOfferStatusUpdateResponse);

    void onDistributedOfferUpdateStatusError(IncentivioException incentivioException);
}
