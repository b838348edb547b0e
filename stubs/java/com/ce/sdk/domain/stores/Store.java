// Stand-in for the backend SDK's store (order location).
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.util.Backend;

import java.util.ArrayList;
import java.util.List;

public class Store implements Parcelable {

    public static final Creator<Store> CREATOR = Backend.creator(Store.class);

    private String storeId;
    private String title;
    private String shortDescription;
    private String phoneNumber;
    private double latitude;
    private double longitude;
    private double deliveryRadius;
    private StoreAddress address;
    private List<DisplayInfo> displayInfo;
    private boolean pickupOrdersAccepted;
    private boolean deliveryOrdersAccepted;
    private boolean pickupAsapSupported;
    private boolean deliveryAsapSupported;
    private boolean showPickupTimeSlots;
    private boolean showDeliveryTimeSlots;
    private int pickupProcessingTime;
    private int deliveryProcessingTime;
    private int pickupAvailabilityInterval;
    private int deliveryAvailabilityInterval;
    private List<OrderHours> pickupOrderHours = new ArrayList<>();
    private List<OrderHours> deliveryOrderHours = new ArrayList<>();
    private List<OrderOptions> pickupOrderOptions = new ArrayList<>();
    private List<OrderOptions> deliveryOrderOptions = new ArrayList<>();
    private OrderValueLimits pickupOrderValueLimits;
    private OrderValueLimits deliveryOrderValueLimits;

    public String getStoreId() {
        return storeId;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDeliveryRadius() {
        return deliveryRadius;
    }

    public StoreAddress getAddress() {
        return address;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public boolean isPickupOrdersAccepted() {
        return pickupOrdersAccepted;
    }

    public boolean isDeliveryOrdersAccepted() {
        return deliveryOrdersAccepted;
    }

    public boolean isPickupAsapSupported() {
        return pickupAsapSupported;
    }

    public boolean isDeliveryAsapSupported() {
        return deliveryAsapSupported;
    }

    public boolean isShowPickupTimeSlots() {
        return showPickupTimeSlots;
    }

    public boolean isShowDeliveryTimeSlots() {
        return showDeliveryTimeSlots;
    }

    public int getPickupProcessingTime() {
        return pickupProcessingTime;
    }

    public int getDeliveryProcessingTime() {
        return deliveryProcessingTime;
    }

    public int getPickupAvailabilityInterval() {
        return pickupAvailabilityInterval;
    }

    public int getDeliveryAvailabilityInterval() {
        return deliveryAvailabilityInterval;
    }

    public List<OrderHours> getPickupOrderHours() {
        return pickupOrderHours;
    }

    public List<OrderHours> getDeliveryOrderHours() {
        return deliveryOrderHours;
    }

    public List<OrderOptions> getPickupOrderOptions() {
        return pickupOrderOptions;
    }

    public List<OrderOptions> getDeliveryOrderOptions() {
        return deliveryOrderOptions;
    }

    public OrderValueLimits getPickupOrderValueLimits() {
        return pickupOrderValueLimits;
    }

    public OrderValueLimits getDeliveryOrderValueLimits() {
        return deliveryOrderValueLimits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Backend.toJson(this));
    }
}
