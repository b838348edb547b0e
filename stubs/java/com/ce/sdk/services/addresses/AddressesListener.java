// Stand-in for the backend SDK's saved-address list listener.
package com.ce.sdk.services.addresses;

import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AddressesListener {

    void onAddressListServiceSuccess(AddressListResponse addressListResponse);

    void onAddressListError(IncentivioException exception);
}
