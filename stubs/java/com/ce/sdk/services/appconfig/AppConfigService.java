// Stand-in for the backend SDK's app config service.
package com.ce.sdk.services.appconfig;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;

public class AppConfigService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private AppConfigListener appConfigListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAppConfigListener(AppConfigListener listener) {
        appConfigListener = listener;
    }

    /**
     * The app config of the document.
     */
    public void getAppConfigs() throws IncentivioException {
        final AppConfigListener listener = appConfigListener;
        Backend.post(() -> listener.onAppConfigSuccess(Backend.appConfig(this)));
    }
}
