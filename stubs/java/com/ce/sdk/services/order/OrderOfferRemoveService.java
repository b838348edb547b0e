// Stand-in for the backend SDK's service that removes the offer applied to an order.
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.OfferRules;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class OrderOfferRemoveService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private OrderOfferRemoveListener orderOfferRemoveListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOrderOfferRemoveListener(OrderOfferRemoveListener listener) {
        orderOfferRemoveListener = listener;
    }

    /**
     * Takes the offer off the order; it must be the offer applied to it.
     */
    public void removeOrderOffers(final OrderOfferRemoveRequest request, final String orderId) throws IncentivioException {
        final OrderOfferRemoveListener listener = orderOfferRemoveListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            ObjectNode order = Backend.find(doc, "orders", "orderId", orderId);
            if (Backend.signedInUser(doc) == null) {
                listener.onOrderOfferRemoveError(OfferRules.unauthorized());
            } else if (order == null || !order.path("appliedOfferId").asText("").equals(request.getOfferId())) {
                listener.onOrderOfferRemoveError(new IncentivioException("OFFER_NOT_APPLIED", "This offer is not applied to the order."));
            } else {
                order.remove("appliedOfferId");
                order.remove("appliedDistributedOfferId");
                Backend.save(this, doc);
                listener.onOrderOfferRemoveSuccess(new OrderOfferRemoveResponse());
            }
        });
    }
}
