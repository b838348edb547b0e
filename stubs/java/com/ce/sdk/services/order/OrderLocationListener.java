// Stand-in for the backend SDK's store list callback.
package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

import java.util.List;

public interface OrderLocationListener {

    void onOrderLocationsSuccess(List<Store> stores);

    void onOrderLocationsError(IncentivioException error);
}
