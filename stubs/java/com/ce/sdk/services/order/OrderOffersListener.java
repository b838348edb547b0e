// Stand-in for the backend SDK's order offers listener.
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderOffersListener {
    void onGetOrderOffersSuccess(OrderOffersResponse response);

    void onGetOrderOffersError(IncentivioException incentivioException);
}
