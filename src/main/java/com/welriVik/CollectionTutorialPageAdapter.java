/*
 * Creates five TutorialFragment pages up front, one for each tutorial layout resource, keyed "0"
 * to "4". A FragmentPagerAdapter serves them by position and labels each page with a 1-based
 * title.
 */
package com.welriVik;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

public class CollectionTutorialPageAdapter extends FragmentPagerAdapter {
    private int[] mResources = new int[5];
    HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();



    public CollectionTutorialPageAdapter(FragmentManager fm) {
        super(fm);
        mResources[0] = R.layout.tutorial_page_1;
        mResources[1] = R.layout.tutorial_page_2;
        mResources[2] = R.layout.tutorial_page_3;
        mResources[3] = R.layout.tutorial_page_4;
        mResources[4] = R.layout.tutorial_page_5;
        // The keys follow array order, so page n shows tutorial_page_(n+1). getCount is fixed at
        // five because nothing else adds or removes entries.
        for(int i =0;i<5;i++){
            this.fragments.put(""+i,TutorialFragment.newInstance(this.mResources[i]));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(""+position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives the title "OBJECT 1".
        return "OBJECT " + (position + 1);
    }
}
