// Stand-in for the backend's offer rules, shared by the offer, content and order offer services.
package com.ce.sdk.services.offers;

import com.ce.sdk.exception.IncentivioException;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class OfferRules {

    private OfferRules() {
    }

    public static IncentivioException unauthorized() {
        return new IncentivioException("UNAUTHORIZED", "unauthorized");
    }

    public static IncentivioException notFound() {
        return new IncentivioException("OFFER_NOT_FOUND", "No such offer.");
    }

    public static boolean isDeleted(JsonNode offer) {
        return "DELETED".equals(offer.path("status").asText());
    }

    public static boolean isRedeemed(JsonNode offer) {
        return offer.path("status").asText().endsWith("REDEEMED");
    }

    /**
     * EXPIRED, or past its redemption end date (yyyy-MM-dd'T'HH:mm:ss).
     */
    public static boolean isExpired(JsonNode offer) {
        if ("EXPIRED".equals(offer.path("status").asText())) {
            return true;
        }
        String end = offer.path("redemptionEndDate").asText("");
        if (end.isEmpty()) {
            return false;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(end).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Neither deleted, redeemed nor expired.
     */
    public static boolean isUsable(JsonNode offer) {
        return !isDeleted(offer) && !isRedeemed(offer) && !isExpired(offer);
    }

    public static boolean hasPurchaseType(JsonNode offer, String purchaseType) {
        for (JsonNode type : offer.path("purchaseTypes")) {
            if (purchaseType.equals(type.asText())) {
                return true;
            }
        }
        return false;
    }
}
