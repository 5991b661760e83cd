/*
 * Checks that an auction reported as waiting with a startDate is checked at that time. Once the
 * server says it is processing, its bidding page shows the bid button and a running clock. Changes
 * reach the app as updateAuction messages published on "topic_main", while host.server.update
 * changes what the server answers when the app asks about an auction. The second test queues two
 * waiting auctions and checks that the one starting sooner is handled without waiting for the
 * later one.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.domain.Auction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** AuctionScheduleService checks an auction at its start time and starts its clock. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void auctionThatStartsGetsItsClockAndBidButton() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.bidding_layout);
        BiddingGeneralFragment tab = (BiddingGeneralFragment) home.getGeneralFragments().get(HomeActivity.BIDDING_INDEX);
        // The bidding tab fills in asynchronously, so the wait also needs the adapter and the view
        // of its first page to exist.
        host.waitFor(() -> tab.getCollectionPagerAdapter() != null && tab.getCollectionPagerAdapter().getCount() == 1
                && tab.getCollectionPagerAdapter().getItem(0).getView() != null);

        // Formats a start six seconds ahead in UTC, with an English month name and a numeric
        // offset.
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = f.format(new Date(java.lang.System.currentTimeMillis() + 6000));
        // Auction 102 (Ana has bids placed) fills up and waits for its start
        host.server.publish("topic_main", new JSONArray().put(new JSONObject().put("method", "updateAuction")
                .put("data", new JSONObject().put("id", 102).put("status", "waiting").put("completion", 100)
                        .put("bidders", 2).put("timeleft", 15).put("startDate", start))));
        // The waiting auction gets a second bidding page, and its view must exist before the
        // button is read.
        host.waitFor(() -> tab.getCollectionPagerAdapter().getCount() == 2 && tab.getCollectionPagerAdapter().getItem(1).getView() != null);
        Auction auction = host.app.getPlayingAuctions().get("102");
        BiddingFragment fragment = (BiddingFragment) tab.getCollectionPagerAdapter().getItem(1);
        assertEquals(auction, fragment.getAuction());
        View page = fragment.getView();
        // Before the start, the bid button stays hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bid_button).getVisibility());

        // Only the server's state changes here; the app sees it when it checks the auction at the
        // start time, and the longer limit covers the six seconds until then.
        host.server.update(102, new JSONObject().put("status", "processing")); // the server starts it
        host.waitFor(() -> page.findViewById(R.id.bid_button).getVisibility() == View.VISIBLE, 15000);
        assertEquals("processing", auction.getStatus());
        TextView time = (TextView) page.findViewById(R.id.time_left);
        // timeleft was published as 15, so a shown value from 10 to 14 proves the clock has
        // counted down.
        host.waitFor(() -> time.getText().toString().matches("1[0-4]")); // its clock runs
    }

    /**
     * Marks the auction waiting on the server, publishes it with a start startsIn ms away in the
     * JVM's default zone (the Z offset records it), then waits until the app lists it among the
     * playing auctions.
     */
    private void waits(int id, long startsIn) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US);
        String start = f.format(new Date(java.lang.System.currentTimeMillis() + startsIn));
        host.server.update(id, new JSONObject().put("status", "waiting"));
        host.server.publish("topic_main", new JSONArray().put(new JSONObject().put("method", "updateAuction")
                .put("data", new JSONObject().put("id", id).put("status", "waiting").put("completion", 100)
                        .put("bidders", 2).put("timeleft", 15).put("startDate", start))));
        host.waitFor(() -> host.app.getPlayingAuctions().containsKey(String.valueOf(id)));
    }

    @Test
    public void anAuctionThatStartsSoonerIsCheckedFirst() throws Exception {
        host.server.update(101, new JSONObject("{\"placed\":{\"1\":5,\"3\":20,\"4\":10}}")); // Ana has a place in 101 too
        host.signIn("token-ana");
        waits(102, 60000); // the service waits for 102's start, a minute away
        // Auction 101 starts at once while 102 is still a minute away; the 8000 limit, far below
        // 102's 60000, fails the test if 101 is only checked after 102.
        waits(101, 0);
        host.server.update(101, new JSONObject().put("status", "processing"));
        host.waitFor(() -> "processing".equals(host.app.getPlayingAuctions().get("101").getStatus()), 8000);
    }
}
