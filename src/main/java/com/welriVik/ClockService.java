/*
 * Keeps one background countdown per playing auction, started and stopped by intents carrying an
 * action flag and an auction id. Each Clock waits about a second, decrements the auction's
 * timeleft down to zero while the auction is processing or paused, and sends a local broadcast
 * named clock- followed by the auction id. Clocks run on the thread-pool executor and stop through
 * a flag their loop checks after each wait.
 */
package com.welriVik;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.domain.Auction;

import java.util.HashMap;

public class ClockService extends Service {

	public static final int ADD_CLOCK_FLAG = 0;
	public static final int REMOVE_CLOCK_FLAG = 1;

	private HashMap<String, Clock> auction_clocks = new HashMap<String, Clock>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service may receive a null intent, so nothing is done unless both extras are
		// present.
		if(intent != null && intent.hasExtra("action") && intent.hasExtra("auction_id")){
			switch(intent.getIntExtra("action", REMOVE_CLOCK_FLAG)){
			case ADD_CLOCK_FLAG:
				addClock(intent.getStringExtra("auction_id"));
				break;
			case REMOVE_CLOCK_FLAG:
				removeClock(intent.getStringExtra("auction_id"));
				break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public void addClock(String auction_id){
		// Removing first keeps at most one clock per auction id.
		removeClock(auction_id);
		if(((System)getApplication()).getPlayingAuctions().containsKey(auction_id)){
			Clock new_clock = new Clock(((System)getApplication()).getPlayingAuctions().get(auction_id));
			// The thread pool lets several clocks loop at once; on the default serial executor a
			// running clock would hold up any later one.
			new_clock.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			auction_clocks.put(auction_id, new_clock);
		}
	}

	public void removeClock(String auction_id){
		Clock a_clock = auction_clocks.get(auction_id);
		if(a_clock != null){
			// Only sets the flag; the loop exits after its current one-second wait.
			a_clock.stopClock();
			auction_clocks.remove(auction_id);
		}
	}

	private class Clock extends AsyncTask<Integer, Integer, Integer> {
		private Auction mAuction;
		private boolean mStop;
		private boolean mOn;

		public Clock(Auction auction) {
			mAuction = auction;
		}

		// Run this in background
		@Override
		protected Integer doInBackground(Integer... params) {
			// Start clock
			startClock();
			return 0;
		}

		// Start clock if it is not already running, and set flag to not stop
		public void startClock() {
			mStop = false;
			if (!mOn) {
				clock();
			}
		}

		// Sets flag to stop running so we can manually pause it
		public void stopClock() {
			mStop = true;
			mOn = false;
		}

		// Run the timer
		private void clock() {
			try {
				mOn = true;

				while (!mStop) {
					synchronized(this) {
						this.wait(1000);
					}

					// Example: timeleft 3 becomes 2, 1, 0 over three ticks and then stays 0, while
					// a broadcast still goes out each second.
					if(mAuction.getStatus().equals("processing") || mAuction.getStatus().equals("pause")){
						if(mAuction.getTimeleft() > 0){
							mAuction.setTimeleft(mAuction.getTimeleft()-1);
						}
						LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(new Intent("clock-"+mAuction.getAuctionId()));
					}

				}
			} catch (InterruptedException iE) {
				iE.printStackTrace();
			}

		}
	}
}
