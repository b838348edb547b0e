/*
 * Ordering screen for the store passed in EXTRA_STORE, with pickup and delivery tabs in a
 * ViewPager. The tabs talk back to it through OrdersFragmentListener, which is attached to each
 * OrdersBaseFragment when it is attached. It binds OrderLocationService to fetch the store's
 * current details. Until that fetch succeeds or fails, catalogLoadingDone stays false;
 * setCatalogLoaded then closes any progress dialog opened through showProgressDialogOrderTab and
 * tells every tab. When a tab continues, the order type, the store and the address or time go into
 * OrderManager, and the brand's category-list screen opens with the store. The chosen tab is kept
 * in a static field, so it carries over to the next store.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersPickupFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

/**
 * Order screen for one store: a Pickup tab (0) and a Delivery tab (1). Started by the brand's
 * ACTION_OPEN_ORDERS_TAB intent with the store in "location.store".
 */
public class OrdersTabActivity extends AppCompatActivity implements OrdersBaseFragment.OrdersFragmentListener {

    /**
     * The same key is used to read the store here and to pass it on in openMenu.
     */
    public static final String EXTRA_STORE = "location.store";

    /**
     * The tab shown (0 pickup, 1 delivery), kept across stores; -1 lets the brand's default order
     * method choose.
     */
    public static int SELECTED_TAB_ID = -1;

    /**
     * The order of this array fixes the positions: 0 is pickup and 1 is delivery.
     * createTabFragment, SELECTED_TAB_ID and onBrowseMenuClicked all depend on it.
     */
    private static final int[] TAB_TITLES = {R.string.orders_tab_pickup, R.string.orders_tab_delivery};

    private Store store;
    /**
     * Set to true on a detail result, on a detail error or when the request throws, so a failed
     * fetch does not keep the tabs waiting forever.
     */
    private boolean catalogLoadingDone = false;
    /**
     * True only while a dialog opened by showProgressDialogOrderTab is showing, so
     * setCatalogLoaded closes only a dialog this activity opened.
     */
    private boolean progressShown = false;
    private boolean serviceBound = false;

    private final ServiceConnection orderLocationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            OrderLocationService service = (OrderLocationService) ((LocalBinder<?>) binder).getService();
            service.setOrderLocationDetailListener(orderLocationDetailListener);
            try {
                // Asks for the details of the store that came in the intent; the answer arrives on
                // orderLocationDetailListener.
                service.getOrderLocationsDetail(store.getStoreId());
            } catch (IncentivioException e) {
                // If the request throws, the wait still ends, and the store from the intent is
                // kept.
                setCatalogLoaded();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The store's current settings from the backend; Continue waits for them.
     */
    private final OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store loadedStore) {
            // A null response keeps the store from the intent.
            if (loadedStore != null) {
                store = loadedStore;
            }
            setCatalogLoaded();
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException error) {
            // An error also ends the wait, and the store from the intent is kept.
            setCatalogLoaded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate because tab fragments restored after recreation are
        // attached during that call; registering later would miss them and leave their listener
        // unset.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof OrdersBaseFragment) {
                ((OrdersBaseFragment) fragment).setOrdersFragmentListener(this);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_tab);
        store = getIntent().getParcelableExtra(EXTRA_STORE);

