/*
 * Keeps the state of the order being built in one process-wide object that getOrderManagerInstance
 * creates on first use. Every setter stores its argument as given, with no validation and no link
 * between related fields such as address and deliveryLatLng, or pickupTime and
 * requestedFulFillTime. After clearInstance, the next getOrderManagerInstance call returns a new
 * object whose references are null, with easyOrder false and an empty item list. Any code still
 * holding the old object keeps reading and writing the old values.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffersRequest;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.Store;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The order being built: store, order type, pickup or delivery details, times, offers and the
 * placed order's details. clearInstance starts a new order.
 */
public class OrderManager {

    /**
     * Static reference shared by all callers. It is replaced only when clearInstance is followed
     * by a new getOrderManagerInstance call.
     */
    private static OrderManager orderManagerInstance;

    private Store selectedStore;
    private OrdersBaseFragment.OrderType orderType;
    /**
     * Nothing ties this flag to presetOrderConfig; each is set and read on its own.
     */
    private boolean easyOrder;
    private PresetOrderConfig presetOrderConfig;
    /**
     * orderID and orderNumber are stored separately; setting one never changes the other.
     */
    private String orderID;
    private String orderNumber;
    private OrderOptionInfo orderOptionPickup;
    private String orderOptionPickupInstructions;
    private OrderOptionInfo orderOptionDelivery;
    private String orderOptionDeliveryInstructions;
    private Address address;
    /**
     * Kept apart from address. clearDeliveryData is the only method here that clears both
     * together.
     */
    private LatLng deliveryLatLng;
    private String fullAddress;
    private String aptSuite;
    private Calendar deliveryTime;
    private Calendar pickupTime;
    private String requestedFulFillTime;
    private String orderFulfillTime;
    private String appliedOfferId;
    private OrderOffersRequest orderOfferRequest;
    private Customer customer;
    private OrderTotal orderTotal;
    /**
     * Starts as an empty list, so getOrderItems returns a non-null list until setOrderItems is
     * given null.
     */
    private List<OrderItem> orderItems = new ArrayList<>();

    public static OrderManager getOrderManagerInstance() {
        if (orderManagerInstance == null) {
            orderManagerInstance = new OrderManager();
        }
        return orderManagerInstance;
    }

    /**
     * Only drops the static reference. The object this is called on keeps its fields and stays
     * usable, but later getOrderManagerInstance calls no longer return it.
     */
    public void clearInstance() {
        orderManagerInstance = null;
    }

    /**
     * Drops the delivery address and its coordinates.
     */
    public void clearDeliveryData() {
        // Only the four address fields are reset. orderOptionDelivery, its instructions and
        // deliveryTime keep their values.
        address = null;
        deliveryLatLng = null;
        fullAddress = null;
        aptSuite = null;
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    public OrdersBaseFragment.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    public boolean isEasyOrder() {
        return easyOrder;
    }

    public void setEasyOrder(boolean easyOrder) {
        this.easyOrder = easyOrder;
    }

    public PresetOrderConfig getPresetOrderConfig() {
        return presetOrderConfig;
    }

    public void setPresetOrderConfig(PresetOrderConfig presetOrderConfig) {
        this.presetOrderConfig = presetOrderConfig;
    }

    public boolean hasOrderID() {
        // A null ID and a zero-length ID both count as none. getOrderID still returns the raw
        // value in either case.
        return orderID != null && !orderID.isEmpty();
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public OrderOptionInfo getOrderOptionPickup() {
        return orderOptionPickup;
    }

    public void setOrderOptionPickup(OrderOptionInfo orderOptionPickup) {
        this.orderOptionPickup = orderOptionPickup;
    }

    public String getOrderOptionPickupInstructions() {
        return orderOptionPickupInstructions;
    }

    public void setOrderOptionPickupInstructions(String orderOptionPickupInstructions) {
        this.orderOptionPickupInstructions = orderOptionPickupInstructions;
    }

    public OrderOptionInfo getOrderOptionDelivery() {
        return orderOptionDelivery;
    }

    public void setOrderOptionDelivery(OrderOptionInfo orderOptionDelivery) {
        this.orderOptionDelivery = orderOptionDelivery;
    }

    public String getOrderOptionDeliveryInstructions() {
        return orderOptionDeliveryInstructions;
    }

    public void setOrderOptionDeliveryInstructions(String orderOptionDeliveryInstructions) {
        this.orderOptionDeliveryInstructions = orderOptionDeliveryInstructions;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    /**
     * The chosen delivery time; null for ASAP.
     */
    public Calendar getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Calendar deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * The chosen pickup time; null for ASAP.
     */
    public Calendar getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime) {
        this.pickupTime = pickupTime;
    }

    /**
     * The requested fulfil time as the server writes it ("yyyy-MM-dd'T'HH:mm:ss"); null for ASAP.
     */
    public String getRequestedFulFillTime() {
        return requestedFulFillTime;
    }

    /**
     * Stored as given. No parsing or format check happens here, and pickupTime and deliveryTime
     * are not updated from it.
     */
    public void setRequestedFulFillTime(String requestedFulFillTime) {
        this.requestedFulFillTime = requestedFulFillTime;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    /**
     * Separate from requestedFulFillTime; the two strings are never compared or kept in step here.
     */
    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getAppliedOfferId() {
        return appliedOfferId;
    }

    public void setAppliedOfferId(String appliedOfferId) {
        // Independent of orderOfferRequest; setting one leaves the other as it was.
        this.appliedOfferId = appliedOfferId;
    }

    public OrderOffersRequest getOrderOfferRequest() {
        return orderOfferRequest;
    }

    public void setOrderOfferRequest(OrderOffersRequest orderOfferRequest) {
        this.orderOfferRequest = orderOfferRequest;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public List<OrderItem> getOrderItems() {
        // Returns the list field itself, so callers that add or remove items change this order's
        // items directly.
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        // Keeps the caller's list reference, so later changes to that list show up here. A null
        // argument is stored as well.
        this.orderItems = orderItems;
    }
}
