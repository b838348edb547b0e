// Stand-in for the backend SDK's service that applies an offer to an order.
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.OfferRules;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class OrderOfferApplyService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private OrderOfferApplyListener orderOfferApplyListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOrderOfferApplyListener(OrderOfferApplyListener listener) {
        orderOfferApplyListener = listener;
    }

    /**
     * Applies an applicable offer to the order (document "orders", created on first use); an
     * order holds one offer at a time.
     */
    public void applyOrderOffers(final OrderOfferApplyRequest request, final String orderId) throws IncentivioException {
        final OrderOfferApplyListener listener = orderOfferApplyListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            ObjectNode offer = Backend.find(doc, "offers", "distributedOfferId", request.getDistributedOfferId());
            ObjectNode order = Backend.find(doc, "orders", "orderId", orderId);
            if (Backend.signedInUser(doc) == null) {
                listener.onGetOrderOfferApplyError(OfferRules.unauthorized());
            } else if (orderId == null) {
                listener.onGetOrderOfferApplyError(new IncentivioException("ORDER_NOT_FOUND", "There is no order to apply the offer to."));
            } else if (!OrderOffersService.isApplicable(offer)) {
                listener.onGetOrderOfferApplyError(new IncentivioException("OFFER_NOT_APPLICABLE", "This offer can't be applied to this order."));
            } else if (order != null && order.hasNonNull("appliedOfferId")) {
                listener.onGetOrderOfferApplyError(new IncentivioException("OFFER_ALREADY_APPLIED", "The order already has an offer."));
            } else {
                if (order == null) {
                    order = doc.withArray("orders").addObject().put("orderId", orderId);
                }
                order.put("appliedOfferId", request.getOfferId());
                order.put("appliedDistributedOfferId", request.getDistributedOfferId());
                Backend.save(this, doc);
                listener.onGetOrderOfferApplySuccess(new OrderOfferApplyResponse());
            }
        });
    }
}
