// Stand-in for the backend SDK's order location (store) service.
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Calendar;

public class OrderLocationService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private OrderLocationDetailListener orderLocationDetailListener;
    private OrderLocationListener orderLocationListener;
    private OrderAvailabilityListener orderAvailabilityListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOrderLocationDetailListener(OrderLocationDetailListener listener) {
        orderLocationDetailListener = listener;
    }

    public void setOrderLocationListener(OrderLocationListener listener) {
        orderLocationListener = listener;
    }

    /**
     * All stores of the document, in document order.
     */
    public void getOrderLocations() throws IncentivioException {
        final OrderLocationListener listener = orderLocationListener;
        Backend.post(() -> listener.onOrderLocationsSuccess(Backend.list(this, "stores", Store.class)));
    }

    /**
     * The store with this id; an unknown id answers with an error.
     */
    public void getOrderLocationsDetail(final String storeId) throws IncentivioException {
        final OrderLocationDetailListener listener = orderLocationDetailListener;
        Backend.post(() -> {
            ObjectNode node = Backend.find(Backend.document(this), "stores", "storeId", storeId);
            if (node == null) {
                listener.onOrderLocationDetailError(new IncentivioException("STORE_NOT_FOUND", "No store with id " + storeId + "."));
            } else {
                listener.onOrderLocationDetailSuccess(Backend.convert(node, Store.class));
            }
        });
    }

    public void setOrderAvailabilityListener(OrderAvailabilityListener listener) {
        orderAvailabilityListener = listener;
    }

    /**
     * Pickup and delivery times of the store from now on (see OrderAvailability); delivery is
     * measured against the address, which may be null.
     */
    public void getOrderAvailability(final String storeId, final Address address) throws IncentivioException {
        final OrderAvailabilityListener listener = orderAvailabilityListener;
        Backend.post(() -> {
            ObjectNode node = Backend.find(Backend.document(this), "stores", "storeId", storeId);
            if (node == null) {
                listener.onOrderAvailabilityError(new IncentivioException("STORE_NOT_FOUND", "No store with id " + storeId + "."));
            } else {
                listener.onOrderAvailabilitySuccess(OrderAvailability.compute(Backend.convert(node, Store.class), address, Calendar.getInstance()));
            }
        });
    }
}
