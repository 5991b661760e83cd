/*
 * Builds one ReserveFragment per auction for a ViewPager and stores them in a map keyed by
 * position strings "0", "1", and so on. The constructor adds every auction except the one matching
 * firstAuction_id, then uses setItem to put that auction at position 0. setItem and removeItem
 * both keep the keys contiguous and call notifyDataSetChanged so the pager reloads its pages.
 */
package com.welriVik;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.domain.Auction;

import java.util.HashMap;

public class CollectionReservePageAdapter extends FragmentStatePagerAdapter {
    /**
     * Keys must stay contiguous decimal strings from "0" to size-1. getItem, setItem and
     * removeItem all address pages by that numbering.
     */
    private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
    private Context context;

    // First auction is to be displayed as the first page in Viewpager
    public CollectionReservePageAdapter(Context ctx,FragmentManager fm, HashMap<String, Auction> auctionsList, int firstAuction_id) {
        super(fm);
        this.context = ctx;
        Auction first_item = null;
        int m=0;
        for (String s : auctionsList.keySet()) {
            Auction item = auctionsList.get(s);
            if (item.getAuctionId() == firstAuction_id) {
                first_item = item;
            } else {
                Fragment f = buildFragment(item);
                fragments.put("" + m, f);
                m++;
            }
        }
        if (first_item != null) {
            // Index 0 makes setItem swap: with keys "0" to "2", the old page at "0" moves to "3"
            // and the first auction takes "0".
            this.setItem(first_item, 0);
        }

    }

    /**
     * The fragment's auction is set and its listeners are started with the adapter's context right
     * away, before the page is shown.
     */
    private Fragment buildFragment(Auction item){
        Fragment f = new ReserveFragment();
        ((ReserveFragment)f).setAuction(item);
        ((ReserveFragment)f).startListeners(this.context);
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
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(""+position);
    }

    public void setItem(Auction a, int i) {
        Fragment f = buildFragment(a);
        // An index inside the range replaces that page and moves the displaced fragment to the
        // end. Because the key already existed, the first put leaves the size unchanged: with size
        // 3 and i = 1, the new fragment goes to "1" and the old one to "3". An index equal to the
        // size appends, and anything larger throws.
        if (i < this.fragments.size()) {
            Fragment fr = this.fragments.get("" + i);
            this.fragments.put("" + i, f);
            this.fragments.put("" + this.fragments.size(), fr);
        } else if (i == this.fragments.size()) {
            this.fragments.put("" + this.fragments.size(), f);
        } else {
            throw new IndexOutOfBoundsException();
        }
        // Runs only when a fragment was placed, so the pager re-reads the count and positions.
        this.notifyDataSetChanged();
    }

    public void removeItem(Auction a) {
        HashMap<String, Fragment> new_map = new HashMap<String, Fragment>();
        int m=0;
        // Fragments are copied in key order under new consecutive keys, so dropping "0" from "0",
        // "1" makes the old "1" the new "0". Every fragment whose auction equals the argument is
        // dropped.
        for (int i = 0; i < this.fragments.size(); i++) {
            ReserveFragment frg = (ReserveFragment) this.fragments.get(String.valueOf(i));
            if (!frg.getAuction().equals(a)) {
                new_map.put(String.valueOf(m), this.fragments.get(String.valueOf(i)));
                m++;
            }
        }
        this.fragments = new_map;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }

    /**
     * Exposes the live map rather than a copy, so a caller's changes alter the pages.
     */
    public HashMap<String,Fragment> getFragments(){
        return this.fragments;
    }

}
