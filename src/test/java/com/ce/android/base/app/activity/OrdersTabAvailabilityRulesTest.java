package com.ce.android.base.app.activity;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.order.OrderAvailability;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The availability answer that OrdersBaseFragment.checkOrderAvailability receives, for a store
 * open Wednesday 09:00-13:00 and Friday 10:00-11:00, asked on Wednesday 2024-05-15.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabAvailabilityRulesTest {

    @Test
    public void slotsFollowHoursProcessingTimeIntervalAndOffDays() {
        OrderAvailabilityResponse answer = OrderAvailability.compute(store(true, true), null, at(12, 7));

        // Slots start at opening plus 15 minutes, every 30 minutes, none before now plus 15.
        assertEquals(Arrays.asList("2024-05-15", "2024-05-17"), new ArrayList<>(answer.getPickupAvailableTimes().keySet()));
        assertArrayEquals(new String[]{"12:45:00"}, answer.getPickupAvailableTimes().get("2024-05-15"));
        assertArrayEquals(new String[]{"10:15:00", "10:45:00"}, answer.getPickupAvailableTimes().get("2024-05-17"));
        assertEquals("2024-05-15T12:45:00", answer.getFirstAvailablePickupTime());
        assertEquals(Arrays.asList("2024-05-16", "2024-05-18", "2024-05-19", "2024-05-20", "2024-05-21"), answer.getPickupOffDays());
        assertTrue(answer.isPickupAvailable());
        assertTrue(answer.isPickupAsapAvailable());
    }

    @Test
    public void asapNeedsSupportAndAnOpenStoreAndADayWithNoSlotsLeftIsSkipped() {
        // 12:50: open, but the last slot of today (12:45) is gone; the first is Friday's.
        OrderAvailabilityResponse late = OrderAvailability.compute(store(true, true), null, at(12, 50));
        assertFalse(late.getPickupAvailableTimes().containsKey("2024-05-15"));
        assertFalse(late.getPickupOffDays().contains("2024-05-15"));
        assertEquals("2024-05-17T10:15:00", late.getFirstAvailablePickupTime());
        assertTrue(late.isPickupAsapAvailable());

        assertFalse(OrderAvailability.compute(store(true, true), null, at(8, 0)).isPickupAsapAvailable());
        assertFalse(OrderAvailability.compute(store(true, false), null, at(12, 7)).isPickupAsapAvailable());

        OrderAvailabilityResponse closed = OrderAvailability.compute(store(false, true), null, at(12, 7));
        assertFalse(closed.isPickupAvailable());
        assertTrue(closed.getPickupAvailableTimes().isEmpty());
        assertNull(closed.getFirstAvailablePickupTime());
    }

    @Test
    public void deliveryUsesItsOwnHoursAndTheAddressDistanceAgainstTheRadius() {
        OrderAvailabilityResponse near = OrderAvailability.compute(store(true, true), address(41.8900), at(12, 7));
        assertTrue(near.isDeliveryAvailable());
        assertTrue(near.isWithinDeliveryDistance());
        assertEquals(Collections.singleton("2024-05-17"), near.getDeliveryAvailableTimes().keySet());
        assertFalse(near.isDeliveryAsapAvailable());

        // About 7 miles north, outside the 5 mile radius; no address cannot be in range.
        assertFalse(OrderAvailability.compute(store(true, true), address(41.9850), at(12, 7)).isWithinDeliveryDistance());
        assertFalse(OrderAvailability.compute(store(true, true), null, at(12, 7)).isWithinDeliveryDistance());
    }

    private static Store store(boolean pickupAccepted, boolean pickupAsap) {
        ObjectNode store = Backend.mapper().createObjectNode();
        store.put("storeId", "s").put("latitude", 41.8827).put("longitude", -87.6233).put("deliveryRadius", 5.0)
                .put("pickupOrdersAccepted", pickupAccepted).put("pickupAsapSupported", pickupAsap)
                .put("pickupProcessingTime", 15).put("pickupAvailabilityInterval", 30)
                .put("deliveryOrdersAccepted", true).put("deliveryAsapSupported", true)
                .put("deliveryProcessingTime", 30).put("deliveryAvailabilityInterval", 60);
        ArrayNode pickupHours = store.putArray("pickupOrderHours");
        pickupHours.addObject().put("dayOfWeek", "Wednesday").put("startTime", "09:00:00").put("endTime", "13:00:00");
        pickupHours.addObject().put("dayOfWeek", "Friday").put("startTime", "10:00:00").put("endTime", "11:00:00");
        store.putArray("deliveryOrderHours").addObject().put("dayOfWeek", "Friday").put("startTime", "17:00:00").put("endTime", "19:00:00");
        return Backend.convert(store, Store.class);
    }

    private static Address address(double lat) {
        Address address = new Address();
        address.setLat(lat);
        address.setLon(-87.6233);
        return address;
    }

    private static Calendar at(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.MAY, 15, hour, minute, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now;
    }
}
