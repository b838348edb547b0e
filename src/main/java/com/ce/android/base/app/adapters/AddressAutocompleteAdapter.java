/*
 * Supplies dropdown suggestions for typed address text. The filter sends the text to MapBox
 * forward geocoding on the filter's worker thread. It then replaces the adapter's contents with
 * the returned features on the UI thread. Each row, and each suggestion the user picks, shows the
 * feature's place name.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Address suggestions for the typed text from MapBox forward geocoding, with the brand's token.
 */
public class AddressAutocompleteAdapter extends ArrayAdapter<CarmenFeature> {

    /**
     * The platform one-line dropdown layout has a TextView as its root, which is what lets getView
     * cast the row to a TextView.
     */
    public AddressAutocompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    /**
     * Lets the superclass inflate or recycle the row, then replaces its default text (the item's
     * toString) with the feature's place name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).placeName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the Filter's background thread, so the blocking geocoding call here does not
            // stall the UI.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CarmenFeature> features = new ArrayList<>();
                // A null or empty query makes no request and returns an empty list, which clears
                // the suggestions.
                if (constraint != null && constraint.length() > 0) {
                    try {
                        // executeCall performs the request synchronously; autocomplete(true) asks
                        // for matches on partial words as the user types.
                        Response<GeocodingResponse> response = MapboxGeocoding.builder()
                                .accessToken(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlaceMapBoxToken())
                                .query(constraint.toString())
                                .autocomplete(true)
                                .build()
                                .executeCall();
                        // Retrofit gives a null body for an unsuccessful HTTP response, so an
                        // error status also yields no suggestions.
                        if (response.body() != null) {
                            features.addAll(response.body().features());
                        }
                    } catch (IOException e) {
                        // no suggestions without a connection
                    }
                }
                FilterResults results = new FilterResults();
                results.values = features;
                results.count = features.size();
                return results;
            }

            // Runs on the UI thread and replaces every current suggestion with the new list,
            // including an empty one.
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<CarmenFeature>) results.values);
                notifyDataSetChanged();
            }

            // Puts the place name into the text field when a suggestion is picked, instead of the
            // feature's toString.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((CarmenFeature) resultValue).placeName();
            }
        };
    }
}
