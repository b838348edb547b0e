/*
 * Hosts one fragment chosen by the name in EXTRA_FRAGMENT, and passes the activity's extras to it
 * as arguments. StoresTabFragment is the only name it recognises; any other name, or none, leaves
 * the container empty.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.StoresTabFragment;

/**
 * Shows the fragment named by the extra "bottom_tab_navigation_fragment".
 */
public class FragmentHostActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT = "bottom_tab_navigation_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // Only on first creation: after the activity is recreated, the fragment manager restores
        // the fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null && StoresTabFragment.class.getSimpleName().equals(name)) {
            Fragment fragment = new StoresTabFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, name)
                    .commit();
        }
    }
}
