/*
 * Holds the process-wide state that the app's screens share, reached through the static instance
 * that onCreate sets. Activities read and write the session, app config, requested time, delivery
 * location, offer and message lists and the cache directly on this object; nothing here saves them
 * anywhere, so they last only as long as the process. The brand is built on first use through the
 * overridable createBrand, and the brand getters below go through getBrand. onCreate starts the
 * image loader and the Facebook SDK, and starts Places only when the brand supplies a key.
 */
package com.ce.android.base.app;

import android.app.Application;
import android.location.Location;

import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.AppBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appcontent.Message;
import com.ce.sdk.domain.mobilelist.Item;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app: its brand and the state that screens share (session, app config, requested time,
 * delivery location, offers and messages, cache).
 */
public class IncentivioAplication extends Application {

    /**
     * Key under which SignInActivity stores the signed-in user's details in the
     * SimpleCacheManager.
     */
    public static final String USER_DETAILS_CACHE_KEY = "user_details_cache";

    /**
     * Stays null until this Application's onCreate runs, so the static getter returns null before
     * that.
     */
    private static IncentivioAplication incentivioAplicationInstance;

    private IBrandProperties brand;
    private AppConfigResponse appConfigs;
    private String authenticationSession;
    private String requestedTime;
    private String requestedDate;
    private LatLng deliveryLatLng;
    /**
     * Starts empty, and setOfferList never stores null, so getOfferList never returns null;
     * CheckInResultActivity calls isEmpty on it without checking.
     */
    private List<DistributedOfferResponse> offerList = new ArrayList<>();
    private List<Message> messageList = new ArrayList<>();
    /**
     * Unlike the two lists above, this has no default and its setter stores whatever it is given,
     * so it can be null.
     */
    private List<Item> recommendedCatalogItems;
    private final SimpleCacheManager simpleCacheManager = new SimpleCacheManager();

    public static IncentivioAplication getIncentivioAplicationInstance() {
        return incentivioAplicationInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK setup below, so anything reached from here that calls
        // getIncentivioAplicationInstance already gets this object.
        incentivioAplicationInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(this);
        // This is usually the first getBrand call, so it is where createBrand runs.
        String placesApiKey = getBrand().getPlacesApiKey();
        // With a null or empty key, Places is never initialised, and any later Places API call in
        // the app runs without it.
        if (placesApiKey != null && !placesApiKey.isEmpty()) {
            Places.initialize(getApplicationContext(), placesApiKey);
        }
    }

    public IBrandProperties getBrand() {
        // Built on the first call and reused after that, so createBrand runs only once per
        // instance.
        if (brand == null) {
            brand = createBrand();
        }
        return brand;
    }

    /**
     * Subclasses override this to supply their own brand properties.
     */
    protected IBrandProperties createBrand() {
        return new AppBrandProperties();
    }

    /**
     * Whether the time picker offers days after today (read through AppConfigs.isFutureDates).
     */
    public boolean isFutureDates() {
        return true;
    }

    public AppConfigResponse getAppConfigs() {
        return appConfigs;
    }

    public void setAppConfigs(AppConfigResponse appConfigs) {
        this.appConfigs = appConfigs;
    }

    /**
     * The app's language: the device language when the brand supports it, else the brand's first.
     */
    public String getLanguageCode() {
        // The match ignores case but returns the brand's spelling: with device "EN" and brand
        // codes {"en","es"} the result is "en". With device "fr" no code matches, so "en", the
        // first code, is returned. An empty code array throws ArrayIndexOutOfBoundsException.
        String deviceLanguage = Locale.getDefault().getLanguage();
        for (String code : getBrand().getLanguageCode()) {
            if (code.equalsIgnoreCase(deviceLanguage)) {
                return code;
            }
        }
        return getBrand().getLanguageCode()[0];
    }

    public String getClientID() {
        // Always the production client id.
        return getBrand().getClientIdProd();
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public String getAuthenticationSession() {
        return authenticationSession;
    }

    /**
     * Keeps the signed-in user's session token; null signs out.
     */
    public void setAuthenticationSession(String authenticationSession) {
        this.authenticationSession = authenticationSession;
    }

    /**
     * Whether the app holds no session any more, so a rejected token needs no new sign-in.
     */
    public boolean isServerAuthSessionCleared() {
        // Only null counts as cleared, so an empty string still counts as a session.
        return authenticationSession == null;
    }

    public Location getDefaultLocation() {
        return getBrand().getDefaultLocation();
    }

    public boolean isAllowShareOfferOnSocialMedia() {
        return getBrand().isAllowShareOfferOnSocialMedia();
    }

    /**
     * Binds the shared SDK service for an operation code; ServiceConnectionsHolder reports the
     * connection.
     */
    public void bindService(int operation) {
        // Passes this application as the context, so the binding is not tied to any one activity.
        ServiceConnectionsHolder.getInstance().bind(this, operation);
    }

    public void unbindService(int operation) {
        ServiceConnectionsHolder.getInstance().unbind(this, operation);
    }

    public List<DistributedOfferResponse> getOfferList() {
        // Returns the live list, so changes a caller makes alter the shared state.
        return offerList;
    }

    public void setOfferList(List<DistributedOfferResponse> offerList) {
        // Stores a copy, so later changes to the caller's list do not show here; null becomes an
        // empty list.
        this.offerList = offerList != null ? new ArrayList<>(offerList) : new ArrayList<>();
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        // Same rule as setOfferList: a copy, and never null.
        this.messageList = messageList != null ? new ArrayList<>(messageList) : new ArrayList<>();
    }

    public SimpleCacheManager getSimpleCacheManager() {
        // The manager is created once with the application and never replaced.
        return simpleCacheManager;
    }

    public List<Item> getRecommendedCatalogItems() {
        return recommendedCatalogItems;
    }

    public void setRecommendedCatalogItems(List<Item> recommendedCatalogItems) {
        this.recommendedCatalogItems = recommendedCatalogItems;
    }
}
