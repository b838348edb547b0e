// Stand-in for the backend SDK's preset (easy) order configuration.
package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.util.Backend;

public class PresetOrderConfig implements Parcelable {

    public static final Creator<PresetOrderConfig> CREATOR = Backend.creator(PresetOrderConfig.class);

    private String presetOrderConfigId;
    private String orderType;
    private String dateSelectionMode;
    private String timeSelectionMode;
    private String requestedFulfillTime;
    private DeliveryInfo deliveryInfo;

    public String getPresetOrderConfigId() {
        return presetOrderConfigId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getDateSelectionMode() {
        return dateSelectionMode;
    }

    public String getTimeSelectionMode() {
        return timeSelectionMode;
    }

    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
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
