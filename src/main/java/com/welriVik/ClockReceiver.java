/*
 * Shows one auction's countdown in a TextView on each broadcast it receives: the remaining seconds
 * while processing with time left, PAUSE while paused, and otherwise the text stays as it was, so
 * at zero seconds the last shown number remains.
 */
package com.welriVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.domain.Auction;

public class ClockReceiver extends BroadcastReceiver {
    private Auction mAuction;
    private TextView mText;

    public ClockReceiver() {
    }

    public ClockReceiver(Auction auction, TextView text) {
        mAuction = auction;
        mText = text;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if(mAuction.getStatus().equals("processing") && mAuction.getTimeleft() > 0){
    		mText.setText(String.valueOf(mAuction.getTimeleft()));
    	} else if (mAuction.getStatus().equals("pause")) {
			mText.setText("PAUSE");
		}
    }
    
    /**
     * Retargets later updates to another TextView while keeping the same auction.
     */
    public void changeUpdatedTextView(TextView text){
    	mText = text;
    }
}
