/*
 * Robolectric tests for the pickup tab of OrdersTabActivity. Each opens the activity with the
 * orders-tab intent carrying a Store parcelable, then checks the store header, availability
 * alerts, time choice through TimePickerFragment, the pickup method sheet, navigation from
 * Continue, Browse Menu and the store row, and easy-order presets. Store data lives in the Backend
 * document: pickupHours and the resume test edit and save it, and the activity reads it
 * afterwards. setUp resets three statics that outlive any one activity. After the picker is opened
 * the looper is advanced 1300 ms so that its delayed work runs before it is read.
 */
package com.ce.android.base.app.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.HostServices;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.AppBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its activity through start(), which keeps the controller so lifecycle steps
 * such as pause and resume can be driven later.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabActivityPickupTest {

    private Application app;
    /**
     * Kept so a test can replay lifecycle calls on the same activity.
     */
    private ActivityController<OrdersTabActivity> controller;
    private OrdersTabActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostServices.bindAll();
        // The store-row test checks that a click sets this to 0, so it starts from -1.
        OrdersTabActivity.SELECTED_TAB_ID = -1;
        OrderManager.getOrderManagerInstance().clearInstance();
        // A time picked in one test would otherwise be preselected in the next.
        TimePickerFragment.selectedTimePickerItem = null;
    }

    @Test
    public void ordersIntentOpensThePickupTabWithTheStoreAndChecksAvailabilityOnResume() {
        start("1002", null);
        // The orders-tab action from the brand must resolve through the manifest to
        // OrdersTabActivity.
        assertEquals(OrdersTabActivity.class.getName(),
                app.getPackageManager().resolveActivity(ordersIntent("1002"), 0).activityInfo.name);
        TabLayout tabs = activity.findViewById(R.id.orders_tab_layout);
        // The first of the two tabs is the pickup tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.orders_tab_pickup), tabs.getTabAt(0).getText().toString());
        assertEquals(CommonUtils.getFormattedText("Harbor Street"), text(R.id.text_store_title));
        assertEquals("Pickup orders up to $100.00", text(R.id.pickupOptionsLimitLbl));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_store).getVisibility());
        // Once the store is shown, the progress image is gone and no alert has been raised.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_image_view).getVisibility());
        assertNull(alert());

        // The next resume asks again and sees that the store stopped taking pickup orders.
        ObjectNode doc = Backend.document(app);
        // The saved document is what the activity's availability check reads, so this flag change
        // takes effect on the next resume.
        Backend.find(doc, "stores", "storeId", "1002").put("pickupOrdersAccepted", false);
        Backend.save(app, doc);
        // pause().resume() runs onResume again on the same activity, which repeats the check and
        // raises the not-available alert.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.orders_pickup_not_available_error_message), alertMessage());
    }

    @Test
    public void asapIsPreselectedAndAPickedTimeShowsInTheField() {
        start("1001", null);
        String asap = activity.getString(R.string.time_picker_item_as_soon_as_possible_text);
        // The store supports ASAP and is open, so the ASAP text is preselected in the field.
        assertEquals(CommonUtils.getFormattedText(asap), text(R.id.pickupTime));

        activity.findViewById(R.id.layout_pickup_time).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Position 1 is expected to be a time other than ASAP, which the next assertion confirms
        // before checking that the field shows that time.
        pickTime(1);
        assertFalse(TimePickerFragment.selectedTimePickerItem.displayTitle.equalsIgnoreCase(asap));
        assertEquals(CommonUtils.getFormattedText(TimePickerFragment.selectedTimePickerItem.displayTitle), text(R.id.pickupTime));
    }

    @Test
    public void availabilityFollowsHoursProcessingTimeIntervalAndOffDays() {
        // Closed today, so no ASAP though the store supports it. Tomorrow's slots run from opening
        // plus processing time, every interval, before closing; the day whose hours end before the
        // processing time is done has none; days without hours are off.
        pickupHours(15, 20, new String[]{"1", "10:00:00", "11:00:00"}, new String[]{"3", "10:00:00", "10:10:00"});
        start("1001", null);
        assertNull(alert());
        // Closed today with no ASAP, so nothing is preselected and the field is empty.
        assertEquals("", text(R.id.pickupTime));

        activity.findViewById(R.id.layout_pickup_time).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        TimePickerFragment picker = (TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag");
        TabLayout days = picker.getView().findViewById(R.id.tablayout_order_times);
        // Only tomorrow gets a tab: today is closed, day 3 has no slots, and the other days have
        // no hours.
        assertEquals(1, days.getTabCount());
        assertEquals("Tomorrow, " + new SimpleDateFormat("M/dd", Locale.US).format(day(1).getTime()), days.getTabAt(0).getText().toString());
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, so f0 is the
        // first day's page, whose view is the slot list itself.
        RecyclerView slots = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        List<String> times = new ArrayList<>();
        for (int i = 0; i < slots.getChildCount(); i++) {
            times.add(((TextView) slots.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("10:15 AM", "10:35 AM", "10:55 AM"), times);
    }

    @Test
    public void aSingleSlotIsChosenAndLocked() {
        // Trace: 10:00 plus 0 minutes gives 10:00; the next slot, 10:30, is past the 10:20 close,
        // so exactly one slot exists.
        pickupHours(0, 30, new String[]{"1", "10:00:00", "10:20:00"});
        start("1001", null);

        Calendar tomorrow = day(1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        // The only slot is chosen automatically and shown with the same title the picker would
        // give it.
        assertEquals(CommonUtils.getFormattedText(OfficeOrderingActivity.getItemDisplayTitle(tomorrow, activity)), text(R.id.pickupTime));
        activity.findViewById(R.id.layout_pickup_time).performClick();
        shadowOf(getMainLooper()).idle();
        // With a single slot the field is locked, so tapping it opens no picker.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag"));
    }

    @Test
    public void pickupMethodSheetSetsTheOptionAndARequiredFieldBlocksContinue() {
        start("1001", null);
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_pickup_method).getVisibility());
        // COUNTER starts out selected, and the vehicle field stays hidden for it.
        assertEquals("COUNTER", orderManager.getOrderOptionPickup().getOptionName());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_order_options_vehicle_info).getVisibility());

        activity.findViewById(R.id.layout_pickup_method).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView methods = sheet.findViewById(R.id.recycler_view_pickup_method);
        assertEquals(2, methods.getAdapter().getItemCount());
        // Row 1 is the second of the two methods; applying it selects CURBSIDE.
        methods.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.round_tick_checked, shadowOf(((ImageView) methods.getChildAt(1)
                .findViewById(R.id.img_pickup_method_selection)).getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.btn_pickup_method_apply).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(sheet.isShowing());
        assertEquals("CURBSIDE", orderManager.getOrderOptionPickup().getOptionName());
        assertEquals("We bring the order to your car.", orderManager.getOrderOptionPickupInstructions());
        assertEquals(CommonUtils.getFormattedText("CURBSIDE"), text(R.id.orderOptionsTxtSelection));
        // The trailing asterisk marks the vehicle field as required for this option.
        assertEquals("car make and colour*", text(R.id.vehileDetailsLbl));

        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please tell us your car make and colour.", alertMessage());
        // The empty required field raises an alert and Continue starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dismissAlert();
        ((EditText) activity.findViewById(R.id.vehileDetailsEditText)).setText("Blue hatchback");
        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The typed vehicle details are stored in the option's "information" field before the menu
        // opens.
        assertEquals("Blue hatchback", Backend.toNode(orderManager.getOrderOptionPickup()).get("information").asText());
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void continueKeepsTheOrderAndOpensTheMenuOnlyWithATime() {
        start("1005", null);
        // Store 1005 starts with an empty time, so Continue must be refused until a time is
        // picked.
        assertEquals("", text(R.id.pickupTime));
        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.order_pickup_empty_time_error_text), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dismissAlert();

        // Tapping the time text itself also opens the picker.
        activity.findViewById(R.id.pickupTime).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        pickTime(0);
        Calendar chosen = TimePickerFragment.selectedTimePickerItem.itemDate;
        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();

        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, menu.getAction());
        assertEquals("1005", ((Store) menu.getParcelableExtra("location.store")).getStoreId());
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        assertEquals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP, orderManager.getOrderType());
        assertEquals("1005", orderManager.getSelectedStore().getStoreId());
        assertEquals(chosen, orderManager.getPickupTime());
        // The application keeps the chosen time as a four-digit 24-hour HHmm string.
        assertEquals(new SimpleDateFormat("HHmm", Locale.US).format(chosen.getTime()),
                IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime());

        // No screen takes the menu intent: the code's toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unable_to_load_the_activity_error_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browseMenuOpensTheMenuAndTheStoreRowGoesBackToTheStorePicker() {
        start("1001", null);
        activity.findViewById(R.id.order_pickup_browse_menu_button).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, menu.getAction());
        // Browse Menu opens the menu with the store and sets the order type to pickup without
        // asking for a time.
        assertEquals("1001", ((Store) menu.getParcelableExtra("location.store")).getStoreId());
        assertEquals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP, OrderManager.getOrderManagerInstance().getOrderType());

        // The row click is expected to reset this to 0 before MainActivity starts and this screen
        // finishes.
        OrdersTabActivity.SELECTED_TAB_ID = 1;
        activity.findViewById(R.id.layout_pickup_location).performClick();
        assertEquals(0, OrdersTabActivity.SELECTED_TAB_ID);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void easyOrderPresetsLockTheTime() {
        // The fixed fulfilment time is tomorrow's date at 12:30, written in the zone-less ISO form
        // the preset uses.
        String time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(1).getTime()) + "T12:30:00";
        start("1001", easyOrder(preset("FIXED", time), time));
        assertEquals(CommonUtils.getFormattedText(OfficeOrderingActivity.getFormattedTime(time, activity)), text(R.id.pickupTime));
        // A FIXED time preset disables both the time text and its row, and Continue stores 12:30
        // as the pickup time.
        assertFalse(activity.findViewById(R.id.pickupTime).isEnabled());
        assertFalse(activity.findViewById(R.id.layout_pickup_time).isEnabled());
        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        assertTrue(orderManager.isEasyOrder());
        assertEquals(12, orderManager.getPickupTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, orderManager.getPickupTime().get(Calendar.MINUTE));
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());

        // This is a second activity in the same test. OrderManager is not cleared, but preset()
        // replaces the preset on it.
        start("1001", easyOrder(preset("ASAP", null), null));
        assertEquals(CommonUtils.getFormattedText("ASAP"), text(R.id.pickupTime));
        assertFalse(activity.findViewById(R.id.pickupTime).isEnabled());
        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        // An ASAP preset leaves the pickup time null while still opening the menu.
        assertNull(OrderManager.getOrderManagerInstance().getPickupTime());
        assertEquals(AppBrandProperties.ACTION_OPEN_CATEGORY_LIST, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aStoreClosedForPickupShowsTheNotAvailableDialogAndOkGoesBack() {
        start("1003", null);
        // Store 1003 does not take pickup orders, so the alert shows at once, and OK finishes the
        // screen.
        assertEquals(activity.getString(R.string.orders_pickup_not_available_error_message), alertMessage());
        alert().getView().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Store 1001 takes pickup orders only on the days given as {days from today, opening, closing}. */
    private void pickupHours(int processingTime, int interval, String[]... days) {
        ObjectNode doc = Backend.document(app);
        ObjectNode store = Backend.find(doc, "stores", "storeId", "1001");
        store.put("pickupProcessingTime", processingTime).put("pickupAvailabilityInterval", interval);
        ArrayNode hours = store.putArray("pickupOrderHours");
        for (String[] day : days) {
            hours.addObject().put("dayOfWeek", day(Integer.parseInt(day[0])).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US))
                    .put("startTime", day[1]).put("endTime", day[2]);
        }
        Backend.save(app, doc);
    }

    /**
     * Adds the offset in days to the current moment and keeps the time of day. Offset 0 is today.
     */
    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    /**
     * Builds the same intent a caller would send: the brand's orders-tab action with the store,
     * converted from the document, under "location.store".
     */
    private Intent ordersIntent(String storeId) {
        Intent intent = new Intent(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
        intent.putExtra("location.store", Backend.convert(Backend.find(Backend.document(app), "stores", "storeId", storeId), Store.class));
        return intent;
    }

    /**
     * Extras, if given, are merged onto the intent. setup() then creates, starts and resumes the
     * activity, and idling runs its posted work.
     */
    private void start(String storeId, Bundle extras) {
        Intent intent = ordersIntent(storeId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        controller = Robolectric.buildActivity(OrdersTabActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private PresetOrderConfig preset(String timeMode, String time) {
        // The date mode is always FIXED; only the time mode varies. The preset is set on
        // OrderManager as well as returned for the intent extras.
        ObjectNode node = Backend.mapper().createObjectNode().put("presetOrderConfigId", "p-1")
                .put("dateSelectionMode", "FIXED").put("timeSelectionMode", timeMode);
        if (time != null) {
            node.put("requestedFulfillTime", time);
        }
        PresetOrderConfig preset = Backend.convert(node, PresetOrderConfig.class);
        OrderManager.getOrderManagerInstance().setPresetOrderConfig(preset);
        return preset;
    }

    /**
     * The activity reads these three keys. The fulfilment time is left out when null, which is the
     * ASAP case.
     */
    private static Bundle easyOrder(PresetOrderConfig preset, String fulfillmentTime) {
        Bundle extras = new Bundle();
        extras.putBoolean("is_easy_order", true);
        extras.putParcelable("easy_order_key", preset);
        if (fulfillmentTime != null) {
            extras.putString("fulfillmentTime_key", fulfillmentTime);
        }
        return extras;
    }

    /** Taps a time on the picker's first day and applies it. */
    private void pickTime(int position) {
        // The looper is idled after the slot tap so the selection registers before Apply copies it
        // to the field.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f0");
        ((RecyclerView) page.getView()).getChildAt(position).performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerFragment picker = (TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag");
        picker.getView().findViewById(R.id.txt_apply_order_times).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CustomAlertDialog alert() {
        // Returns null when no CustomAlertDialog is showing, which is how the tests assert that no
        // alert appeared.
        return (CustomAlertDialog) activity.getSupportFragmentManager().findFragmentByTag(CustomAlertDialog.TAG);
    }

    /**
     * Only call this when an alert is expected; with none, alert() is null and this throws.
     */
    private String alertMessage() {
        return ((TextView) alert().getView().findViewById(R.id.custom_alert_dialog_message)).getText().toString();
    }

    private void dismissAlert() {
        // Pressing the positive button dismisses the alert so the screen can be used again.
        alert().getView().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
