package com.ce.android.base.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.StoresTabFragment;

/**
 * The app's home: the store picker.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean IS_ORDER_COMPLETED = false;

    private final BroadcastReceiver openSignInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, SignInActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new StoresTabFragment(), StoresTabFragment.class.getSimpleName())
                    .commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(openSignInReceiver, new IntentFilter("open_sign_in"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openSignInReceiver);
        super.onDestroy();
    }
}
