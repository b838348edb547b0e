/*
 * Shows the stores returned by the location listener as markers on a child Google map, each marker
 * tagged with its Store. The markers are built in addStoreMarkers, which runs both when the map
 * becomes ready and on each resume. It does nothing until both the map and the listener's store
 * list exist, so a listener set late only takes effect at the next resume or map-ready. Tapping a
 * marker's info window opens that store through StoreListFragment.openStore.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ce.android.base.app.R;
import com.ce.sdk.domain.stores.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Map page of the store picker: a marker per store; a marker's info window opens the store as a card tap does.
 */
public class StroresMapFragment extends BaseFragment implements OnMapReadyCallback {

    private StoresTabFragment.LocationStoreListener locationStoreListener;
    /**
     * Null until onMapReady; while it is null, addStoreMarkers returns early.
     */
    private GoogleMap googleMap;

    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_stores_map, container, false);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The map fragment sits in this fragment's own container via the child manager, so it
        // lives and dies with this page.
        getChildFragmentManager().beginTransaction().replace(R.id.stores_map_container, mapFragment).commit();
        // The map arrives asynchronously in onMapReady, possibly after onResume has already run
        // and skipped the markers.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        addStoreMarkers();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        googleMap = map;
        // Registered once per map, before any markers are added, so every marker's info window
        // opens its store.
        googleMap.setOnInfoWindowClickListener(this::onInfoWindowClick);
        addStoreMarkers();
    }

    private void onInfoWindowClick(Marker marker) {
        // The cast relies on addStoreMarkers having set the marker's tag to its Store.
        StoreListFragment.openStore(this, (Store) marker.getTag());
    }

    private void addStoreMarkers() {
        List<Store> stores = locationStoreListener == null ? null : locationStoreListener.getStores();
        if (googleMap == null || stores == null) {
            return;
        }
        // Old markers are removed first, so the repeated calls from onResume and onMapReady do not
        // stack duplicates.
        googleMap.clear();
        for (Store store : stores) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(store.getLatitude(), store.getLongitude()))
                    .title(store.getTitle()));
            // addMarker may return null; that store then simply has no marker.
            if (marker != null) {
                marker.setTag(store);
            }
        }
    }
}
