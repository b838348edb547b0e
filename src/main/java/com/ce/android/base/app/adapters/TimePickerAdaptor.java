/*
 * Feeds an expandable list with order days as groups and their times as children. Group rows show
 * the day title. Child rows are drawn by TimeSlotsAdapter.bindTimeSlot, so the selected time is
 * marked the same way as in the paged time list. The selection is set from outside, and each
 * change redraws the whole list.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ce.android.base.app.R;

import java.util.Calendar;
import java.util.List;

/**
 * Expandable list of order days (groups) and their times (children). The chosen time is marked.
 */
public class TimePickerAdaptor extends BaseExpandableListAdapter {

    private final Context context;
    private final List<TimePickerHeaderItem> timePickerHeaderItems;
    private TimePickerItem selectedTimePickerItem;

    public TimePickerAdaptor(Context context, List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.context = context;
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    /**
     * Redraws every row so the previously marked child loses its mark and the new one gains it;
     * null clears all marks.
     */
    public void setSelectedTimePickerItem(TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return timePickerHeaderItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return timePickerHeaderItems.get(groupPosition).timePickerItems.size();
    }

    @Override
    public TimePickerHeaderItem getGroup(int groupPosition) {
        return timePickerHeaderItems.get(groupPosition);
    }

    @Override
    public TimePickerItem getChild(int groupPosition, int childPosition) {
        return timePickerHeaderItems.get(groupPosition).timePickerItems.get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The child id is the index within its group, so it repeats across groups.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Recycles convertView when given; the group layout's root must be a TextView for the cast to
     * hold.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.time_picker_group_item, parent, false));
        view.setText(getGroup(groupPosition).itemTitle);
        return view;
    }

    /**
     * The child layout is the same time_slot_item used by TimeSlotsAdapter, whose root is a
     * TextView.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.time_slot_item, parent, false));
        TimeSlotsAdapter.bindTimeSlot(view, getChild(groupPosition, childPosition), selectedTimePickerItem);
        return view;
    }

    /**
     * Returning true lets child taps reach the list's child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One order time. A null itemDate is the ASAP entry.
     */
    public static class TimePickerItem {
        /**
         * The time itself; compared nowhere here, since selection matching uses displayTitle.
         */
        public Calendar itemDate;
        /**
         * Text shown in the row.
         */
        public String itemTitle;
        /**
         * Must be non-null, since bindTimeSlot calls equals on it to decide whether a row is
         * selected.
         */
        public String displayTitle;
    }

    /**
     * One order day and its times.
     */
    public static class TimePickerHeaderItem {
        public String itemTitle;
        public List<TimePickerItem> timePickerItems;
    }
}
