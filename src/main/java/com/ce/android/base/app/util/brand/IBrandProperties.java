/*
 * Declares a configuration contract with many getters. They cover API credentials and web
 * addresses, feature toggles, text-case flags, font style strings, numeric layout values and mode
 * choices, and nested enums limit several of those choices to fixed sets of constants. The
 * interface holds no state and needs no call order, because every value comes from whichever class
 * implements it. Getters typed by an enum, such as getLoyaltyMode, getPaymentMethod and the three
 * view-type getters, can only answer with listed constants or null. String, int and array getters
 * declare no range and no null rule.
 */
package com.ce.android.base.app.util.brand;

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
import java.util.List;

/**
 * Every method below is abstract and none has a default body, so each concrete implementing class
 * must define all of them. Adding a getter here breaks compilation of every implementer until each
 * one supplies it. Nested enums are implicitly public and static and are referenced as
 * IBrandProperties.ViewType and so on.
 */
public interface IBrandProperties {

    // API Keys
    String getUntappdClientId();

    String getUntappdRedirectUrl();

    /**
     * Key and secret are separate getters, so the interface does not keep them consistent. Pairing
     * them correctly is left to each implementation.
     */
    String getTwitterConsumerKey();

    String getTwitterConsumerSecret();

    String getGcmSenderID();

    String getPlacesApiKey();

    String getYouTubeAPIKey();

    String getClientSecret();

    String getFoursquareClientSecret();

    String getFoursquareClientId();

    /**
     * Development and production variants are exposed side by side here and in the base URL pair
     * below. Nothing in the interface chooses between them, so the caller decides which one
     * applies.
     */
    String getClientIdDev();

    String getClientIdProd();

    String getBaseUrlDev();

    String getBaseUrlProd();

    String getBrandUrl();

    String getCateringUrl();

    String getFeedbackUrl();

    String getReservationUrl();

    String getBlogURL();

    String getGiftCardUrl();

    String getSendGiftCardUrl();

    String getPrivateEventUrl();

    String getCustomUrl();

    String getCustomWebUrl();

    String getPlaceMapBoxToken();

    List<VideoChapter> getVideoChapters();

    // PDF
    String getPDFMenuUrl();

    String getPDFFilePath();

    boolean isFacebookEventManagerEnabled();

    boolean isOrderNotAllowed();

    boolean isEasyOrderingEnabledFromTabMenu();

    int getCateringPositionInDrawerMenu();

    boolean isApplicationHasMenuOrderCapability();

    /**
     * One of only two getters that take an argument, with getIntentAction below. The int result
     * may vary with punchesCount, so a value read for one count should not be reused for another.
     */
    int getLoyaltyPunchImage(int punchesCount);

    int getLoyaltyPunchConstant();

    /**
     * Because LoyaltyMode, OrderMethod and PaymentMethod are enums, a switch statement over them
     * compiles even when it misses a constant. A constant added later is silently unmatched in any
     * switch that has no default branch.
     */
    LoyaltyMode getLoyaltyMode();

    OrderMethod getOrderMethod();

    PaymentMethod getPaymentMethod();

    boolean isTabTextUpperCase();

    String getTabNavigationFontStyle();

    boolean isOfferRequiredForOrdering();

    boolean isLoginRequiredForOrdering();

    /**
     * No declaration links this flag to isEnglishOnlyApp or getLanguageCode. Keeping the three
     * consistent is up to each implementation.
     */
    boolean isMultiLanguagesSupport();

    ScreenTransitionAnimType getTransitionAnimType();

    boolean isRedeemButtonEnabled();

    boolean isOrderButtonEnabledOnHome();

    boolean isLoyaltyRemoved();

    boolean isLoyaltyIDCardButtonOnHome();

    /**
     * The return type allows null or an empty array. Code iterating the result should allow for
     * both.
     */
    String[] getLanguageCode();

    String getDefaultCurrencyCode();

    boolean isGiftCardButtonUpperCaseEnabled();

    /**
     * This flag and the upper-case flag below are independent booleans that can both be true. The
     * interface does not say which takes precedence. The same holds for the upper- and lower-case
     * pairs for order details text and tax text.
     */
    boolean isGiftCardTitleLowerCaseEnabled();

    boolean isGiftCardTitleUpperCaseEnabled();

    boolean isGiftCardScreenHeaderInTitleFont();

    ProgressIconType getProgressIconType();

