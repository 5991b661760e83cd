/*
 * Supplies a one-page pager whose only page is an AuctionsFragment created with the adapter and
 * stored under the key "0"; getItem turns the position into that string key, and the page title
 * reads OBJECT 1.
 */
package com.welriVik;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

public class CollectionAuctionPagerAdapter extends FragmentPagerAdapter {
	
	HashMap<String, Fragment> fragments;
	
	public CollectionAuctionPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new HashMap<String, Fragment>();
        
        Fragment fragmentCreditAuctions = new AuctionsFragment();
        fragments.put("0", fragmentCreditAuctions);
    }

	@Override
	public Fragment getItem(int i) {
		return fragments.get(""+i);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "OBJECT " + (position + 1);
	}
}
