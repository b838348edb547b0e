/*
 * Backs a ViewPager2 with one fragment per order day. Each page fragment gets that day's times and
 * the shared listener directly from the adapter. The page shows them through a TimeSlotsAdapter.
 * The selected time is kept in the static TimePickerFragment.selectedTimePickerItem rather than in
 * any page. Each page reads it when its view is built and again on every resume.
 */
package com.ce.android.base.app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.TimePickerFragment;

import java.util.List;

/**
 * One page per order day; each page lists that day's times.
 */
public class OrderTimesPagerAdapter extends FragmentStateAdapter {

    /**
     * One header per page, so the page count and each page's position follow this list's order.
     */
    private final List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems;
    private final TimeSlotsAdapter.TimeSlotsListener timeSlotsListener;

    /**
     * The lifecycle passed to FragmentStateAdapter decides when pages are created and destroyed
     * along with the host.
     */
    public OrderTimesPagerAdapter(FragmentManager fragmentManager, List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems,
                                  TimeSlotsAdapter.TimeSlotsListener timeSlotsListener, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.timePickerHeaderItems = timePickerHeaderItems;
        this.timeSlotsListener = timeSlotsListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The outer class may set the nested fragment's private fields directly, so the day's
        // items and listener are handed over here with no arguments bundle.
        OrderTimesPageFragment fragment = new OrderTimesPageFragment();
        fragment.timePickerItems = timePickerHeaderItems.get(position).timePickerItems;
        fragment.timeSlotsListener = timeSlotsListener;
        return fragment;
    }

    @Override
    public int getItemCount() {
        return timePickerHeaderItems.size();
    }

    /**
     * The times of one day. The shared selection is marked whenever the page comes to the front,
     * so a time chosen on another day's page is no longer marked here.
     */
    public static class OrderTimesPageFragment extends Fragment {

        /**
         * Set by createFragment before the view is created; onCreateView builds the list from it.
         */
        private List<TimePickerAdaptor.TimePickerItem> timePickerItems;
        private TimeSlotsAdapter.TimeSlotsListener timeSlotsListener;
        private TimeSlotsAdapter timeSlotsAdapter;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.order_times_page, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view_time_slots);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // A new adapter is built each time the view is created, and it is marked at once from
            // the shared selection.
            timeSlotsAdapter = new TimeSlotsAdapter(timePickerItems, timeSlotsListener);
            timeSlotsAdapter.setSelectedTimePickerItem(TimePickerFragment.selectedTimePickerItem);
            recyclerView.setAdapter(timeSlotsAdapter);
            return view;
        }

        /**
         * Runs when the page becomes current in the pager, so a time chosen on another page clears
         * this page's mark.
         */
        @Override
        public void onResume() {
            super.onResume();
            timeSlotsAdapter.setSelectedTimePickerItem(TimePickerFragment.selectedTimePickerItem);
        }
    }
}
