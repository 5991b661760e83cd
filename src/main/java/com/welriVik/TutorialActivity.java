/*
 * Hosts the swipeable tutorial pages and keeps five marker views in step with the page shown.
 * onResume builds a fresh CollectionTutorialPageAdapter and attaches a listener that moves the
 * highlight among the markers. Implementing TutorialFragment's listener interface lets
 * TutorialFragment pages attach here, since their onAttach rejects any activity without it.
 */
package com.welriVik;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class TutorialActivity extends FragmentActivity implements TutorialFragment.OnFragmentInteractionListener{

    private CollectionTutorialPageAdapter mCollectionPagerAdapter;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter and listener are set again on every resume, not once in onCreate; the page
        // shown before is shown again.
        int page = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        mCollectionPagerAdapter = new CollectionTutorialPageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id._pager);
        mViewPager.setAdapter(mCollectionPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                Drawable d_selected = getResources().getDrawable(R.drawable.tab_selected);
                Drawable d_unselect = getResources().getDrawable(R.drawable.tab_unselected_pressed);
                // All markers are reset first so only one stays highlighted; a position above 4
                // leaves none highlighted.
                findViewById(R.id.marker_1).setBackground(d_unselect);
                findViewById(R.id.marker_2).setBackground(d_unselect);
                findViewById(R.id.marker_3).setBackground(d_unselect);
                findViewById(R.id.marker_4).setBackground(d_unselect);
                findViewById(R.id.marker_5).setBackground(d_unselect);
                switch (position){
                    case 0:
                        findViewById(R.id.marker_1).setBackground(d_selected);
                        break;
                    case 1:
                        findViewById(R.id.marker_2).setBackground(d_selected);
                        break;
                    case 2:
                        findViewById(R.id.marker_3).setBackground(d_selected);
                        break;
                    case 3:
                        findViewById(R.id.marker_4).setBackground(d_selected);
                        break;
                    case 4:
                        findViewById(R.id.marker_5).setBackground(d_selected);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Passing false jumps to the page without the scroll animation.
        mViewPager.setCurrentItem(page, false);
    }

    /**
     * Empty: it exists only to satisfy the interface TutorialFragment requires of its activity.
     */
    @Override
    public void onFragmentInteraction(String direction) {

    }
}
