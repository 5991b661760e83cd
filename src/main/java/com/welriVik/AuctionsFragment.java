/*
 * Shows auctions in two lists, a token list and a credit list, and two buttons switch between them
 * and swap their images. The auction data lives in two maps on the application context cast to
 * System. A pull-to-refresh fetches the next auctions, merges them into those maps, and then
 * actualize_adapter rebuilds both lists from the maps. actualize_adapter may run before the views
 * exist, so it keeps its adapters in fields, and onCreateView attaches them once the layout is
 * inflated.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.domain.Auction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IAuction so that code holding its pages as IAuction, such as the general fragment,
 * can make it call actualize_adapter.
 */
public class AuctionsFragment extends Fragment implements IAuction
{
    /**
     * Shows the token auctions held in adapter_list_token, through adapter, and is the list the
     * play-for-fun button makes visible.
     */
    private ListView auctionList;
    /**
     * Shows the credit auctions, those whose bid type is "bid" or "credit", through
     * adapter_credit, and is the list the play-for-prizes button makes visible.
     */
    private ListView auctionList_credit;
    private AuctionsAdapter adapter = null;
    private AuctionsAdapter adapter_credit = null;
    /**
     * Holds the auctions of both maps interleaved, and it decides whether the empty marker shows.
     */
    private List<Auction> adapter_list = new ArrayList<Auction>();
    /**
     * These lists are handed to the adapters, so actualize_adapter clears and refills them in
     * place instead of replacing them, and each adapter keeps seeing the same list object.
     */
    private List<Auction> adapter_list_credit =new ArrayList<Auction>();
    private List<Auction> adapter_list_token = new ArrayList<Auction>();              

    private TabWidget mTabBar;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private ViewGroup mContainer;
    private Response.ErrorListener errorListener;
 
