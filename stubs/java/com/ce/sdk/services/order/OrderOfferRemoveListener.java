// Stand-in for the backend SDK's order offer remove listener.
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderOfferRemoveListener {
    void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse response);

    void onOrderOfferRemoveError(IncentivioException incentivioException);
}
