/*
 * Robolectric tests that show a TimePickerFragment sheet over a host fragment in a bare
 * AppCompatActivity, then check its day tabs, slot texts, selection, the Apply path, its
 * not-available alerts and its static date helpers. The host implements the picker's listener and
 * records each callback, so tests can tell whether the picker built its day list or reused one it
 * was given. Helpers reach each day's slots through its page fragment's RecyclerView. Dates are
 * built from the current day plus an offset, so every expectation follows the real clock.
 */
package com.ce.android.base.app.fragment;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimePickerFragmentTest {

    /** Hosts the sheet as the order screens do. */
    public static class HostFragment extends Fragment implements TimePickerFragment.TimePickerFragmentListener {
        /**
         * Each list passed to onTimePickerListItemCreated, in call order; its size shows how many
         * times a picker built its days.
         */
        final List<List<TimePickerAdaptor.TimePickerHeaderItem>> created = new ArrayList<>();
        /**
         * Last item from appliedSelectedTime; it stays null until Apply succeeds.
         */
        TimePickerAdaptor.TimePickerItem applied;

        @Override
        public void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems) {
            created.add(timePickerHeaderItems);
        }

        @Override
        public void appliedSelectedTime(TimePickerAdaptor.TimePickerItem item) {
            applied = item;
        }

        @Override
        public void onBackPressed() {
        }
    }

    private AppCompatActivity activity;
    private HostFragment host;

    @Before
    public void setUp() {
        // The selection is static and outlives picker instances and tests. Without this reset, an
        // earlier choice would stop Apply from showing its "select a time" toast.
        TimePickerFragment.selectedTimePickerItem = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new HostFragment();
        // commitNow attaches the host at once, so show can use host.getParentFragmentManager().
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    @Test
    public void serverTimesGiveOneTabPerDayAndApplyHandsTheChosenTimeToTheHost() {
        Map<String, String[]> times = new LinkedHashMap<>();
        // Keys are yyyy-MM-dd dates counted from today, and values are HH:mm:ss times for that
        // day.
        times.put(key(0), new String[]{"10:00:00", "13:30:00"});
        times.put(key(1), new String[]{"09:15:00"});
        times.put(key(2), new String[]{"18:00:00"});
        TimePickerFragment picker = new TimePickerFragment();
        picker.setIsAsapSupported(true);
        picker.setOrderAvailableTimes(times);
        show(picker);

        // Today is titled "Today", tomorrow "Tomorrow, M/dd", and later days "EEEE, M/dd", all
        // formatted here in Locale.US.
        assertEquals(Arrays.asList("Today", "Tomorrow, " + format("M/dd", 1), format("EEEE, M/dd", 2)), tabTitles(picker));
        assertEquals(1, host.created.size());
        // ASAP leads today's slots because setIsAsapSupported(true); 13:30:00 shows as "1:30 PM".
        assertEquals(Arrays.asList("ASAP", "10:00 AM", "1:30 PM"), slotTexts(0));

        // Apply with nothing chosen only toasts and leaves host.applied null.
        picker.getView().findViewById(R.id.txt_apply_order_times).performClick();
        assertEquals("Please select a time", ShadowToast.getTextOfLatestToast());
        assertNull(host.applied);

        // Index 2 is "1:30 PM", since ASAP takes index 0. Idling runs any work the click posts
        // before selection is checked.
        slot(0, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(slot(0, 2).isSelected());
        assertFalse(slot(0, 1).isSelected());
        picker.getView().findViewById(R.id.txt_apply_order_times).performClick();
        shadowOf(getMainLooper()).idle();

        // The applied title joins "Today", the date and the slot text, and the picker dismisses
        // itself after Apply.
        assertEquals("Today, " + format("M/dd", 0) + ", 1:30 PM", host.applied.displayTitle);
        assertEquals(13, host.applied.itemDate.get(Calendar.HOUR_OF_DAY));
        assertFalse(picker.isAdded());
    }

    @Test
    public void storeHoursGenerateSlotsOfTheNextSevenOpenDays() {
        // Open 22:00 to 23:59 on every weekday but the one four days ahead; the day after
        // tomorrow is an off day.
        List<OrderHours> hours = new ArrayList<>();
        // Seven offsets cover each weekday once; skipping offset 4 leaves that weekday with no
        // hours.
        for (int i = 0; i < 7; i++) {
            if (i != 4) {
                hours.add(orderHours(day(i).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                        "22:00:00", "23:59:00"));
            }
        }
        TimePickerFragment picker = new TimePickerFragment();
        picker.setIsAsapSupported(false);
        picker.setOrderHours(hours);
        // Trace for a normal day: 22:00 + 20 min process = 22:20, then 23:05 and 23:50; 00:35 is
        // past the 23:59 close. Today begins at 22:30, then 23:15; 00:00 is past closing.
        picker.setAvailabilityInterval(45);
        picker.setProcessTime(20);
        picker.setFirstAvailableTime(key(0) + "T22:30:00");
        // Offset 2 has hours but is an off day, so it is skipped too.
        picker.setOffDays(Collections.singletonList(key(2)));
        show(picker);

        List<TimePickerAdaptor.TimePickerHeaderItem> days = host.created.get(0);
        assertEquals(7, days.size());
        assertEquals(7, ((TabLayout) picker.getView().findViewById(R.id.tablayout_order_times)).getTabCount());
        // Offsets 2 (off day) and 4 (no hours) drop out, so seven open days need offsets up to 8;
        // 7 and 8 repeat the weekdays of 0 and 1.
        int[] openDays = {0, 1, 3, 5, 6, 7, 8};
        for (int i = 0; i < openDays.length; i++) {
            List<TimePickerAdaptor.TimePickerItem> slots = days.get(i).timePickerItems;
            // Today starts at the first available time; other days at opening plus process time,
            // every 45 minutes, and none at or past closing, so none runs into the next day.
            List<String> expected = i == 0 ? Arrays.asList("10:30 PM", "11:15 PM") : Arrays.asList("10:20 PM", "11:05 PM", "11:50 PM");
            List<String> titles = new ArrayList<>();
            for (TimePickerAdaptor.TimePickerItem slot : slots) {
                titles.add(slot.itemTitle);
                // Every slot keeps its own day's date, so no late slot rolls into the next day.
                assertEquals(key(openDays[i]), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(slot.itemDate.getTime()));
            }
            assertEquals(expected, titles);
        }
        // With ASAP off, today's page holds only the two generated slots.
        assertEquals(Arrays.asList("10:30 PM", "11:15 PM"), slotTexts(0));
    }

    @Test
    public void noTimesShowTheNotAvailableErrorOfTheOrderType() {
        TimePickerFragment picker = new TimePickerFragment();
        // With an empty time map, the alert text depends on the order type: pickup gives the
        // pickup message.
        picker.setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
        picker.setOrderAvailableTimes(new LinkedHashMap<>());
        show(picker);
        assertEquals(activity.getString(R.string.orders_pickup_not_available_error_message), alertMessage());

        ((CustomAlertDialog) activity.getSupportFragmentManager().findFragmentByTag(CustomAlertDialog.TAG)).getView()
                .findViewById(R.id.custom_alert_dialog_positive_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The alert's positive button finishes the host activity.
        assertTrue(activity.isFinishing());

        // A fresh activity and host are needed because the previous activity is finishing. With no
        // order type set, the delivery message is shown.
        setUp();
        picker = new TimePickerFragment();
        picker.setOrderAvailableTimes(new LinkedHashMap<>());
        show(picker);
        assertEquals(activity.getString(R.string.orders_delivery_not_available_error_message), alertMessage());

        // No order hours: no day ever opens.
        setUp();
        picker = new TimePickerFragment();
        // Empty hours and no off days give no open day, so the same delivery alert appears.
        picker.setOrderHours(new ArrayList<>());
        picker.setOffDays(Collections.emptyList());
        show(picker);
        assertEquals(activity.getString(R.string.orders_delivery_not_available_error_message), alertMessage());
    }

    @Test
    public void closingTheSheetBeforeItsSlotsAreBuiltLeavesNothingToRun() {
        TimePickerFragment picker = new TimePickerFragment();
        picker.setOrderAvailableTimes(new LinkedHashMap<>());
        // Shown directly rather than through show(), so the looper can be stopped at 500 ms,
        // before the 1300 ms that show() waits for slots. Dismissing then and idling past that
        // window must not call the host.
        picker.setTargetFragment(host, 0);
        picker.show(host.getParentFragmentManager(), TimePickerFragment.TIME_PICKER_FRG_TAG);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        picker.dismiss();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(picker.isAdded());
        assertTrue(host.created.isEmpty());
    }

    @Test
    public void reopeningWithASelectionOpensOnItsDayWithTheSlotMarked() {
        Map<String, String[]> times = new LinkedHashMap<>();
        times.put(key(0), new String[]{"10:00:00"});
        times.put(key(1), new String[]{"11:00:00"});
        times.put(key(2), new String[]{"12:00:00", "12:30:00"});
        TimePickerFragment first = new TimePickerFragment();
        first.setOrderAvailableTimes(times);
        show(first);
        // The first picker's built days are handed to a second picker, so it has nothing to build.
        List<TimePickerAdaptor.TimePickerHeaderItem> cached = host.created.get(0);
        TimePickerAdaptor.TimePickerItem chosen = cached.get(2).timePickerItems.get(1);
        first.dismiss();
        shadowOf(getMainLooper()).idle();

        TimePickerFragment picker = new TimePickerFragment();
        // Given header items, the picker reuses them, and host.created stays at one entry.
        picker.setTimePickerHeaderItems(cached);
        picker.setSelectedTimePickerItem(chosen);
        show(picker);

        assertEquals(1, host.created.size());
        // Both the pager and the tabs open on the chosen slot's day, index 2.
        assertEquals(2, ((ViewPager2) picker.getView().findViewById(R.id.view_pager_order_times)).getCurrentItem());
        assertEquals(2, ((TabLayout) picker.getView().findViewById(R.id.tablayout_order_times)).getSelectedTabPosition());
        assertTrue(slot(2, 1).isSelected());
        assertFalse(slot(2, 0).isSelected());
        // The static field holds the very instance that was passed in, not a copy.
        assertSame(chosen, TimePickerFragment.selectedTimePickerItem);
    }

    /**
     * An application whose isFutureDates returns false, used to limit the picker to today.
     */
    public static class TodayOnlyApplication extends IncentivioAplication {
        @Override
        public boolean isFutureDates() {
            return false;
        }
    }

    @Test
    @Config(application = TodayOnlyApplication.class)
    public void withoutFutureDatesOnlyTodayIsOffered() {
        Map<String, String[]> times = new LinkedHashMap<>();
        times.put(key(0), new String[]{"10:00:00"});
        times.put(key(1), new String[]{"11:00:00"});
        TimePickerFragment picker = new TimePickerFragment();
        picker.setIsAsapSupported(false);
        picker.setOrderAvailableTimes(times);
        show(picker);

        assertEquals(Collections.singletonList("Today"), tabTitles(picker));
        assertEquals(Collections.singletonList("10:00 AM"), slotTexts(0));
    }

    @Test
    public void dayRulesAndDateParsing() {
        TimePickerFragment picker = new TimePickerFragment();
        Calendar now = Calendar.getInstance();
        // isToday and isTomorrow compare against the current day, and both return false for null.
        assertTrue(TimePickerFragment.isToday(now));
        assertFalse(TimePickerFragment.isToday(day(1)));
        assertTrue(TimePickerFragment.isTomorrow(day(1)));
        assertFalse(TimePickerFragment.isTomorrow(now));
        assertFalse(TimePickerFragment.isToday(null));
        assertFalse(TimePickerFragment.isTomorrow(null));

        // getDate reads "yyyy-MM-ddTHH:mm:ss"; getItemTitle renders it as "h:mm a", so 07:05
        // becomes "7:05 AM".
        Calendar parsed = picker.getDate(key(2) + "T07:05:00");
        assertEquals(key(2), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parsed.getTime()));
        assertEquals("7:05 AM", picker.getItemTitle(parsed));
        // A string in another shape falls back to the current moment.
        Calendar fallback = picker.getDate("not a date");
        // The fallback is taken as the current moment if it is within a minute of the system
        // clock.
        assertTrue(Math.abs(fallback.getTimeInMillis() - System.currentTimeMillis()) < 60_000);
    }

    private void show(TimePickerFragment picker) {
        picker.setTargetFragment(host, 0);
        picker.show(host.getParentFragmentManager(), TimePickerFragment.TIME_PICKER_FRG_TAG);
        // Advancing the main looper 1300 ms runs posted and delayed work, including the picker's
        // slot building.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    private String alertMessage() {
        CustomAlertDialog alert = (CustomAlertDialog) activity.getSupportFragmentManager().findFragmentByTag(CustomAlertDialog.TAG);
        return ((TextView) alert.getView().findViewById(R.id.custom_alert_dialog_message)).getText().toString();
    }

    private List<String> tabTitles(TimePickerFragment picker) {
        TabLayout tabs = picker.getView().findViewById(R.id.tablayout_order_times);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private RecyclerView page(int position) {
        // Each day page is a fragment found by tag "f" plus its position, with a RecyclerView as
        // its root view.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private TextView slot(int page, int position) {
        // A child index equals the slot position only while every slot is laid out as a child.
        return (TextView) page(page).getChildAt(position);
    }

    private List<String> slotTexts(int position) {
        List<String> texts = new ArrayList<>();
        // Reads every laid-out slot on the page in order, ASAP included when present.
        for (int i = 0; i < page(position).getChildCount(); i++) {
            texts.add(slot(position, i).getText().toString());
        }
        return texts;
    }

    private static OrderHours orderHours(String dayOfWeek, String start, String end) {
        // Builds the JSON shape OrderHours expects and converts it through Backend's mapper, like
        // a server response.
        ObjectNode node = Backend.mapper().createObjectNode();
        node.put("dayOfWeek", dayOfWeek).put("startTime", start).put("endTime", end);
        return Backend.convert(node, OrderHours.class);
    }

    private static Calendar day(int offset) {
        // Keeps the current time of day; only the date moves by the offset.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    private static String key(int offset) {
        return format("yyyy-MM-dd", offset);
    }

    private static String format(String pattern, int offset) {
        // Locale.US fixes day names and digits, so expected titles match whatever the device
        // locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(day(offset).getTime());
    }
}
