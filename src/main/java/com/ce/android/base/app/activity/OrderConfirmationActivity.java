/*
 * Shows the screen after an order is placed, filling one of two card layouts from the order held
 * in the OrderManager singleton and from brand flags and app config read through the application
 * instance. onCreate picks a path by the brand's show-pickup-location flag and confirmation view
 * type, then by delivery or pickup, using helpers that format server timestamps and the store
 * address. On first creation it also reports whether any ordered item matches a recommended
 * catalog item, binding RecommendationSendService when needed and sending once the connection
 * callback hands back the service. The done buttons and the bar's back arrow clear the order and
 * finish this activity and those below it through finishAffinity; the done buttons also broadcast
 * a refresh request.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.services.recommendations.RecommendationSendService;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Instance state is limited to the order type snapshot, the recommendation flag, the bound service
 * and its connection; all other order data is read from the OrderManager singleton at the point
 * where it is used.
 */
public class OrderConfirmationActivity extends AppCompatActivity {

    private static final String TAG = OrderConfirmationActivity.class.getSimpleName();

    /**
     * Read once when the activity object is constructed, before onCreate runs, so every branch
     * below sees the order type as it was then; the delivery address check further down reads the
     * manager again instead of this field.
     */
    private OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();
    /**
     * Set true by checkRecommendedItemsForSendRecommendedData when at least one ordered item id
     * matches a recommended item id, ignoring case; it becomes the request's accepted flag, "1"
     * when true and "0" when false.
     */
    private boolean recommendationUsed = false;
    /**
     * Null until the bind started in sendRecommendationDetailToServer connects, and set back to
     * null on disconnect; whether it is null decides if that method binds or sends.
     */
    private RecommendationSendService recommendationSendService;

