/*
 * Builds its rows in code from the app's shared lists instead of using an adapter. onCreate sets
 * the title from the "socialMediaName" extra. onResume clears the container and adds a header row
 * and one row per title, messages first and then offers, and skips any section whose list is
 * empty. Tapping an offer row opens OfferDetailActivity with the offer's id, its status, a flag
 * and the offer's index.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appcontent.Message;

import java.util.List;

/**
 * Lists the messages and offers that an activity (such as a share) earned, as the app holds them.
 * An offer opens its detail screen. The list is rebuilt on resume, since that screen may take an
 * offer off the app's list.
 */
public class CheckInResultActivity extends AppCompatActivity {

    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_result);
        // Only the container is kept; its rows are rebuilt on every resume.
        listLayout = findViewById(R.id.check_in_result_list);
        ((TextView) findViewById(R.id.check_in_result_title))
                .setText(getString(R.string.check_in_result_title, getIntent().getStringExtra("socialMediaName")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();
        List<Message> messages = app.getMessageList();
        List<DistributedOfferResponse> offers = app.getOfferList();
        // Removing the old rows first keeps a second resume from showing every row twice.
        listLayout.removeAllViews();
        if (!messages.isEmpty()) {
            addRow(getString(R.string.check_in_result_messages), true);
            for (Message message : messages) {
                addRow(message.getTitle(), false);
            }
        }
        if (!offers.isEmpty()) {
            addRow(getString(R.string.check_in_result_offers), true);
            for (int i = 0; i < offers.size(); i++) {
                // Copied into final locals so the click lambda keeps this row's offer and index.
                final int position = i;
                final DistributedOfferResponse offer = offers.get(i);
                // The index is the offer's position in the list as it was at this rebuild, and it
                // is passed on to the detail screen.
                addRow(offer.getTitle(), false).setOnClickListener(v -> openOffer(offer, position));
            }
        }
    }

    private TextView addRow(String text, boolean header) {
        // Inflating with attachToRoot false returns the row itself rather than its parent, which
        // is why the cast to TextView works and the row is added explicitly below.
        TextView row = (TextView) getLayoutInflater().inflate(
                header ? R.layout.check_in_result_header : R.layout.check_in_result_row, listLayout, false);
        row.setText(text);
        listLayout.addView(row);
        return row;
    }

    private void openOffer(DistributedOfferResponse offer, int position) {
        Intent intent = new Intent(this, OfferDetailActivity.class);
        intent.putExtra("distributed_offer_id", offer.getDistributedOfferId());
        intent.putExtra("offer_status", offer.getStatus());
        // The flag and the index tell the detail screen that it was opened from here and which
        // entry was tapped.
        intent.putExtra("from_checkin_result", true);
        intent.putExtra("checkin.result.position", position);
        startActivity(intent);
    }
}
