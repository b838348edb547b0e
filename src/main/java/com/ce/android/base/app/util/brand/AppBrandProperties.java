/*
 * Supplies one brand's settings to code that reads IBrandProperties. Every method returns a
 * constant or a freshly built object, and the class holds no state beyond static constants, so
 * results never change while the app runs. Each font getter returns FONT_REGULAR or FONT_MEDIUM.
 * List and array getters build a new object on every call, so changes made by one caller do not
 * reach the next; the list from getGiftCardValues is made by Arrays.asList and has a fixed size.
 * getIntentAction sends the orders-tab value to its action and every other value to the
 * category-list action.
 */
package com.ce.android.base.app.util.brand;

import android.graphics.Color;
import android.location.Location;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.IntercomManager;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's brand: maps, saved delivery addresses, the default login flow, order confirmation
 * with the pickup location, and social sharing. Font styles are platform font family names.
 */
public class AppBrandProperties implements IBrandProperties {

    /**
     * Only getIntentAction returns these. An intent action is matched by its string alone, so
     * senders and receivers must use these same constants.
     */
    public static final String ACTION_OPEN_ORDERS_TAB = "com.ce.android.base.app.action.OPEN_ORDERS_TAB";
    public static final String ACTION_OPEN_CATEGORY_LIST = "com.ce.android.base.app.action.OPEN_CATEGORY_LIST";

    private static final String FONT_REGULAR = "sans-serif";
    private static final String FONT_MEDIUM = "sans-serif-medium";
    private static final String FONT_CONDENSED = "sans-serif-condensed";

    /**
     * Decimal degrees, as Location.setLatitude and setLongitude take them; only getDefaultLocation
     * reads these.
     */
    private static final double DEFAULT_LATITUDE = 41.8781;
    private static final double DEFAULT_LONGITUDE = -87.6298;

    @Override
    public Location getDefaultLocation() {
        // A new object each call, so callers may change it freely. Its provider name is "brand",
        // and because nothing sets them, its time stays 0 and it has no accuracy.
        Location location = new Location("brand");
        location.setLatitude(DEFAULT_LATITUDE);
        location.setLongitude(DEFAULT_LONGITUDE);
        return location;
    }

    @Override
    public String getIntentAction(IntentAction intentAction) {
        // Only ACTION_OPEN_ORDERS_TAB matches. Any other value, null included, yields
        // ACTION_OPEN_CATEGORY_LIST, because the enum comparison is by reference and never
        // dereferences the argument.
        return intentAction == IntentAction.ACTION_OPEN_ORDERS_TAB ? ACTION_OPEN_ORDERS_TAB : ACTION_OPEN_CATEGORY_LIST;
    }