    private ServiceConnection sendRecommendationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder returned by RecommendationSendService is a LocalBinder
            // of that service type.
            recommendationSendService = ((LocalBinder<RecommendationSendService>) service).getService();
            if (recommendationSendService != null) {
                // Calls the send method again now that the field is set, so the report is built
                // and sent only after the asynchronous bind completes, not during onCreate.
                sendRecommendationDetailToServer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the field cleared, a later call to sendRecommendationDetailToServer binds again
            // instead of using the lost service.
            recommendationSendService = null;
        }
    };

    /**
     * get OrderItemTitle
     *
     * @return item Title
     */
    private String getItemDisplayTitle(String date, boolean time, boolean shortDate) {
        // Null or empty timestamps mean no time was chosen, so the localized as-soon-as-possible
        // text comes back for both the date call and the time call.
        if (date == null || date.equals("")) {
            return (getResources().getString(R.string.time_picker_item_as_soon_as_possible_text));
        } else {
            // Parses the server form, date then a T then a 24-hour time such as 15:05:00; parse
            // and format both use the device's default time zone, so the wall-clock time is shown
            // unchanged.
            SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Calendar calendarServer = Calendar.getInstance();
            try {
                // If parsing fails the stack trace is printed and the calendar keeps the current
                // moment from Calendar.getInstance, so that moment is what gets formatted.
                calendarServer.setTime(dateFormatServer.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat;
            // shortDate picks the MM/dd form, used by the schedule line, over the dd-MMM-yyyy form
            // that orderReadyDateFormat later splits on hyphens.
            if (shortDate) {
                dateFormat = new SimpleDateFormat("MM/dd", Locale.US);
            } else {
                dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            }
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
            // When time is true only the 12-hour clock is returned, for example 3:05PM for
            // 15:05:00, and shortDate has no effect; callers make one call for the date and
            // another for the time.
            if (time) {
                return (timeFormat.format(calendarServer.getTime()));
            } else {
                return (dateFormat.format(calendarServer.getTime()));
            }
        }
    }

    /**
     * Returns an empty string when no store or no store address is selected; otherwise joins a
     * street part and a city part with ", ".
     */
    private String getStorePickupAddress() {
        if (OrderManager.getOrderManagerInstance().getSelectedStore() != null &&
                OrderManager.getOrderManagerInstance().getSelectedStore().getAddress() != null) {
            StringBuilder addressTitlePickup = new StringBuilder();
            StringBuilder addressData = new StringBuilder();
            String addressLine1;
            String addressLine2;

            // Street 1 is used when non-empty, with street 2 appended after a comma and two spaces
            // if it is non-empty too; when street 1 is empty or null, street 2 is used alone and
            // may itself be null.
            if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1() != null
                    && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1().equals("")) {
                addressLine1 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1();
                if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2() != null
                        && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2().equals("")) {
                    addressLine2 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2();
                    addressLine1 = addressLine1 + ",  " + addressLine2;
                }
            } else {
                addressLine1 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2();
            }

            // Replaces null string with ""
            addressTitlePickup.append(String.valueOf(addressLine1).replace("null", "").replace(",,", ",")
                    .replace(",  ,", ",").replace(".,", ","));
            // The separator is always appended, so an empty street part leaves the result starting
            // with ", ".
            addressTitlePickup.append(", ");

            String city = "";
            String region = "";
            String postalCode = "";
            // With a non-empty city C, region R and postal code P the city part becomes "C,  R
            // P"; without P it is "C,  R"; with C but no region it is "C,  " followed by the
            // postal code; with no city it is the region, ",  " and the postal code. For a store
            // with street 1 S1, an empty street 2 and all three present, the result is "S1, C,  R
            // P".
            if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity() != null
                    && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity().equals("")) {
                city = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity();
                if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion() != null
                        && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion().equals("")) {
                    region = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion();
                    if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode() != null
                            && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode().equals("")) {
                        postalCode = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
                        if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity().equals("")
                                && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion().equals("")) {
                            city = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
                        }
                        else if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity().equals("")
                                && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode().equals("")) {
                            city = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion();
                        }
                        else if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion().equals("")
                                && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode().equals("")) {
                            city = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity();
                        }
                        else {
                            city = city + ",  " + region + "  " + postalCode;
                        }
                    } else {

                        city = city + ",  " + region;
                    }
                } else {

                    city = city + ",  " + OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
                }
            } else {

                city = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion() + ",  "
                        + OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();

            }

            addressData.append(city);
            // Same cleanup as the street part: the text "null" produced by concatenating null
            // fields is removed, then doubled or dotted commas are collapsed, so "null,  P"
            // becomes ",  P".
            addressTitlePickup.append(addressData.toString().replace("null", "").replace(",,", ",")
                    .replace(",  ,", ",").replace(".,", ","));
            return addressTitlePickup.toString();
        } else {
            return "";
        }
    }

    /**
     * Clear all previous order data
     */
    private void closeConfirmationScreen() {
        // clearInstance runs on the order singleton before the activities are finished; anything
        // on this screen that still needs the order's data has to read it before this call.
        OrderManager.getOrderManagerInstance().clearInstance();
        goToStarterActivity();
    }

    /**
     * go to starter activity
     */
    private void goToStarterActivity() {
        // Saves the order count and raises the static completion flag on MainActivity before
        // finishing; finishAffinity then closes this activity and those below it in the task that
        // share its affinity.
        CommonUtils.saveOrderCount(OrderConfirmationActivity.this);
        MainActivity.IS_ORDER_COMPLETED = true;
        finishAffinity();
    }

    /**
     * get order ready date
     */
    /**
     * The delivery time message: the order number when there is one, the date and the time.
     */
    private String getDeliveryTimeMessage(String orderReadyTime) {
        // The string with an order number takes three arguments, number, date and time, and the
        // other takes two; the date passes through orderReadyDateFormat and the time is the h:mma
        // form. Callers wrap the result with Html.fromHtml, so the resource may hold markup.
        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
            return "" + String.format(getResources().getString(R.string.order_delivery_time_message_text), OrderManager.getOrderManagerInstance().getOrderNumber(),
                    orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false, false)), getItemDisplayTitle(orderReadyTime, true, false));
        } else {
            return "" + String.format(getResources().getString(R.string.order_delivery_time_message_text_without_order_number)
                    , orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false, false)), getItemDisplayTitle(orderReadyTime, true, false));
        }
    }

    private String orderReadyDateFormat(String readyDate) {
        // Only when the brand enables it is the dd-MMM-yyyy date reordered: splitting on "-" gives
        // day, month name and year, and the result is the month name, " - " and the day, so the
        // year is dropped.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderReadyDateFormat()){
            String[] splitedArray = readyDate.split("-");
            // The ASAP text has no date parts to turn round.
            if (splitedArray.length > 1) {
                readyDate = splitedArray[1] + " - " + splitedArray[0];
            }
        }
        return readyDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated card
        // layout takes its styles from AppThemeMaterial.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_confirmation_card);

        // Action Bar
        initActionBar();
        // The recommendation report starts at creation time, independent of which confirmation
        // layout is shown, and once: a screen created again after a turn sends none.
        if (savedInstanceState == null) {
            checkRecommendedItemsForSendRecommendedData();
        }

        //layouts
        RelativeLayout defaultLayout = findViewById(R.id.default_layout);
        // Both layouts come from the one content view, and only the LEGACY path changes their
        // visibility; every other path leaves them as the layout file sets them.
        RelativeLayout legacyLayout = findViewById(R.id.legacy_layout);

        // Order Status Text
        TextView orderStatusTextView = findViewById(R.id.activity_order_confirmation_order_status_text_view);
        // Only the legacy path sets text on orderStatusTextView, while the _new view below always
        // gets a greeting.
        CommonUtils.setTextViewStyle(getApplicationContext(), orderStatusTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        TextView orderStatusTextViewNew = findViewById(R.id.activity_order_confirmation_order_status_text_view_new);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderStatusTextViewNew, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // The user details come from the simple cache under the key user_details_cache; a missing
        // entry or an empty first name falls back to the greeting without a name.
        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.
                getIncentivioAplicationInstance().getSimpleCacheManager().
        get("user_details_cache");
        if (userDetailsResponse != null && !CommonUtils.isStringEmpty(userDetailsResponse.getFirstName())){
            orderStatusTextViewNew.setText(getString(R.string.order_status_text_with_first_name, userDetailsResponse.getFirstName()));
        } else {
            orderStatusTextViewNew.setText(getString(R.string.order_status_text));
        }

        // Order Details Title View
        TextView orderNumberTitleTextView = findViewById(R.id.order_number_title_text);
        TextView orderScheduleTitleTextView = findViewById(R.id.order_scheduled_title_text);
        TextView orderDeliveryAddressTitleTextView = findViewById(R.id.order_delivery_address_title_text_view);

        LinearLayout storeDetailsLayout = findViewById(R.id.store_details);
        TextView pickupLocationTitleTextView = findViewById(R.id.order_type_location);
        TextView storeAddressTextView = findViewById(R.id.store_address_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderNumberTitleTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderScheduleTitleTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderDeliveryAddressTitleTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), pickupLocationTitleTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), storeAddressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Order Details View
        TextView orderNumberTextView = findViewById(R.id.order_number_text);
        TextView orderScheduleTextView = findViewById(R.id.order_scheduled_text);
        TextView orderDeliveryAddressTextView = findViewById(R.id.order_delivery_address_text_view);
        TextView storeNameTextView = findViewById(R.id.store_name);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderNumberTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderScheduleTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderDeliveryAddressTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);
        CommonUtils.setTextViewStyle(getApplicationContext(), storeNameTextView, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);

        // Order Collection Info
        TextView orderCollectionInfoTextView = findViewById(R.id.activity_order_confirmation_order_collection_info_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderCollectionInfoTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Order Ready Time and DateTime
        TextView orderStarterTimeTextView = findViewById(R.id.activity_order_confirmation_order_ready_time_text_view);
        TextView orderStarterTimeTextViewForAsap = findViewById(R.id.activity_order_confirmation_order_ready_time_text_view_for_asap);
        TextView orderStartDateTimeTextView = findViewById(R.id.activity_order_confirmation_date_and_time);
        TextView orderConfirmationCustomTextView = findViewById(R.id.order_confirmation_custom_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderConfirmationCustomTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderStarterTimeTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderStarterTimeTextViewForAsap, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderStartDateTimeTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Collection info is hidden for delivery and, for pickup, shown unless the brand hides the
        // label, with text chosen by whether an order number exists. The custom text view is made
        // visible only when the brand flag is on; otherwise it keeps the layout's visibility.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderConfirmationCustomTextEnabled()){
                orderConfirmationCustomTextView.setVisibility(View.VISIBLE);
                orderConfirmationCustomTextView.setText(getResources().getString(R.string.confirmation_custom_text_delivery));
            }
            orderCollectionInfoTextView.setVisibility(View.GONE);
        } else {
            //pick up
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderConfirmationCustomTextEnabled()){
                orderConfirmationCustomTextView.setVisibility(View.VISIBLE);
                orderConfirmationCustomTextView.setText(getResources().getString(R.string.confirmation_custom_text_pick_up));
            }
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderInfoLabelHidden()) {
                orderCollectionInfoTextView.setVisibility(View.GONE);
            } else {
                orderCollectionInfoTextView.setVisibility(View.VISIBLE);
                if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                    orderCollectionInfoTextView.setText(R.string.order_collect_info_text);
                } else {
                    orderCollectionInfoTextView.setText(R.string.order_collect_info_text_without_order_number);
                }
            }
        }

        // Three paths follow: pickup location shown with the DEFAULT view, shown with the LEGACY
        // view, or not shown, where only the ready time text and, for LEGACY brands, a date line
        // are filled.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowPickupLocationInOrderConfirmation()) {
            //Set the design according to the brand
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().
                    equals(IBrandProperties.OrderConfirmationViewType.DEFAULT)) {
                //set the default view
                // Order Instruction
                String orderInstruction;
                // Delivery and pickup orders keep separate instruction text; the instruction view
                // is revealed only when that text is non-empty.
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    orderInstruction = OrderManager.getOrderManagerInstance().getOrderOptionDeliveryInstructions();
                } else {
                    orderInstruction = OrderManager.getOrderManagerInstance().getOrderOptionPickupInstructions();
                }
                if (orderInstruction != null && !orderInstruction.isEmpty()) {
                    TextView orderInstructionTextView = findViewById(R.id.order_option_info);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderInstructionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    orderInstructionTextView.setText(orderInstruction);
                    orderInstructionTextView.setVisibility(View.VISIBLE);
                }

                // The block needs a requested fulfil time, yet prefers getOrderFulfillTime when
                // that is non-empty and falls back to the requested time otherwise.
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                    String orderReadyTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
                    if (orderReadyTime == null || orderReadyTime.equals("")) {
                        orderReadyTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
                    }
                    // The first display info entry's title replaces the store title when the list
                    // is non-empty; this path requires a selected store to be set.
                    String storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle(); // Default Title
                    if (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null
                            && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0) {
                        storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getTitle();
                    }

                    String orderSchedule = null;
                    // Easy orders skip the order option name, so their schedule line holds only
                    // the date and time.
                    boolean isEasyOrder = OrderManager.getOrderManagerInstance().isEasyOrder();
                    if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                        storeDetailsLayout.setVisibility(View.GONE);
                        if (!isEasyOrder) {
                            // Order Schedule
                            if (OrderManager.getOrderManagerInstance().getOrderOptionDelivery() != null
                                    && OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName() != null
                                    && !OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName().isEmpty()) {
                                orderSchedule = OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName();
                            }
                        }

                        // The typed full address, with the apartment or suite in front when it is
                        // non-blank, is preferred over the order's address.
                        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                                && OrderManager.getOrderManagerInstance().getFullAddress() != null) {
                            if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase("")) {
                                orderDeliveryAddressTextView.setText(new StringBuilder().append(OrderManager.getOrderManagerInstance().getAptSuite()).append(", ").
                                        append(OrderManager.getOrderManagerInstance().getFullAddress()));
                            } else {
                                orderDeliveryAddressTextView.setText(OrderManager.getOrderManagerInstance().getFullAddress());
                            }
                        } else {
                            // Otherwise the order's Address object is used, joined as street 1, a
                            // space and street 2, then city, state and postal code separated by ",
                            // ".
                            Address address = OrderManager.getOrderManagerInstance().getAddress();
                            orderDeliveryAddressTextView.setText(new StringBuilder().append(address.getStreet1()).
                                    append(" ").append(address.getStreet2()).append(", ").
                                    append(address.getCity()).append(", ").
                                    append(address.getState()).append(", ").
                                    append(address.getPostalCode()));

                        }
                        // Without an order number both the number title and its value are hidden
                        // rather than left empty.
                        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                            orderNumberTextView.setText(OrderManager.getOrderManagerInstance().getOrderNumber());
                        } else {
                            orderNumberTitleTextView.setVisibility(View.GONE);
                            orderNumberTextView.setVisibility(View.GONE);
                        }
                        // The schedule title uses the config's delivery label for the current
                        // language code, lower-cased, when one exists, and the plain delivery
                        // title in every other case.
                        AppConfigResponse appConfigValues = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                        if (appConfigValues != null) {
                            if (appConfigValues.getOrderTypeLabels() != null && appConfigValues.getOrderTypeLabels().getDelivery() != null && !appConfigValues.getOrderTypeLabels().getDelivery().isEmpty()) {
                                String deliveryOptionLabel = appConfigValues.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                                if (deliveryOptionLabel != null && !deliveryOptionLabel.isEmpty()) {
                                    orderScheduleTitleTextView.setText(getResources().getString(R.string.order_schedule_title_text_pickup_config, deliveryOptionLabel.toLowerCase()));
                                } else {
                                    orderScheduleTitleTextView.setText(getString(R.string.order_schedule_title_text_delivery));
                                }
                            } else {
                                orderScheduleTitleTextView.setText(getString(R.string.order_schedule_title_text_delivery));
                            }
                        } else {
                            orderScheduleTitleTextView.setText(getString(R.string.order_schedule_title_text_delivery));
                        }
                        orderDeliveryAddressTextView.setVisibility(View.VISIBLE);
                        orderDeliveryAddressTitleTextView.setVisibility(View.VISIBLE);
                        // The address title is overridden only when a delivery label exists for
                        // the current language; otherwise the layout's text stays.
                        if (appConfigValues != null && appConfigValues.getOrderTypeLabels() != null
                                && appConfigValues.getOrderTypeLabels().getDelivery() != null
                                && !appConfigValues.getOrderTypeLabels().getDelivery().isEmpty()) {
                            String deliveryOptionLabel = appConfigValues.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                            if (deliveryOptionLabel != null && !deliveryOptionLabel.isEmpty()) {
                                orderDeliveryAddressTitleTextView.setText(getResources().getString(R.string.order_delivery_address_title_config, deliveryOptionLabel.toLowerCase()));
                            }
                        }
                    } else {
                        // Pickup shows the store card instead of the delivery address: image, name
                        // and address.
                        storeDetailsLayout.setVisibility(View.VISIBLE);
                        ImageView storeImageView = findViewById(R.id.store_image);
                        final LinearLayout loadingLayout = findViewById(R.id.loading_layout);
                        // Loads the first display info entry's small image when present, and only
                        // onLoadingComplete hides the loading layout; without an image the default
                        // drawable is set and the loading layout hidden at once.
                        if (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0 && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0) != null && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getSmallImage() != null && !OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getSmallImage().equals("")) {
                            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getSmallImage()), storeImageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (loadingLayout != null) {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            storeImageView.setImageResource(R.drawable.default_image);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        // As for delivery, the pickup option name is only looked up for orders
                        // that are not easy orders.
                        if (!isEasyOrder) {
                            // Order Schedule
                            if (OrderManager.getOrderManagerInstance().getOrderOptionPickup() != null
                                    && OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName() != null
                                    && !OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName().isEmpty()) {
                                orderSchedule = OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName();
                            }
                        }
                        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                            orderNumberTextView.setText(OrderManager.getOrderManagerInstance().getOrderNumber());
                        } else {
                            orderNumberTitleTextView.setVisibility(View.GONE);
                            orderNumberTextView.setVisibility(View.GONE);
                        }

                        // For pickup, a config label changes both the schedule and location
                        // titles; the plain pickup titles are set only when no config is loaded,
                        // so a config without a pickup label leaves the layout's titles.
                        AppConfigResponse appConfigValues = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                        if (appConfigValues != null) {
                            if (appConfigValues.getOrderTypeLabels() != null && appConfigValues.getOrderTypeLabels().getPickup() != null && !appConfigValues.getOrderTypeLabels().getPickup().isEmpty()) {
                                String pickupOptionLabel = appConfigValues.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                                if (pickupOptionLabel != null && !pickupOptionLabel.isEmpty()) {
                                    orderScheduleTitleTextView.setText(getResources().getString(R.string.order_schedule_title_text_pickup_config, pickupOptionLabel.toLowerCase()));
                                    pickupLocationTitleTextView.setText(getResources().getString(R.string.pickup_location_config, pickupOptionLabel.toLowerCase()));
                                }
                            }
                        } else {
                            orderScheduleTitleTextView.setText(getString(R.string.order_schedule_title_text_pickup));
                            pickupLocationTitleTextView.setText(getString(R.string.pickup_location));
                        }
                        // Pickup details
                        storeNameTextView.setText(storeTitle);
                        // storeTitle was resolved before the branch, from display info when
                        // available.
                        storeAddressTextView.setText(getStorePickupAddress());
                    }
                    // Builds the schedule line for both order types, such as "OptionName, MM/dd at
                    // h:mma", or without the option name and comma when none was found; the date
                    // uses the short form here, unlike the legacy messages.
                    if (orderSchedule != null && !orderSchedule.isEmpty()) {
                        orderScheduleTextView.setText(orderSchedule + ", " + getItemDisplayTitle(orderReadyTime, false, true) + " " + "at" + " " + getItemDisplayTitle(orderReadyTime, true, false));
                    } else {
                        orderScheduleTextView.setText(getItemDisplayTitle(orderReadyTime, false, true) + " " + "at" + " " + getItemDisplayTitle(orderReadyTime, true, false));
                    }
                }
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().
                    equals(IBrandProperties.OrderConfirmationViewType.LEGACY)) {
                //set the legacy view
                defaultLayout.setVisibility(View.GONE);
                // Only this path swaps the layouts, hiding the default card and showing the legacy
                // one.
                legacyLayout.setVisibility(View.VISIBLE);
                // Order Instruction
                String orderInstruction;
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    orderInstruction = OrderManager.getOrderManagerInstance().getOrderOptionDeliveryInstructions();
                } else {
                    orderInstruction = OrderManager.getOrderManagerInstance().getOrderOptionPickupInstructions();
                }
                if (orderInstruction != null && !orderInstruction.isEmpty()) {
                    TextView orderInstructionTextView = findViewById(R.id.order_option_info_legacy);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderInstructionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    orderInstructionTextView.setText(orderInstruction);
                    orderInstructionTextView.setVisibility(View.VISIBLE);
                }

                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                    String orderReadyTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
                    if (orderReadyTime == null || orderReadyTime.equals("")) {
                        orderReadyTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
                    }
                    // With the brand flag on, the ASAP line is revealed when the delivery or
                    // pickup time matching the order type is null; nothing here hides it again.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isASAPMessageRequiredForOrderConfirmation()) {
                        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                            if (OrderManager.getOrderManagerInstance().getDeliveryTime() == null) {
                                orderStarterTimeTextViewForAsap.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (OrderManager.getOrderManagerInstance().getPickupTime() == null) {
                                orderStarterTimeTextViewForAsap.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // The legacy message also sets the status text to the deliver or pickup
                    // wording; the pickup message names the store, using the same display info
                    // title rule as the default view.
                    String readyTimeMessage;
                    if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                        readyTimeMessage = getDeliveryTimeMessage(orderReadyTime);
                        orderStatusTextView.setText(getString(R.string.order_deliver_status));
                    } else {
                        String storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle(); // Default Title
                        if (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null
                                && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0) {
                            storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getTitle();
                        }
                        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                            // The pickup string with an order number takes four arguments, number,
                            // store, date and time; without one it takes three.
                            readyTimeMessage = "" + String.format(getResources().getString(R.string.order_pickup_time_message_text), OrderManager.getOrderManagerInstance().getOrderNumber(), storeTitle, orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false, false)), getItemDisplayTitle(orderReadyTime, true, false));
                        } else {
                            readyTimeMessage = "" + String.format(getResources().getString(R.string.order_pickup_time_message_text_without_order_number), storeTitle,
                                    orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false, false)), getItemDisplayTitle(orderReadyTime, true, false));
                        }
                        orderStatusTextView.setText(getString(R.string.order_pickup_status));
                    }
                    // Html.fromHtml renders any markup the message string resources contain.
                    orderStarterTimeTextView.setText(Html.fromHtml(readyTimeMessage));
                }
            }
        } else {
            // Order Ready Time
            if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                String orderReadyTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
                if (orderReadyTime == null || orderReadyTime.equals("")) {
                    orderReadyTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
                }
                // Delivery reuses getDeliveryTimeMessage, while pickup shows a fixed ready time
                // text that holds no time.
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    // Filled in as in the legacy view.
                    orderStarterTimeTextView.setText(Html.fromHtml(getDeliveryTimeMessage(orderReadyTime)));
                } else {
                    orderStarterTimeTextView.setText(getResources().getString(R.string.order_ready_time_text));
                }
                // Only LEGACY brands add the dd-MMM-yyyy date line, shown without the
                // orderReadyDateFormat reordering.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().
                        equals(IBrandProperties.OrderConfirmationViewType.LEGACY)) {
                    // Order Ready Date Time
                    orderStartDateTimeTextView.setText(getItemDisplayTitle(orderReadyTime, false, false));
                    orderStartDateTimeTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        //--Done Button
        Button doneButton = findViewById(R.id.activity_order_confirmation_done_button);
        CommonUtils.setTextViewStyle(this, doneButton, TextViewUtils.TextViewTypes.BUTTON);
        // Both done buttons behave the same, one per layout: closeConfirmationScreen clears the
        // order and finishes, then refresh_request is broadcast through LocalBroadcastManager; the
        // broadcast still goes out because finishing an activity does not stop the running click
        // handler.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Done Button Clicked.");
                closeConfirmationScreen();
                final Intent intent = new Intent().setAction("refresh_request");
                LocalBroadcastManager.getInstance(OrderConfirmationActivity.this).sendBroadcast(intent);
            }
        });

        MaterialButton doneButtonNew = findViewById(R.id.activity_order_confirmation_done_button_new);
        // The accessibility description is built from the done string through
        // CommonUtils.getFormattedText.
        doneButtonNew.setContentDescription(CommonUtils.getFormattedText(getString(R.string.button_done)));

        CommonUtils.setTextViewStyle(this, doneButtonNew, TextViewUtils.TextViewTypes.BUTTON);
        doneButtonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Done Button Clicked.");
                // Same steps as the first done button, so a change to one handler should be made
                // in both.
                closeConfirmationScreen();
                final Intent intent = new Intent().setAction("refresh_request");
                LocalBroadcastManager.getInstance(OrderConfirmationActivity.this).sendBroadcast(intent);
            }
        });
    }

    /**
     * Initialize Action Bar
     */
    private void initActionBar() {
        // The platform action bar is hidden in favour of the bar views in the layout, whose title
        // and back button are set up below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Title Text
        TextView textView = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), textView, TextViewUtils.TextViewTypes.ACTION_BAR);
        textView.setText(getString(R.string.accessibility_confirmation));
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            // Upper-casing is applied only when the shared setting asks for it; the string itself
            // is not changed.
            textView.setAllCaps(true);
        }

        // Back Button
        ImageButton backButton = findViewById(R.id.action_bar_back_image_button);
        // Unlike the done buttons, the back arrow clears and closes without the refresh_request
        // broadcast.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Close Button Clicked.");
                closeConfirmationScreen();
            }
        });

    }

    private void checkRecommendedItemsForSendRecommendedData() {
        // Runs during onCreate, while the order items are still in OrderManager; a null or empty
        // recommended list leaves the flag false.
        List<Item> itemList = IncentivioAplication.getIncentivioAplicationInstance().getRecommendedCatalogItems();
        if (itemList != null && !itemList.isEmpty()) {
            // Compares each ordered item with each recommended item by id, ignoring case; break
            // leaves only the inner loop, so the outer loop goes on, but the flag can only stay
            // true once set.
            for (int i = 0; i < OrderManager.getOrderManagerInstance().getOrderItems().size(); i++) {
                for (int j = 0; j < itemList.size(); j++) {
                    if (itemList.get(j).getItemId().equalsIgnoreCase(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId())) {
                        recommendationUsed = true;
                        break;
                    }
                }
            }
        }
        // The report is sent whether or not anything matched; with no match it carries "0".
        sendRecommendationDetailToServer();
    }

    private void sendRecommendationDetailToServer() {
        // Does nothing without a connection, neither binding nor sending. The first call binds
        // because the service field is null; the connection callback then calls this method again,
        // and that second pass builds and sends the request.
        if (CommonUtils.isConnectionAvailable(OrderConfirmationActivity.this)) {
            if (recommendationSendService != null) {
                try {
                    RecommendationSendRequest recommendationSendRequest = new RecommendationSendRequest();
                    recommendationSendRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                    // Assumes a selected store is set; the user id and the order date fall back to
                    // empty strings when missing.
                    recommendationSendRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                    recommendationSendRequest.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());
                    if (OrderManager.getOrderManagerInstance().getCustomer() != null && OrderManager.getOrderManagerInstance().getCustomer().getCustomerId() != null) {
                        recommendationSendRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
                    } else {
                        recommendationSendRequest.setUserId("");
                    }
                    if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                        recommendationSendRequest.setOrderDate(CommonUtils.formatterRequestDateTime(OrderManager.getOrderManagerInstance().getRequestedFulFillTime()));
                    } else {
                        recommendationSendRequest.setOrderDate("");
                    }
                    // The basket value is the order total's display total turned into a string
                    // with String.valueOf.
                    recommendationSendRequest.setCheckoutBasketValue(String.valueOf(OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal()));
                    if (recommendationUsed) {
                        recommendationSendRequest.setRecommendationAccepted("1");
                    } else {
                        recommendationSendRequest.setRecommendationAccepted("0");
                    }

                    // Each order item becomes its own JSON string through Jackson; if any one
                    // fails, the catch skips sendRecommendations, so no partial basket is sent.
                    ObjectMapper objectMapper = new ObjectMapper();
                    List<String> orderItems = new ArrayList<>();
                    for (int i = 0; i < OrderManager.getOrderManagerInstance().getOrderItems().size(); i++) {
                        String orderItem = objectMapper.writeValueAsString(OrderManager.getOrderManagerInstance().getOrderItems().get(i));
                        orderItems.add(orderItem);
                    }
                    recommendationSendRequest.setCheckoutBasket(orderItems);
                    recommendationSendService.sendRecommendations(recommendationSendRequest);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else {
                // BIND_AUTO_CREATE creates the service if it is not running; the result arrives
                // later in sendRecommendationConnection.
                Intent sendRecommendationIntent = new Intent(OrderConfirmationActivity.this, RecommendationSendService.class);
                bindService(sendRecommendationIntent, sendRecommendationConnection, BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each launched activity gets the up transition right after the start call, as does the
        // result-returning variant below.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when this connection was never bound,
            // for example with no network or after recreation with saved state; the catch logs it
            // so onDestroy still reaches super.
            unbindService(sendRecommendationConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A plain finish: the system back key neither clears OrderManager nor sets the completion
        // flag, unlike the done buttons and the bar's back arrow.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The back transition follows every call to finish, including the one from onBackPressed.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
