/*
 * Maps each text role to the IBrandProperties getter that supplies its font family. Each constant
 * stores a method reference, and getFontFamily applies it to the brand passed at call time.
 * Nothing is cached, so one constant can give different fonts for different brands.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.util.brand.IBrandProperties;

import java.util.function.Function;

/**
 * Holds no members of its own; it only encloses TextViewTypes.
 */
public class TextViewUtils {

    /**
     * Text roles; each reads its font family from the brand.
     */
    public enum TextViewTypes {
        /**
         * With AppBrandProperties, ACTION_BAR resolves to sans-serif-medium and LABELS to
         * sans-serif. Adding a role needs a new getter on IBrandProperties and a new constant
         * here.
         */
        ACTION_BAR(IBrandProperties::getActionBarFontStyle),
        BUTTON(IBrandProperties::getButtonTextFontStyle),
        BUTTON_OPTION_CUSTOMIZE(IBrandProperties::getOptionCustomizeButtonTextFontStyle),
        CREDIT_CARD_OPTION(IBrandProperties::getCreditCardOptionFontStyle),
        CREDIT_CARD_TITLE(IBrandProperties::getCreditCardTitleFontStyle),
        EDIT_TEXT(IBrandProperties::getEditTextFontStyle),
        LABELS(IBrandProperties::getLabelsFontStyle),
        LONG_DESCRIPTION(IBrandProperties::getLongDescriptionTextFontStyle),
        OFFER_DETAILS_ACTIONS(IBrandProperties::getOfferDetailActionsFontStyle),
        ORDER_CONFIRMATION_DETAILS(IBrandProperties::getOrderConfirmationDetailsFontStyle),
        ORDER_CONFIRMATION_DETAILS_TITLE(IBrandProperties::getOrderConfirmationDetailsTitleFontsStyle),
        ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON(IBrandProperties::getOrderFlowBottomSheetApplyButtonFontStyle),
        ORDER_ITEM_OPTIONS_HEADER(IBrandProperties::getOrderItemOptionsHeaderFontStyle),
        ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE(IBrandProperties::getOrderItemOptionsHeaderDetailPageFontStyle),
        ORDER_ITEM_OPTIONS_TITLE(IBrandProperties::getOrderItemOptionsTitleFontStyle),
        ORDER_SCREEN_DETAIL_TITLE(IBrandProperties::getOrderScreenDetailTitleFontStyle),
        ORDER_SCREEN_OPTIONS(IBrandProperties::getOrderScreenOptionFontStyle),
        ORDER_SCREEN_ORDER_OPTIONS_TITLE(IBrandProperties::getOrderScreenOrderOptionTitleFontStyle),
        ORDER_SCREEN_PICKUP_LOCATION(IBrandProperties::getOrderScreenPickupLocationFontStyle),
        ORDER_SCREEN_VEHICLE_DETAILS(IBrandProperties::getOrderScreenVehicleDetailsFontStyle),
        PRICE(IBrandProperties::getPriceTextFontStyle),
        RECOMMENDATION_ITEM_TITLE(IBrandProperties::getRecommendationScreenItemTitleFontStyle),
        REDEEM_OFFER_BUTTON(IBrandProperties::getRedeemOfferButtonFontStyle),
        SHORT_DESCRIPTION(IBrandProperties::getShortDescriptionTextFontStyle),
        STORE_CELL_SHORT_DESCRIPTION(IBrandProperties::getStoreCellShortDiscriptionFontsStyle),
        STORE_TITLE(IBrandProperties::getStoreTitleFontStyle),
        TAB_NAVIGATION(IBrandProperties::getTabNavigationFontStyle),
        /**
         * Traced with AppBrandProperties: getFontFamily calls getTitleAlternateFont, which returns
         * FONT_MEDIUM, so the result is sans-serif-medium.
         */
        TITLE_ALTERNATE(IBrandProperties::getTitleAlternateFont);

        /**
         * Set once per constant and never null, because every constant passes a method reference.
         */
        private final Function<IBrandProperties, String> fontGetter;

        TextViewTypes(Function<IBrandProperties, String> fontGetter) {
            this.fontGetter = fontGetter;
        }

        /**
         * A null brand makes the method reference throw NullPointerException. A null font from the
         * brand is returned unchanged.
         */
        public String getFontFamily(IBrandProperties brand) {
            return fontGetter.apply(brand);
        }
    }
}
