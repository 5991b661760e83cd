/*
 * Shows the user's auctions from the application's my_auctions map as swipeable pages, with a row
 * of tab-like indicators that mirrors the current page and a counter of unseen reserve auctions.
 * actualize_adapter is the one place the pager content is rebuilt: onResume calls it, and it is
 * public through IAuction for other callers. It stores the auction id before checking for a view,
 * so a call made while there is no view still takes effect on the next resume. Each rebuild lays
 * out the indicators in setIndicators, and each page change or rebuild while visible runs
 * updateNewAuctionCounter, which removes the shown auction from the shared reserve_counter list
 * and refreshes the activity's counter.
 */
package com.welriVik;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.domain.Auction;

public class ReserveGeneralFragment extends Fragment implements IAuction {

    /**
     * Null until actualize_adapter runs while the view exists; every rebuild replaces it with a
     * new adapter rather than updating the old one.
     */
    private CollectionReservePageAdapter mCollectionPagerAdapter;
    private CustomViewPager mViewPager;

    /**
     * Auction id handed to the adapter on each rebuild; -1 until actualize_adapter first sets it,
     * then kept so onResume rebuilds with the last id given.
     */
    private int mFirstAuction = -1;
    private AuctionsListReceiver auction_list_reciver;

    public CollectionReservePageAdapter getCollectionPagerAdapter() {
        return mCollectionPagerAdapter;
    }

