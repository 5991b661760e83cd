/*
 * Handles auctioneer messages delivered as a broadcast. It finds the auction by ID in the member's
 * precap or playing lists, stores the message on it, and refreshes the chat list when one is
 * attached. A message containing "Completion 100%" moves the auction into the playing list once,
 * starts AuctionScheduleService, broadcasts "auctionsList" and updates the bidding counter in
 * HomeActivity.
 */
package com.welriVik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.domain.Auction;
import com.domain.AuctioneerMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctioneerReceiver extends BroadcastReceiver{

	private ChatAdapter mAdapter;
	private HomeActivity activity;
	private ListView chatList;
	private Auction auction;

	/**
	 * The activity must be a HomeActivity, or the cast throws.
	 */
	public AuctioneerReceiver(ChatAdapter ca, ListView l, Activity homeActivity) {
		mAdapter = ca;
		activity = (HomeActivity) homeActivity;
		chatList = l;
	}
	
	/**
	 * The auction passed here is replaced in onReceive by the one looked up from the message ID.
	 */
	public AuctioneerReceiver(Auction auction, Activity homeActivity){
		this.auction = auction;
		activity = (HomeActivity) homeActivity;
	}

	public AuctioneerReceiver(){
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// The extra is a JSON array string, and only its first element is read. It must hold
			// method and data with an id, and auctioneer messages also need startDate; a missing
			// key throws and is printed by the outer catch.
			JSONObject ms_obj = new JSONArray(intent.getStringExtra("message")).getJSONObject(0);
			String method = ms_obj.getString("method");
			JSONObject data = ms_obj.getJSONObject("data");
			auction = ((System) context).getMy_auctions().get(data.getString("id"));

			// Precap auctions are checked first, so an ID present in both maps resolves to the
			// my_auctions entry.
			if(auction==null){
				auction = ((System) context).getPlayingAuctions().get(data.getString("id"));
			}
			if(method.equals("receiveAuctioneerMessage")){
				AuctioneerMessage auctioneer_message = Auction.parseAuctioneerMessage(data);
				// A message without its own date takes the envelope timestamp.
				if(auctioneer_message.getDate() == null){
					auctioneer_message.setDate(Auction.parseDate(ms_obj.getString("timestamp")));
				}
				
				if(auction!=null){
					// The message is inserted at index 0, so the list is newest first.
					auction.getMessages().add(0,auctioneer_message);
					auction.setStart_date(Auction.parseDate(data.getString("startDate")));
					
					if(auctioneer_message.getText().contains("Completion 100%")){
						if(this.auction != null){
							//Assign it to PlayingAuction
							Auction aux = ((System) context).getPlayingAuctions().put(""+this.auction.getAuctionId(), this.auction);
							// put returns the previous mapping, so the schedule service, broadcast
							// and counter update run only the first time an auction reaches
							// completion. A repeated message just replaces the entry.
							if(aux==null){
								
								Intent auction_service = new Intent(context,AuctionScheduleService.class);
								auction_service.putExtra("auction_id",this.auction.getAuctionId());
								context.startService(auction_service);
								
								Intent in = new Intent("auctionsList"); 
								in.putExtra("auction", this.auction.getAuctionId());
								// This broadcast carries the auction ID and a list value of 3,
								// unlike the extra-less one from AuctionService.
								in.putExtra("list", 3);
								LocalBroadcastManager.getInstance(context).sendBroadcast(in);
								
								
								
								//Add it to the counter
								TextView bidding_counter = (TextView) activity.findViewById(R.id.bidding_counter);
								((System) activity.getApplicationContext()).getBidding_counter().add(this.auction);
									
								if(((System) activity.getApplicationContext()).getBidding_counter().size()>0){
									bidding_counter.setText(""+((System) activity.getApplicationContext()).getBidding_counter().size());
									bidding_counter.setVisibility(View.VISIBLE);
										
								}
							}
						}
					}
				}
			}
			try{
				// The chat is redrawn only when the chatLoader view beside the list is INVISIBLE.
				// With no list attached, the NullPointerException is caught below, and the message
				// stays stored on the auction.
				if(((View)(chatList.getParent())).findViewById(R.id.chatLoader).getVisibility() == View.INVISIBLE){
					if(auction != null){
						// When no auction matched, the previous adapter is set again.
						mAdapter = new ChatAdapter(context, auction.getMessages(), activity);
					}
					
					chatList.setAdapter(mAdapter);
					chatList.refreshDrawableState();	
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
