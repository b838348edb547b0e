/*
 * Shows stores in a tabbed view pager, reading its mode flags from the fragment arguments and
 * switching menu browsing on when a custom catalog is active and the screen was not opened from
 * the menu drawer. Each tab gets an inflated text view as its custom view, and the tab listener
 * restyles it as tabs are selected and unselected. For brands with a configurable store, it binds
 * the order location service, fetches that one store's detail, and opens either the orders tab or
 * the category list activity depending on whether the store accepts delivery or pickup orders.
 * Fetching runs as a cycle: the first call binds, the connection callback calls it again to send
 * the request, and error dialogs can call it once more on retry.
 */
package com.ce.android.base.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.StoresTabsViewPagerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

public class StoresTabFragment extends RootFragment {

    /**
     * Argument keys read in onCreateView; the mode key must hold a StoresFragmentMode value.
     */
    public static final String IS_MENU_BROWSE = "is_menu_browse";
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";
    /**
     * Starts from the argument value and may only be raised to true by the custom catalog check,
     * never lowered.
     */
    private boolean isMenuBrowsing;
    private TextView listTextView = null;
    private TextView mapTextView = null;
    /**
     * Null until the service connection delivers it and again after a disconnect, which makes the
     * next fetch bind instead of request.
     */
    private OrderLocationService orderLocationService;
    private ViewPager viewPager;
    private TabLayout tabLayout = null;
    private boolean isCatering;
    /**
     * Kept across onCreateView calls, so a recreated view reuses the same inflated layout and its
     * tab strip.
     */
    private View rootView;
    /**
     * Null when arguments are missing; it is then never equal to MENU when the orders tab extras
     * are built.
     */
    private StoresFragmentMode storesFragmentMode;
    private boolean isComingFromMenuDrawer;

