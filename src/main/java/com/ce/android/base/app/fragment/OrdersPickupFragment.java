/*
 * Runs the pickup step of ordering: it shows the chosen store, lets the user pick a pickup method
 * and fill in that method's information text, and sets a pickup time before handing off to the
 * menu. On each resume it either takes the time from a preset easy-order config or asks the base
 * class for order availability. onCheckAvailabilityReceived keeps that response and may preselect
 * or lock a slot. Slots are picked in a TimePickerFragment, which reports back through
 * appliedSelectedTime. The continue button checks the method information and the time, then
 * continues at once or waits for setCatalogLoaded, writing the choices into the OrderManager and
 * application singletons.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.PickupMethodAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.OrderMethods;
import com.ce.sdk.domain.stores.OrderOptions;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Pickup screen hosted by OrdersTabActivity. Several methods cast getActivity() to that class, so
 * the fragment only works inside it.
 */
public class OrdersPickupFragment extends OrdersBaseFragment implements
        TimePickerFragment.TimePickerFragmentListener {
    private static final String TAG = OrdersPickupFragment.class.getSimpleName();

    /**
     * Held weakly and captured in onCreate, so the fragment does not keep the activity alive.
     * Every activity.get() call assumes the activity still exists.
     */
    private WeakReference<Activity> activity;
    private LinearLayout layoutPickupTime;
    private EditText pickupTimeEditText;
    /**
     * Formatted preset fulfillment time passed in the arguments. When present, it takes precedence
     * over the raw time selection mode as the text shown for a fixed easy-order time.
     */
    private String easyOrderFullFillTime;
    private TextView orderOptionsTxtSelection;
    private LinearLayout vehicleDetailsLayout;
    private EditText vehicleDetailsEdit;
    private TextView orderOptionsTextView;
    private TextView vehileDetailsLbl;
    /**
     * Index into both pickupOptions and orderMethodsList, which share the display-rank order. It
     * defaults to 0, matching the entry marked selected when the methods list is built. The
     * bottom-sheet adapter updates it as soon as a row is tapped.
     */
    private int selectedOrderOptionId;
    /**
     * Null until setupPickupMethodOptions finds at least one pickup option. After that it holds
     * one entry per option, and only the first is flagged as selected.
     */
    private List<OrderMethods> orderMethodsList;
    /**
     * Non-null only when the current option has both an information field and an error message for
     * leaving it empty. The continue button reads this as "information is required" and shows this
     * text when the field is blank.
     */
    private String orderOptionsErrorMessage;
    /**
     * Store pickup options after they are sorted by display rank. updatedPickupMethodView reads
     * the selected entry from this list.
     */
    private List<OrderOptions> pickupOptions;

    private OrdersFragmentListener ordersFragmentListener = null;
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * Current time choice. Its itemDate is null for the ASAP items built here, and
     * continueOrdering treats that as "now".
     */
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private TimePickerFragment timePickerFragment;
    /**
     * Cache of the picker's generated header items, filled by onTimePickerListItemCreated. It is
     * handed back to each new picker and reset when a preparation-time error forces a fresh
     * availability check.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;
    /**
     * True when the activity asked only to change the pickup time. The browse-menu option is
     * hidden, and the automatic continue for default-pickup brands is skipped.
     */
    private boolean isChangePickupTimeFlow = false;
    /**
     * When set, the next availability response opens the time picker straight away instead of
     * preselecting a slot.
     */
    private boolean isOrderPreparationErrorFlow = false;
    private boolean isEasyOrder = false;
    /**
     * Remembers that continue was pressed before the catalog finished loading, so setCatalogLoaded
     * can finish the step later.
     */
    private boolean isContinueButtonTapped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = new WeakReference<Activity>(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.order_pickup_layout_material, container, false);

        inits(inflatedView);

        TextView pickupTextLbl = inflatedView.findViewById(R.id.pickupTextLbl);

        // Shared styling helper, given the application context from the weakly held activity.
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTextLbl, TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        if (appConfigResponse != null &&
                appConfigResponse.getOrderTypeLabels() != null &&
                appConfigResponse.getOrderTypeLabels().getPickup() != null &&
                !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
            // Label for the pickup order type, chosen by the current language code. It is used
            // only when the map has an entry for that code, and it is formatted into the screen
            // title.
            String label = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
            if (label != null && !label.isEmpty()) {
                pickupTextLbl.setText(getResources().getString(R.string.order_pickup_time_text_from_config, label));
            }
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
            pickupTextLbl.setTypeface(pickupTextLbl.getTypeface(), Typeface.BOLD);
        }

        if (getStore() != null && getStore().getPickupOrderValueLimits() != null) {
            TextView pickupOptionsLimitLbl = inflatedView.findViewById(R.id.pickupOptionsLimitLbl);
            String pickupOrderDisplayMessage = getStore().getPickupOrderValueLimits().getDisplayMessage();
            String langCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
            // Turns the store's pickup minimum/maximum order value message into the text for the
            // current language.
            pickupOrderDisplayMessage = CommonUtils.getOrderMinMaxDisplayInfoMessage(pickupOrderDisplayMessage, langCode, true);
            pickupOptionsLimitLbl.setText(pickupOrderDisplayMessage);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupOptionsLimitLbl, TextViewTypes.LABELS);

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
                pickupOptionsLimitLbl.setTypeface(pickupTextLbl.getTypeface(), Typeface.BOLD);
            }

        }

        // Arguments are read here, after the views are built. The flags are all in place before
        // onResume starts the availability check.
        if (getArguments() != null && getArguments().containsKey("is_easy_order")) {
            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
        }

        // The change-pickup-time request is honoured only for brands that default to pickup.
        // Otherwise the flag stays false.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && getArguments() != null && getArguments().containsKey("intent_extra_change_pickup_time")) {
            isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
        }

        // Must run before the continue button can be used. It creates vehicleDetailsLayout and
        // vehicleDetailsEdit, which stay null when the store has no pickup options.
        setupPickupMethodOptions(inflatedView);

        if (getArguments() != null && getArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = getArguments().getBoolean("intent_extra_order_prep_error", false);
        }

        if (getArguments() != null && getArguments().containsKey("fulfillmentTime_key")) {
            easyOrderFullFillTime = getArguments().getString("fulfillmentTime_key");
        }

        TextView orOrderTextView = inflatedView.findViewById(R.id.order_pickup_or_text_view);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orOrderTextView, TextViewTypes.BUTTON);

        pickupTimeEditText = inflatedView.findViewById(R.id.pickupTime);
        layoutPickupTime = inflatedView.findViewById(R.id.layout_pickup_time);

        if (appConfigResponse != null &&
                appConfigResponse.getOrderTypeLabels() != null &&
                appConfigResponse.getOrderTypeLabels().getPickup() != null &&
                !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
            String label = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
            if (label != null && !label.isEmpty()) {
                pickupTimeEditText.setHint(getResources().getString(R.string.pickupTime_hint_config, label));
            }
        }

        CommonUtils.setContentDescriptionWithOutHint(pickupTimeEditText, getString(R.string.accessibility_pickup_time_mandatory), getActivity());
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTimeEditText, TextViewTypes.ORDER_SCREEN_OPTIONS);

        // Both the row and the text field open the selector. onCheckAvailabilityReceived clears
        // these listeners when it locks the time to a single choice.
        layoutPickupTime.setOnClickListener(v -> openTimeSelector());
        pickupTimeEditText.setOnClickListener(v -> openTimeSelector());

        MaterialButton continueBtn = inflatedView.findViewById(R.id.order_pickup_continue_button);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), continueBtn, TextViewTypes.BUTTON);

        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The information row is checked only when it exists and is shown, meaning the
                // selected option has an information field. Otherwise the step goes straight to
                // the time check.
                if (vehicleDetailsLayout != null && vehicleDetailsLayout.getVisibility() == View.VISIBLE) {
                    // A required field must contain non-whitespace text. If it does not, the
                    // option's own error message is shown and the step stops.
                    if (orderOptionsErrorMessage != null) {
                        if (!vehicleDetailsEdit.getText().toString().trim().isEmpty()) {
                            saveOrderOptionInfo();
                            checkOrderingRequiredSettings();
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                    orderOptionsErrorMessage);
                        }
                    } else {
                        // An optional field is saved only when it is non-empty. Unlike the
                        // required case this check does not trim, so whitespace-only text is still
                        // saved.
                        if (!vehicleDetailsEdit.getText().toString().isEmpty()) {
                            saveOrderOptionInfo();
                        }
                        checkOrderingRequiredSettings();
                    }
                } else {
                    checkOrderingRequiredSettings();
                }
            }
        });

        MaterialButton browseMenuButton = inflatedView.findViewById(R.id.order_pickup_browse_menu_button);
        // Brands that hide browse-menu lose both the button and the "or" separator. Otherwise the
        // button forwards to the listener, if one is set.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            inflatedView.findViewById(R.id.or_layout).setVisibility(View.GONE);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), browseMenuButton, TextViewTypes.BUTTON);
            browseMenuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }
                }
            });
        }

        // In the change-time flow, the browse-menu button and the "or" separator are hidden even
        // when the brand shows them.
        if (isChangePickupTimeFlow){
            browseMenuButton.setVisibility(View.GONE);
            inflatedView.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        getLocationStoreTitleImage(inflatedView);

        return inflatedView;
    }

    /**
     * Called on every resume. It decides whether the time comes fixed from an easy-order preset or
     * has to be fetched as availability.
     */
    private void checkOrderAvalibility() {
        PresetOrderConfig presetOrderConfig = getArguments().getParcelable("easy_order_key");

        // Because && binds tighter than ||, the preset counts as fixed in two cases. The first is
        // date mode FIXED or TODAY, with time mode FIXED and a requested fulfil time. The second
        // is time mode ASAP, whatever the date mode.
        if (isEasyOrder && presetOrderConfig != null &&
                ((presetOrderConfig.getDateSelectionMode().equals("FIXED")
                        || presetOrderConfig.getDateSelectionMode().equals("TODAY")) &&
                        presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) &&
                        presetOrderConfig.getRequestedFulfillTime() != null
                        || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))){

            // Shows the formatted preset time when one was passed in. Otherwise it shows the time
            // selection mode string itself.
            pickupTimeEditText.setText(easyOrderFullFillTime != null
                    ? OfficeOrderingActivity.getFormattedTime(easyOrderFullFillTime, getActivity())
                    : presetOrderConfig.getTimeSelectionMode());

            // The fixed preset time cannot be changed, so both the field and its row are disabled.
            pickupTimeEditText.setEnabled(false);
            layoutPickupTime.setEnabled(false);

            // A selection is made up with only itemDate set, from the preset config held by
            // OrderManager. This lets continueOrdering hand a date to the listener without the
            // picker ever opening.
            selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
            selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());

        } else {
            // Asks for availability with the preset config ID, but only for easy orders that have
            // one, else an empty string. The existing order ID is passed when OrderManager holds
            // one, else null.
            checkOrderAvailability(null,
                    isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null
                            ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "",
                    OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null);
        }
    }

    private void openTimeSelector() {
        // Refuses to open in three cases: no availability response yet, no listed pickup times, or
        // brand-generated slots without a first available time. Brand-generated slots need that
        // first time to build slots from store hours.
        if (orderAvailabilityResponse == null || ((orderAvailabilityResponse.getPickupAvailableTimes() == null || orderAvailabilityResponse.getPickupAvailableTimes().size() <= 0)
                && !(IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots() && orderAvailabilityResponse.getFirstAvailablePickupTime() != null))) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
        } else {
            showTimePickerDialog();
        }

    }


    private void getLocationStoreTitleImage(View view) {
        // Store title and image come from the hosting OrdersTabActivity. The title is upper-cased
        // only when the brand asks for it.
        OrdersTabActivity ordersActivity = (OrdersTabActivity) getActivity();

        ProgressBar progressImageView = view.findViewById(R.id.progress_image_view);
        TextView storeTitleTextView = view.findViewById(R.id.text_store_title_lbl);
        TextView storeTitleView = view.findViewById(R.id.text_store_title);
        ImageView storeImageView = view.findViewById(R.id.image_view_store);

       if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase()){
            storeTitleView.setAllCaps(true);
        }

        storeTitleView.setText(CommonUtils.getFormattedText(ordersActivity.getStoreTitle()));

        setStoreImage(ordersActivity.getStoreImage(), storeImageView, progressImageView);

        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), storeTitleTextView, TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), storeTitleView, TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
    }

    /**
     * With an image path, the progress bar stays up until loading completes. Without one, the
     * default drawable is shown at once.
     */
    private void setStoreImage(String imagePath, final ImageView storeImageView, final ProgressBar progressImage) {
        if (imagePath != null) {
            ImageLoader.getInstance().displayImage(imagePath, storeImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressImage.setVisibility(View.GONE);
                    storeImageView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            storeImageView.setImageResource(R.drawable.default_image);
            storeImageView.setVisibility(View.VISIBLE);
            progressImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the pickup method section from the store's pickup options. It returns early, leaving
     * the section hidden and its views unset, when there are none.
     */
    private void setupPickupMethodOptions(View inflatedView) {

        pickupOptions = this.getStore().getPickupOrderOptions();

        if (pickupOptions == null || pickupOptions.isEmpty()) {
            return;
        }
        // Sorts the list from getPickupOrderOptions in place, by ascending display rank. For
        // example, ranks 3, 1, 2 become 1, 2, 3, and index 0 then means the lowest rank.
        Collections.sort(pickupOptions, new Comparator<OrderOptions>() {
            @Override
            public int compare(OrderOptions pickupO1, OrderOptions pickupO2) {
                return Integer.valueOf(pickupO1.getDisplayRank()).compareTo(pickupO2.getDisplayRank());
            }
        });
        orderMethodsList = new ArrayList<>();

        int index = 0;
        for (OrderOptions orderOptions : pickupOptions) {
            // Only index 0 starts selected, which matches the default selectedOrderOptionId.
            orderMethodsList.add(new OrderMethods(orderOptions.getTitle(), index == 0));
            index++;
        }

        if (!orderMethodsList.isEmpty() && inflatedView != null) {

            TextView orderOptionsLbl = inflatedView.findViewById(R.id.orderOptionsLbl);

            // A hidden option label takes priority. Otherwise FlyPie-style brands use the generic
            // label style.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderOptionLabelHidden()) {
                orderOptionsLbl.setVisibility(View.GONE);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsLbl, TextViewTypes.LABELS);
            } else {
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsLbl, TextViewTypes.ORDER_SCREEN_ORDER_OPTIONS_TITLE);
            }

            AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

            if (appConfigResponse != null &&
                    appConfigResponse.getOrderTypeLabels() != null &&
                    appConfigResponse.getOrderTypeLabels().getPickup() != null &&
                    !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                String label = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                if (label != null && !label.isEmpty()) {
                    orderOptionsLbl.setText(getResources().getString(R.string.order_pickup_order_instructions_config, label));
                }
            }

            orderOptionsTxtSelection = inflatedView.findViewById(R.id.orderOptionsTxtSelection);
            orderOptionsTextView = inflatedView.findViewById(R.id.orderOptionsTextLbl);
            vehicleDetailsEdit = inflatedView.findViewById(R.id.vehileDetailsEditText);
            vehileDetailsLbl = inflatedView.findViewById(R.id.vehileDetailsLbl);
            vehicleDetailsLayout = inflatedView.findViewById(R.id.layout_order_options_vehicle_info);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextView, TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), vehileDetailsLbl, TextViewTypes.ORDER_SCREEN_VEHICLE_DETAILS);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), vehicleDetailsEdit, TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTxtSelection, TextViewTypes.ORDER_SCREEN_OPTIONS);
            // Applies the default option right away, so OrderManager holds a pickup option even if
            // the user never opens the method sheet.
            updatedPickupMethodView();

            // Tapping the information row reveals the edit text, focuses it and forces the soft
            // keyboard open.
            vehicleDetailsLayout.setOnClickListener(v -> {
                vehicleDetailsEdit.setVisibility(View.VISIBLE);
                vehicleDetailsEdit.requestFocus();
                showKeyboard();
            });

            inflatedView.findViewById(R.id.layout_pickup_method).setVisibility(View.VISIBLE);

            final ImageView imgMore = inflatedView.findViewById(R.id.img_more_order_method_pickup);
            // The "more" icon shows only when there is more than one method to choose from.
            viewHideMoreIcon(imgMore);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        // Relies on the edit text just taking focus. It uses the current focus's window token to
        // show the keyboard.
        imm.toggleSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Applies the option at selectedOrderOptionId to both OrderManager and the screen. It stores a
     * new OrderOptionInfo holding only the option name, so any earlier information text in
     * OrderManager is replaced.
     */
    private void updatedPickupMethodView() {
        OrderOptionInfo orderOptionInfo = new OrderOptionInfo();
        orderOptionInfo.setOptionName(pickupOptions.get(selectedOrderOptionId).getOptionName());
        OrderManager.getOrderManagerInstance().setOrderOptionPickup(orderOptionInfo);
        OrderManager.getOrderManagerInstance().setOrderOptionPickupInstructions(pickupOptions.get(selectedOrderOptionId).getInstructions());

        orderOptionsTxtSelection.setText(CommonUtils.getFormattedText(
                pickupOptions.get(selectedOrderOptionId).getTitle().toUpperCase()));

        if (pickupOptions.get(selectedOrderOptionId).getInformationField() != null &&
                !pickupOptions.get(selectedOrderOptionId).getInformationField().isEmpty()) {
            // Switching to an option with an information field clears whatever was typed for the
            // previous option.
            vehicleDetailsEdit.setText("");

            if (pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null &&
                    !pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
                // An asterisk marks the field as required. It is added only when the option
                // defines an error message for an empty field.
                vehileDetailsLbl.setText(pickupOptions.get(selectedOrderOptionId).getInformationField().toLowerCase() + "*");
            } else {
                vehileDetailsLbl.setText(pickupOptions.get(selectedOrderOptionId).getInformationField().toLowerCase());
            }

            vehicleDetailsLayout.setVisibility(View.VISIBLE);

        } else {

            vehicleDetailsLayout.setVisibility(View.GONE);

        }

        if (pickupOptions.get(selectedOrderOptionId).getInstructions() != null && !pickupOptions.get(selectedOrderOptionId).getInstructions().isEmpty()) {
            orderOptionsTextView.setText(pickupOptions.get(selectedOrderOptionId).getInstructions());
            orderOptionsTextView.setVisibility(View.VISIBLE);
        } else {
            orderOptionsTextView.setVisibility(View.GONE);
        }

        // Sets the required-information message only when both the field and its error message are
        // non-empty. It is cleared otherwise, so switching to a plain option drops the
        // requirement.
        if (pickupOptions.get(selectedOrderOptionId).getInformationField() != null &&
                !pickupOptions.get(selectedOrderOptionId).getInformationField().isEmpty() &&
                pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null &&
                !pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
            orderOptionsErrorMessage = pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty();
        } else {
            orderOptionsErrorMessage = null;
        }

    }

    private void inits(View inflatedView) {
        LinearLayout pickupLocationLayout = inflatedView.findViewById(R.id.layout_pickup_location);
        LinearLayout pickupMethodLayout = inflatedView.findViewById(R.id.layout_pickup_method);

        pickupLocationLayout.setOnClickListener(v -> ((OrdersTabActivity) getActivity()).openStoreTabView(getActivity()));
        pickupMethodLayout.setOnClickListener(v -> openPickupMethod());

        // This listener replaces the lambda above. A tap first records tab 0 in SELECTED_TAB_ID
        // and then opens the store tab.
        pickupLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrdersTabActivity.SELECTED_TAB_ID = 0;
                ((OrdersTabActivity) getActivity()).openStoreTabView(getActivity());
            }
        });
    }

    private void viewHideMoreIcon(ImageView imgMore) {
        // isEmpty adds nothing here; the size check alone decides, and it needs two or more
        // methods.
        if (!orderMethodsList.isEmpty() && orderMethodsList.size() > 1) {
            imgMore.setVisibility(View.VISIBLE);
        } else {
            imgMore.setVisibility(View.GONE);
        }
    }

    private void openPickupMethod() {
        showBottomDialogPickupMethod();
    }

    /**
     * Does nothing with fewer than two methods. Otherwise it shows a bottom sheet listing them.
     */
    private void showBottomDialogPickupMethod() {
        if (!orderMethodsList.isEmpty() && orderMethodsList.size() > 1) {
            BottomSheetDialog dialog = new BottomSheetDialog(Objects.requireNonNull(this.getActivity()));
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_pickup_method, null);
            dialog.setContentView(view);

            MaterialButton dialogApplyBtn = view.findViewById(R.id.btn_pickup_method_apply);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view_pickup_method);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
                dialogApplyBtn.setAllCaps(true);
            }

            CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), dialogApplyBtn, TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
            // The adapter callback writes selectedOrderOptionId as soon as a row is tapped. The
            // choice therefore exists before Apply is pressed.
            recyclerView.setAdapter(new PickupMethodAdapter(orderMethodsList, selectedOrderOptionId -> this.selectedOrderOptionId = selectedOrderOptionId));

            // Apply refreshes the view and dismisses. Dismissing also triggers the dismiss
            // listener, so updatedPickupMethodView runs twice on this path.
            dialogApplyBtn.setOnClickListener(view1 -> {
                updatedPickupMethodView();
                dialog.dismiss();
            });

            // Closing the sheet any other way still applies the last tapped method, because the
            // selection index was already changed.
            dialog.setOnDismissListener(dialogInterface -> updatedPickupMethodView());
            dialog.show();
        }
    }


    /**
     * Adds the typed information to the pickup option that updatedPickupMethodView stored, keeping
     * its option name. A new info object is created only when OrderManager holds none.
     */
    private void saveOrderOptionInfo() {
        OrderOptionInfo orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionPickup();
        if (orderOptionInfo == null) {
            orderOptionInfo = new OrderOptionInfo();
        }

        orderOptionInfo.setInformation(vehicleDetailsEdit.getText().toString());
        OrderManager.getOrderManagerInstance().setOrderOptionPickup(orderOptionInfo);
    }

    /**
     * The time field text is the test for a chosen time. If the catalog is still loading, it sets
     * isContinueButtonTapped and shows progress, and setCatalogLoaded finishes the step later.
     */
    private void checkOrderingRequiredSettings() {

        if (!pickupTimeEditText.getText().toString().isEmpty()) {
            if (((OrdersTabActivity) getActivity()).isCatalogLoadingDone()) {
                continueOrdering();
            } else {
                isContinueButtonTapped = true;
                ((OrdersTabActivity) getActivity()).showProgressDialogOrderTab(getString(R.string.prog_title_chk_order_settings));
            }
        } else {
            // With no time chosen, the error names the configured pickup label for the current
            // language when one exists. Otherwise it uses the generic empty-time message.
            AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            if (appConfigResponse != null) {
                if (appConfigResponse.getOrderTypeLabels() != null &&
                        appConfigResponse.getOrderTypeLabels().getPickup() != null &&
                        !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                    String label = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    if (label != null && !label.isEmpty()) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text_config, label));
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
                    }
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
                }

            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
            }
        }
    }

    /**
     * Does nothing when no listener is set. Otherwise it clears the address, apartment and
     * delivery time in OrderManager so the pickup order carries no delivery data.
     */
    private void continueOrdering() {
        if (ordersFragmentListener != null) {

            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);

            OrderManager.getOrderManagerInstance().setDeliveryTime(null);

            Calendar selectedDateTimeDetails = null;


            // A selection with a date uses that date, unless its title is ASAP, which means the
            // current time. No selection, or a null date, also falls back to now.
            if (selectedTimePickerItem != null && selectedTimePickerItem.itemDate != null) {
                selectedDateTimeDetails = selectedTimePickerItem.itemDate;
                if(selectedTimePickerItem != null && selectedTimePickerItem.itemTitle != null && selectedTimePickerItem.itemTitle.equalsIgnoreCase("ASAP")) {
                    selectedDateTimeDetails = Calendar.getInstance();
                }
            } else {
                selectedDateTimeDetails = Calendar.getInstance();
            }

            if (selectedDateTimeDetails != null) {
                int hour = selectedDateTimeDetails.get(Calendar.HOUR_OF_DAY);
                int minute = selectedDateTimeDetails.get(Calendar.MINUTE);
                // Hour and minute are zero-padded and joined. For example, 9:05 gives "0905" and
                // 14:30 gives "1430".
                String hourStr = hour < 10 ? ("0" + hour) : (hour + "");
                String minStr = minute < 10 ? ("0" + minute) : (minute + "");
                // The weekday number from Calendar is turned into the day string stored as the
                // requested date.
                String dayString = CommonUtils.getDayOfTheWeek(selectedDateTimeDetails.get(Calendar.DAY_OF_WEEK));

                IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(hourStr + minStr);
                IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(dayString);
            }

            // The requested time and date are stored even when no item is selected. The listener
            // is called only when there is a selection, and it gets the item's date, which is null
            // for ASAP items built in this fragment.
            if (isEasyOrder) {
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {
                    ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);
                }
            } else {
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {
                    ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);
                }
            }
        }
    }

    /**
     * Creates a new picker on each open. It depends on orderAvailabilityResponse being non-null,
     * which openTimeSelector and onCheckAvailabilityReceived ensure before calling.
     */
    private void showTimePickerDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        timePickerFragment = new TimePickerFragment();
        timePickerFragment.setOrderType(OrderType.ORDER_TYPE_PICK_UP);
        timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isPickupAsapAvailable());
        timePickerFragment.setEasyOrder(isEasyOrder);
        timePickerFragment.setIsShowTimeSlots(getStore().isShowPickupTimeSlots());

        // Explicit pickup times from the server are used when present. Otherwise the picker gets
        // store hours, interval, first available time, off days and processing time so it can
        // generate the slots itself.
        if (orderAvailabilityResponse.getPickupAvailableTimes() != null
                && orderAvailabilityResponse.getPickupAvailableTimes().size() > 0) {
            timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getPickupAvailableTimes());
        } else {
            timePickerFragment.setOrderHours(getStore().getPickupOrderHours());
            timePickerFragment.setAvailabilityInterval(getStore().getPickupAvailabilityInterval());
            timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailablePickupTime());
            timePickerFragment.setOffDays(orderAvailabilityResponse.getPickupOffDays());
            timePickerFragment.setProcessTime(getStore().getPickupProcessingTime());
        }

        // Reuses cached header items and the current selection, so a reopened picker shows the
        // same list and highlight.
        if (timePickerHeaderItems != null) {
            timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);
        }
        if (selectedTimePickerItem != null) {
            timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
        }
        // The picker is targeted at this fragment, which implements TimePickerFragmentListener for
        // its callbacks.
        timePickerFragment.setTargetFragment(this, 0);
        timePickerFragment.show(fragmentManager, TimePickerFragment.TIME_PICKER_FRG_TAG);
    }

    /**
     * Acts only when no time text is shown. With no selection at all it reports pickup as
     * unavailable, using the listener whose OK goes back. Otherwise it shows the plain empty-time
     * message.
     */
    private void isTimeValid() {
        if (pickupTimeEditText.getText().toString().trim().isEmpty()) {
            if (selectedTimePickerItem == null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
            }
        }
    }

    public boolean isClientIdEmpty() {
        return IncentivioAplication.getIncentivioAplicationInstance().getClientID().isEmpty();
    }

    @Override
    public void appliedSelectedTime(TimePickerAdaptor.TimePickerItem selectedTimePickerItem) {
        onTimeSelected(selectedTimePickerItem);

    }

    /**
     * Central place where a time becomes current. Both picker results and automatic preselection
     * go through here, so the field text, broadcast and open picker stay in step.
     */
    private void onTimeSelected(TimePickerAdaptor.TimePickerItem selectedTimePickerItem) {
        this.selectedTimePickerItem = selectedTimePickerItem;
        if (this.selectedTimePickerItem != null) {
            // An ASAP choice in an easy order clears the preset's requested fulfil time in
            // OrderManager.
            if (isEasyOrder && selectedTimePickerItem.displayTitle.equalsIgnoreCase("ASAP")) {
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
            }
            pickupTimeEditText.setText(CommonUtils.getFormattedText(selectedTimePickerItem.displayTitle));
            sendBroadcast();
            // timePickerFragment is null until the picker has been shown once. For automatic
            // selections before that, the picker update is skipped.
            if (timePickerFragment != null) {
                timePickerFragment.updateSelectedTimeSlot(selectedTimePickerItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        sendBroadcast();
    }

    @Override
    public void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems) {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    public void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener) {
        this.ordersFragmentListener = ordersFragmentListener;
    }

    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse response) {
        if (response != null && response.isPickupAvailable()) {
            Log.v(TAG, "Pickup available");

            // Stored before any branch runs, because showTimePickerDialog and openTimeSelector
            // read it.
            orderAvailabilityResponse = response;

            // After a preparation-time error, the picker opens straight away and the field shows
            // the previous fulfil time from OrderManager.
            if (isOrderPreparationErrorFlow) {
                showTimePickerDialog();
                pickupTimeEditText.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().getOrderFulfillTime()));
            } else if (response.isPickupAsapAvailable() && !getStore().isShowPickupTimeSlots()) {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
                pickupTimeEditText.setOnClickListener(null);
                layoutPickupTime.setOnClickListener(null);
            } else if (orderAvailabilityResponse.isPickupAsapAvailable()
                    && getTimeSlotCount(orderAvailabilityResponse.getPickupAvailableTimes()) > 1 && getStore().isPickupAsapSupported()) {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
            } else if (!orderAvailabilityResponse.isPickupAsapAvailable()
                    && getStore().isShowPickupTimeSlots() && getTimeSlotCount(orderAvailabilityResponse.getPickupAvailableTimes()) == 1) {
                onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse.getPickupAvailableTimes()));
                pickupTimeEditText.setOnClickListener(null);
                layoutPickupTime.setOnClickListener(null);
            } else if (isEasyOrder && getStore().isShowPickupTimeSlots()
                    && getTimeSlotCount(orderAvailabilityResponse.getPickupAvailableTimes()) > 1) {
                onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse.getPickupAvailableTimes()));
            }

            // Brands that default to pickup skip the continue button outside the change-time flow.
            // They select the first listed slot if nothing is chosen yet, lock the field and go to
            // the menu at once when a selection exists.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && !isChangePickupTimeFlow) {
                if(selectedTimePickerItem == null && orderAvailabilityResponse.getPickupAvailableTimes() != null && !orderAvailabilityResponse.getPickupAvailableTimes().isEmpty()){
                    onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse.getPickupAvailableTimes()));
                    pickupTimeEditText.setOnClickListener(null);
                    layoutPickupTime.setOnClickListener(null);
                }else{
                    isTimeValid();
                }
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {
                    ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);
                }
            }


        } else {
            Log.v(TAG, "Pickup not available");
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
        }
    }

    /**
     * Sums slot counts across all dates and skips null arrays. For example, arrays of length 3,
     * null and 2 give 5, and a null map gives 0.
     */
    private int getTimeSlotCount(Map<String, String[]> pickupAvailableTimes) {
        if (pickupAvailableTimes == null) {
            return 0;
        }
        int count = 0;
        for (String[] timeSlots : pickupAvailableTimes.values()) {
            if (timeSlots != null) {
                count += timeSlots.length;
            }
        }
        return count;
    }

    /**
     * Looks only at the first map entry in iteration order. If that entry has no times it returns
     * null, even when later dates do.
     */
    private TimePickerAdaptor.TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> pickupAvailableTimes) {
        if (pickupAvailableTimes == null) {
            return null;
        }
        Iterator<Map.Entry<String, String[]>> entries = pickupAvailableTimes.entrySet().iterator();
        if (entries.hasNext()) {
            Map.Entry<String, String[]> entry = entries.next();
            if (entry.getValue() != null && entry.getValue().length > 0) {
                TimePickerAdaptor.TimePickerItem firstAvailableTimeSlot = new TimePickerAdaptor.TimePickerItem();
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                // A throwaway picker is used for its parsing and title helpers. The date key and
                // its first time are joined with "T" before parsing.
                Calendar calendar = timePickerFragment.getDate(entry.getKey() + "T" + entry.getValue()[0]);
                firstAvailableTimeSlot.itemDate = calendar;
                firstAvailableTimeSlot.itemTitle = timePickerFragment.getItemTitle(calendar);
                firstAvailableTimeSlot.displayTitle = TimePickerFragment.getItemDisplayTitle(calendar, (AppCompatActivity) getActivity());
                return firstAvailableTimeSlot;
            }
        }
        return null;
    }

    /**
     * Restarts the time choice after an order-time error. It drops cached headers, clears the
     * field and sets the preparation-error flag, so the next response opens the picker.
     */
    public void orderTimeErrorPopupClick() {
        timePickerHeaderItems = null;
        isOrderPreparationErrorFlow = true;
        pickupTimeEditText.setText(null);
        String presetOrderConfigId = isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null
                ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";

        String cartRefId = null;
        if(OrderManager.getOrderManagerInstance().hasOrderID()){
            cartRefId = OrderManager.getOrderManagerInstance().getOrderID();
        }

        // Re-requests availability only on tab 0, or on tab 1 when no cart ID exists.
        if ((OrdersTabActivity.SELECTED_TAB_ID == 1 && cartRefId == null) || OrdersTabActivity.SELECTED_TAB_ID == 0) {
            checkOrderAvailability(null, presetOrderConfigId, cartRefId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen re-checks the preset or requests
        // availability again.
        checkOrderAvalibility();
    }

    /**
     * Used for "pickup not available" errors. OK sends the activity back, and other button events
     * are ignored.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
            switch (event) {
                case OK:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * The flag is cleared before continuing, so repeated catalog-loaded calls continue at most
     * once per tap.
     */
    public void setCatalogLoaded() {
        if (isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }
}
