// Stand-in for the backend SDK's saved-address change listener.
package com.ce.sdk.services.addresses;

import com.ce.sdk.exception.IncentivioException;

public interface AddressActionsListener {

    void onAddAddressSuccess();

    void onAddAddressError(IncentivioException exception);

    void onEditAddressSuccess();

    void onEditAddressError(IncentivioException exception);

    void onDeleteAddressSuccess();

    void onDeleteAddressError(IncentivioException exception);
}
