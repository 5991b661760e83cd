/*
 * Applies a someoneClaimed broadcast to the matching playing auction, updating its bid number,
 * price, last claimer and time left, then asks the BiddingFragment to refresh its texts.
 */
package com.welriVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.domain.Auction;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimReceiver extends BroadcastReceiver {
	private BiddingFragment mFragment;

	public ClaimReceiver(BiddingFragment f) {
		mFragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject ms_obj = new JSONArray(intent.getStringExtra("message")).getJSONObject(0);
			String method = ms_obj.getString("method");

			// a member has claimed
			if (method.equals("someoneClaimed")) {
				JSONObject data = ms_obj.getJSONObject("data");
				// Example: with a stored bidNumber of 12, a claim numbered 11 is dropped while 12
				// or 13 overwrites the state; an unknown auction id throws NullPointerException,
				// which the broad catch below swallows.
				Auction auction = ((System)context).getPlayingAuctions().get(data.getString("id"));
				// ignore claims older than the current state
				if(data.getInt("bidNumber") >= auction.getBidNumber()){
					//INFORMACION DE AUCTION
					auction.setBidNumber(data.getInt("bidNumber"));

					auction.setPrice(Double.valueOf(data.getString("price")));

					auction.setLastClaimer(data.getString("facebook_id"));

					auction.setTimeleft(data.getInt("timeleft"));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Runs for every broadcast, whatever its method, and only while the fragment has a view.
		if(mFragment.getView() != null){
			mFragment.updateFragmentTexts(mFragment.getView());
		}
	}
}
