// Stand-in for the backend SDK's saved delivery addresses service.
package com.ce.sdk.services.addresses;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * The signed-in user's saved delivery addresses ("deliveryAddresses" of the document's user).
 */
public class AddressesService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private AddressesListener addressesListener;
    private AddressActionsListener addressActionsListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAddressesListener(AddressesListener listener) {
        addressesListener = listener;
    }

    public void setAddressActionsListener(AddressActionsListener listener) {
        addressActionsListener = listener;
    }

    public void getAddressList() throws IncentivioException {
        final AddressesListener listener = addressesListener;
        Backend.post(() -> {
            if (Backend.signedInUser(Backend.document(this)) == null) {
                listener.onAddressListError(new IncentivioException("NOT_SIGNED_IN", "Please sign in to see your addresses."));
                return;
            }
            listener.onAddressListServiceSuccess(new AddressListResponse(Backend.addresses(this)));
        });
    }

    /**
     * Saves the address, as it is now, under a new id.
     */
    public void addNewAddress(Address address) throws IncentivioException {
        final AddressActionsListener listener = addressActionsListener;
        final ObjectNode node = Backend.toNode(address);
        Backend.post(() -> {
            ObjectNode document = Backend.document(this);
            ObjectNode user = Backend.signedInUser(document);
            if (user == null) {
                listener.onAddAddressError(new IncentivioException("NOT_SIGNED_IN", "Please sign in to save an address."));
                return;
            }
            node.put("addressId", UUID.randomUUID().toString());
            user.withArray("deliveryAddresses").add(node);
            Backend.save(this, document);
            listener.onAddAddressSuccess();
        });
    }
}
