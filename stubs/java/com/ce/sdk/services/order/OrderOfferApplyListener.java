// Stand-in for the backend SDK's order offer apply listener.
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderOfferApplyListener {
    void onGetOrderOfferApplySuccess(OrderOfferApplyResponse response);

    void onGetOrderOfferApplyError(IncentivioException incentivioException);
}
