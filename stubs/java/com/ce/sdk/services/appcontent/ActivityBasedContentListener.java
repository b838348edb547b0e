// Stand-in for the backend SDK's activity based content listener.
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;

public interface ActivityBasedContentListener {
    void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response);

    void onActivityBasedContentServiceError(IncentivioException incentivioException);
}
