/*
 * Lists order options as single-choice rows, each showing the option name and a tick. The selected
 * flag lives on each OrderOptionsKeys object, so a click changes the list passed in at
 * construction in place. Binding reads the flags and records the selected row in selectedId.
 * Clicks go through itemClickEvent to the IPickupMethodSelection callback with the row index.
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
import com.ce.sdk.domain.stores.OrderOptionsKeys;

import java.util.List;

public class DeliveryOrderOptionAdapter extends RecyclerView.Adapter<DeliveryOrderOptionAdapter.ViewHolder> {

    private final List<OrderOptionsKeys> optionsKeyList;
    private final IPickupMethodSelection iSelection;
    /**
     * Starts at 0 and is updated only when a selected row is bound, so it holds the last selected
     * row bound, not always the current one. If no row is selected it stays 0, so a first click on
     * row 0 skips the flag update but still fires the callback.
     */
    private int selectedId;

    public DeliveryOrderOptionAdapter(List<OrderOptionsKeys> optionsKeyList,
                                      IPickupMethodSelection iSelection) {
        this.optionsKeyList = optionsKeyList;
        this.iSelection = iSelection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pickup_method_item, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OrderOptionsKeys optionsKeys = optionsKeyList.get(position);
        holder.txtMethodName.setText(CommonUtils.getFormattedText(optionsKeys.getOptionName()));

        // Both branches set the tick, so a recycled row never keeps the previous option's state.
        if (optionsKeys.isSelected()) {
            selectedId = position;
            holder.imgSelection.setImageResource(R.drawable.round_tick_checked);
        } else {
            holder.imgSelection.setImageResource(R.drawable.round_tick_uncheck);
        }

        // The click captures the position at bind time. The full rebind after each selection
        // change keeps every row's index current.
        holder.itemView.setOnClickListener(view -> itemClickEvent(position));
    }

    /**
     * Moves the selected flag to the clicked row, clearing every other row, also one not bound
     * yet, and rebinds everything. The callback fires on every click, including a click on the
     * row already selected.
     */
    private void itemClickEvent(int position) {
        if (selectedId != position) {
            for (OrderOptionsKeys optionsKeys : optionsKeyList) {
                optionsKeys.setSelected(false);
            }
            optionsKeyList.get(position).setSelected(true);
            notifyDataSetChanged();
        }

        iSelection.onClickAction(position);
    }

    @Override
    public int getItemCount() {
        return optionsKeyList.size();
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