    ImageView play_fun;
    ImageView play_prize;
    ImageView line_image;
    ImageView invite_friends_image;
    TextView text_inviteFriends;
 

    
    public ListView getAuctionList()
    {
        return auctionList;
    }
    /**
     * Returns the live list that actualize_adapter clears and refills, not a snapshot.
     */
    public List<Auction> getAdapter_list()
    {
        return adapter_list;
    }
    /**
     * Returns the adapter over the token list, which stays null until actualize_adapter first
     * finds a token auction.
     */
    public AuctionsAdapter getAdapter()
    {
        return adapter;
    }
       /**
        * Returns the credit adapter, which stays null until actualize_adapter first finds a credit
        * or bid auction.
        */
       public AuctionsAdapter getAdapter_credit()
    {
        return adapter_credit;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        View frg = inflater.inflate(R.layout.fragment_auctions, container, false);
        
        final SwipeRefreshLayout swipeView = (SwipeRefreshLayout) frg.findViewById(R.id.swipe_container);
        auctionList = (ListView) frg.findViewById(R.id.auction_list);
        auctionList_credit = (ListView) frg.findViewById(R.id.auction_prize);
        play_fun = (ImageView) frg.findViewById(R.id.play_fun);
        play_prize = (ImageView) frg.findViewById(R.id.play_prize);
        line_image = (ImageView) frg.findViewById(R.id.lineImage);
        mTabBar = (TabWidget) frg.findViewById(R.id.pager);
        mTabBar.setStripEnabled(false);
        
        // Opens the Settings activity, built from the hosting activity's application context.
        frg.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(View v)
                                                                    {
                                                                        Intent newStart = new Intent(AuctionsFragment.this.getActivity()
                                                                                .getApplicationContext(),Settings.class);
                                                                        AuctionsFragment.this.startActivity(newStart);
                                                                    }
                                                                }
                );
      // Play for fun: marks the fun image and the blue line as selected, shows the token list and
      // hides the credit list.
      frg.findViewById(R.id.play_for_fun).setOnClickListener(new View.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(View v)
                                                                    {
        play_fun.setImageResource(R.drawable.play02);
        play_prize.setImageResource(R.drawable.price01);
        line_image.setImageResource(R.drawable.line_blue);              
        auctionList.setVisibility(View.VISIBLE);
        auctionList_credit.setVisibility(View.GONE);
                                                                    }
                                                               });
        // Play for prizes: the reverse, showing the credit list under a red line and hiding the
        // token list.
        frg.findViewById(R.id.play_for_prizes).setOnClickListener(new View.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(View v)
                                                                    {
        play_fun.setImageResource(R.drawable.play01);
        play_prize.setImageResource(R.drawable.price02);
        line_image.setImageResource(R.drawable.line_red);
        auctionList.setVisibility(View.GONE);
        auctionList_credit.setVisibility(View.VISIBLE);
                                                                    }
                                                                });
        // actualize_adapter may have built adapters before this view existed, or for an earlier
        // view of this fragment. Attaching them here lets the new ListViews show data at once.
        if(adapter != null)
        {
            auctionList.setAdapter(adapter);
        }
        if(adapter_credit != null)
        {
            auctionList_credit.setAdapter(adapter_credit);
        }
        // Only stops the spinner, so the lists keep their earlier content when a request fails.
        errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                swipeView.setRefreshing(false);
            }
        };
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { 
                    @Override
                    public void onRefresh() {
                        swipeView.setRefreshing(true);
                        // The path comes from Auction and is appended to the site URL string
                        // resource.
                        String urlAuctions = String.format(getString(R.string.site_url) + "%s", Auction.getNext_auctions_url());
                        JsonObjectRequest auctionRequest = new CustomRequest(AuctionsFragment.this.getActivity().getApplicationContext(), Request.Method.GET, urlAuctions, null,
                            new Response.Listener<JSONObject>() 
                            {
                                // Captured when the listener is built at refresh time, and later
                                // used to reach the application maps when the response arrives.
                                private Activity current = AuctionsFragment.this.getActivity();
                                @Override
                                public void onResponse(JSONObject response) 
                                {
                                    try
                                    {
                                        // parseAuctions runs on the same response twice, once for
                                        // each half of its pair: first holds the credit auctions
                                        // and second the token auctions.
                                        HashMap<String, Auction> for_credits = (HashMap) Auction.parseAuctions(response).first;
                                        HashMap<String, Auction> for_tokens = (HashMap) Auction.parseAuctions(response).second;

                                        ((System) current.getApplicationContext()).getAuction_credit_list().putAll(for_credits);
                                        ((System) current.getApplicationContext()).getAuction_token_list().putAll(for_tokens);
                                        // putAll merges, so entries with the same key are
                                        // replaced, but auctions missing from the response stay in
                                        // the maps and in the rebuilt lists.
                                        actualize_adapter(AuctionsFragment.this.getActivity().getApplicationContext(), -1,-1);
                                    }
                                    catch (Exception e)
                                    {
                                        // A parsing failure is only logged, and the spinner is
                                        // still stopped below.
                                        e.printStackTrace();
                                    }
                                    swipeView.setRefreshing(false);
                                }
                            }, errorListener);
                        // The request goes onto the shared queue from SingleQueue, and its
                        // listener or errorListener runs later.
                        SingleQueue.getInstance(AuctionsFragment.this.getActivity()).
                                addToRequestQueue(auctionRequest);
                    }
                });
        swipeView.setSize(SwipeRefreshLayout.LARGE);
        // Refresh is enabled only while the first row is at least partly visible. For example,
        // firstVisibleItem 3 disables it, so a downward drag scrolls the list instead of starting
        // a refresh.
        auctionList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (firstVisibleItem == 0)
                {
                    swipeView.setEnabled(true);
                }
                else
                {
                    swipeView.setEnabled(false);
                }
            }
        });
        // Same rule for the credit list. Both lists share the one SwipeRefreshLayout, so the list
        // that last reported a scroll sets its state.
        auctionList_credit.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (firstVisibleItem == 0)
                {
                    swipeView.setEnabled(true);
                }
                else
                {
                    swipeView.setEnabled(false);
                }
            }
        });
        mContainer = container;
        return frg;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This page is created when its tab is first shown, often after the lists arrived: it
        // fills its lists and the empty marker then.
        actualize_adapter(getActivity().getApplicationContext(), -1, -1);
    }
    
    /**
     * Rebuilds the token and credit lists from the application's two maps and updates the views
     * when they exist. Before onCreateView, the ListView and getView checks skip the view updates,
     * and the adapters stay in their fields for onCreateView to attach.
     */
    public void actualize_adapter(Context context,int auction_id,int list)
    {
        ArrayList<Auction> credit = new ArrayList<Auction>(
                ( ( System ) context ).getAuction_credit_list().values()
        );
        ArrayList<Auction> token = new ArrayList<Auction>(
                ( ( System ) context ).getAuction_token_list().values()
        );
        // removeAll with the list itself as argument empties it while keeping the same list object
        // that the adapters hold.
        adapter_list.removeAll( adapter_list );
        adapter_list_credit.removeAll(adapter_list_credit);
        adapter_list_token.removeAll(adapter_list_token);
        
        // With credit [c0, c1, c2] and token [t0], max_size is 3 and adapter_list becomes c0, t0,
        // c1, c2. The order within each map follows the iteration order of its values().
        int max_size = Math.max(credit.size(), token.size());

        // interleave credit and token auctions
        for ( int i = 0; i < max_size; i++ )
            {
                if (credit.size() > i)
                adapter_list.add( credit.get( i ) );

                if (token.size() > i)
                adapter_list.add( token.get( i ) );
            }
        
        int auct_adp_lay = R.layout.auctions_adapter;
    
       for(int count=0;count<adapter_list.size();count++)
        {
            
                // The split goes by each auction's bid type, not by the map it came from. "bid" or
                // "credit" goes to the credit list and any other type goes to the token list, each
                // keeping the interleaved order.
                if(adapter_list.get(count).getBid_type().equals("bid") ||
                    adapter_list.get(count).getBid_type().equals("credit"))
                {
                    adapter_list_credit.add(adapter_list.get(count));
                }
                else
                {
                    adapter_list_token.add(adapter_list.get(count));
                }
            
        }
            // An adapter is replaced only when its list is non-empty. When a list is empty, the
            // adapter already set on that ListView stays and is told that its cleared list changed.
            if ( adapter_list_token.size() > 0 )
            {
                // A new adapter is built over the same list object each time. The ListView check
                // covers calls before onCreateView, which attaches the adapter later.
                adapter = new AuctionsAdapter( context, auct_adp_lay, adapter_list_token );
                if ( auctionList != null )
                    auctionList.setAdapter( adapter );
            }
            else if ( adapter != null )
                adapter.notifyDataSetChanged();
            if ( adapter_list_credit.size() > 0 ){
                adapter_credit = new AuctionsAdapter(context, auct_adp_lay, adapter_list_credit);
                if(auctionList_credit != null)
                {
                    auctionList_credit.setAdapter(adapter_credit);
                }
            }
            else if ( adapter_credit != null )
                adapter_credit.notifyDataSetChanged();
        // getView is null before onCreateView and after the view is destroyed. The marker is set
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if ( this.getView() != null )
        {
            if ( adapter_list.size() == 0 )
                this.getView().findViewById( R.id.emptyList ).setVisibility( View.VISIBLE );
            else
                this.getView().findViewById( R.id.emptyList).setVisibility(View.INVISIBLE);
        }
    }
}
