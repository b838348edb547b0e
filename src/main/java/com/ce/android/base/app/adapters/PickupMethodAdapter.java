/*
 * Shows the store's order methods in a RecyclerView with a tick on the selected one. Binding
 * records which row is selected. A tap on another row clears every method's flag, sets the tapped
 * one and redraws the list. Every tap, including one on the already selected row, is reported to
 * the selection listener.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.interfaces.IPickupMethodSelection;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.domain.stores.OrderMethods;

import java.util.List;

/**
 * Single-choice list of pickup methods. The choice lives in each method's selected flag.
 */
public class PickupMethodAdapter extends RecyclerView.Adapter<PickupMethodAdapter.ViewHolder> {

    private final List<OrderMethods> orderMethods;
    private final IPickupMethodSelection iSelection;
    /**
     * Position of the last bound row whose method was flagged selected; itemClickEvent compares
     * taps against it.
     */
    private int selectedId;

    public PickupMethodAdapter(List<OrderMethods> orderMethods, IPickupMethodSelection iSelection) {
        this.orderMethods = orderMethods;
        this.iSelection = iSelection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pickup_method_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OrderMethods orderMethod = orderMethods.get(position);
        holder.txtMethodName.setText(CommonUtils.getFormattedText(orderMethod.getTitle()));
        // The drawn tick comes only from the model flag, so recycled holders always show the
        // current state.
        if (orderMethod.isSelected()) {
            selectedId = position;
            holder.imgSelection.setImageResource(R.drawable.round_tick_checked);
        } else {
            holder.imgSelection.setImageResource(R.drawable.round_tick_uncheck);
        }
        // The captured position is the one at bind time; notifyDataSetChanged rebinds every row,
        // so the captured positions stay current after a change.
        holder.itemView.setOnClickListener(view -> itemClickEvent(position));
    }

    private void itemClickEvent(int position) {
        // A tap on the row already selected skips the reset and redraw but still reaches the
        // listener below.
        if (selectedId != position) {
            // Every row is cleared, also one not bound yet.
            for (OrderMethods orderMethod : orderMethods) {
                orderMethod.setSelected(false);
            }
            orderMethods.get(position).setSelected(true);
            notifyDataSetChanged();
        }
        iSelection.onClickAction(position);
    }

    @Override
    public int getItemCount() {
        return orderMethods.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMethodName;
        public ImageView imgSelection;

        public ViewHolder(View itemView) {
            super(itemView);
            txtMethodName = itemView.findViewById(R.id.txt_pickup_method_name);
            imgSelection = itemView.findViewById(R.id.img_pickup_method_selection);
        }
    }
}