    public CustomViewPager getmViewPager() {
        return mViewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the local "auctionsList" broadcast on the application context until
        // onDestroy.
        auction_list_reciver = new AuctionsListReceiver(this);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(auction_list_reciver, new IntentFilter("auctionsList"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(auction_list_reciver);
    }

    @Override
    public void onResume() {
        super.onResume();
        actualize_adapter(getActivity().getApplicationContext(), mFirstAuction, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View frg = inflater.inflate(R.layout.fragment_general_auctions, container, false);
        mViewPager = (CustomViewPager) frg.findViewById(R.id._pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every indicator is reset before one is highlighted, so only one stays selected;
                // the check against the adapter count keeps getChildAt from being asked for a
                // position past the number of pages.
                RelativeLayout r = ((RelativeLayout) frg.findViewById(R.id.indicators_layout));
                for (int i = 0; i < r.getChildCount(); i++) {
                    r.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.tab_unselected_pressed));
                }
                if (position < mCollectionPagerAdapter.getCount()) {
                    r.getChildAt(position).setBackground(getResources().getDrawable(R.drawable.tab_selected));
                }
                // Showing a page counts its auction as seen in the shared reserve counter.
                updateNewAuctionCounter(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The freshly inflated pager has been given no adapter here, so unless it already has one
        // this call returns without effect.
        updateNewAuctionCounter(-1);
        return frg;
    }

    @Override
    public void actualize_adapter(Context context, int auction_id, int list) {
        // Stored before the view check so that a call arriving while there is no view still
        // applies on the next onResume.
        mFirstAuction = auction_id;
        if (getView() != null) {
            com.welriVik.System sys = (System) getActivity().getApplicationContext();

            mCollectionPagerAdapter = new CollectionReservePageAdapter(getActivity().getApplicationContext(), getChildFragmentManager(), sys.getMy_auctions(), mFirstAuction);
            mViewPager.setAdapter(mCollectionPagerAdapter);
            mViewPager.setVisibility(View.VISIBLE);
            // Re-enables paging, undoing any earlier stopSwipe.
            startSwipe();
            // An empty map shows the no_auctions label in place of pages.
            if (mCollectionPagerAdapter.getCount() == 0) {
                getView().findViewById(R.id.no_auctions).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.no_auctions).setVisibility(View.INVISIBLE);
            }
            setIndicators();
            // Only while the fragment is on screen is the current page counted as seen; a rebuild
            // in the background leaves the counter alone.
            if (isVisible())
                updateNewAuctionCounter(-1);
        }

    }

    @Override
    public ListView getAuctionList() {
        return null;
    }

    @Override
    public AuctionsAdapter getAdapter() {
        return null;
    }


    /**
     * Rebuilds the indicator row to one view per page. Each rebuild starts again from the layout's
     * initial_indicator alone, so repeated calls never pile up copies.
     */
    private void setIndicators() {
        if (getView() != null) {
            RelativeLayout indicators_layout = (RelativeLayout) getView().findViewById(R.id.indicators_layout);
            if (mCollectionPagerAdapter != null && mCollectionPagerAdapter.getCount() > 0) {
                // The initial indicator is kept and used as the template for the others
                FrameLayout initial_indicator = (FrameLayout) indicators_layout.findViewById(R.id.initial_indicator);
                indicators_layout.removeAllViews();
                indicators_layout.addView(initial_indicator);
                RelativeLayout.LayoutParams initial_params = (RelativeLayout.LayoutParams) initial_indicator.getLayoutParams();
                int prev_id = initial_indicator.getId();
                Point p = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                // Example: a screen 1080 px wide with 4 pages gives min_width (1080-50)/10 = 103
                // and this_width (1080-4*5)/4 = 265, so 265 is used; with 20 pages this_width is
                // (1080-100)/20 = 49 and min_width 103 wins.
                int min_width = (p.x - 50) / 10;
                int this_width = (p.x - mCollectionPagerAdapter.getCount() * 5) / mCollectionPagerAdapter.getCount();
                initial_params.width = Math.max(this_width, min_width);
                for (int i = 1; i < mCollectionPagerAdapter.getCount(); i++) {
                    FrameLayout copy_indicator = new FrameLayout(getActivity().getApplicationContext());
                    copy_indicator.setBackground(getResources().getDrawable(R.drawable.tab_unselected_pressed));
                    // Each copy takes the initial indicator's size and right margin and sits right
                    // of the previous view, forming one chain.
                    RelativeLayout.LayoutParams copy_params = new RelativeLayout.LayoutParams(initial_params.width, initial_params.height);
                    copy_params.rightMargin = initial_params.rightMargin;
                    copy_params.addRule(RelativeLayout.RIGHT_OF, prev_id);
                    copy_indicator.setLayoutParams(copy_params);
                    indicators_layout.addView(copy_indicator);
                    // IDs run consecutively from the initial indicator's id, so the RIGHT_OF rule
                    // set above always points at the id just given to the view before it.
                    copy_indicator.setId(prev_id + 1);
                    prev_id = copy_indicator.getId();
                }
                // Highlight the indicator of the current page
                indicators_layout.getChildAt(mViewPager.getCurrentItem()).setBackground(getResources().getDrawable(R.drawable.tab_selected));
                indicators_layout.setVisibility(View.VISIBLE);
            } else {

                // Reached with no adapter or no pages; the row is hidden but its old views are
                // left in place.
                indicators_layout.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Swiping stays off until startSwipe or the next actualize_adapter turns it back on.
     */
    public void stopSwipe() {
        mViewPager.setPagingEnabled(false);
    }

    public void startSwipe() {
        mViewPager.setPagingEnabled(true);

    }


    /**
     * A position of -1 means the pager's current item. Takes that page's fragment from the
     * adapter, treats it as a ReserveFragment and removes its auction from System's
     * reserve_counter; List.remove drops only the first equal entry. Then writes the list size
     * into the activity's reserve_counter view and hides it at zero; this method never shows it
     * again. The fragment must be attached to an activity.
     */
    public void updateNewAuctionCounter(int position) {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            int i = (position == -1) ? mViewPager.getCurrentItem() : position;
            Fragment f = (((CollectionReservePageAdapter) mViewPager.getAdapter())).getItem(i);
            if (f != null) {
                Auction aux = ((ReserveFragment) f).getAuction();
                if (((System) getActivity().getApplicationContext()).getReserve_counter().contains(aux)) {
                    ((System) getActivity().getApplicationContext()).getReserve_counter().remove(aux);
                }
                ((TextView) getActivity().findViewById(R.id.reserve_counter)).setText("" + ((System) getActivity().getApplicationContext()).getReserve_counter().size());
                if (((System) getActivity().getApplicationContext()).getReserve_counter().size() == 0) {
                    getActivity().findViewById(R.id.reserve_counter).setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
