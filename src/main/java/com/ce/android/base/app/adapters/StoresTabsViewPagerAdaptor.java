/*
 * Supplies two store pages to a ViewPager: the store list at position 0 and the map at any other
 * position, of which getCount allows only 1. Pages take the mode and flags stored by setData, so
 * setData must run before the pager first asks for pages. Each page gets these values as Bundle
 * arguments and the listener through a setter. Restored pages are not built by getItem, so
 * instantiateItem gives them the current listener.
 */
package com.ce.android.base.app.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ce.android.base.app.fragment.StoreListFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.StroresMapFragment;

/**
 * View pager adaptor for store fragment
 *
 */

public class StoresTabsViewPagerAdaptor extends FragmentStatePagerAdapter {

	private boolean isCatering;
	private boolean isMenuBrowsing;
	private boolean isComingFromMenuDrawer;

	private StoresTabFragment.StoresFragmentMode storesFragmentMode;

	private StoresTabFragment.LocationStoreListener locationStoreListener;

	public StoresTabsViewPagerAdaptor(FragmentManager fm) {

		// Only the page in view is resumed; the other page is held at the started state.
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

	}

	@Override
	public Fragment getItem(int i) {

		if (i == 0) {

			Bundle arguments = new Bundle();
			arguments.putSerializable("store_fragment_mode_type", storesFragmentMode);
			arguments.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
			arguments.putBoolean("is_catering", isCatering);
			arguments.putBoolean("is_menu_browsing", isMenuBrowsing);
			StoreListFragment fragment = new StoreListFragment();
			fragment.setLocationStoreListener(locationStoreListener);
			fragment.setArguments(arguments);

			return fragment;

		} else {

			// The map page gets the same arguments as the list, except the menu-drawer flag.
			Bundle arguments = new Bundle();
			arguments.putSerializable("store_fragment_mode_type", storesFragmentMode);
			arguments.putBoolean("is_catering", isCatering);
			arguments.putBoolean("is_menu_browsing", isMenuBrowsing);
			StroresMapFragment stroresMapFragment = new StroresMapFragment();
			stroresMapFragment.setLocationStoreListener(locationStoreListener);
			stroresMapFragment.setArguments(arguments);
			return stroresMapFragment;

		}

	}

	/**
	 * Pages that the fragment manager restores, after the screen is turned, are not made by
	 * getItem: they get the listener here.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns either a fragment the manager already holds or a new one from getItem; the
		// listener is set in both cases.
		Object fragment = super.instantiateItem(container, position);
		if (fragment instanceof StoreListFragment) {
			((StoreListFragment) fragment).setLocationStoreListener(locationStoreListener);
		} else if (fragment instanceof StroresMapFragment) {
			((StroresMapFragment) fragment).setLocationStoreListener(locationStoreListener);
		}
		return fragment;
	}

	@Override
	public int getCount() {

		// Fixed at two, so getItem's else branch only ever builds the map for position 1.
		return 2;

	}

	/**
	 * Sets the objects
	 */

	public void setData(boolean isCatering, boolean isMenuBrowsing, boolean isComingFromMenuDrawer, StoresTabFragment.StoresFragmentMode storesFragmentMode,
			StoresTabFragment.LocationStoreListener locationStoreListener) {

		// Only stores values; pages already created keep the arguments they were built with.
		this.isCatering = isCatering;
		this.isMenuBrowsing = isMenuBrowsing;
		this.isComingFromMenuDrawer = isComingFromMenuDrawer;
		this.storesFragmentMode = storesFragmentMode;

		this.locationStoreListener = locationStoreListener;
	}
}
