// Stand-in for the backend SDK's order offers service (offers that can be applied to an order).
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.order.OrderOffersRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.OfferRules;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class OrderOffersService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private OrderOffersListener orderOffersListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOrderOffersListener(OrderOffersListener listener) {
        orderOffersListener = listener;
    }

    /**
     * The offers that apply to an order: usable offers with the INTEGRATED purchase type.
     */
    public void getOrderOffers(final OrderOffersRequest request) throws IncentivioException {
        final OrderOffersListener listener = orderOffersListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            if (Backend.signedInUser(doc) == null) {
                listener.onGetOrderOffersError(OfferRules.unauthorized());
                return;
            }
            ObjectNode answer = Backend.mapper().createObjectNode();
            ArrayNode applicable = answer.putArray("applicableOffers");
            for (JsonNode offer : doc.path("offers")) {
                if (isApplicable(offer)) {
                    applicable.add(offer);
                }
            }
            listener.onGetOrderOffersSuccess(Backend.convert(answer, OrderOffersResponse.class));
        });
    }

    static boolean isApplicable(JsonNode offer) {
        return offer != null && OfferRules.isUsable(offer) && OfferRules.hasPurchaseType(offer, "INTEGRATED");
    }
}
