/*
 * Binds a list of menu items into recommendation cards. Each card shows the first display info's
 * title, a price derived from the item's integer price, an image loaded asynchronously, a quantity
 * picker and an add button. onCreateViewHolder inflates a card, whose holder finds and styles its
 * views once, and onBindViewHolder fills it for each position. Both click handlers pass the bound
 * item and the picker's value at tap time to the listener, so the reported quantity is whatever
 * the user has set.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Adaptor class for recommended items tray
 */

public class RecommendationRecyclerAdaptor extends RecyclerView.Adapter<RecommendationRecyclerAdaptor.RecommendationViewHolder> {

    /**
     * Used by the inner view holder to style its text views when each holder is created.
     */
    private final Context context;
    /**
     * Kept as passed in and read by index on every bind, so it also sets the row count.
     */
    private final List<Item> items;
    private final LayoutInflater layoutInflater;
    /**
     * Called for both card taps and add-button taps with no null check, so a listener must be
     * supplied.
     */
    private final RecommendationItemClickListener itemClickListener;

    public RecommendationRecyclerAdaptor(Context context, List<Item> items, RecommendationItemClickListener itemClickListener) {
        // Built once from the context and reused for every card inflated.
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecommendationViewHolder holder, int position) {

        final Item item = items.get(position);
        // Only the first DisplayInfo is used, so each item must carry at least one; get(0) throws
        // on an empty list.
        final DisplayInfo displayInfo = item.getDisplayInfo().get(0);
        //bind data to the view
        holder.itemNameTextView.setText(displayInfo.getTitle());
        //generate the price dynamically
        String price = "";
        // A zero or negative price leaves the empty string, so the card shows no price.
        if (item.getPrice() > 0) {
            // The stored price is divided by 1000: 4500 becomes 4.5, which the "#0.00" pattern
            // renders as "4.50", giving "$4.50".
            double tempPrice = (double) item.getPrice() / 1000;

            price = CommonUtils.getLocale("#0.00").format(tempPrice);

            price = "$" + price;
        }

        //set item price
        holder.itemPriceTextView.setText(price);

        //set item image
        if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0
                && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {
            holder.itemImageView.setTag(holder);//put view holder into image view
            holder.itemImageView.setVisibility(View.INVISIBLE);//first hide the image
            // The URI comes from the first small image. The view stays invisible until one of the
            // callbacks below makes it visible and hides the spinner, on success or on failure.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)),
                    holder.itemImageView, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            holder.itemImageView.setVisibility(View.VISIBLE);//now make it visible after loading image
                            holder.loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // A failed load shows the default image instead.
                            holder.itemImageView.setImageResource(R.drawable.default_image);
                            holder.itemImageView.setVisibility(View.VISIBLE);
                            holder.loadingLayout.setVisibility(View.GONE);
                        }
                    });
        } else {
            // No load will complete on this path, so the spinner is hidden here directly. A load
            // still pending for a recycled row is cancelled.
            ImageLoader.getInstance().cancelDisplayTask(holder.itemImageView);
            holder.itemImageView.setImageResource(R.drawable.default_image);
            holder.loadingLayout.setVisibility(View.GONE);
        }


        //hide quantity picker
        if (AppConfigs.hideQtyPicker()) {
            // The brand setting hides the picker whatever the item allows.
            holder.horizontalNumberPickerLayout.setVisibility(View.GONE);
        } else if (item.getMaxItemSelections() == 1) {
            // An item limited to one selection has nothing to pick, so the picker is hidden.
            holder.horizontalNumberPickerLayout.setVisibility(View.GONE);
        } else {
            holder.horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
        }

        // A maximum of 5 gives the range 1 to 5. A maximum of 0 or 1 falls back to 100, though at
        // 1 the picker is hidden anyway.
        if (item.getMaxItemSelections() > 1) {

            holder.horizontalNumberPicker.setMaxValue(item.getMaxItemSelections());

        } else {

            holder.horizontalNumberPicker.setMaxValue(100);
        }

        holder.horizontalNumberPicker.setMinValue(1);

        // Reset on every bind so a recycled card does not keep the quantity chosen for another
        // item.
        holder.horizontalNumberPicker.setValue(1);

        // The item is captured for this bind, but the quantity is read only when the button is
        // tapped.
        holder.addItemButton.setOnClickListener(v -> {

            itemClickListener.onItemAdd(item, holder.horizontalNumberPicker.getValue());
        });


        holder.rootLayout.setOnClickListener(v -> {

            itemClickListener.onItemClick(item, holder.horizontalNumberPicker.getValue());
        });

    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.recommendation_item, parent, false);

        return new RecommendationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One card per item, with no header or footer rows.
        return items.size();
    }


    /**
     * Not static, so the constructor can reach the adapter's context to style the title, price and
     * button.
     */
    class RecommendationViewHolder extends RecyclerView.ViewHolder {

        MaterialButton addItemButton;
        TextView itemNameTextView, itemPriceTextView;
        CardView rootLayout;
        ProgressBar loadingLayout;
        HorizontalNumberPicker horizontalNumberPicker;
        LinearLayout horizontalNumberPickerLayout;
        ImageView itemImageView;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            itemNameTextView = itemView.findViewById(R.id.item_title_text_view);
            itemPriceTextView = itemView.findViewById(R.id.item_price_text_view);
            addItemButton = itemView.findViewById(R.id.item_add_button);
            loadingLayout = itemView.findViewById(R.id.item_block_progress_bar);
            rootLayout = itemView.findViewById(R.id.item_root_view);

            horizontalNumberPicker = itemView.findViewById(R.id.item_quantity_picker);
            horizontalNumberPickerLayout = itemView.findViewById(R.id.item_quantity_picker_layout);
            itemImageView = itemView.findViewById(R.id.item_image_view);
            CommonUtils.setTextViewStyle(context, addItemButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(context, itemNameTextView, TextViewUtils.TextViewTypes.RECOMMENDATION_ITEM_TITLE);
        }

    }

    /**
     * Both methods get the same arguments; which one runs depends only on whether the add button
     * or the rest of the card was tapped.
     */
    public interface RecommendationItemClickListener {

        /**
         * Called when user clicks on an item.
         *
         * @param item  , item selected
         * @param qty , item quantity to be added. This value used typically in menu add item button
         */
        void onItemClick(Item item, int qty);


        /**
         * Called when user clicks on add button on an item. A quick add button
         *
         * @param item  , item selected
         * @param qty , item quantity to be added. This value used typically in menu add item button
         */
        void onItemAdd(Item item, int qty);
    }
}
