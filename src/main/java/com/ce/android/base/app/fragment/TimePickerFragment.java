package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderTimesPagerAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.adapters.TimeSlotsAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.floating_expandable_list_view.FloatingGroupExpandableListView;
import com.ce.android.base.app.util.floating_expandable_list_view.WrapperExpandableListAdapter;
import com.ce.sdk.domain.stores.OrderHours;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * {@link TimePickerFragment} class extends {@link BottomSheetDialogFragment} implements {@link TimeSlotsAdapter.TimeSlotsListener} to display
 * time picker (order times) details dialog.
 *
 */
public class TimePickerFragment extends BottomSheetDialogFragment implements TimeSlotsAdapter.TimeSlotsListener{

    private static final String TAG = TimePickerFragment.class.getSimpleName();

    /**
     * Key Constants
     */
    public static final String TIME_PICKER_FRG_TAG = "time_picker_fragment_tag";

    /**
     * Both values are in minutes. 30 is kept when a setter receives zero or less.
     */
    private int availabilityInterval = 30;
    private int processTime = 30;

    /**
     * Static, so the selection is shared by every instance and outlives a dismissed picker. A new
     * picker starts from the last choice unless it is set or cleared first.
     */
    public static TimePickerAdaptor.TimePickerItem selectedTimePickerItem;

    public void setProcessTime(int processTime) {
        // If there is no process time passed the default process time will be used
        if (processTime > 0) {
            this.processTime = processTime;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.bottomDialogAnimation;

        // Posting after show lets design_bottom_sheet exist before BottomSheetBehavior.from looks
        // it up. The sheet then opens fully expanded instead of at its peek height.
        dialog.setOnShowListener(dialog1 -> new Handler().postDelayed(() ->
                        BottomSheetBehavior.from(((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED)
                , 0)
        );
    }

    private FloatingGroupExpandableListView timePickerFloatingGroupExpandableListView;
    private TimePickerAdaptor timePickerAdaptor = null;
    private TimePickerFragmentListener timePickerFragmentListener;
    private CustomProgressDialog customProgress;
    private OrdersBaseFragment.OrderType orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;
    private boolean shouldGenerateAvailableTimes = true;
    private boolean isShowTimeSlots = true;
    private boolean isAsapSupported = true;
    private boolean isEasyOrder = false;

    /**
     * Calendar variables to build Order availability time arrays
     */
    private String firstAvailableTime;
    private List<String> offDays;
    private List<OrderHours> orderHours;
    private Map<String, String[]> orderAvailableTimes;

    public void setOffDays(List<String> offDays) {
        this.offDays = offDays;
    }

    public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem timePickerItem){
        // Writes the static field, so this affects every instance, not just this one.
        this.selectedTimePickerItem = timePickerItem;
    }

    public void setEasyOrder(boolean isEasyOrder) {
        this.isEasyOrder = isEasyOrder;
    }

    public void setFirstAvailableTime(String firstAvailableTime) {
        this.firstAvailableTime = firstAvailableTime;
    }

    public void setAvailabilityInterval(int availabilityInterval) {
        // If there is no availability interval passed the default availability interval will be used
        if (availabilityInterval > 0) {
            this.availabilityInterval = availabilityInterval;
        }
    }

    public void setOrderHours(List<OrderHours> orderHours) {
        this.orderHours = orderHours;
    }

    /**
     * This method sets the order type to check the relevant errors.
     * @param orderType OrderType {@link OrdersBaseFragment.OrderType}
     */
    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * This method sets the time slot flag to display the time slots or not.
     *
     * @param isShowTimeSlots if boolean value isShowTimeSlots is false hide the time slot
     */
    public void setIsShowTimeSlots(boolean isShowTimeSlots) {
        this.isShowTimeSlots = isShowTimeSlots;
    }

    /**
     * This method sets the ASAP supported value.
     *
     * @param isAsapSupported  if boolean value isAsapSupported is false hide the ASAP text view
     */
    public void setIsAsapSupported(boolean isAsapSupported) {
        this.isAsapSupported = isAsapSupported;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Triggers only when the calling fragment implements the given listener
            timePickerFragmentListener = (TimePickerFragmentListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement TimePickerFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_time_layout_card, container, false);
        inits(view);

        setupTabViewPager();

        showProgressDialog(getString(R.string.prog_title_get_time_slots));

        // Hidden 1250 ms after creation, 250 ms after the tabs are built at 1000 ms, so the
        // progress dialog covers the build.
        new Handler().postDelayed(() -> stopProgressDialog(), 1250);

        new Handler().postDelayed(() -> {
                    // The sheet may have been closed in the meantime.
                    if (isAdded()) {
                        progressTimeSlots.setVisibility(View.GONE);
                        initializeTimePickerTabView();
                    }
                }
                , 1000);

        return view;
    }

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private OrderTimesPagerAdapter orderTimesPagerAdapter;
    private ProgressBar progressTimeSlots;

    /**
     * This method init the all resources on the UI
     *
     * @param rootView the view
     */
    private void inits(View rootView) {
        progressTimeSlots = rootView.findViewById(R.id.progress_time_slots);

        tabLayout = rootView.findViewById(R.id.tablayout_order_times);
        viewPager = rootView.findViewById(R.id.view_pager_order_times);

        TextView txtApplyOrderTime = rootView.findViewById(R.id.txt_apply_order_times);
        // The apply button is uppercased only when the brand asks for it.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()){
            txtApplyOrderTime.setAllCaps(true);
        }

        CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), txtApplyOrderTime,
                TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);

