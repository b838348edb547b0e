/*
 * Robolectric tests that drive MainActivity's store picker through loading the app config and
 * stores, paging, ordering by a known location, tapping rows and buttons, the configured-store
 * shortcut, retry after lost network, location permission answers, and FragmentHostActivity
 * hosting the same picker. Each test starts from the @Before, which binds the host services and
 * grants location. Most tests then launch through launch(), which sets the activity up and runs
 * the main looper for two simulated seconds. Helpers find rows by title, fragments by type and the
 * alert by its tag, and pop started intents from the application shadow. The three nested
 * application classes each override brand properties and are picked per test with @Config.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.HostServices;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.fragment.StoreListFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.StroresMapFragment;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.brand.AppBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.Store;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall 1200dp screen keeps all five store rows laid out, which row() needs because it only
 * searches the RecyclerView's attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MainActivityTest {

    /** A brand that shows two stores a page. */
    public static class PagedApp extends IncentivioAplication {
        /**
         * Changes only the page size; every other brand property comes from AppBrandProperties as
         * it is.
         */
        @Override
        protected IBrandProperties createBrand() {
            return new AppBrandProperties() {
                @Override
                public int getLocationStoreCountPerPage() {
                    return 2;
                }
            };
        }
    }

    /** A brand with a configured store, whose id the test sets. */
    public static class ConfiguredStoreApp extends IncentivioAplication {
        /**
         * Static because Robolectric, not the test, creates the application; tests assign it
         * before launching, and since getConfigurableStoreId reads it on each call, a later
         * assignment changes what a retry asks for.
         */
        static String storeId;

        /**
         * Turns the configured-store path on, so the activity opens the store whose id is held in
         * storeId.
         */
        @Override
        protected IBrandProperties createBrand() {
            return new AppBrandProperties() {
                @Override
                public boolean isConfigurableStoreAvailable() {
                    return true;
                }

                @Override
                public String getConfigurableStoreId() {
                    return storeId;
                }
            };
        }
    }

    /** A brand without maps. */
    public static class NoMapsApp extends IncentivioAplication {
        /**
         * With maps off the picker shows only the list tab, as the no-maps test checks through the
         * tab count.
         */
        @Override
        protected IBrandProperties createBrand() {
            return new AppBrandProperties() {
                @Override
                public boolean isMapsEnable() {
                    return false;
                }
            };
        }
    }

    /**
     * Both fine and coarse location are granted so launch never waits on a permission prompt; the
     * permission test denies them again before it launches.
     */
    @Before
    public void bindServicesAndGrantLocation() {
        HostServices.bindAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * idleFor advances the simulated clock by two seconds and runs every task due in that time,
     * including delayed posts, which plain idle would leave queued.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible before the
     * looper is drained.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView storeList(Activity activity) {
        return activity.findViewById(R.id.store_list_recycler_view);
    }

    /**
     * Only currently attached children are searched, and titles match ignoring case. A missing row
     * throws an AssertionError naming the title, so the test fails with a clear message instead of
     * a null pointer.
     */
    private static View row(Activity activity, String title) {
        RecyclerView list = storeList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.store_title);
            if (titleView != null && titleView.getText().toString().equalsIgnoreCase(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + title);
    }

    /**
     * getFragments lists only fragments added directly to this manager, so a fragment nested in
     * another fragment's child manager is not found here.
     */
    private static Fragment page(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns null when no fragment with the tag is added, which the configured-store test checks
     * with assertNotNull.
     */
    private static CustomAlertDialog alert(MainActivity activity) {
        return (CustomAlertDialog) activity.getSupportFragmentManager().findFragmentByTag(CustomAlertDialog.TAG);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the queue and
     * a call on an empty queue gives null, which the no-start assertions rely on.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadsTheAppConfigListsStoresGreysOutThoseTakingNoOrdersAndOpensTheMap() {
        MainActivity activity = launch();
        assertEquals("Pickup", IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs()
                .getOrderTypeLabels().getPickup().get("en"));
        // All five stores are on the first page with the default brand's page size.
        assertEquals(5, storeList(activity).getAdapter().getItemCount());
        // Turned, the screen lists them again.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        turned.recreate();
        idle();
        assertEquals(5, storeList(turned.get()).getAdapter().getItemCount());
        // A store that takes orders hides the disabled overlay; Old Town Bakery, which takes none,
        // shows it.
        assertEquals(View.GONE, row(activity, "Downtown Market").findViewById(R.id.image_layout_disabled).getVisibility());
        assertEquals(View.VISIBLE, row(activity, "Old Town Bakery").findViewById(R.id.image_layout_disabled).getVisibility());
        // The short description is cut at the resource's limit.
        assertEquals("Hot meals delivered near the air...",
                ((TextView) row(activity, "Airport Kitchen").findViewById(R.id.store_description)).getText().toString());

        ((TabLayout) activity.findViewById(R.id.store_tab_layout)).getTabAt(1).select();
        idle();
        // Selecting tab 1 must move the pager to page 1, the map page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager_store_tab)).getCurrentItem());
        // Without Google Play services the map page still opens.
        assertTrue(page(activity, StroresMapFragment.class).isResumed());
    }

    /** The picker's location receivers that LocalBroadcastManager holds. */
    @SuppressWarnings("unchecked")
    private static int pickerReceivers() throws Exception {
        Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        field.setAccessible(true);
        int count = 0;
        for (Map.Entry<BroadcastReceiver, List<?>> entry : ((Map<BroadcastReceiver, List<?>>)
                field.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).entrySet()) {
            if (entry.getKey().getClass().getName().startsWith(StoresTabFragment.class.getName())) {
                count += entry.getValue().size();
            }
        }
        return count;
    }

    /**
     * NoMapsApp turns maps off, so the picker is expected to show one tab and hold one location
     * registration throughout.
     */
    @Test
    @Config(application = NoMapsApp.class)
    public void withoutMapsOnlyTheListTabShowsAlsoWhenThePickerComesBack() throws Exception {
        // Not yet laid out, so that the pager takes its adapter again without populating.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        idle();
        MainActivity activity = controller.get();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("StoresTabFragment");
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.store_tab_layout)).getTabCount());
        assertEquals(1, pickerReceivers());

        // Detaching and attaching the picker rebuilds its view; the counts after it must stay at
        // one, showing that neither the tab nor the receiver is added a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(picker).commitNow();
        idle();
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.store_tab_layout)).getTabCount());
        assertEquals(1, pickerReceivers());
        // Destroying the activity must remove the picker's last registration, taking the count to
        // zero.
        controller.destroy();
        assertEquals(0, pickerReceivers());
    }

    @Test
    public void listsNearestFirstOnceALocationIsKnown() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The time is set to now so the location has a current timestamp; it is given to the
        // shadow before launch so the picker finds it as the GPS provider's last known location.
        Location nearLakeside = new Location(LocationManager.GPS_PROVIDER);
        nearLakeside.setLatitude(41.95);
        nearLakeside.setLongitude(-87.65);
        nearLakeside.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearLakeside);

        MainActivity activity = launch();
        StoresRecyclerViewAdaptor adaptor = (StoresRecyclerViewAdaptor) storeList(activity).getAdapter();
        // With that location the list is sorted by distance: store 1005 comes first and 1003 is
        // fifth, the farthest.
        assertEquals("1005", adaptor.getItem(0).getStoreId());
        assertEquals("1003", adaptor.getItem(4).getStoreId());
    }

    @Test
    @Config(application = PagedApp.class, qualifiers = "w360dp-h260dp")
    public void pagesStoresWithALoadingFooterWhileMoreRemain() {
        MainActivity activity = launch();
        RecyclerView list = storeList(activity);
        StoresRecyclerViewAdaptor adaptor = (StoresRecyclerViewAdaptor) list.getAdapter();
        // First page: two stores plus one extra row at position 2 whose view type is 2.
        assertEquals(3, adaptor.getItemCount());
        assertEquals(2, adaptor.getItemViewType(2));

        // Scrolling far past the end reaches the last row and makes the list load the next page.
        list.scrollBy(0, 5000);
        idle();
        // Second page: four stores plus the view-type-2 row at position 4, giving five items.
        assertEquals(5, adaptor.getItemCount());
        assertEquals(2, adaptor.getItemViewType(4));

        list.scrollBy(0, 5000);
        idle();
        // Third page: it adds the fifth store and drops the extra row, so the count stays five and
        // position 4 now holds store 1005.
        assertEquals(5, adaptor.getItemCount());
        assertEquals("1005", adaptor.getItem(4).getStoreId());
    }

    @Test
    public void tappingAStoreOpensItsOrdersAndItsButtonsCallOrShowInfo() {
        MainActivity activity = launch();
        // A store that takes orders opens the orders tab with that Store parcelled under
        // location.store and the order-capability flag set.
        row(activity, "Downtown Market").performClick();
        Intent orders = nextStarted();
        assertEquals(AppBrandProperties.ACTION_OPEN_ORDERS_TAB, orders.getAction());
        assertEquals("1001", ((Store) orders.getParcelableExtra("location.store")).getStoreId());
        assertTrue(orders.getBooleanExtra("intent_extra_store_has_order_capability", false));

        // Tapping the store that takes no orders starts nothing.
        row(activity, "Old Town Bakery").performClick();
        assertNull(nextStarted());

        // The call button starts a dial intent with a tel: URI instead of placing the call.
        row(activity, "Downtown Market").findViewById(R.id.iv_call_store).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString().startsWith("tel:"));

        // The info button shows the alert dialog. Its message has the address and Saturday but no
        // Sunday, so days without hours are left out.
        row(activity, "Harbor Street").findViewById(R.id.iv_store_info).performClick();
        idle();
        String info = ((TextView) alert(activity).getView().findViewById(R.id.custom_alert_dialog_message)).getText().toString();
        assertTrue(info, info.contains("600 E Grand Ave") && info.contains("Saturday") && !info.contains("Sunday"));
    }

    @Test
    @Config(application = ConfiguredStoreApp.class)
    public void configuredStoreOpensStraightAwayAndItsErrorsOfferRetry() {
        // An id matching no store makes the configured-store lookup fail: nothing starts and the
        // error alert is shown.
        ConfiguredStoreApp.storeId = "9999";
        MainActivity activity = launch();
        assertNull(nextStarted());
        CustomAlertDialog error = alert(activity);
        assertNotNull(error);

        // The id is changed before Retry so that the retried lookup finds store 1001 and opens its
        // orders.
        ConfiguredStoreApp.storeId = "1001";
        error.getView().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
        idle();
        Intent orders = nextStarted();
        assertEquals(AppBrandProperties.ACTION_OPEN_ORDERS_TAB, orders.getAction());
        assertEquals("1001", ((Store) orders.getParcelableExtra("location.store")).getStoreId());
    }

    @Test
    @Config(application = ConfiguredStoreApp.class)
    public void configuredStoreWithoutOrdersOpensTheMenuOrSaysItCannot() {
        // Store 1004 takes no orders, so the app tries to open a menu screen instead of the orders
        // tab.
        ConfiguredStoreApp.storeId = "1004";
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no registered activity resolves, so the launch fails and the activity shows its
        // unable-to-load toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        launch();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_load_the_activity_error_text),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = ConfiguredStoreApp.class)
    public void withoutNetworkTheConfiguredStoreWaitsForRetry() {
        ConfiguredStoreApp.storeId = "1001";
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back later to bring the device
        // back online.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline, so neither the
        // configured store nor the list loads.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertNull(nextStarted());

        // Back online, Retry on each NO_INTERNET dialog (the picker's and the list's) sends the requests again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The positive button is clicked on every CustomAlertDialog, because the picker and the
        // list each show their own.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomAlertDialog) {
                fragment.getView().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
            }
        }
        idle();
        assertEquals("1001", ((Store) nextStarted().getParcelableExtra("location.store")).getStoreId());
        // After the retries the configured store opens as 1001 and the list holds all five stores.
        assertEquals(5, storeList(activity).getAdapter().getItemCount());
    }

    @Test
    public void permissionAnswersStartLocationOrShowTheToast() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denied before launch, so the list cannot start location updates; the empty listener list
        // below confirms it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        Fragment list = page(launch(), StoreListFragment.class);
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // A result for request code 886 with every entry granted makes the list fragment register
        // for location updates.
        list.onRequestPermissionsResult(886, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(!shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Any denied entry for the same request shows the location-permission toast.
        list.onRequestPermissionsResult(886, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.custom_dialog_alert_location_permissions_not_granted_text),
                ShadowToast.getTextOfLatestToast());
        // Request code 996 carries a camera result; a denial shows the camera-permission toast.
        list.onRequestPermissionsResult(996, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentHostShowsTheFragmentItsExtraNames() {
        // The extra names the fragment tag to host; the host must add StoresTabFragment under that
        // tag and its list must load all five stores.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("StoresTabFragment"));
        assertEquals(5, storeList(activity).getAdapter().getItemCount());
    }
}
