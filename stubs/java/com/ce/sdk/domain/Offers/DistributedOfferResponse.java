// Stand-in for the backend SDK's distributed offer.
package com.ce.sdk.domain.Offers;

import java.util.List;

public class DistributedOfferResponse {

    private String distributedOfferId;
    private String offerId;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String mediumImage;
    private String status;
    private String offerCode;
    private String codeFormat;
    private String redemptionEndDate;
    private boolean loyaltyOffer;
    private List<PurchaseType> purchaseTypes;

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public String getStatus() {
        return status;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    public boolean isLoyaltyOffer() {
        return loyaltyOffer;
    }

    public List<PurchaseType> getPurchaseTypes() {
        return purchaseTypes;
    }
}