    /**
     * One shared holder handed to the pager adapter, so whatever list one page stores with
     * setStores can be read back by another; getStores returns null until the first set.
     */
    protected LocationStoreListener locationStoreListener = new LocationStoreListener() {

        List<Store> storeList;

        @Override
        public List<Store> getStores() {
            return storeList;
        }

        @Override
        public void setStores(List<Store> _storeList) {
            storeList = _storeList;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.store_tab_layout, container,
                    false);
        }
        // Without arguments, every flag keeps its previous value, false on a new instance, and the
        // mode stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isMenuBrowsing = bundle.getBoolean(IS_MENU_BROWSE);
            storesFragmentMode = (StoresFragmentMode) bundle.getSerializable(STORE_FRAGMENT_MODE_TYPE);
            isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");
            isCatering = bundle.getBoolean("is_catering");
        }
        //region enabling menu browsing if custom catalog is active in app config response and not opened from the menu drawer
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().supportCustomCatalogConfigs()) {
            AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            if (!isComingFromMenuDrawer) {
                if (appConfigResponse != null && appConfigResponse.getCustomCatalog() != null) {
                    if (appConfigResponse.getCustomCatalog().isIsActive()) {
                        isMenuBrowsing = true;
                    }
                }
            }
        }
        //endregion
        viewPager = rootView.findViewById(R.id.view_pager_store_tab);
        StoresTabsViewPagerAdaptor adapter = new StoresTabsViewPagerAdaptor(getActivity().getSupportFragmentManager());
        // Flags must be final before this call, which is why the custom catalog override runs
        // above it.
        adapter.setData(isCatering, isMenuBrowsing, isComingFromMenuDrawer, storesFragmentMode, locationStoreListener);
        viewPager.setAdapter(adapter);
        tabLayout = rootView.findViewById(R.id.store_tab_layout);
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMapsEnable()
                && tabLayout.getTabCount() > 1) {
            // Assumes the map tab sits at index 1 in the layout. Removing it leaves only the list
            // tab. A reused view has lost it already.
            tabLayout.removeTabAt(1);
        }
        // Runs after the optional tab removal so custom views are made only for the tabs that
        // remain.
        changeTabFontStyle(tabLayout);
        // Links both directions: swiping the pager moves the tab indicator, and the tab listener
        // below moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabTextStyleChange(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, true);
            }
        });
        // Styles the first tab as selected either way: onTabSelected fires if it was not selected,
        // onTabReselected if it already was.
        tabLayout.selectTab(tabLayout.getTabAt(0));
        // Registered on every view creation and paired with the unregister in onDestroyView, so
        // the receiver only runs while the pager exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationBroadcastReceiver,
                new IntentFilter(LocationUtil.ACTION_LOCATION_CHANGED));
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {
            // Starts the bind-then-request cycle described in getOrderLocationDetail.
            getOrderLocationDetail();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again when the view is created again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
    }

    /**
     * Every tab starts with the deselected color; the selected color is applied only later through
     * tabTextStyleChange. A null tab at any index makes requireNonNull throw.
     */
    private void changeTabFontStyle(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView textViewTab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase()) {
                textViewTab.setAllCaps(true);
            }
            CommonUtils.setTextViewStyle(getActivity(), textViewTab, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
            //modifying the text color
            textViewTab.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_deselected_color));
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(textViewTab);
        }
    }

    /**
     * Both branches reapply the same text style and differ only in color; tabs without a custom
     * view are left untouched.
     */
    private void tabTextStyleChange(TabLayout.Tab tab, boolean isSelected) {
        TextView customTextView = (TextView) tab.getCustomView();
        if (customTextView != null) {
            if (isSelected) {
                CommonUtils.setTextViewStyle(getContext(), customTextView, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                //to modifying the text color
                customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_selected_color));
                // Looks the tab up again by position and sets the same view back, so a missing tab
                // at that position throws here.
                tabLayout.getTabAt(tab.getPosition()).setCustomView(customTextView);
            } else {
                CommonUtils.setTextViewStyle(getContext(), customTextView, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                //to modifying the text color
                customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_deselected_color));
                tabLayout.getTabAt(tab.getPosition()).setCustomView(customTextView);
            }

        }
    }

    /**
     * Only registered between onCreateView and onDestroyView, so the viewPager field is set
     * whenever this runs.
     */
    private final BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Notify that location is changed so refresh the pages.
            viewPager.setCurrentItem(viewPager.getCurrentItem());
        }
    };

    /**
     * Three outcomes: no connection shows the no internet dialog; a bound service gets the request
     * with a progress dialog; an unbound service is bound, and onServiceConnected calls this
     * method again.
     */
    private void getOrderLocationDetail() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderLocationService != null) {
                try {
                    // Shown before the request; the success and error callbacks and the catch
                    // block each close it.
                    showProgressDialog(getString(R.string.prog_title_get_order_locations));
                    // Set on every request, so the callbacks always reach this fragment's listener
                    // even after the service was bound elsewhere.
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail(IncentivioAplication
                            .getIncentivioAplicationInstance().getBrand().getConfigurableStoreId());
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent intent = new Intent(getActivity(), OrderLocationService.class);
                // BIND_AUTO_CREATE starts the service if needed; the request itself is sent from
                // onServiceConnected.
                getActivity().bindService(intent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * The two flags are exact opposites. Example: delivery false and pickup true gives
     * hasOrderCapability true, so the orders tab opens; both false gives false and
     * menuButtonAvailable true, so the category list opens. In the else branch menuButtonAvailable
     * is therefore always true.
     */
    void loadStoreActivity(Store store) {
        boolean hasOrderCapability = store.isDeliveryOrdersAccepted()
                || store.isPickupOrdersAccepted();
        boolean menuButtonAvailable = !store.isDeliveryOrdersAccepted()
                && !store.isPickupOrdersAccepted();
        Intent i;
        if (hasOrderCapability) {
            try {
                i = new Intent();
                i.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                Bundle bundle = new Bundle();
                bundle.putParcelable(OrdersTabActivity.EXTRA_STORE, store);
                // False both for LOCATION mode and for a null mode.
                bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresFragmentMode.MENU);
                bundle.putBoolean("intent_extra_store_has_order_capability", true);
                i.putExtras(bundle);
                // Set before the activity starts so the opened screen finds the brand's default
                // order method already chosen.
                OrderManager.getOrderManagerInstance()
                        .setOrderType(IncentivioAplication.getIncentivioAplicationInstance()
                                .getBrand().getDefaultOrderMethod());
                getActivity().startActivity(i);
                //finish the current activity
                if (CommonUtils.isCustomCatalogEnabledFromAppConfig()) {
                    getActivity().finish();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                i = new Intent();
                i.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                Bundle bundle = new Bundle();
                bundle.putParcelable(OrdersTabActivity.EXTRA_STORE, store);
                bundle.putBoolean("intent_extra_store_has_order_capability", false);
                bundle.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailable);
                i.putExtras(bundle);
                getActivity().startActivity(i);
                //finish the current activity
                if (CommonUtils.isCustomCatalogEnabledFromAppConfig()) {
                    getActivity().finish();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Retry re-runs the fetch for every dialog type except CUSTOM_ERROR, which covers the no
     * internet and generic error dialogs shown here.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            (buttonEvent, customAlertDialogType) -> {
                if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                    if (buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
                        getOrderLocationDetail();
                    }
                }
            };

    /**
     * Contract for the shared store list that the pager pages receive through the adapter.
     */
    public interface LocationStoreListener {
        List<Store> getStores();

        void setStores(List<Store> storeList);
    }

    /**
     * MENU is the only value checked here; it sets the menu flag in the orders tab extras.
     */
    public enum StoresFragmentMode {
        MENU, LOCATION
    }

    /**
     * Order Location Detail Listener to listen the request
     */
    private final OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            stopProgressDialog();
            if (store != null) {
                loadStoreActivity(store);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException error) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Initialize the Order Location Service
     */
    private final ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            // Assumes the binder is a LocalBinder; any other binder type throws a
            // ClassCastException here.
            orderLocationService = (OrderLocationService) ((LocalBinder) localBinder).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // The service is set now, so this call sends the request instead of binding again.
                getOrderLocationDetail();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the field makes the next fetch bind the service again.
            orderLocationService = null;
        }
    };

    /**
     * Thin wrappers over the base fragment's custom progress dialog so every fetch path uses one
     * show and close pair.
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }
}
