/*
 * Lists finished auctions that have a winner, loading them page by page from the site's auction
 * API. onCreate queues a GET for the first page through SingleQueue. The shared success listener
 * parses each response, appends its auctions to finishedAuctions and sets a new WinnersAdapter
 * over that list. Pulling down to refresh requests the next page, whose path Auction keeps
 * statically. Refresh is possible only while the list is scrolled to its first row.
 */
package com.welriVik;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.domain.Auction;
import com.domain.Profile;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists finished auctions that have a winner.
 */ 
public class Winners extends ActionBarActivity {
	
	private Profile mUser;
	
	private WinnersAdapter adapter;
	private ListView auctionList;
	private ProgressBar progress;
	private SwipeRefreshLayout swipeView;
	/**
	 * One listener serves the first request and every refresh request, so all pages are parsed and
	 * appended the same way.
	 */
	private Response.Listener auctionsRequestListener = null;
	/**
	 * Holds every loaded page in order; the adapter wraps this same list, so earlier pages stay
	 * after new ones arrive.
	 */
	private ArrayList<Auction> finishedAuctions = new ArrayList<Auction>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winners);
		ImageView i=(ImageView)findViewById(R.id.im1);
		i.setOnClickListener(new View.OnClickListener() {  

            @Override
            public void onClick(View v) {
                // The im1 image acts as back: finishing returns to the activity below this one.
                finish();                 
            }
        });
		//Action bar settings
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("WinnersDetails");
		actionBar.setHomeAsUpIndicator(R.drawable.ic_auctions);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		auctionList = (ListView)findViewById(R.id.auction_list);
		
		LayoutTransition lt = new LayoutTransition();
		// New rows animate in, while removed rows vanish without an animation.
		lt.disableTransitionType(LayoutTransition.DISAPPEARING);
		lt.enableTransitionType(LayoutTransition.APPEARING);
	        
		auctionList.setLayoutTransition(lt);
		
		final Response.ErrorListener errorListener = new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					// Clears the refresh spinner after a failed load; the progress bar is not
					// hidden here.
					swipeView.setRefreshing(false);  	
				}	
		};	
		
		mUser = ((System)getApplicationContext()).getUser_profile();		
		
		auctionsRequestListener =  new Response.Listener<JSONObject>(){
	        	@Override
	            public void onResponse(JSONObject response) {
	        		try {
						// Only the first element of the parsed pair, the auction list, is used.
						ArrayList<Auction> finished = (ArrayList<Auction>) Auction.parseAuctions(response).first;
						
	    				// Appended, not replaced: for example, a 10-auction first page plus a
	    				// 10-auction next page gives 20 rows.
	    				finishedAuctions.addAll(finished);
	    				
	        			
	    				adapter = new WinnersAdapter(getApplicationContext(),R.layout.winners_adapter,finishedAuctions);
						auctionList.setAdapter(adapter);
						progress.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Placed after the try/catch, so the spinner stops whether parsing worked or
					// threw.
					swipeView.setRefreshing(false);  	
	           }
		};
		String urlAuctions = String.format(getString(R.string.site_url) + "/api/v1/auction/?status=finished&winner__isnull=false");
		JsonObjectRequest auctionRequest =
		        new CustomRequest(getApplicationContext(),Request.Method.GET, urlAuctions, null,
		        		auctionsRequestListener, errorListener);
	    // Access the RequestQueue through your singleton class.
	    SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(auctionRequest);
		
	    swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	        	swipeView.setRefreshing(true); 
	        	// The text "null" marks that there is no next page; then only the spinner is
	        	// stopped and no request is sent.
	        	if(!Auction.getNext_finished_auctions_url().equals("null")){
			    	String urlAuctions = String.format(getString(R.string.site_url) + Auction.getNext_finished_auctions_url());
			    	

	        		
	    			JsonObjectRequest auctionRequest =
	    			        new CustomRequest(getApplicationContext(),Request.Method.GET, urlAuctions, null,
	    			        		auctionsRequestListener, errorListener);
	    		    // Access the RequestQueue through your singleton class.
	    		    SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(auctionRequest);
	        	}
	        	else  
					swipeView.setRefreshing(false); 
	        }
	    });
	    
	    
	    
	    swipeView.setSize(SwipeRefreshLayout.LARGE);
	    //set Swipe Refresh to enable only when list is at top
	    auctionList.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {}

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        	 // Swipe refresh is enabled only while row 0 is the first visible row, so swiping
	        	 // down inside a scrolled list scrolls it rather than loading more.
	        	 if (firstVisibleItem == 0)
	                 swipeView.setEnabled(true);
	             else
	                 swipeView.setEnabled(false);
	        }      
	    });
	 
	    
	    
	}

}