    boolean showQrButtonHome();

    boolean hideBrowseMenu();

    @Deprecated
    boolean isOrderNoteAvailable();

    boolean isAddItemSuccessPopupRequired();

    boolean isAddItemSuccessPopupTitleUpperCase();

    AddItemSuccessPopupType getAddItemSuccessPopupType();

    boolean showImHerewithVirticalButtons();

    String getMessageShortDescriptionTextFontStyle();

    String getLoyaltyScreenViewDetailsFontsStyle();

    String getOrderCartOrderSummaryFontStyle();

    String getOrderConfirmationDetailsFontStyle();

    String getOrderConfirmationDetailsTitleFontsStyle();

    boolean isExtraSpaceRemovedFromSubItems();

    boolean isAllergenNoticeRequiredForItemsScreen();

    boolean isShowViewOrderHeaderNotification();

    boolean isMenuDrawerReservationPositionMannuallyEnableRequired();

    int getLoyaltyQRCodeBackgroundColor();

    boolean isReferralProgramEnabled();

    boolean isMenuDrawerPrivateEventPositionMannuallyEnableRequired();

    boolean supportCustomCatalogConfigs();

    String getGroupItemTitleFontStyle();

    String getGroupItemShortDiscriptionFontsStyle();

    String getStoreCellShortDiscriptionFontsStyle();

    String getStoreTitleFontStyle();

    boolean productHasCatalogGroups();

    String getEditTextFontStyle();

    boolean shouldHighlightSelectedOptions();

    String getOrderItemOptionsTitleFontStyle();

    boolean isItemCustomizeOptionsHeadersUpperCase();

    boolean isItemCustomizeOptionsItemsUpperCase();

    String getOrderItemOptionsHeaderFontStyle();

    @Deprecated
    int getItemDetailSpecialInstructionCharacterLimit();

    boolean isCamelCaseInActionBarTextEnabled();

    boolean isUserInfoExtendedAttributesEnabled();

    boolean isNoMessagesPopUpEnabled();

    boolean isOrderOptionLabelHidden();

    boolean isOrderInfoLabelHidden();

    boolean isBottomTabMenuEnabled();

    boolean isLoyaltyRemovedFromBottomTabMenu();

    boolean isSelectBirthMonthEnabled();

    int getNavDrawerGiftCardItemPosition();

    boolean isZipCodeAuthEnabledOnPayment();

    boolean isUpperCaseTitlesEnabled();

    ViewType getCatalogViewType();

    ViewType getGroupViewType();

    ViewType getItemViewType();

    boolean isItemDetailDefaultImageShow();

    @Deprecated
    boolean isItemQuantityNumberPickerShow();

    boolean useCustomProgressTitleText();

    boolean isShowProgressTitle();

    boolean isOrderDetailsContainerTextUpperCaseEnabled();

    OrderConfirmationViewType getOrderConfirmationViewType();

    boolean isHelpEnable();

    SignUpSignInUiType getSignUpSignInUiType();

    boolean isMapsEnable();

    boolean isFlyPieUIEnabled();

    int getCustomeLoyaltyPunchFilledImage();

    boolean loadWebPageInTermsOfUse();

    /**
     * The type does not exclude zero or negative column counts. A value like 0 reaches callers
     * unchanged.
     */
    int getNumberOfColumns();

    boolean isSignUpAccessCodeRequired();

    boolean isCustomLoyaltyImageViewEnabled();

    boolean isCustomLoyaltyCardCloseButtonEnabled();

    boolean isMessagesTitleUpperCase();

    String getGiftCardLabelFont();

    String getGiftCardEditFont();

    /**
     * Raw Class type, so the compiler cannot check what kind of class is returned. Any Class value
     * satisfies the contract, and a mismatch shows up only when the returned class is used.
     */
    Class getProductActionActivityClass();

    boolean isCustomPointsCardEnabled();

    String getCustomDialogDescriptionFont();

    boolean isCustomDialogDescriptionFontEnabled();

    boolean isPostalCodeMandatory();

    boolean isCustomHomeScreenImageButtonLayoutEnabled();
    boolean isCustomHomeScreenSalutaionMessageEnable();
    boolean isForceLoadHomeScreen();
    String getLabelsFontStyle();

    boolean isSignUpHelpTextAvailable();
    boolean isTimeBasedStoreFilteringEnabled();
    boolean isBarCodeEditable();

    boolean isGenderRequired();

