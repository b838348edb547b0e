package com.ce.android.base.app.fragment;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.R;

/**
 * The saved-addresses settings page, shown by SettingsViewPagerAdapter.
 */
public class SettingsAddressFragment extends Fragment {

    public SettingsAddressFragment() {
        super(R.layout.fragment_settings_address);
    }
}
