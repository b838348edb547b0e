/*
 * Robolectric tests for OfferDetailActivity that keep their data in the JSON document read and
 * written through Backend. setUp signs a user in, moves offers that end in 2030 to next year, sets
 * a session, and registers a local receiver that records each broadcast action it gets in
 * broadcasts. Tests open the activity with an offer id and optional status extra, click views and
 * dialog buttons, then read the offer's stored status back from the document. tearDown unbinds the
 * service connections for operations 9, 10 and 15 and clears the OrderManager singleton, so order
 * state does not carry into the next test.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ce.android.base.app.HostServices;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.domain.order.OrderOffersRequest;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.util.Backend;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailActivityTest {

    /**
     * The action the receiver listens for along with open_sign_in; tests check that it shows up in
     * broadcasts after an offer is applied to an order.
     */
    private static final String PROMO = "com.ce.android.base.app.fragment.CheckInResultFragment.promo_code_actions";

    /**
     * Computed once when the class loads. Tests both write it into offer end dates and use it in
     * the expected expiry text.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    private IncentivioAplication app;
    /**
     * Filled by the receiver registered in setUp, one action string per broadcast received. Only
     * the apply-to-order test clears it partway through.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = (IncentivioAplication) RuntimeEnvironment.getApplication();
        HostServices.bindAll();
        signIn(true);
        // The sample's valid offers end in 2030: move them to next year so that they stay valid.
        ObjectNode doc = Backend.document(app);
        // Only the year prefix is replaced and the rest of the timestamp kept; an offer ending in
        // 2030-12-31T23:59:59 becomes next year's 12-31 with the same time.
        for (JsonNode offer : doc.get("offers")) {
            String end = offer.path("redemptionEndDate").asText();
            if (end.startsWith("2030")) {
                ((ObjectNode) offer).put("redemptionEndDate", NEXT_YEAR + end.substring(4));
            }
        }
        // The edited tree is written back with Backend.save; tests change the document only
        // through this read, change, save pattern.
        Backend.save(app, doc);
        app.setAuthenticationSession("session");
        // One filter with two actions, so a single receiver records both the promo broadcast and
        // the sign-in request.
        IntentFilter filter = new IntentFilter(PROMO);
        filter.addAction("open_sign_in");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        for (int operation : new int[]{9, 10, 15}) {
            ServiceConnectionsHolder.getInstance().unbind(app, operation);
        }
        // The OrderManager singleton is static; clearing it keeps the order id and applied offer
        // set by one test from reaching the next.
        OrderManager.getOrderManagerInstance().clearInstance();
    }

    private static void idle() {
        // Runs only tasks already due, without advancing the clock as MainActivityTest's helper
        // does.
        shadowOf(getMainLooper()).idle();
    }

    private OfferDetailActivity open(String offerId, String status) {
        Intent intent = new Intent(app, OfferDetailActivity.class).putExtra("distributed_offer_id", offerId);
        // The status extra is added only when one is given; the purchase-type test passes null to
        // open an offer with no status.
        if (status != null) {
            intent.putExtra("offer_status", status);
        }
        return open(intent);
    }

    private OfferDetailActivity open(Intent intent) {
        OfferDetailActivity activity = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Adds or removes signedInEmail in the document; the sign-in test removes it to make the
     * stored session no longer accepted.
     */
    private void signIn(boolean signedIn) {
        ObjectNode doc = Backend.document(app);
        if (signedIn) {
            doc.put("signedInEmail", "ann@example.com");
        } else {
            doc.remove("signedInEmail");
        }
        Backend.save(app, doc);
    }

    private void setOffer(String offerId, String field, String value) {
        ObjectNode doc = Backend.document(app);
        // Backend.find looks up the entry in the offers array whose distributedOfferId matches,
        // and the given field is overwritten there.
        Backend.find(doc, "offers", "distributedOfferId", offerId).put(field, value);
        Backend.save(app, doc);
    }

    /**
     * Reads a fresh document on each call, so it reflects any save the activity has made since.
     */
    private String status(String offerId) {
        return Backend.find(Backend.document(app), "offers", "distributedOfferId", offerId).path("status").asText();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static View dialog(Activity activity, String tag) {
        // Returns null when no fragment has the tag or the fragment is no longer added, so a
        // dismissed dialog reads as null.
        DialogFragment fragment = (DialogFragment) ((OfferDetailActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded() ? null : fragment.getView();
    }

    /**
     * Each click is followed by a looper idle so the click's posted work finishes before the next
     * assertion.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void showsANewOfferAndMarksItRead() {
        OfferDetailActivity activity = open("d-2001", "NEW");
        assertEquals("Free Coffee", text(root(activity), R.id.offer_title));
        assertEquals("A free coffee with any pastry", text(root(activity), R.id.offer_detail));
        // The year is printed as two digits with %02d; a year ending in 07 prints as 07, giving
        // valid until 12/31/07.
        assertEquals("valid until 12/31/" + String.format(Locale.US, "%02d", NEXT_YEAR % 100), text(root(activity), R.id.offer_expire_date));
        assertEquals(View.VISIBLE, visibility(activity, R.id.offer_image));
        assertEquals(View.GONE, visibility(activity, R.id.offer_web_view_video));
        // Opening a NEW offer marks it READ in the document.
        assertEquals("READ", status("d-2001"));
    }

    @Test
    public void playsAVideoOfferInTheWebViewAndBackLeavesFullscreen() {
        OfferDetailActivity activity = open("d-2005", "NEW");
        assertEquals(View.GONE, visibility(activity, R.id.offer_image));
        assertEquals(View.VISIBLE, visibility(activity, R.id.offer_web_view_video));
        android.webkit.WebView webView = activity.findViewById(R.id.offer_web_view_video);
        // The embed page is loaded into the WebView as data with a youtube.com base URL, not
        // loaded by URL.
        assertEquals("http://youtube.com/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed"));

        View video = new View(activity);
        // Calling the chrome client's onShowCustomView stands in for a player going fullscreen;
        // the activity must show the custom-view container and put the given view inside it.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, visibility(activity, R.id.offer_custom_view_container));
        assertEquals(activity.findViewById(R.id.offer_custom_view_container), video.getParent());
        // Back while in fullscreen must hide the container and remove the view, and must leave the
        // activity open.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.offer_custom_view_container));
        assertNull(video.getParent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void redeemsAStandaloneOfferAndShowsItsCode() {
        OfferDetailActivity activity = open("d-2001", "NEW");
        // A standalone offer hides the redeem link and uses the start button.
        assertEquals(View.GONE, visibility(activity, R.id.view_redeem));
        click(root(activity), R.id.btn_start_redeem_offer);
        // The start button asks for confirmation; the positive button confirms the redemption.
        click(dialog(activity, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);

        assertEquals("USER_REDEEMED", status("d-2001"));
        assertEquals("Offer redeemed", ShadowToast.getTextOfLatestToast());
        // After redeeming, the bottom sheet shows the offer title, its code and a barcode image.
        View sheet = dialog(activity, "cardBottomSheetFragment");
        assertEquals("Free Coffee", text(sheet, R.id.use_offer_title));
        assertEquals("COFFEE2030", text(sheet, R.id.use_offer_code));
        assertNotNull(((ImageView) sheet.findViewById(R.id.use_offer_barcode)).getDrawable());
    }

    @Test
    public void refusesRedeemingAnOfferAlreadyRedeemedOrExpired() {
        // A past end date makes d-2001 expired while d-2004 is already REDEEMED in the document,
        // so both must be refused the same way.
        setOffer("d-2001", "redemptionEndDate", "2020-01-31T23:59:59");
        for (String offerId : new String[]{"d-2004", "d-2001"}) {
            OfferDetailActivity activity = open(offerId, "SAVED");
            click(root(activity), R.id.btn_start_redeem_offer);
            click(dialog(activity, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
            assertEquals(activity.getString(R.string.redeem_offer_redemption_rules_not_match_message_text),
                    text(dialog(activity, CustomAlertDialog.TAG), R.id.custom_alert_dialog_message));
            // The redeem link stays enabled and no code sheet appears, so the user can try again;
            // neither stored status changes.
            assertTrue(activity.findViewById(R.id.view_redeem).isEnabled());
            assertNull(dialog(activity, "cardBottomSheetFragment"));
        }
        assertEquals("REDEEMED", status("d-2004"));
        assertEquals("READ", status("d-2001"));
    }

    @Test
    public void purchaseTypesChooseTheRedeemControls() {
        // INTEGRATED: the start button opens the store picker for a new order.
        OfferDetailActivity integrated = open("d-2002", "READ");
        assertEquals(View.GONE, visibility(integrated, R.id.view_redeem));
        assertEquals("Start an order", text(root(integrated), R.id.btn_start_redeem_offer));
        click(root(integrated), R.id.btn_start_redeem_offer);
        Intent host = shadowOf(integrated).getNextStartedActivity();
        assertEquals(FragmentHostActivity.class.getName(), host.getComponent().getClassName());
        assertEquals("StoresTabFragment", host.getStringExtra("bottom_tab_navigation_fragment"));
        assertTrue(integrated.isFinishing());

        // Both types: the start button and the redeem link.
        OfferDetailActivity both = open("d-2003", "SAVED");
        assertEquals(View.VISIBLE, visibility(both, R.id.view_redeem));
        assertEquals(View.VISIBLE, visibility(both, R.id.btn_start_redeem_offer));

        // Without a status the types are not read; redeeming an integrated offer tells to order.
        OfferDetailActivity unchecked = open("d-2002", null);
        assertEquals(View.GONE, visibility(unchecked, R.id.btn_start_redeem_offer));
        click(root(unchecked), R.id.view_redeem);
        assertEquals(unchecked.getString(R.string.redeem_offer_apply_to_mobile_order_message_text),
                text(dialog(unchecked, CustomAlertDialog.TAG), R.id.custom_alert_dialog_message));
    }

    @Test
    public void savesAndDeletesOffersThenCloses() {
        OfferDetailActivity saved = open("d-2002", "READ");
        // Saving a READ offer stores SAVED, shows a toast and finishes the activity; deleting
        // works the same way with DELETED.
        click(root(saved), R.id.view_favorite);
        assertEquals("SAVED", status("d-2002"));
        assertEquals("Offer saved for later", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFinishing());

        OfferDetailActivity deleted = open("d-2001", "NEW");
        click(root(deleted), R.id.view_delete);
        assertEquals("DELETED", status("d-2001"));
        assertEquals("Offer deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(deleted.isFinishing());
    }

    @Test
    public void statusRulesDecideTheLinksAndRefuseSavingARedeemedOffer() {
        // For a USER_REDEEMED status only delete remains; share and save are hidden.
        OfferDetailActivity redeemed = open("d-2004", "USER_REDEEMED");
        assertEquals(View.GONE, visibility(redeemed, R.id.view_share));
        assertEquals(View.GONE, visibility(redeemed, R.id.view_favorite));
        assertEquals(View.VISIBLE, visibility(redeemed, R.id.view_delete));

        // For a SAVED offer save is hidden but share stays, and opening it leaves the stored
        // status SAVED.
        OfferDetailActivity saved = open("d-2003", "SAVED");
        assertEquals(View.VISIBLE, visibility(saved, R.id.view_share));
        assertEquals(View.GONE, visibility(saved, R.id.view_favorite));
        assertEquals("SAVED", status("d-2003"));

        // A refused redemption first: Retry on the failed save then saves again, and redeems nothing.
        OfferDetailActivity stale = open("d-2004", "READ");
        click(root(stale), R.id.btn_start_redeem_offer);
        click(dialog(stale, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        click(dialog(stale, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        // Saving an offer the document has as redeemed fails: the error toast shows and the
        // activity stays open.
        click(root(stale), R.id.view_favorite);
        assertEquals("REDEEMED", status("d-2004"));
        assertEquals("Error occurred while try to save the offer.", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.isFinishing());
        // The toast count is read before Retry to show that Retry adds exactly one toast, the save
        // error again, and that it reopens the generic error dialog without redeeming.
        int toasts = ShadowToast.shownToastCount();
        click(dialog(stale, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(stale.getString(R.string.custom_alert_title_generic_error),
                text(dialog(stale, CustomAlertDialog.TAG), R.id.custom_alert_dialog_title));
    }

    private void install(String packageName) throws Exception {
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /**
     * Opens the share sheet and picks an option, then returns the intent started for a result, or
     * null when none was started.
     */
    private ShadowActivity.IntentForResult share(OfferDetailActivity activity, int optionId) {
        click(root(activity), R.id.view_share);
        click(dialog(activity, "shareOptionFragmentBottom"), optionId);
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        // Takes the same share intent off the plain started-activity queue too, so later
        // getNextStartedActivity calls see only activities started after the share.
        shadowOf(activity).getNextStartedActivity();
        return post;
    }

    @Test
    public void sharingOnFacebookEarnsContentShownInTheCheckInResult() throws Exception {
        // Storage permissions are granted so the share can attach the offer image.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.facebook.katana");
        ActivityController<OfferDetailActivity> first = Robolectric.buildActivity(OfferDetailActivity.class,
                new Intent(app, OfferDetailActivity.class).putExtra("distributed_offer_id", "d-2001").putExtra("offer_status", "NEW")).setup();
        idle();
        OfferDetailActivity activity = first.get();
        ShadowActivity.IntentForResult post = share(activity, R.id.share_option_facebook);
        assertEquals("com.facebook.katana", post.intent.getPackage());
        assertTrue(post.intent.getStringExtra(Intent.EXTRA_TEXT).contains("Free Coffee"));
        // A RESULT_OK from the share counts as a completed post and must start
        // CheckInResultActivity with the offer id as postId.
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, null);
        idle();

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckInResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("d-2001", result.getStringExtra("postId"));
        CheckInResultActivity checkIn = Robolectric.buildActivity(CheckInResultActivity.class, result).setup().get();
        LinearLayout list = checkIn.findViewById(R.id.check_in_result_list);
        // Child 1 of the result list is the thanks text, and child 3 is the earned offer; tapping
        // it opens offer d-2007 at check-in position 0.
        assertEquals("Thanks for spreading the word!", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(3).performClick();
        Intent offer = shadowOf(checkIn).getNextStartedActivity();
        assertEquals("d-2007", offer.getStringExtra("distributed_offer_id"));
        assertTrue(offer.getBooleanExtra("from_checkin_result", false));
        assertEquals(0, offer.getIntExtra("checkin.result.position", -1));

        // Redeeming it from there takes it off the check-in list.
        first.pause();
        ActivityController<OfferDetailActivity> reward = Robolectric.buildActivity(OfferDetailActivity.class, offer).setup();
        idle();
        click(root(reward.get()), R.id.btn_start_redeem_offer);
        click(dialog(reward.get(), CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        // Redeeming the earned offer from the check-in result removes it from the application's
        // offer list.
        assertTrue(app.getOfferList().isEmpty());

        // Back on the first offer, Redeem redeems that offer.
        reward.pause().stop().destroy();
        // Resuming the first screen must bring back its own offer: redeeming there marks d-2001,
        // not the reward offer, as redeemed.
        first.resume();
        idle();
        click(root(activity), R.id.btn_start_redeem_offer);
        click(dialog(activity, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        assertEquals("USER_REDEEMED", status("d-2001"));
    }

    @Test
    public void aCancelledOrImpossibleShareEarnsNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.twitter.android");
        OfferDetailActivity activity = open("d-2001", "NEW");
        ImageView image = activity.findViewById(R.id.offer_image);
        // Any pending Glide load is cleared and a 4x4 bitmap set directly, so the share has an
        // image to attach as EXTRA_STREAM.
        Glide.with(app).clear(image);
        image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ShadowActivity.IntentForResult post = share(activity, R.id.share_option_twitter);
        assertEquals("com.twitter.android", post.intent.getPackage());
        assertNotNull(post.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A cancelled share starts nothing afterwards, so no check-in result is shown.
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No Facebook app is installed: nothing is started.
        assertNull(share(activity, R.id.share_option_facebook));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appliesTheOfferToTheOrderReplacingTheAppliedOne() {
        // The OrderManager singleton and the document both hold order ord-1 with offer o-303
        // applied, so applying another offer must replace it.
        OrderManager order = OrderManager.getOrderManagerInstance();
        order.setOrderID("ord-1");
        order.setOrderOfferRequest(new OrderOffersRequest());
        order.setAppliedOfferId("o-303");
        ObjectNode doc = Backend.document(app);
        // putArray replaces any orders array already in the document with one holding just ord-1.
        doc.putArray("orders").addObject().put("orderId", "ord-1").put("appliedOfferId", "o-303");
        Backend.save(app, doc);

        Intent intent = new Intent(app, OfferDetailActivity.class).putExtra("distributed_offer_id", "d-2002")
                .putExtra("offer_status", "READ").putExtra("is_coming_from_checkout", true);
        OfferDetailActivity activity = open(intent);
        // Opened from checkout, the screen shows the use-now button and hides the expiry date.
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_use_now));
        assertEquals(View.GONE, visibility(activity, R.id.offer_expire_date));
        click(root(activity), R.id.btn_use_now);
        // Applying d-2002 stores its offer o-302 on the order in place of o-303, sends the promo
        // broadcast and closes the screen.
        assertEquals("o-302", Backend.find(Backend.document(app), "orders", "orderId", "ord-1").path("appliedOfferId").asText());
        assertTrue(broadcasts.contains(PROMO));
        assertTrue(activity.isFinishing());

        // A standalone offer does not apply: the promo error sheet leads back.
        broadcasts.clear();
        // The same intent is reused with only the offer id changed, so the checkout flag stays
        // set.
        OfferDetailActivity standalone = open(intent.putExtra("distributed_offer_id", "d-2001"));
        click(root(standalone), R.id.btn_use_now);
        View error = dialog(standalone, "EMPTY_TAG");
        assertTrue(text(error, R.id.promo_error_message).startsWith("Free Coffee"));
        // A standalone offer cannot be applied: the promo error sheet names the offer, and its
        // done button sends the promo broadcast and closes the screen.
        click(error, R.id.promo_error_done);
        assertTrue(broadcasts.contains(PROMO));
        assertTrue(standalone.isFinishing());
    }

    @Test
    public void signedOutUsersSignInThenTheOfferOpens() {
        // With no session the screen sends the user to SignInActivity and finishes without loading
        // the offer.
        app.setAuthenticationSession(null);
        OfferDetailActivity activity = open("d-2002", "READ");
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Removing signedInEmail leaves no user signed in, so the sign-in screen starts signed
        // out.
        signIn(false);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        ((EditText) signIn.findViewById(R.id.sign_in_email)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText("wrong");
        // A wrong password shows the error and keeps the session null; the right one finishes the
        // screen, sets a session and caches the user's details.
        click(root(signIn), R.id.sign_in_button);
        assertEquals(View.VISIBLE, visibility(signIn, R.id.sign_in_error));
        assertNull(app.getAuthenticationSession());
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText("secret1");
        click(root(signIn), R.id.sign_in_button);
        assertTrue(signIn.isFinishing());
        assertNotNull(app.getAuthenticationSession());
        assertEquals("Ann", ((UserDetailsResponse) app.getSimpleCacheManager().get("user_details_cache")).getFirstName());

        // Once signed in the same offer opens normally.
        assertEquals("20% Off Your Order", text(root(open("d-2002", "READ")), R.id.offer_title));

        // A session the server no longer knows sends the user to sign in through the home screen.
        signIn(false);
        OfferDetailActivity rejected = open("d-2002", "READ");
        // The rejected session sends the open_sign_in broadcast and closes the detail screen.
        assertTrue(broadcasts.contains("open_sign_in"));
        assertTrue(rejected.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        // Earlier started intents are dropped so the next one read must come from the home
        // screen's answer to the broadcast.
        shadowOf(app).clearNextStartedActivities();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("open_sign_in"));
        idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkAndServerErrorsOfferRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before Retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the screen shows the no-internet alert instead of the offer; Retry after the
        // network is back loads it.
        OfferDetailActivity offline = open("d-2002", "READ");
        assertEquals(offline.getString(R.string.custom_alert_title_no_internet),
                text(dialog(offline, CustomAlertDialog.TAG), R.id.custom_alert_dialog_title));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(dialog(offline, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        assertEquals("20% Off Your Order", text(root(offline), R.id.offer_title));

        // A DELETED offer makes loading fail, showing the failure toast and the generic error
        // alert.
        setOffer("d-2003", "status", "DELETED");
        OfferDetailActivity failing = open("d-2003", "SAVED");
        assertEquals("Offer detail loading failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(failing.getString(R.string.custom_alert_title_generic_error),
                text(dialog(failing, CustomAlertDialog.TAG), R.id.custom_alert_dialog_title));
        // The status is put back before Retry so that the retried load succeeds and shows the
        // offer's title.
        setOffer("d-2003", "status", "SAVED");
        click(dialog(failing, CustomAlertDialog.TAG), R.id.custom_alert_dialog_positive_button);
        assertEquals("Double Points", text(root(failing), R.id.offer_title));
    }
}
