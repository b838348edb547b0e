// Stand-in for the backend SDK's offer redeem service.
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DistributedOfferRedeemService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private DistributedOfferRedeemListener distributedOfferRedeemListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDistributedOfferRedeemListener(DistributedOfferRedeemListener listener) {
        distributedOfferRedeemListener = listener;
    }

    /**
     * Marks a standalone offer USER_REDEEMED; one already redeemed, expired or not standalone is
     * refused with REDEMPTION_RULES_DONT_MATCH.
     */
    public void redeemDistributedOfferById(final DistributedOfferRedeemRequest request) throws IncentivioException {
        final DistributedOfferRedeemListener listener = distributedOfferRedeemListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            ObjectNode offer = Backend.find(doc, "offers", "distributedOfferId", request.getDistributedOfferId());
            if (Backend.signedInUser(doc) == null) {
                listener.onDistributedOfferRedeemServiceError(OfferRules.unauthorized());
            } else if (offer == null || OfferRules.isDeleted(offer)) {
                listener.onDistributedOfferRedeemServiceError(OfferRules.notFound());
            } else if (!OfferRules.isUsable(offer) || !OfferRules.hasPurchaseType(offer, "STANDALONE")) {
                listener.onDistributedOfferRedeemServiceError(new IncentivioException("REDEMPTION_RULES_DONT_MATCH",
                        "This offer can't be redeemed."));
            } else {
                offer.put("status", "USER_REDEEMED");
                Backend.save(this, doc);
                listener.onDistributedOfferRedeemServiceSuccess(new OfferStatusUpdateResponse(200));
            }
        });
    }
}
