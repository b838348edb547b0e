/*
 * Lists address options as single-choice rows, using the same row layout as the order option list,
 * with each address line and a tick. Selection is stored in each AddressOption's flag, so clicks
 * change the given list in place. Binding records the selected row in selectedId. itemClickEvent
 * moves the flag and reports the index to IPickupMethodSelection. Unlike the order option list,
 * the callback here fires only when itemClickEvent's condition lets the click through.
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
import com.ce.sdk.domain.addresses.AddressOption;

import java.util.List;

public class DeliveryWheretoAdapter extends RecyclerView.Adapter<DeliveryWheretoAdapter.ViewHolder> {

    private final List<AddressOption> addressList;
    private final IPickupMethodSelection iSelection;
    /**
     * Starts at 0 and changes only when a selected row is bound. Until then, a click on any row
     * passes the check in itemClickEvent.
     */
    private int selectedId;

    public DeliveryWheretoAdapter(List<AddressOption> addressList,
                                  IPickupMethodSelection iSelection) {
        this.addressList = addressList;
        this.iSelection = iSelection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickup_method_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AddressOption addressOption = addressList.get(position);
        holder.txtMethodName.setText(CommonUtils.getFormattedText(addressOption.getAddressLine()));

        // Both branches set the tick, so a recycled row drops the previous address's state.
        if (addressOption.isSelected()) {
            selectedId = position;
            holder.imgSelection.setImageResource(R.drawable.round_tick_checked);
        } else {
            holder.imgSelection.setImageResource(R.drawable.round_tick_uncheck);
        }

        // Each row's click captures its bind-time position. The full rebind after each accepted
        // click keeps every row's index current.
        holder.itemView.setOnClickListener(view -> itemClickEvent(position));
    }

    private void itemClickEvent(int position) {
        // Acts when a different row is clicked, and on any click while the recorded index is 0.
        // With row 2 selected, clicking row 2 does nothing and fires no callback. Otherwise the
        // click clears every row, also one not bound yet, selects the clicked row, rebinds and
        // fires the callback.
        if (selectedId != position || selectedId==0) {
            for (AddressOption addressOption : addressList) {
                addressOption.setSelected(false);
            }
            addressList.get(position).setSelected(true);
            notifyDataSetChanged();
            iSelection.onClickAction(position);
        }
    }

    @Override
    public int getItemCount() {
        return addressList.size();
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
