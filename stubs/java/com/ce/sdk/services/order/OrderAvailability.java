// Stand-in for the backend's order availability rules (pickup and delivery times of a store).
package com.ce.sdk.services.order;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class OrderAvailability {

    private static final int DAYS_AHEAD = 7;
    private static final int DEFAULT_INTERVAL = 30;
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private OrderAvailability() {
    }

    /**
     * Pickup and delivery availability of the store from now on, for DAYS_AHEAD days. A day
     * without hours is an off day. Slots run every interval from opening plus processing time
     * until before closing, and none earlier than now plus processing time. ASAP needs the store
     * to support it and to be open now. Delivery also needs the address within the store's radius.
     */
    public static OrderAvailabilityResponse compute(Store store, Address address, Calendar now) {
        ObjectNode answer = Backend.mapper().createObjectNode();
        addOrderType(answer, "pickup", "Pickup", store.isPickupOrdersAccepted(), store.getPickupOrderHours(),
                store.getPickupProcessingTime(), store.getPickupAvailabilityInterval(), store.isPickupAsapSupported(), now);
        addOrderType(answer, "delivery", "Delivery", store.isDeliveryOrdersAccepted(), store.getDeliveryOrderHours(),
                store.getDeliveryProcessingTime(), store.getDeliveryAvailabilityInterval(), store.isDeliveryAsapSupported(), now);
        answer.put("withinDeliveryDistance", address != null
                && distanceMiles(store.getLatitude(), store.getLongitude(), address.getLat(), address.getLon()) <= store.getDeliveryRadius());
        return Backend.convert(answer, OrderAvailabilityResponse.class);
    }

    private static void addOrderType(ObjectNode answer, String type, String typeTitle, boolean accepted, List<OrderHours> hours,
                                     int processingTime, int interval, boolean asapSupported, Calendar now) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        ObjectNode times = answer.putObject(type + "AvailableTimes");
        ArrayNode offDays = answer.putArray(type + "OffDays");
        int step = interval > 0 ? interval : DEFAULT_INTERVAL;
        Calendar earliest = (Calendar) now.clone();
        earliest.add(Calendar.MINUTE, processingTime);
        String firstTime = null;
        boolean asap = false;

        for (int i = 0; accepted && i < DAYS_AHEAD; i++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            String date = dateFormat.format(day.getTime());
            OrderHours dayHours = hoursOf(hours, day);
            if (dayHours == null) {
                offDays.add(date);
                continue;
            }
            Calendar opening = timeOfDay(day, dayHours.getStartTime());
            Calendar closing = timeOfDay(day, dayHours.getEndTime());
            if (i == 0 && asapSupported && !now.before(opening) && now.before(closing)) {
                asap = true;
            }
            ArrayNode daySlots = null;
            Calendar slot = (Calendar) opening.clone();
            slot.add(Calendar.MINUTE, processingTime);
            for (; slot.before(closing); slot.add(Calendar.MINUTE, step)) {
                if (slot.before(earliest)) {
                    continue;
                }
                if (daySlots == null) {
                    daySlots = times.putArray(date);
                }
                daySlots.add(timeFormat.format(slot.getTime()));
                if (firstTime == null) {
                    firstTime = date + "T" + timeFormat.format(slot.getTime());
                }
            }
        }
        answer.put(type + "Available", firstTime != null || asap);
        answer.put(type + "AsapAvailable", asap);
        if (firstTime != null) {
            answer.put("firstAvailable" + typeTitle + "Time", firstTime);
        }
    }

    private static OrderHours hoursOf(List<OrderHours> hours, Calendar day) {
        String dayName = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        for (OrderHours orderHours : hours) {
            if (dayName.equalsIgnoreCase(orderHours.getDayOfWeek())) {
                return orderHours;
            }
        }
        return null;
    }

    private static Calendar timeOfDay(Calendar day, String time) {
        String[] parts = time.split(":");
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
