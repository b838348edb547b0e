/*
 * Runs the delivery step of ordering. The user types or picks an address in bottom sheets. The
 * address is turned into coordinates and a structured Address, either through the Places
 * autocomplete screen plus a Geocoder background task or through the Mapbox suggestion list, and
 * then checkDeliveryAvailability asks whether delivery is possible there.
 * onCheckAvailabilityReceived may choose a time itself or leave it to TimePickerFragment, whose
 * choice comes back through appliedSelectedTime. Continue re-checks the address, suite, time and
 * option input, may save the address through a bound AddressesService, and hands the address and
 * time to the OrdersFragmentListener. State is shared through the OrderManager and application
 * singletons and through boolean flags that isAddressValid rewrites on every call.
 */
package com.ce.android.base.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.adapters.DeliveryOrderOptionAdapter;
import com.ce.android.base.app.adapters.DeliveryWheretoAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.domain.addresses.AddressOption;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.OrderOptions;
import com.ce.sdk.domain.stores.OrderOptionsKeys;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Delivery order screen: lets the user enter or pick a delivery address, choose a delivery time
 * with {@link TimePickerFragment} and select a delivery order option.
 */
public class OrdersDeliveryFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener, AddressesListener, AddressActionsListener {

    private static final String TAG = OrdersDeliveryFragment.class.getSimpleName();

    /**
     * Set from outside through setOrdersFragmentListener. The Continue handler only moves past
     * validation when this is non-null, and the browse-menu button does nothing while it is null.
     */
    private OrdersBaseFragment.OrdersFragmentListener ordersFragmentListener = null;

    /**
     * Result of the last availability answer. It starts true, so an address that has not been
     * checked yet is not reported as out of range. isAddressValid puts it back to true while the
     * form text is being edited.
     */
    private boolean isInDeliveryDistance = true;

    /**
     * This flag and the next two are written by isAddressValid and selectAddress. The Continue and
     * time-slot handlers read them to choose which error dialog to show when the address fails.
     */
    private boolean addressIsEmpty = false;

    private boolean addressHasStreetNumber = true;

    /**
     * True once a structured Address exists for the shown text. It is set by the geocoder or
     * Mapbox listener, a saved address, an easy-order preset, or an address already held in
     * OrderManager. It is cleared when the text is empty or the "no selection" entry is picked.
     */
    private boolean addressIsReceived = false;

    /**
     * Address object sent on by Continue. The Continue handler reloads it from OrderManager before
     * use, and setAddressData then changes that same object in place.
     */
    private Address address = null;

    private EditText deliveryAddressEdit;

    /**
     * Coordinates of the last Places result, Mapbox suggestion or saved address. The geocoder
     * listener stores this field in OrderManager, so each caller sets it before the listener runs.
     */
    private LatLng latLng = null;

    private TextView savedAddressesTextView;

    /**
     * Read from the arguments only when the brand defaults to pickup. When true, the browse-menu
     * button and its "or" row are hidden.
     */
    private boolean isChangePickupTimeFlow = false;

    private boolean isEasyOrder = false;
    /**
     * Captured in onCreate. It is used only to reach the application context when styling buttons
     * and labels.
     */
    private WeakReference<Activity> activity;

