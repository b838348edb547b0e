package com.ce.android.base.app.fragment;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.R;

/**
 * The payments settings page, shown by SettingsViewPagerAdapter.
 */
public class SettingsPaymentsFragment extends Fragment {

    public SettingsPaymentsFragment() {
        super(R.layout.fragment_settings_payments);
    }
}