        txtApplyOrderTime.setOnClickListener(view -> {
            // Nothing is applied without a selection. The listener receives the choice before the
            // sheet is dismissed.
            if(selectedTimePickerItem != null){
                timePickerFragmentListener.appliedSelectedTime(selectedTimePickerItem);
                dismiss();
            }
            else{
                Toast.makeText(getContext(),"Please select a time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupTabViewPager(){
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                tabTextStyleChange(tab,true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab,false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab,true);
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page is swiped; onTabSelected then sets the
                // same page again.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    private void initializeTimePickerTabView() {
        // Items given through setTimePickerHeaderItems are used as they are, and the listener is
        // not told about them. Only generated items are reported.
        if (timePickerHeaderItems == null) {
            // Decide whether to generate time picker items using "orderAvailableTimes" or "orderHours" as fallback
            if (shouldGenerateAvailableTimes) {
                timePickerHeaderItems = generateTimePickerSections();
            } else {
                timePickerHeaderItems = getTimePickerSections();
            }

            // Passes time picker items to the listener
            if (timePickerFragmentListener != null) {
                timePickerFragmentListener.onTimePickerListItemCreated(timePickerHeaderItems);
            }
           
        }

        for (TimePickerAdaptor.TimePickerHeaderItem tabItem : timePickerHeaderItems) {
            tabLayout.addTab(tabLayout.newTab().setText(CommonUtils.getFormattedText(tabItem.itemTitle)));
        }
        // Custom tab views must be installed after all tabs are added. tabTextStyleChange only
        // restyles tabs that already have one.
        changeTabFontStyle();
        orderTimesPagerAdapter = new OrderTimesPagerAdapter(getActivity().getSupportFragmentManager(),timePickerHeaderItems,this::onTimeSelection,getLifecycle());
        viewPager.setAdapter(orderTimesPagerAdapter);
        // Runs after setAdapter, because it moves the pager to the tab that holds the persisted
        // selection.
        moveSelectedTab();
    }

    @Override
    public void onTimeSelection(TimePickerAdaptor.TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
        updateSelectedTimeSlot(timePickerItem);
    }

    public void updateSelectedTimeSlot(TimePickerAdaptor.TimePickerItem selectedTimeItem){
        selectedTimePickerItem = selectedTimeItem;
    }

    /**
     * This method move to the persisted selection after generated time picker items
     */
    private void moveSelectedTab() {
        if (selectedTimePickerItem != null) {
            int selectedTabPosition = 0;
            for (TimePickerAdaptor.TimePickerHeaderItem item : timePickerHeaderItems) {
                for (TimePickerAdaptor.TimePickerItem timePickerItem : item.timePickerItems) {
                    // Matched by display title, which holds both day and time. An equal slot from
                    // a newly generated list is found even though it is a different object. The
                    // group index equals the tab index, because one tab is added per group.
                    if (timePickerItem.displayTitle.equals(selectedTimePickerItem.displayTitle)) {
                        // new item is found now move to the relevant group tab
                        selectTab(selectedTabPosition);
                        break;
                    }
                }
                selectedTabPosition++;
            }
        }
    }

    private void selectTab(int position){
        // Posted rather than run directly, so it executes after the current pass that attached the
        // adapter.
        new Handler().postDelayed(() -> {
            viewPager.setCurrentItem(position);
            tabLayout.setScrollPosition(position, 0, true);
        }, 10);
    }

    public void setTimePickerHeaderItems(List<TimePickerAdaptor.TimePickerHeaderItem> itemList) {
        timePickerHeaderItems = itemList;
    }

    /**
     * This method init the Map of order available times. The order available times should be in yyyy-MM-dd -> { "10:00:00", "10:15:00", "10:30:00", "10:45:00", "11:00:00" ... }
     */
    public void setOrderAvailableTimes(Map<String, String[]> orderAvailableTimes) {
        this.orderAvailableTimes = orderAvailableTimes;
        // Switches generation from order hours to this map. Each value holds HH:mm:ss times for
        // its yyyy-MM-dd key.
        this.shouldGenerateAvailableTimes = false;
    }

    /**
     * This method will initialize and set up TimePickerAdaptor for the listview
     */
    private void initializeTimePickerListView() {
        if (timePickerHeaderItems == null) {
            // Decide whether to generate time picker items using "orderAvailableTimes" or "orderHours" as fallback
            if (shouldGenerateAvailableTimes) {
                timePickerHeaderItems = generateTimePickerSections();
            } else {
                timePickerHeaderItems = getTimePickerSections();
            }

            // Passes time picker items to the listener
            if (timePickerFragmentListener != null) {
                timePickerFragmentListener.onTimePickerListItemCreated(timePickerHeaderItems);
            }
        }

        timePickerAdaptor = new TimePickerAdaptor(getActivity().getApplicationContext(), timePickerHeaderItems);

        // Set previously selected time picker item to expand the relevant group
        timePickerAdaptor.setSelectedTimePickerItem(selectedTimePickerItem);

        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(timePickerAdaptor);
        timePickerFloatingGroupExpandableListView.setAdapter(wrapperAdapter);

        // Expand the group if there is only one group
        if (wrapperAdapter.getGroupCount() == 1) {
            timePickerFloatingGroupExpandableListView.expandGroup(0);
        }

        // If there is a previously selected time picker item then find and expand relevant groups to show the selection
        if (selectedTimePickerItem != null) {
            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                TimePickerAdaptor.TimePickerHeaderItem headerItem = (TimePickerAdaptor.TimePickerHeaderItem) wrapperAdapter.getGroup(i);
                if (headerItem != null) {
                    for (TimePickerAdaptor.TimePickerItem item : headerItem.timePickerItems) {
                        if (selectedTimePickerItem.equals(item)) {
                            // new item is found now expand relevant group
                            timePickerFloatingGroupExpandableListView.expandGroup(i);
                            break;
                        }
                    }
                }
            }
        }

        // This section handles selection and time picker item
        timePickerFloatingGroupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectedTimePickerItem = timePickerAdaptor.getChild(groupPosition, childPosition);
                dismiss();
                return true;
            }
        });
    }

    /**
     * This method builds "time picker items" using "order available times", "calendar day" and "day key" to the relevant each time picker group
     *
     * @param day   Calendar representing the day
     * @param times available time range array of the day
     * @return List of TimePickerAdaptor.TimePickerItem
     */
    private List<TimePickerAdaptor.TimePickerItem> getTimePickerItems(Calendar day, String dayKey, String[] times) {
        List<TimePickerAdaptor.TimePickerItem> timePickerItems = new ArrayList<>();

        // Add "As Soon As Possible" for the first time slot
        if (isToday(day) && isAsapSupported) {
            TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
            // A null itemDate marks the ASAP entry. It is listed first, and only for today's
            // section.
            item.itemDate = null;
            item.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
            item.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
            timePickerItems.add(item);
        }

        // If you need to show "time slots" then this method will use "orderAvailableTimes" otherwise it will skip this step
        if (isShowTimeSlots) {
            for (String time : times) {
                TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
                // Day key and time join as yyyy-MM-dd'T'HH:mm:ss, the pattern getDate parses. A
                // key or time in another shape falls back to the current moment.
                Calendar calendarWithTime = getDate(dayKey + "T" + time);
                item.itemDate = calendarWithTime;

                // When both settings are on, the uppercase setting wins over the lowercase one.
                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    item.itemTitle = getItemTitle(calendarWithTime).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    item.itemTitle = getItemTitle(calendarWithTime).toLowerCase();
                } else {
                    item.itemTitle = getItemTitle(calendarWithTime);
                }

                item.displayTitle = getItemDisplayTitle(calendarWithTime, (AppCompatActivity) getActivity());

                timePickerItems.add(item);
            }
        }

        return timePickerItems;
    }

    /**
     * This method builds "time picker sections" using "order available times" which get initialized by "set" method
     *
     * @return List of TimePickerAdaptor.TimePickerHeaderItem
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> getTimePickerSections() {
        // Builds "time picker sections" using "order available times" which get initialized by "set" method
        List<TimePickerAdaptor.TimePickerHeaderItem> sections = new ArrayList<>();
        // Sections follow the key order of the given map, so the days appear in whatever order
        // that map iterates.
        Iterator<String> iterator = orderAvailableTimes.keySet().iterator();

        boolean hasToday = false;
        while (iterator.hasNext()) {
            String dayKey = iterator.next();
            Calendar day = getDay(dayKey);

            TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem = new TimePickerAdaptor.TimePickerHeaderItem();
            if (isToday(day)) {
                timePickerHeaderItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
                hasToday = true;
            } else {
                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    timePickerHeaderItem.itemTitle = formatHeaderTitle(day).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    timePickerHeaderItem.itemTitle = formatHeaderTitle(day).toLowerCase();
                } else {
                    timePickerHeaderItem.itemTitle =formatHeaderTitle(day);
                }
            }

            List<TimePickerAdaptor.TimePickerItem> timePickerItems = getTimePickerItems(day, dayKey, orderAvailableTimes.get(dayKey));

            timePickerHeaderItem.timePickerItems = timePickerItems;
            sections.add(timePickerHeaderItem);

            // Removes unwanted values if there is no today item
            if (!AppConfigs.isFutureDates()) {
                if (!hasToday) {
                    sections.remove(timePickerHeaderItem);
                } else {
                    hasToday = false;
                }
            }
        }

        // An empty result shows an error whose OK leaves the screen. Any order type other than
        // pickup gets the delivery message.
        if (sections.size() == 0) {
            if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_delivery_not_available_error_message));
            }
        }

        return sections;
    }

    /**
     * This method helps to identify whether the date is today or not
     *
     * @param date Calendar
     * @return boolean
     */
    public static boolean isToday(Calendar date) {
        // Calendar.equals also compares time zone and calendar settings. After the time fields are
        // cleared, this matches only a date in the same zone, set up like Calendar.getInstance. A
        // null date gives false.
        Calendar originalToday = Calendar.getInstance();
        // Resets all possible values up to millisecond for the today date
        originalToday.set(Calendar.HOUR_OF_DAY, 0);
        originalToday.set(Calendar.MINUTE, 0);
        originalToday.set(Calendar.SECOND, 0);
        originalToday.set(Calendar.MILLISECOND, 0);

        if (date != null) {
            // Cloned so the caller's calendar keeps its time of day.
            Calendar clonedDate = (Calendar) date.clone();
            // Resets all possible values up to millisecond for the cloned date
            clonedDate.set(Calendar.HOUR_OF_DAY, 0);
            clonedDate.set(Calendar.MINUTE, 0);
            clonedDate.set(Calendar.SECOND, 0);
            clonedDate.set(Calendar.MILLISECOND, 0);

            return clonedDate.equals(originalToday);
        } else {
            return false;
        }
    }

    public static boolean isTomorrow(Calendar date) {
        Calendar originalToday = Calendar.getInstance();
        // Resets all possible values up to millisecond for the today date
        originalToday.set(Calendar.HOUR_OF_DAY, 0);
        originalToday.set(Calendar.MINUTE, 0);
        originalToday.set(Calendar.SECOND, 0);
        originalToday.set(Calendar.MILLISECOND, 0);
        //set the day to Tomorrow
        originalToday.add(Calendar.DAY_OF_MONTH, 1);

        if (date != null) {
            Calendar clonedDate = (Calendar) date.clone();
            // Resets all possible values up to millisecond for the cloned date
            clonedDate.set(Calendar.HOUR_OF_DAY, 0);
            clonedDate.set(Calendar.MINUTE, 0);
            clonedDate.set(Calendar.SECOND, 0);
            clonedDate.set(Calendar.MILLISECOND, 0);

            return clonedDate.equals(originalToday);
        }
        return false;
    }

    /**
     * This method build expandable list view header title
     *
     * @param day Calendar
     * @return String
     */
    private String formatHeaderTitle(Calendar day) {
        String eventDayText;
        if(isTomorrow(day)) {
            eventDayText = getResources().getString(R.string.time_picker_item_title_tomorrow_text);
        }else{
            // The weekday name uses CommonUtils.getLocale, while the date part below uses the
            // default locale.
            eventDayText =  StringUtils.capitalize(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, CommonUtils.getLocale()));
        }

        // "M/dd" leaves the month unpadded and always writes the day with two digits.
        SimpleDateFormat dateFormatList = new SimpleDateFormat("M/dd", Locale.getDefault());

        return eventDayText + ", " + dateFormatList.format(day.getTime());
    }


    /**
     * This method builds "time picker items" using "order hours", "calendar day", "process time" and "availability interval" to the relevant time picker group
     *
     * @param day                      Calendar representing the day
     * @param orderHours               {@link OrderHours} entity represent the ordering hours of the day
     * @param processTime              int process time
     * @param availabilityTimeInterval int representing the time interval of the time picker items
     * @return List of TimePickerAdaptor.TimePickerItem
     */
    private List<TimePickerAdaptor.TimePickerItem> getTimePickerItems(Calendar day, OrderHours orderHours, int processTime, int availabilityTimeInterval, String firstAvailableTime) {
        List<TimePickerAdaptor.TimePickerItem> timePickerItems = new ArrayList<>();

        // Represents opening time of the given day
        Calendar startingHour = getDateTime(day, orderHours.getStartTime());
        // Represents closing time of the given day
        Calendar endingHour = getDateTime(day, orderHours.getEndTime());

        // Represent the first available time slot, firstAvailableTime is the given first available time otherwise starting hour is the first available time
        Calendar firstAvailableSlot = null;
        if (firstAvailableTime != null) {
            firstAvailableSlot = getDate(firstAvailableTime);
        } else {
            firstAvailableSlot = (Calendar) startingHour.clone();
        }

        // Represents the current time which will increase the value over the iteration by adding interval
        Calendar currentTime = null;

        // Today starts at the first available slot as given, with no process time added. Other
        // days start at opening time plus processTime.
        if (isToday(day)) {
            currentTime = (Calendar) firstAvailableSlot.clone();

            if (isAsapSupported) {
                TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
                // A null itemDate marks the ASAP entry, listed ahead of today's timed slots.
                item.itemDate = null;
                item.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                item.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItems.add(item);
            }

        } else {
            currentTime = (Calendar) startingHour.clone();
            //If not today add processTime to the opening time
            currentTime.add(Calendar.MINUTE, processTime);
        }

        //show the time slots based on the flag value
        if (isShowTimeSlots) {
            // Strict less-than leaves out a slot equal to closing time. Example: opening 10:00:00,
            // closing 12:00:00, processTime 30 and interval 30 give 10:30, 11:00 and 11:30 on a
            // day other than today.
            while (currentTime.compareTo(endingHour) < 0) {
                TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
                item.itemDate = (Calendar) currentTime.clone();

                // When both settings are on, the uppercase setting wins over the lowercase one.
                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    item.itemTitle = getItemTitle(currentTime).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    item.itemTitle = getItemTitle(currentTime).toLowerCase();
                } else {
                    item.itemTitle = getItemTitle(currentTime);
                }
                item.displayTitle = getItemDisplayTitle(currentTime, (AppCompatActivity) getActivity());

                timePickerItems.add(item);
                currentTime.add(Calendar.MINUTE, availabilityTimeInterval);
            }
        }

        return timePickerItems;
    }

    /**
     * This method builds display title of the expandable list view child for a given time
     *
     * @param time Calendar
     * @return String
     */
    public static String getItemDisplayTitle(Calendar time, AppCompatActivity activity) {
        CharSequence formattedDate;
        SimpleDateFormat dateFormatList = new SimpleDateFormat("M/dd, h:mm aa", Locale.getDefault());
        String dayOfWeek = StringUtils.capitalize(time.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, CommonUtils.getLocale()));

        // Without an activity the today and tomorrow labels can't be read, so every date gets its
        // weekday name.
        if (isToday(time) && activity != null) {
            String today = activity.getResources().getString(R.string.time_picker_item_title_today_text);
            formattedDate = today + ", " + dateFormatList.format(time.getTime());
        } else if(isTomorrow(time) && activity != null){
            String tomorrow = activity.getResources().getString(R.string.time_picker_item_title_tomorrow_text);
            formattedDate = tomorrow + ", " + dateFormatList.format(time.getTime());
        } else {
            formattedDate = dayOfWeek + ", " + dateFormatList.format(time.getTime());
        }
        return formattedDate.toString();
    }

    /**
     * This method builds title of the expandable list view child for a given time
     *
     * @param time Calendar
     * @return String
     */
    public String getItemTitle(Calendar time) {
        // "h:mm aa" gives 12-hour time with the default locale's day-half marker, e.g. 13:30
        // becomes 1:30 followed by the afternoon marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        return dateFormat.format(time.getTime());
    }

    /**
     * This method builds a calendar date
     *
     * @param date String date
     * @return Calendar
     */
    public Calendar getDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date parsedDate = null;
        try {
            // On a parse failure the exception is only printed, and the calendar keeps the current
            // date and time.
            parsedDate = dateFormat.parse(date);
            calendar.setTime(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * This method builds a calendar date time
     *
     * @param day Calendar
     * @param startTime String of start time
     * @return Calendar
     */
    public Calendar getDateTime(Calendar day, String startTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date parsedDate = null;

        try {
            // Only hour, minute and second come from startTime; year, month and day are copied
            // from day. A parse failure leaves the current date and time.
            parsedDate = dateFormat.parse(startTime);
            calendar.setTime(parsedDate);
            calendar.set(Calendar.YEAR, day.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, day.get(Calendar.MONTH));
            calendar.set(Calendar.DATE, day.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * This method return {@link OrderHours} of a give calendar day
     *
     * @param day calendar day
     * @return {@link OrderHours}
     */
    private OrderHours getOrderHours(Calendar day) {
        if (!isOffDay(day)) {
            // Day names use the default locale and are matched ignoring case, so getDayOfWeek
            // values must be spelled in the device language. Off days and unmatched days give
            // null, and the caller then skips that day. orderHours must be set before sections are
            // generated.
            String dayName = day.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault());
            for (OrderHours orderHours : orderHours) {
                if (orderHours.getDayOfWeek().equalsIgnoreCase(dayName)) {
                    return orderHours;
                }
            }
        }
        return null;
    }

    /**
     * This method check whether a given calendar day is an off day or not
     *
     * @param day Calendar
     * @return boolean
     */
    private boolean isOffDay(Calendar day) {
        // Compared against getDay results, which are at midnight, so the time part is cleared here
        // too. offDays must be set as yyyy-MM-dd strings before sections are generated.
        Calendar dayWithoutTime = (Calendar) day.clone();
        // Resets all possible values up to millisecond
        dayWithoutTime.set(Calendar.HOUR_OF_DAY, 0);
        dayWithoutTime.set(Calendar.MINUTE, 0);
        dayWithoutTime.set(Calendar.SECOND, 0);
        dayWithoutTime.set(Calendar.MILLISECOND, 0);

        for (String dateString : offDays) {
            Calendar offDay = getDay(dateString);
            if (offDay.equals(dayWithoutTime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method returns calendar entity representing a date which ignore time
     *
     * @param dateString String date
     * @return Calendar
     */
    private Calendar getDay(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date parsedDate = null;
        try {
            // A parse failure leaves today's date. The time is cleared to midnight either way, so
            // the result compares equal to other midnight calendars in isOffDay.
            parsedDate = dateFormat.parse(dateString);
            calendar.setTime(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * This method filters out all the items except "Today" time slots
     * @param timePickerHeaderItemList items set which need to be filtered
     */
    private void filterTodayTimesOnly(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItemList){
        for (TimePickerAdaptor.TimePickerHeaderItem item : timePickerHeaderItemList) {
            if (item.itemTitle.equals(getActivity().getResources().getString(R.string.time_picker_item_title_today_text))){
                timePickerHeaderItemList.clear();
                timePickerHeaderItemList.add(item);
                break;
            }
        }
    }

    protected void showProgressDialog(String title) {
        if (customProgress == null) {
            customProgress = CustomProgressDialog.getInstance();
        }
        customProgress.showProgress(getActivity(), title);
    }

    /**
     * Used to stop progress dialog - ensure to have only one progress dialog
     */
    protected void stopProgressDialog() {
        if (customProgress != null) {
            customProgress.hideProgress();
            // Cleared so the next showProgressDialog fetches an instance again, and a second stop
            // does nothing.
            customProgress = null;
        }
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to full width and height each time it resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    /**
     * This method generates time picker items using "first available time" (optional) and the order hours
     * and return {@link List<TimePickerAdaptor.TimePickerHeaderItem>} as a result.
     *
     * @return List<TimePickerAdaptor.TimePickerHeaderItem>
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> generateTimePickerSections() {
        List<TimePickerAdaptor.TimePickerHeaderItem> sections = new ArrayList<>();

        Calendar today = Calendar.getInstance();
        Calendar firstAvailableDate = firstAvailableTime != null ? getDate(firstAvailableTime) : (Calendar) today.clone();
        // If the first available time falls today, iteration starts from now. If it falls on a
        // later day, the days before it are skipped and iteration starts on that day.
        Calendar currentDate = isToday(firstAvailableDate) ? (Calendar) today.clone() : (Calendar) firstAvailableDate.clone();

        boolean hasToday = false;
        // Lets build sections for next 7 days that have order hours
        int diff = 0;
        // diff counts only days that have order hours, so the loop looks past off days and closed
        // weekdays until seven open days are found, not seven calendar days, within a year. With
        // future dates off, a day whose section is removed still counts toward the seven.
        int daysLookedAt = 0;
        while (diff < 7 && daysLookedAt++ < 366) {
            OrderHours orderHours = getOrderHours(currentDate);
            if (orderHours != null) {
                TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem = new TimePickerAdaptor.TimePickerHeaderItem();
                if (isToday(currentDate)) {
                    timePickerHeaderItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
                    hasToday = true;
                } else {
                    if (CommonUtils.isUpperCaseTitlesEnabled()) {
                        timePickerHeaderItem.itemTitle = formatHeaderTitle(currentDate).toUpperCase();
                    } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                        timePickerHeaderItem.itemTitle = formatHeaderTitle(currentDate).toLowerCase();
                    } else {
                        timePickerHeaderItem.itemTitle = formatHeaderTitle(currentDate);
                    }
                }

                List<TimePickerAdaptor.TimePickerItem> timePickerItems = getTimePickerItems(currentDate, orderHours, processTime, availabilityInterval, firstAvailableTime);
                timePickerHeaderItem.timePickerItems = timePickerItems;
                sections.add(timePickerHeaderItem);

                diff++;
                // Removes unwanted values if there is no today item
                if (!AppConfigs.isFutureDates()) {
                    if (!hasToday) {
                        sections.remove(timePickerHeaderItem);
                    } else {
                        hasToday = false;
                    }
                }
            }

            // Move to next day
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        // An empty result shows an error whose OK leaves the screen. Any order type other than
        // pickup gets the delivery message.
        if (sections.size() == 0) {
            if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_delivery_not_available_error_message));
            }
        }

        return sections;
    }

    private void tabTextStyleChange(TabLayout.Tab tab, boolean isSelected) {
        TextView customView = (TextView) tab.getCustomView();
        if (customView != null) {
            if (isSelected) {
                CommonUtils.setTextViewStyle(getActivity(), customView, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                customView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_item_selected_color));
                tabLayout.getTabAt(tab.getPosition()).setCustomView(customView);
            } else {
                CommonUtils.setTextViewStyle(getActivity(), customView, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                customView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_item_deselected_color));
                tabLayout.getTabAt(tab.getPosition()).setCustomView(customView);
            }
        }
    }

    private void changeTabFontStyle(){
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //noinspection ConstantConditions
            TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
            // Tabs are uppercased only when the brand asks for it; otherwise the text keeps its
            // own case.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase()) {
                tab.setAllCaps(true);
            }
            CommonUtils.setTextViewStyle(getActivity(), tab, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
            tab.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_item_deselected_color));
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
        }
    }

    /**
     * A dynamic interface that to listen for the calling fragment of {@link TimePickerFragment}
     */
    public interface TimePickerFragmentListener {
        void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems);

        void appliedSelectedTime(TimePickerAdaptor.TimePickerItem item);

        /**
         * Implementation for back button click
         */
        void onBackPressed();
    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType alertDialogType) {
            switch (alertDialogType) {
                case CUSTOM_ERROR:
                    switch (buttonEvent) {
                        case OK:
                            // OK on the no-times error leaves the screen through the activity's
                            // back handling.
                            getActivity().onBackPressed();
                            break;
                        default:
                            break;
                    }
                // The inner switch falls through to here, which does nothing more.
                default:
                    break;
            }
        }
    };
}
