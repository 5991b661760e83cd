/*
 * Hosts a pager of auction pages and keeps them current. A local broadcast named "auctionsList",
 * listened to from onCreate to onDestroy, and each onResume both call actualize_adapter. That call
 * passes on to every page the pager adapter returns, then hides the indicators layout.
 */
package com.welriVik;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class AuctionsGeneralFragment extends Fragment implements IAuction
{
    private CollectionAuctionPagerAdapter mCollectionPagerAdapter;
    private ViewPager mViewPager;
    private AuctionsListReceiver auctionListReceiver;

    public CollectionAuctionPagerAdapter getCollectionPagerAdapter()
    {
        return mCollectionPagerAdapter;
    }
    @Override  
     public void onCreate(Bundle savedInstanceState)
     {
        super.onCreate(savedInstanceState);
        this.mCollectionPagerAdapter = new CollectionAuctionPagerAdapter(this.getChildFragmentManager());
        // The receiver is registered on the application context for local "auctionsList"
        // broadcasts. It holds this fragment and calls actualize_adapter on it until onDestroy.
        auctionListReceiver = new AuctionsListReceiver(this);
        LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).
        registerReceiver(auctionListReceiver, new IntentFilter("auctionsList"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the same receiver object registered in onCreate, so broadcasts stop reaching
        // this fragment and its pages.
        LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).unregisterReceiver(auctionListReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.actualize_adapter(this.getActivity().getApplicationContext(),-1,-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View frg = inflater.inflate(R.layout.fragment_general_auctions, container, false);
        mViewPager = (ViewPager) frg.findViewById(R.id._pager);
        mViewPager.setAdapter(this.mCollectionPagerAdapter);
        return frg;
    }
    
    @Override
    public void actualize_adapter(Context c,int auction_id,int list)
    {
        // Every page that getItem returns must implement IAuction, or the cast throws
        // ClassCastException. auction_id and list are passed on unchanged.
        for (int i = 0; i < this.mCollectionPagerAdapter.getCount(); ++i) 
        {
            Fragment f = this.mCollectionPagerAdapter.getItem(i);
            ((IAuction) f).actualize_adapter(c, auction_id, list);
        }
        // The pages are updated even without a view, but the indicators can only be hidden once
        // the view exists.
        if(this.getView() != null )
            this.getView().findViewById(R.id.indicators_layout).setVisibility(View.GONE);
    }
    /**
     * The pager holds no single list or adapter of its own, so both IAuction getters return null.
     */
    @Override
    public ListView getAuctionList() { return null; }
    @Override
    public AuctionsAdapter getAdapter(){return null;}
}
