/*
 * Supplies the three settings pages to a ViewPager2: general at position 0, address at 1 and
 * payments at 2. A new fragment is built on each createFragment call, and the count is fixed at 3
 * to match these positions.
 */
package com.ce.android.base.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ce.android.base.app.fragment.SettingsAddressFragment;
import com.ce.android.base.app.fragment.SettingsGeneralFragment;
import com.ce.android.base.app.fragment.SettingsPaymentsFragment;

public class SettingsViewPagerAdapter extends FragmentStateAdapter {
    public SettingsViewPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        return position == 0 ? new SettingsGeneralFragment() :
                position == 1 ? new SettingsAddressFragment() :
                        position == 2 ?
                                new SettingsPaymentsFragment() : null;
    }

    @Override
    public int getItemCount() {
        // Must match the number of positions handled in createFragment.
        return 3;
    }
}
