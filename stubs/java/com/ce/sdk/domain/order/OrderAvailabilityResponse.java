// Stand-in for the backend SDK's order availability answer.
package com.ce.sdk.domain.order;

import java.util.List;
import java.util.Map;

public class OrderAvailabilityResponse {

    private boolean pickupAvailable;
    private boolean pickupAsapAvailable;
    private Map<String, String[]> pickupAvailableTimes;
    private String firstAvailablePickupTime;
    private List<String> pickupOffDays;
    private boolean deliveryAvailable;
    private boolean withinDeliveryDistance;
    private boolean deliveryAsapAvailable;
    private Map<String, String[]> deliveryAvailableTimes;
    private String firstAvailableDeliveryTime;
    private List<String> deliveryOffDays;

    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public boolean isPickupAsapAvailable() {
        return pickupAsapAvailable;
    }

    public Map<String, String[]> getPickupAvailableTimes() {
        return pickupAvailableTimes;
    }

    public String getFirstAvailablePickupTime() {
        return firstAvailablePickupTime;
    }

    public List<String> getPickupOffDays() {
        return pickupOffDays;
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public boolean isWithinDeliveryDistance() {
        return withinDeliveryDistance;
    }

    public boolean isDeliveryAsapAvailable() {
        return deliveryAsapAvailable;
    }

    public Map<String, String[]> getDeliveryAvailableTimes() {
        return deliveryAvailableTimes;
    }

    public String getFirstAvailableDeliveryTime() {
        return firstAvailableDeliveryTime;
    }

    public List<String> getDeliveryOffDays() {
        return deliveryOffDays;
    }
}
