/*
 * Started service that waits for each auction's start time and then asks the server for its
 * status. onStartCommand looks an auction up by id in the application's playing auctions and skips
 * any already scheduled. It puts a ScheduleDateAuction into a priority queue ordered by wake-up
 * time. A CheckAuctionStatus task on the thread pool sleeps until the earliest entry is due and
 * sends the request. An auction the server reports as processing gets a clock from ClockService
 * and is broadcast on "auctionsList" with list 3. An earlier entry cancels and replaces the
 * running task, and the service stops itself once the queue is empty.
 */
package com.welriVik;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.domain.Auction;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionScheduleService extends Service {
    private CheckAuctionStatus mScheduler;
    // Shared by the main thread and the task's thread.
    private PriorityBlockingQueue<ScheduleDateAuction> mDatesQueue;
    /**
     * Auctions queued or being waited on, compared by Auction's own equality. It keeps the same
     * auction from being queued twice until its entry has been handled.
     */
    private Set<Auction> mScheduledAuctions;

    /**
     * Delay in milliseconds for an auction with no start date: it is checked 6000 ms after it was
     * scheduled.
     */
    private static final int TIME_LIMIT=6000;

    public AuctionScheduleService(){
        mScheduler = new CheckAuctionStatus();
        mDatesQueue = new PriorityBlockingQueue<ScheduleDateAuction>();
        mScheduledAuctions = Collections.synchronizedSet(new HashSet<Auction>());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after the sticky return from
        // super.onStartCommand.
        if(intent != null && intent.hasExtra("auction_id")) {
            int auction_id = intent.getIntExtra("auction_id", -1);
            Auction auction = null;
            // Ids of zero or less, including the -1 default for a missing extra, schedule nothing.
            if( auction_id > 0){
                auction = ((System) getApplicationContext()).getPlayingAuctions().get(String.valueOf(auction_id));
            }

            if (auction != null) {
                if(!mScheduledAuctions.contains(auction)) {
                    mScheduledAuctions.add(auction);

                    ScheduleDateAuction new_auctionSchedule = new ScheduleDateAuction(auction.getStart_date(), auction);

                    mDatesQueue.add(new_auctionSchedule);

                    if (mScheduler.getStatus() == AsyncTask.Status.RUNNING) {
                        // compareTo returns -1 only when the new entry's time is strictly earlier.
                        // Between entries runningAuction() is null, which compares as 0, so the
                        // task is left to poll the queue, which already holds the new entry.
                        if (new_auctionSchedule.compareTo(mScheduler.runningAuction()) == -1) {
                            mScheduler.cancel(true);
                        }
                    } else {
                        mScheduler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDatesQueue);
                    }
                }
            }
        }
        return super.onStartCommand(intent,flags,startId);
    }

    private class ScheduleDateAuction implements Comparable{
        private Date mStartDate;
        private Auction mAuction;

        public ScheduleDateAuction(Date date,Auction auction){
            if(date != null) {
                // The wake-up time is the start date plus 1000 ms minus the server time
                // difference, measured against the device clock in the task. For example, a
                // difference of 3000 ms wakes 2000 ms before the given start date.
                mStartDate = new Date(date.getTime() +
                        1000 - ((System) getApplicationContext()).getServerTimeDifference());
            }else{
                mStartDate = new Date((new Date()).getTime() +
                        TIME_LIMIT);
            }
            mAuction = auction;
        }

        public Date getStartDate(){ return mStartDate;}
        public Auction getAuction(){ return mAuction; }

        @Override
        public int compareTo(@NonNull Object another) {
            int i = 0;
            if(another instanceof ScheduleDateAuction){
                Date another_date = ((ScheduleDateAuction) another).getStartDate();

                if( !another_date.equals(mStartDate) ){
                    if(another_date.before(mStartDate))
                        i = 1;
                    else if(another_date.after(mStartDate))
                        i = -1;
                }
            }
            return i;
        }
    }

    private class CheckAuctionStatus extends AsyncTask<Queue, Boolean, Boolean> {
        private volatile ScheduleDateAuction mTestedElement;

        // The entry being waited on, or null between entries.
        public ScheduleDateAuction runningAuction(){ return mTestedElement;}

        @Override
        protected Boolean doInBackground(Queue... params) {

            while(mDatesQueue.size() > 0 && !this.isCancelled()){
                mTestedElement = mDatesQueue.poll();
                if(mTestedElement != null) {

                    Date now = new Date();
                    // An entry due 3 s from now sleeps 3000 ms. An overdue one gives a zero or
                    // negative lapse and is checked at once.
                    long timeLapse = mTestedElement.getStartDate().getTime() - now.getTime();

                    if (timeLapse > 0) {
                        try {
                            // cancel(true) interrupts this sleep. The element is then left set, for
                            // onCancelled to requeue.
                            Thread.sleep(timeLapse);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    // Only auctions that are not already processing or waiting for payment are
                    // asked about.
                    if (!mTestedElement.getAuction().getStatus().equals("processing") &&
                            !mTestedElement.getAuction().getStatus().equals("waiting_payment")) {
                        CustomRequest q = new CustomRequest(getApplicationContext(), Request.Method.GET,
                                getString(R.string.site_url) + "/api/v1/auction/" + mTestedElement.getAuction().getAuctionId()+"/",
                                null, new Response.Listener<JSONObject>() {

                            // The auction is captured when the listener is created, since
                            // mTestedElement is cleared before the response arrives.
                            Auction auction = mTestedElement.getAuction();

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    auction.updateData(response);
                                } catch (JSONException | ParseException e) {
                                    e.printStackTrace();
                                }

                                // The status check uses whatever data updateData left, so a parse
                                // failure leaves the decision to the auction's earlier status.
                                if (auction.getStatus().equals("processing")) {
                                    Intent intent = new Intent(getApplicationContext(), ClockService.class);
                                    intent.putExtra("action", ClockService.ADD_CLOCK_FLAG);
                                    intent.putExtra("auction_id", String.valueOf(auction.getAuctionId()));
                                    startService(intent);

                                    Intent in = new Intent("auctionsList");
                                    in.putExtra("auction", auction.getAuctionId());
                                    in.putExtra("list", 3);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                        SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(q);
                    }
                    // Removing the auction here lets a later start command schedule it again.
                    mScheduledAuctions.remove(mTestedElement.getAuction());
                    mTestedElement = null;
                }
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            // Only an entry whose auction is still "waiting" goes back in the queue. A
            // cancellation that arrives after the sleep lets the loop finish and clear the entry
            // first, so nothing is requeued then.
            if(mTestedElement!= null && mTestedElement.getAuction().getStatus().equals("waiting")) {
                mDatesQueue.add(mTestedElement);
            }
            super.onCancelled();
            // A task runs once, so a new one takes over the queue.
            mScheduler = new CheckAuctionStatus();
            // If the queue is empty, the new task ends at once, and its onPostExecute stops the
            // service.
            mScheduler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDatesQueue);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The service stops itself once the queue drains without cancellation. An entry queued
            // after the loop ended gets a new task.
            if (mDatesQueue.isEmpty()) {
                stopService(new Intent(getApplicationContext(),AuctionScheduleService.class));
            } else {
                mScheduler = new CheckAuctionStatus();
                mScheduler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDatesQueue);
            }
        }
    }
}
