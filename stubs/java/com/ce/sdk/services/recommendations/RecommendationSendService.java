// Stand-in for the backend SDK's recommendation report service.
package com.ce.sdk.services.recommendations;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RecommendationSendService extends Service {

    private final IBinder binder = new LocalBinder<>(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Records the report (basket, accepted flag, order id, ...) under "recommendationReports".
     */
    public void sendRecommendations(final RecommendationSendRequest request) {
        Backend.post(() -> {
            ObjectNode document = Backend.document(this);
            document.withArray("recommendationReports").add(Backend.toNode(request));
            Backend.save(this, document);
        });
    }
}
