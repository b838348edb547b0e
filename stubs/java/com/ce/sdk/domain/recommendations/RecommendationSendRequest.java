// Stand-in for the backend SDK's recommendation report.
package com.ce.sdk.domain.recommendations;

import java.util.List;

public class RecommendationSendRequest {

    private String clientId;
    private String locationId;
    private String orderId;
    private String userId;
    private String orderDate;
    private String checkoutBasketValue;
    private String recommendationAccepted;
    private List<String> checkoutBasket;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setCheckoutBasketValue(String checkoutBasketValue) {
        this.checkoutBasketValue = checkoutBasketValue;
    }

    public void setRecommendationAccepted(String recommendationAccepted) {
        this.recommendationAccepted = recommendationAccepted;
    }

    public void setCheckoutBasket(List<String> checkoutBasket) {
        this.checkoutBasket = checkoutBasket;
    }
}
