/*
 * Shows the auctions the user is playing as swipeable pages in a CustomViewPager, with a row of
 * tab indicators, and keeps both in step with the application's playing-auction map. The receiver
 * registered in onCreate and the call in onResume both lead to actualize_adapter. That method
 * either rebuilds the CollectionBiddingPageAdapter from the map or inserts or removes one auction,
 * then redraws the indicators and the empty-state and progress views. Page changes move the
 * highlighted indicator and take the shown auction off the shared bidding counter. The pager is
 * only touched once a view exists: actualize_adapter and setIndicators check getView, and
 * stopSwipe and startSwipe need onCreateView to have run.
 */
package com.welriVik;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.domain.Auction;

/*
* This is the fragment that will show the BiddingFragments inside the viewpager
* It also has a viewpager and it's adapter is CollectionBiddingPageAdapter
* */
public class BiddingGeneralFragment extends Fragment implements IAuction {

    /**
     * Created lazily in actualize_adapter once a view exists, and replaced whenever that method
     * gets id -1. It stays null until then, so callers of the getter must allow for null.
     */
    private CollectionBiddingPageAdapter mCollectionPagerAdapter;
    private CustomViewPager mViewPager;
    /**
     * Overwritten by every actualize_adapter call, so after onResume it holds -1.
     */
    private int mFirstAuction = -1; //id of the auction shown first
    /**
     * Updated only in onPageSelected, so it stays 0 until the page first changes.
     */
    private int actualShowingFragmentPosition;
    private AuctionsListReceiver auctionListReceiver;

    public CollectionBiddingPageAdapter getCollectionPagerAdapter(){
        return mCollectionPagerAdapter;
    }

