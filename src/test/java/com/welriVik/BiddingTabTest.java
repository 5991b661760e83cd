/*
 * Robolectric tests of auction 201's bidding page. Helpers publish someoneClaimed and auctioneer
 * messages on topic_main_201, and status changes through updateAuction on topic_main. Tests check
 * the page's price, bids-left and clock texts, the BID button's enabled and activated states, and
 * the app's playing copy of 201 against the server's record. page taps the home screen's bidding
 * tab, so it must follow signIn.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.domain.Auction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bidding tab (claims, someoneClaimed, the clock, pause, a 403). */
@RunWith(RobolectricTestRunner.class)
public class BiddingTabTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Opens the bidding tab and answers the page of auction 201 once its view is built. */
    private View page() {
        // Waits for all three conditions, because the pager adapter, its first page and that
        // page's view each appear at different times after the tab opens.
        host.click(host.home, R.id.bidding_layout);
        BiddingGeneralFragment tab = (BiddingGeneralFragment) host.home.getGeneralFragments().get(HomeActivity.BIDDING_INDEX);
        host.waitFor(() -> tab.getCollectionPagerAdapter() != null && tab.getCollectionPagerAdapter().getCount() > 0
                && tab.getCollectionPagerAdapter().getItem(0).getView() != null);
        return tab.getCollectionPagerAdapter().getItem(0).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The app keys playing auctions by the id as a string.
     */
    private Auction playing() {
        return host.app.getPlayingAuctions().get("201");
    }

    /**
     * bidNumber decides whether the app applies or ignores a claim, and timeleft 15 resets the
     * page's clock.
     */
    private void claimed(int bidNumber, String price, String facebookId) throws Exception {
        host.server.publish("topic_main_201", new JSONArray().put(new JSONObject().put("method", "someoneClaimed")
                .put("data", new JSONObject().put("id", 201).put("bidNumber", bidNumber).put("price", price)
                        .put("facebook_id", facebookId).put("timeleft", 15))));
    }

    private void said(String text) throws Exception {
        host.server.publish("topic_main_201", new JSONArray().put(new JSONObject().put("method", "receiveAuctioneerMessage")
                .put("data", new JSONObject().put("id", 201).put("text", text).put("startDate", "01 Jan 2025 18:00:00 +0000"))
                .put("timestamp", "17 Mar 2025 20:00:00 +0000")));
    }

    /**
     * Status changes go to topic_main as updateAuction, not to the auction's own topic.
     */
    private void status(String status, int timeleft) throws Exception {
        host.server.publish("topic_main", new JSONArray().put(new JSONObject().put("method", "updateAuction")
                .put("data", new JSONObject().put("id", 201).put("status", status).put("timeleft", timeleft))));
    }

    @Test
    public void bidClaimsLocksUntilTheAnswerAndTheLeaderWaits() throws Exception {
        host.server.update(201, new JSONObject("{\"placed\":{\"1\":5,\"3\":20}}")); // one bid left
        host.signIn("token-ana");
        View page = page();
        View bid = page.findViewById(R.id.bid_button);
        assertEquals("$0.12", text(page, R.id.auctionPrice));
        assertEquals("1", text(page, R.id.bids_left));
        // The regex only accepts 10 to 12 seconds, so the test waits for the clock to tick down.
        host.waitFor(() -> text(page, R.id.time_left).matches("1[0-2]")); // the clock counts down

        bid.performClick();
        // The tap locks BID at once. Activation marks Ana as leader, and the button stays disabled
        // so she cannot bid against herself. Price goes 0.12 to 0.13, bid 12 to 13, the clock is
        // back to 13–15, and bids left go from 1 to 0.
        assertFalse(bid.isEnabled());
        host.waitFor(bid::isActivated); // the answer: Ana leads and may not bid again
        assertFalse(bid.isEnabled());
        assertEquals("$0.13", text(page, R.id.auctionPrice));
        assertTrue(text(page, R.id.time_left).matches("1[3-5]"));
        assertEquals("0", text(page, R.id.bids_left));
        assertEquals(13, host.server.auction(201).getInt("bidNumber"));
        assertEquals("10001", host.server.auction(201).getString("lastClaimer"));

        claimed(14, "0.14", "10003");
        // A newer claim (14) from member 10003 takes the lead from Ana, so BID opens again.
        host.waitFor(bid::isEnabled);
        assertEquals("$0.14", text(page, R.id.auctionPrice));
        assertEquals("10003", playing().getLastClaimer());

        bid.performClick();
        host.settle(300);
        // With 0 bids left, the tap only shows the toast; the server's bidNumber stays at 14, so
        // no claim was sent.
        assertEquals("No more BIDS", ShadowToast.getTextOfLatestToast());
        assertEquals(14, host.server.auction(201).getInt("bidNumber"));
    }

    @Test
    public void staleClaimIsIgnoredAndA403RefetchesTheAuction() throws Exception {
        host.signIn("token-ana");
        View page = page();
        View bid = page.findViewById(R.id.bid_button);

        // Claim 11 is older than the current bid 12, so its price and claimer are dropped. The
        // auctioneer message follows it on the same topic, and the test treats its arrival as the
        // point by which the claim has been handled.
        claimed(11, "9.99", "10004"); // older than bid 12
        said("Going once");
        host.waitFor(() -> playing().getMessages().size() == 1);
        assertEquals("$0.12", text(page, R.id.auctionPrice));
        assertEquals(12, playing().getBidNumber());
        assertEquals("10003", playing().getLastClaimer());

        // Someone bid unseen: the claim with bid number 12 is refused
        host.server.update(201, new JSONObject("{\"bidNumber\":14,\"price\":\"0.14\",\"lastClaimer\":\"10004\"}"));
        // The server is already at 14, so the claim made with 12 is refused with a 403. The app
        // refetches 201: bid 14, price 0.14, and placed 25, matching the server's figure for
        // member 1.
        bid.performClick();
        host.waitFor(() -> playing().getBidNumber() == 14);
        host.waitFor(bid::isEnabled);
        assertEquals("$0.14", text(page, R.id.auctionPrice));
        assertEquals(25, playing().getPlaced());
        assertEquals(25, host.server.auction(201).getJSONObject("placed").getInt("1"));

        bid.performClick(); // now with the refetched bid number
        host.waitFor(bid::isActivated);
        // The refetched number makes this claim succeed, taking the server from 14 to 15 with Ana
        // as last claimer.
        assertEquals(15, host.server.auction(201).getInt("bidNumber"));
        assertEquals("10001", host.server.auction(201).getString("lastClaimer"));
    }

    @Test
    public void clockPausesResumesRestartsAndStops() throws Exception {
        host.signIn("token-ana");
        View page = page();
        View bid = page.findViewById(R.id.bid_button);
        assertTrue(bid.isEnabled());

        status("pause", 15); // locks BID at once
        // pause shows PAUSE and disables BID; processing re-enables it and brings digits back.
        host.waitFor(() -> text(page, R.id.time_left).equals("PAUSE") && !bid.isEnabled());
        status("processing", 15);
        host.waitFor(() -> bid.isEnabled() && text(page, R.id.time_left).matches("\\d+"));

        // Started again, the clock restarts: still one tick a second
        status("processing", 15);
        host.waitFor(() -> playing().getTimeleft() == 15);
        long t0 = java.lang.System.currentTimeMillis();
        host.settle(4000);
        // In about 4 s one clock must drop at least 2 and at most the elapsed whole seconds plus
        // one; for example, 4 s allows 2 to 5. Two clocks ticking at once would push the drop past
        // that bound.
        int drop = 15 - playing().getTimeleft();
        long seconds = (java.lang.System.currentTimeMillis() - t0) / 1000;
        assertTrue("dropped " + drop + " in " + seconds + " s", drop >= 2 && drop <= seconds + 1);

        // Removed (as the end of an auction does), the clock stops
        host.app.startService(new Intent(host.app, ClockService.class).putExtra("action", ClockService.REMOVE_CLOCK_FLAG)
                .putExtra("auction_id", "201"));
        // The first wait lets a tick already due run out; after that, timeleft must hold still for
        // two more seconds.
        host.settle(1200);
        int left = playing().getTimeleft();
        host.settle(2000);
        assertEquals(left, playing().getTimeleft());
    }
}
