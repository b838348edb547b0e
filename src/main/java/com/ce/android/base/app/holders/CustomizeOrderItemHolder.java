/*
 * Draws and drives one row of a tree of order-item customization options, one holder per tree
 * node, each wrapping a CustomizeOrderItem. createNodeView inflates either a root header or a
 * group/item row. A group that allows one choice (min 0 or 1, max 1) gets its options drawn inline
 * as rows by initializeSingleSelectionView, while other groups show their options as child nodes.
 * Selection state lives in the itemSelected flags of the shared CustomizeOrderItem objects.
 * Check-box changes, option taps and tree toggle callbacks update those flags, expand or collapse
 * nodes, refresh the "(n)" count in the parent header and report to OptionItemSelectedListener.
 * createNodeView must run first, because it sets the item field and the view fields that every
 * later handler reads.
 */
package com.ce.android.base.app.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view holder and also as the listener for its own row's check box. One instance
 * exists per tree node, so the view fields below belong to that node's row only.
 */
public class CustomizeOrderItemHolder extends TreeNode.BaseNodeViewHolder<CustomizeOrderItemHolder.CustomizeOrderItem> implements CompoundButton.OnCheckedChangeListener {

    private final LayoutInflater inflater;
    private ImageView indicatorImageView;
    private final OptionItemSelectedListener optionItemSelectedListener;
    /**
     * The value drawn by this holder, set at the start of createNodeView. Child nodes built in
     * getItemChildNodes wrap the very objects held in this item's customizeOrderSubItems list.
     * Flag changes made by any holder are therefore seen by the parent's header count and by the
     * listener.
     */
    private CustomizeOrderItem customizeOrderItem;
    private final boolean isDialogMode;
    private final boolean isAutoExpandDisabled;
    /**
     * Container that receives the inline option rows of a single-choice group. Its layout id
     * differs between tile and list mode.
     */
    private LinearLayout itemOptionRadioGroup;
    /**
     * Not read by any check in this class, which uses the item's own limits. It is only handed on
     * to the holders created in getItemChildNodes.
     */
    private final int maxItemSelections;
    private LinearLayout loadingLayout;
    private TextView selectableItemCountTextView;
    /**
     * Stays null for root header rows. The null checks in toggle and toggleSelectionMode depend on
     * that.
     */
    private CheckBox itemSelectCheckBox;
    private Button customizeButton;
    /**
     * Child nodes added for the currently chosen inline option, kept so they can be removed when
     * another option is chosen or the option is cleared.
     */
    private List<TreeNode> alreadyAddedChildNodes = null;
    private ImageView groupExpansionIndicator;
    /**
     * Ensures the option rows are inflated only once per holder, even if the code path in
     * createNodeView runs again.
     */
    private boolean isSingleSelectionViewInitialized = false;
    /**
     * Set to false just before a programmatic setChecked, so onCheckedChanged reports the change
     * as not made by the user. onCheckedChanged sets it back to true when it finishes.
     */
    private boolean isCheckBoxItemSelectedByUser = true;
    private final boolean isTileViewEnabled;

