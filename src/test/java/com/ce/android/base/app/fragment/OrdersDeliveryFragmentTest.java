/*
 * Drives the delivery tab of the orders screen under Robolectric. start() launches
 * OrdersTabActivity for a store read from the Backend document and keeps its
 * OrdersDeliveryFragment. searchPlace() opens the address form, runs the Places autocomplete
 * activity and feeds its result back, while the PlacesGeocoder shadow answers geocoding from three
 * fixed places. Outcomes are read from the OrderManager singleton, the saved addresses in the
 * document, the next started intent and the CustomAlertDialog message. setUp resets the singleton
 * and the static time choice, because both outlive a test.
 */
package com.ce.android.base.app.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.HostServices;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.adapters.DeliveryWheretoAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.AppBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressOption;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.tabs.TabLayout;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the geocoder shadow for every test, so geocoding returns only the fixed places below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrdersDeliveryFragmentTest.PlacesGeocoder.class)
public class OrdersDeliveryFragmentTest {

    /**
     * Address lines the shadow can return. The first two come with a street number and postal code
     * and the third with neither, which is what makes the form ask for them.
     */
    private static final String WACKER = "233 S Wacker Dr, Chicago, IL 60606, USA";
    private static final String OHARE = "10000 W O'Hare Ave, Chicago, IL 60666, USA";
    private static final String PARK = "Millennium Park, Chicago, IL, USA";