    /**
     * Request code passed to startActivityForResult for the Places screen. onActivityResult only
     * handles results that carry this same code.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Binding callback for getAddressesList. Once the service is bound, it registers this fragment
     * as the list listener and calls getAddressesList again, which now finds the service and sends
     * the request.
     */
    private ServiceConnection getAddressesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            addressesService = (AddressesService) binder.getService();
            if (addressesService != null) {
                addressesService.setAddressesListener(OrdersDeliveryFragment.this);
                getAddressesList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            addressesService = null;
        }
    };
    /**
     * Binding callback for addNewAddress. It uses the same pattern: it stores the service,
     * registers this fragment for add results, then calls addNewAddress again so the save is
     * actually sent.
     */
    private ServiceConnection actionsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            addressesActionService = (AddressesService) binder.getService();
            if (addressesActionService != null) {
                addressesActionService.setAddressActionsListener(OrdersDeliveryFragment.this);
                addNewAddress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            addressesActionService = null;
        }
    };
    /**
     * Receives the structured address from the geocoder task or the Mapbox decoder. It stores the
     * address and coordinates in OrderManager and the application, then starts the availability
     * check. It also shows the street-number or postal-code inputs of the open address form when
     * the resolved address lacks them.
     */
    private RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {
            Log.v(TAG, "Address Received:" + address);
            OrdersDeliveryFragment.this.addressIsReceived = true;
            OrdersDeliveryFragment.this.address = address;

            // latLng is the fragment field, which onActivityResult or the Mapbox item click set
            // just before this callback runs.
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(address);
            checkDeliveryAvailability();

            //add street number&postal
            String addressLine = address.getStreet1();
            String addressPostal = address.getPostalCode();
            // Both decoders turn a missing postal code into "", never null, so length 0 means none
            // was found. The postal-code input then becomes visible, and isValidPostalCode
            // requires it.
            if (addressPostal.length()==0) {
                layoutPostalCode.setVisibility(View.VISIBLE);
            } else {
                layoutPostalCode.setVisibility(View.GONE);
            }
            // Example: street1 "Main Street" has no digit, so the street-number input is shown;
            // street1 "12" hides it. An empty street1 from the Mapbox decoder also shows it.
            if (addressLine != null && !addressLine.matches(".*\\d.*")) {
                layoutStreetNo.setVisibility(View.VISIBLE);
            } else {
                layoutStreetNo.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Position picked in the saved-address sheet, used directly as an index into addressesList.
     * Position 0 is the placeholder that setUpAddressesList inserts, and selectAddress treats it
     * as "clear the address".
     */
    private int whereToAddressId;
    /**
     * Index into deliveryOptions, which is sorted by display rank. The option sheet's adapter
     * callback sets it, and checkForOrderOptions resets it to 0 so the top-ranked option is
     * applied first.
     */
    private int selectedOrderOptionId;
    private TextView orderOptionsHintLbl;
    private TextView orderOptionsTextView;
    private TextView orderOptionsTitleTextView;
    private EditText orderOptionsEditText;
    /**
     * Display keys built from deliveryOptions in the same order, so an index means the same option
     * in both lists.
     */
    private List<OrderOptionsKeys> optionsKeys;
    private List<OrderOptions> deliveryOptions;
    private LinearLayout layoutPostalCode;
    private LinearLayout layoutStreetNo;
    private AddressesService addressesService;
    private AddressesService addressesActionService;
    private LinearLayout orderOptionsLayout;
    /**
     * When true, a successful availability answer opens the time picker directly instead of
     * choosing a time automatically. It is set from the arguments or by orderTimeErrorPopupClick.
     */
    private boolean isOrderPreparationErrorFlow;
    /**
     * Non-null means the selected option's information field is required. Continue shows this text
     * when the field is blank. selectOrderOption sets or clears it on every selection.
     */
    private String orderOptionsErrorMessage;
    private LinearLayout viewOrderOption;
    private ImageView imgMoreOrderMethod;
    /**
     * Street number and postal code typed in the address form, stored by the validators on Apply.
     * They are null while their inputs are hidden and are cleared again by selectAddress.
     */
    private String addressStreetNo;
    private String addressPostalCode;
    /**
     * Mirrors the form's save checkbox while the form is open, and restores it when the form is
     * reopened after an Apply. It is distinct from isCheckedAddress, which is what Continue reads.
     */
    private boolean isCheckedSaveAddress;
    PresetOrderConfig presetOrderConfig;
    /**
     * Set when Continue is tapped before the catalog has loaded. setCatalogLoaded clears it and
     * replays continueOrdering.
     */
    private boolean isContinueButtonTapped = false;
    private EditText deliveryTimeEditText;
    private TimePickerFragment timePickerFragment;
    private AutoCompleteTextView autoCompleteAddress;

    private MaterialCheckBox chkBoxSaveAddress;
    private LinearLayout layoutDeliveryTime;
    private EditText aptOrSuiteEditText;
    /**
     * Becomes true after the first successful Apply in the address form. From then on, reopening
     * the form restores the checkbox from isCheckedSaveAddress instead of starting unchecked.
     */
    private boolean isAddressApplied;

    /**
     * Current time choice. A null itemDate, as in the ASAP item built in
     * onCheckAvailabilityReceived, makes continueOrdering use the current time.
     */
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private DeliveryTextWatcher textWatcher;

    private OrderAvailabilityResponse orderAvailabilityResponse = null;

    private AddressAutocompleteAdapter addressAutocompleteAdapter;
    /**
     * Header list cached from the picker through onTimePickerListItemCreated and handed to the
     * next picker. orderTimeErrorPopupClick drops it so the next picker builds a fresh list.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;

    //Validations when delivery address edit field changes
    private boolean isTextWatcherEdited;
    /**
     * Labels for the saved-address sheet, still null until the list arrives. While it is null,
     * openWhereToOptions shows an error instead of the sheet.
     */
    private List<AddressOption> addressDisplayList;
    private List<Address> addressesList;
    /**
     * Turned off for an easy-order preset address, or when saving addresses is disabled or nobody
     * is signed in. openWhereToOptions then does nothing.
     */
    private boolean isVisibleAddressOpton = true;
    /**
     * Copied from the form checkbox on Apply. Continue saves the address through the service only
     * when this is true and a session exists. onAddAddressSuccess clears it so the address is
     * saved once.
     */
    private boolean isCheckedAddress;

    /**
     * Turned off for an easy-order preset address. It decides whether tapping the save row in the
     * form toggles the checkbox.
     */
    private boolean isVisibleSaveOpton = true;

    /**
     * Expects OrderManager to hold delivery coordinates already, and every caller sets them first.
     * It asks the base class to check availability for the OrderManager address. The answer
     * arrives in onCheckAvailabilityReceived.
     */
    private void checkDeliveryAvailability() {
        LatLng latLng = OrderManager.getOrderManagerInstance().getDeliveryLatLng();

        Location currentLocation = new Location("");
        currentLocation.setLatitude(latLng.latitude);
        currentLocation.setLongitude(latLng.longitude);

        // The preset config id is sent only for an easy order with a preset, and "" otherwise. The
        // order id is sent only when OrderManager already has one, and null otherwise.
        String presetOrderConfigId = OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";
        String orderId = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), presetOrderConfigId, orderId);
    }

    /**
     * Within delivery range, the response is kept for the time picker and a time is chosen by the
     * first rule that matches: reopen the picker in the preparation-error flow; ASAP when slots
     * are hidden; ASAP when several slots exist and ASAP is supported; the single slot when ASAP
     * is unavailable; the first slot for an easy order. Out of range, delivery data is cleared and
     * an error is shown.
     */
    @Override
    protected void onCheckAvailabilityReceived(final OrderAvailabilityResponse orderAvailabilityResponse) {
        if (orderAvailabilityResponse.isDeliveryAvailable() && orderAvailabilityResponse.isWithinDeliveryDistance()) {
            Log.v(TAG, "In the delivery Distance.");
            isInDeliveryDistance = true;
            this.orderAvailabilityResponse = orderAvailabilityResponse;
            if (isOrderPreparationErrorFlow) {
                showTimePickerDialog();
            } else if (orderAvailabilityResponse.isDeliveryAsapAvailable() && !getStore().isShowDeliveryTimeSlots()) {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
                deliveryTimeEditText.setOnClickListener(null);
                layoutDeliveryTime.setOnClickListener(null);
            } else if (this.orderAvailabilityResponse.isDeliveryAsapAvailable() && (getTimeSlotCount(this.orderAvailabilityResponse.getDeliveryAvailableTimes()) > 1) && getStore().isDeliveryAsapSupported()) {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
            } else if (!this.orderAvailabilityResponse.isDeliveryAsapAvailable() && getStore().isShowDeliveryTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getDeliveryAvailableTimes()) == 1) {
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getDeliveryAvailableTimes()));
                deliveryTimeEditText.setOnClickListener(null);
                layoutDeliveryTime.setOnClickListener(null);
            } else if (isEasyOrder && getStore().isShowDeliveryTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getDeliveryAvailableTimes()) > 1) {
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getDeliveryAvailableTimes()));
            }
        } else {
            Log.v(TAG, "Not in the delivery Distance.");
            isInDeliveryDistance = false;
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            // Delivery is not offered at all here. The dialog's button returns to MainActivity,
            // clearing the activities above it, and finishes the current one.
            if (!orderAvailabilityResponse.isDeliveryAvailable()) {
                String errorMessage = getResources().getString(R.string.delivery_not_avalable_for_loc);
                CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent eventType,
                                                           CustomAlertDialog.CustomAlertDialogType dialogType) {
                        Intent cartIntent = new Intent(getActivity(), MainActivity.class);
                        cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(cartIntent);
                        getActivity().finish();
                    }
                }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            } else {
                // Delivery exists but this address is too far. The form fields, which exist only
                // after the form was opened once, are emptied together with the main field and the
                // save box, so another address can be entered.
                if (autoCompleteAddress != null && chkBoxSaveAddress != null) {
                    isCheckedSaveAddress = false;
                    autoCompleteAddress.setText("");
                    setTextDeliveryAddressEditText("");
                    chkBoxSaveAddress.setChecked(isCheckedSaveAddress);
                }
                String errorMessage = getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = new WeakReference<>(getActivity());
    }

    private LinearLayout layout_delivery_location;

    /**
     * Finds the views that are always on screen and wires their clicks. The option row opens the
     * option sheet, the address row and field open the address form, the saved-address link opens
     * the saved-address sheet (hidden without a session), and the location row switches to the
     * store tab.
     */
    private void inits(View view) {

        viewOrderOption = view.findViewById(R.id.layout_order_options);

        LinearLayout whereToDeliveryLayout = view.findViewById(R.id.layout_whereto_delivery);
        savedAddressesTextView=view.findViewById(R.id.saved_addresses_text_view);
        savedAddressesTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        CommonUtils.setTextViewStyle(getActivity(),savedAddressesTextView, TextViewUtils.TextViewTypes.BUTTON);
        layout_delivery_location = view.findViewById(R.id.layout_delivery_location);
        deliveryAddressEdit = view.findViewById(R.id.delivery_address_edit);
        imgMoreOrderMethod = view.findViewById(R.id.img_more_order_method);
        viewOrderOption.setOnClickListener(v -> openOrderOptionBottomSheet());
        if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession()==null){
            savedAddressesTextView.setVisibility(View.GONE);
        }
        savedAddressesTextView.setOnClickListener(view1 -> {
            openWhereToOptions();
        });

        whereToDeliveryLayout.setOnClickListener(v -> openWhereToAddressForm());

        deliveryAddressEdit.setOnClickListener(v -> openWhereToAddressForm());

        layout_delivery_location.setOnClickListener(v -> {
            ((OrdersTabActivity) getActivity()).openStoreTabView(getActivity());
        });

        layout_delivery_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records tab index 1 in the activity's static selection before switching to the
                // store tab.
                OrdersTabActivity.SELECTED_TAB_ID = 1;
                ((OrdersTabActivity) getActivity()).openStoreTabView(getActivity());
            }
        });
    }

    /**
     * Opens a sheet only when there are at least two options; with a single option the row does
     * nothing. The adapter stores each tapped index in selectedOrderOptionId. Apply and every
     * dismissal both run selectOrderOption, so the last tapped option is applied even when the
     * sheet is swiped away.
     */
    private void openOrderOptionBottomSheet() {
        if (!optionsKeys.isEmpty()) {
            if (optionsKeys.size() > 1) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()));
                @SuppressLint("InflateParams")
                View bottomSheetDialogLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_order_option, null);
                bottomSheetDialog.setContentView(bottomSheetDialogLayout);

                MaterialButton applyButton = bottomSheetDialogLayout.findViewById(R.id.btn_order_option_apply);
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), applyButton, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
                RecyclerView rvOrderOption = bottomSheetDialogLayout.findViewById(R.id.recycler_view_order_option);

                rvOrderOption.setHasFixedSize(true);
                rvOrderOption.setLayoutManager(new LinearLayoutManager(getActivity()));

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
                    applyButton.setAllCaps(true);
                }

                rvOrderOption.setAdapter(new DeliveryOrderOptionAdapter(optionsKeys, (id -> selectedOrderOptionId = id)));

                applyButton.setOnClickListener(view -> {
                    selectOrderOption();
                    bottomSheetDialog.dismiss();
                });

                bottomSheetDialog.setOnDismissListener(dialogInterface -> selectOrderOption());

                bottomSheetDialog.show();
            }
        }
    }

    /**
     * Applies deliveryOptions[selectedOrderOptionId]. It replaces the OrderOptionInfo in
     * OrderManager with one holding only the option name, which drops any information saved
     * earlier. It stores the instructions, shows or hides the information input and the
     * instructions text, records whether the field is required, and sets the row title.
     */
    private void selectOrderOption() {
        OrderOptionInfo orderOptionInfo = new OrderOptionInfo();
        orderOptionInfo.setOptionName(deliveryOptions.get(selectedOrderOptionId).getOptionName());
        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionInfo);
        OrderManager.getOrderManagerInstance().setOrderOptionDeliveryInstructions(deliveryOptions.get(selectedOrderOptionId).getInstructions());

        if (deliveryOptions.get(selectedOrderOptionId).getInformationField() != null
                && !deliveryOptions.get(selectedOrderOptionId).getInformationField().isEmpty()) {
            if (deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null
                    && !deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
                // Example: information field "Car Color" with an empty-field error message gives
                // the hint "car color*". Without the error message the hint is "car color". Either
                // way the typed text is cleared.
                orderOptionsEditText.setHint(deliveryOptions.get(selectedOrderOptionId).getInformationField().toLowerCase() + "*");
            } else {
                orderOptionsEditText.setHint(deliveryOptions.get(selectedOrderOptionId).getInformationField().toLowerCase());
            }
            orderOptionsEditText.setText("");
            orderOptionsLayout.setVisibility(View.VISIBLE);
        } else
            orderOptionsLayout.setVisibility(View.GONE);

        if (deliveryOptions.get(selectedOrderOptionId).getInstructions() != null
                && !deliveryOptions.get(selectedOrderOptionId).getInstructions().isEmpty()) {
            orderOptionsTextView.setText(deliveryOptions.get(selectedOrderOptionId).getInstructions());
            orderOptionsTextView.setVisibility(View.VISIBLE);

        } else
            orderOptionsTextView.setVisibility(View.GONE);


        if (deliveryOptions.get(selectedOrderOptionId).getInformationField() != null
                && !deliveryOptions.get(selectedOrderOptionId).getInformationField().isEmpty()
                && deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null
                && !deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
            orderOptionsErrorMessage = deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty();
        }else orderOptionsErrorMessage=null;
        // With one option, the title comes from optionsKeys[0] and the row is made unclickable.
        // This matches openOrderOptionBottomSheet, which never opens for a single option.
        if (optionsKeys.size() == 1) {
            orderOptionsTitleTextView.setText(CommonUtils.getFormattedText(optionsKeys.get(0).getOptionName().toUpperCase()));
            viewOrderOption.setClickable(false);
        } else {
            orderOptionsTitleTextView.setText(CommonUtils.getFormattedText(deliveryOptions.get(selectedOrderOptionId).getTitle().toUpperCase()));
        }

    }

    /**
     * Builds a new address-form sheet on each call and points the fragment fields layoutStreetNo,
     * layoutPostalCode, chkBoxSaveAddress and autoCompleteAddress at its views. The geocoder
     * listener and the validators therefore act on the latest form. It prefills from the main
     * screen, wires the save row, picks the input style of the configured place client, and copies
     * the result back on Apply.
     */
    private void openWhereToAddressForm() {
        EditText streetNo, postalCode, aptOrSuite;
        MaterialButton applyButton;
        TextView labelSaveAddress;
        LinearLayout linearLayoutAddress, linearLayoutOrSuiteNO, layoutSaveAddress;

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()), R.style.DialogStyle);
        bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        // Posting with a zero delay runs the code on a later pass of the main looper, after the
        // sheet has been shown, and then forces the sheet fully expanded.
        bottomSheetDialog.setOnShowListener(dialog -> new Handler().postDelayed(() -> {
            BottomSheetDialog dialogBottom = (BottomSheetDialog) dialog;
            BottomSheetBehavior.from(dialogBottom.findViewById(R.id.design_bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_EXPANDED);
        }, 0));

        @SuppressLint("InflateParams")
        View bottomSheetDialogLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_address_form, null);
        bottomSheetDialog.setContentView(bottomSheetDialogLayout);
        linearLayoutAddress = bottomSheetDialogLayout.findViewById(R.id.layout_address);
        linearLayoutOrSuiteNO = bottomSheetDialogLayout.findViewById(R.id.layout_apartment_suite);
        this.layoutStreetNo = bottomSheetDialogLayout.findViewById(R.id.layout_street_no);
        this.layoutPostalCode = bottomSheetDialogLayout.findViewById(R.id.layout_postal_code);
        layoutSaveAddress = bottomSheetDialogLayout.findViewById(R.id.save_delivery_address_layout);
        chkBoxSaveAddress = bottomSheetDialogLayout.findViewById(R.id.save_delivery_address_checkbox);
        labelSaveAddress = bottomSheetDialogLayout.findViewById(R.id.save_delivery_address);
        applyButton = bottomSheetDialogLayout.findViewById(R.id.btn_address_apply);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
            applyButton.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), applyButton, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
        this.autoCompleteAddress = bottomSheetDialogLayout.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        aptOrSuite = bottomSheetDialogLayout.findViewById(R.id.edit_apartment_suite);
        streetNo = bottomSheetDialogLayout.findViewById(R.id.edit_street_no);
        postalCode = bottomSheetDialogLayout.findViewById(R.id.edit_postal_code);

        // Prefills the form from the main screen. Setting the address text also makes both input
        // fields visible, and a non-empty suite is copied too.
        String deliveryAddress = deliveryAddressEdit.getText().toString();
        String aptOrSuiteNo = aptOrSuiteEditText.getText().toString();
        if (deliveryAddress.length() > 0) {
            this.autoCompleteAddress.setText(deliveryAddress);
            setTextDeliveryAddressEditText(deliveryAddress);
            setVisibilityEditsFields(this.autoCompleteAddress, aptOrSuite);
        }
        if (aptOrSuiteNo.length() > 0) {
            aptOrSuite.setText(aptOrSuiteNo);
        }
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), labelSaveAddress, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptOrSuite, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), this.autoCompleteAddress, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), streetNo, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), postalCode, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // A new watcher is created for each form and kept in a field, so the Places and Mapbox
        // callbacks can reset its edited flag after they set the text.
        textWatcher = new DeliveryTextWatcher(this.autoCompleteAddress);
        this.autoCompleteAddress.addTextChangedListener(textWatcher);

        layoutSaveAddress.setVisibility(isVisibleSaveOpton ? View.VISIBLE : View.GONE);

        if (isVisibleSaveOpton) {
            layoutSaveAddress.setOnClickListener(view -> {
                // Tapping the row toggles the checkbox and isCheckedSaveAddress together, so the
                // restored state matches what was shown.
                if (!chkBoxSaveAddress.isChecked()) {
                    chkBoxSaveAddress.setChecked(true);
                    isCheckedSaveAddress = true;
                } else {
                    chkBoxSaveAddress.setChecked(false);
                    isCheckedSaveAddress=false;
                }
            });
        }

        // The row's final visibility comes from this check: the brand must allow saved delivery
        // addresses and a user must be signed in.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled() &&
                IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            layoutSaveAddress.setVisibility(View.VISIBLE);
        } else {
            layoutSaveAddress.setVisibility(View.GONE);
        }
        // Before the first Apply the box always opens unchecked. After an Apply it shows the last
        // state, which the Places result or an out-of-range answer may also have changed.
        if(isAddressApplied) {
            chkBoxSaveAddress.setChecked(isCheckedSaveAddress);
        } else {
            isAddressApplied=false;
            chkBoxSaveAddress.setChecked(false);
        }

        linearLayoutAddress.setOnClickListener(view -> {
            this.autoCompleteAddress.setError(null);
            setVisibilityEditsFields(this.autoCompleteAddress, aptOrSuite);
        });
        linearLayoutOrSuiteNO.setOnClickListener(v -> setVisibilityEditsFields(this.autoCompleteAddress, aptOrSuite));
        applyButton.setOnClickListener(view -> {
            // The validators run in this order and stop at the first failure, so with an empty
            // address the street number and postal code are not read or stored. When all pass, the
            // form is copied to the main screen and the current time choice is shown again.
            if (isValidAutoCompleteAddress() && isValidStreetNo(streetNo) && isValidPostalCode(postalCode)) {
                isAddressApplied = true;
                setAutocompleteAddress(this.autoCompleteAddress, aptOrSuite, chkBoxSaveAddress);

                if (selectedTimePickerItem != null) {
                    deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTimePickerItem.displayTitle));
                }
                bottomSheetDialog.dismiss();
            }
        });

        addressAutocompleteAdapter = new AddressAutocompleteAdapter(getActivity());
        // GOOGLE_GEO_CODE makes the field non-focusable so a tap opens the Places screen. That
        // requires Places to be initialised, otherwise an error dialog is shown. MAP_BOX lets the
        // user type and offers suggestions from the adapter. Any other client type shows the
        // empty-address error.
        if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE)) {
            this.autoCompleteAddress.setFocusable(false);
            this.autoCompleteAddress.setOnClickListener(v -> {
                if (Places.isInitialized()) {
                    startAutocompleteActivity();
                } else {
                    String errorMessage = getString(R.string.error_message_places_api_key_empty);
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
                }
            });
        } else if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {
            this.autoCompleteAddress.setFocusable(true);
            this.autoCompleteAddress.setAdapter(addressAutocompleteAdapter);
            this.autoCompleteAddress.setOnItemClickListener(addressAutoCompleteOnItemClickListener);
        } else {
            String errorMessage = getResources().getString(R.string.order_delivery_empty_address_error_text);
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
        }

        bottomSheetDialog.show();
    }

    /**
     * Copies the form into the main screen. The address text is copied only when non-empty. The
     * suite is always copied, so clearing it in the form clears it on the main screen. The
     * checkbox state goes into isCheckedAddress, which Continue reads.
     */
    private void setAutocompleteAddress(AutoCompleteTextView autoCompleteAddress, EditText aptOrSuite, CheckBox chkBoxSaveAddress) {
        String deliveryAddress = autoCompleteAddress.getText().toString();
        if (deliveryAddress.length() > 0) {
            setTextDeliveryAddressEditText(deliveryAddress);
        }
        aptOrSuiteEditText.setText(aptOrSuite.getText().toString());
        isCheckedAddress = chkBoxSaveAddress.isChecked();
    }

    /**
     * Any non-empty text passes, even text that was never resolved. Resolution is checked later by
     * isAddressValid through addressIsReceived.
     */
    private boolean isValidAutoCompleteAddress() {
        if (autoCompleteAddress.getText().length() > 0) {
            return true;
        } else {
            autoCompleteAddress.setError(getString(R.string.req_addr));
        }
        return false;
    }

    /**
     * Also stores the typed value in addressStreetNo, which setFullAddressPostalStreetNo and
     * setAddressData use later. When the input is hidden, the earlier value is cleared.
     */
    private boolean isValidStreetNo(EditText editText) {

        // The geocoder listener shows this input only when the resolved street1 contains no digit.
        if (layoutStreetNo.getVisibility() == View.VISIBLE) {
            addressStreetNo = editText.getText().toString();
            if (addressStreetNo != null && addressStreetNo.isEmpty()) {
                editText.setError(getString(R.string.street_no_is_required));
                return false;
            }
        } else {
            // The address has its own number: one typed for an earlier address is dropped.
            addressStreetNo = null;
        }
        return true;
    }
    /**
     * Stores the typed value in addressPostalCode for the same later use. A hidden input always
     * passes and clears the earlier value.
     */
    private boolean isValidPostalCode(EditText editText) {
        if (layoutPostalCode.getVisibility() == View.VISIBLE) {
            addressPostalCode = editText.getText().toString();
            if (addressPostalCode.isEmpty()) {
                editText.setError(getString(R.string.postal_code_is_required));
                return false;
            }
        } else {
            addressPostalCode = null;
        }
        return true;
    }

    /**
     * Only ever makes the two inputs visible. Nothing in this screen hides them again.
     */
    private void setVisibilityEditsFields(AutoCompleteTextView autoCompleteAddress, EditText aptOrSuite) {
        autoCompleteAddress.setVisibility(View.VISIBLE);
        aptOrSuite.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while saved addresses are turned off for this screen, and shows an error until
     * the list has arrived. Only Apply runs selectAddress, so swiping the sheet away keeps the
     * current address.
     */
    private void openWhereToOptions() {

        if (isVisibleAddressOpton) {
            if (addressDisplayList != null) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()));
                bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
                bottomSheetDialog.setOnShowListener(dialog -> new Handler().postDelayed(() -> {
                    BottomSheetDialog dialogBottom = (BottomSheetDialog) dialog;
                    BottomSheetBehavior.from(dialogBottom.findViewById(R.id.design_bottom_sheet))
                            .setState(BottomSheetBehavior.STATE_EXPANDED);
                }, 0));
                @SuppressLint("InflateParams")
                View bottomSheetDialogLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_whereto_option, null);
                bottomSheetDialog.setContentView(bottomSheetDialogLayout);

                MaterialButton applyButton = bottomSheetDialogLayout.findViewById(R.id.btn_whereto_apply);

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
                    applyButton.setAllCaps(true);
                }

                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), applyButton, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);

                RecyclerView rvWhereto = bottomSheetDialogLayout.findViewById(R.id.recycler_view_whereto);

                rvWhereto.setHasFixedSize(true);
                rvWhereto.setLayoutManager(new LinearLayoutManager(getActivity()));

                rvWhereto.setAdapter(new DeliveryWheretoAdapter(addressDisplayList, (id -> whereToAddressId = id)));

                applyButton.setOnClickListener(view -> {
                    selectAddress();
                    bottomSheetDialog.dismiss();
                });

                bottomSheetDialog.show();
            } else {
                String errorMessage = "No where to address found!";
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorMessage);
            }
        }
    }

    /**
     * Restores and wires the main screen in order: views; flags from the arguments (change pickup
     * time, easy order, preparation error); labels from the app config; the saved-address fetch;
     * the Continue and browse buttons; an address already held in OrderManager; and finally the
     * order options and store header. The easy-order block fills and disables the time and suite
     * fields, so it runs after they are looked up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_delivery_layout_material, container, false);
        inits(view);
        LinearLayout orderDeliveryMainLayout = view.findViewById(R.id.order_delivery_main_layout);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && getArguments() != null &&
                getArguments().containsKey("intent_extra_change_pickup_time")) {
            isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
        }

        layoutDeliveryTime = view.findViewById(R.id.layout_delivery_time);
        deliveryTimeEditText = view.findViewById(R.id.order_delivery_time_edit_text);
        aptOrSuiteEditText = view.findViewById(R.id.order_delivery_apt_or_suite_edit_text);

        AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // Uses the delivery label configured for the current language code in the time hint. When
        // no label exists, the layout's own hint stays.
        if (appConfig != null && (appConfig.getOrderTypeLabels() != null) && appConfig.getOrderTypeLabels().getDelivery() != null && !appConfig.getOrderTypeLabels().getDelivery().isEmpty()) {
            String deliveryOrderTypeLabel = appConfig.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
            if (deliveryOrderTypeLabel != null && !deliveryOrderTypeLabel.isEmpty()) {
                deliveryTimeEditText.setHint(getResources().getString(R.string.order_delivery_time_hint_config, deliveryOrderTypeLabel));
            }
        }

        if (getArguments() != null && getArguments().containsKey("is_easy_order")) {
            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
            presetOrderConfig = getArguments().getParcelable("easy_order_key");

            // Preset delivery address, where a null order type counts as delivery. The address
            // comes from the preset and the address form, saved-address sheet and save option are
            // turned off. The address is marked received and its coordinates put in OrderManager,
            // so isAddressValid and the availability check see it.
            if (isEasyOrder && (presetOrderConfig != null) && ((presetOrderConfig.getOrderType() == null) || presetOrderConfig.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString()))
                    && presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
                setTextDeliveryAddressEditText(getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                deliveryAddressEdit.setEnabled(false);
                isVisibleAddressOpton = false;
                isVisibleSaveOpton = false;
                if (presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite() != null && !TextUtils.isEmpty(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite())) {
                    aptOrSuiteEditText.setText(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
                    aptOrSuiteEditText.setEnabled(false);
                }
                addressIsReceived = true;
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(new LatLng(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLat(), presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLon()));
                OrderManager.getOrderManagerInstance().setAddress(presetOrderConfig.getDeliveryInfo().getDeliveryAddress());
                IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(OrderManager.getOrderManagerInstance().getDeliveryLatLng());
                // Fixed date and fixed time with a requested time. The time is parsed from
                // yyyy-MM-dd'T'HH:mm:ss text in the default time zone and the time field is
                // locked. No availability check is started in this case.
                if ((presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())) && (presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()))
                        && presetOrderConfig.getRequestedFulfillTime() != null) {
                    deliveryTimeEditText.setEnabled(false);
                    layoutDeliveryTime.setEnabled(false);
                    selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(sdf.parse(presetOrderConfig.getRequestedFulfillTime()));
                        selectedTimePickerItem.itemDate = calendar;
                        // The text is shown only when isAddressValid passes for the preset address
                        // text. The item keeps its parsed date either way.
                        if (isAddressValid()) {
                            deliveryTimeEditText.setText(CommonUtils.getFormattedText(OfficeOrderingActivity.getItemDisplayTitle(selectedTimePickerItem.itemDate, getActivity())));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Otherwise the availability answer chooses the time, through the easy-order
                    // rules in onCheckAvailabilityReceived.
                    checkDeliveryAvailability();
                }
            } else if (isEasyOrder && presetOrderConfig != null && (((presetOrderConfig.getDateSelectionMode().equals("FIXED") || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                    && (presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())) && presetOrderConfig.getRequestedFulfillTime() != null) ||
                    presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))) {

                deliveryTimeEditText.setText(CommonUtils.getFormattedText(presetOrderConfig.getRequestedFulfillTime() != null ? OfficeOrderingActivity.getFormattedTime(presetOrderConfig.getRequestedFulfillTime(), getActivity()) : presetOrderConfig.getTimeSelectionMode()));

                deliveryTimeEditText.setEnabled(false);
                layoutDeliveryTime.setEnabled(false);

                selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());
            }
        }

        if (getArguments() != null && getArguments().containsKey("intent_extra_order_prep_error")) {
            // In this flow the next availability answer opens the time picker instead of choosing
            // a time.
            isOrderPreparationErrorFlow = getArguments().getBoolean("intent_extra_order_prep_error", false);
        }
        CommonUtils.setupSurface(orderDeliveryMainLayout, getActivity());

        TextView timeTitleLabel = view.findViewById(R.id.order_delivery_time_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), timeTitleLabel, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);

        if (appConfig != null && (appConfig.getOrderTypeLabels() != null) && appConfig.getOrderTypeLabels().getDelivery() != null && !appConfig.getOrderTypeLabels().getDelivery().isEmpty()) {
            String deliveryOrderTypeLabel = appConfig.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
            if (deliveryOrderTypeLabel != null && !deliveryOrderTypeLabel.isEmpty()) {
                timeTitleLabel.setText(getResources().getString(R.string.order_delivery_time_text_config, deliveryOrderTypeLabel));
            }
        }

        // Shows the store's minimum and maximum order message for delivery only when limits exist,
        // using the current language.
        if (getStore().getDeliveryOrderValueLimits() != null) {
            TextView orderDeliveryTextLimit = view.findViewById(R.id.order_delivery_limit_text_view);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), orderDeliveryTextLimit, TextViewUtils.TextViewTypes.LABELS);
            orderDeliveryTextLimit.setText(CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), true));

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
                orderDeliveryTextLimit.setTypeface(timeTitleLabel.getTypeface(), Typeface.BOLD);
            }
        }

        // The saved-address list is fetched only when the brand allows saved addresses and a user
        // is signed in. Otherwise the saved-address sheet is turned off.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled() &&
                IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            getAddressesList();
        } else {
            isVisibleAddressOpton = false;
        }
        TextView deliveryAddressTextView = view.findViewById(R.id.delivery_address_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryAddressTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
            timeTitleLabel.setTypeface(timeTitleLabel.getTypeface(), Typeface.BOLD);
            deliveryAddressTextView.setTypeface(deliveryAddressTextView.getTypeface(), Typeface.BOLD);
        }

        TextView orTextView = view.findViewById(R.id.order_delivery_or_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), orTextView, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setContentDescriptionWithOutHint(deliveryTimeEditText, getString(R.string.accessibility_delivery_time), getActivity());

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryTimeEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);
        layoutDeliveryTime.setOnClickListener(v -> openDelvieryTimeSlots());
        deliveryTimeEditText.setOnClickListener(v -> openDelvieryTimeSlots());
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryAddressEdit, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);

        Button orderDeliveryContinueButton = view.findViewById(R.id.order_delivery_continue_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), orderDeliveryContinueButton, TextViewUtils.TextViewTypes.BUTTON);

        // Checks run in order and stop at the first failure, each showing its own dialog: address,
        // suite, time, then the order-option field. The address is reloaded from OrderManager, so
        // a saved, geocoded or preset choice is used. The full address text is stored before the
        // suite check, so it is kept even if that check fails.
        orderDeliveryContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address = OrderManager.getOrderManagerInstance().getAddress();
                if (isAddressValid() && address != null) {
                    OrderManager.getOrderManagerInstance().setFullAddress(setFullAddressPostalStreetNo());
                    // isSuiteAvailable shows its own dialog when it returns false, so nothing else
                    // happens here.
                    if (!isSuiteAvailable()) {
                    } else {
                        if (aptOrSuiteEditText.getText().length() > 0) {
                            address.setAptSuite(aptOrSuiteEditText.getText().toString());
                            OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText.getText().toString());
                        } else {
                            OrderManager.getOrderManagerInstance().setAptSuite("");
                        }
                        if (isTimeValid()) {
                            if (orderOptionsLayout != null && orderOptionsLayout.getVisibility() == View.VISIBLE) {
                                // A required field that holds only spaces fails with the option's
                                // own message. Text that passes is saved untrimmed.
                                if (orderOptionsErrorMessage != null){
                                    if (!orderOptionsEditText.getText().toString().trim().isEmpty()) {
                                        saveOrderOptionInfo();
                                        if (ordersFragmentListener != null) {
                                            // When the form's save box was ticked and a user is
                                            // signed in, the address is saved first and the add
                                            // callbacks continue the order. Otherwise the address
                                            // is filled in and ordering continues at once.
                                            if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                                addNewAddress();
                                            } else {
                                                setAddressData();
                                                continueOrdering();
                                            }
                                        }
                                    } else {
                                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, orderOptionsErrorMessage);
                                    }
                                }
                                else {
                                    // An optional field is saved only when non-empty. Left empty,
                                    // the OrderOptionInfo stored by selectOrderOption keeps no
                                    // information.
                                    if (!orderOptionsEditText.getText().toString().isEmpty()) {
                                        saveOrderOptionInfo();
                                    }
                                    if (ordersFragmentListener != null) {
                                        if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                            addNewAddress();
                                        } else {
                                            setAddressData();
                                            continueOrdering();
                                        }
                                    }
                                }

                            } else {
                                if (ordersFragmentListener != null) {
                                    if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                        addNewAddress();
                                    } else {
                                        setAddressData();
                                        continueOrdering();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Picks the message from the flags isAddressValid just set: empty text, out of
                    // range, missing street number, unresolved address. The last branch also
                    // covers a valid address when OrderManager holds no Address object.
                    if (addressIsEmpty) {
                        String errorMessage = getResources().getString(R.string.order_delivery_empty_address_error_text);
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                errorMessage);
                    } else if (!isInDeliveryDistance) {
                        String errorMessage = getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message);
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                errorMessage);
                    } else if (!addressHasStreetNumber) {
                        String errorMessage = getResources().getString(R.string.order_delivery_empty_street_number_error_text);
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                errorMessage);
                    } else if (!addressIsReceived) {
                        String errorMessage = getResources().getString(R.string.order_delivery_wrong_address_error);
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                errorMessage);
                    } else {
                        String errorMessage = getResources().getString(R.string.order_delivery_empty_address_error_text);
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                errorMessage);
                    }
                }
            }
        });

        Button browseMenuButton = view.findViewById(R.id.order_delivery_browse_menu_button);
        // When the brand hides the menu, the browse button and its "or" separator row are both
        // hidden.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        } else {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), browseMenuButton, TextViewUtils.TextViewTypes.BUTTON);
            browseMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }
                }
            });
        }

        if (isChangePickupTimeFlow) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        // An address chosen earlier in this order, known by its coordinates in OrderManager, is
        // shown again with its suite and re-checked. Easy orders are skipped because the block
        // above sets their address.
        if (OrderManager.getOrderManagerInstance().getDeliveryLatLng() != null && !isEasyOrder) {
            setTextDeliveryAddressEditText(OrderManager.getOrderManagerInstance().getFullAddress());
            aptOrSuiteEditText.setText(OrderManager.getOrderManagerInstance().getAptSuite());
            checkDeliveryAvailability();
            addressIsReceived = true;
        }

        // Runs last because selectOrderOption needs the option views found here and writes the
        // chosen option into OrderManager.
        checkForOrderOptions(view);
        getLocationStoreTitleImage(view);

        return view;
    }

    /**
     * Uses the tapped suggestion's center as the delivery coordinates and shows its place name in
     * both fields. It decodes the suggestion locally into an Address and passes it to the same
     * listener the geocoder task uses. When decoding gives no Address, an error dialog is shown.
     */
    private AdapterView.OnItemClickListener addressAutoCompleteOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            CarmenFeature carmenFeature = addressAutocompleteAdapter.getItem(pos);
            latLng = new LatLng(carmenFeature.center().latitude(), carmenFeature.center().longitude());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);
            autoCompleteAddress.setText(carmenFeature.placeName());
            setTextDeliveryAddressEditText(carmenFeature.placeName());
            // Reset after setText, because the characters typed before picking a suggestion set
            // the edited flags, and while they are set isAddressValid always fails.
            textWatcher.setEdited(false);
            isTextWatcherEdited = false;
            Address decodeAddressFromMapBox = decodeAddressFromMapBox(carmenFeature);
            if (decodeAddressFromMapBox != null) {
                if (retrieveAddressFromLatLngListener != null) {
                    retrieveAddressFromLatLngListener.onAddressReceived(decodeAddressFromMapBox);
                }
            } else {
                String errorMessage = getActivity().getString(R.string.order_delivery_address_error);
                CommonUtils.displayAlertDialog(getActivity().getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            }

        }
    };

    private void setTextDeliveryAddressEditText(String address){
        deliveryAddressEdit.setText(address);
    }

    /**
     * Puts the typed street number in front and the typed postal code at the end; either one alone
     * is added by itself. Example: "Main Street, Springfield" with number "12" and postal code
     * "12345" gives "12 Main Street, Springfield, 12345".
     */
    private String setFullAddressPostalStreetNo() {
        String fullAddress = deliveryAddressEdit.getText().toString();
        if (addressPostalCode != null && !addressPostalCode.isEmpty()
                && addressStreetNo != null && !addressStreetNo.isEmpty()) {
            fullAddress = addressStreetNo + " " + fullAddress + ", " + addressPostalCode;
        } else {
            if (addressStreetNo != null && !addressStreetNo.isEmpty())
                fullAddress = addressStreetNo + " " + fullAddress;

            if (addressPostalCode != null && !addressPostalCode.isEmpty())
                fullAddress = fullAddress + ", " + addressPostalCode;
        }
        return fullAddress;
    }

    private void openDelvieryTimeSlots() {
        // Opens the picker only when an availability answer exists, the address is valid, and
        // there are listed times or, for brands that build their own slots, a first available
        // time. Otherwise address problems are reported in the same order as in Continue, and a
        // valid address gets the not-available message.
        if (orderAvailabilityResponse != null && isAddressValid() && ((orderAvailabilityResponse.getDeliveryAvailableTimes() != null && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0)
                || (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots()
                && orderAvailabilityResponse.getFirstAvailableDeliveryTime() != null))) {
            // The suite must be filled, when the brand requires one, before a time can be picked.
            // isSuiteAvailable shows the dialog itself.
            if (!isSuiteAvailable()) {
            } else {
                showTimePickerDialog();
            }
        } else {
            if (!isAddressValid()) {
                if (addressIsEmpty) {
                    String errorMessage = getResources().getString(R.string.order_delivery_empty_address_error_text);
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            errorMessage);
                } else if (!isInDeliveryDistance) {
                    String errorMessage = getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message);
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            errorMessage);
                } else if (!addressHasStreetNumber) {
                    String errorMessage = getResources().getString(R.string.order_delivery_empty_street_number_error_text);
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            errorMessage);
                } else if (!addressIsReceived) {
                    String errorMessage = getResources().getString(R.string.order_delivery_wrong_address_error);
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            errorMessage);
                } else {
                    String errorMessage = getResources().getString(R.string.order_delivery_empty_address_error_text);
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            errorMessage);
                }
            } else {
                String errorMessage = getResources().getString(R.string.orders_delivery_not_available_error_message);
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorMessage);
            }
        }
    }

    /**
     * Fills the store header from the hosting OrdersTabActivity, whose title and image this screen
     * shows, so the fragment must sit in that activity.
     */
    private void getLocationStoreTitleImage(View view) {
        OrdersTabActivity ordersTabActivity = (OrdersTabActivity) getActivity();
        ProgressBar progress_image_view = view.findViewById(R.id.progress_image_view);
        TextView storeTitleLbl = view.findViewById(R.id.text_store_title_lbl);
        TextView textView = view.findViewById(R.id.text_store_title);
        ImageView storeImageView = view.findViewById(R.id.image_view_store);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase()) {
            textView.setAllCaps(true);
        }

        textView.setText(CommonUtils.getFormattedText(ordersTabActivity.getStoreTitle()));
        setStoreImage(ordersTabActivity.getStoreImage(), storeImageView, progress_image_view);

        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), storeTitleLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), textView, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
    }

    private void setStoreImage(String image, ImageView storeImageView, ProgressBar progress_image_view) {

        // Only a completed load hides the spinner and shows the image. A null image URL shows the
        // default drawable at once.
        if (image != null) {
            ImageLoader.getInstance().displayImage(image, storeImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress_image_view.setVisibility(View.GONE);
                    storeImageView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            storeImageView.setImageResource(R.drawable.default_image);
            storeImageView.setVisibility(View.VISIBLE);
            progress_image_view.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the typed information to the OrderOptionInfo that selectOrderOption stored, or creates
     * one if OrderManager has none. The option name set earlier is kept.
     */
    private void saveOrderOptionInfo() {
        OrderOptionInfo orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionDelivery();
        if (orderOptionInfo == null)
            orderOptionInfo = new OrderOptionInfo();

        orderOptionInfo.setInformation(orderOptionsEditText.getText().toString());
        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionInfo);
    }

    private void checkForOrderOptions(View view) {
        // Sorts the list object returned by getDeliveryOrderOptions in place by display rank,
        // ascending. Example: ranks 3, 1, 2 become 1, 2, 3. The keys are built in that order with
        // only index 0 marked selected, and index 0 is then applied, so the lowest rank is the
        // default.
        deliveryOptions = getStore().getDeliveryOrderOptions();

        if (deliveryOptions != null && !deliveryOptions.isEmpty()) {
            Collections.sort(deliveryOptions, new Comparator<OrderOptions>() {
                public int compare(OrderOptions o1, OrderOptions o2) {
                    return Integer.valueOf(o1.getDisplayRank())
                            .compareTo(Integer.valueOf(o2.getDisplayRank()));
                }
            });
            optionsKeys = new ArrayList<>();
            int count = 0;
            for (OrderOptions orderOption : deliveryOptions) {
                optionsKeys.add(new OrderOptionsKeys(orderOption.getTitle(), count == 0));
                count++;
            }

            if (!optionsKeys.isEmpty()) {
                orderOptionsHintLbl = view.findViewById(R.id.orderOptionsLbl);
                orderOptionsTextView = view.findViewById(R.id.orderOptionsTextLbl);
                orderOptionsTitleTextView = view.findViewById(R.id.orderOptionsTxtSelection);
                orderOptionsEditText = view.findViewById(R.id.orderOptionsEditText);
                orderOptionsLayout = view.findViewById(R.id.layout_order_options_vehicle_info);

                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsHintLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
                AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfig != null && (appConfig.getOrderTypeLabels() != null) && appConfig.getOrderTypeLabels().getDelivery() != null && !appConfig.getOrderTypeLabels().getDelivery().isEmpty()) {
                    String deliveryOrderTypeLabel = appConfig.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    if (deliveryOrderTypeLabel != null && !deliveryOrderTypeLabel.isEmpty()) {
                        orderOptionsHintLbl.setText(getResources().getString(R.string.order_delivery_order_instructions_config, deliveryOrderTypeLabel));
                    }
                }
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextView, TextViewUtils.TextViewTypes.LABELS);
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTitleTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);
                selectedOrderOptionId = 0;
                selectOrderOption();
                viewOrderOption.setVisibility(View.VISIBLE);
                viewHideMoreIcon();
            }

        }
    }

    /**
     * The more icon appears only with two or more options, matching the cases in which the option
     * sheet opens.
     */
    private void viewHideMoreIcon() {
        if ((!optionsKeys.isEmpty()) && (optionsKeys.size() > 1)) {
            imgMoreOrderMethod.setVisibility(View.VISIBLE);
        } else {
            imgMoreOrderMethod.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only once the hosting activity reports the catalog loaded. Otherwise it records the tap
     * and shows progress, and setCatalogLoaded calls it again. It stores the requested time and
     * weekday in the application, then hands the address to the easy-order or menu callback.
     */
    private void continueOrdering() {
        OrdersTabActivity ordersTabActivity = (OrdersTabActivity) getActivity();

        if (ordersTabActivity.isCatalogLoadingDone()) {
            Calendar selectedTime = null;
            if (selectedTimePickerItem != null) {
                selectedTime = selectedTimePickerItem.itemDate;
            }
            // An item titled ASAP, or no item or date at all, uses the current time. Example: a
            // time of 9:05 stores "0905", since hour and minute are zero-padded to two digits
            // each.
            if (selectedTimePickerItem != null && selectedTimePickerItem.itemTitle != null && selectedTimePickerItem.itemTitle.equalsIgnoreCase
                    ("ASAP")) {
                selectedTime = Calendar.getInstance();
            } else if (selectedTime == null) {
                selectedTime = Calendar.getInstance();
            }

            int hourOfDay = selectedTime.get(Calendar.HOUR_OF_DAY);
            int minute = selectedTime.get(Calendar.MINUTE);
            String mHour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String mMinute = minute < 10 ? "0" + minute : "" + minute;
            String requestedDateTime = CommonUtils.getDayOfTheWeek(selectedTime.get(Calendar.DAY_OF_WEEK));

            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(mHour + mMinute);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(requestedDateTime);

            // The listener receives itemDate, which is null for an ASAP item or no item, not the
            // current time worked out above.
            Calendar itemDate = selectedTimePickerItem != null ? selectedTimePickerItem.itemDate : null;
            // The listener is reached only through paths that checked it for null: the Continue
            // handler, or the add callbacks started from it.
            if (isEasyOrder) {
                this.ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_DELIVERY, address, itemDate);
            } else {
                this.ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, itemDate);
            }
        } else {

            isContinueButtonTapped = true;
            ordersTabActivity.showProgressDialogOrderTab(getString(R.string.prog_title_cont_order));
        }
    }

    /**
     * Needs orderAvailabilityResponse. With listed slots the picker shows those. Otherwise it gets
     * the first available time, off days and the store's hours, interval and processing time to
     * build slots itself. The cached headers and current selection are passed so the picker opens
     * where it was left.
     */
    private void showTimePickerDialog() {
        FragmentManager fm = getFragmentManager();
        timePickerFragment = new TimePickerFragment();
        timePickerFragment.setOrderType(OrderType.ORDER_TYPE_DELIVERY);
        timePickerFragment.setEasyOrder(isEasyOrder);
        timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isDeliveryAsapAvailable());
        timePickerFragment.setIsShowTimeSlots(getStore().isShowDeliveryTimeSlots());
        if (orderAvailabilityResponse.getDeliveryAvailableTimes() != null && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0) {
            timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getDeliveryAvailableTimes());
        } else {
            timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailableDeliveryTime());
            timePickerFragment.setOffDays(orderAvailabilityResponse.getDeliveryOffDays());
            timePickerFragment.setOrderHours(getStore().getDeliveryOrderHours());
            timePickerFragment.setAvailabilityInterval(getStore().getDeliveryAvailabilityInterval());
            timePickerFragment.setProcessTime(getStore().getDeliveryProcessingTime());
        }

        if (timePickerHeaderItems != null) {
            timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);
        }

        if (selectedTimePickerItem != null) {
            timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
        }

        // Links the picker back to this fragment, which implements its listener, so the choice
        // comes back through appliedSelectedTime.
        timePickerFragment.setTargetFragment(this, 0);
        timePickerFragment.show(fm, TimePickerFragment.TIME_PICKER_FRG_TAG);
    }

    /**
     * Counts the times across all days. Null arrays count as zero and a null map gives 0. Example:
     * one day with 2 times and another with 1 gives 3.
     */
    private int getTimeSlotCount(Map<String, String[]> map) {
        int timeSlotCount = 0;
        if (map == null) {
            return 0;
        }

        for (String[] timeArray : map.values()) {
            if (timeArray != null) {
                timeSlotCount = timeSlotCount + timeArray.length;
            }
        }

        return timeSlotCount;
    }

    /**
     * Takes the first entry in the map's iteration order and its first time, joins the day key and
     * time with "T", and lets a new TimePickerFragment parse and title it. Returns null for a null
     * or empty map, or when the first entry has no times.
     */
    private TimePickerAdaptor.TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> map) {
        if ((map != null) && map.entrySet().iterator().hasNext()) {
            Map.Entry<String, String[]> entry = map.entrySet().iterator().next();
            if (entry.getValue() != null && entry.getValue().length > 0) {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                Calendar calendar = timePickerFragment.getDate(entry.getKey() + "T" + entry.getValue()[0]);
                timePickerItem.itemDate = calendar;
                timePickerItem.itemTitle = timePickerFragment.getItemTitle(calendar);
                timePickerItem.displayTitle = TimePickerFragment.getItemDisplayTitle(calendar, (AppCompatActivity) getActivity());
                return timePickerItem;
            }
        }
        return null;
    }

    /**
     * Picker callback for an applied choice. It goes through the same path as the automatic
     * choices.
     */
    @Override
    public void appliedSelectedTime(TimePickerAdaptor.TimePickerItem selectedTimePickerItem) {
        onTimeSelected(selectedTimePickerItem);
    }


    /**
     * Stores the item first, so a null item just clears the selection. For an easy order, the text
     * changes only when the preset lets the user pick a date or time, and an ASAP pick also clears
     * the requested fulfil time. Otherwise the text changes when the address is valid. It then
     * updates the open picker and re-checks the empty-address case.
     */
    private void onTimeSelected(TimePickerAdaptor.TimePickerItem selectedTimePickerItem) {
        this.selectedTimePickerItem = selectedTimePickerItem;
        if (selectedTimePickerItem != null) {
            if (isEasyOrder) {
                if ((presetOrderConfig != null) && (presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()) || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()))) {
                    if (isAddressValid()) {
                        deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTimePickerItem.displayTitle));
                    }
                    if (selectedTimePickerItem.displayTitle.equalsIgnoreCase("ASAP"))
                        OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
                }
            } else if (isAddressValid()) {
                deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTimePickerItem.displayTitle));
            }
            if (timePickerFragment != null) timePickerFragment.updateSelectedTimeSlot(selectedTimePickerItem);
            clearTimeOnEmptyAddress();
            sendBroadcast();
        }

    }

    @Override
    public void onBackPressed() {
        sendBroadcast();
    }

    /**
     * Keeps the picker's header list so the next picker opened by showTimePickerDialog can reuse
     * it.
     */
    @Override
    public void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems) {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    public void setOrdersFragmentListener(OrdersBaseFragment.OrdersFragmentListener listener) {
        this.ordersFragmentListener = listener;
    }


    /**
     * While the user is typing in the form it always fails, and it resets the out-of-range flag
     * because the text no longer matches a checked address. Otherwise: empty text fails as empty
     * and unresolved; a number missing from the first comma part fails unless a street number was
     * typed; then out of range fails; then an unresolved address fails.
     */
    private boolean isAddressValid() {

        if (!isTextWatcherEdited) {
            if ((deliveryAddressEdit.getText().toString().trim()).isEmpty()) {
                addressIsEmpty = true;
                addressIsReceived = false;
                return false;
            } else if (!deliveryAddressEdit.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                if (addressStreetNo != null) {
                    if (addressStreetNo.isEmpty()) {
                        addressHasStreetNumber = false;
                        addressIsEmpty = false;
                        return false;
                    }
                } else {
                    addressHasStreetNumber = false;
                    addressIsEmpty = false;
                    return false;
                }
            } else if (!isInDeliveryDistance) {
                addressIsEmpty = false;
                return false;
            } else if (!addressIsReceived) {
                addressHasStreetNumber = true;
                addressIsEmpty = false;
                return false;
            } else {
                addressHasStreetNumber = true;
                addressIsEmpty = false;
                return true;
            }
            // No number in the text, but one was typed: the distance and the lookup still count.
            addressHasStreetNumber = true;
            addressIsEmpty = false;
            return isInDeliveryDistance && addressIsReceived;
        } else {
            isInDeliveryDistance = true;
            return false;
        }
    }

    /**
     * Checked only for brands that require a suite. An empty suite shows the dialog and fails. A
     * suite field that was never found passes.
     */
    private boolean isSuiteAvailable() {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSuiteNoRequired()) {
            if (aptOrSuiteEditText != null && aptOrSuiteEditText.getText().toString().equalsIgnoreCase("")) {
                String errorMessage = getResources().getString(R.string.order_delivery_suite_no_required_error);
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorMessage);
                return false;
            }
        }

        return true;
    }

    /**
     * A blank time fails with a message naming the delivery label for the current language when
     * one is configured, or the generic message when it is not.
     */
    private boolean isTimeValid() {
        if (deliveryTimeEditText.getText().toString().trim().isEmpty()) {

            String deliveryOrderTypeLabel = null;

            AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance()
                    .getAppConfigs();
            if (appConfig != null) {
                if ((appConfig.getOrderTypeLabels() != null) && appConfig.getOrderTypeLabels().getDelivery() != null && !appConfig.getOrderTypeLabels().getDelivery().isEmpty()) {
                    deliveryOrderTypeLabel = appConfig.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                }
                if (deliveryOrderTypeLabel != null && !deliveryOrderTypeLabel.isEmpty()) {
                    String errorMessage = getResources().getString(R.string.order_delivery_empty_time_error_text_config, deliveryOrderTypeLabel);
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
                } else {
                    String errorMessage = getResources().getString(R.string.order_delivery_empty_time_error_text);
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
                }
            } else {
                String errorMessage = getResources().getString(R.string.order_delivery_empty_time_error_text);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Public entry for a rejected order time. It drops cached headers and the time text and sets
     * the preparation-error flag, so the next availability answer opens the picker. It then checks
     * availability again for the OrderManager address.
     */
    public void orderTimeErrorPopupClick() {
        timePickerHeaderItems = null;
        isOrderPreparationErrorFlow = true;
        deliveryTimeEditText.setText(null);
        String presetOrderConfigId = OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";
        String orderId = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), presetOrderConfigId, orderId);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so an address emptied while the screen was away also drops
        // the stored delivery time.
        clearTimeOnEmptyAddress();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Either service may never have been bound. Unbinding a connection that was never bound
        // throws, so each unbind is caught and logged separately and the second is still tried.
        super.onDestroy();

        try {
            getActivity().unbindService(getAddressesServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            getActivity().unbindService(actionsServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With blank address text, the OrderManager delivery time is dropped. The field text is
     * cleared only for an easy order whose preset has no requested time and is not ASAP, so fixed
     * or ASAP preset times stay visible.
     */
    public void clearTimeOnEmptyAddress() {
        if ((deliveryAddressEdit.getText().toString().trim()).isEmpty()) {
            OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            if (isEasyOrder && presetOrderConfig != null && presetOrderConfig.getRequestedFulfillTime() == null
                    && !presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue())) {
                deliveryTimeEditText.setText(null);
            }
        }
    }

    /**
     * @param deliveryInfo - may be null, which gives an empty string
     * @return Formatted Devilery Address
     */
    public static String getFormattedDevilryAddress(DeliveryInfo deliveryInfo) {
        Address deliveryAddress =  deliveryInfo != null ? deliveryInfo.getDeliveryAddress(): null;
        StringBuilder formattedAddress = new StringBuilder();
        if (deliveryAddress != null) {
            formattedAddress.append(deliveryAddress.getStreet1());
            formattedAddress.append(" ");
            formattedAddress.append(deliveryAddress.getStreet2());
            formattedAddress.append(", ");
            formattedAddress.append(deliveryAddress.getCity());
            formattedAddress.append(", ");
            formattedAddress.append(deliveryAddress.getState());
            formattedAddress.append(", ");
            formattedAddress.append(deliveryAddress.getPostalCode());
        }
        // Example: street1 "12", street2 "Main St", city "Springfield", state null, postal code
        // "12345" gives "12 Main St, Springfield, 12345". Removing ", null" drops null parts that
        // follow a comma.
        return formattedAddress.toString().replace(", null", "");
    }

    /**
     * Callback used by the geocoder task and the Mapbox item click to hand over a decoded Address.
     */
    public interface RetrieveAddressFromLatLngListener {

        void onAddressReceived(Address fullAddress);
    }

    /**
     * Resolves a Places result into an Address on a background thread with the platform Geocoder.
     * It first looks up the place's address text, then the coordinates when that finds nothing,
     * and the text once more if a lookup throws. A progress dialog covers the work. onPostExecute
     * passes the Address to the listener or shows an error when none was found.
     */
    private class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {

        private LatLng latLng;
        private AppCompatActivity activity;
        private RetrieveAddressFromLatLngListener listener = null;
        private String fullAddress;

        /***
         * Default Constructor
         * @param activity
         * @param latLng
         * @param fullAddress
         * @param listener
         */
        public RetrieveAddressFromLatLng(AppCompatActivity activity, LatLng latLng, String fullAddress, RetrieveAddressFromLatLngListener listener) {
            super();
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String title = getString(R.string.prog_title_retrieve_address);
            showProgressDialogGetAddress(title);
        }

        @Override
        protected Address doInBackground(Void... voids) {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

            List<android.location.Address> geoCoderlist = null;
            // Without a Geocoder backend on the device, the list stays null. The task then ends
            // with a null Address and the error dialog.
            boolean geoCoderAvailable = Geocoder.isPresent(); //if true Geo Coder is Present on device.
            if (geoCoderAvailable) {
                try {
                    // Decode Address from fullAddress
                    geoCoderlist = geocoder.getFromLocationName(fullAddress, 1);

                    // If Address from fullAddress is empty, decode address from LatLng.
                    if ((geoCoderlist == null) || (geoCoderlist.size() == 0)) {
                        geoCoderlist = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    }

                } catch (IOException e) {
                    Log.v(TAG, "[getFromLocation:Exception]Exception Occurred:" + e.getMessage());
                    try {
                        // If Address is not decoded, try again using fullAddress
                        geoCoderlist = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException exception) {
                        Log.v(TAG, "[getFromLocationName:Exception]Exception Occurred:" + exception.getMessage());
                        exception.printStackTrace();
                    }
                }
            }

            return decodeAddressFromGeoCoder(geoCoderlist);
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            stopProgressDialogGetAddress();
            if (address != null) {
                if (listener != null) {
                    listener.onAddressReceived(address);
                }
            } else {
                String errorMessage = activity.getString(R.string.order_delivery_address_error);
                CommonUtils.displayAlertDialog(activity.getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            }
        }

        private Address decodeAddressFromGeoCoder(List<android.location.Address> geoCoderlist) {
            Address address = null;

            if ((geoCoderlist != null) && !geoCoderlist.isEmpty()) {
                String addr1 = geoCoderlist.get(0).getAddressLine(0);
                String addr2 = null;
                if (addr1.matches(".*\\d+.*")) { //to check to see if address line 1 contains number
                    // Example: the line "12 Main St, Springfield" gives street1 "12", and street2
                    // is the same line with "12" replaced by a space.
                    addr1 = addr1.split(" ")[0];  //first word
                    addr2 = geoCoderlist.get(0).getAddressLine(0).replace(addr1, " ");
                } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {
                    addr1 = fullAddress.split(",")[0];
                    addr2 = geoCoderlist.get(0).getAddressLine(0);
                }
                if (geoCoderlist.get(0).getFeatureName() != null) {
                    addr1 = geoCoderlist.get(0).getFeatureName();
                }
                if (geoCoderlist.get(0).getThoroughfare() != null) {
                    addr2 = geoCoderlist.get(0).getThoroughfare();
                }
                String city = geoCoderlist.get(0).getLocality();
                String state = geoCoderlist.get(0).getAdminArea();
                String country = geoCoderlist.get(0).getCountryName();
                String postalCode = geoCoderlist.get(0).getPostalCode();
                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:" + addr1 + "::AddressLine2:" + addr2 + "::City:" + city + "::State:" + state + "::Country:" + country + "::PostalCode:" + postalCode);

                address = new Address();
                address.setStreet1((addr1 != null) ? addr1 : "");
                address.setStreet2((addr2 != null) ? addr2 : "");
                address.setCity((city != null) ? city : "");
                address.setState((state != null) ? state : "");
                address.setCountry((country != null) ? country : "");
                address.setPostalCode((postalCode != null) ? postalCode : "");
                address.setLat(geoCoderlist.get(0).getLatitude());
                address.setLon(geoCoderlist.get(0).getLongitude());

            }
            return address;
        }

        /**
         * Show progress dialog Retrieve Address
         */
        protected void showProgressDialogGetAddress(String message) {
            showCustomProgressDialog(message);
        }

        /**
         * Close progress dialog Retrieve Address
         */
        protected void stopProgressDialogGetAddress() {
            closeCustomProgressDialog();
        }
    }

    /**
     * Marks the form text as edited when one character is typed or deleted, that is when the
     * length changes by exactly 1. Pasting, or replacing text of the same length, does not set the
     * flag. While the flag is set, isAddressValid fails until a suggestion or Places result clears
     * it.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        private final String TAG = DeliveryTextWatcher.class.getSimpleName();
        private View view;
        private boolean isEdited;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + s + "::Count:" + count);

            // a single character typed or removed marks the address as edited
            if (Math.abs(count - before) == 1) {
                isEdited = true;
                isTextWatcherEdited = true;
            }
        }

        /**
         * Re-runs validation for the watched view, chosen by its id, so the flags follow the text.
         * In this screen the watcher is attached only to the form's address field.
         */
        public void afterTextChanged(Editable s) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:" + s.toString() + "::Count:" + s.length());
            int id = view.getId();
            if (id == R.id.order_delivery_address_auto_complete_text_view) {

                isAddressValid();
            } else if (id == R.id.order_delivery_time_edit_text) {
                isTimeValid();
            }
        }

        public void setEdited(boolean edited) {
            this.isEdited = edited;
        }

        public boolean getEdited() {
            return isEdited;
        }
    }

    /**
     * The intent is built from the form field. The result returns to onActivityResult under
     * AUTOCOMPLETE_REQUEST_CODE.
     */
    private void startAutocompleteActivity() {
        Intent intent = CommonUtils.startAutocompleteActivity(Objects.requireNonNull(getActivity()), autoCompleteAddress);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * On OK, it stores the place's coordinates, starts the geocoder task, puts the place address
     * in both fields after resetting the edited flags, and ticks the save box by default. On
     * error, it unticks the box and shows a generic error. On cancel, it only logs and keeps the
     * current address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place details received: " + place.getName());
                Log.i(TAG, "Place details: " + place.getId() + "," + place.getAddress() + "," + place.getPhoneNumber() + "," + place.getWebsiteUri() + "," + place.getLatLng());

                latLng = place.getLatLng();

                OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
                IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);

                RetrieveAddressFromLatLng retrieveAddressFromLatLng = new RetrieveAddressFromLatLng((AppCompatActivity) getActivity(),
                        latLng,
                        place.getAddress(),
                        retrieveAddressFromLatLngListener);
                // The task finishes later on the main thread, so the geocoder listener runs after
                // the text below has been set.
                retrieveAddressFromLatLng.execute();
                textWatcher.setEdited(false);
                isTextWatcherEdited=false;
                autoCompleteAddress.setText(place.getAddress());

                setTextDeliveryAddressEditText(place.getAddress());
                chkBoxSaveAddress.setChecked(true);
                isCheckedSaveAddress = true;
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                chkBoxSaveAddress.setChecked(false);
                isCheckedSaveAddress = false;
                Status status = Autocomplete.getStatusFromIntent(data);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e(TAG, "user cancelled opertion");

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no service yet, it binds AddressesService; the connection callback calls this method
     * again, which sends the request and shows progress. The answer comes to
     * onAddressListServiceSuccess or onAddressListError. Without a connection, a no-internet
     * dialog is shown and nothing is bound.
     */
    public void getAddressesList() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    addressesService.getAddressList();
                    String progressDialogTitle = getString(R.string.prog_title_get_addresses_list);
                    showProgressDialogBaseFrag(progressDialogTitle);
                } catch (IncentivioException e) {
                    // Exception occurred, when calling the addresses service.
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), getAddressesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    @Override
    public void onAddressListServiceSuccess(AddressListResponse addressListResponse) {
        stopProgressDialogBaseFrag();
        // Keeps the delivery addresses from the response and builds the sheet labels from them.
        addressesList = addressListResponse.getDeliveryAddressList();
        setUpAddressesList();
    }

    @Override
    public void onAddressListError(IncentivioException exception) {
        stopProgressDialogBaseFrag();
        // Shows the error's description when it has one, otherwise a generic error. The
        // saved-address list stays unloaded.
        if (exception != null && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    }

    @Override
    public void onEditAddressSuccess() {

    }

    @Override
    public void onEditAddressError(IncentivioException exception) {

    }

    @Override
    public void onDeleteAddressSuccess() {

    }

    @Override
    public void onDeleteAddressError(IncentivioException exception) {

    }

    /**
     * Inserts a "no selection" placeholder at index 0 of the fetched list, so sheet position 0
     * clears the address. Only entries with an alias get a label. For an easy order or an empty
     * list, the saved-address link is hidden instead.
     */
    private void setUpAddressesList() {
        if (addressesList != null && !addressesList.isEmpty() && !isEasyOrder) {
            Address autoselectAddress = new Address();
            autoselectAddress.setAddressAlias(getString(R.string.address_no_selection));
            autoselectAddress.setAddressId(getString(R.string.address_no_selection));
            addressesList.add(0, autoselectAddress);
            addressDisplayList = new ArrayList<>();
            for (Address address : addressesList) {
                if (address.getAddressAlias() != null) {
                    addressDisplayList.add(new AddressOption(address.getAddressAlias(), false));
                }
            }
        } else {
            savedAddressesTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 clears the address from the fields, OrderManager, the application coordinates and
     * the flags, so a new address must be entered. Any other index loads that saved address, marks
     * it received and checks availability for it.
     */
    private void selectAddress() {
        // A saved address has its own number and postal code.
        addressStreetNo = null;
        addressPostalCode = null;
        if (whereToAddressId == 0) {

            setTextDeliveryAddressEditText(""); aptOrSuiteEditText.setText("");
            addressIsReceived = false;
            this.address = null;
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(null);
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(null);
            OrderManager.getOrderManagerInstance().setAddress(null);
            isCheckedSaveAddress = false;
            addressIsEmpty = true;
            addressHasStreetNumber = false;
            addressIsReceived = false;
            isTextWatcherEdited=false;

        } else {
            Address addressFromList = addressesList.get(whereToAddressId);

            // Example: street1 "12", street2 "Main St", city "Springfield" and a country value
            // give "12 Main St, Springfield, " followed by that country.
            String fullAddress = addressFromList.getStreet1() + " " + addressFromList.getStreet2()
                    + ", " + addressFromList.getCity() + ", " + addressFromList.getCountry();

            setTextDeliveryAddressEditText(fullAddress);
            aptOrSuiteEditText.setText(addressFromList.getAptSuite());
            addressIsReceived = true;
            this.address = addressFromList;
            latLng = new LatLng(addressFromList.getLat(),
                    addressFromList.getLon());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(addressFromList);

            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);

            checkDeliveryAvailability();

            isCheckedSaveAddress = true;
            addressIsEmpty = false;
            addressHasStreetNumber = true;
            addressIsReceived = true;
            isTextWatcherEdited=false;
        }
    }

    /**
     * Changes the Address object in place, which Continue took from OrderManager. It clears the
     * id, adds the typed street number and postal code, sets the alias to street1 and street2,
     * takes the suite from the main field, and uses the state as the city when the city is empty.
     * With Mapbox the number is put in front of street1; with other clients it replaces street1.
     */
    private void setAddressData() {
        address.setAddressId(null);
        if (addressStreetNo != null && !addressStreetNo.isEmpty()) {
            if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {
                if (address.getStreet1() != null && !address.getStreet1().isEmpty()) {
                    // The address may have been given its number by an earlier Continue.
                    if (!address.getStreet1().startsWith(addressStreetNo + " ")) {
                        address.setStreet1(addressStreetNo + " " + address.getStreet1());
                    }
                } else {
                    address.setStreet1(addressStreetNo);
                }
            } else {
                address.setStreet1(addressStreetNo);
            }
        }
        if (addressPostalCode != null && !addressPostalCode.isEmpty()) {
            address.setPostalCode(addressPostalCode);
        }

        address.setAddressAlias(address.getStreet1()+ " " + address.getStreet2());
        address.setAptSuite(aptOrSuiteEditText.getText().toString());
        if (address.getCity() == null || address.getCity().isEmpty()) {
            address.setCity(address.getState());
        }
    }

    /**
     * Uses the same bind-then-retry pattern as getAddressesList, through actionsServiceConnection.
     * It fills in the address before sending. Success and error both go on to continueOrdering, so
     * a failed save does not stop the order.
     */
    private void addNewAddress(){
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesActionService != null) {
                try {
                    setAddressData();
                    addressesActionService.addNewAddress(address);
                    String progressDialogTitle = getString(R.string.prog_title_add_new_address);
                    showProgressDialogBaseFrag(progressDialogTitle);
                } catch (IncentivioException e) {
                    // Exception occurred, when calling the addresses service: as a failed save.
                    Log.e(TAG, e.getErrorMessage());
                    onAddAddressError(e);
                }
            } else {
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), actionsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    public void setCatalogLoaded() {
        // Replays a Continue tap that came in before the catalog was loaded. The flag is cleared
        // first so the replay happens once.
        if (isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }

    @Override
    public void onAddAddressSuccess() {
        stopProgressDialogBaseFrag();
        // Saved once: a later Continue does not save it again.
        isCheckedAddress = false;
        CommonUtils.hideSoftKeyboard(getActivity());
        continueOrdering();
    }

    @Override
    public void onAddAddressError(IncentivioException exception) {
        // Shows the service's error description when it has one, otherwise a generic error, and
        // then continues the order with the unsaved address.
        stopProgressDialogBaseFrag();
        if (exception != null && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
        continueOrdering();
    }

    /**
     * Turns a Mapbox suggestion into an Address without a network call. A place name with any
     * digit gives its first word as street1 and the rest as street2; a name without digits leaves
     * both empty. The empty street1 then makes the listener show the street-number input.
     */
    private Address decodeAddressFromMapBox(CarmenFeature carmenFeature) {
        Address address = null;

        String fullAddress = carmenFeature.placeName();

        String addressLine1 = null, addressLine2 = null, city = null,
                state = null, country = null, postalCode = null;

        if (carmenFeature != null) {

            fullAddress = carmenFeature.placeName();
            if (fullAddress.matches(".*\\d+.*")) { //to check to see if address line 1 contains number
                // Example: "12 Main Street, Springfield" gives street1 "12" and street2 "Main
                // Street, Springfield".
                addressLine1 = fullAddress.split(" ")[0];  //first word
                addressLine2 = carmenFeature.placeName().replace(addressLine1 + " ", "");
            } else {
                if (carmenFeature.placeName().split(",")[0].matches(".*\\d+.*")) {
                    addressLine1 = carmenFeature.placeName().split(",")[0];
                    addressLine2 = fullAddress;
                }
            }


            // Context entries are matched by id substrings: place for the city, region for the
            // state, country and postcode. A later entry of the same kind overwrites an earlier
            // one, and parts that are not found become "".
            for (CarmenContext carmenContext : carmenFeature.context()) {

                if (carmenContext.id() != null && carmenContext.id().contains("place")) {
                    city = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("region")) {
                    state = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("country")) {
                    country = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("postcode")) {
                    postalCode = carmenContext.text();
                }
            }

            address = new Address();
            address.setStreet1((addressLine1 != null) ? addressLine1 : "");
            address.setStreet2((addressLine2 != null) ? addressLine2 : "");
            address.setCity((city != null) ? city : "");
            address.setState((state != null) ? state : "");
            address.setCountry((country != null) ? country : "");
            address.setPostalCode((postalCode != null) ? postalCode : "");
            address.setLat(carmenFeature.center().latitude());
            address.setLon(carmenFeature.center().longitude());
        }

        return address;
    }
}