    @Override public String getUntappdClientId() { return ""; }
    @Override public String getUntappdRedirectUrl() { return ""; }
    @Override public String getTwitterConsumerKey() { return ""; }
    @Override public String getTwitterConsumerSecret() { return ""; }
    @Override public String getGcmSenderID() { return ""; }
    @Override public String getPlacesApiKey() { return "local-places-key"; }
    @Override public String getYouTubeAPIKey() { return ""; }
    @Override public String getClientSecret() { return ""; }
    @Override public String getFoursquareClientSecret() { return ""; }
    @Override public String getFoursquareClientId() { return ""; }
    /**
     * Client IDs and base URLs come in dev and prod pairs; nothing in this class chooses between
     * them.
     */
    @Override public String getClientIdDev() { return "order-app-dev"; }
    @Override public String getClientIdProd() { return "order-app"; }
    @Override public String getBaseUrlDev() { return "https://dev.api.example.com/"; }
    @Override public String getBaseUrlProd() { return "https://api.example.com/"; }
    @Override public String getBrandUrl() { return "https://www.example.com"; }
    @Override public String getCateringUrl() { return ""; }
    @Override public String getFeedbackUrl() { return ""; }
    @Override public String getReservationUrl() { return ""; }
    @Override public String getBlogURL() { return ""; }
    @Override public String getGiftCardUrl() { return ""; }
    @Override public String getSendGiftCardUrl() { return ""; }
    @Override public String getPrivateEventUrl() { return ""; }
    @Override public String getCustomUrl() { return ""; }
    @Override public String getCustomWebUrl() { return ""; }
    @Override public String getPlaceMapBoxToken() { return ""; }
    @Override public List<VideoChapter> getVideoChapters() { return new ArrayList<>(); }
    @Override public String getPDFMenuUrl() { return ""; }
    @Override public String getPDFFilePath() { return ""; }
    @Override public boolean isFacebookEventManagerEnabled() { return false; }
    @Override public boolean isOrderNotAllowed() { return false; }
    @Override public boolean isEasyOrderingEnabledFromTabMenu() { return false; }
    /**
     * Both drawer positions, this one and getNavDrawerGiftCardItemPosition, are -1, which matches
     * no zero-based list index.
     */
    @Override public int getCateringPositionInDrawerMenu() { return -1; }
    @Override public boolean isApplicationHasMenuOrderCapability() { return true; }
    /**
     * Ignores punchesCount and returns 0 for every count. 0 is Resources.ID_NULL, never a valid
     * resource id, and getCustomeLoyaltyPunchFilledImage and getCustomLoyaltyPunchImage return it
     * too.
     */
    @Override public int getLoyaltyPunchImage(int punchesCount) { return 0; }
    /**
     * Same value as getDefaultPunchesPointCount (10). These are separate methods, so changing one
     * does not change the other.
     */
    @Override public int getLoyaltyPunchConstant() { return 10; }
    @Override public LoyaltyMode getLoyaltyMode() { return LoyaltyMode.LOYALTY_MODE_POINT; }
    /**
     * PICKUP here, together with getDefaultOrderMethod returning ORDER_TYPE_PICK_UP.
     * isDefaultPickup returns false; each of the three is its own constant.
     */
    @Override public OrderMethod getOrderMethod() { return OrderMethod.PICKUP; }
    /**
     * The payment method is NO_PAYMENT, and isZipCodeAuthEnabledOnPayment also returns false.
     */
    @Override public PaymentMethod getPaymentMethod() { return PaymentMethod.NO_PAYMENT; }
    @Override public boolean isTabTextUpperCase() { return true; }
    @Override public String getTabNavigationFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isOfferRequiredForOrdering() { return false; }
    /**
     * Ordering needs no login, and isGuestCheckoutAllowed returns false; the two flags are
     * independent constants.
     */
    @Override public boolean isLoginRequiredForOrdering() { return false; }
    /**
     * Single language: isMultiLanguagesSupport is false, isEnglishOnlyApp is true, and
     * getLanguageCode builds a new one-element array on each call, so a caller may change it
     * without affecting later calls.
     */
    @Override public boolean isMultiLanguagesSupport() { return false; }
    @Override public ScreenTransitionAnimType getTransitionAnimType() { return ScreenTransitionAnimType.LEFT_TO_RIGHT; }
    @Override public boolean isRedeemButtonEnabled() { return true; }
    /**
     * Order and browse home buttons return true (this and isBrowseButtonEnabledOnHome).
     * showQrButtonHome, isLoyaltyIDCardButtonOnHome, isHomeScreenLoyaltyButtonEnable and
     * isOrderCateringButtonEnableOnHOme all return false.
     */
    @Override public boolean isOrderButtonEnabledOnHome() { return true; }
    @Override public boolean isLoyaltyRemoved() { return false; }
    @Override public boolean isLoyaltyIDCardButtonOnHome() { return false; }
    @Override public String[] getLanguageCode() { return new String[]{"en"}; }
    @Override public String getDefaultCurrencyCode() { return "USD"; }
    @Override public boolean isGiftCardButtonUpperCaseEnabled() { return false; }
    /**
     * The lower-case and upper-case gift card title flags both return false, so neither transform
     * is requested.
     */
    @Override public boolean isGiftCardTitleLowerCaseEnabled() { return false; }
    @Override public boolean isGiftCardTitleUpperCaseEnabled() { return false; }
    @Override public boolean isGiftCardScreenHeaderInTitleFont() { return false; }
    @Override public ProgressIconType getProgressIconType() { return ProgressIconType.DEFAULT_CIRCLE; }
    @Override public boolean showQrButtonHome() { return false; }
    @Override public boolean hideBrowseMenu() { return false; }
    @Override public boolean isOrderNoteAvailable() { return false; }
    @Override public boolean isAddItemSuccessPopupRequired() { return false; }
    @Override public boolean isAddItemSuccessPopupTitleUpperCase() { return false; }
    @Override public AddItemSuccessPopupType getAddItemSuccessPopupType() { return AddItemSuccessPopupType.IMAGE_SLIDER; }
    @Override public boolean showImHerewithVirticalButtons() { return false; }
    @Override public String getMessageShortDescriptionTextFontStyle() { return FONT_REGULAR; }
    @Override public String getLoyaltyScreenViewDetailsFontsStyle() { return FONT_REGULAR; }
    @Override public String getOrderCartOrderSummaryFontStyle() { return FONT_REGULAR; }
    @Override public String getOrderConfirmationDetailsFontStyle() { return FONT_REGULAR; }
    @Override public String getOrderConfirmationDetailsTitleFontsStyle() { return FONT_MEDIUM; }
    @Override public boolean isExtraSpaceRemovedFromSubItems() { return false; }
    @Override public boolean isAllergenNoticeRequiredForItemsScreen() { return false; }
    @Override public boolean isShowViewOrderHeaderNotification() { return false; }
    @Override public boolean isMenuDrawerReservationPositionMannuallyEnableRequired() { return false; }
    /**
     * Color.WHITE is the int 0xFFFFFFFF, fully opaque white. getLoyaltyIdDisplayFormat returns
     * BarcodeFormat.QR_CODE.
     */
    @Override public int getLoyaltyQRCodeBackgroundColor() { return Color.WHITE; }
    @Override public boolean isReferralProgramEnabled() { return false; }
    @Override public boolean isMenuDrawerPrivateEventPositionMannuallyEnableRequired() { return false; }
    @Override public boolean supportCustomCatalogConfigs() { return false; }
    @Override public String getGroupItemTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getGroupItemShortDiscriptionFontsStyle() { return FONT_REGULAR; }
    @Override public String getStoreCellShortDiscriptionFontsStyle() { return FONT_REGULAR; }
    @Override public String getStoreTitleFontStyle() { return FONT_MEDIUM; }
    @Override public boolean productHasCatalogGroups() { return false; }
    @Override public String getEditTextFontStyle() { return FONT_REGULAR; }
    @Override public boolean shouldHighlightSelectedOptions() { return false; }
    @Override public String getOrderItemOptionsTitleFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isItemCustomizeOptionsHeadersUpperCase() { return false; }
    @Override public boolean isItemCustomizeOptionsItemsUpperCase() { return false; }
    @Override public String getOrderItemOptionsHeaderFontStyle() { return FONT_MEDIUM; }
    /**
     * Limit of 100 characters for item special instructions. isSpecialInstructionsEnabled returns
     * false, and getItemDetailSpecialInfoAttributeKey is a constant too.
     */
    @Override public int getItemDetailSpecialInstructionCharacterLimit() { return 100; }
    @Override public boolean isCamelCaseInActionBarTextEnabled() { return false; }
    @Override public boolean isUserInfoExtendedAttributesEnabled() { return false; }
    @Override public boolean isNoMessagesPopUpEnabled() { return false; }
    @Override public boolean isOrderOptionLabelHidden() { return false; }
    @Override public boolean isOrderInfoLabelHidden() { return false; }
    /**
     * The bottom tab menu is off. isLoyaltyRemovedFromBottomTabMenu and
     * isLoyaltyIDCardButtonOnBottomTab also return false.
     */
    @Override public boolean isBottomTabMenuEnabled() { return false; }
    @Override public boolean isLoyaltyRemovedFromBottomTabMenu() { return false; }
    @Override public boolean isSelectBirthMonthEnabled() { return false; }
    @Override public int getNavDrawerGiftCardItemPosition() { return -1; }
    @Override public boolean isZipCodeAuthEnabledOnPayment() { return false; }
    @Override public boolean isUpperCaseTitlesEnabled() { return false; }
    /**
     * Catalog, group and item screens all return ViewType.LIST. getNumberOfColumns and
     * getCustomColumnsNo both return 2, while isCustomNoColumnsEnabled returns false.
     */
    @Override public ViewType getCatalogViewType() { return ViewType.LIST; }
    @Override public ViewType getGroupViewType() { return ViewType.LIST; }
    @Override public ViewType getItemViewType() { return ViewType.LIST; }
    @Override public boolean isItemDetailDefaultImageShow() { return false; }
    @Override public boolean isItemQuantityNumberPickerShow() { return false; }
    @Override public boolean useCustomProgressTitleText() { return false; }
    @Override public boolean isShowProgressTitle() { return false; }
    /**
     * This flag and the lower-case one, isOrderDetailsContainerTextLowerCaseEnabled, both return
     * false, as do the pickup-time and underlined pickup/delivery case flags.
     */
    @Override public boolean isOrderDetailsContainerTextUpperCaseEnabled() { return false; }
    @Override public OrderConfirmationViewType getOrderConfirmationViewType() { return OrderConfirmationViewType.DEFAULT; }
    @Override public boolean isHelpEnable() { return false; }
    @Override public SignUpSignInUiType getSignUpSignInUiType() { return SignUpSignInUiType.DEFAULT; }
    /**
     * Maps are on, while isMapFilterEnabled and hasCustomMapMarker return false.
     */
    @Override public boolean isMapsEnable() { return true; }
    @Override public boolean isFlyPieUIEnabled() { return false; }
    @Override public int getCustomeLoyaltyPunchFilledImage() { return 0; }
    @Override public boolean loadWebPageInTermsOfUse() { return false; }
    @Override public int getNumberOfColumns() { return 2; }
    @Override public boolean isSignUpAccessCodeRequired() { return false; }
    @Override public boolean isCustomLoyaltyImageViewEnabled() { return false; }
    @Override public boolean isCustomLoyaltyCardCloseButtonEnabled() { return false; }
    @Override public boolean isMessagesTitleUpperCase() { return false; }
    @Override public String getGiftCardLabelFont() { return FONT_REGULAR; }
    @Override public String getGiftCardEditFont() { return FONT_REGULAR; }
    /**
     * Returns null, as do getCustomActionBarResource and getIntercomChatData, so callers of these
     * three get no object.
     */
    @Override public Class getProductActionActivityClass() { return null; }
    @Override public boolean isCustomPointsCardEnabled() { return false; }
    @Override public String getCustomDialogDescriptionFont() { return FONT_REGULAR; }
    @Override public boolean isCustomDialogDescriptionFontEnabled() { return false; }
    @Override public boolean isPostalCodeMandatory() { return false; }
    @Override public boolean isCustomHomeScreenImageButtonLayoutEnabled() { return false; }
    @Override public boolean isCustomHomeScreenSalutaionMessageEnable() { return false; }
    @Override public boolean isForceLoadHomeScreen() { return false; }
    @Override public String getLabelsFontStyle() { return FONT_REGULAR; }
    @Override public boolean isSignUpHelpTextAvailable() { return false; }
    @Override public boolean isTimeBasedStoreFilteringEnabled() { return false; }
    @Override public boolean isBarCodeEditable() { return false; }
    @Override public boolean isGenderRequired() { return false; }
    @Override public boolean isDateOfBirthEnabled() { return false; }
    @Override public boolean isSpecialInstructionsEnabled() { return false; }
    @Override public boolean isGuestCheckoutAllowed() { return false; }
    @Override public OptionsGroupsViewType getOptionGroupViewType() { return OptionsGroupsViewType.LIST_VIEW; }
    @Override public boolean isHockeyAppCrashReportEnabled() { return false; }
    /**
     * The postal code is shown, but isPostalCodeMandatory returns false.
     */
    @Override public boolean isPostalCodeVisible() { return true; }
    @Override public boolean isSMSMessagingTermsOfUseEnabled() { return false; }
    @Override public boolean isAllowShareOfferOnSocialMedia() { return true; }
    @Override public String getOrderItemOptionsHeaderDetailPageFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isCustomDeliveryInstructionsEnabled() { return false; }
    @Override public boolean isPointsDescriptionTextDisabled() { return false; }
    @Override public String getOrderFlowBottomSheetApplyButtonFontStyle() { return FONT_MEDIUM; }
    @Override public String getApplyAvailableOffersTextViewFontsStyle() { return FONT_REGULAR; }
    @Override public String getApplicableOffersTitleTextFontStyle() { return FONT_MEDIUM; }
    @Override public String getTabButtonTextFontStyle() { return FONT_MEDIUM; }
    @Override public String getHomeScreenSalutationFontStyle() { return FONT_MEDIUM; }
    @Override public String getLoyaltyCardTitleFont() { return FONT_MEDIUM; }
    @Override public String getPointCardTitlesFont() { return FONT_MEDIUM; }
    @Override public String getOrderReadyTimeLabelFont() { return FONT_REGULAR; }
    @Override public String getPointsNumberFont() { return FONT_MEDIUM; }
    @Override public String getLabelsItalicFontStyle() { return FONT_REGULAR; }
    @Override public String getLabelsFontStyleOfBottomTabMenu() { return FONT_MEDIUM; }
    @Override public String getSettingsChangePasswordFontStyle() { return FONT_REGULAR; }
    @Override public String getSettingsPageToggleButtonsFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isSettingsPageSaveButtonUpperCase() { return false; }
    @Override public String getPunchScreenDetailsDescriptionFontStyle() { return FONT_REGULAR; }
    @Override public String getPunchScreenBottomSheetViewDetailsTitlesFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isPhoneNumberRequired() { return false; }
    /**
     * Delivery and pickup both return 15. isTipCalculatedWithTax and hideTipInOrderSummary return
     * false.
     */
    @Override public int getDeliveryTipPercentageOption() { return 15; }
    @Override public int getPickupTipPercentageOption() { return 15; }
    @Override public boolean isShowLoyaltyID() { return false; }
    @Override public boolean isOrderDetailsContainerTextLowerCaseEnabled() { return false; }
    @Override public String getSectionHeadingTitleTextFontStyle() { return FONT_MEDIUM; }
    @Override public String getSectionHeadingBodyTextFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isProductCatalogTitleVisible() { return false; }
    @Override public String getRecommendationScreenItemTitleFontStyle() { return FONT_MEDIUM; }
    /**
     * Among the required-field getters for email, phone, first and last name, gender and date of
     * birth, only this one returns true.
     */
    @Override public boolean isEmailRequired() { return true; }
    @Override public boolean hideTipInOrderSummary() { return false; }
    @Override public String getCreditCardTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getCreditCardOptionFontStyle() { return FONT_REGULAR; }
    @Override public boolean showAdditionalNoteInSpecialInstructions() { return false; }
    @Override public boolean isLoyaltyDescriptionHidden() { return false; }
    @Override public boolean isDOBRequired() { return false; }
    @Override public boolean isFirstNameRequired() { return false; }
    @Override public boolean isLastNameRequired() { return false; }
    @Override public String getShortDescriptionTextFontStyle() { return FONT_REGULAR; }
    @Override public String getBobaTimeLoyaltyScreenDescriptionFontStyle() { return FONT_REGULAR; }
    @Override public String getLongDescriptionTextFontStyle() { return FONT_REGULAR; }
    @Override public String getPriceTextFontStyle() { return FONT_MEDIUM; }
    @Override public String getTopMenuFontStyle() { return FONT_REGULAR; }
    @Override public String getCustomButtonFont() { return FONT_MEDIUM; }
    @Override public String getCustomButtonBodyFont() { return FONT_MEDIUM; }
    @Override public String getTitleTextFontStyle() { return FONT_MEDIUM; }
    @Override public String getTitleAlternateFont() { return FONT_MEDIUM; }
    @Override public boolean isLoyaltyPointsHeaderTitlesAllCaps() { return false; }
    @Override public boolean shouldShowDescriptionOnMenuItemsView() { return false; }
    @Override public String getRedeemOfferButtonFontStyle() { return FONT_MEDIUM; }
    @Override public String getLoyaltyBottomSheetFontStyle() { return FONT_REGULAR; }
    @Override public boolean isEnableDetailViewBlurBackground() { return false; }
    @Override public boolean isTipCalculatedWithTax() { return false; }
    @Override public boolean isLoyaltyCardOnlyRemovedFromMoreMenu() { return false; }
    @Override public boolean isLowerCaseTimePickerEnabled() { return false; }
    @Override public boolean isSettingsGenaralOptionalGenderEditTextEnable() { return false; }
    @Override public boolean isShowLongDescriptionOnBrowseMenu() { return false; }
    @Override public boolean isEnterCodeOnlyRemovedFromMoreMenu() { return false; }
    @Override public String getPastOrdersHeaderItemsFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isLimitShortDescriptionTextSize() { return true; }
    @Override public boolean isAppSupportsBoldText() { return false; }
    @Override public ProgressTitleTextType getProgressTitleTextType() { return ProgressTitleTextType.FIRST_LETTER_UPPER_CASE; }
    @Override public boolean isBottomSheetButtonUpperCase() { return true; }
    /**
     * TEST is the only constant GooglePay declares, so no other environment can be returned.
     */
    @Override public GooglePay getGooglePayEnvironment() { return GooglePay.TEST; }
    @Override public String getSettingsPaymentMethodTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getSettingsScreenAddressesDeleteBtnFontStyle() { return FONT_MEDIUM; }
    @Override public String getSettingsScreenAddressesTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getSettingsScreenAddressesDetailsFontStyle() { return FONT_REGULAR; }
    @Override public String getShareMsgDetailActionsFontStyle() { return FONT_REGULAR; }
    @Override public String getBottomSheetShareTextTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getBottomSheetShareTextMsgFontStyle() { return FONT_REGULAR; }
    @Override public String getTimePickerCellItemFontStyle() { return FONT_REGULAR; }
    @Override public String getOfferDisscountFontStyle() { return FONT_MEDIUM; }
    @Override public String getOfferBannerFontStyle() { return FONT_MEDIUM; }
    @Override public String getOfferDetailActionsFontStyle() { return FONT_REGULAR; }
    @Override public String getActionBarFontStyle() { return FONT_MEDIUM; }
    @Override public String getMessageRecivedTimeTextFontStyle() { return FONT_REGULAR; }
    @Override public boolean isLetterSpacingEnabledOnTextViews() { return false; }
    @Override public boolean isTipDescriptionTitleHidden() { return false; }
    @Override public boolean shouldHideCallButton() { return false; }
    @Override public BarcodeFormat getLoyaltyIdDisplayFormat() { return BarcodeFormat.QR_CODE; }
    @Override public boolean isAppSupportGradient() { return false; }
    @Override public boolean isShowKilometers() { return false; }
    @Override public boolean isConfigurableStoreAvailable() { return false; }
    @Override public String getConfigurableStoreId() { return ""; }
    /**
     * A new empty ArrayList on each call; isBeaconEnabled returns false.
     */
    @Override public ArrayList<Beacon> getBeaconRegions() { return new ArrayList<>(); }
    @Override public boolean isBeaconEnabled() { return false; }
    @Override public boolean showPhoneNumberInStoresList() { return true; }
    @Override public boolean isTitleFontUsedForCheckOutPriceFont() { return false; }
    @Override public boolean isCustomHomeScreenPastOrderImageButtonLayoutEnabled() { return false; }
    @Override public boolean isMovieDetailsRequired() { return false; }
    @Override public boolean isCustomDrawerEnabled() { return false; }
    @Override public boolean isDrawerProfileEnabled() { return false; }
    @Override public boolean isDrawerProfileNameUpperCase() { return false; }
    @Override public boolean isDrawerProfileClickable() { return false; }
    @Override public boolean showShortDescriptionInLocation() { return true; }
    @Override public boolean isCustomWebViewEnabled() { return false; }
    @Override public boolean isSendGiftCardButtonEnable() { return false; }
    @Override public boolean isOrderDetailsContainerPickupTimeTextLowerCaseEnabled() { return false; }
    @Override public boolean isOrderingOnlyForEmployees() { return false; }
    /**
     * Saved delivery addresses are on. isCustomDeliveryInstructionsEnabled,
     * isDeliveryInstructionsAvailable and isSuiteNoRequired return false.
     */
    @Override public boolean isSaveDeliveryAddressesEnabled() { return true; }
    @Override public boolean isHomeScreenAnimationEnabled() { return false; }
    @Override public boolean isOrderReadyDateFormat() { return false; }
    @Override public boolean isHomeScreenViewLocationLinkEnabled() { return false; }
    @Override public boolean isMenuItemNameShowInCustomizeDialog() { return false; }
    @Override public String getCustomPointsDescriptionFont() { return FONT_MEDIUM; }
    @Override public boolean isCustomNoColumnsEnabled() { return false; }
    @Override public int getCustomColumnsNo() { return 2; }
    @Override public boolean isMapFilterEnabled() { return false; }
    @Override public boolean isFirstNameLastNameEditable() { return false; }
    @Override public String getLinksTextFontStyle() { return FONT_REGULAR; }
    @Override public String getOrderScreenVehicleDetailsFontStyle() { return FONT_REGULAR; }
    @Override public String getOrderScreenPickupLocationFontStyle() { return FONT_REGULAR; }
    @Override public String getOrderScreenDetailTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getOrderScreenOrderOptionTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getOrderScreenOptionFontStyle() { return FONT_REGULAR; }
    @Override public boolean hideOtherGiftCardButtonFromPaymentSelection() { return false; }
    @Override public String getNavigationDrawerFontStyle() { return FONT_REGULAR; }
    @Override public boolean enableNewInboxCount() { return false; }
    @Override public String getApplyOffersTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getApplyOffersNoThanksFontStyle() { return FONT_REGULAR; }
    @Override public String getButtonTextFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isHomeScreenLoyaltyButtonEnable() { return false; }
    @Override public String getOptionCustomizeButtonTextFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isDefaultPickup() { return false; }
    @Override public boolean isSuiteNoRequired() { return false; }
    @Override public String getAddItemSuccessBottomSheetTitleFontStyle() { return FONT_MEDIUM; }
    @Override public String getAddItemSuccessBottomSheetHederFontStyle() { return FONT_MEDIUM; }
    @Override public String getAddItemSuccessBottomSheetContinueOrderingFontStyle() { return FONT_REGULAR; }
    @Override public String getCreditCardDeleteBottomSheetHeaderFontStyle() { return FONT_MEDIUM; }
    @Override public GiftCardButtonType getGiftCardButtonType() { return GiftCardButtonType.DEFAULT; }
    @Override public int getCustomLoyaltyPunchImage() { return 0; }
    @Override public boolean isCateringInTabMenu() { return false; }
    @Override public boolean isCallStoreVisible() { return true; }
    @Override public boolean isLiningNumbersEnabled() { return false; }
    @Override public boolean isLoyaltyIDCardButtonOnBottomTab() { return false; }
    @Override public String getMoreCustomizationTextFontStyle() { return FONT_REGULAR; }
    @Override public boolean isLocationTitleUppercase() { return false; }
    @Override public boolean isIncludeFontPaddingEnabled() { return true; }
    @Override public boolean isTableNumberRequired() { return false; }
    @Override public boolean isStoreNameShowInHistory() { return false; }
    @Override public boolean isOrderIdShowInHistory() { return false; }
    @Override public boolean isStoreNameAllCapsInActionBar() { return false; }
    @Override public boolean isShowPunchPointsInWord() { return false; }
    /**
     * Returns 0, while isShowViewOrderHeaderNotification returns false.
     */
    @Override public int viewOrderHeaderNotificationMaxOrderAmount() { return 0; }
    @Override public LoginFlow getLoginFlow() { return LoginFlow.DEFAULT; }
    @Override public boolean hasCustomMapMarker() { return false; }
    @Override public boolean isCustomUrlForCateringEnable() { return false; }
    @Override public OrdersBaseFragment.OrderType getDefaultOrderMethod() { return OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP; }
    @Override public MemberCardMode getMemberCardMode() { return MemberCardMode.LOYALTY_MODE_CARD_ID; }
    /**
     * The pickup location and the ASAP message (isASAPMessageRequiredForOrderConfirmation) are on
     * for order confirmation. isOrderConfirmationCustomTextEnabled returns false, and
     * getOrderConfirmationViewType returns DEFAULT.
     */
    @Override public boolean isShowPickupLocationInOrderConfirmation() { return true; }
    @Override public boolean isSignUpCardRewardsProgramTextEnabled() { return false; }
    @Override public boolean isShowSupportCardTypeWarning() { return false; }
    @Override public int getDefaultPunchesPointCount() { return 10; }
    /**
     * Twenty stores per page, as a plain count.
     */
    @Override public int getLocationStoreCountPerPage() { return 20; }
    @Override public boolean isSpecialInstructionNoteShow() { return false; }
    @Override public boolean isOrderTabLayoutHidden() { return false; }
    @Override public boolean isShowTimeSlotsForTodayOnlyEnabled() { return false; }
    @Override public boolean isEmailSubscribeRequired() { return false; }
    /**
     * The tax upper-case and lower-case flags both return false, so neither transform is
     * requested.
     */
    @Override public boolean isTaxUpperCaseEnabled() { return false; }
    @Override public boolean isTaxLowerCaseEnabled() { return false; }
    @Override public boolean isOrderLevelInstructionOnPickUp() { return false; }
    @Override public boolean isChargesTextHidden() { return false; }
    @Override public AppTextViewDisplayType getAppTextViewDisplayType() { return AppTextViewDisplayType.NONE; }
    @Override public boolean deleteOfferAfterRedeem() { return false; }
    /**
     * A count of 3 months as an int, not a duration in milliseconds.
     */
    @Override public int getAppReviewPromptMonths() { return 3; }
    @Override public CustomActionBarResource getCustomActionBarResource() { return null; }
    @Override public String getCustomCheckoutLayoutFontStyle() { return FONT_REGULAR; }
    @Override public String getDrawerMenuAuthButtonFontStyle() { return FONT_MEDIUM; }
    @Override public List<DrawerMenuItem> getDrawerMenuItems() { return new ArrayList<>(); }
    /**
     * A fixed-size list from Arrays.asList that holds strings, not numbers. add or remove throws
     * UnsupportedOperationException, set works, and callers must parse values such as "25"
     * themselves.
     */
    @Override public List<String> getGiftCardValues() { return Arrays.asList("25", "50", "100"); }
    @Override public IntercomManager.IntercomData getIntercomChatData() { return null; }
    @Override public String getItemDetailSpecialInfoAttributeKey() { return ""; }
    @Override public String getNavigationDrawerHeaderFontStyle() { return FONT_MEDIUM; }
    @Override public String getSpecialInfoEditTextFontStyle() { return FONT_REGULAR; }
    @Override public String getSpecialInstructionsTitleFontStyle() { return FONT_MEDIUM; }
    @Override public boolean isASAPMessageRequiredForOrderConfirmation() { return true; }
    @Override public boolean isApplicationUseCachedCatalogServices() { return false; }
    @Override public boolean isBrowseButtonEnabledOnHome() { return true; }
    @Override public boolean isDeliveryInstructionsAvailable() { return false; }
    @Override public boolean isEnglishOnlyApp() { return true; }
    @Override public boolean isGroupAndItemTitleAllCaps() { return false; }
    @Override public boolean isHideBeersCatalogInOrderingFlow() { return false; }
    @Override public boolean isLoyaltyCardUserNameUpperCase() { return false; }
    @Override public boolean isOrderCateringButtonEnableOnHOme() { return false; }
    @Override public boolean isOrderConfirmationCustomTextEnabled() { return false; }
    @Override public boolean isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled() { return false; }
    @Override public boolean isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled() { return false; }
    @Override public boolean isOrderSummaryLabelsLowerCaseEnabled() { return false; }
    @Override public boolean isPromoCodeOfferTitleUpperCase() { return false; }
    @Override public boolean isScrollableLoyaltyCustomPunchesView() { return false; }
    @Override public boolean isTabBarPastOrderButtonEnabled() { return false; }
    @Override public String loyaltyInfoPopupRequiredDay() { return ""; }
    /**
     * Returns true, while isShowTimeSlotsForTodayOnlyEnabled returns false; the two are separate
     * constants.
     */
    @Override public boolean shouldApplicationGenerateAvailableTimeSlots() { return true; }
}
