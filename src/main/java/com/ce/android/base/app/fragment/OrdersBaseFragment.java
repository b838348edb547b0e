/*
 * Base for the pickup and delivery pages of OrdersTabActivity. It binds OrderLocationService
 * lazily on the first availability check. If the service is not yet connected, it keeps the latest
 * address and runs the request once the connection arrives. Answers are delivered to the subclass
 * through onCheckAvailabilityReceived, and failures appear as an error alert. The binding is
 * released in onDestroy.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.Calendar;

/**
 * Base of the pickup and delivery pages of OrdersTabActivity: the store, the availability check
 * and the order-time broadcast.
 */
public abstract class OrdersBaseFragment extends BaseFragment {

    /**
     * Local broadcast sent when the order time may have changed.
     */
    public static final String ACTION_ORDER_TIME_CHANGED = "com.ce.android.base.app.order_time_changed";

    /**
     * Tells listeners whether a page is for pickup or for delivery.
     */
    public enum OrderType {
        ORDER_TYPE_PICK_UP,
        ORDER_TYPE_DELIVERY
    }

    /**
     * Implemented by the host to move on from a page with the chosen type, address and time.
     */
    public interface OrdersFragmentListener {
        void onBrowseMenuClicked();

        void onEasyOrderContinue(OrderType orderType, Address address, Calendar orderTime);

        void onOrderMenuClicked(OrderType orderType, Address address, Calendar orderTime);
    }

    private OrderLocationService orderLocationService;
    /**
     * Tracks the bindService result, so binding happens at most once and onDestroy unbinds only a
     * real binding.
     */
    private boolean serviceBound = false;
    /**
     * Only the latest address is kept: several calls before the service connects produce one
     * request, for the last address.
     */
    private Address pendingAddress;
    private boolean availabilityCheckPending = false;

    private final ServiceConnection orderLocationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service hands back a LocalBinder, so the instance is used in-process and
            // directly.
            orderLocationService = (OrderLocationService) ((LocalBinder<?>) binder).getService();
            // Runs the check that arrived before the connection, and clears the flag first so it
            // is not sent twice.
            if (availabilityCheckPending) {
                availabilityCheckPending = false;
                requestAvailability(pendingAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };

    private final OrderAvailabilityListener orderAvailabilityListener = new OrderAvailabilityListener() {
        @Override
        public void onOrderAvailabilitySuccess(OrderAvailabilityResponse response) {
            // Answers can arrive after the fragment is detached; isAdded guards the subclass
            // callback and any UI work.
            if (isAdded()) {
                onCheckAvailabilityReceived(response);
            }
        }

        @Override
        public void onOrderAvailabilityError(IncentivioException error) {
            if (isAdded()) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()));
            }
        }
    };

    protected abstract void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse);

    public abstract void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener);

    public abstract void setCatalogLoaded();

    public abstract void onBackPressed();

    /**
     * The store the host was started with.
     */
    public Store getStore() {
        // Works only while the host is an OrdersTabActivity; any other host fails the cast.
        return ((OrdersTabActivity) getActivity()).getStore();
    }

    /**
     * Asks the backend which times getStore() can take orders at, for the address when given
     * (delivery). The preset and cart ids name the request only; the answer goes to
     * onCheckAvailabilityReceived.
     */
    public void checkOrderAvailability(Address address, String presetOrderConfigId, String cartRefId) {
        // Already connected: the request goes out at once and nothing is queued.
        if (orderLocationService != null) {
            requestAvailability(address);
            return;
        }
        pendingAddress = address;
        availabilityCheckPending = true;
        if (!serviceBound) {
            serviceBound = getActivity().bindService(new Intent(getActivity(), OrderLocationService.class),
                    orderLocationConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Registers the listener again on each request, so the shared service reports back to this
     * fragment.
     */
    private void requestAvailability(Address address) {
        orderLocationService.setOrderAvailabilityListener(orderAvailabilityListener);
        try {
            orderLocationService.getOrderAvailability(getStore().getStoreId(), address);
        } catch (IncentivioException e) {
            orderAvailabilityListener.onOrderAvailabilityError(e);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered there in this process hear
     * it.
     */
    public void sendBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_ORDER_TIME_CHANGED));
    }

    public void showProgressDialogBaseFrag(String title) {
        showCustomProgressDialog(title);
    }

    public void stopProgressDialogBaseFrag() {
        closeCustomProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Unbinds only when the earlier bindService call succeeded, then resets the flag.
        if (serviceBound) {
            getActivity().unbindService(orderLocationConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
