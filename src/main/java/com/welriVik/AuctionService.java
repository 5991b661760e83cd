/*
 * Loads three auction lists from the site in a fixed chain of Volley GET requests and stores them
 * on the application object, cast to System. Each request is queued from the success listener of
 * the one before: first the member's precap auctions, then the general precap auctions filtered by
 * saved categories, then the member's playing auctions. Between steps, the member's precap
 * auctions are removed from the credit and token lists, and playing auctions are removed from the
 * member's precap list. When the chain ends, an "auctionsList" local broadcast reports that the
 * lists changed.
 */
package com.welriVik;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.domain.Auction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AuctionService extends IntentService {
	public AuctionService() {
		super("AuctionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The path is appended to site_url and the request queued, so onHandleIntent returns at
		// once and the response is handled later by myAuctionsRequestListener through the shared
		// SingleQueue.
		String urlMyAuctions = String.format(getResources().getString(R.string.site_url)+"%s", "/api/v1/member/my_auction/?status=precap");
		JsonObjectRequest auctionRequest = new CustomRequest(getApplicationContext(),Request.Method.GET,
				urlMyAuctions, null, myAuctionsRequestListener, errorListener);
		// set the request to the queue
		SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(
				auctionRequest);
	}
	
	//Request to get Auctions from the site
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				// Errors are only printed, and each later request is queued from the previous
				// success listener. A failure at any step therefore ends the chain, and no
				// "auctionsList" broadcast is sent.
				error.printStackTrace();
			}
		};
		
		
		/**
		 * Step one merges the member's precap auctions into the application's my_auctions map with
		 * putAll. Entries already there stay, and entries with the same key are replaced; then
		 * step two is queued.
		 */
		Response.Listener myAuctionsRequestListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					HashMap<String, Auction> my_auctions = (HashMap) Auction.parseAuctions(response).first;
					//AUCTIONS TO PLAY
					 ((System) getApplicationContext()).getMy_auctions().putAll(my_auctions);
					
					// Each saved category becomes one query parameter. For the set {"5","8"} the
					// string is "&categories=5&categories=8", in whatever order the set yields,
					// and an empty set leaves the URL unfiltered.
					String filters = "";
					 SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
					 Set<String> preferences = sharedPref.getStringSet("categories_filters", new HashSet<String>());
					 if(preferences!=null){
						 for (String filter : preferences) {
							 filters +="&categories="+filter;
						 }
					 }
					
					String urlAuctions = String.format(getString(R.string.site_url)+"/api/v1/auction/?status=precap"+filters);
					JsonObjectRequest auctionRequest = new CustomRequest(getApplicationContext(),Request.Method.GET,
							urlAuctions, null, new Response.Listener<JSONObject>() {
							 @Override
								public void onResponse(JSONObject response) {
								
									
									 try {
				
										 		// The first part of the parsed pair replaces the
										 		// credit list and the second part replaces the token
										 		// list.
										 		HashMap<String, Auction> for_credits = (HashMap) Auction.parseAuctions(response).first;
												HashMap<String, Auction> for_tokens = (HashMap) Auction.parseAuctions(response).second;
												((System) getApplicationContext()).setAuction_credit_list(for_credits);
												((System) getApplicationContext()).setAuction_token_list(for_tokens);
												
												
												 // Every auction the member already holds in
												 // my_auctions is dropped from both new lists,
												 // matched on its ID converted to a string, so it
												 // shows only in the member's list.
												 for (Map.Entry<String, Auction> entry : ((System) getApplicationContext()).getMy_auctions().entrySet()) {
													 	Auction auction = entry.getValue();
													 	if(((System) getApplicationContext()).getAuction_credit_list().containsKey(""+auction.getAuctionId())){
															((System) getApplicationContext()).getAuction_credit_list().remove(""+auction.getAuctionId());
														}
														
														if(((System) getApplicationContext()).getAuction_token_list().containsKey(""+auction.getAuctionId())){
															((System) getApplicationContext()).getAuction_token_list().remove(""+auction.getAuctionId());
														}
												    
													 

												}
												
											
											// Step three is queued only after both lists are
											// stored and pruned.
											String urlMyPlayingAuctions = String.format(getResources().getString(R.string.site_url)+"%s", "/api/v1/member/my_auction/?status=playing");
											
											JsonObjectRequest auctionPlayingRequest = new CustomRequest(getApplicationContext(),Request.Method.GET,
													urlMyPlayingAuctions, null, mPlayingAuctionsRequestListener, errorListener);
											// set the request to the queue
											SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(
													auctionPlayingRequest);
											
											
										
									 } catch (Exception e) {
										 e.printStackTrace();
										}
								}
						}, errorListener);
					 SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(auctionRequest);
					
					} catch (Exception e) {
						 e.printStackTrace();
					}
				
			}
		};
		
		/**
		 * Step three replaces the playing list and drops each playing auction from my_auctions so
		 * it no longer sits in the precap list. It then broadcasts.
		 */
		Response.Listener mPlayingAuctionsRequestListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				//PLAYING AUCTIONS
				try {
					HashMap<String, Auction> playing_auctions= (HashMap) Auction.parseAuctions(response).first;
					((System) getApplicationContext()).setPlayingAuctions(playing_auctions);
					
					for (Map.Entry<String, Auction> entry : ((System) getApplicationContext()).getPlayingAuctions().entrySet()) {
					    Auction auction = entry.getValue();
					    if(((System) getApplicationContext()).getMy_auctions().containsKey(""+auction.getAuctionId())){
							((System) getApplicationContext()).getMy_auctions().remove(""+auction.getAuctionId());
						}
					}
					
					// No extras are attached, so this broadcast only signals that the stored lists
					// were refreshed.
					Intent intent = new Intent("auctionsList"); 
					   LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
		};
}
