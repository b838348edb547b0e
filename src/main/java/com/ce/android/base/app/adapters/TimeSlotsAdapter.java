/*
 * Lists one order day's times in a RecyclerView. It holds its own copy of the selected item and
 * redraws every row when that changes. A tap updates that selection first and then reports the
 * item through TimeSlotsListener. The static bindTimeSlot is also used by TimePickerAdaptor, so
 * both lists draw and match selection alike.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;

import java.util.List;

/**
 * Lists the times of one order day. A tap marks the time and reports it to the listener.
 */
public class TimeSlotsAdapter extends RecyclerView.Adapter<TimeSlotsAdapter.TimeSlotViewHolder> {

    private final List<TimePickerAdaptor.TimePickerItem> timePickerItems;
    private final TimeSlotsListener timeSlotsListener;
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;

    public TimeSlotsAdapter(List<TimePickerAdaptor.TimePickerItem> timePickerItems, TimeSlotsListener timeSlotsListener) {
        this.timePickerItems = timePickerItems;
        this.timeSlotsListener = timeSlotsListener;
    }

    /**
     * Redraws the whole list so only the new item stays marked; null clears every mark.
     */
    public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeSlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeSlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimeSlotViewHolder holder, int position) {
        TimePickerAdaptor.TimePickerItem item = timePickerItems.get(position);
        bindTimeSlot(holder.txtTimeSlot, item, selectedTimePickerItem);
        // The mark is updated before the listener runs, so the listener sees the list already
        // showing the new choice.
        holder.txtTimeSlot.setOnClickListener(view -> {
            setSelectedTimePickerItem(item);
            timeSlotsListener.onTimeSelection(item);
        });
    }

    @Override
    public int getItemCount() {
        return timePickerItems.size();
    }

    /**
     * Shows a time and marks it when it is the selected one. Items are matched by display title,
     * which holds both day and time, so an equal slot from a rebuilt list is marked too.
     */
    static void bindTimeSlot(TextView view, TimePickerAdaptor.TimePickerItem item, TimePickerAdaptor.TimePickerItem selected) {
        boolean isSelected = selected != null && item.displayTitle.equals(selected.displayTitle);
        view.setText(item.itemTitle);
        view.setSelected(isSelected);
        // A background of 0 is fully transparent, so unselected rows show whatever lies behind
        // them.
        view.setBackgroundColor(isSelected ? ContextCompat.getColor(view.getContext(), R.color.time_slot_selected_background) : 0);
        view.setTextColor(ContextCompat.getColor(view.getContext(),
                isSelected ? R.color.time_slot_selected_text : R.color.time_slot_text));
    }

    static class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTimeSlot;

        TimeSlotViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view is the TextView itself, so the holder keeps the cast
            // root.
            txtTimeSlot = (TextView) itemView;
        }
    }

    /**
     * Implemented by the host that stores the chosen time, such as the pager pages' owner.
     */
    public interface TimeSlotsListener {
        void onTimeSelection(TimePickerAdaptor.TimePickerItem timePickerItem);
    }
}
