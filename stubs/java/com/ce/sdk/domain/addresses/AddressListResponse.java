// Stand-in for the backend SDK's saved address list.
package com.ce.sdk.domain.addresses;

import com.ce.sdk.domain.Address;

import java.util.List;

public class AddressListResponse {

    private List<Address> deliveryAddressList;

    public AddressListResponse(List<Address> deliveryAddressList) {
        this.deliveryAddressList = deliveryAddressList;
    }

    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }
}