    /** The host's geocoder: the known places whose address line contains the text. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Reports that a geocoder exists, so code that checks for one goes on to geocode.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocationName(String text, int max) {
            // Matches case-insensitively on the address line, lower-casing with Locale.US. max is
            // not applied, and an empty text would match all three places.
            List<android.location.Address> found = new ArrayList<>();
            // Each row holds the address line, feature name, thoroughfare, postal code, latitude
            // and longitude. The tests expect the feature name to become street1 and the
            // thoroughfare street2.
            Object[][] places = {{WACKER, "233", "S Wacker Dr", "60606", 41.8789, -87.6359},
                    {OHARE, "10000", "W O'Hare Ave", "60666", 41.9786, -87.9048}, {PARK, "Millennium Park", null, null, 41.8826, -87.6226}};
            for (Object[] place : places) {
                if (((String) place[0]).toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                    android.location.Address address = new android.location.Address(Locale.US);
                    address.setAddressLine(0, (String) place[0]);
                    address.setFeatureName((String) place[1]);
                    address.setThoroughfare((String) place[2]);
                    address.setPostalCode((String) place[3]);
                    address.setLocality("Chicago");
                    address.setLatitude((Double) place[4]);
                    address.setLongitude((Double) place[5]);
                    found.add(address);
                }
            }
            return found;
        }
    }

    public static class SuiteRequiredApp extends IncentivioAplication {
        @Override
        protected IBrandProperties createBrand() {
            return new AppBrandProperties() {
                @Override
                public boolean isSuiteNoRequired() {
                    return true;
                }
            };
        }
    }

    private Application app;
    private OrdersTabActivity activity;
    private OrdersDeliveryFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostServices.bindAll();
        // AsyncTask work runs inline on the calling thread, so the tests only have to idle the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // OrderManager and the picker's selected item are static, so values from an earlier test
        // would otherwise carry over.
        OrderManager.getOrderManagerInstance().clearInstance();
        TimePickerFragment.selectedTimePickerItem = null;
    }

    @Test
    public void placesAddressIsGeocodedKeptAndCheckedAgainstTheRadius() {
        start("1001");
        // Tab index 1 is the delivery tab, which start() selects.
        assertEquals(activity.getString(R.string.orders_tab_delivery),
                ((TabLayout) activity.findViewById(R.id.orders_tab_layout)).getTabAt(1).getText().toString());
        searchPlace("wacker");
        // The geocoded address is already stored in OrderManager before the form is applied.
        Address address = OrderManager.getOrderManagerInstance().getAddress();
        assertEquals("233", address.getStreet1());
        assertEquals("S Wacker Dr", address.getStreet2());
        assertEquals("60606", address.getPostalCode());
        // The coordinates are kept both in OrderManager and in the application object.
        assertEquals(41.8789, OrderManager.getOrderManagerInstance().getDeliveryLatLng().latitude, 1e-9);
        assertEquals(-87.6359, IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng().longitude, 1e-9);
        assertEquals(WACKER, text(R.id.delivery_address_edit));
        // Once an address is set, the time defaults to as soon as possible.
        assertEquals(asap(), text(R.id.order_delivery_time_edit_text));

        // About 15 miles from the store, whose radius is 5: the distance error and an empty form.
        Dialog form = searchPlace("o'hare");
        // The second place lies outside the store's radius, so an alert shows, the address field
        // is emptied and the stored address is removed.
        assertEquals(activity.getString(R.string.orders_delivery_not_in_delivery_distance_error_message), alertMessage());
        assertEquals("", text(R.id.delivery_address_edit));
        assertNull(OrderManager.getOrderManagerInstance().getAddress());
        dismissAlert();
        // With no address left, applying the form sets the required-address error and keeps the
        // form open.
        form.findViewById(R.id.btn_address_apply).performClick();
        assertEquals(activity.getString(R.string.req_addr),
                ((TextView) form.findViewById(R.id.order_delivery_address_auto_complete_text_view)).getError().toString());
        assertTrue(form.isShowing());
    }

    @Test
    public void aPickedTimeGoesOnWithContinue() {
        start("1001");
        applyForm(searchPlace("wacker"));
        // Opens the time picker; the clock then moves on 1.3 s so that delayed work posted by the
        // click can run.
        view(R.id.layout_delivery_time).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        // "f0" tags the first page fragment of the picker's pager; row 1 picks a time other than
        // the first row.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f0");
        ((RecyclerView) page.getView()).getChildAt(1).performClick();
        idle();
        TimePickerFragment picker = (TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag");
        picker.getView().findViewById(R.id.txt_apply_order_times).performClick();
        idle();
        // The applied choice is kept in the static selectedTimePickerItem, which setUp resets.
        Calendar chosen = TimePickerFragment.selectedTimePickerItem.itemDate;
        assertEquals(CommonUtils.getFormattedText(TimePickerFragment.selectedTimePickerItem.displayTitle), text(R.id.order_delivery_time_edit_text));

        click(R.id.order_delivery_continue_button);
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
        // Continue passes that same Calendar on as the delivery time.
        assertEquals(chosen, OrderManager.getOrderManagerInstance().getDeliveryTime());
    }

    @Test
    public void firstRankedOptionAppliedSheetChangesItRequiredFieldBlocksContinue() {
        // Gives the store's second delivery option an information field and its empty-field
        // message. The document is saved before start() so the fragment reads the change.
        ObjectNode doc = Backend.document(app);
        ObjectNode door = (ObjectNode) Backend.find(doc, "stores", "storeId", "1001").get("deliveryOrderOptions").get(1);
        door.put("informationField", "Door code").put("errorMessageIfInformationFieldIsEmpty", "Please give the door code.");
        Backend.save(app, doc);
        start("1001");
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        // With no choice made by the user, the first option is applied and the more-options icon
        // is shown.
        assertEquals("HAND_TO_ME", orderManager.getOrderOptionDelivery().getOptionName());
        assertEquals(CommonUtils.getFormattedText("HAND IT TO ME"), text(R.id.orderOptionsTxtSelection));
        assertEquals(View.VISIBLE, view(R.id.img_more_order_method).getVisibility());

        click(R.id.layout_order_options);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView options = sheet.findViewById(R.id.recycler_view_order_option);
        // Tapping a row moves the tick before anything is applied.
        options.getChildAt(1).performClick();
        idle();
        assertEquals(R.drawable.round_tick_checked, tick(options, 1));
        assertEquals(R.drawable.round_tick_uncheck, tick(options, 0));
        sheet.findViewById(R.id.btn_order_option_apply).performClick();
        idle();
        assertEquals("LEAVE_AT_DOOR", orderManager.getOrderOptionDelivery().getOptionName());
        assertEquals("We leave the order at your door.", orderManager.getOrderOptionDeliveryInstructions());
        // The hint is the option's information field lower-cased and marked with an asterisk:
        // "Door code" becomes "door code*".
        assertEquals("door code*", ((EditText) view(R.id.orderOptionsEditText)).getHint().toString());

        applyForm(searchPlace("wacker"));
        click(R.id.order_delivery_continue_button);
        // An empty required field stops continue with the option's own message, and no activity is
        // started.
        assertEquals("Please give the door code.", alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dismissAlert();
        ((EditText) view(R.id.orderOptionsEditText)).setText("4321");
        click(R.id.order_delivery_continue_button);
        // The typed text is stored on the option as its "information" property, read here through
        // the JSON node.
        assertEquals("4321", Backend.toNode(orderManager.getOrderOptionDelivery()).get("information").asText());
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void savedAddressesFillOrClearTheAddress() {
        start("1001");
        // Without a signed-in session, the saved-addresses link is hidden.
        assertEquals(View.GONE, view(R.id.saved_addresses_text_view).getVisibility());

        signIn();
        // Restarted after signIn so that a new fragment sees the session.
        start("1001");
        RecyclerView rows = openSavedAddresses();
        // A "no selection" row comes first, followed by the two addresses saved in the document;
        // row 2 is the second of them.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(CommonUtils.getFormattedText(activity.getString(R.string.address_no_selection)),
                ((TextView) rows.getChildAt(0).findViewById(R.id.txt_pickup_method_name)).getText().toString());
        rows.getChildAt(2).performClick();
        idle();
        assertEquals(R.drawable.round_tick_checked, tick(rows, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_whereto_apply).performClick();
        idle();
        assertEquals("875 N Michigan Ave Floor 30, Chicago, US", text(R.id.delivery_address_edit));
        assertEquals("a-2", OrderManager.getOrderManagerInstance().getAddress().getAddressId());
        assertEquals(asap(), text(R.id.order_delivery_time_edit_text));

        rows = openSavedAddresses();
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_whereto_apply).performClick();
        idle();
        // The "no selection" row clears the address field, the stored address and its coordinates.
        assertEquals("", text(R.id.delivery_address_edit));
        assertNull(OrderManager.getOrderManagerInstance().getAddress());
        assertNull(OrderManager.getOrderManagerInstance().getDeliveryLatLng());
    }

    @Test
    public void continueSavesATickedAddressThenOpensTheMenu() {
        signIn();
        start("1001");
        click(R.id.order_delivery_continue_button);
        // Continue with no address shows the empty-address alert.
        assertEquals(activity.getString(R.string.order_delivery_empty_address_error_text), alertMessage());
        dismissAlert();

        Dialog form = searchPlace("wacker");
        // For a signed-in user, the save checkbox starts ticked.
        assertTrue(((android.widget.CheckBox) form.findViewById(R.id.save_delivery_address_checkbox)).isChecked());
        applyForm(form);
        ((EditText) view(R.id.order_delivery_apt_or_suite_edit_text)).setText("4B");
        click(R.id.order_delivery_continue_button);

        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        assertEquals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY, orderManager.getOrderType());
        assertEquals("4B", orderManager.getAptSuite());
        assertNull(orderManager.getDeliveryTime());
        // The ticked address is appended as the third saved address, with the typed suite and the
        // geocoded latitude.
        List<Address> saved = Backend.addresses(app);
        assertEquals(3, saved.size());
        assertEquals("233", saved.get(2).getStreet1());
        assertEquals("4B", saved.get(2).getAptSuite());
        assertEquals(41.8789, saved.get(2).getLat(), 1e-9);

        // Reloading the list from the document yields the no-selection row plus three addresses.
        fragment.getAddressesList();
        idle();
        assertEquals(4, openSavedAddresses().getAdapter().getItemCount());

        // Continuing again, back from the menu, saves it no second time.
        click(R.id.order_delivery_continue_button);
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
        // Still three: the address was saved only once.
        assertEquals(3, Backend.addresses(app).size());
    }

    @Test
    @Config(application = SuiteRequiredApp.class)
    public void brandNeedingASuiteStopsContinueWithoutOne() {
        start("1001");
        applyForm(searchPlace("wacker"));
        click(R.id.order_delivery_continue_button);
        // No suite was typed, so continue stops with the brand's suite error.
        assertEquals(activity.getString(R.string.order_delivery_suite_no_required_error), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void browseMenuChangeStoreAndNoDelivery() {
        start("1001");
        view(R.id.order_delivery_browse_menu_button).performClick();
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY, OrderManager.getOrderManagerInstance().getOrderType());

        // Set to 0 so the test can see the location tap put it back to 1 before it opens
        // MainActivity.
        OrdersTabActivity.SELECTED_TAB_ID = 0;
        view(R.id.layout_delivery_location).performClick();
        assertEquals(1, OrdersTabActivity.SELECTED_TAB_ID);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh start, after which delivery is switched off in the document; the change takes
        // effect at search time.
        start("1001");
        ObjectNode doc = Backend.document(app);
        Backend.find(doc, "stores", "storeId", "1001").put("deliveryOrdersAccepted", false);
        Backend.save(app, doc);
        searchPlace("wacker");
        assertEquals(activity.getString(R.string.delivery_not_avalable_for_loc), alertMessage());
        dismissAlert();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After the alert, the screen returns to MainActivity with CLEAR_TOP and finishes itself.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressWithoutStreetNumberOrPostalCodeNeedsThemTyped() {
        start("1001");
        Dialog form = searchPlace("millennium");
        // This place has no street number or postal code, so the form shows fields for both and
        // requires the number.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_street_no).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_postal_code).getVisibility());
        form.findViewById(R.id.btn_address_apply).performClick();
        assertEquals(activity.getString(R.string.street_no_is_required),
                ((EditText) form.findViewById(R.id.edit_street_no)).getError().toString());
        ((EditText) form.findViewById(R.id.edit_street_no)).setText("201");
        ((EditText) form.findViewById(R.id.edit_postal_code)).setText("60601");
        applyForm(form);

        click(R.id.order_delivery_continue_button);
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        // The full address puts the typed number before the address line and the typed postal code
        // after it.
        assertEquals("201 " + PARK + ", 60601", orderManager.getFullAddress());
        assertEquals("201", orderManager.getAddress().getStreet1());
        assertEquals("60601", orderManager.getAddress().getPostalCode());
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());

        // A later address with its own number takes none of the typed ones.
        applyForm(searchPlace("wacker"));
        click(R.id.order_delivery_continue_button);
        assertEquals(WACKER, orderManager.getFullAddress());
        assertEquals("233", orderManager.getAddress().getStreet1());
    }

    @Test
    public void aMapBoxSuggestionIsDecodedLocally() throws Exception {
        start("1001");
        // Opens the address form. The fragment's private adapter and listener are then reached by
        // reflection, so a Mapbox suggestion can be fed in directly.
        click(R.id.layout_whereto_delivery);
        // Single quotes are swapped for double quotes to make valid JSON, and center lists
        // longitude before latitude.
        CarmenFeature feature = CarmenFeature.fromJson(("{'type':'Feature','place_name':'233 S Wacker Dr, Chicago, Illinois 60606, "
                + "United States','center':[-87.6359,41.8789],'context':[{'id':'postcode.1','text':'60606'},{'id':'place.2',"
                + "'text':'Chicago'},{'id':'region.3','text':'Illinois'},{'id':'country.4','text':'United States'}]}").replace('\'', '"'));
        ((AddressAutocompleteAdapter) field("addressAutocompleteAdapter")).add(feature);
        ((AdapterView.OnItemClickListener) field("addressAutoCompleteOnItemClickListener")).onItemClick(null, null, 0, 0);
        idle();

        Address address = OrderManager.getOrderManagerInstance().getAddress();
        // The leading number of the place name becomes street1 and the rest becomes street2. City,
        // state, country and postal code come from the context entries.
        assertEquals("233", address.getStreet1());
        assertEquals("S Wacker Dr, Chicago, Illinois 60606, United States", address.getStreet2());
        assertEquals("Chicago", address.getCity());
        assertEquals("Illinois", address.getState());
        assertEquals("United States", address.getCountry());
        assertEquals("60606", address.getPostalCode());
        assertEquals(41.8789, address.getLat(), 1e-9);
        assertEquals(asap(), text(R.id.order_delivery_time_edit_text));
    }

    @Test
    public void aTapMovesTheChoiceAlsoFromARowNotYetShown() {
        // A bare host activity. Of 30 options only the last starts selected, and only the first
        // rows are laid out, so row 29 is never bound.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<AddressOption> addresses = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            addresses.add(new AddressOption("Address " + i, i == 29));
        }
        List<Integer> taps = new ArrayList<>();
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(new DeliveryWheretoAdapter(addresses, taps::add));
        host.setContentView(rows);
        idle();
        // Tapping row 2 must also clear the selection on the unbound row 29; the callback receives
        // the tapped position.
        rows.getChildAt(2).performClick();
        assertEquals(List.of(2), taps);
        for (int i = 0; i < 30; i++) {
            assertEquals(i == 2, addresses.get(i).isSelected());
        }
    }

    @Test
    public void formattedDeliveryAddressDropsMissingParts() {
        ObjectNode info = Backend.mapper().createObjectNode();
        // Only street1, street2 and state are set: the streets join with a space, the state
        // follows a comma, and the missing parts are dropped.
        info.putObject("deliveryAddress").put("street1", "12 Main St").put("street2", "Apt").put("state", "CA");
        assertEquals("12 Main St Apt, CA", OrdersDeliveryFragment.getFormattedDevilryAddress(Backend.convert(info, DeliveryInfo.class)));
        // A null delivery info gives an empty string.
        assertEquals("", OrdersDeliveryFragment.getFormattedDevilryAddress(null));
    }

    private void start(String storeId) {
        // Set before launch so the activity opens on the delivery tab.
        OrdersTabActivity.SELECTED_TAB_ID = 1;
        Intent intent = new Intent(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
        // The store extra is converted from the document entry with that storeId.
        intent.putExtra("location.store", Backend.convert(Backend.find(Backend.document(app), "stores", "storeId", storeId), Store.class));
        activity = Robolectric.buildActivity(OrdersTabActivity.class, intent).setup().get();
        idle();
        // Keeps the OrdersDeliveryFragment found among the activity's fragments; if several
        // matched, the last would win.
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof OrdersDeliveryFragment) {
                fragment = (OrdersDeliveryFragment) each;
            }
        }
    }

    private void signIn() {
        // Marks a user as signed in, both in the document and through an application session.
        ObjectNode doc = Backend.document(app);
        doc.put("signedInEmail", "ann@example.com");
        Backend.save(app, doc);
        IncentivioAplication.getIncentivioAplicationInstance().setAuthenticationSession("session-ann");
    }

    /** Opens the address form, plays the Places search for the text and picks its first result. */
    private Dialog searchPlace(String text) {
        click(R.id.layout_whereto_delivery);
        Dialog form = ShadowDialog.getLatestDialog();
        // The tap starts the autocomplete activity for a result. That request is taken, and the
        // plain started-activity queue is drained too, so later checks of getNextStartedActivity
        // see only what the fragment starts afterwards.
        form.findViewById(R.id.order_delivery_address_auto_complete_text_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        // Runs the autocomplete activity under Robolectric: types the text, picks the first
        // result, and delivers its result code and intent back to the orders activity.
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(android.R.id.edit)).setText(text);
        idle();
        ((ListView) search.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        return form;
    }

    private void applyForm(Dialog form) {
        form.findViewById(R.id.btn_address_apply).performClick();
        idle();
    }

    private RecyclerView openSavedAddresses() {
        click(R.id.saved_addresses_text_view);
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_whereto);
    }

    /**
     * Reads a private field of the current fragment by reflection; if the field is renamed, the
     * lookup throws and the test fails.
     */
    private Object field(String name) throws Exception {
        Field field = OrdersDeliveryFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(fragment);
    }

    /**
     * Returns the resource id of the tick drawable in the given row.
     */
    private static int tick(RecyclerView rows, int position) {
        return shadowOf(((ImageView) rows.getChildAt(position).findViewById(R.id.img_pickup_method_selection)).getDrawable()).getCreatedFromResId();
    }

    private String asap() {
        return CommonUtils.getFormattedText(activity.getString(R.string.time_picker_item_as_soon_as_possible_text));
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Finds the alert by its tag; when none is showing this returns null, and the callers fail.
     */
    private CustomAlertDialog alert() {
        return (CustomAlertDialog) activity.getSupportFragmentManager().findFragmentByTag(CustomAlertDialog.TAG);
    }

    private String alertMessage() {
        return ((TextView) alert().getView().findViewById(R.id.custom_alert_dialog_message)).getText().toString();
    }

    private void dismissAlert() {
        alert().getView().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
        idle();
    }
}
