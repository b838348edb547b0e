// Stand-in for the backend SDK's distributed offer service (detail and status updates).
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;

public class DistributedOfferService extends Service {

    private static final List<String> STATUSES = Arrays.asList("READ", "SAVED", "DELETED");

    private final IBinder binder = new LocalBinder<>(this);
    private DistributedOfferListener distributedOfferListener;
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDistributedOfferListener(DistributedOfferListener listener) {
        distributedOfferListener = listener;
    }

    public void setDistributedOfferUpdateStatusListener(DistributedOfferUpdateStatusListener listener) {
        distributedOfferUpdateStatusListener = listener;
    }

    /**
     * The signed-in user's offer with this id; a deleted or unknown offer answers with an error.
     */
    public void getDistributedOffer(final DistributedOfferRequest request) throws IncentivioException {
        final DistributedOfferListener listener = distributedOfferListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            ObjectNode offer = Backend.find(doc, "offers", "distributedOfferId", request.getDistributedOfferId());
            if (Backend.signedInUser(doc) == null) {
                listener.onDistributedOfferServiceError(OfferRules.unauthorized());
            } else if (offer == null || OfferRules.isDeleted(offer)) {
                listener.onDistributedOfferServiceError(OfferRules.notFound());
            } else {
                listener.onDistributedOfferServiceSuccess(Backend.convert(offer, DistributedOfferResponse.class));
            }
        });
    }

    /**
     * Sets the offer's status to READ, SAVED or DELETED. A redeemed offer can only be deleted.
     */
    public void updateDistributedOfferStatus(final DistributedOfferStatusUpdateRequest request) throws IncentivioException {
        final DistributedOfferUpdateStatusListener listener = distributedOfferUpdateStatusListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            ObjectNode offer = Backend.find(doc, "offers", "distributedOfferId", request.getDistributedOfferId());
            if (Backend.signedInUser(doc) == null) {
                listener.onDistributedOfferUpdateStatusError(OfferRules.unauthorized());
            } else if (offer == null || OfferRules.isDeleted(offer)) {
                listener.onDistributedOfferUpdateStatusError(OfferRules.notFound());
            } else if (!STATUSES.contains(request.getStatus())
                    || (OfferRules.isRedeemed(offer) && !"DELETED".equals(request.getStatus()))) {
                listener.onDistributedOfferUpdateStatusError(new IncentivioException("INVALID_STATUS",
                        "The offer can't be set to " + request.getStatus() + "."));
            } else {
                offer.put("status", request.getStatus());
                Backend.save(this, doc);
                listener.onDistributedOfferUpdateStatusSuccess(new OfferStatusUpdateResponse(200));
            }
        });
    }
}
