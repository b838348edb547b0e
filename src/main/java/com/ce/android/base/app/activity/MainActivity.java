/*
 * Hosts StoresTabFragment as the first screen, and while it lives it does two more things. It
 * listens for the local broadcast "open_sign_in" and opens SignInActivity when that broadcast
 * arrives. It also binds AppConfigService, asks it for the app config and stores the response in
 * the application. Both the receiver and the binding are set up in onCreate and released in
 * onDestroy.
 */
package com.ce.android.base.app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appconfig.AppConfigService;
import com.ce.sdk.util.LocalBinder;

/**
 * The app's home: the store picker. It also loads the app config that the screens read.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean IS_ORDER_COMPLETED = false;

    private final BroadcastReceiver openSignInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any component that sends "open_sign_in" through LocalBroadcastManager opens the
            // sign-in screen on top of this one.
            startActivity(new Intent(MainActivity.this, SignInActivity.class));
        }
    };

    private boolean appConfigServiceBound;

    private final ServiceConnection appConfigConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AppConfigService service = (AppConfigService) ((LocalBinder<?>) binder).getService();
            // The listener is set before the request, so the response has somewhere to go.
            service.setAppConfigListener(appConfigResponse ->
                    IncentivioAplication.getIncentivioAplicationInstance().setAppConfigs(appConfigResponse));
            try {
                service.getAppConfigs();
            } catch (IncentivioException e) {
                // On failure the error is only logged, and the application's config stays as it
                // was, which is null if it was never loaded.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // First creation only; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new StoresTabFragment(), StoresTabFragment.class.getSimpleName())
                    .commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(openSignInReceiver, new IntentFilter("open_sign_in"));
        // The result is kept so onDestroy unbinds only if binding succeeded.
        appConfigServiceBound = bindService(new Intent(this, AppConfigService.class), appConfigConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Both are released before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openSignInReceiver);
        if (appConfigServiceBound) {
            unbindService(appConfigConnection);
        }
        super.onDestroy();
    }
}