        ViewPager viewPager = findViewById(R.id.orders_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                OrdersBaseFragment fragment = createTabFragment(position);
                Bundle arguments = getIntent().getExtras();
                // Each tab gets its own copy of the extras, so changes one tab makes to its
                // arguments do not reach the other. Without extras, each tab gets an empty bundle.
                fragment.setArguments(arguments != null ? new Bundle(arguments) : new Bundle());
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.orders_tab_layout)).setupWithViewPager(viewPager);

        // The static value lasts across instances of this screen in the process, so only the first
        // open uses the brand default: delivery gives 1, any other method gives 0.
        if (SELECTED_TAB_ID < 0) {
            SELECTED_TAB_ID = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod()
                    == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? 1 : 0;
        }
        // Set before the page listener is added, so this initial choice does not pass through it;
        // later swipes and tab taps update SELECTED_TAB_ID.
        viewPager.setCurrentItem(SELECTED_TAB_ID);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SELECTED_TAB_ID = position;
            }
        });

        // The result is kept so onDestroy unbinds only if binding succeeded.
        serviceBound = bindService(new Intent(this, OrderLocationService.class), orderLocationConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The page of each entry of TAB_TITLES.
     */
    private OrdersBaseFragment createTabFragment(int position) {
        // Position 1 gives delivery; every other position gives pickup.
        return position == 1 ? new OrdersDeliveryFragment() : new OrdersPickupFragment();
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(orderLocationConnection);
            // Cleared so a second onDestroy call does not unbind twice.
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        OrdersBaseFragment current = getCurrentTabFragment();
        if (current != null) {
            // The visible tab sees the back press first; the activity then handles it the normal
            // way either way.
            current.onBackPressed();
        }
        super.onBackPressed();
    }

    private OrdersBaseFragment getCurrentTabFragment() {
        // Returns the first resumed orders fragment, or null when none is resumed.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrdersBaseFragment && fragment.isResumed()) {
                return (OrdersBaseFragment) fragment;
            }
        }
        return null;
    }

    public Store getStore() {
        return store;
    }

    /**
     * The store's display title, as its card shows it, or else its title.
     */
    public String getStoreTitle() {
        if (store != null && store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
            // Uses the first display entry's title. With no display info the store's own title is
            // used, and with no store the result is null.
            return store.getDisplayInfo().get(0).getTitle();
        }
        return store != null ? store.getTitle() : null;
    }

    /**
     * The URL of the store's first display image, or null when it has none.
     */
    public String getStoreImage() {
        if (store == null || store.getDisplayInfo() == null || store.getDisplayInfo().isEmpty()) {
            return null;
        }
        String image = store.getDisplayInfo().get(0).getSmallImage();
        // An image name that is null or empty gives null; any other name is turned into a URL by
        // CommonUtils.generateImageUri.
        return image == null || image.isEmpty() ? null : CommonUtils.generateImageUri(image);
    }

    /**
     * Back to the store picker, so the user can choose another store.
     */
    public void openStoreTabView(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP removes the screens above it and
        // SINGLE_TOP hands the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public boolean isCatalogLoadingDone() {
        return catalogLoadingDone;
    }

    public void showProgressDialogOrderTab(String title) {
        // Marked so setCatalogLoaded knows it has to close this dialog.
        progressShown = true;
        CustomProgressDialog.getInstance().showProgress(this, title);
    }

    /**
     * Ends the wait and hands any Continue that waited to the tabs.
     */
    public void setCatalogLoaded() {
        // This may run more than once, for example after both a thrown request and a later
        // callback; repeat calls only notify the tabs again.
        catalogLoadingDone = true;
        if (progressShown) {
            progressShown = false;
            CustomProgressDialog.getInstance().hideProgress();
        }
        // Every orders fragment the manager holds is told, not just the resumed one, so a tab that
        // is not showing is ready when it is selected.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrdersBaseFragment) {
                ((OrdersBaseFragment) fragment).setCatalogLoaded();
            }
        }
    }

    @Override
    public void onBrowseMenuClicked() {
        // The order type comes from the current tab: 1 means delivery and anything else means
        // pickup.
        keepOrderType(SELECTED_TAB_ID == 1 ? OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                : OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
        openMenu();
    }

    @Override
    public void onEasyOrderContinue(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        // Marks the order as an easy order, then takes the same path as a normal order.
        OrderManager.getOrderManagerInstance().setEasyOrder(true);
        onOrderMenuClicked(orderType, address, orderTime);
    }

    /**
     * Keeps the order type, store, address (delivery) and time (null for ASAP), then opens the menu.
     */
    @Override
    public void onOrderMenuClicked(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        keepOrderType(orderType);
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        // Delivery stores both the address and the time. Pickup stores only the pickup time, and
        // the address it receives is ignored. This method does not touch the fields that belong to
        // the other order type.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            orderManager.setAddress(address);
            orderManager.setDeliveryTime(orderTime);
        } else {
            orderManager.setPickupTime(orderTime);
        }
        openMenu();
    }

    private void keepOrderType(OrdersBaseFragment.OrderType orderType) {
        OrderManager.getOrderManagerInstance().setOrderType(orderType);
        OrderManager.getOrderManagerInstance().setSelectedStore(store);
    }

    private void openMenu() {
        // The target screen is whatever the brand maps ACTION_OPEN_CATEGORY_LIST to. The store is
        // passed along with a flag that says it can take orders.
        Intent intent = new Intent(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
        intent.putExtra(EXTRA_STORE, store);
        intent.putExtra("intent_extra_store_has_order_capability", true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        }
    }
}
