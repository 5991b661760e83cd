/*
 * Builds one BiddingFragment per auction for a ViewPager and keeps them in a map keyed by position
 * strings "0", "1", and so on. The constructor adds every auction except the one whose id equals
 * firstAuction_id, then appends that one last through setItem. removeItem renumbers the keys after
 * dropping an auction, and each change calls notifyDataSetChanged so the pager asks for its pages
 * again.
 */
package com.welriVik;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.domain.Auction;

import java.util.HashMap;

public class CollectionBiddingPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Keys must stay contiguous decimal strings from "0" to size-1, because getItem looks a page
     * up by its position and removeItem walks the keys by index.
     */
    private HashMap<String,Fragment> fragments = new HashMap<String,Fragment>();
    private Context context;


    // The first auction is appended after all other auctions
    public CollectionBiddingPageAdapter(Context ctx,FragmentManager fm,HashMap<String,Auction> auctionsList,int firstAuction_id) {
        super(fm);
        this.context = ctx;
        Auction first_item = null;
        int m=0;
        // HashMap iteration order is unspecified, so the order of the other auctions' pages
        // follows the map's internal ordering rather than how the caller filled it.
        for (String s : auctionsList.keySet()){
            Auction item = auctionsList.get(s);
            if(item.getAuctionId() == firstAuction_id){
                first_item = item;
            }
            else {
                Fragment f = buildFragment(item);
                fragments.put("" + m, f);
                m++;
            }
        }

        if(first_item != null){
            // The index argument is ignored by setItem here, so with three other auctions (keys
            // "0" to "2") the first auction lands at "3", the last page.
            this.setItem(first_item,0);
        }
    }

    /**
     * Each fragment gets its auction and starts its listeners with the adapter's context as soon
     * as it is built, before the pager ever displays it.
     */
    private Fragment buildFragment(Auction item){
        Fragment f = new BiddingFragment();
        ((BiddingFragment)f).setAuction(item);
        ((BiddingFragment)f).startListeners(this.context);
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof Auction){
            for(String s : this.fragments.keySet()){
                BiddingFragment frg = (BiddingFragment)this.fragments.get(s);
                if(frg.getAuction().getAuctionId() == ((Auction)object).getAuctionId()){
                    return Integer.valueOf(s);
                }
            }
        }
        // Anything that is not an Auction, or whose id matches no stored fragment, reports
        // POSITION_NONE, which tells the pager the page is gone.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(""+position);
    }

    public void setItem(Auction a, int i) {
        this.fragments.put("" + this.fragments.size(), buildFragment(a));
        this.notifyDataSetChanged();
    }

    public void removeItem(Auction a) {
        HashMap<String,Fragment> new_map = new HashMap<String,Fragment>();
        int m=0;
        // Surviving fragments are copied in key order under new consecutive keys. For example,
        // removing the page at "1" from "0", "1", "2" moves the old "2" to "1". Matching here uses
        // Auction.equals, while getItemPosition compares auction ids.
        for (int i = 0;i<this.fragments.size();i++){
            BiddingFragment frg = (BiddingFragment)this.fragments.get(String.valueOf(i));
            if(!frg.getAuction().equals(a)) {
                new_map.put(String.valueOf(m), this.fragments.get(String.valueOf(i)));
                m++;
            }
        }
        this.fragments = new_map;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }

    /**
     * Returns the adapter's own map, so a caller that changes it changes the pages.
     */
    public HashMap<String,Fragment> getFragments(){
        return this.fragments;
    }

}
