// Stand-in for the backend SDK's order availability callback.
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderAvailabilityListener {

    void onOrderAvailabilitySuccess(OrderAvailabilityResponse response);

    void onOrderAvailabilityError(IncentivioException error);
}
