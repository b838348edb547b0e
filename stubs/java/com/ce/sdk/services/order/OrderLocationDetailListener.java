// Stand-in for the backend SDK's store detail callback.
package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

public interface OrderLocationDetailListener {

    void onOrderLocationDetailSuccess(Store store);

    void onOrderLocationDetailError(IncentivioException error);
}