    boolean isDateOfBirthEnabled();

    @Deprecated
    boolean isSpecialInstructionsEnabled();

    @Deprecated
    boolean isGuestCheckoutAllowed();

    OptionsGroupsViewType getOptionGroupViewType();

    boolean isHockeyAppCrashReportEnabled();

    boolean isPostalCodeVisible();

    boolean isSMSMessagingTermsOfUseEnabled();

    boolean isAllowShareOfferOnSocialMedia();

    String getOrderItemOptionsHeaderDetailPageFontStyle();

    boolean isCustomDeliveryInstructionsEnabled();

    boolean isPointsDescriptionTextDisabled();

    /**
     * The explicit public here and on later members is redundant, since interface methods are
     * implicitly public and abstract. These declarations behave exactly like the unmarked ones
     * above.
     */
    public String getOrderFlowBottomSheetApplyButtonFontStyle();

    public String getApplyAvailableOffersTextViewFontsStyle();

    public String getApplicableOffersTitleTextFontStyle();

    public String getTabButtonTextFontStyle();

    public String getHomeScreenSalutationFontStyle();

    public String getLoyaltyCardTitleFont();

    public String getPointCardTitlesFont();

    public String getOrderReadyTimeLabelFont();

    public String getPointsNumberFont();

    public String getLabelsItalicFontStyle();

    public String getLabelsFontStyleOfBottomTabMenu();

    public String getSettingsChangePasswordFontStyle();

    public String getSettingsPageToggleButtonsFontStyle();

    public boolean isSettingsPageSaveButtonUpperCase();

    public String getPunchScreenDetailsDescriptionFontStyle();

    public String getPunchScreenBottomSheetViewDetailsTitlesFontStyle();

    public boolean isPhoneNumberRequired();

    /**
     * Like the pickup variant below, this is a plain int with no declared bounds. Both tip options
     * are read independently, so delivery and pickup can differ.
     */
    public int getDeliveryTipPercentageOption();

    public int getPickupTipPercentageOption();

    public boolean isShowLoyaltyID();

    public boolean isOrderDetailsContainerTextLowerCaseEnabled();

    public String getSectionHeadingTitleTextFontStyle();

    public String getSectionHeadingBodyTextFontStyle();

    public boolean isProductCatalogTitleVisible();

    public String getRecommendationScreenItemTitleFontStyle();

    boolean isEmailRequired();

    @Deprecated
    boolean hideTipInOrderSummary();

    public String getCreditCardTitleFontStyle();

    public String getCreditCardOptionFontStyle();

    public boolean showAdditionalNoteInSpecialInstructions();

    public boolean isLoyaltyDescriptionHidden();

    public boolean isDOBRequired();

    public boolean isFirstNameRequired();

    public boolean isLastNameRequired();

    public String getShortDescriptionTextFontStyle();

    public String getBobaTimeLoyaltyScreenDescriptionFontStyle();

    public String getLongDescriptionTextFontStyle();

    public String getPriceTextFontStyle();

    public String getTopMenuFontStyle();

    public String getCustomButtonFont();

    public String getCustomButtonBodyFont();

    public String getTitleTextFontStyle();

    public String getTitleAlternateFont();

    public boolean isLoyaltyPointsHeaderTitlesAllCaps();

    public boolean shouldShowDescriptionOnMenuItemsView();

    public String getRedeemOfferButtonFontStyle();

    public String getLoyaltyBottomSheetFontStyle();

    public boolean isEnableDetailViewBlurBackground();

    public boolean isTipCalculatedWithTax();

    public boolean isLoyaltyCardOnlyRemovedFromMoreMenu();

    public boolean isLowerCaseTimePickerEnabled();

    public boolean isSettingsGenaralOptionalGenderEditTextEnable();

    public boolean isShowLongDescriptionOnBrowseMenu();

    public boolean isEnterCodeOnlyRemovedFromMoreMenu();

    public String getPastOrdersHeaderItemsFontStyle();

    public boolean isLimitShortDescriptionTextSize();

    public boolean isAppSupportsBoldText();

    public ProgressTitleTextType getProgressTitleTextType();

    public boolean isBottomSheetButtonUpperCase();

    public GooglePay getGooglePayEnvironment();

    public String getSettingsPaymentMethodTitleFontStyle();

    public String getSettingsScreenAddressesDeleteBtnFontStyle();

    public String getSettingsScreenAddressesTitleFontStyle();