    public int getActualShowingFragmentPosition() {
        return actualShowingFragmentPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the "auctionsList" broadcast that BitAdapter sends after a join, carrying
        // the auction id and a list number (3 or 2), until onDestroy.
        auctionListReceiver = new AuctionsListReceiver(this);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(auctionListReceiver, new IntentFilter("auctionsList"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same application-context manager, so the
        // same receiver instance is removed.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(auctionListReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebuilds the adapter from the playing auctions (a real id with list -1 would remove
        // that auction). Before the view exists, actualize_adapter does nothing, so calling it
        // here covers updates that arrived while there was no view.
        actualize_adapter(getActivity().getApplicationContext(),-1,-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //this fragment will have the viewpager
        final View frg=inflater.inflate(R.layout.fragment_general_auctions, container, false);
        mViewPager=(CustomViewPager)frg.findViewById(R.id._pager);
        //The listener is for setting the indicator right when a new page is selected
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageSelected(int position) {
                // Resets every indicator to unselected, then highlights the one at the new
                // position. Indicator children are in page order because setIndicators appends one
                // per page after the initial one. The bounds check skips the highlight when the
                // position is past the adapter count.
                actualShowingFragmentPosition = position;
                RelativeLayout r=(RelativeLayout)frg.findViewById(R.id.indicators_layout);
                for(int i=0;i<r.getChildCount();i++) {
                    r.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.tab_unselected_pressed));
                }

                if(position<mCollectionPagerAdapter.getCount()){
                    r.getChildAt(position).setBackground(getResources().getDrawable(R.drawable.tab_selected));
                }
                updateNewAuctionCounter(position);

            }

        });
        // The pager has no adapter yet at this point, so this call returns without touching the
        // counter; later per-page calls come from onPageSelected.
        updateNewAuctionCounter(-1);
        return frg;

    }

    /**
     * Rebuilds the indicator row with one tab per adapter page, or hides the row when there is no
     * adapter or no page. Only the layout's initial_indicator is kept; each copy is placed
     * RIGHT_OF the previous one by id, chaining the tabs left to right.
     */
    private void setIndicators(){
        if(getView()!=null){
            RelativeLayout indicators_layout=(RelativeLayout)getView().findViewById(R.id.indicators_layout);
            if(mCollectionPagerAdapter!=null&&mCollectionPagerAdapter.getCount()>0){
                //TODO: check for small layouts

                FrameLayout initial_indicator=(FrameLayout)indicators_layout.findViewById(R.id.initial_indicator);
                indicators_layout.removeAllViews();
                indicators_layout.addView(initial_indicator);
                RelativeLayout.LayoutParams initial_params=(RelativeLayout.LayoutParams)initial_indicator.getLayoutParams();
                int prev_id=initial_indicator.getId();
                //calculate the width
                Point p = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                // Each tab gets the screen width minus 5 px per tab, split evenly, but never less
                // than a tenth of (width - 50). For a 1080 px screen and 4 pages, (1080-20)/4 =
                // 265 beats 1030/10 = 103, so tabs are 265 px. Past 10 pages the 103 px floor
                // wins.
                int min_width=(((p.x)-50)/10);
                int this_width=((p.x)-(mCollectionPagerAdapter.getCount()*5))/mCollectionPagerAdapter.getCount();
                initial_params.width= Math.max(this_width,min_width);
                for(int i=1;i<mCollectionPagerAdapter.getCount();i++){
                    FrameLayout copy_indicator=new FrameLayout(getActivity().getApplicationContext());
                    copy_indicator.setBackground(getResources().getDrawable(R.drawable.tab_unselected_pressed));
                    // Copies take the initial tab's width, height and right margin, so all tabs
                    // match.
                    RelativeLayout.LayoutParams copy_params=new RelativeLayout.LayoutParams(initial_params.width,initial_params.height);
                    copy_params.rightMargin=initial_params.rightMargin;
                    copy_params.addRule(RelativeLayout.RIGHT_OF,prev_id);
                    copy_indicator.setLayoutParams(copy_params);
                    indicators_layout.addView(copy_indicator);
                    // Ids count up by one from the initial indicator's id, and prev_id carries
                    // each id into the next copy's RIGHT_OF rule.
                    copy_indicator.setId(prev_id+1);
                    prev_id=copy_indicator.getId();
                }
                // Child index equals page index, so this highlights the current page's tab after
                // the rebuild.
                indicators_layout.getChildAt(mViewPager.getCurrentItem()).setBackground(getResources().getDrawable(R.drawable.tab_selected));

                indicators_layout.setVisibility(View.VISIBLE);
            }else{
                indicators_layout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void actualize_adapter(Context context, int auction_id,int list) {
        mFirstAuction=auction_id;
        final System sys=(System)context;

        // Keys are ids as strings; an id with no entry gives null, which blocks the list-3 insert
        // below.
        Auction firstAuction=sys.getPlayingAuctions().get(""+mFirstAuction);
        if(getView()!=null){
            if (mCollectionPagerAdapter == null) {
                // First creation once a view exists; for auction_id -1 the adapter is replaced
                // again below.
                mCollectionPagerAdapter = new CollectionBiddingPageAdapter(getActivity().getApplicationContext(), getChildFragmentManager(),sys.getPlayingAuctions(),mFirstAuction);
                mViewPager.setAdapter(mCollectionPagerAdapter);
            }
            if(auction_id!=-1){
                if(list==3){
                    if(firstAuction!=null&&mCollectionPagerAdapter.getItemPosition(firstAuction)==PagerAdapter.POSITION_NONE){
                        // When the fragment is visible and has pages, the new auction goes right
                        // after the page being viewed, so the current page is not displaced.
                        // Otherwise it goes first.
                        if(this.isVisible()&&mCollectionPagerAdapter.getCount()>0) {
                            mCollectionPagerAdapter.setItem(firstAuction, mViewPager.getCurrentItem() + 1);
                        }
                        else
                            mCollectionPagerAdapter.setItem(firstAuction, 0);
                    }

                }
                else{
                    // A bare Auction with only its id set serves as the key for the adapter's
                    // position lookup and removal.
                    Auction aux=new Auction();
                    aux.setAuctionId(auction_id);
                    // PagerAdapter's POSITION_UNCHANGED (-1) and POSITION_NONE (-2) both fail this
                    // test, so only a real index leads to removal.
                    if(mCollectionPagerAdapter.getItemPosition(aux)>-1){
                        mCollectionPagerAdapter.removeItem(aux);
                    }

                }
            }else{
                mCollectionPagerAdapter = new CollectionBiddingPageAdapter(getActivity().getApplicationContext(), getChildFragmentManager(),sys.getPlayingAuctions(),mFirstAuction);
                mViewPager.setAdapter(mCollectionPagerAdapter);
            }

            mViewPager.setVisibility(View.VISIBLE);
            //update indicators
            setIndicators();
            // The progress bar is hidden only while the fragment is visible and attached.
            if(getActivity()!=null&&this.isVisible()&&getView().findViewById(R.id.auction_progressBar)!=null)
                getView().findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);

            if(mCollectionPagerAdapter.getCount() ==0)
                getView().findViewById(R.id.no_auctions).setVisibility(View.VISIBLE);
            else
                getView().findViewById(R.id.no_auctions).setVisibility(View.INVISIBLE);
            //notify fragments only to adapter auctions
            for(int i=0;i<mCollectionPagerAdapter.getCount();i++) {
                // Only the page whose auction id equals auction_id redraws its texts; on a -1
                // refresh no page matches unless an auction carries that id.
                BiddingFragment f = (BiddingFragment) mCollectionPagerAdapter.getItem(i);
                if(f.getAuction().getAuctionId()==auction_id){
                    f.updateFragmentTexts(f.getView());
                }
            }

        }
    }

    @Override
    public ListView getAuctionList() {
        // Returns null because this fragment shows a pager rather than a list; the same holds for
        // getAdapter below.
        return null;
    }

    @Override
    public AuctionsAdapter getAdapter() {
        return null;
    }
    /**
     * Both this and startSwipe need onCreateView to have run, since mViewPager is null before it.
     */
    public void stopSwipe(){
        mViewPager.setPagingEnabled(false);
    }
    public void startSwipe(){
        mViewPager.setPagingEnabled(true);
    }

    /*
    * Gets the fragment in charged of a page an decrease the counter
     */
    public void updateNewAuctionCounter(int position){
        // Does nothing until the pager has an adapter. Position -1 means the page now shown. For
        // example, with page 2 showing, i becomes 2, that page's auction is taken off the shared
        // bidding counter, and the counter text shows how many remain.
        if(mViewPager!=null&&mViewPager.getAdapter()!=null){
            int i=position==-1?mViewPager.getCurrentItem():position;
            Fragment f= ((CollectionBiddingPageAdapter)mViewPager.getAdapter()).getItem(i);
            if(f!=null){
                Auction aux=((BiddingFragment)f).getAuction();
                if(((System)getActivity().getApplicationContext()).getBidding_counter().contains(aux)){
                    ((System)getActivity().getApplicationContext()).getBidding_counter().remove(aux);
                }
                ((TextView)getActivity().findViewById(R.id.bidding_counter)).setText(""+((System)getActivity().getApplicationContext()).getBidding_counter().size());
                // The counter is only hidden here, once it reaches zero; BitAdapter shows it again
                // when a joined auction is added.
                if(((System)getActivity().getApplicationContext()).getBidding_counter().size()==0)
                    getActivity().findViewById(R.id.bidding_counter).setVisibility(View.INVISIBLE);

            }
        }
    }

}
