// Stand-in for the backend SDK's delivery info.
package com.ce.sdk.domain.order;

import com.ce.sdk.domain.Address;

public class DeliveryInfo {

    private Address deliveryAddress;

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }
}
