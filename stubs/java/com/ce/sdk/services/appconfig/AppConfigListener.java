// Stand-in for the backend SDK's app config listener.
package com.ce.sdk.services.appconfig;

import com.ce.sdk.domain.appconfig.AppConfigResponse;

public interface AppConfigListener {

    void onAppConfigSuccess(AppConfigResponse appConfigResponse);
}
