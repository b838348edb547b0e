/*
 * Shows stores as cards followed, unless turned off, by one footer row that holds a loading view.
 * getItemCount and getItemViewType agree that the footer is the last position whenever
 * noFooterView is false, and onCreateViewHolder picks the card or loading layout from that type. A
 * card's title, description, image and enabled look come from the store and from brand settings
 * read through the application instance. Stores that accept neither pickup nor delivery are greyed
 * out and ignore taps. Otherwise, taps on the card, info button or call button pass the store held
 * in the view's tag to the listener, together with a button type.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.domain.stores.Store;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class StoresRecyclerViewAdaptor extends RecyclerView.Adapter<StoresRecyclerViewAdaptor.ViewHolder> {

    private final Context context;
    private final List<Store> stores;
    private final StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener;
    /**
     * Read when the footer is created and again on every bind, so a change appears once the footer
     * is next bound.
     */
    private boolean showLoader;
    /**
     * When true, the count and view type drop the footer, so every row is a store.
     */
    private boolean noFooterView;

    /**
     * No inflater is kept; onCreateViewHolder inflates from the parent's context.
     */
    public StoresRecyclerViewAdaptor(Context context, List<Store> stores, StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener) {
        super();
        this.context = context;
        this.stores = stores;
        this.storesRecyclerViewAdaptorListener = storesRecyclerViewAdaptorListener;
    }

    @Override
    public StoresRecyclerViewAdaptor.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // viewType is the value getItemViewType returned for the position.
        switch (viewType) {
            case ViewTypes.TYPE_NORMAL: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.single_store_block_card, parent, false);
                return new StoreViewHolder(view);

            }
            case ViewTypes.TYPE_FOOTER: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading, parent, false);

                if (showLoader) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

                return new LoadingViewHolder(view);
            }
        }

        return null;


    }

    @Override
    public void onBindViewHolder(final StoresRecyclerViewAdaptor.ViewHolder holder, int position) {

        // The holder's type routes the call, so the footer position never reaches
        // initializeStoreItem, where getItem would look past the end of the list.
        if (holder instanceof StoreViewHolder) {

            initializeStoreItem((StoreViewHolder) holder, position);

        }

        if (holder instanceof LoadingViewHolder) {

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            if (showLoader) {
                loadingViewHolder.view.setVisibility(View.VISIBLE);
            } else {
                loadingViewHolder.view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each getItem(position) call here returns the same store from the list.
     */
    private void initializeStoreItem(final StoreViewHolder holder, final int position) {
        // - get element from your dataset at this position and replace the
        // contents of the view with that element
        if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
            holder.storeTitleTextView
                    .setText(CommonUtils.getFormattedText(getItem(position).getDisplayInfo().get(0).getTitle()));
        } else {
            holder.storeTitleTextView.setText(CommonUtils.getFormattedText(getItem(position).getTitle()));
        }

        // Read once because it decides whether the second street line is appended below; it may be
        // null.
        String streetAddressTwo = getItem(position).getAddress().getStreetAddress2();

        // Two brand flags choose among four texts. The short description (from the first
        // DisplayInfo when present, else from the store) or the street address is shown, each
        // either truncated or left whole.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {

                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    holder.storeDescriptionTextView.setText
                            (limitTextViewMaxLength(getItem(position).getDisplayInfo().get(0).getShortDescription()));
                } else {
                    holder.storeDescriptionTextView.setText
                            (limitTextViewMaxLength(getItem(position).getShortDescription()));
                }
            } else {


                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    holder.storeDescriptionTextView.setText(getItem(position).getDisplayInfo().get(0).getShortDescription());
                } else {
                    holder.storeDescriptionTextView.setText(getItem(position).getShortDescription());
                }

            }
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                // For example, "12 Main St" and "Suite 4" become "12 Main St Suite 4"; a null
                // second line leaves just the first.
                if (streetAddressTwo != null) {
                    holder.storeDescriptionTextView.setText
                            (limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1()
                                    + " " + getItem(position).getAddress().getStreetAddress2()));
                } else {
                    holder.storeDescriptionTextView.setText
                            (limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1()));
                }

            } else {

                if (streetAddressTwo != null) {
                    holder.storeDescriptionTextView.setText(getItem(position).getAddress().getStreetAddress1()
                            + " " + getItem(position).getAddress().getStreetAddress2());
                } else {
                    holder.storeDescriptionTextView.setText(getItem(position).getAddress().getStreetAddress1());
                }
            }


        }

        // Each link of the chain is checked before the small image is used; a null or empty image
        // falls to the default below.
        if (getItem(position).getDisplayInfo() != null && getItem(position).getDisplayInfo().size() > 0
                && getItem(position).getDisplayInfo().get(0) != null && getItem(position).getDisplayInfo().get(0).getSmallImage() != null
                && !getItem(position).getDisplayInfo().get(0).getSmallImage().equals("")) {
            // Both callbacks hide the spinner; a failed load also swaps in the default image.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(getItem(position).getDisplayInfo().get(0).getSmallImage())
                    , holder.storeImageView, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            holder.storeImageView.setImageResource(R.drawable.default_image);
                            holder.loadingLayout.setVisibility(View.GONE);
                        }
                    });
        } else {
            // A load still pending for a recycled row is cancelled.
            ImageLoader.getInstance().cancelDisplayTask(holder.storeImageView);
            holder.storeImageView.setImageResource(R.drawable.default_image);
            holder.loadingLayout.setVisibility(View.GONE);
        }

        // The spoken label is the string resource followed by the title, taken from the same
        // source as the visible title.
        if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
            holder.storeImageView.setContentDescription(context.getString(R.string.accessibility_store_list_image)
                    + getItem(position).getDisplayInfo().get(0).getTitle());
        } else {
            holder.storeImageView.setContentDescription(context.getString(R.string.accessibility_store_list_image)
                    + getItem(position).getTitle());
        }

        // A store taking neither pickup nor delivery gets the overlay and grey colours. The else
        // branch must restore the normal colours, because a recycled holder may have been greyed
        // for another store.
        if (!getItem(position).isPickupOrdersAccepted() && !getItem(position).isDeliveryOrdersAccepted()) {
            holder.imageLayoutDisabled.setVisibility(View.VISIBLE);
            holder.storeTitleTextView.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled));
            holder.storeDescriptionTextView.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled));
            holder.infoImageButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled)));
            holder.callImageButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled)));
        } else {
            holder.imageLayoutDisabled.setVisibility(View.GONE);
            holder.storeTitleTextView.setTextColor(context.getResources().getColor(R.color.title_text_color));
            holder.storeDescriptionTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color));
            holder.infoImageButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.info_image_button_color)));
            holder.callImageButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.call_image_button_color)));

        }

        // The store is stored in the tag and read back from the view at tap time; setting it on
        // every bind makes a recycled button report its current store.
        holder.callImageButton.setTag(getItem(position));
        holder.callImageButton.setOnClickListener(v -> {
            Store tagStore = (Store) v.getTag();
            // Taps on a store taking no orders are ignored, and the listener is optional.
            if (tagStore.isPickupOrdersAccepted() || tagStore.isDeliveryOrdersAccepted()) {
                if (storesRecyclerViewAdaptorListener != null)
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_CALL_PHONE, tagStore);
            }
        });
        holder.infoImageButton.setTag(getItem(position));
        holder.infoImageButton.setOnClickListener(v -> {
            Store tagStore = (Store) v.getTag();
            if (tagStore.isPickupOrdersAccepted() || tagStore.isDeliveryOrdersAccepted()) {
                if (storesRecyclerViewAdaptorListener != null)
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, tagStore);
            }
        });

        holder.rootView.setTag(getItem(position));
        holder.rootView.setOnClickListener(v -> {
            Store tagStore = (Store) v.getTag();
            if (tagStore.isPickupOrdersAccepted() || tagStore.isDeliveryOrdersAccepted()) {
                // Card taps report BUTTON_MENU. BUTTON_DIRECTION is not sent by any of the three
                // handlers here.
                if (storesRecyclerViewAdaptorListener != null)
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, tagStore);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With 5 stores this gives 6 rows with the footer and 5 without.
        if (noFooterView) {
            return stores.size();
        }
        return stores.size() + 1;
    }

    /**
     * Valid only for store positions; the footer position lies past the end of the list.
     */
    public Store getItem(int position) {

        return stores.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // With 5 stores and a footer the count is 6, so position 5 is the footer. With
        // noFooterView set, every position is a normal row.
        if (position + 1 == getItemCount() && !noFooterView) {
            return ViewTypes.TYPE_FOOTER;
        } else {
            return ViewTypes.TYPE_NORMAL;
        }
    }

    /**
     * No notify call is made, so already bound rows keep their footer visibility until rebound.
     */
    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    /**
     * Passing true removes the footer row.
     */
    public void setNoFooterView(boolean noFooterView) {
        // Nothing is notified; the new row count is seen when the RecyclerView next asks for it.
        this.noFooterView = noFooterView;
    }

    /**
     * The values only need to differ; getItemViewType returns them and onCreateViewHolder switches
     * on them.
     */
    private static class ViewTypes {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FOOTER = 2;
    }

    /**
     * Styles the loading label once, when the footer holder is created.
     */
    private class LoadingViewHolder extends ViewHolder {

        private LoadingViewHolder(View itemView) {
            super(itemView);
            TextView loadingText = itemView.findViewById(R.id.tv_loading_text);
            CommonUtils.setTextViewStyle(context, loadingText, TextViewUtils.TextViewTypes.LABELS);
        }
    }

    /**
     * Defines member data layout for each row
     */
    class StoreViewHolder extends ViewHolder {

        CardView rootView;
        TextView storeTitleTextView;
        TextView storeDescriptionTextView;
        ImageView storeImageView;
        ImageButton infoImageButton;
        ImageButton callImageButton;
        /**
         * Holds the spinner shown until the store image loads or fails.
         */
        LinearLayout loadingLayout;
        /**
         * Overlay shown over the image of a store that accepts no orders.
         */
        LinearLayout imageLayoutDisabled;

        private StoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.store_block);
            storeTitleTextView = itemView.findViewById(R.id.store_title);
            CommonUtils.setTextViewStyle(context, storeTitleTextView, TextViewUtils.TextViewTypes.STORE_TITLE);
            // Either the brand flag or the app-wide uppercase setting turns on all caps.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled()) {
                storeTitleTextView.setAllCaps(true);
            }
            storeDescriptionTextView = itemView.findViewById(R.id.store_description);
            CommonUtils.setTextViewStyle(context, storeDescriptionTextView, TextViewUtils.TextViewTypes.STORE_CELL_SHORT_DESCRIPTION);
            // When descriptions are limited, the view's own ellipsis is turned off, so the "..."
            // added by limitTextViewMaxLength is the only truncation mark.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                storeDescriptionTextView.setEllipsize(null);
            }
            storeImageView = itemView.findViewById(R.id.store_image);
            infoImageButton = itemView.findViewById(R.id.iv_store_info);
            callImageButton = itemView.findViewById(R.id.iv_call_store);
            loadingLayout = itemView.findViewById(R.id.loading_layout);
            imageLayoutDisabled = itemView.findViewById(R.id.image_layout_disabled);

            // The hidden button is still bound and tagged on every bind; it just cannot be seen.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
                callImageButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Common base for both row types, so the adapter can be typed on one holder class; it keeps
     * the row's root view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public interface StoresRecyclerViewAdaptorListener {

        void onItemClicked(StoreButtonType storeButtonType, Store store);

    }

    /**
     * Enum for defining button types on stores list view
     */
    public enum StoreButtonType {

        BUTTON_DETAIL, BUTTON_DIRECTION, BUTTON_CALL_PHONE, BUTTON_MENU
    }

    /**
     * Cuts the text to the integer resource length and appends "...". With a limit of 20, a
     * 30-character description becomes its first 20 characters plus "...", 23 in all; text at or
     * under the limit is returned unchanged. The argument must not be null, since length() is
     * called on it.
     */
    public String limitTextViewMaxLength(String shortDescription) {
        if (shortDescription.length() > context.getResources().getInteger(R.integer.max_length_short_description_location_list_view)) {
            shortDescription = shortDescription.substring
                    (0, context.getResources().getInteger(R.integer.max_length_short_description_location_list_view)) + "...";
        }
        return shortDescription;
    }
}
