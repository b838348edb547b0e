package com.ce.android.base.app.fragment;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.R;

/**
 * The general settings page, shown by SettingsViewPagerAdapter.
 */
public class SettingsGeneralFragment extends Fragment {

    public SettingsGeneralFragment() {
        super(R.layout.fragment_settings_general);
    }
}
