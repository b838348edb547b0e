/*
 * Shows one distributed offer and lets the user redeem, save, delete or share it, or, when opened
 * from checkout, apply it to the current order. onCreate finds the views, reads the intent extras
 * to decide which action views appear, then gets the offer-detail and activity-based-content
 * services from ServiceConnectionsHolder and binds the order-offer services only when checkout
 * needs them. Each connection callback registers this activity as the listener and at once sends
 * the request that was waiting, and the response callbacks fill the views, edit the application's
 * cached offer list, send local broadcasts and often finish. The fields offerUpdateRequestMode,
 * isRequestedToRedeem and isRequestingActivityBasedContent record the last request, so the shared
 * RETRY handler of the alert dialogs can send it again. distributedOfferResponse stays null until
 * the detail call succeeds, and the click handlers and purchase-type checks that read it rely on
 * that call having answered.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.PromoCodeErrorFragment;
import com.ce.android.base.app.fragment.ShareOptionFragmentBottom;
import com.ce.android.base.app.fragment.UseOfferBottomSheetFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Offers.PurchaseType;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements every SDK listener it uses, so this one instance is the callback target for all seven
 * services. Sharing, the progress dialog and the share dialog are called unqualified and come from
 * the superclass chain.
 */
public class OfferDetailActivity extends AbstractSocialShareBaseActivity implements DistributedOfferListener,
        DistributedOfferUpdateStatusListener, ActivityBasedContentListener, DistributedOfferRedeemListener,
        OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener {

    private static final String TAG = "OfferDetailActivity";

    // UI elements
    private TextView offerTitleTextView;
    /**
     * Short and long description views; the long one is filled only when the description holds no
     * embedded video.
     */
    private TextView offerShortDescTextView, offerLongDescTextView;
    private TextView offerExpireDate;
    /**
     * Action labels. They are only styled and underlined; clicks and visibility belong to the
     * LinearLayout containers on the next line.
     */
    private TextView txtRedeem, txtShare, txtFavorite, txtDelete;
    /**
     * Action containers. setupOfferVisibility and setUpOfferApplyButtons decide which of them are
     * visible.
     */
    private LinearLayout viewRedeem, viewShare, viewFavorite, viewDelete;

    private ImageView offerImageView;
    private ProgressBar progressBar;
    /**
     * Replaces the offer image when the long description embeds a Vimeo or YouTube iframe.
     */
    private VideoEnabledWebView videoEnabledWebView;
    /**
     * Both are handed to VideoEnabledWebChromeClient for fullscreen video; the image container is
     * shown again when fullscreen ends.
     */
    private FrameLayout customViewContainer, imageContainerFrameLayout;

    /**
     * Use Now and Save For Later appear only in the checkout flow, through setUpOfferApplyButtons.
     */
    private Button btnUseNow, btnSaveForLater;
    /**
     * Shown according to the offer's purchase types. Its label decides what a click does: the
     * "redeem" text starts redemption, any other label opens the stores tab.
     */
    private MaterialButton btnStartRedeemOffer;

    /**
     * Request code sent with the storage permission request in checkForExternalStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 6969;
    /**
     * Compared without case against PurchaseType enum names, through name().
     */
    private static final String PURCHASE_TYPE_INTEGRATED = "INTEGRATED";
    private static final String PURCHASE_TYPE_STANDALONE = "STANDALONE";
    /**
     * offerUpdateRequestMode holds the last status update tried ("DELETED", "SAVED" or "READ"), or
     * null before any; the update callbacks and RETRY branch on it. offerStatus comes from the
     * "offer_status" extra and gates the purchase-type checks.
     */
    private String offerUpdateRequestMode = null, offerStatus = null;
    /**
     * Index of this offer in the application's cached offer list; after a delete, save or redeem
     * from a check-in result, that entry is removed. getInt gives 0 when the extra is missing.
     */
    private int offerPosition;
    /**
     * Application singleton, cached in inits and used to bind shared services and to read or
     * replace the cached message and offer lists.
     */
    private IncentivioAplication appContext;

    // Others
    private boolean is_from_check_in_result = false;
    /**
     * Together with is_from_check_in_result, taken from the launch extras. The check-in flag
     * controls cached-list removal and whether Back just finishes; the checkout flag switches the
     * screen into order-offer apply mode.
     */
    private boolean isComingFromCheckoutPage = false;
    /**
     * Set with the event name before each activity-based-content request and cleared only on its
     * success, so RETRY on an error dialog can repeat that request first.
     */
    private boolean isRequestingActivityBasedContent = false;
    private String requestedActivityBasedEventName = null;
    /**
     * Set at the start of every redeem attempt and cleared when the redeem service answers; RETRY
     * checks it after the activity-based-content flag.
     */
    private boolean isRequestedToRedeem = false;
    /**
     * Becomes true only when loadImage finishes; onDestroy then recycles the image view's bitmap.
     */
    private boolean isImageLoaded = false;
    /**
     * distributedOfferId is read from the "distributed_offer_id" extra when the detail is
     * requested. imageUrl is built from the medium image of the loaded offer and used for Twitter
     * and Facebook sharing.
     */
    private String distributedOfferId, imageUrl;
    /**
     * Null until onDistributedOfferServiceSuccess stores a non-null response.
     */
    private DistributedOfferResponse distributedOfferResponse = null;
    /**
     * True once the video web view is set up, so a configuration change injects CSS for the new
     * screen size.
     */
    private boolean isVideoWebViewEnabled = false;
    /**
     * Set by loadImage, so a later configuration change reloads the image.
     */
    private boolean isLoadingImage = false;

    private BlurDrawable blurDrawable = null;
    private RelativeLayout relativeLayout = null;

    // Various Services
    private ActivityBasedContentService activityBasedContentService = null;
    /**
     * The offer, redeem and content services are taken from ServiceConnectionsHolder; the three
     * order-offer services are bound straight to this activity through the ServiceConnection
     * fields below.
     */
    private DistributedOfferService distributedOfferService = null;
    private DistributedOfferRedeemService distributedOfferRedeemService = null;
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOffersService orderOffersService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;

    /**
     * Created only in setUpWebViewForVideo; onBackPressed treats null as no video.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Filled by onGetOrderOffersSuccess; getValidPromoOffer looks for this offer in its applicable
     * offers.
     */
    private OrderOffersResponse orderOffersResponse;
    /**
     * Picked by getValidPromoOffer right before apply or remove; applyOrderOffer reads its IDs and
     * needs it to be non-null.
     */
    private OrderOffer selectedOrderOffer;

    /**
     * Kept between the share dialog callback and the permission check, which reads it to choose
     * the network.
     */
    private ShareOptionFragmentBottom.SocialShareType socialShareType = ShareOptionFragmentBottom.SocialShareType.CANCEL;

    /**
     * getOrderOffers binds with this connection when the service is still null. On connect it
     * calls getOrderOffers again, which now finds the service and sends the request; the listener
     * is set there.
     */
    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be the SDK's LocalBinder; getService returns the running service
            // instance.
            orderOffersService = (OrderOffersService) ((LocalBinder) service).getService();
            if (orderOffersService != null) {
                getOrderOffers();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOffersService = null;
        }
    };

    /**
     * Stores the apply service, makes this activity its listener and retries applyOrderOffer,
     * which now takes the branch that sends the request.
     */
    private final ServiceConnection orderOffersApplyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderOfferApplyService = (OrderOfferApplyService) ((LocalBinder) service).getService();
            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(OfferDetailActivity.this);
                applyOrderOffer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOfferApplyService = null;
        }
    };

    /**
     * Same two-step pattern for removal: once connected, removeOrderOffer runs again and sends the
     * request.
     */
    private final ServiceConnection orderOffersRemoveServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderOfferRemoveService = (OrderOfferRemoveService) ((LocalBinder) service).getService();
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(OfferDetailActivity.this);
                removeOrderOffer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOfferRemoveService = null;
        }
    };

    /**
     * Listener for the shared service connections (10: distributed offer, 9: activity based content,
     * 15: distributed offer redeem).
     */
    private final ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        // The holder keeps one listener, set in startDataServices and again in onResume. Each
        // operation is checked on its own, and connecting a service both registers this activity
        // and starts the request that was waiting for it.
        @Override
        public void onServiceConnected(int operation) {
            if (operation == ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferListener(OfferDetailActivity.this);
                    distributedOfferService.setDistributedOfferUpdateStatusListener(OfferDetailActivity.this);
                    // The detail is fetched as soon as the service is ready; startDataServices
                    // only asked for the bind.
                    getDistributedOfferDetail();
                }
            }
            if (operation == ServiceConnectionsHolder.OPERATION_ACTIVITY_BASED_CONTENT) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    // Only the listener is registered; content is requested later, after a
                    // successful social share.
                    activityBasedContentService.setActivityBasedContentListener(OfferDetailActivity.this);
                }
            }
            if (operation == ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER_REDEEM) {
                distributedOfferRedeemService = ServiceConnectionsHolder.getInstance().getDistributedOfferRedeemService();
                if (distributedOfferRedeemService != null) {
                    distributedOfferRedeemService.setDistributedOfferRedeemListener(OfferDetailActivity.this);
                    // This service is bound only from useOffer, so connecting means a redeem is
                    // waiting and it is sent at once.
                    userRedeemOffer();
                }
            }
        }

        // Only logs. The service fields keep their old references.
        @Override
        public void onServiceDisconnected(int operation) {
            if (operation == ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER) {
                Log.v(TAG, "Distribute Offer Service Disconnected.");
            }
            if (operation == ServiceConnectionsHolder.OPERATION_ACTIVITY_BASED_CONTENT) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            }
            if (operation == ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER_REDEEM) {
                Log.v(TAG, "Distribute Offer redeem Service Disconnected.");
            }
        }
    };

    /**
     * Sets or clears bits in the window's layout flags and writes the attributes back. With
     * on=true the bits are ORed in; with on=false they are ANDed out with ~bits, so clearing
     * FLAG_TRANSLUCENT_STATUS leaves every other flag as it was.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
            winParams.flags |= bits;
        else
            winParams.flags &= ~bits;
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMaterialView, because inits looks up every view in it.
        setContentView(R.layout.offer_details_card_m);

        // Set status bar translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Runs only on KitKat (API 19 and 20), where a transparent status bar color cannot be
            // set, so the translucent flag is used.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        // make transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the layout extend under the status bar on API 19 and later, so the toolbar sits
            // over the offer image.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // On Lollipop and later the translucent flag is cleared again and the status bar is made
        // transparent, which keeps the full-screen layout set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Must come after setContentView, since every step it runs touches views.
        initMaterialView();
    }

    /**
     * Order matters: inits finds the views the later steps use, getParamsData sets the flow flags
     * before setupClickEvents and the font setup, and startDataServices comes last so the detail
     * request starts on a fully prepared screen.
     */
    private void initMaterialView() {
        inits();
        setupActionBar();
        getParamsData();
        setupClickEvents();
        setupFontsFamily();
        startDataServices();
    }

    /**
     * With no extras nothing here runs, so no action views are shown. getDistributedOfferDetail
     * also needs the extras and sends no request.
     */
    private void getParamsData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("offer_status")) {
                offerStatus = extras.getString("offer_status");
            }
            is_from_check_in_result = extras.getBoolean("from_checkin_result", false);
            isComingFromCheckoutPage = extras.getBoolean("is_coming_from_checkout", false);
            // The checkout flow shows Use Now and Save For Later instead of the normal actions and
            // needs the order's applicable offers.
            if (isComingFromCheckoutPage) {
                // orderOffersService is still null at this point, so this binds the service and
                // the request is sent from the connection callback.
                getOrderOffers();
                setUpOfferApplyButtons();
            } else {
                // Read only outside checkout, so offerPosition stays 0 in the checkout flow.
                offerPosition = extras.getInt("checkin.result.position");
                if (extras.containsKey("offer_status"))
                    setupOfferVisibility(extras.getString("offer_status"));
                else
                    setupOfferVisibility(null);
            }
        }
    }

    /**
     * Hides every redeem control and shows the two checkout buttons. btnUseNow gets its listener
     * only here; setupClickEvents, which runs later, gives btnSaveForLater the same action again.
     */
    private void setUpOfferApplyButtons() {
        btnUseNow.setVisibility(View.VISIBLE);
        btnSaveForLater.setVisibility(View.VISIBLE);
        btnStartRedeemOffer.setVisibility(View.GONE);
        viewRedeem.setVisibility(View.GONE);
        btnUseNow.setOnClickListener(v -> actionUseNow(true));
        btnSaveForLater.setOnClickListener(v -> actionSaveForLater());
    }

    /**
     * Redeemed or expired offers show only Delete. Any other status shows Share when the
     * application allows social sharing, Favorite unless already SAVED, and Delete. A null status
     * shows only Delete. Example: "NEW" with sharing allowed shows Share, Favorite and Delete.
     */
    private void setupOfferVisibility(String offerStatus) {
        if (offerStatus != null) {
            if (offerStatus.equalsIgnoreCase("USER_REDEEMED") || offerStatus.equalsIgnoreCase("SYSTEM_REDEEMED") || offerStatus.equalsIgnoreCase("EXPIRED")) {
                viewDelete.setVisibility(View.VISIBLE);
            } else {
                if (IncentivioAplication.getIncentivioAplicationInstance().isAllowShareOfferOnSocialMedia()) {
                    viewShare.setVisibility(View.VISIBLE);
                }
                if (!offerStatus.equalsIgnoreCase("SAVED")) {
                    viewFavorite.setVisibility(View.VISIBLE);
                }
                viewDelete.setVisibility(View.VISIBLE);
            }
        } else {
            viewDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize the various view items.
     */
    private void inits() {
        // Cached here because startDataServices and onDestroy bind and unbind through it.
        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        //title, short desc, long desc and offer expire date TextViews
        offerTitleTextView = findViewById(R.id.offer_title);
        offerShortDescTextView = findViewById(R.id.offer_detail);
        offerLongDescTextView = findViewById(R.id.offer_duration);
        offerExpireDate = findViewById(R.id.offer_expire_date);
        offerImageView = findViewById(R.id.offer_image);
        if (offerImageView != null) {
            offerImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
        }

        progressBar = findViewById(R.id.details_progress);
        videoEnabledWebView = findViewById(R.id.offer_web_view_video);
        // A transparent background keeps the card behind visible until the video content loads.
        videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
        customViewContainer = findViewById(R.id.offer_custom_view_container);
        imageContainerFrameLayout = findViewById(R.id.offer_detail_image_container_frame_layout);

        txtRedeem = findViewById(R.id.txt_redeem);
        txtShare = findViewById(R.id.txt_share);
        txtFavorite = findViewById(R.id.txt_favorite);
        txtDelete = findViewById(R.id.txt_delete);

        // Draws each action label underlined, in the style of a link.
        txtRedeem.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtShare.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtFavorite.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        viewRedeem = findViewById(R.id.view_redeem);
        viewShare = findViewById(R.id.view_share);
        viewFavorite = findViewById(R.id.view_favorite);
        viewDelete = findViewById(R.id.view_delete);
        btnStartRedeemOffer = findViewById(R.id.btn_start_redeem_offer);
        btnUseNow = findViewById(R.id.btn_use_now);
        btnSaveForLater = findViewById(R.id.btn_save_later);

        if (offerImageView != null)
            offerImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
    }

    /**
     * Registers the holder listener before any bind, so a bind started here reports back to this
     * activity. A service already connected is used right away; otherwise the application binds it
     * and serviceConnectionsHolderListener does the rest.
     */
    private void startDataServices() {
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
            distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
            if (distributedOfferService != null) {
                distributedOfferService.setDistributedOfferListener(this);
                distributedOfferService.setDistributedOfferUpdateStatusListener(this);
                getDistributedOfferDetail();
            }
        } else {
            // The detail request is then sent from the listener once this bind finishes.
            appContext.bindService(ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER);
        }
        //Check the activity based content service connection.
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(this);
            }
        } else {
            // Only the listener is needed when this bind completes; no request waits on it.
            appContext.bindService(ServiceConnectionsHolder.OPERATION_ACTIVITY_BASED_CONTENT);
        }
    }

    /**
     * The Favorite and Delete handlers read distributedOfferResponse, so they depend on the detail
     * having loaded.
     */
    private void setupClickEvents() {
        viewRedeem.setOnClickListener(v -> actionUseNow(false));
        viewRedeem.setContentDescription(getString(R.string.accessability_redeem));

        viewShare.setOnClickListener(v -> displaySocialShareDialog(shareOptionActionListener));

        viewFavorite.setOnClickListener(v -> saveOffer(distributedOfferResponse.getDistributedOfferId()));

        viewDelete.setOnClickListener(v -> deleteOffer(distributedOfferResponse.getDistributedOfferId()));

        btnStartRedeemOffer.setOnClickListener(v -> {
            // The "redeem" label is set only for standalone-only offers. Any other label means the
            // offer must be used in a mobile order, so the order is cleared and the stores tab
            // opens.
            if (btnStartRedeemOffer.getText().toString().equalsIgnoreCase(getString(R.string.redeem))) {
                actionUseNow(false);
            } else {
                // Cleared so that a new order starts from the stores tab without any earlier order
                // state.
                OrderManager.getOrderManagerInstance().clearInstance();
                Intent i = new Intent(getApplicationContext(), FragmentHostActivity.class);
                i.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
                startActivity(i);
                finish();
            }
        });

        btnSaveForLater.setOnClickListener(v -> actionSaveForLater());
        btnSaveForLater.setContentDescription(getString(R.string.accessability_save_offer));
    }

    /**
     * Uses distributedOfferId, taken from the extras when the detail was requested, rather than
     * the loaded response's ID.
     */
    private void actionSaveForLater() {
        saveOffer(distributedOfferId);
    }

    /**
     * true comes from the checkout Use Now button and false from the redeem controls. The checkout
     * path applies the matching order offer; the other path either explains that the offer needs a
     * mobile order or asks for confirmation, and the OK of that dialog calls useOffer.
     */
    private void actionUseNow(boolean isApplyingOrderOffer) {
        if (isApplyingOrderOffer) {
            if (isComingFromCheckoutPage) {
                // Null when the order offers have not loaded or this offer is not applicable to
                // the order.
                selectedOrderOffer = getValidPromoOffer();
                if (selectedOrderOffer != null) {
                    // Only one offer can be on an order: with none applied, this one is applied
                    // directly; otherwise the applied one is removed first, and
                    // onOrderOfferRemoveSuccess then applies the new one.
                    if (OrderManager.getOrderManagerInstance().getAppliedOfferId() == null)
                        applyOrderOffer();
                    else removeOrderOffer();
                } else
                    showPromoOfferErrorDialog();
            }
        } else {
            if (isStandaloneNotAvailable()) {
                disableRedeemButtonWithError();
            } else {
                // The USE_OFFER dialog answers through customAlertDialogListener, which calls
                // useOffer on OK.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.USE_OFFER, getResources().getString(R.string.use_offer_message));
            }
        }
    }

    /**
     * Applies the brand's text styles by TextViewUtils type and sets the spoken descriptions of
     * the checkout buttons from formatted string resources.
     */
    private void setupFontsFamily() {
        CommonUtils.setTextViewStyle(getApplicationContext(), offerTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerShortDescTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setTextViewStyle(getApplicationContext(), offerLongDescTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerExpireDate, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Bottom (Action) Labels.
        CommonUtils.setTextViewStyle(getApplicationContext(), txtShare, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtRedeem, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtFavorite, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtDelete, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);

        // PICK REDEEM STYLE.
        CommonUtils.setTextViewStyle(getApplicationContext(), btnStartRedeemOffer, TextViewUtils.TextViewTypes.REDEEM_OFFER_BUTTON);

        btnUseNow.setContentDescription(CommonUtils.getFormattedText(getString(R.string.use_now)));
        CommonUtils.setTextViewStyle(getApplicationContext(), btnUseNow, TextViewUtils.TextViewTypes.BUTTON);

        btnSaveForLater.setContentDescription(CommonUtils.getFormattedText(getString(R.string.save_for_later)));
        CommonUtils.setTextViewStyle(getApplicationContext(), btnSaveForLater, TextViewUtils.TextViewTypes.BUTTON);
    }

    /**
     * Setup the action bar. Set icon and title.
     */
    private void setupActionBar() {
        // The title is cleared on both the toolbar and the action bar so only the back icon shows;
        // its click reaches onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar_details);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setTitle("");
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.nav_back));
        }
    }

    /**
     * Shown when this offer is not among the order's applicable offers. When the fragment reports
     * that its navigation is done, the promo-code broadcast is sent and this screen closes.
     */
    private void showPromoOfferErrorDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        PromoCodeErrorFragment promoCodeErrorFragment = new PromoCodeErrorFragment();
        // Uses the loaded offer's title, so the detail must have loaded.
        promoCodeErrorFragment.setData(distributedOfferResponse.getTitle(),
                new PromoCodeErrorFragment.onPromoCodeNavigationListener() {
                    @Override
                    public void onPromoCodeNavigationDone() {
                        broadcastPromoCodeActions();
                        finish();
                    }
                });
        promoCodeErrorFragment.show(fragmentManager, "EMPTY_TAG");
    }

    /**
     * Scans the applicable offers in order and returns the first whose distributed offer ID
     * matches the loaded offer's ID, ignoring case. Example: applicable IDs ["A1", "b2"] and
     * loaded ID "B2" return the second entry. A missing response or an empty list gives null.
     */
    private OrderOffer getValidPromoOffer() {
        if (OrderManager.getOrderManagerInstance() != null) {
            if (orderOffersResponse != null && orderOffersResponse.getApplicableOffers() != null && !orderOffersResponse.getApplicableOffers().isEmpty()) {
                for (int i = 0; i < orderOffersResponse.getApplicableOffers().size(); i++) {
                    if (orderOffersResponse.getApplicableOffers()
                            .get(i).getDistributedOfferId()
                            .equalsIgnoreCase(distributedOfferResponse.getDistributedOfferId())) {
                        return orderOffersResponse.getApplicableOffers().get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Public and called twice in the bind path: first with a null service it binds, then from the
     * connection callback it sends the request. Offline it shows the NO_INTERNET dialog instead.
     */
    @SuppressLint("RestrictedApi")
    public void getOrderOffers() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOffersService != null) {
                orderOffersService.setOrderOffersListener(this);
                try {
                    showProgressDialog(getString(R.string.prog_title_get_offer_items));
                    // The request body comes from OrderManager, so the current order must already
                    // be set up there. The progress dialog shown just before is closed by either
                    // callback or by the catch below.
                    orderOffersService.getOrderOffers(OrderManager.getOrderManagerInstance().getOrderOfferRequest());
                } catch (IncentivioException incentivioException) {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // BIND_AUTO_CREATE starts the service if needed; orderOffersServiceConnection
                // finishes the work.
                Intent orderOffersServiceIntent = new Intent(this, OrderOffersService.class);
                bindService(orderOffersServiceIntent, orderOffersServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Only stores the response; Use Now reads it later through getValidPromoOffer.
     */
    @Override
    public void onGetOrderOffersSuccess(OrderOffersResponse response) {
        orderOffersResponse = response;
        stopProgressDialog();
    }

    /**
     * orderOffersResponse stays null, so a later Use Now tap finds no valid offer and shows the
     * promo error dialog.
     */
    @Override
    public void onGetOrderOffersError(IncentivioException incentivioException) {
        stopProgressDialog();
    }

    /**
     * Sends selectedOrderOffer to the current order with the device position and local time. The
     * listener is set in orderOffersApplyServiceConnection, so the first apply always goes through
     * a bind.
     */
    @SuppressLint("RestrictedApi")
    private void applyOrderOffer() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOfferApplyService != null) {
                try {
                    OrderOfferApplyRequest orderOfferApplyRequest = new OrderOfferApplyRequest();
                    // selectedOrderOffer must be non-null here; both callers set it from
                    // getValidPromoOffer and check it first.
                    orderOfferApplyRequest.setDistributedOfferId(selectedOrderOffer.getDistributedOfferId());
                    orderOfferApplyRequest.setOfferId(selectedOrderOffer.getOfferId());
                    // Latitude and longitude come from LocationUtil's current location and are
                    // sent as strings.
                    orderOfferApplyRequest.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
                    orderOfferApplyRequest.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
                    orderOfferApplyRequest.setLocalDateTime(CommonUtils.getCurrentDateTime());
                    showProgressDialog(getString(R.string.prog_title_apply_offer));
                    // The order ID from OrderManager names the order that receives the offer.
                    orderOfferApplyService.applyOrderOffers(orderOfferApplyRequest, OrderManager.getOrderManagerInstance().getOrderID());
                } catch (IncentivioException incentivioException) {
                    stopProgressDialog();
                    Log.e(TAG, incentivioException.getErrorMessage());
                }
            } else {
                Intent orderOffersApplyServiceIntent = new Intent(this, OrderOfferApplyService.class);
                bindService(orderOffersApplyServiceIntent, orderOffersApplyServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Tells the check-in result screen about the change and closes, so the user returns to
     * checkout.
     */
    @Override
    public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse response) {
        stopProgressDialog();
        broadcastPromoCodeActions();
        finish();
    }

    /**
     * Keeps the screen open and shows the SDK's error description so the user can try again.
     */
    @Override
    public void onGetOrderOfferApplyError(IncentivioException incentivioException) {
        stopProgressDialog();
        Toast.makeText(this, incentivioException.getErrorDescription(this), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the offer already on the order, whose ID comes from OrderManager. On success
     * onOrderOfferRemoveSuccess applies selectedOrderOffer.
     */
    @SuppressLint("RestrictedApi")
    private void removeOrderOffer() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOfferRemoveService != null) {
                // Set on every call as well as in the connection callback, so the listener is in
                // place even when the service was already bound.
                orderOfferRemoveService.setOrderOfferRemoveListener(this);
                try {
                    OrderOfferRemoveRequest orderOfferRemoveRequest = new OrderOfferRemoveRequest();
                    orderOfferRemoveRequest.setOfferId(OrderManager.getOrderManagerInstance().getAppliedOfferId());
                    showProgressDialog(getString(R.string.prog_title_remove_offer));
                    orderOfferRemoveService.removeOrderOffers(orderOfferRemoveRequest, OrderManager.getOrderManagerInstance().getOrderID());
                } catch (IncentivioException incentivioException) {
                    stopProgressDialog();
                    Log.e(TAG, incentivioException.getErrorMessage());
                }
            } else {
                // Binds first; orderOffersRemoveServiceConnection calls this method again once the
                // service is ready.
                Intent orderOffersRemoveServiceIntent = new Intent(this, OrderOfferRemoveService.class);
                bindService(orderOffersRemoveServiceIntent, orderOffersRemoveServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * The remove and apply requests are chained: the progress dialog from the remove stays up, and
     * applyOrderOffer shows its own.
     */
    @Override
    public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse response) {
        applyOrderOffer();
    }

    /**
     * On failure the old offer stays on the order and nothing is applied. CUSTOM_ERROR dialogs are
     * ignored by customAlertDialogListener, so no retry follows.
     */
    @Override
    public void onOrderOfferRemoveError(IncentivioException incentivioException) {
        stopProgressDialog();
        Log.e(TAG, incentivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_remove));
    }

    /**
     * Keeps the offer media right after rotation. Video content gets CSS computed from the new
     * screen size; an image that loadImage started is loaded again after a 150 ms delay. The
     * action bar title is centered either way.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");
        if (isVideoWebViewEnabled) {
            injectCSS();
        } else if (isLoadingImage) {
            // The delay lets the new layout settle before the image is shown again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImage();
                }
            }, 150);
        }
        CommonUtils.centerActionBarTitle(this);
    }

    /**
     * Post a message on Twitter
     */
    private void postToTwitter() {

        // A URI for the bitmap already in the image view is tried first, so no download is needed
        // when the image is shown.
        Uri bmpUri = null;

        bmpUri = CommonUtils.getLocalBitmapUri(offerImageView);
        // No local bitmap is available, so the image is downloaded from imageUrl and shared once
        // loading finishes.
        if (bmpUri == null) {
            //Last resort, generate Uri from image URL.
            showProgressDialog(getString(R.string.prog_title_post_twitter));
            // Only onLoadingComplete is overridden; if the download fails, the progress dialog
            // shown above is not closed here.
            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(imageUrl), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Uri bmpUri = CommonUtils.getLocalBitmapUri(loadedImage);
                    stopProgressDialog();
                    try {
                        // Brand consumer key and secret, the offer title, the image URI and the
                        // brand URL go to the superclass's Twitter publisher.
                        publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                                appContext.getBrand().getTwitterConsumerSecret(),
                                offerTitleTextView.getText().toString(),
                                bmpUri,
                                getTheBrandURL());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Log.v(TAG, "Exception Occurred: " + e.getMessage());
                        Toast.makeText(OfferDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            try {
                publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                        appContext.getBrand().getTwitterConsumerSecret(),
                        offerTitleTextView.getText().toString(),
                        bmpUri,
                        getTheBrandURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Post a User status on the Facebook.
     */
    private void postToFb() {
        // Shares the title, the short description, the remote image URL and the brand URL.
        // imageUrl is set only after the detail loads.
        publishToFacebook(offerTitleTextView.getText().toString(), offerShortDescTextView.getText().toString(), Uri.parse(imageUrl), getTheBrandURL());
    }

    /**
     * Returns the brand's URL, or the fixed default on the next line when the brand or its URL is
     * null.
     */
    private String getTheBrandURL() {
        String brandUrl = "http://www.brand.example";

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl() != null) {
                brandUrl = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl();
            }
        }
        return brandUrl;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each unbind has its own try because unbindService throws IllegalArgumentException for a
     * connection that was never bound, and these three are bound only in the checkout flow.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(orderOffersRemoveServiceConnection);
        } catch (Exception incentivioException) {
            Log.v(TAG, "Exception Occurred:" + incentivioException.getMessage());
            incentivioException.printStackTrace();
        }
        try {
            unbindService(orderOffersApplyServiceConnection);
        } catch (Exception incentivioException) {
            Log.v(TAG, "Exception Occurred:" + incentivioException.getMessage());
            incentivioException.printStackTrace();
        }
        try {
            unbindService(orderOffersServiceConnection);
        } catch (Exception incentivioException) {
            Log.v(TAG, "Exception Occurred:" + incentivioException.getMessage());
            incentivioException.printStackTrace();
        }
        try {
            // Shared services go through the application, which owns those connections; only
            // activity-based content is released here.
            appContext.unbindService(ServiceConnectionsHolder.OPERATION_ACTIVITY_BASED_CONTENT);
            //De-allocate blur drawable if used
            if (blurDrawable != null) {
                blurDrawable.recycleBitmaps();
                blurDrawable = null;
            }
            //De-allocate blur drawable if used
            if (relativeLayout != null) {
                // The cast throws ClassCastException for any other drawable type, and the outer
                // catch logs it.
                BlurDrawable result = (BlurDrawable) relativeLayout.getBackground();
                relativeLayout.setBackgroundResource(0);
                if (result != null) {
                    result.setCallback(null);
                    result.recycleBitmaps();
                }
            }
            if (offerImageView != null) {
                // The same cast rule holds for the image view's drawable.
                BitmapDrawable result = (BitmapDrawable) offerImageView.getDrawable();
                offerImageView.setBackgroundResource(0);
                if (result != null) {
                    result.setCallback(null);
                    // Only a bitmap that loadImage placed is recycled.
                    if (isImageLoaded) {
                        result.getBitmap().recycle();
                    }
                }
            }
        } catch (Exception exception) {
            Log.v(TAG, "Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }
        Log.v(TAG, "Destroying Offer Detail Activity.");
        super.onDestroy();
    }

    /**
     * Starts redemption after the user confirms the USE_OFFER dialog.
     */
    private void useOffer() {

        // Blocks further taps while the redeem is pending; onDistributedOfferRedeemServiceError
        // enables the view again.
        viewRedeem.setEnabled(false);

        if (ServiceConnectionsHolder.getInstance().isDistributedOfferRedeemServiceConnected()) {
            distributedOfferRedeemService = ServiceConnectionsHolder.getInstance().getDistributedOfferRedeemService();
            if (distributedOfferRedeemService != null) {
                distributedOfferRedeemService.setDistributedOfferRedeemListener(this);
                userRedeemOffer();
            }
        } else {
            // Once bound, serviceConnectionsHolderListener sets the listener and calls
            // userRedeemOffer.
            appContext.bindService(ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER_REDEEM);
        }
    }

    /**
     * Redeem offer to user.
     */
    private void userRedeemOffer() {
        // Set before the connection check, so RETRY on the NO_INTERNET dialog comes back to the
        // redeem.
        isRequestedToRedeem = true;
        if (CommonUtils.isConnectionAvailable(this)) {
            try {
                if (distributedOfferRedeemService != null) {

                    Location location = null;
                    // Falls back to the application's default location when no last known fix
                    // exists, so a position is always sent.
                    location = LocationUtil.getInstance().getLastKnownLocation();
                    if (location == null)
                        location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();

                    // The request carries the local time, the position as strings, the offer ID
                    // from the extras, a null field and an empty map.
                    DistributedOfferRedeemRequest request = new DistributedOfferRedeemRequest(CommonUtils.getCurrentDateTime(),
                            String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()),
                            distributedOfferId,
                            null, new HashMap<String, ArrayList<String>>());
                    distributedOfferRedeemService.redeemDistributedOfferById(request);
                    // The progress dialog opens after the call; the redeem callbacks or the catch
                    // close it.
                    showProgressDialog(getString(R.string.prog_title_redeem_offer));
                }
            } catch (IncentivioException exception) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + exception.getErrorMessage());
                exception.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Delete an offer for the user.
     *
     * @param offerId Offer Id to be deleted
     */
    private void deleteOffer(String offerId) {
        // Sends a "DELETED" status update. The mode is recorded only when the call was made, or
        // when offline, so RETRY on the NO_INTERNET dialog calls deleteOffer again.
        if (CommonUtils.isConnectionAvailable(this)) {
            final DistributedOfferStatusUpdateRequest statusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(offerId, "DELETED");
            try {
                if (distributedOfferService != null) {
                    // onDistributedOfferUpdateStatusSuccess reads offerUpdateRequestMode to know
                    // this was a delete.
                    distributedOfferService.updateDistributedOfferStatus(statusUpdateRequest);
                    offerUpdateRequestMode = "DELETED";
                    showProgressDialog(getString(R.string.prog_title_delete_offer));
                }
            } catch (IncentivioException exception) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + exception.getErrorMessage());
                exception.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // Recorded offline too, so the RETRY branch in customAlertDialogListener selects
            // deleteOffer.
            offerUpdateRequestMode = "DELETED";
        }
    }

    /**
     * Called after a successful redeem. The redeem service is released through the application,
     * and the bottom sheet receives the offer code, format and identifiers it needs to present the
     * code.
     */
    private void openUseOfferFragment() {
        appContext.unbindService(ServiceConnectionsHolder.OPERATION_DISTRIBUTED_OFFER_REDEEM);
        UseOfferBottomSheetFragment cardBottomSheetFragment = new UseOfferBottomSheetFragment();
        // The position and check-in flag are forwarded so the bottom sheet can act on the same
        // cached offer-list entry.
        Bundle bundle = new Bundle();
        bundle.putString("message_title", distributedOfferResponse.getTitle());
        bundle.putString("distributed_offer_id", distributedOfferResponse.getDistributedOfferId());
        bundle.putString("OfferID", distributedOfferResponse.getOfferId());
        bundle.putString("offer_code", distributedOfferResponse.getOfferCode());
        bundle.putString("code_format", distributedOfferResponse.getCodeFormat());
        bundle.putInt("checkin.result.position", offerPosition);
        bundle.putBoolean("from_checkin_result", is_from_check_in_result);
        cardBottomSheetFragment.setArguments(bundle);
        cardBottomSheetFragment.show(getSupportFragmentManager(), "cardBottomSheetFragment");
    }

    /**
     * Save an offer for the user.
     *
     * @param offerId Offer Id to be saved.
     */
    private void saveOffer(String offerId) {
        // Same flow as deleteOffer with the "SAVED" status; the mode tells the callbacks and RETRY
        // which action this was.
        if (CommonUtils.isConnectionAvailable(this)) {
            final DistributedOfferStatusUpdateRequest statusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(offerId, "SAVED");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(statusUpdateRequest);
                    offerUpdateRequestMode = "SAVED";
                    showProgressDialog(getString(R.string.prog_title_save_offer));
                }
            } catch (IncentivioException exception) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + exception.getErrorMessage());
                exception.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // Recorded offline too, so RETRY on the NO_INTERNET dialog saves again.
            offerUpdateRequestMode = "SAVED";
        }
    }

    /**
     * Mark the offer status as read
     *
     * @param offerId Offer Id to be marked as read.
     */
    private void offerMarkAsRead(String offerId) {
        // Sends a "READ" status update, same pattern as saveOffer and deleteOffer, and shows its
        // own progress dialog.
        if (CommonUtils.isConnectionAvailable(this)) {
            final DistributedOfferStatusUpdateRequest statusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(offerId, "READ");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(statusUpdateRequest);
                    offerUpdateRequestMode = "READ";
                    showProgressDialog(getString(R.string.prog_title_mark_as_read));
                }
            } catch (IncentivioException exception) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + exception.getErrorMessage());
                exception.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            offerUpdateRequestMode = "READ";
        }
        // This local broadcast with the offer ID goes out on every call, even offline or when the
        // update failed.
        Intent i = new Intent().setAction("messages_offers_update");
        i.putExtra("extra_key_for_offer_id", offerId);
        LocalBroadcastManager.getInstance(OfferDetailActivity.this).sendBroadcast(i);
    }

    /**
     * Picks up again after another screen held the shared services. Location updates restart, the
     * video web view resumes, and a missing login session ends this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopLocationUpdates in onPause, so a fix is gathered only while visible;
        // redeem and content requests read the last known location.
        LocationUtil.getInstance().startLocationUpdates();
        videoEnabledWebView.onResume();
        // An offer screen opened on top took the shared listeners: they are taken back.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        if (distributedOfferService != null) {
            distributedOfferService.setDistributedOfferListener(this);
            distributedOfferService.setDistributedOfferUpdateStatusListener(this);
        }
        if (activityBasedContentService != null) {
            activityBasedContentService.setActivityBasedContentListener(this);
        }
        if (distributedOfferRedeemService != null) {
            distributedOfferRedeemService.setDistributedOfferRedeemListener(this);
        }
        // With no session, the brand's login flow picks the route: DEFAULT opens SignInActivity,
        // HOME_SCREEN_FIRST broadcasts "open_sign_in". Any other flow just finishes.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
            //No user session
            Log.d(TAG, "[OnResume] No user session.");
            //Session out redirect to Login page.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                Intent signInIntent = new Intent(this, SignInActivity.class);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                startActivity(signInIntent);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                Intent i = new Intent().setAction("open_sign_in");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }
            // Finishes in every no-session case, so a stale offer screen is never left behind the
            // login.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so updates end while the activity is still active.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
        videoEnabledWebView.onPause();
    }

    /**
     * Get offer detail for visiting user.
     */
    private void getDistributedOfferDetail() {
        // Needs the "distributed_offer_id" extra and a connected service; without either nothing
        // is sent. Offline, the NO_INTERNET dialog's RETRY with a null or READ mode comes back
        // here.
        if (CommonUtils.isConnectionAvailable(this)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("distributed_offer_id") && distributedOfferService != null) {
                    distributedOfferId = extras.getString("distributed_offer_id");

                    // The request asks for content in the application's current language.
                    final DistributedOfferRequest distributedOfferRequest =
                            new DistributedOfferRequest(distributedOfferId, IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    try {
                        distributedOfferService.getDistributedOffer(distributedOfferRequest);
                        showProgressDialog(getString(R.string.prog_title_get_offer_details));
                    } catch (IncentivioException exception) {
                        stopProgressDialog();
                        Log.v(TAG, "Exception Occurred:: " + exception.getErrorMessage());
                        exception.printStackTrace();
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Same decision as actionUseNow, with the branch chosen by isComingFromCheckoutPage instead of
     * a parameter.
     */
    private void applyOfferNow() {
        if (isComingFromCheckoutPage) {
            selectedOrderOffer = getValidPromoOffer();
            if (selectedOrderOffer != null) {
                if (OrderManager.getOrderManagerInstance().getAppliedOfferId() == null)
                    applyOrderOffer();
                else removeOrderOffer();
            } else
                showPromoOfferErrorDialog();
        } else {
            if (isStandaloneNotAvailable()) {
                disableRedeemButtonWithError();
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.USE_OFFER, getResources().getString(R.string.use_offer_message));
            }
        }
    }

    /**
     * Only a successful Facebook or Twitter share triggers activity-based content; other states
     * and types only log.
     */
    @Override
    public void onSocialMediaResponse(AbstractSocialShareBaseActivity.SocialMediaType type, AbstractSocialShareBaseActivity.SocialMediaResponseState state) {
        Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::" + type + " ::State::" + state);
        // The event names "socialmedia:fb" and "socialmedia:tw" become keys of the content request
        // and are checked again when opening the check-in result.
        switch (type) {
            case FB:
                if (state == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:fb");
                }
                break;
            case TWITTER:
                if (state == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:tw");
                }
                break;
        }
    }

    /**
     * Some social media was selected and shared. If call is successful, it will get activity based content
     * for the corresponding social media.
     *
     * @param socialMediaType requested social media type
     */
    private void getActivityBasedContent(String socialMediaType) {
        // Both fields are set before the connection check so RETRY can repeat this exact request;
        // only the success callback clears the flag.
        isRequestingActivityBasedContent = true;
        requestedActivityBasedEventName = socialMediaType;
        if (CommonUtils.isConnectionAvailable(this)) {
            // Falls back to the application's default location when no fix is known, as
            // userRedeemOffer does.
            Location location = LocationUtil.getInstance().getLastKnownLocation();
            if (location == null) {
                location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }
            try {
                if (activityBasedContentService != null) {

                    String offerPrefix;
                    // Loyalty offers get the "LOF" prefix and others "OFF", joined to the offer ID
                    // with a colon.
                    if (distributedOfferResponse.isLoyaltyOffer()) {
                        offerPrefix = "LOF";
                    } else {
                        offerPrefix = "OFF";
                    }
                    // Example: a loyalty offer with ID 42 shared on Twitter gives the event map
                    // {"socialmedia:tw": ["LOF:42"]}.
                    ArrayList<String> offerIds = new ArrayList<String>();
                    offerIds.add(offerPrefix + ":" + distributedOfferResponse.getOfferId());
                    HashMap<String, ArrayList<String>> activityEvent = new HashMap<String, ArrayList<String>>();
                    activityEvent.put(socialMediaType, offerIds);
                    // Language, position, local time and the one-entry event map make up the
                    // content request.
                    ActivityBasedContentRequest request = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), CommonUtils.getCurrentDateTime(), activityEvent);
                    activityBasedContentService.getActivityBasedContents(request);
                    showProgressDialog(getString(R.string.prog_title_app_content));
                }
            } catch (IncentivioException exception) {
                stopProgressDialog();
                exception.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Handle the response received from other Activities.
     *
     * @param requestCode Code being used to initiate corresponding Activity
     * @param resultCode  Code received with result
     * @param data        Data, if any Intent be putting with it
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The toolbar back icon behaves like the system Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Override onBackPressed method.
     */
    @Override
    public void onBackPressed() {
        // With bottom tab navigation the screen always just finishes; the video back handling
        // below is skipped.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            finish();
        } else {

            // With no video client, or when it does not handle Back, the screen closes: a check-in
            // result caller simply finishes, and any other caller returns to MainActivity.
            if (webChromeClient == null || !webChromeClient.onBackPressed()) {
                if (is_from_check_in_result) {
                    finish();
                } else {
                    backToHome();
                }
            }
            else {
                // The video client handled Back, so the web view steps back in its history, or
                // reloads when there is none.
                if (videoEnabledWebView.canGoBack()) {
                    videoEnabledWebView.goBack();
                } else {
                    videoEnabledWebView.reload();
                }
            }
        }
    }

    /**
     * This will finish the current activity and go back to the
     * main activity.
     */
    private void backToHome() {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, closing the
        // activities above it, and reuses that instance instead of creating a new one.
        Intent i = new Intent(this, MainActivity.class);
        //Make sure this is the root Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Thin wrappers over the superclass progress dialog, so every request here shows and closes it
     * the same way.
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * true when the offer has no purchase types, or exactly one that is INTEGRATED. Example:
     * [INTEGRATED] gives true; [STANDALONE] and [INTEGRATED, STANDALONE] give false. offerStatus
     * is not consulted, and distributedOfferResponse must be loaded.
     */
    private boolean isStandaloneNotAvailable() {
        return (distributedOfferResponse.getPurchaseTypes() == null ||
                distributedOfferResponse.getPurchaseTypes().size() <= 0 ||
                (distributedOfferResponse.getPurchaseTypes().size() == 1 && distributedOfferResponse.getPurchaseTypes().get(0).name().equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)));
    }

    /**
     * Both default to false, are set only by checkPurchaseTypes and are never reset.
     */
    private boolean isStandaloneAvailable, isIntegratedAvailable;

    /**
     * Sets isIntegratedAvailable and isStandaloneAvailable from a list of one or two purchase
     * types. A null or EXPIRED offerStatus leaves both false, and so does a list of any other
     * size. Example: status "NEW" with [STANDALONE, INTEGRATED] sets both.
     */
    private void checkPurchaseTypes() {
        if (distributedOfferResponse.getPurchaseTypes() != null && distributedOfferResponse.getPurchaseTypes().size() > 0) {
            //ignore purchase types if offer is expired.
            if (offerStatus != null && !offerStatus.equalsIgnoreCase("EXPIRED")) {
                // A single type sets at most one flag; an unknown name sets none.
                if (distributedOfferResponse.getPurchaseTypes().size() == 1) {
                    String purchaseType = distributedOfferResponse.getPurchaseTypes().get(0).name();
                    if (purchaseType.equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
                        isIntegratedAvailable = true;
                    } else if (purchaseType.equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
                        isStandaloneAvailable = true;
                    }
                } else if (distributedOfferResponse.getPurchaseTypes().size() == 2) {
                    // Each of the two entries is checked on its own, so their order does not
                    // matter here.
                    String purchaseTypeOne = distributedOfferResponse.getPurchaseTypes().get(0).name();
                    String purchaseTypeTwo = distributedOfferResponse.getPurchaseTypes().get(1).name();
                    if (purchaseTypeOne.equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
                        isIntegratedAvailable = true;
                    } else if (purchaseTypeOne.equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
                        isStandaloneAvailable = true;
                    }
                    if (purchaseTypeTwo.equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
                        isIntegratedAvailable = true;
                    } else if (purchaseTypeTwo.equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
                        isStandaloneAvailable = true;
                    }
                }
            }
        }
    }

    /**
     * true for a single INTEGRATED type, or for two types whose first is STANDALONE, with the same
     * status guard as checkPurchaseTypes. Example: [STANDALONE, INTEGRATED] gives true;
     * [INTEGRATED, STANDALONE] gives false.
     */
    private boolean isHasPurchaseTypes() {
        boolean isHasPurchaseTypes = false;
        if (distributedOfferResponse.getPurchaseTypes() != null && distributedOfferResponse.getPurchaseTypes().size() > 0) {
            //ignore purchase types if offer is expired.
            if (offerStatus != null && !offerStatus.equalsIgnoreCase("EXPIRED")) {
                if (distributedOfferResponse.getPurchaseTypes().size() == 1) {
                    if (distributedOfferResponse.getPurchaseTypes().get(0).name().equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
                        isHasPurchaseTypes = true;
                    }
                } else if (distributedOfferResponse.getPurchaseTypes().size() == 2) {
                    if (distributedOfferResponse.getPurchaseTypes().get(0).name().equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
                        isHasPurchaseTypes = true;
                    }
                }
            }
        }
        return isHasPurchaseTypes;
    }

    /**
     * Fills the screen from the loaded offer: title, description, expiry, purchase-type controls
     * and media. A NEW offer is then marked as read.
     */
    @Override
    public void onDistributedOfferServiceSuccess(DistributedOfferResponse distributedOfferResponse) {
        stopProgressDialog();

        // A null response shows a toast and closes the screen, since nothing can be shown.
        if (distributedOfferResponse != null) {

            // Stored first, because the click handlers, the purchase-type checks and
            // getActivityBasedContent all read this field.
            this.distributedOfferResponse = distributedOfferResponse;
            offerTitleTextView.setText(CommonUtils.getFormattedText(distributedOfferResponse.getTitle()));
            //show the offer title in upper case if the brand requires it
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMessagesTitleUpperCase()) {
                offerTitleTextView.setAllCaps(true);
            }
            offerShortDescTextView.setText(distributedOfferResponse.getShortDescription());
            // Built once here and reused for Facebook and Twitter sharing.
            imageUrl = CommonUtils.generateImageUri(distributedOfferResponse.getMediumImage());

            // The expiry line is hidden on the checkout flow and when the offer has no end date.
            // The server value is expected as yyyy-MM-dd'T'HH:mm:ss and is shown as MM/dd/yy. If
            // parsing fails, the line is hidden.
            if (distributedOfferResponse.getRedemptionEndDate() != null && !distributedOfferResponse.getRedemptionEndDate().isEmpty() && !isComingFromCheckoutPage) {
                // Locale.US keeps the parse and format patterns independent of the device
                // language.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(simpleDateFormat.parse(distributedOfferResponse.getRedemptionEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    offerExpireDate.setVisibility(View.GONE);
                }
                simpleDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
                offerExpireDate.setText("valid until " + simpleDateFormat.format(calendar.getTime()));
            } else {
                offerExpireDate.setVisibility(View.GONE);
            }

            // Purchase types matter only outside checkout. Both types show the redeem button and
            // the redeem view; integrated only shows the button with its layout label, which opens
            // the stores tab; standalone only relabels the button "redeem" so a tap redeems. With
            // neither flag set the views are not changed.
            if (!isComingFromCheckoutPage) {
                checkPurchaseTypes();
                if (isStandaloneAvailable && isIntegratedAvailable) {
                    btnStartRedeemOffer.setVisibility(View.VISIBLE);
                    viewRedeem.setVisibility(View.VISIBLE);
                } else if (isIntegratedAvailable) {
                    btnStartRedeemOffer.setVisibility(View.VISIBLE);
                    viewRedeem.setVisibility(View.GONE);
                } else if (isStandaloneAvailable) {
                    // This label is what the click handler in setupClickEvents compares against to
                    // choose redemption.
                    btnStartRedeemOffer.setText(CommonUtils.getFormattedText(getString(R.string.redeem)));
                    btnStartRedeemOffer.setVisibility(View.VISIBLE);
                    viewRedeem.setVisibility(View.GONE);
                }
            }

            // The long description counts as video when it holds an iframe and mentions vimeo.com
            // or youtube.com; the iframe must appear in both checks.
            String videoFrame = "<iframe";
            String vimeoVideo = "vimeo.com";
            String youtubeVideo = "youtube.com";
            if (distributedOfferResponse.getLongDescription().contains(videoFrame)
                    && (distributedOfferResponse.getLongDescription().contains(vimeoVideo) || distributedOfferResponse.getLongDescription().contains(youtubeVideo))) {
                // The description HTML is wrapped with CSS and a script before loading, see
                // getWebViewContent.
                String content = getWebViewContent(distributedOfferResponse.getLongDescription());
                setUpWebViewForVideo(content);
            } else {
                // Without video the description is plain text and the image view shows the offer
                // image, which is made visible again if an earlier video setup hid it.
                offerLongDescTextView.setText(distributedOfferResponse.getLongDescription());
                if (offerImageView.getVisibility() == View.GONE)
                    offerImageView.setVisibility(View.VISIBLE);
                CommonUtils.setGifImageView(getApplicationContext(), imageUrl, offerImageView, progressBar);
            }

            // Only NEW offers are marked as read, which sends a READ update and the
            // "messages_offers_update" broadcast.
            if (distributedOfferResponse.getStatus().equalsIgnoreCase("NEW")) {
                offerMarkAsRead(distributedOfferId);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Offer detail loading failed.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    /**
     * Only shows a CUSTOM_ERROR dialog with the mobile-order message; customAlertDialogListener
     * ignores CUSTOM_ERROR, so nothing follows its buttons.
     */
    @SuppressLint("WrongConstant")
    private void disableRedeemButtonWithError() {
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_apply_to_mobile_order_message_text));
    }

    /**
     * Shows the medium image through ImageLoader. On success the bitmap is set and isImageLoaded
     * lets onDestroy recycle it; on failure a default drawable is shown.
     */
    private void loadImage() {
        isLoadingImage = true;
        // isLoadingImage, set just before, makes onConfigurationChanged call this again after
        // rotation.
        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(distributedOfferResponse.getMediumImage()), offerImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "[OfferDetailActivity:onDistributedOfferServiceSuccess:ImageLoader]Image Loaded:" + imageUri);
                // From here on onDestroy may recycle this bitmap.
                isImageLoaded = true;
                hideProgressVisibleImageView();
                offerImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The progress bar is hidden on failure as well, so the spinner never stays on
                // screen.
                hideProgressVisibleImageView();
                offerImageView.setImageResource(R.drawable.img_store_default);
            }
        });
    }

    /**
     * Hides the spinner and reveals the image view once loading has settled.
     */
    private void hideProgressVisibleImageView() {
        progressBar.setVisibility(View.GONE);
        offerImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the description HTML in a page with a transparent background, the responsive CSS from
     * getCSS, and a script that adjusts the first iframe.
     */
    private String getWebViewContent(String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<style type=\"text/css\">");
        builder.append(getCSS());
        builder.append("</style>");
        builder.append("</head>");
        builder.append("<body style=\"background-color:transparent\">");
        builder.append("<div class=\"video-container\" style=\"background-color:transparent\">");
        builder.append(content);
        builder.append("</div>");

        builder.append("<script>");
        // The script works only on the first iframe; allowtransparency lets the card show through
        // its background.
        builder.append("document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');");
        builder.append("var checkurl = document.getElementsByTagName('iframe')[0].src;");
        builder.append("var isyoutube = checkurl.search(\"youtube\");");
        builder.append("var isvimeo = checkurl.search(\"vimeo\");");
        // search returns -1 when the word is absent and the match index otherwise, so a src with a
        // scheme before the host, where the host holds "youtube" or "vimeo", passes.
        builder.append("if (isyoutube > 0 || isvimeo > 0) {");
        builder.append("var value = document.getElementsByTagName('iframe')[0].src;");
        // The src gets "?showinfo = 0" and then "&modestbranding=1" appended; a src that already
        // has a query string ends up with a second "?".
        builder.append("var info = \"?showinfo = 0\";");
        builder.append("var embedUrl = value + info;");
        builder.append("document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";");
        builder.append("var final = document.getElementsByTagName('iframe')[0].src;");
        builder.append("}");
        builder.append("</script>");

        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Builds the video CSS from the current display size. Portrait uses a 200px top padding and a
     * 200px iframe height; when width is at least height, including a square screen, 280px and
     * 100% are used. Example: 1080x1920 gives the portrait values.
     */
    private String getCSS() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize gives the usable display size, which swaps width and height when the device
        // rotates.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        String paddingTop = "200px";
        String height_style = "200px";

        // Landscape layout
        if (width >= height) {
            paddingTop = "280px";
            height_style = "100%";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("body {");
        builder.append("margin: 0px;");
        builder.append("}");
        builder.append(".video-container {");
        builder.append("position: relative;");
        builder.append("padding-bottom: 0;");
        // The container has height 0, so its visible height equals this top padding; the iframe
        // below is placed absolutely inside it.
        builder.append("padding-top: ").append(paddingTop).append(";");
        builder.append("height: 0;");
        builder.append("overflow: hidden;");
        builder.append("}");
        // The embedded player fills the container's full width from its top-left corner.
        builder.append(".video-container iframe,.video-container object,.video-container embed {");
        builder.append("position: absolute;");
        builder.append("top: 0;");
        builder.append("left: 0;");
        builder.append("width: 100%;");
        builder.append("height: ").append(height_style).append(";");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Adds a new style element to the page head through a javascript: URL. Earlier style blocks
     * stay, and under the CSS cascade the later rules win over equal selectors. getCSS contains no
     * single quotes, so it fits inside the quoted script string.
     */
    private void injectCSS() {
        videoEnabledWebView.loadUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '" + getCSS() + "';" +
                "parent.appendChild(style)})()");
    }

    /**
     * A toast shows on every failure. Token errors send the user to sign in unless the application
     * reports the server session already cleared; other errors open GENERIC_ERROR, whose RETRY is
     * chosen by the recorded request state.
     */
    @Override
    public void onDistributedOfferServiceError(IncentivioException incentivioException) {

        stopProgressDialog();
        Log.v(TAG, "Exception Occurred:: " + incentivioException.getErrorMessage());
        Toast.makeText(getApplicationContext(), "Offer detail loading failed.", Toast.LENGTH_LONG).show();
        // getErrorDescription is compared without case against the two token-failure values.
        if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            if (!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()) {
                goToSignInActivity();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Broadcasts "open_sign_in" locally, then closes this screen.
     */
    private void goToSignInActivity() {
        Intent i = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        finish();
    }

    /**
     * Branches on offerUpdateRequestMode. DELETED and SAVED act only on status code 200: they drop
     * the cached entry for a check-in result caller, broadcast a refresh and close. Any other code
     * only closes the progress dialog. READ only broadcasts a refresh and stays open.
     */
    @Override
    public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse distributedOfferStatusUpdateResponse) {

        stopProgressDialog();

        if (offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
            if (200 == distributedOfferStatusUpdateResponse.getStatusCode()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_LONG).show();
                // The entry is removed only while offerPosition is inside the list. Example: with
                // 3 cached offers, position 2 removes the third and position 3 removes nothing.
                if (is_from_check_in_result && appContext.getOfferList().size() > offerPosition) {
                    List<DistributedOfferResponse> distributedOfferResponses = appContext.getOfferList();
                    distributedOfferResponses.remove(offerPosition);
                    appContext.setOfferList(distributedOfferResponses);
                }
                broadcastToRefreshMessageFragment();
                finish();
            }
        } else if (offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
            // Saving also removes the offer from the cached check-in list, since the offer moves
            // out of the current results.
            if (200 == distributedOfferStatusUpdateResponse.getStatusCode()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_saved_successfully_message), Toast.LENGTH_LONG).show();
                if (is_from_check_in_result) {
                    List<DistributedOfferResponse> distributedOfferResponses = appContext.getOfferList();
                    if (distributedOfferResponses != null && distributedOfferResponses.size() > offerPosition) {
                        distributedOfferResponses.remove(offerPosition);
                    }
                    appContext.setOfferList(distributedOfferResponses);
                }
                broadcastToRefreshMessageFragment();
                // From checkout, the promo-code broadcast also lets the check-in result screen
                // react to the save.
                if (isComingFromCheckoutPage) {
                    broadcastPromoCodeActions();
                }
                finish();
            }
        } else if (offerUpdateRequestMode.equalsIgnoreCase("READ")) {
            // A READ update keeps the screen open; only the message list is asked to refresh.
            Log.v(TAG, "Offer status changed to read.");
            broadcastToRefreshMessageFragment();
        }
    }

    /**
     * A toast names the failed save or delete, READ failures only log, and every failure opens
     * GENERIC_ERROR, whose RETRY repeats the request named by offerUpdateRequestMode.
     */
    @Override
    public void onDistributedOfferUpdateStatusError(IncentivioException incentivioException) {
        stopProgressDialog();

        // An update that failed with an exception, before the mode was recorded, is reported under
        // the previous mode.
        if (offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
            Log.d(TAG, "Error result received for save offer");
            Toast.makeText(getApplicationContext(), "Error occurred while try to save the offer.", Toast.LENGTH_LONG).show();
        } else if (offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
            Log.d(TAG, "Error result received for delete offer");
            Toast.makeText(getApplicationContext(), "Error occurred while try to delete the offer.", Toast.LENGTH_LONG).show();
        } else if (offerUpdateRequestMode.equalsIgnoreCase("READ")) {
            Log.d(TAG, "Error result received for change status for read offer");
        }
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Clears the retry flag and replaces the application's message and offer lists with the
     * response. If either list has entries, CheckInResultActivity opens to show them; the message
     * list refresh is broadcast in every case.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response) {

        stopProgressDialog();

        isRequestingActivityBasedContent = false;

        // Both lists are replaced, not merged, so earlier cached offers and offerPosition indexes
        // no longer apply.
        appContext.setMessageList(response.getMessageList().getMessages());
        appContext.setOfferList(response.getOfferList().getOffers());

        if (!appContext.getMessageList().isEmpty() || !appContext.getOfferList().isEmpty()) {

            Intent intent = new Intent(this, CheckInResultActivity.class);
            intent.putExtra("cameFrom","offer");
            intent.putExtra("postId",distributedOfferId);
            // "socialmedia:tw" maps to "Twitter"; any other event name, including the Facebook
            // one, maps to "Facebook".
            intent.putExtra("socialMediaName", "socialmedia:tw".equals(requestedActivityBasedEventName) ? "Twitter" : "Facebook");
            startActivity(intent);
        }
        broadcastToRefreshMessageFragment();
    }

    /**
     * Switches the media area from image to video. The chrome client gets the containers it swaps
     * during fullscreen, and the page loads with a base URL of the video host.
     */
    private void setUpWebViewForVideo(String content) {
        isVideoWebViewEnabled = true;
        offerImageView.setVisibility(View.GONE);
        videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
        videoEnabledWebView.setVisibility(View.VISIBLE);
        // Stored in the field so onBackPressed can ask it to handle Back.
        webChromeClient = new VideoEnabledWebChromeClient(imageContainerFrameLayout, customViewContainer);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen hides the status bar, keeps the screen on and dims the
                // system bars; leaving clears those flags, shows the system UI and makes the image
                // container visible again.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    if (imageContainerFrameLayout != null)
                        imageContainerFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        videoEnabledWebView.setWebChromeClient(webChromeClient);
        videoEnabledWebView.setWebViewClient(new InsideWebViewClient());
        // The wrapper page's script needs JavaScript to adjust the iframe.
        videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
        videoEnabledWebView.getSettings().setAppCacheEnabled(true);
        String url;
        // The base URL gives the HTML an origin of the video host; content without vimeo.com gets
        // the YouTube one.
        if (content.contains("vimeo.com")) {
            url = "http://vimeo.com/";
        } else {
            url = "http://youtube.com/";
        }
        videoEnabledWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
    }

    /**
     * Token errors always send the user to sign in, without the session-cleared check used for
     * detail errors. isRequestingActivityBasedContent stays true, so RETRY on the generic error
     * asks for the content again.
     */
    @Override
    public void onActivityBasedContentServiceError(IncentivioException incentivioException) {
        stopProgressDialog();
        Toast.makeText(getApplicationContext(), "Check in result loading failed", Toast.LENGTH_LONG).show();
        Log.d(TAG, "Check in result loading failed");
        if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            goToSignInActivity();
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * The redeem succeeded: the retry flag is cleared, the cached check-in entry is dropped when
     * in range, the message list refreshes, and the bottom sheet with the offer code opens.
     * viewRedeem stays disabled.
     */
    @Override
    public void onDistributedOfferRedeemServiceSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        stopProgressDialog();
        isRequestedToRedeem = false;
        // Removal uses the same bounds check as the SAVED branch of the status update callback.
        if (is_from_check_in_result) {
            List<DistributedOfferResponse> distributedOfferResponses = appContext.getOfferList();
            if (distributedOfferResponses != null && distributedOfferResponses.size() > offerPosition) {
                distributedOfferResponses.remove(offerPosition);
            }
            appContext.setOfferList(distributedOfferResponses);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_redeemed_successfully_message), Toast.LENGTH_LONG).show();
        broadcastToRefreshMessageFragment();
        // The bottom sheet also releases the redeem service through the application.
        openUseOfferFragment();
    }

    @Override
    public void onDistributedOfferRedeemServiceError(IncentivioException incentivioException) {
        stopProgressDialog();
        // The redemption has ended, so a later RETRY is not for it.
        isRequestedToRedeem = false;
        // Undoes the disable done in useOffer so the user can try again.
        viewRedeem.setEnabled(true);
        Log.d(TAG, "Error result received for redeem offer. Error Message::" + incentivioException.getErrorMessage() + " |Error Description::" + incentivioException.getErrorDescription());
        // Session errors go to sign in; the rest map known error codes to specific messages. Every
        // message is CUSTOM_ERROR, so no retry follows a failed redeem.
        if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            goToSignInActivity();
        } else {
            if (incentivioException.getErrorMessage() != null && incentivioException.getErrorMessage().equalsIgnoreCase("REDEMPTION_RULES_DONT_MATCH")) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_redemption_rules_not_match_message_text));
            } else if (incentivioException.getErrorMessage() != null && incentivioException.getErrorMessage().equalsIgnoreCase("INSUFFICIENT_POINTS")) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_insufficient_points_to_redeem_message_text));
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_generic_error_message_text));
            }
        }
    }

    /**
     * Broadcast to the MessageFragment class to refresh UI after status change.
     */
    private void broadcastToRefreshMessageFragment() {
        Intent i = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void broadcastPromoCodeActions() {
        Intent i = new Intent().setAction("com.ce.android.base.app.fragment.CheckInResultFragment.promo_code_actions");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Listeners for Alert Dialog ok and cancel clicks.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (events, type) -> {
        // USE_OFFER confirms redemption and only OK acts. CUSTOM_ERROR dialogs are informational
        // and ignored. Every other type, such as NO_INTERNET and GENERIC_ERROR, acts on RETRY.
        if (type == CustomAlertDialog.CustomAlertDialogType.USE_OFFER) {
            switch (events) {
                case OK:
                    useOffer();
                    break;
                default:
                    break;
            }
        } else {
            if (type == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                //Do nothing.
            } else {
                switch (events) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // Retry priority is: activity based content first, then redemption, then
                        // the last status update mode. A null or READ mode refetches the offer
                        // detail. isRequestedToRedeem is cleared once the redemption answers.
                        if (isRequestingActivityBasedContent) {
                            getActivityBasedContent(requestedActivityBasedEventName);
                        } else if (isRequestedToRedeem) {
                            userRedeemOffer();
                        } else {
                            if (offerUpdateRequestMode == null) {
                                getDistributedOfferDetail();
                            } else if (offerUpdateRequestMode.equalsIgnoreCase("READ")) {
                                getDistributedOfferDetail();
                            } else if (offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
                                // Retrying a save or delete uses the loaded response's ID, so the
                                // detail must have loaded.
                                saveOffer(distributedOfferResponse.getDistributedOfferId());
                            } else if (offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                                deleteOffer(distributedOfferResponse.getDistributedOfferId());
                            } else {
                                getDistributedOfferDetail();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Callback to process user selection from social Share dialog.
     */
    private final ShareOptionFragmentBottom.ShareOptionActionListener shareOptionActionListener = socialShareType -> {
        // The lambda parameter hides the field of the same name, so the field is written through
        // OfferDetailActivity.this for the permission step to read.
        OfferDetailActivity.this.socialShareType = socialShareType;
        // Cancel ends the flow; any network choice goes through the storage permission check
        // first.
        if (socialShareType == ShareOptionFragmentBottom.SocialShareType.CANCEL) {
            Log.v(TAG, "Social share dialog canceled.");
        } else {
            // Step-1 Check the required permissions then move ahead.
            checkForExternalStoragePermissions();
        }
    };

    /**
     * Web view client that keeps navigation inside the video web view.
     */
    private class InsideWebViewClient extends WebViewClient {

        /**
         * Loads every link inside the same web view and returns true, so navigation never leaves
         * this screen for another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Hides the progress bar once a page finishes, as the image path does.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Every screen change started here, including the sign-in and stores navigation, gets the
     * slide-up transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Every way of closing this screen gets the back transition after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }


    /**
     * Check and ask for the required permissions.
     */
    private void checkForExternalStoragePermissions() {
        // From API 23 on, both storage permissions must be granted at runtime before sharing;
        // below API 23 they are granted at install, so sharing goes ahead at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check for permissions at runtime required for Marshmallow.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Both read and write are granted, so the chosen network is handled right away.
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            } else {
                // Permissions not granted ask for the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            // Before API 23 there are no runtime permissions to request.
            Log.v(TAG, "Lower than Android 6.");
            processSocialShareItem(socialShareType);
        }
    }

    /**
     * Sends the stored choice to the Facebook or Twitter poster; CANCEL only logs.
     */
    private void processSocialShareItem(ShareOptionFragmentBottom.SocialShareType socialShareType) {
        //Step-2 Call relevant mode for the required operation.
        switch (socialShareType) {
            case FACEBOOK:
                postToFb();
                break;
            case TWITTER:
                postToTwitter();
                break;
            case CANCEL:
                Log.v(TAG, "Social share dialog canceled.");
                break;
        }
    }
}
