// Stand-in for the backend SDK's activity based content service (rewards for user activity).
package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.OfferRules;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Set;

public class ActivityBasedContentService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private ActivityBasedContentListener activityBasedContentListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setActivityBasedContentListener(ActivityBasedContentListener listener) {
        activityBasedContentListener = listener;
    }

    /**
     * The messages and usable offers whose "triggers" name one of the request's events.
     */
    public void getActivityBasedContents(final ActivityBasedContentRequest request) throws IncentivioException {
        final ActivityBasedContentListener listener = activityBasedContentListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            if (Backend.signedInUser(doc) == null) {
                listener.onActivityBasedContentServiceError(OfferRules.unauthorized());
                return;
            }
            Set<String> events = request.getActivityEvent().keySet();
            ObjectNode answer = Backend.mapper().createObjectNode();
            ArrayNode messages = answer.putObject("messageList").putArray("messages");
            ArrayNode offers = answer.putObject("offerList").putArray("offers");
            for (JsonNode message : doc.path("messages")) {
                if (isTriggered(message, events)) {
                    messages.add(message);
                }
            }
            for (JsonNode offer : doc.path("offers")) {
                if (isTriggered(offer, events) && OfferRules.isUsable(offer)) {
                    offers.add(offer);
                }
            }
            listener.onActivityBasedContentServiceSuccess(Backend.convert(answer, ActivityBasedContentResponse.class));
        });
    }

    private static boolean isTriggered(JsonNode content, Set<String> events) {
        for (JsonNode trigger : content.path("triggers")) {
            if (events.contains(trigger.asText())) {
                return true;
            }
        }
        return false;
    }
}
