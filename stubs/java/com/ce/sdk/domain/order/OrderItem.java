// Stand-in for the backend SDK's order item.
package com.ce.sdk.domain.order;

public class OrderItem {

    private String itemId;

    public String getItemId() {
        return itemId;
    }
}
