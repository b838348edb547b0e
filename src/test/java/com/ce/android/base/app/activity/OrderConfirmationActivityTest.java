/*
 * Robolectric tests for OrderConfirmationActivity that set up the OrderManager singleton the way
 * the pickup or delivery screen leaves it, launch the activity, then read back its views, the
 * recommendation reports stored in the Backend document, preferences, broadcasts and finishing
 * state. The activity reads OrderManager when it is created, so each scenario changes the
 * singleton first and calls launch() afterwards. pickupOrder and deliveryOrder set the fields for
 * their order type and then call placed() for the fields both share. setUp clears the static state
 * that would otherwise carry over between tests. The two nested application classes, chosen per
 * test with @Config, switch brand behaviour.
 */
package com.ce.android.base.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.HostServices;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.AppBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmationActivityTest {

    /** A brand with the LEGACY confirmation view and the "MMM - dd" ready date. */
    public static class LegacyApp extends IncentivioAplication {
        /**
         * Only the two getters below are overridden; every other brand setting keeps the
         * AppBrandProperties behaviour.
         */
        @Override
        protected IBrandProperties createBrand() {
            return new AppBrandProperties() {
                @Override
                public OrderConfirmationViewType getOrderConfirmationViewType() {
                    return OrderConfirmationViewType.LEGACY;
                }

                @Override
                public boolean isOrderReadyDateFormat() {
                    return true;
                }
            };
        }
    }

    /** A brand that leaves the pickup location out of the confirmation. */
    public static class NoLocationApp extends IncentivioAplication {
        @Override
        protected IBrandProperties createBrand() {
            // With the location hidden, the test below expects the activity to fill the ready-time
            // message view with the delivery sentence.
            return new AppBrandProperties() {
                @Override
                public boolean isShowPickupLocationInOrderConfirmation() {
                    return false;
                }
            };
        }
    }

    private IncentivioAplication app;

    @Before
    public void setUp() {
        // The cast works because every application these tests run under extends
        // IncentivioAplication.
        app = (IncentivioAplication) RuntimeEnvironment.getApplication();
        HostServices.bindAll();
        newOrder();
        // Done and Close set this static flag, so it is reset here to keep one test's completion
        // from satisfying another test's assertion.
        MainActivity.IS_ORDER_COMPLETED = false;
    }

    private static OrderManager om() {
        return OrderManager.getOrderManagerInstance();
    }

    /**
     * Tests also call this between scenarios in one method, so that fields from the previous
     * scenario, such as a fulfil time or an address, are dropped.
     */
    private static void newOrder() {
        om().clearInstance();
    }

    /**
     * Single quotes become double quotes so the JSON can sit inside Java strings without escaping;
     * this also means a value can never contain an apostrophe. The text is parsed to a tree and
     * Backend converts it to the requested type.
     */
    private static <T> T json(String text, Class<T> type) throws Exception {
        return Backend.convert(Backend.mapper().readTree(text.replace('\'', '"')), type);
    }

    /**
     * Scans the stores list linearly and fails with the missing id, so a wrong fixture id shows up
     * as a clear assertion error rather than a null pointer.
     */
    private Store store(String id) {
        for (Store store : Backend.list(app, "stores", Store.class)) {
            if (store.getStoreId().equals(id)) {
                return store;
            }
        }
        throw new AssertionError(id);
    }

    /** OrderManager as the pickup screen leaves it, plus the placed order. */
    private void pickupOrder(Store store, String option) throws Exception {
        om().setSelectedStore(store);
        om().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
        OrderOptionInfo info = new OrderOptionInfo();
        info.setOptionName(option);
        om().setOrderOptionPickup(info);
        om().setOrderOptionPickupInstructions("Pick up at the front counter");
        // Zone-less local date-time; the tests expect it rendered as month/day followed by 1:30PM.
        om().setRequestedFulFillTime("2025-03-05T13:30:00");
        // The delivery fields are nulled explicitly, so a pickup scenario never shows an address
        // left by an earlier delivery one.
        om().setFullAddress(null);
        om().setAptSuite(null);
        om().setDeliveryTime(null);
        placed();
    }

    /** OrderManager as the delivery screen leaves it, plus the placed order. */
    private void deliveryOrder(String aptSuite) throws Exception {
        om().setSelectedStore(store("1001"));
        om().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY);
        OrderOptionInfo info = new OrderOptionInfo();
        info.setOptionName("HAND_TO_ME");
        om().setOrderOptionDelivery(info);
        om().setFullAddress("233 S Wacker Dr, Chicago, IL 60606");
        om().setAptSuite(aptSuite);
        om().setRequestedFulFillTime("2025-03-05T13:30:00");
        // This is set to the current time, yet the expected scheduled text still shows 1:30PM, so
        // the displayed time comes from the requested fulfil time.
        om().setDeliveryTime(Calendar.getInstance());
        placed();
    }

    /**
     * The order number set here is the value the Done and Close test later expects to be cleared.
     * Back leaves it as it is.
     */
    private void placed() throws Exception {
        om().setOrderID("o-9001");
        om().setOrderNumber("A17");
        om().setCustomer(json("{'customerId':'u-1'}", Customer.class));
        om().setOrderTotal(json("{'displayTotal':12.5}", OrderTotal.class));
        // The recommendation test relies on i-7 matching the recommended I-7. The ArrayList
        // wrapper keeps the list modifiable.
        om().setOrderItems(new ArrayList<>(Arrays.asList(json("{'itemId':'i-7'}", OrderItem.class),
                json("{'itemId':'i-8'}", OrderItem.class))));
    }

    private OrderConfirmationActivity launch() {
        // setup() drives create, start and resume. Idling the main looper afterwards runs any
        // posted work, such as sending the report, before the assertions.
        ActivityController<OrderConfirmationActivity> controller = Robolectric.buildActivity(OrderConfirmationActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static String text(OrderConfirmationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(OrderConfirmationActivity activity, int id) {
        // Only VISIBLE counts as shown, so GONE and INVISIBLE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickupConfirmationShowsGreetingNumberScheduleAndStore() throws Exception {
        // The greeting's first name is read from this cache entry. Putting null here later removes
        // the name from the greeting.
        app.getSimpleCacheManager().put("user_details_cache", json("{'firstName':'Ann'}", UserDetailsResponse.class));
        // The loaded app config supplies the lower-case titles asserted below. With no config, the
        // built-in capitalised titles appear.
        app.setAppConfigs(Backend.appConfig(app));
        pickupOrder(store("1001"), "COUNTER");
        OrderConfirmationActivity activity = launch();

        assertEquals("Confirmation", text(activity, R.id.action_bar_title));
        assertEquals("Thank you, Ann! Your order has been placed.", text(activity, R.id.activity_order_confirmation_order_status_text_view_new));
        assertEquals("A17", text(activity, R.id.order_number_text));
        assertEquals("pickup time", text(activity, R.id.order_scheduled_title_text));
        // Format: option name, a comma, month/day, "at", then the hour and minute with AM or PM.
        assertEquals("COUNTER, 03/05 at 1:30PM", text(activity, R.id.order_scheduled_text));
        assertEquals("pickup location", text(activity, R.id.order_type_location));
        assertEquals("Downtown Market", text(activity, R.id.store_name));
        assertEquals("120 N State St,  Suite 2, Chicago,  IL  60602", text(activity, R.id.store_address_text_view));
        // Universal Image Loader keys a view by the URI plus a size suffix, so only the prefix is
        // compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) activity.findViewById(R.id.store_image))
                .startsWith("https://api.example.com/images/stores/downtown.png"));
        assertEquals("Pick up at the front counter", text(activity, R.id.order_option_info));
        assertEquals(activity.getString(R.string.order_collect_info_text), text(activity, R.id.activity_order_confirmation_order_collection_info_text_view));
        assertTrue(shown(activity, R.id.default_layout));
        assertFalse(shown(activity, R.id.legacy_layout));
        // A pickup order keeps the delivery address view hidden.
        assertFalse(shown(activity, R.id.order_delivery_address_text_view));

        // No cached user, no order number, no app config.
        app.getSimpleCacheManager().put("user_details_cache", null);
        app.setAppConfigs(null);
        // With no order number, both the number title and its value are hidden, and the collection
        // text switches to the variant written without a number.
        om().setOrderNumber(null);
        activity = launch();
        assertEquals("Thank you! Your order has been placed.", text(activity, R.id.activity_order_confirmation_order_status_text_view_new));
        assertFalse(shown(activity, R.id.order_number_title_text));
        assertFalse(shown(activity, R.id.order_number_text));
        assertEquals("Pickup time", text(activity, R.id.order_scheduled_title_text));
        assertEquals(activity.getString(R.string.order_collect_info_text_without_order_number),
                text(activity, R.id.activity_order_confirmation_order_collection_info_text_view));
    }

    @Test
    public void storeWithoutDisplayInfoShowsItsTitleAndJoinsAddressWithMissingParts() throws Exception {
        // Each case drops one address part. The expected string shows exactly which separators
        // remain around the parts that are present.
        String[][] cases = {
                {"{'streetAddress1':'600 E Grand Ave','city':'Chicago','region':'IL'}", "600 E Grand Ave, Chicago,  IL"},
                {"{'streetAddress2':'Unit 5','city':'Chicago','postalCode':'60611'}", "Unit 5, Chicago,  60611"},
                {"{'streetAddress1':'1 Pier St','region':'IL','postalCode':'60611'}", "1 Pier St, IL,  60611"},
        };
        for (String[] c : cases) {
            newOrder();
            pickupOrder(json("{'storeId':'77','title':'Harbor Street','address':" + c[0] + "}", Store.class), "COUNTER");
            OrderConfirmationActivity activity = launch();
            assertEquals(c[1], text(activity, R.id.store_address_text_view));
            assertEquals("Harbor Street", text(activity, R.id.store_name));
            // The store has no image, so the view must hold the drawable created from the
            // default_image resource.
            assertEquals(R.drawable.default_image, shadowOf(((ImageView) activity.findViewById(R.id.store_image)).getDrawable()).getCreatedFromResId());
            assertFalse(shown(activity, R.id.loading_layout));
        }
        // No newOrder() here: only the store is replaced and the last placed order stays. A store
        // with no address gives an empty address text.
        om().setSelectedStore(json("{'storeId':'78','title':'No Address'}", Store.class));
        assertEquals("", text(launch(), R.id.store_address_text_view));
    }

    @Test
    public void deliveryConfirmationShowsAddressAndConfiguredLabel() throws Exception {
        app.setAppConfigs(Backend.appConfig(app));
        deliveryOrder("Apt 4");
        OrderConfirmationActivity activity = launch();
        // The apt/suite comes first, followed by a comma and a space, then the typed full address.
        assertEquals("Apt 4, 233 S Wacker Dr, Chicago, IL 60606", text(activity, R.id.order_delivery_address_text_view));
        assertTrue(shown(activity, R.id.order_delivery_address_text_view));
        assertEquals("delivery address", text(activity, R.id.order_delivery_address_title_text_view));
        assertEquals("delivery time", text(activity, R.id.order_scheduled_title_text));
        assertEquals("HAND_TO_ME, 03/05 at 1:30PM", text(activity, R.id.order_scheduled_text));
        // A delivery order hides both the store block and the collection instructions.
        assertFalse(shown(activity, R.id.store_details));
        assertFalse(shown(activity, R.id.activity_order_confirmation_order_collection_info_text_view));

        // A blank apt/suite is left out; without a label for the language the built-in titles stay.
        app.setAppConfigs(json("{'orderTypeLabels':{'delivery':{'fr':'Livraison'}}}", com.ce.sdk.domain.appconfig.AppConfigResponse.class));
        newOrder();
        // A whitespace-only apt/suite counts as blank.
        deliveryOrder("  ");
        activity = launch();
        assertEquals("233 S Wacker Dr, Chicago, IL 60606", text(activity, R.id.order_delivery_address_text_view));
        assertEquals("Delivery time", text(activity, R.id.order_scheduled_title_text));
        assertEquals("Delivery address", text(activity, R.id.order_delivery_address_title_text_view));

        // No typed full address: the order's address is shown.
        newOrder();
        deliveryOrder(null);
        om().setFullAddress(null);
        // Expected form: street1 and street2 joined by a space, then city, state and postal code,
        // each after a comma and a space.
        om().setAddress(json("{'street1':'233','street2':'S Wacker Dr','city':'Chicago','state':'IL','postalCode':'60606'}",
                com.ce.sdk.domain.Address.class));
        assertEquals("233 S Wacker Dr, Chicago, IL, 60606", text(launch(), R.id.order_delivery_address_text_view));
    }

    @Test
    @Config(application = NoLocationApp.class)
    public void withoutThePickupLocationTheDeliveryMessageIsFilledIn() throws Exception {
        deliveryOrder(null);
        // The message includes "#" plus the order number when there is one and drops it when there
        // is none. This brand uses the day-monthname-year date format.
        assertEquals("Your order #A17 will be delivered on 05-Mar-2025 at 1:30PM.",
                text(launch(), R.id.activity_order_confirmation_order_ready_time_text_view));
        om().setOrderNumber(null);
        assertEquals("Your order will be delivered on 05-Mar-2025 at 1:30PM.",
                text(launch(), R.id.activity_order_confirmation_order_ready_time_text_view));
    }

    @Test
    @Config(application = LegacyApp.class)
    public void legacyViewShowsFormattedReadyTimeMessage() throws Exception {
        pickupOrder(store("1001"), "COUNTER");
        OrderConfirmationActivity activity = launch();
        assertFalse(shown(activity, R.id.default_layout));
        assertTrue(shown(activity, R.id.legacy_layout));
        assertEquals("Your order #A17 will be ready at Downtown Market on Mar - 05 at 1:30PM.",
                text(activity, R.id.activity_order_confirmation_order_ready_time_text_view));
        assertEquals("Your order is being prepared.", text(activity, R.id.activity_order_confirmation_order_status_text_view));
        // The ASAP text view shows for a pickup order; it stays hidden for the delivery order
        // below.
        assertTrue(shown(activity, R.id.activity_order_confirmation_order_ready_time_text_view_for_asap));
        assertEquals("Pick up at the front counter", text(activity, R.id.order_option_info_legacy));

        newOrder();
        deliveryOrder(null);
        om().setOrderNumber(null);
        activity = launch();
        assertEquals("Your order will be delivered on Mar - 05 at 1:30PM.",
                text(activity, R.id.activity_order_confirmation_order_ready_time_text_view));
        assertEquals("Your order is on its way soon.", text(activity, R.id.activity_order_confirmation_order_status_text_view));
        assertFalse(shown(activity, R.id.activity_order_confirmation_order_ready_time_text_view_for_asap));

        // No requested time: the ASAP text has no date to turn round.
        om().setRequestedFulFillTime("");
        // With an empty requested time, both the date part and the time part become the ASAP text.
        assertEquals("Your order will be delivered on ASAP at ASAP.",
                text(launch(), R.id.activity_order_confirmation_order_ready_time_text_view));
    }

    @Test
    public void dateFormattingPrefersFulfilTimeAndShowsAsapWithoutTime() throws Exception {
        pickupOrder(store("1001"), "COUNTER");
        // This is set after pickupOrder has already set the requested time. The expected 9:05AM
        // shows that the fulfil time is used in preference to the requested one.
        om().setOrderFulfillTime("2025-12-24T09:05:00");
        assertEquals("COUNTER, 12/24 at 9:05AM", text(launch(), R.id.order_scheduled_text));

        om().setOrderFulfillTime(null);
        om().setRequestedFulFillTime("");
        // With no fulfil time and an empty requested time, both the date part and the time part
        // fall back to ASAP.
        assertEquals("COUNTER, ASAP at ASAP", text(launch(), R.id.order_scheduled_text));
    }

    @Test
    public void recommendationReportTellsWhetherARecommendedItemWasOrdered() throws Exception {
        // The recommended id is upper case and the ordered one lower case, yet the report says
        // accepted, so the match ignores case.
        app.setRecommendedCatalogItems(Collections.singletonList(json("{'itemId':'I-7'}", Item.class)));
        pickupOrder(store("1001"), "COUNTER");
        launch();
        // Reports pile up in this array of the Backend document: one per launch that sends one.
        JsonNode reports = Backend.document(app).get("recommendationReports");
        assertEquals(1, reports.size());
        JsonNode report = reports.get(0);
        assertEquals("1", report.get("recommendationAccepted").asText());
        assertEquals("o-9001", report.get("orderId").asText());
        assertEquals("1001", report.get("locationId").asText());
        assertEquals("u-1", report.get("userId").asText());
        assertEquals(app.getClientID(), report.get("clientId").asText());
        // orderDate is the requested fulfil time with the "T" replaced by a space.
        assertEquals("2025-03-05 13:30:00", report.get("orderDate").asText());
        assertEquals("12.5", report.get("checkoutBasketValue").asText());
        // checkoutBasket holds each order item as a JSON string; index 1 is the second item from
        // placed().
        assertEquals("{\"itemId\":\"i-8\"}", report.get("checkoutBasket").get(1).asText());

        // No recommended item ordered, no customer: accepted "0", empty user id.
        app.setRecommendedCatalogItems(Collections.singletonList(json("{'itemId':'i-99'}", Item.class)));
        om().setCustomer(null);
        launch();
        // Index 1 is the report sent by this second launch.
        report = Backend.document(app).get("recommendationReports").get(1);
        assertEquals("0", report.get("recommendationAccepted").asText());
        assertEquals("", report.get("userId").asText());

        // Turning the screen sends no second report.
        ActivityController<OrderConfirmationActivity> controller = Robolectric.buildActivity(OrderConfirmationActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, Backend.document(app).get("recommendationReports").size());

        // Offline: nothing is sent.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so this launch stores no report and the count
        // stays at 3.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals(3, Backend.document(app).get("recommendationReports").size());
    }

    @Test
    public void doneAndCloseClearTheOrderCountItAndCloseAllScreens() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        // Collects the action of every local broadcast matching "refresh_request", so each Done
        // press can be counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("refresh_request"));
        pickupOrder(store("1001"), "COUNTER");
        OrderConfirmationActivity activity = launch();
        activity.findViewById(R.id.activity_order_confirmation_done_button_new).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(om().getOrderNumber());
        // The order count in preferences goes up once per Done or Close: 1 here, 2 after the
        // legacy Done, 3 after Close.
        assertEquals(1, app.getSharedPreferences(CommonUtils.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(CommonUtils.PREF_ORDER_COUNT, 0));
        assertTrue(MainActivity.IS_ORDER_COMPLETED);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("refresh_request"), broadcasts);

        // The legacy Done button does the same.
        pickupOrder(store("1001"), "COUNTER");
        activity = launch();
        activity.findViewById(R.id.activity_order_confirmation_done_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, broadcasts.size());

        // Close: the same, without the broadcast.
        MainActivity.IS_ORDER_COMPLETED = false;
        newOrder();
        pickupOrder(store("1001"), "COUNTER");
        activity = launch();
        activity.findViewById(R.id.action_bar_back_image_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(om().getOrderNumber());
        assertEquals(3, app.getSharedPreferences(CommonUtils.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(CommonUtils.PREF_ORDER_COUNT, 0));
        assertTrue(MainActivity.IS_ORDER_COMPLETED);
        assertTrue(activity.isFinishing());
        // The count stays at 2 because Close sends no refresh broadcast.
        assertEquals(2, broadcasts.size());

        // Back only closes this screen: the order stays.
        pickupOrder(store("1001"), "COUNTER");
        activity = launch();
        // Back finishes the screen but leaves OrderManager alone, so the order number is still
        // there.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("A17", om().getOrderNumber());
    }
}
