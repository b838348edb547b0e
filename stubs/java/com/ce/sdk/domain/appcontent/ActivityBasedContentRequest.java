// Stand-in for the backend SDK's activity based content request.
package com.ce.sdk.domain.appcontent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityBasedContentRequest {

    private String languageCode;
    private String latitude;
    private String longitude;
    private String localDateTime;
    private HashMap<String, ArrayList<String>> activityEvent;

    public ActivityBasedContentRequest(String languageCode, String latitude, String longitude, String localDateTime, HashMap<String, ArrayList<String>> activityEvent) {
        this.languageCode = languageCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.localDateTime = localDateTime;
        this.activityEvent = activityEvent;
    }

    public HashMap<String, ArrayList<String>> getActivityEvent() {
        return activityEvent;
    }
}
