// Stand-in for the backend SDK's saved card.
package com.ce.sdk.domain.payment;

public class CreditCard {

    private boolean isDefault;
    private String nickname;
    private String lastFour;
    private String expirationMonth;
    private String expirationYear;
    private String cardType;
    private String image;

    public boolean getIsDefault() {
        return isDefault;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getCardType() {
        return cardType;
    }

    public String getImage() {
        return image;
    }
}