    public String getSettingsScreenAddressesDetailsFontStyle();

    public String getShareMsgDetailActionsFontStyle();

    public String getBottomSheetShareTextTitleFontStyle();

    public String getBottomSheetShareTextMsgFontStyle();

    public String getTimePickerCellItemFontStyle();

    public String getOfferDisscountFontStyle();

    public String getOfferBannerFontStyle();

    public String getOfferDetailActionsFontStyle();

    public String getActionBarFontStyle();

    public String getMessageRecivedTimeTextFontStyle();

    public boolean isLetterSpacingEnabledOnTextViews();

    public boolean isTipDescriptionTitleHidden();

    public boolean shouldHideCallButton();

    /**
     * Returns a ZXing BarcodeFormat constant. The loyalty ID can only be shown in a symbology that
     * enum defines, such as QR_CODE or CODE_128.
     */
    public BarcodeFormat getLoyaltyIdDisplayFormat();

    public boolean isAppSupportGradient();

    boolean isShowKilometers();

    boolean isConfigurableStoreAvailable();

    String getConfigurableStoreId();

    /**
     * Declared as ArrayList rather than List, unlike getVideoChapters and getDrawerMenuItems.
     * Every implementation must therefore return an ArrayList or a subclass of it.
     */
    ArrayList<Beacon> getBeaconRegions();

    boolean isBeaconEnabled();

    boolean showPhoneNumberInStoresList();

    boolean isTitleFontUsedForCheckOutPriceFont();

    public boolean isCustomHomeScreenPastOrderImageButtonLayoutEnabled();

    boolean isMovieDetailsRequired();

    boolean isCustomDrawerEnabled();
    public boolean isDrawerProfileEnabled();
    boolean isDrawerProfileNameUpperCase();
    public boolean isDrawerProfileClickable();

    public boolean showShortDescriptionInLocation();

    public boolean isCustomWebViewEnabled();

    public boolean isSendGiftCardButtonEnable();

    public boolean isOrderDetailsContainerPickupTimeTextLowerCaseEnabled();

    public boolean isOrderingOnlyForEmployees();

    public boolean isSaveDeliveryAddressesEnabled();

    public boolean isHomeScreenAnimationEnabled();

    public boolean isOrderReadyDateFormat();

    public boolean isHomeScreenViewLocationLinkEnabled();

    public boolean isMenuItemNameShowInCustomizeDialog();

    public String getCustomPointsDescriptionFont();

    /**
     * This flag and getCustomColumnsNo are separate members, and the interface does not tie them
     * to getNumberOfColumns. How the three combine is up to the code that reads them.
     */
    public boolean isCustomNoColumnsEnabled();

    public int getCustomColumnsNo();

    public boolean isMapFilterEnabled();

    public boolean isFirstNameLastNameEditable();

    public String getLinksTextFontStyle();

    public String getOrderScreenVehicleDetailsFontStyle();

    public String getOrderScreenPickupLocationFontStyle();

    public String getOrderScreenDetailTitleFontStyle();

    public String getOrderScreenOrderOptionTitleFontStyle();

    public String getOrderScreenOptionFontStyle();

    public boolean hideOtherGiftCardButtonFromPaymentSelection();

    public String getNavigationDrawerFontStyle();

    public boolean enableNewInboxCount();

    public String getApplyOffersTitleFontStyle();

    public String getApplyOffersNoThanksFontStyle();

    public String getButtonTextFontStyle();

    public boolean isHomeScreenLoyaltyButtonEnable();

    public String getOptionCustomizeButtonTextFontStyle();

    public boolean isDefaultPickup();

    public boolean isSuiteNoRequired();

    public String getAddItemSuccessBottomSheetTitleFontStyle();

    public String getAddItemSuccessBottomSheetHederFontStyle();

    public String getAddItemSuccessBottomSheetContinueOrderingFontStyle();

    public String getCreditCardDeleteBottomSheetHeaderFontStyle();

    GiftCardButtonType getGiftCardButtonType();

    int getCustomLoyaltyPunchImage();

    boolean isCateringInTabMenu();

    boolean isCallStoreVisible();

    public boolean isLiningNumbersEnabled();

    public boolean isLoyaltyIDCardButtonOnBottomTab();

    public String getMoreCustomizationTextFontStyle();

    public boolean isLocationTitleUppercase();

    public boolean isIncludeFontPaddingEnabled();

    public boolean isTableNumberRequired();

