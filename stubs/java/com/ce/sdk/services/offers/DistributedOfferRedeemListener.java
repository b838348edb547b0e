// Stand-in for the backend SDK's offer redeem listener.
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedOfferRedeemListener {
    void onDistributedOfferRedeemServiceSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onDistributedOfferRedeemServiceError(IncentivioException incentivioException);
}
