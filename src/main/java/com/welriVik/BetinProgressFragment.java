/*
 * Lists open auctions from the credit and token maps held in the System application context, with
 * pull-to-refresh. A refresh GETs the next-auctions URL, parses it into credit and token maps,
 * merges them into the shared maps and rebuilds the list through actualize_adapter.
 * actualize_adapter interleaves the two kinds of auction. An adapter built before the view exists
 * is attached when onCreateView runs. Swipe-to-refresh is enabled only while the list shows its
 * first row.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Context;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.domain.Auction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BetinProgressFragment extends Fragment
                              implements IAuction{

    private ViewGroup mContainer;
    private TabWidget mTabBar;
    private ListView auctionList;
    /**
     * The same list instance is emptied and refilled on each rebuild and handed to every new
     * adapter.
     */
    private List<Auction> adapter_list =  new ArrayList<Auction>();
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private AuctionsAdapter adapter = null;
    private ErrorListener errorListener;

    public ListView getAuctionList() {
        return auctionList;
    }

    public List<Auction> getAdapter_list() {
        return adapter_list;
    }

    public AuctionsAdapter getAdapter() {
        return adapter;
    }

    ImageView invite_friends_image;
    TextView text_inviteFriends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View frg = inflater.inflate(R.layout.fragment_auctions, container, false);
        final SwipeRefreshLayout swipeView = (SwipeRefreshLayout) frg.findViewById(R.id.swipe_container);

        auctionList = (ListView) frg.findViewById(R.id.auction_list);

        mTabBar = (TabWidget) frg.findViewById(R.id.pager);
        mTabBar.setStripEnabled(false);

        // Reattaches an adapter built by an earlier actualize_adapter call, including one made
        // while no view existed.
        if (adapter != null) {
            auctionList.setAdapter(adapter);
        }

        // A failed refresh only stops the spinner. The list keeps its current contents.
        this.errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeView.setRefreshing(false);
            }
        };

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);

                // The URL is site_url followed by the path from Auction.getNext_auctions_url().
                String urlAuctions = String.format(getString(R.string.site_url)+"%s", Auction.getNext_auctions_url());

                JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(),
                        Request.Method.GET, urlAuctions, null, new Listener<JSONObject>() {
                    // Captured when the listener is created, so the response uses that activity's
                    // application context.
                    private Activity current = getActivity();
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // parseAuctions runs twice on the same response, once for the credit
                            // half of the pair and once for the token half.
                            HashMap<String, Auction> for_credits =
                                    (HashMap<String, Auction>) Auction.parseAuctions(response).first;

                            HashMap<String, Auction> for_tokens =
                                    (HashMap<String, Auction>) Auction.parseAuctions(response).second;

                            ((System) current.getApplicationContext()).getAuction_credit_list().putAll(for_credits);
                            ((System) current.getApplicationContext()).getAuction_token_list().putAll(for_tokens);

                            // The body of actualize_adapter does not read its auction_id or list
                            // arguments.
                            actualize_adapter(getActivity().getApplicationContext(), -1, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        swipeView.setRefreshing(false);
                    }
                }, errorListener);
                SingleQueue.getInstance(getActivity()).addToRequestQueue(auctionRequest);
            }
        });
        swipeView.setSize(SwipeRefreshLayout.LARGE);
        auctionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is allowed only when row 0 is the first visible row, so pulling down
                // mid-list scrolls instead of refreshing.
                if (firstVisibleItem == 0)
                    swipeView.setEnabled(true);
                else
                    swipeView.setEnabled(false);
            }
        });

        this.mContainer = container;

        return frg;
    }

    /**
     * context must be the System application context. Credit and token auctions alternate,
     * starting with credit, and the rest of the longer list follows. Example: credits A, B, C and
     * token X give A, X, B, C. Order within each kind follows the maps' value iteration.
     */
    public void actualize_adapter (Context context, int auction_id, int list){

        ArrayList<Auction> credit = new ArrayList<Auction>(((System) context).getAuction_credit_list().values());
        ArrayList<Auction> token = new ArrayList<Auction>(((System) context).getAuction_token_list().values());

        // Removing the list from itself empties it in place, so the list instance stays the same.
        adapter_list.removeAll(adapter_list);
        int max_size = Math.max(credit.size(), token.size());
        for(int i = 0; i<max_size; i++){
            if(credit.size() > i)
                adapter_list.add(credit.get(i));
            if(token.size() > i)
                adapter_list.add(token.get(i));
        }

        int auct_adp_lay = R.layout.auctions_adapter;
        // A new adapter is created on every call and set on the list whenever the list view
        // exists.
        adapter = new AuctionsAdapter(context, auct_adp_lay , adapter_list);
        if (auctionList != null) {
            auctionList.setAdapter(adapter);
        }
        // With a view, emptyList is shown only when the merged list has no auctions.
        if (getView() != null) {
            if (adapter_list.size() == 0) {
                getView().findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.emptyList).setVisibility(View.INVISIBLE);
            }
        }
    }
}