    boolean isStoreNameShowInHistory();

    boolean isOrderIdShowInHistory();

    boolean isStoreNameAllCapsInActionBar();

    boolean isShowPunchPointsInWord();

    int viewOrderHeaderNotificationMaxOrderAmount();

    LoginFlow getLoginFlow();

    public boolean hasCustomMapMarker();

    public boolean isCustomUrlForCateringEnable();

    /**
     * Uses the fragment's nested OrderType instead of this interface's OrderMethod enum. The two
     * are distinct types, so their values cannot be passed for one another without a mapping.
     */
    OrdersBaseFragment.OrderType getDefaultOrderMethod();

    MemberCardMode getMemberCardMode();

    public boolean isShowPickupLocationInOrderConfirmation();

    public boolean isSignUpCardRewardsProgramTextEnabled();

    public boolean isShowSupportCardTypeWarning();

    public int getDefaultPunchesPointCount();

    public int getLocationStoreCountPerPage();

    boolean isSpecialInstructionNoteShow();

    boolean isOrderTabLayoutHidden();

    @Deprecated
    public boolean isShowTimeSlotsForTodayOnlyEnabled();

    boolean isEmailSubscribeRequired();

    public boolean isTaxUpperCaseEnabled();

    public boolean isTaxLowerCaseEnabled();

    /**
     * Shared by getCatalogViewType, getGroupViewType and getItemViewType. Each of the three levels
     * picks GRID or LIST independently from the same two constants.
     */
    public enum ViewType {
        GRID,
        LIST
    }

    /**
     * Returned by getOptionGroupViewType. It is a separate type from ViewType, so TILE_VIEW and
     * GRID are not interchangeable.
     */
    public enum OptionsGroupsViewType {
        TILE_VIEW,
        LIST_VIEW
    }

    /**
     * Returned by getProgressTitleTextType. It offers a third choice, FIRST_LETTER_UPPER_CASE,
     * beyond plain upper and lower case.
     */
    public enum ProgressTitleTextType {
        UPPER_CASE,
        LOWER_CASE,
        FIRST_LETTER_UPPER_CASE
    }

    /**
     * Returned by getProgressIconType. DEFAULT_CIRCLE is a regular constant, so the non-GIF choice
     * is an explicit value rather than null.
     */
    public enum ProgressIconType {
        APP_GIF,
        BRAND_GIF,
        DEFAULT_CIRCLE
    }

    /**
     * NO_PAYMENT is an ordinary constant, so getPaymentMethod can report that no processor applies
     * without returning null.
     */
    public enum PaymentMethod {
        BRAINTREE,
        HEARTLAND,
        MONERIS,
        VANTIV,
        SPREEDLY,
        SQUARE,
        NO_PAYMENT
    }

    /**
     * Returned by getMemberCardMode. All three constants share a prefix, but this is a separate
     * type from LoyaltyMode.
     */
    public enum MemberCardMode {
        LOYALTY_MODE_CARD_ID,
        LOYALTY_MODE_CARD_ID_WITHOUT_EDIT,
        LOYALTY_MODE_CARD_ID_POINTS
    }

    /**
     * Ordinals follow declaration order, running from 0 for LOYALTY_MODE_PUNCH to 5 for
     * CUSTOM_LOYALTY_PUNCH_BOBA_TIMES. Inserting a constant mid-list shifts the ordinals of every
     * constant after it, which matters to code that stores or compares ordinal().
     */
    public enum LoyaltyMode {
        LOYALTY_MODE_PUNCH,
        LOYALTY_MODE_POINT,
        YOUR_IMPACT,
        RAIN_FOREST,
        CUSTOM_LOYALTY_PUNCH,
        CUSTOM_LOYALTY_PUNCH_BOBA_TIMES// Boba Times
    }

    /**
     * Returned by getOrderMethod. It has no value for neither method, so an implementation must
     * pick one of the two or return null.
     */
    public enum OrderMethod {
        PICKUP,
        DELIVERY
    }

    /**
     * Returned by getTransitionAnimType. DEFAULT here is unrelated to the DEFAULT constants of
     * LoginFlow, OrderConfirmationViewType and SignUpSignInUiType, because each enum is its own
     * type.
     */
    public enum ScreenTransitionAnimType {
        DEFAULT,
        LEFT_TO_RIGHT
    }

    public enum PlaceClientType {
        GOOGLE_GEO_CODE,
        MAP_BOX,
        OTHER
    }