    /**
     * The three flags are copied unchanged into every nested holder built by getItemChildNodes, so
     * one tree shares a single display mode.
     */
    public CustomizeOrderItemHolder(Context context, int maxItemSelections, OptionItemSelectedListener optionItemSelectedListener, boolean isDialogMode, boolean isAutoExpandDisabled, boolean isTileViewEnabled) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.maxItemSelections = maxItemSelections;
        this.optionItemSelectedListener = optionItemSelectedListener;
        this.isDialogMode = isDialogMode;
        this.isAutoExpandDisabled = isAutoExpandDisabled;
        this.isTileViewEnabled = isTileViewEnabled;
    }

    /**
     * Selects the option at optionPosition in a single-selection group. It first clears the group
     * and all its options. With shouldAlwaysUnselect everything stays cleared and the sub-options
     * shown are removed, which lets an optional option be toggled off. The listener is told in
     * both cases.
     */
    private void optionItemSelect(CustomizeOrderItem customizeOrderItem, String clickedItem, int optionPosition, boolean isControlledByUser, boolean isFireListerner, boolean shouldAlwaysUnselect) {
        customizeOrderItem.itemSelected = false;
        // Clears the sub-items of the holder's own item. Every caller in this class passes that
        // same object as the parameter, so the group and all its options start out unselected.
        for (CustomizeOrderItem customizeOrderItemTmp : this.customizeOrderItem.customizeOrderSubItems) {
            customizeOrderItemTmp.itemSelected = false;
        }

        if (!shouldAlwaysUnselect) {
            // Marks the option by position first. The loop below then matches the option again by
            // its first title and does the node work for it.
            this.customizeOrderItem.customizeOrderSubItems.get(optionPosition).itemSelected = true;
            for (CustomizeOrderItem customizeOrderItemSub : customizeOrderItem.customizeOrderSubItems) {

                // Matching uses the title of the first displayInfo entry, so with duplicate titles
                // the first match wins. Example: options A, B, C with B clicked. A is cleared at
                // the end of its pass, B is marked and the loop breaks, and C keeps the false set
                // above.
                if ((customizeOrderItemSub.displayInfo.get(0).getTitle()).equals(clickedItem)) { //option got changed

                    // The previous option's sub-option nodes are removed and the node collapsed
                    // before the new option's nodes go in, so only one option's children are ever
                    // attached.
                    if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
                        this.mNode.deleteChildren(alreadyAddedChildNodes);
                        getTreeView().collapseNode(this.mNode);
                    }

                    // Only an option that has its own sub-items gets child nodes. These are built
                    // by the same recursive builder used for nested groups.
                    if (customizeOrderItemSub.customizeOrderSubItems != null && customizeOrderItemSub.customizeOrderSubItems.size() > 0) { //create child nodes
                        List<TreeNode> itemChildNodes = getItemChildNodes(customizeOrderItemSub.customizeOrderSubItems);
                        this.mNode.addChildren(itemChildNodes);
                        alreadyAddedChildNodes = itemChildNodes;
                    }

                    // Expansion happens only for a tap. The preselection made while building rows
                    // adds the child nodes but leaves the node collapsed.
                    if (isControlledByUser) {
                        getTreeView().expandNode(this.mNode);
                    }
                    customizeOrderItemSub.itemSelected = true;
                    customizeOrderItem.itemSelected = true;
                    break;
                }
                customizeOrderItemSub.itemSelected = false;
            }
        } else if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
            // A cleared option takes its sub-options with it.
            this.mNode.deleteChildren(alreadyAddedChildNodes);
            alreadyAddedChildNodes = null;
            getTreeView().collapseNode(this.mNode);
        }
        if (optionItemSelectedListener != null) {
            optionItemSelectedListener.onOptionItemSelected(customizeOrderItem, optionPosition, isFireListerner);
        }
    }

    /**
     * Builds the row for one node. Root values get a header with a +/- indicator and a
     * selection-rule text; every other value gets a row with check box, image, title, price and
     * customize button. For groups, the row then decides between inline option rows and child
     * nodes and may auto-check itself. Ends by auto-expanding level-1, default and mandatory
     * nodes, unless in dialog mode or auto-expand is disabled.
     */
    @Override
    public View createNodeView(TreeNode node, CustomizeOrderItem value) {
        final View view;
        // Must be stored before anything else, since the helpers called below read the field and
        // not the parameter.
        customizeOrderItem = value;

        if (value.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT) {
            view = inflater.inflate(R.layout.customize_order_item_header, null, false);
            indicatorImageView = view.findViewById(R.id.customize_order_header_indicator);
            TextView headerTextView = view.findViewById(R.id.customize_order_header_text);
            // The brand setting from the application instance decides upper-case headers, and it
            // is read again for group and option titles further down.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsHeadersUpperCase()) {
                headerTextView.setAllCaps(true);
            }
            selectableItemCountTextView = view.findViewById(R.id.customize_order_selectable_item_count);
            selectableItemCountTextView.setOnClickListener(null);
            selectableItemCountTextView.setVisibility(View.VISIBLE);
            if (isDialogMode) {
                CommonUtils.setTextViewStyle(context, headerTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
            } else {
                CommonUtils.setTextViewStyle(context, headerTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);
                CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);
            }
            setSelectableItemCount(value);
            // The node keeps this text view so that child holders can refresh the selected count
            // through getmHeaderTextView in onCheckedChanged.
            node.setmHeaderTextView(headerTextView);
            // Example: a header titled Sauces, min 1, with two options selected reads "Sauces*
            // (2)".
            setItemHeaderWthSelectedOptionCount(headerTextView, customizeOrderItem);
        } else {
            if (isTileViewEnabled) {
                view = inflater.inflate(R.layout.customize_order_item_multi_selection_tile_view, null, false);
            } else {
                view = inflater.inflate(R.layout.customize_order_item_multi_selection_list_view, null, false);
            }
            itemSelectCheckBox = view.findViewById(R.id.select_regular_item_check_box);
            // The holder itself handles the check box, so every check, whether by a tap or by
            // setChecked in code, goes through onCheckedChanged.
            itemSelectCheckBox.setOnCheckedChangeListener(this);

            loadingLayout = view.findViewById(R.id.customize_order_loading_layout);
            customizeButton = view.findViewById(R.id.btn_customize);
            CommonUtils.setTextViewStyle(context, customizeButton, TextViewUtils.TextViewTypes.BUTTON_OPTION_CUSTOMIZE);
            customizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (optionItemSelectedListener != null) {
                        // Hands the whole item of this row to the listener. What happens with
                        // nested options is up to the listener.
                        optionItemSelectedListener.openNestedOptions(value);
                    }
                }
            });
            final ImageView itemImageView = view.findViewById(R.id.regular_sub_item_image);
            itemImageView.setClipToOutline(true);
            final FrameLayout imageFrameLayout = view.findViewById(R.id.sub_item_image_frame);
            if (isTileViewEnabled) {
                itemOptionRadioGroup = view.findViewById(R.id.customize_order_item_layout_horizontal);
            } else {
                itemOptionRadioGroup = view.findViewById(R.id.customize_order_item_layout);
            }
            groupExpansionIndicator = view.findViewById(R.id.group_expand_indicator);
            // Out-of-stock rows are disabled and dimmed before the rest of the row is filled.
            // Later setEnabled calls on the same views can still change single views.
            setOutOfStockUi(view, value.isOutOfStock);

            // With no usable displayInfo, the title stays empty and the image branch is skipped
            // entirely, so the loading layout keeps its inflated visibility.
            String displayTitle = "";
            if (value.displayInfo != null && value.displayInfo.size() > 0 && value.displayInfo.get(0) != null) {
                DisplayInfo displayInfo = value.displayInfo.get(0);
                String title = "";
                if (displayInfo.getTitle() != null) {
                    title = displayInfo.getTitle();
                }
                displayTitle = title;

                if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                    // Both listener callbacks return false, so Glide still applies the loaded
                    // image or the error drawable to the view. The callbacks only adjust the
                    // loading and frame visibility.
                    Glide.with(context).load(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0))).error(R.drawable.default_image)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    loadingLayout.setVisibility(View.GONE);
                                    if (isTileViewEnabled) {
                                        // In tile mode, a single-choice group (min 0 or 1, max 1)
                                        // shows no image of its own, because its options are drawn
                                        // as tiles with images. Every other tile row falls back to
                                        // the default image.
                                        if (value.minItemSelections == 0 || value.minItemSelections == 1) {
                                            if (value.maxItemSelections == 1) {
                                                imageFrameLayout.setVisibility(View.GONE);
                                                return false;
                                            }
                                        }
                                        itemImageView.setImageResource(R.drawable.default_image);
                                        imageFrameLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        imageFrameLayout.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loadingLayout.setVisibility(View.GONE);
                                    imageFrameLayout.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(itemImageView);
                } else {
                    // No image URL is handled like a failed load: a hidden frame in list mode, and
                    // the same single-choice rule in tile mode.
                    loadingLayout.setVisibility(View.GONE);
                    if (isTileViewEnabled) {
                        if ((value.minItemSelections == 0 || value.minItemSelections == 1) && value.maxItemSelections == 1) {
                            imageFrameLayout.setVisibility(View.GONE);
                        } else {
                            itemImageView.setImageResource(R.drawable.default_image);
                            imageFrameLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imageFrameLayout.setVisibility(View.GONE);
                    }
                }
            }
            TextView subItemName = view.findViewById(R.id.regular_sub_item_name);
            RelativeLayout customizeItemBorderLayout = view.findViewById(R.id.customize_item_border_view);
            // Group rows are restyled as section headers, with header colour, size and padding
            // overriding the generic title style.
            if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                if (customizeItemBorderLayout != null) {
                    customizeItemBorderLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
                }
                CommonUtils.setTextViewStyle(context, subItemName, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                subItemName.setPadding(0, 0, 0, 0);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsHeadersUpperCase()) {
                    subItemName.setAllCaps(true);
                }
                subItemName.setTextColor(context.getResources().getColor(R.color.customize_option_header_text_color));
                subItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.customize_option_header_text_size));
                // Only list mode shows the selection-rule text on group rows. In tile mode that
                // view is left as inflated.
                if (!isTileViewEnabled) {
                    selectableItemCountTextView = view.findViewById(R.id.customize_order_selectable_item_count);
                    selectableItemCountTextView.setOnClickListener(null);
                    selectableItemCountTextView.setVisibility(View.VISIBLE);
                    if (isDialogMode) {
                        CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                    } else {
                        CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);
                    }
                    setSelectableItemCount(value);
                }
            } else {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsItemsUpperCase()) {
                    subItemName.setAllCaps(true);
                }
                CommonUtils.setTextViewStyle(context, subItemName, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
            }

            TextView subItemPrice = view.findViewById(R.id.regular_sub_item_price);
            CommonUtils.setTextViewStyle(context, subItemPrice, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
            String displayPrice = "";
            // Prices are integers divided by 1000 for display. Example: 2500 becomes 2.5, is
            // formatted with the "#0.00" pattern and prefixed with "+$". A price of 0 shows
            // nothing.
            if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                if (value.price != 0) {
                    double price = ((double) value.price) / 1000;
                    displayPrice = "+$" + CommonUtils.getLocale("#0.00").format(price);
                } else {
                    displayPrice = "";
                }
            } else {
                // A group shows a price only when it is a VIEW_TYPE_GROUP node with a non-zero
                // price and a children list. Groups never show their own check box.
                if (value.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP && value.price != 0 && mNode.getChildren() != null) {
                    double price = ((double) value.price) / 1000;
                    displayPrice = "+$" + CommonUtils.getLocale("#0.00").format(price);
                } else {
                    displayPrice = "";
                }
                itemSelectCheckBox.setVisibility(View.GONE);
            }

            // A minimum above zero marks the title as required with an asterisk.
            String mandatoryItem = "";
            if (value.minItemSelections > 0) {
                mandatoryItem = "*";
            }

            // In list mode a group title gets the header form with its selected count. In tile
            // mode and for items, the plain title plus asterisk is used.
            if (!isTileViewEnabled) {
                if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    node.setmHeaderTextView(subItemName);
                    setItemHeaderWthSelectedOptionCount(subItemName, customizeOrderItem);
                } else {
                    subItemName.setText(displayTitle + mandatoryItem);
                }
            } else {
                subItemName.setText(displayTitle + mandatoryItem);
            }
            subItemPrice.setText(displayPrice);

            if (itemSelectCheckBox != null) {
                itemSelectCheckBox.setContentDescription(displayTitle);
            }

            // Groups take one of three shapes. A single-choice group with options is drawn as
            // inline option rows. Any other group that is the only child of its parent is checked
            // and expanded. All other cases are unchecked.
            if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                if (((value.minItemSelections == 0 || value.minItemSelections == 1) && value.maxItemSelections == 1) && (value.customizeOrderSubItems != null && value.customizeOrderSubItems.size() > 0)) {
                    if (itemSelectCheckBox != null && mNode.getParent().getChildren().size() >= 1) {
                        // Options are rows inside this view rather than child nodes, so child
                        // selection is turned off for this node.
                        mNode.setEnableChildSelection(false);
                        groupExpansionIndicator.setVisibility(View.GONE);
                        if (!isDialogMode && isTileViewEnabled) {
                            // In tile mode outside a dialog, both root layouts are stretched to
                            // full width so the option row container spans the row.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            view.findViewById(R.id.root_layout).setLayoutParams(params);
                            view.findViewById(R.id.root_layout_inner).setLayoutParams(params);
                        }
                        initializeSingleSelectionView();
                        itemSelectCheckBox.setVisibility(View.GONE);
                        // A nested single-choice group below level 2 keeps its own title and price
                        // visible. A sole such group is checked programmatically, with the flag
                        // set so the listener is not told it came from the user, and then
                        // expanded. Shallower groups hide their title, price and border, so only
                        // the option rows show.
                        if (node.getParent().getChildren() != null && node.getParent().getChildren().size() >= 1 && (node.getLevel() > 2 && value.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP && value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP)) {
                            subItemName.setVisibility(View.VISIBLE);
                            subItemPrice.setVisibility(View.VISIBLE);
                            if (node.getParent().getChildren().size() == 1) {
                                isCheckBoxItemSelectedByUser = false;
                                itemSelectCheckBox.setChecked(true);
                                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
                                node.setExpanded(true);
                                groupExpansionIndicator.setVisibility(View.GONE);
                            } else {
                                itemSelectCheckBox.setChecked(false);
                                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
                                node.setExpanded(false);
                            }
                        } else {
                            subItemName.setVisibility(View.GONE);
                            subItemPrice.setVisibility(View.GONE);
                            if (customizeItemBorderLayout != null) {
                                customizeItemBorderLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (itemSelectCheckBox != null) {
                        itemSelectCheckBox.setChecked(false);
                        showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
                    }
                } else {
                    // A group that is not drawn inline and is the only child of its parent is
                    // checked and expanded automatically. The flag set first makes the listener
                    // see it as not done by the user.
                    if (mNode.getParent().getChildren().size() <= 1) {
                        isCheckBoxItemSelectedByUser = false;
                        itemSelectCheckBox.setChecked(true);
                        showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
                        node.setExpanded(true);
                        subItemPrice.setOnClickListener(null);
                    }
                }
            } else {
                // Mandatory items are only disabled and greyed here. Their checked state comes
                // from toggle and toggleSelectionMode.
                if (value.isMandatory) {
                    itemSelectCheckBox.setEnabled(false);
                    subItemName.setTextColor(context.getResources().getColor(R.color.customize_option_item_text_color_disabled));
                    subItemPrice.setTextColor(context.getResources().getColor(R.color.customize_option_item_text_color_disabled));
                }
            }
        }

        // Reads the node's own value, which is the same object as the field set above.
        boolean shouldExpand = ((CustomizeOrderItem) node.getValue()).isDefault || ((CustomizeOrderItem) node.getValue()).isMandatory;

        if (!isDialogMode && !isAutoExpandDisabled) {
            if (node.getLevel() == 1 || shouldExpand) {
                node.setExpanded(true);
            }
        }
        return view;
    }

    /**
     * Sets the rule text under a header. Both single-choice cases (min 1 or 0 with max 1) use the
     * same string. A max of 0 is shown as a limit equal to the number of sub-items. Example: max 0
     * with five sub-items gives the select-up-to text followed by 5, and max 3 gives it followed
     * by 3.
     */
    private void setSelectableItemCount(CustomizeOrderItem customizeOrderItem) {
        if (customizeOrderItem.minItemSelections == 1 && customizeOrderItem.maxItemSelections == 1) {
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(context.getString(R.string.selectable_item_count)));
        } else if (customizeOrderItem.minItemSelections == 0 && customizeOrderItem.maxItemSelections == 1) {
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(context.getString(R.string.selectable_item_count)));
        } else if (customizeOrderItem.maxItemSelections == 0) {
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(context.getString(R.string.select_up_to_text) + " " + customizeOrderItem.customizeOrderSubItems.size()));
        } else {
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(context.getString(R.string.select_up_to_text) + " " + customizeOrderItem.maxItemSelections));
        }
    }

    /**
     * Rewrites a header as title, optional asterisk and the number of direct sub-items whose flag
     * is set. Nested selections are not counted. Does nothing when the view is null or the item
     * has no first title.
     */
    private void setItemHeaderWthSelectedOptionCount(TextView headerTextView, CustomizeOrderItem customizeOrderItem) {
        if (headerTextView != null) {
            if (customizeOrderItem.displayInfo != null && customizeOrderItem.displayInfo.size() > 0) {
                if (customizeOrderItem.displayInfo.get(0).getTitle() != null) {
                    int selectedItemCount = 0;
                    String headerTitle = customizeOrderItem.displayInfo.get(0).getTitle();
                    String mandatoryItem = "";
                    if (customizeOrderItem.minItemSelections > 0) {
                        mandatoryItem = "*";
                    }
                    if (customizeOrderItem.customizeOrderSubItems != null && !customizeOrderItem.customizeOrderSubItems.isEmpty()) {
                        for (int j = 0; j < customizeOrderItem.customizeOrderSubItems.size(); j++) {
                            if (customizeOrderItem.customizeOrderSubItems.get(j).itemSelected) {
                                selectedItemCount++;
                            }
                        }
                    }
                    headerTextView.setText(CommonUtils.getFormattedText(headerTitle + mandatoryItem + " (" + selectedItemCount + ")"));
                }
            }
        }
    }

    /**
     * Builds the inline rows of a single-choice group. It first collects four index-aligned lists
     * (title, price text, image, out-of-stock) from the sub-items, then inflates one row per entry
     * and adds it to the option container at its own index. Each row's tag is its index, which the
     * click handler later uses to find and update its siblings.
     */
    private void initializeSingleSelectionView() {
        if (!isSingleSelectionViewInitialized) {
            isSingleSelectionViewInitialized = true;
            CustomizeOrderItem customizeOrderItem;
            List<String> itemTitles = new ArrayList<>();
            List<String> itemPrices = new ArrayList<>();
            List<String> itemImages = new ArrayList<>();
            List<Boolean> outOfStockFlags = new ArrayList<>();
            // -1 means no row starts checked. If several options are selected, default or
            // mandatory, the last one wins, since the loop overwrites the index. Example: A
            // default, B selected gives 1.
            int selectableChildIndex = -1;
            boolean hasMandatory = false;

            customizeOrderItem = this.customizeOrderItem;
            if (!customizeOrderItem.customizeOrderSubItems.isEmpty()) {
                for (int i = 0; i < customizeOrderItem.customizeOrderSubItems.size(); i++) {
                    CustomizeOrderItem tempCustomizeOrderItem = customizeOrderItem.customizeOrderSubItems.get(i);
                    // Each sub-item must have at least one displayInfo entry; get(0) is read with
                    // no check.
                    itemTitles.add(i, tempCustomizeOrderItem.displayInfo.get(0).getTitle());
                    String subItemPrice = "";
                    if (tempCustomizeOrderItem.price != 0) {
                        double price = ((double) tempCustomizeOrderItem.price) / 1000;
                        subItemPrice = CommonUtils.getLocale("#0.00").format(price);
                    }
                    if (!subItemPrice.isEmpty()) {
                        itemPrices.add(i, "+$" + subItemPrice);
                    } else {
                        itemPrices.add(i, subItemPrice);
                    }

                    if (tempCustomizeOrderItem.displayInfo.get(0).getSmallImage() != null && !tempCustomizeOrderItem.displayInfo.get(0).getSmallImage().isEmpty()) {
                        itemImages.add(i, tempCustomizeOrderItem.displayInfo.get(0).getSmallImage().get(0));
                    } else {
                        // Appending here equals inserting at i, because the list already holds
                        // exactly i entries. The lists stay aligned.
                        itemImages.add(null);
                    }

                    if (tempCustomizeOrderItem.itemSelected || tempCustomizeOrderItem.isDefault || tempCustomizeOrderItem.isMandatory) {
                        selectableChildIndex = i;
                    }

                    // A single mandatory option locks every row of the group, not only its own.
                    if (tempCustomizeOrderItem.isMandatory) {
                        hasMandatory = true;
                    }
                    outOfStockFlags.add(i, tempCustomizeOrderItem.isOutOfStock);
                }
            } else {
                // A group with no options still shows one row, using the "no" string as its title,
                // with no price and no image.
                itemTitles.add(0, context.getResources().getString(R.string.order_customize_text_no));
                itemPrices.add(0, "");
                itemImages.add(0, null);
                outOfStockFlags.add(0, false);
            }

            itemOptionRadioGroup.setVisibility(View.VISIBLE);

            for (int i = 0; i < itemTitles.size(); i++) {
                LinearLayout linearLayout;
                if (isTileViewEnabled) {
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.customize_order_item_single_selection_tile_view, null);
                } else {
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.customize_order_item_single_selection_list_view, null);
                }
                // The row, its check-box wrapper and its customize button all carry the row index.
                // findViewWithTag(k) in the click handler matches these boxed integers by
                // equality.
                linearLayout.setTag(i);

                final CheckBox itemCheckBox = linearLayout.findViewById(R.id.select_item_check_box);
                final View checkBoxWrapper = linearLayout.findViewById(R.id.select_item_check_box_wrapper);
                checkBoxWrapper.setTag(i);

                Button addCustomizeButton = linearLayout.findViewById(R.id.btn_customize);

                addCustomizeButton.setTag(i);
                CommonUtils.setTextViewStyle(context, addCustomizeButton, TextViewUtils.TextViewTypes.BUTTON_OPTION_CUSTOMIZE);

                final TextView subItemName = linearLayout.findViewById(R.id.select_item_text_view);
                subItemName.setText(itemTitles.get(i));
                CommonUtils.setTextViewStyle(context, subItemName, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsItemsUpperCase()) {
                    subItemName.setAllCaps(true);
                }
                setOutOfStockUi(linearLayout, outOfStockFlags.get(i));

                TextView subItemPrice = linearLayout.findViewById(R.id.select_item_price_text_view);
                subItemPrice.setText(itemPrices.get(i));
                CommonUtils.setTextViewStyle(context, subItemPrice, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
                final LinearLayout optionLoadingLayout = linearLayout.findViewById(R.id.customize_order_loading_layout);

                final ImageView itemImageView = linearLayout.findViewById(R.id.select_item_image_view);
                final FrameLayout imageFrameLayout = linearLayout.findViewById(R.id.image_frame);
                itemImageView.setClipToOutline(true);

                // Unlike the group row, an inline option with no image shows the default image in
                // tile mode, and its frame is hidden in list mode.
                if (itemImages.get(i) == null || itemImages.get(i).isEmpty()) {
                    optionLoadingLayout.setVisibility(View.GONE);
                    if (isTileViewEnabled) {
                        itemImageView.setImageResource(R.drawable.default_image);
                        imageFrameLayout.setVisibility(View.VISIBLE);
                    } else {
                        imageFrameLayout.setVisibility(View.GONE);
                    }
                } else {
                    Glide.with(context).load(CommonUtils.generateImageUri(itemImages.get(i))).error(R.drawable.default_image)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    optionLoadingLayout.setVisibility(View.GONE);
                                    if (isTileViewEnabled) {
                                        itemImageView.setImageResource(R.drawable.default_image);
                                        imageFrameLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        imageFrameLayout.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    optionLoadingLayout.setVisibility(View.GONE);
                                    imageFrameLayout.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(itemImageView);

                }

                // The preselected option is checked and passed through optionItemSelect as not
                // user-made and not to be fired. Its sub-option nodes are attached without
                // expanding the node.
                if (i == selectableChildIndex) {
                    itemCheckBox.setChecked(true);
                    optionItemSelect(customizeOrderItem, itemTitles.get(selectableChildIndex), selectableChildIndex, false, false, false);
                    showHideCustomizeButton(selectableChildIndex, addCustomizeButton, true);
                }

                if (hasMandatory) {
                    itemCheckBox.setEnabled(false);
                    // Taps land on the wrapper, so it is locked too.
                    checkBoxWrapper.setEnabled(false);
                }

                checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position comes from the wrapper's tag, not from the closure, so one
                        // handler shape serves every row.
                        int optionPosition = Integer.parseInt(view.getTag().toString());
                        // Walk up to the container that holds all option rows
                        LinearLayout radioGroupLayout = (LinearLayout) view.getParent().getParent().getParent();
                        // Tile layouts nest the option rows two levels deeper, so two more parents
                        // are climbed.
                        if (isTileViewEnabled) {
                            radioGroupLayout = (LinearLayout) radioGroupLayout.getParent().getParent();
                        }
                        // Walks every row by tag from 0 to the child count minus one. This relies
                        // on rows being added at their own index with matching tags.
                        for (int k = 0; k < radioGroupLayout.getChildCount(); k++) {
                            LinearLayout genericLayout = radioGroupLayout.findViewWithTag(k);
                            CheckBox checkBox = genericLayout.findViewById(R.id.select_item_check_box);
                            Button customizeButtonInsideSingleSelection = genericLayout.findViewById(R.id.btn_customize);
                            if (k == optionPosition) {
                                // Tapping the checked option clears it only in an optional group
                                // (min 0, max 1). With min 1 the tap changes nothing, so a
                                // required choice cannot be emptied.
                                if (checkBox.isChecked()) {
                                    if (customizeOrderItem.minItemSelections == 0 && customizeOrderItem.maxItemSelections == 1) {
                                        checkBox.setChecked(false);
                                        optionItemSelect(customizeOrderItem, itemTitles.get(optionPosition), optionPosition, true, true, true);
                                        showHideCustomizeButton(optionPosition, customizeButtonInsideSingleSelection, false);
                                    }
                                } else {
                                    // The model is updated before the box is checked, so the
                                    // listener already sees the new selection. Example: A checked,
                                    // tap C. The loop unchecks A and hides its button, then
                                    // selects option 2 and shows C's button when the tile rule
                                    // allows it.
                                    optionItemSelect(customizeOrderItem, itemTitles.get(optionPosition), optionPosition, true, true, false);
                                    checkBox.setChecked(true);
                                    showHideCustomizeButton(optionPosition, customizeButtonInsideSingleSelection, true);
                                }
                            } else {
                                checkBox.setChecked(false);
                                // The position is ignored when hiding, so passing the tapped row's
                                // index for other rows does no harm.
                                showHideCustomizeButton(optionPosition, customizeButtonInsideSingleSelection, false);
                            }
                        }
                    }
                });

                addCustomizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (optionItemSelectedListener != null) {
                            int position = Integer.parseInt(view.getTag().toString());
                            // Opens the nested options of the option in this row, found by the
                            // button's tag.
                            optionItemSelectedListener.openNestedOptions(customizeOrderItem.customizeOrderSubItems.get(position));
                        }
                    }
                });
                // Adding at index i keeps the child order equal to the tags, which the click
                // handler's loop depends on.
                itemOptionRadioGroup.addView(linearLayout, i);
            }
        }
    }

    /**
     * The passed view must contain the out-of-stock label, and when the item is out of stock it
     * must be a ViewGroup. Every descendant is disabled and the whole view drawn at half opacity.
     * The view itself is not disabled.
     */
    private void setOutOfStockUi(View linearLayout, boolean isOutOfStock) {
        TextView outOfStockTextView = linearLayout.findViewById(R.id.tv_option_out_of_stock_text);
        if (isOutOfStock) {
            disableAllViews((ViewGroup) linearLayout);
            linearLayout.setAlpha(0.5f);
            CommonUtils.setTextViewStyle(context, outOfStockTextView, TextViewUtils.TextViewTypes.LABELS);
            outOfStockTextView.setVisibility(View.VISIBLE);
        } else {
            outOfStockTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first: disables each child, then recurses into child groups, so every descendant view
     * ends disabled.
     */
    private void disableAllViews(ViewGroup layout) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = layout.getChildAt(i);
            view.setEnabled(false);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                disableAllViews(viewGroup);
            }
        }
    }

    /**
     * Shows the customize button only in tile mode and only when there are filtered sub-items to
     * customize. A position of SELECTION_TYPE_MULTI (-1) checks this holder's own item; any other
     * value checks the option at that index. Deselecting always hides the button, and selecting in
     * list mode leaves its visibility as it is.
     */
    private void showHideCustomizeButton(int optionPosition, Button button, boolean isSelected) {
        if (isSelected) {
            if (isTileViewEnabled) {
                if (optionPosition == CustomizeOrderItem.SELECTION_TYPE_MULTI) {
                    if (customizeOrderItem.customizeOrderSubItemsFiltered != null && !customizeOrderItem.customizeOrderSubItemsFiltered.isEmpty()) {
                        button.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (customizeOrderItem.customizeOrderSubItems.get(optionPosition).customizeOrderSubItemsFiltered != null && !customizeOrderItem.customizeOrderSubItems.get(optionPosition).customizeOrderSubItemsFiltered.isEmpty()) {
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Tree expand and collapse callback. It swaps the header icon and, for items with sub-items,
     * syncs the selection. A group row's box is checked on either state and its indicator updated;
     * on expansion, a max-1 group with nothing selected gets its first sub-item selected. Item
     * rows have their box follow the active state.
     */
    @Override
    public void toggle(boolean active) {
        if (indicatorImageView != null) {
            indicatorImageView.setImageResource(active ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);
        }

        if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
            if (active) {
                customizeOrderItem.itemSelected = true;
            }

            if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                if (!mNode.isRoot() && groupExpansionIndicator != null) {
                    if (itemSelectCheckBox != null) {
                        // Marks the next check as programmatic so the listener receives false for
                        // the user flag.
                        isCheckBoxItemSelectedByUser = false;
                        itemSelectCheckBox.setChecked(true);
                    }
                    if (active) {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
                        if (customizeOrderItem.maxItemSelections == 1) {
                            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                                if (getSelectedChildCount(customizeOrderItem) == 0) {
                                    customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;
                                }
                            }
                        }
                    } else {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
                    }
                }
            } else if (itemSelectCheckBox != null) {
                if (active && !itemSelectCheckBox.isChecked()) {
                    isCheckBoxItemSelectedByUser = false;
                    itemSelectCheckBox.setChecked(true);
                } else if (!active && itemSelectCheckBox.isChecked()) {
                    itemSelectCheckBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);
        if (itemSelectCheckBox != null) {
            // Only a change fires the listener that sets the flag back.
            if (customizeOrderItem.itemSelected && !itemSelectCheckBox.isChecked()) {
                isCheckBoxItemSelectedByUser = false;
            }
            // The flag from the model decides the box, so a selection made in code appears on
            // screen.
            itemSelectCheckBox.setChecked(customizeOrderItem.itemSelected);
            if (itemSelectCheckBox.getVisibility() == View.VISIBLE) {
                // Hides a visible box for one second and then shows it again, using a Handler on
                // the calling thread's looper.
                itemSelectCheckBox.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemSelectCheckBox.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * After the base handling, a group with min and max of at least 1 counts its selected child
     * nodes. If the count exceeds max, a toast names the limit and the group title and the toggled
     * child is collapsed. Example: max 2 with three selected children gives the toast, and no flag
     * is cleared here.
     */
    @Override
    public void toggleChildElement(TreeNode treeNode, boolean active) {
        super.toggleChildElement(treeNode, active);
        if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && customizeOrderItem.minItemSelections >= 1 && customizeOrderItem.maxItemSelections >= 1) {
            if (active) {
                if (getSelectedChildCount(mNode) > customizeOrderItem.maxItemSelections) {
                    String errorMessage = String.format(context.getResources().getString(R.string.error_message_max_item_selection_exceeded), "" + customizeOrderItem.maxItemSelections, customizeOrderItem.displayInfo.get(0).getTitle());
                    Log.d("CustomizeOrderItemHolder", errorMessage);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    if (treeNode != null && treeNode.isExpanded()) {
                        getTreeView().collapseNode(treeNode);
                    }
                }
            }
        }
    }

    /**
     * Counts over the child nodes currently attached in the tree, so option rows drawn inline are
     * not counted.
     */
    private int getSelectedChildCount(TreeNode treeNode) {
        int selectedItemCount = 0;
        for (TreeNode itemTreeNode : treeNode.getChildren()) {
            CustomizeOrderItem customizeOrderItem = (CustomizeOrderItem) itemTreeNode.getValue();
            if (customizeOrderItem.itemSelected) {
                selectedItemCount++;
            }
        }
        return selectedItemCount;
    }

    /**
     * Counts over the data list of sub-items, whether or not nodes exist for them.
     */
    private int getSelectedChildCount(CustomizeOrderItem customizeOrderItem) {
        int selectedItemCount = 0;
        for (CustomizeOrderItem customizeOrderItemTmp : customizeOrderItem.customizeOrderSubItems) {
            if (customizeOrderItemTmp.itemSelected) {
                selectedItemCount++;
            }
        }
        return selectedItemCount;
    }

    /**
     * Builds nodes for sub-items, each with a fresh holder using this holder's settings, and sets
     * each sub-item's treeViewType. Items with sub-items become GROUP nodes. Multi-choice groups
     * get recursive child nodes with child selection enabled. Single-choice groups get none, since
     * their holder draws the options inline. Sub-items without sub-items become ITEM nodes.
     */
    private List<TreeNode> getItemChildNodes(List<CustomizeOrderItem> customizeOrderSubItems) {
        List<TreeNode> treeNodes = new ArrayList<>();
        TreeNode treeNode;
        for (CustomizeOrderItem customizeOrderItem : customizeOrderSubItems) {
            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                customizeOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;
                treeNode = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(context, this.maxItemSelections, optionItemSelectedListener, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));
                if (!((customizeOrderItem.minItemSelections == 0 || customizeOrderItem.minItemSelections == 1) && customizeOrderItem.maxItemSelections == 1)) {
                    List<TreeNode> itemChildNodes = getItemChildNodes(customizeOrderItem.customizeOrderSubItems);
                    treeNode.setEnableChildSelection(true);
                    treeNode.addChildren(itemChildNodes);
                }
            } else {
                customizeOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                treeNode = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(context, this.maxItemSelections, optionItemSelectedListener, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));
            }
            treeNodes.add(treeNode);
        }
        return treeNodes;
    }

    /**
     * Main handler for the row check box. A check marks the item, may preselect a first sub-item
     * and expand, and then enforces the parent group's limit. An uncheck clears the item unless it
     * is mandatory, clears its descendants and collapses. Leaf items report to the listener, and
     * the parent header count is refreshed. The user flag is reset last so the next change counts
     * as the user's.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (customizeOrderItem.minItemSelections == 0) {
                // Only optional rows toggle the customize button with the check.
                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
            }
            customizeOrderItem.itemSelected = true;
            if (mNode.getValue() != null && mNode.getValue() instanceof CustomizeOrderItem) {
                if (((CustomizeOrderItem) mNode.getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    // A single-choice group needs one option chosen, so the first sub-item is
                    // selected when none is.
                    if (((CustomizeOrderItem) mNode.getValue()).maxItemSelections == 1) {
                        if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                            if (getSelectedChildCount(customizeOrderItem) == 0) {
                                customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;
                            }
                        }
                    }
                }
            }
            if (!mNode.isExpanded()) {
                // Expands only when some sub-item is selected or is a group; see isItemSelected.
                if (isItemSelected()) {
                    getTreeView().expandNode(mNode);
                    groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
                }
            }

            // A row whose only sub-item is a group always expands, so that group is visible.
            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() == 1) {
                CustomizeOrderItem subcustomizeOrderItem = customizeOrderItem.customizeOrderSubItems.get(0);
                if (subcustomizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    getTreeView().expandNode(mNode);
                }
            }
            TreeNode parentNode = mNode.getParent();
            if (parentNode.getValue() != null) {
                Log.d("Selected child count : ", getSelectedChildCount(parentNode) + " max limit : " + ((CustomizeOrderItem) parentNode.getValue()).maxItemSelections);
                if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && ((CustomizeOrderItem) parentNode.getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    // Example: parent max 2 with two siblings selected, and the user checks a
                    // third. The count is 3, above 2, so the toast shows. With more than one
                    // sibling the row is unchecked again, which re-enters this method on the
                    // unchecked path and refreshes the header there. The return skips the listener
                    // and header steps of this pass. A max of 0 never triggers this.
                    if (getSelectedChildCount(parentNode) > ((CustomizeOrderItem) parentNode.getValue()).maxItemSelections) {
                        if (((CustomizeOrderItem) parentNode.getValue()).maxItemSelections > 0) {
                            String errorMsg = "You can only select " + ((CustomizeOrderItem) parentNode.getValue()).maxItemSelections + " item(s) in " + ((CustomizeOrderItem) parentNode.getValue()).displayInfo.get(0).getTitle() + ". Please update your selection.";
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            if (parentNode.getChildren().size() > 1) {
                                customizeOrderItem.itemSelected = false;
                                compoundButton.setChecked(false);
                            }
                            return;
                        }
                    }
                }
            }
        } else {
            // Hiding mirrors the show rule above: only optional rows.
            if (customizeOrderItem.minItemSelections == 0) {
                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
            }

            if (!customizeOrderItem.isMandatory) {
                customizeOrderItem.itemSelected = false;
                // Clears nested choices of an item that has siblings, so none remain selected
                // under an unchecked item.
                if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM && mNode.getParent().getChildren().size() > 1) {
                    unselectChilds(customizeOrderItem);
                }
            } else {
                // A mandatory item cannot be cleared. It is re-checked with the flag set, which
                // re-enters this method on the checked path.
                customizeOrderItem.itemSelected = true;
                isCheckBoxItemSelectedByUser = false;
                itemSelectCheckBox.setChecked(true);
            }
            if (mNode.isExpanded()) {
                getTreeView().collapseNode(mNode);
                groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
            }
        }
        // Only leaf items report here, with SELECTION_TYPE_MULTI as position. Group choices reach
        // the listener through optionItemSelect instead.
        if (customizeOrderItem.customizeOrderSubItems == null || customizeOrderItem.customizeOrderSubItems.size() == 0) {
            if (optionItemSelectedListener != null) {
                optionItemSelectedListener.onOptionItemSelected(customizeOrderItem, CustomizeOrderItem.SELECTION_TYPE_MULTI, isCheckBoxItemSelectedByUser);
            }
        }
        TreeNode parentNode = mNode.getParent();
        TextView parentItemNameTextView = parentNode.getmHeaderTextView();
        // The parent's header view was stored by its holder: the root header, or a list-mode group
        // title. A null view is skipped inside the method.
        setItemHeaderWthSelectedOptionCount(parentItemNameTextView, (CustomizeOrderItem) parentNode.getValue());
        isCheckBoxItemSelectedByUser = true;
    }

    /**
     * True when any sub-item is selected or is a group. A row holding nested groups therefore
     * always expands when checked.
     */
    private boolean isItemSelected() {
        if (customizeOrderItem != null && customizeOrderItem.customizeOrderSubItems != null
                && !customizeOrderItem.customizeOrderSubItems.isEmpty()) {
            for (CustomizeOrderItem optionItem : customizeOrderItem.customizeOrderSubItems) {
                if (optionItem.itemSelected || optionItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears selections below an item. With one sub-item, that sub-item is cleared if it is an
     * item, and recursion continues even when it is default or mandatory. With several sub-items,
     * only those that are neither default nor mandatory are cleared and recursed into. A leaf
     * clears itself. Example: sub-items A default, B and C: B and C plus their descendants are
     * cleared, and A is kept.
     */
    private void unselectChilds(CustomizeOrderItem customizeOrderItem) {
        if (customizeOrderItem != null) {
            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                if (customizeOrderItem.customizeOrderSubItems.size() == 1) {
                    if (customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                        customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = false;
                    }
                    unselectChilds(customizeOrderItem.customizeOrderSubItems.get(0));
                } else {
                    for (CustomizeOrderItem customizeOrderItemTmp : customizeOrderItem.customizeOrderSubItems) {
                        if (!customizeOrderItemTmp.isDefault && !customizeOrderItemTmp.isMandatory) {
                            customizeOrderItemTmp.itemSelected = false;
                            unselectChilds(customizeOrderItemTmp);
                        }
                    }
                }
            } else {
                customizeOrderItem.itemSelected = false;
            }
        }
    }

    /**
     * Receives the group item with an option index from optionItemSelect, or a leaf item with
     * SELECTION_TYPE_MULTI from onCheckedChanged. The boolean is false for changes made in code.
     * openNestedOptions is called from both kinds of customize button.
     */
    public interface OptionItemSelectedListener {
        void onOptionItemSelected(final CustomizeOrderItem customizeOrderItem, int optionPosition, boolean isFireListerner);

        void openNestedOptions(final CustomizeOrderItem customizeOrderItem);
    }

    /**
     * Decides whether a non-root row is styled as a section header without a check box (GROUP) or
     * as a selectable option (ITEM).
     */
    public enum CustomizeOrderItemType {
        ORDER_ITEM_TYPE_GROUP,
        ORDER_ITEM_TYPE_ITEM;
    }

    /**
     * ROOT picks the header layout in createNodeView. getItemChildNodes assigns GROUP or ITEM
     * depending on whether the item has sub-items.
     */
    public enum CustomizeTreeViewType {
        VIEW_TYPE_ROOT,
        VIEW_TYPE_GROUP,
        VIEW_TYPE_ITEM;
    }

    public static class CustomizeOrderItem {
        /**
         * Used as the position argument to mean this row's own item rather than an option index.
         */
        public static int SELECTION_TYPE_MULTI = -1;
        public CustomizeOrderItemType itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
        public CustomizeTreeViewType treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
        public String itemId;
        public String groupId;
        public List<DisplayInfo> displayInfo;
        /**
         * Options of a group or nested items. The same objects are wrapped by child nodes and
         * shown as inline rows, so flags set in either place are shared.
         */
        public List<CustomizeOrderItem> customizeOrderSubItems;
        /**
         * Read only to decide whether a customize button may be shown.
         */
        public List<CustomizeOrderItem> customizeOrderSubItemsFiltered;
        /**
         * Displayed after division by 1000; 0 hides the price.
         */
        public int price;
        public boolean isDefault;
        public boolean isMandatory;
        /**
         * With minItemSelections, decides the row shape: max 1 with min 0 or 1 means a
         * single-choice group with inline rows. Max 0 is shown as a limit equal to the number of
         * sub-items, and limit checks skip it.
         */
        public int maxItemSelections = 0;
        /**
         * Above zero adds the asterisk. Zero makes a single-choice group clearable and lets the
         * customize button follow the check box.
         */
        public int minItemSelections = 0;
        /**
         * The selection state itself, changed by the holders and counted for headers and limits.
         */
        public boolean itemSelected = false;
        public boolean selectionMandatory = false;
        public boolean isOutOfStock = false;
        public Map<String, String> extendedAttributes;
    }
}
