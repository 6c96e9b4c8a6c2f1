/*
 * Serves a fixed list of fragments to a view pager: getItem hands back the fragment at the page
 * index and getCount the list size, so pages follow the list order.
 */
package com.normezo.rentit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the given list, in list order.
 */
public class CarViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Kept by reference, so the pager pages over the caller's own list.
	 */
	ArrayList<Fragment> fragments;

	public CarViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
