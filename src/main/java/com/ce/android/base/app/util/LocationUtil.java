/*
 * Tracks the device position through the platform LocationManager, asking the GPS provider before
 * the network provider. A lazily created single instance registers itself as the listener, so
 * every request it makes ends in onLocationChanged, which stores the fix and sends an intent with
 * no extras; receivers must call getCurrentLocation to read the value. Reads fall back from the
 * stored fix to the newest last-known fix and then to the application's default location. Requests
 * and last-known reads are skipped when neither fine nor coarse location permission is granted.
 */
package com.ce.android.base.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * The device location, from the platform LocationManager. Each new fix is kept and announced
 * with the local broadcast {@link #ACTION_LOCATION_CHANGED}.
 */
public class LocationUtil implements LocationListener {

    public static final String ACTION_LOCATION_CHANGED = "com.ce.android.base.app.util.location_util_broadcast";
    /**
     * Minimum time between continuous updates: 60 * 1000 = 60000 ms. It is passed with the 50 m
     * distance below to requestLocationUpdates.
     */
    private static final long MIN_UPDATE_TIME_MILLIS = 60 * 1000L;
    private static final float MIN_UPDATE_DISTANCE_METERS = 50f;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Created on the first getInstance call. Every request passes this object as the listener, so
     * removeUpdates(this) in stopLocationUpdates cancels all of them, single and continuous alike.
     */
    private static LocationUtil instance;
    /**
     * Set only by onLocationChanged and never cleared. After the first fix it hides the last-known
     * and default locations, even once updates are stopped.
     */
    private Location currentLocation;

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * Starts location updates. When no provider is on and isToShowPopup is set, offers the
     * location settings; with isSingleUpdate only one fix is asked for.
     */
    public void initializeLocationServices(Activity activity, boolean isToShowPopup, boolean isSingleUpdate) {
        LocationManager locationManager = getLocationManager();
        boolean enabled = false;
        for (String provider : PROVIDERS) {
            // OR across providers: one enabled provider is enough to skip the dialog.
            enabled |= locationManager.isProviderEnabled(provider);
        }
        // The dialog does not stop the request steps below. With no provider enabled, their loops
        // simply register nothing.
        if (!enabled && isToShowPopup && activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.location_services_disabled_message)
                    .setPositiveButton(R.string.location_services_settings_button,
                            (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(R.string.custom_alert_button_cancel, null)
                    .show();
        }
        if (isSingleUpdate) {
            if (hasPermission()) {
                for (String provider : PROVIDERS) {
                    if (locationManager.isProviderEnabled(provider)) {
                        // One request per enabled provider. With both on, up to two fixes, and so
                        // two broadcasts, can arrive.
                        locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                    }
                }
            }
        } else {
            startLocationUpdates();
        }
    }

    public void startLocationUpdates() {
        if (!hasPermission()) {
            return;
        }
        LocationManager locationManager = getLocationManager();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MILLIS, MIN_UPDATE_DISTANCE_METERS, this, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        getLocationManager().removeUpdates(this);
    }

    /**
     * The newest known location, or the brand's default location when none is known.
     */
    public Location getCurrentLocation() {
        // A stored fix is returned without comparing its age to the last-known fixes.
        if (currentLocation != null) {
            return currentLocation;
        }
        Location lastKnown = getLastKnownLocation();
        return lastKnown != null ? lastKnown : IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
    }

    /**
     * The most recent fix any provider has, or null.
     */
    public Location getLastKnownLocation() {
        if (!hasPermission()) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = getLocationManager().getLastKnownLocation(provider);
            // The strict comparison keeps the earlier provider on a tie. For example, GPS at time
            // 1000 and network at time 2000 gives the network fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(ACTION_LOCATION_CHANGED));
    }

    /**
     * Provider changes are ignored. A provider enabled after registration gets no request until
     * startLocationUpdates or initializeLocationServices runs again.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The application object is the context for the system service, the permission checks and the
     * broadcasts, so none of them needs a live activity.
     */
    private static Context context() {
        return IncentivioAplication.getIncentivioAplicationInstance();
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Either permission is enough; fine location is checked first.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
