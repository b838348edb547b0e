/*
 * Shows stores in a RecyclerView, adding one page at a time as the user scrolls to the end. The
 * full list is cached through LocationStoreListener. It is loaded from OrderLocationService, which
 * is bound on demand, and that load runs only when no cached list exists. Each time a list is
 * shown it is sorted by distance from the last known location and paging restarts. A
 * location-change broadcast re-sorts the cached list. Tapping a store dials it, shows its details
 * in an alert, or opens it through the StoresTabFragment found in the same fragment manager.
 */
package com.ce.android.base.app.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List page of the store picker: lists the stores a page at a time, nearest first once a location is known.
 */
public class StoreListFragment extends BaseFragment implements StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener {

    /**
     * Holds the full store list; shownStores holds only the pages added so far.
     */
    private StoresTabFragment.LocationStoreListener locationStoreListener;
    private OrderLocationService orderLocationService;
    private boolean serviceBound;
    /**
     * Backs the adapter directly, so changes here must be followed by notifyDataSetChanged.
     */
    private final List<Store> shownStores = new ArrayList<>();
    private StoresRecyclerViewAdaptor storesAdaptor;
    private TextView emptyTextView;

    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_store_list, container, false);
        emptyTextView = view.findViewById(R.id.store_list_empty_text);
        RecyclerView recyclerView = view.findViewById(R.id.store_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        storesAdaptor = new StoresRecyclerViewAdaptor(getActivity(), shownStores, this);
        storesAdaptor.setNoFooterView(true);
        recyclerView.setAdapter(storesAdaptor);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // The loading footer is in sight: add the next page.
                if (!view.canScrollVertically(1)) {
                    // Posted so the adapter changes after the scroll callback returns rather than
                    // while RecyclerView is scrolling.
                    view.post(() -> showNextPage());
                }
            }
        });
        // Paired with the unregister in onDestroyView so the receiver lives as long as the view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(locationReceiver,
                new IntentFilter(LocationUtil.ACTION_LOCATION_CHANGED));
        checkForLocationPermissions(false);
        loadStores();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(locationReceiver);
        if (serviceBound) {
            requireActivity().unbindService(serviceConnection);
            orderLocationService = null;
        }
        super.onDestroyView();
    }

    /**
     * Uses the cached list first, then checks the connection, then binds the service if needed,
     * and only then requests stores. After binding, onServiceConnected calls this again, and that
     * second call takes the request branch.
     */
    private void loadStores() {
        if (locationStoreListener != null && locationStoreListener.getStores() != null) {
            showStores(locationStoreListener.getStores());
        } else if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getParentFragmentManager(), alertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        } else if (orderLocationService == null) {
            // While a bind is in progress the service is still null; the flag stops a second bind.
            if (!serviceBound) {
                serviceBound = requireActivity().bindService(new Intent(getActivity(), OrderLocationService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            try {
                showCustomProgressDialog(getString(R.string.prog_title_get_order_locations));
                orderLocationService.setOrderLocationListener(orderLocationListener);
                orderLocationService.getOrderLocations();
            } catch (IncentivioException e) {
                closeCustomProgressDialog();
                CommonUtils.displayAlertDialog(getParentFragmentManager(), alertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    }

    private void showStores(List<Store> stores) {
        Location location = LocationUtil.getInstance().getLastKnownLocation();
        if (location != null) {
            // Sorts the given list in place, so the listener's cached list is reordered too.
            Collections.sort(stores, Comparator.comparingDouble(store -> distanceTo(location, store)));
        }
        if (locationStoreListener != null) {
            locationStoreListener.setStores(stores);
        }
        // Clearing and showing one page restarts paging from the top after every load or re-sort.
        shownStores.clear();
        showNextPage();
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0].
     */
    private static float distanceTo(Location location, Store store) {
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), store.getLatitude(),
                store.getLongitude(), result);
        return result[0];
    }

    private void showNextPage() {
        if (locationStoreListener == null || locationStoreListener.getStores() == null || storesAdaptor == null) {
            return;
        }
        List<Store> stores = locationStoreListener.getStores();
        int perPage = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLocationStoreCountPerPage();
        // A page size below 1 counts as 1 so paging always moves forward. Example: 25 stores and
        // 10 per page give ends of 10, 20 and 25.
        int end = Math.min(stores.size(), shownStores.size() + Math.max(perPage, 1));
        // Nothing is left to add; the empty-shown exception lets an empty list still reach the
        // empty-text update.
        if (end == shownStores.size() && !shownStores.isEmpty()) {
            return;
        }
        shownStores.addAll(stores.subList(shownStores.size(), end));
        // The loader footer is shown only while stores remain beyond this page.
        boolean moreStores = end < stores.size();
        storesAdaptor.setShowLoader(moreStores);
        storesAdaptor.setNoFooterView(!moreStores);
        storesAdaptor.notifyDataSetChanged();
        emptyTextView.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(StoresRecyclerViewAdaptor.StoreButtonType storeButtonType, Store store) {
        switch (storeButtonType) {
            case BUTTON_CALL_PHONE:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getPhoneNumber())));
                break;
            case BUTTON_DETAIL:
                CommonUtils.displayAlertDialog(getParentFragmentManager(), alertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getStoreInfo(store));
                break;
            default:
                // Any other button opens the store.
                openStore(this, store);
                break;
        }
    }

    /**
     * Opens the store as the store picker does: the picker was added to the same fragment manager under its
     * class name.
     */
    static void openStore(RootFragment page, Store store) {
        // Finds the picker under its simple class name; if it is absent, the tap does nothing.
        StoresTabFragment storesTabFragment = (StoresTabFragment) page.getParentFragmentManager()
                .findFragmentByTag(StoresTabFragment.class.getSimpleName());
        if (storesTabFragment != null) {
            storesTabFragment.loadStoreActivity(store);
        }
    }

    /**
     * Builds the first street line, adding the second after a space when present. Then it adds a
     * line with city, region and postal code. If pickup hours exist, a blank line follows with the
     * hours heading and one "day: start - end" line per entry.
     */
    private String getStoreInfo(Store store) {
        StringBuilder info = new StringBuilder(store.getAddress().getStreetAddress1());
        if (store.getAddress().getStreetAddress2() != null) {
            info.append(' ').append(store.getAddress().getStreetAddress2());
        }
        info.append('\n').append(store.getAddress().getCity()).append(", ").append(store.getAddress().getRegion())
                .append(' ').append(store.getAddress().getPostalCode());
        if (store.getPickupOrderHours() != null && !store.getPickupOrderHours().isEmpty()) {
            info.append("\n\n").append(getString(R.string.store_info_hours));
            for (OrderHours hours : store.getPickupOrderHours()) {
                info.append('\n').append(hours.getDayOfWeek()).append(": ").append(hours.getStartTime())
                        .append(" - ").append(hours.getEndTime());
            }
        }
        return info.toString();
    }

    private final CustomAlertDialog.CustomAlertDialogListener alertDialogListener = (buttonEvent, type) -> {
        // CUSTOM_ERROR is the store detail alert, so only the network and error alerts retry
        // loading.
        if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR
                && buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
            loadStores();
        }
    };

    private final OrderLocationListener orderLocationListener = new OrderLocationListener() {
        @Override
        public void onOrderLocationsSuccess(List<Store> stores) {
            closeCustomProgressDialog();
            // Sorts a copy, so the list the service passed in keeps its order.
            showStores(new ArrayList<>(stores));
        }

        @Override
        public void onOrderLocationsError(IncentivioException error) {
            closeCustomProgressDialog();
            CommonUtils.displayAlertDialog(getParentFragmentManager(), alertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-sorts only an existing cached list; before stores are loaded a location change
            // does nothing.
            if (locationStoreListener != null && locationStoreListener.getStores() != null) {
                showStores(locationStoreListener.getStores());
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is a LocalBinder, so the service object is used directly in-process.
            orderLocationService = (OrderLocationService) ((LocalBinder<?>) binder).getService();
            // Picks up the load that was waiting for this connection.
            loadStores();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };
}
