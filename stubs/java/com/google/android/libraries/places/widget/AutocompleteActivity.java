// Stand-in for the Places SDK's autocomplete screen: looks the typed text up with the platform Geocoder.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The query field (android.R.id.edit) is looked up as it changes; picking a row of the result list
 * (android.R.id.list) returns that place with RESULT_OK, a failed lookup returns RESULT_ERROR.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static final int MAX_RESULTS = 5;

    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText queryText = new EditText(this);
        queryText.setId(android.R.id.edit);
        queryText.setSingleLine(true);
        ListView resultList = new ListView(this);
        resultList.setId(android.R.id.list);
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> choose(results.get(position)));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(queryText);
        layout.addView(resultList);
        setContentView(layout);

        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    new SearchTask().execute(s.toString());
                }
            }
        });
        queryText.setText(getIntent().getStringExtra(Autocomplete.EXTRA_QUERY));
    }

    private void choose(Address found) {
        String address = found.getAddressLine(0);
        String name = found.getFeatureName() != null ? found.getFeatureName() : address;
        Place place = new Place(name, address, new LatLng(found.getLatitude(), found.getLongitude()));
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    private class SearchTask extends AsyncTask<String, Void, List<Address>> {

        private IOException error;

        @Override
        protected List<Address> doInBackground(String... query) {
            try {
                return new Geocoder(AutocompleteActivity.this, Locale.getDefault()).getFromLocationName(query[0], MAX_RESULTS);
            } catch (IOException e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> found) {
            if (error != null) {
                // Any Geocoder IOException ends the screen with a NETWORK_ERROR status carrying
                // the exception's message, whereas the SDK can report other Places API status
                // codes here.
                setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                        new com.google.android.gms.common.api.Status(CommonStatusCodes.NETWORK_ERROR, error.getMessage())));
                finish();
                return;
            }
            results.clear();
            resultAdapter.clear();
            for (Address address : found) {
                if (address.getMaxAddressLineIndex() >= 0) {
                    results.add(address);
                    resultAdapter.add(address.getAddressLine(0));
                }
            }
        }
    }
}