    /**
     * The key type for getIntentAction. Each of the two constants is expected to map to a String
     * there.
     */
    public enum IntentAction {
        ACTION_OPEN_ORDERS_TAB,
        ACTION_OPEN_CATEGORY_LIST
    }

    /**
     * Returned by getLoginFlow. The two constants give a binary choice, with DEFAULT as one named
     * option rather than an absent value.
     */
    public enum LoginFlow {
        DEFAULT,
        HOME_SCREEN_FIRST
    }

    /**
     * Returned by getAddItemSuccessPopupType. It sits beside the separate
     * isAddItemSuccessPopupRequired flag, so a type can be set even when that flag is false.
     */
    public enum AddItemSuccessPopupType {
        IMAGE_SLIDER,
        GIF_ANIM
    }

    /**
     * Has the same DEFAULT and LEGACY names as SignUpSignInUiType, yet the two enums are separate
     * types. OrderConfirmationViewType.DEFAULT never equals SignUpSignInUiType.DEFAULT.
     */
    public enum OrderConfirmationViewType {
        DEFAULT,
        LEGACY
    }

    public enum SignUpSignInUiType {
        DEFAULT,
        LEGACY
    }

    /**
     * Returned by getGiftCardButtonType. It adds BOTTOM and SIDE placements alongside DEFAULT.
     */
    public enum GiftCardButtonType {
        DEFAULT,
        BOTTOM,
        SIDE
    }

    /**
     * Returned by getAppTextViewDisplayType. NONE is a regular constant, so an implementation can
     * state that no display type applies instead of returning null.
     */
    public enum AppTextViewDisplayType {
        NONE,
        UPPER_CASE,
        LOWER_CASE,
        CAMEL_CASE
    }

    /**
     * Member order in an interface has no effect, so declaring further getters after the nested
     * enums is legal. They are part of the same contract.
     */
    @Deprecated
    boolean isOrderLevelInstructionOnPickUp();

    Location getDefaultLocation();

    boolean isChargesTextHidden();

    public AppTextViewDisplayType getAppTextViewDisplayType();

    boolean deleteOfferAfterRedeem();

    int getAppReviewPromptMonths();

    CustomActionBarResource getCustomActionBarResource();

    String getCustomCheckoutLayoutFontStyle();

    String getDrawerMenuAuthButtonFontStyle();

    List<DrawerMenuItem> getDrawerMenuItems();

    @Deprecated
    List<String> getGiftCardValues();

    /**
     * Maps one IntentAction constant to a String. With two constants, an implementation must
     * answer for ACTION_OPEN_ORDERS_TAB and ACTION_OPEN_CATEGORY_LIST, and the signature does not
     * forbid a null argument.
     */
    String getIntentAction(IntentAction intentAction);

    IntercomManager.IntercomData getIntercomChatData();

    String getItemDetailSpecialInfoAttributeKey();

    String getNavigationDrawerHeaderFontStyle();

    String getSpecialInfoEditTextFontStyle();

    String getSpecialInstructionsTitleFontStyle();

    boolean isASAPMessageRequiredForOrderConfirmation();

    boolean isApplicationUseCachedCatalogServices();

    boolean isBrowseButtonEnabledOnHome();

    @Deprecated
    boolean isDeliveryInstructionsAvailable();

    /**
     * A separate boolean from isMultiLanguagesSupport. Both may return true, since the interface
     * enforces no relation between them.
     */
    boolean isEnglishOnlyApp();

    boolean isGroupAndItemTitleAllCaps();

    boolean isHideBeersCatalogInOrderingFlow();

    boolean isLoyaltyCardUserNameUpperCase();

    boolean isOrderCateringButtonEnableOnHOme();

    boolean isOrderConfirmationCustomTextEnabled();

    boolean isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled();

    boolean isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled();

    boolean isOrderSummaryLabelsLowerCaseEnabled();

    boolean isPromoCodeOfferTitleUpperCase();

    boolean isScrollableLoyaltyCustomPunchesView();

    boolean isTabBarPastOrderButtonEnabled();

    /**
     * Returns a String, unlike getAppReviewPromptMonths which returns an int. Any arithmetic on
     * this value needs parsing first, and a non-numeric string would fail at that step.
     */
    String loyaltyInfoPopupRequiredDay();

    boolean shouldApplicationGenerateAvailableTimeSlots();

}
