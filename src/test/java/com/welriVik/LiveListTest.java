/*
 * Tests live changes that reach the auction lists through topic_main. push() sends one method with
 * its data, and update() and newAuction() build that data. The lists are read through
 * AuctionsTabTest's row() and names(). The tests cover updates shown in list rows and on a reserve
 * page, new auctions sorted by bid type, a placed auction moving into bidding, and the clock
 * starting on processing.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.domain.Auction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Live changes to the lists from topic_main. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {
    @Rule
    public final AppHost host = new AppHost();

    private void push(String method, JSONObject data) throws Exception {
        // Unlike chat messages, these carry no timestamp.
        host.server.publish("topic_main", new JSONArray().put(new JSONObject().put("method", method).put("data", data)));
    }

    private static JSONObject update(int id) throws Exception {
        // Callers add only the fields that change.
        return new JSONObject().put("id", id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject newAuction(int id, String type, String name) throws Exception {
        // Each new auction starts in precap with 0% completion and 0 bidders.
        return new JSONObject().put("id", id).put("status", "precap").put("bid_type", type).put("minimum_precap", 5)
                .put("precap_bids", 50).put("completion", 0).put("bidders", 0)
                .put("itemName", name).put("itemDescription", "New").put("retailPrice", 20);
    }

    @Test
    public void updatesAndNewAuctionsReachTheLists() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        ListView fun = (ListView) home.findViewById(R.id.auction_list);

        // Each list on screen when its auction changes: the row shows the new values.
        push("updateAuction", update(104).put("status", "precap").put("completion", 55).put("bidders", 6));
        // The wait is on the row's own text, because that list is on screen when the update
        // arrives.
        host.waitFor(() -> text(AuctionsTabTest.row(host, fun, 104), R.id.price).equals("55%"));
        assertEquals("6", text(AuctionsTabTest.row(host, fun, 104), R.id.textViewListAuctionBidders));
        host.click(home, R.id.play_for_prizes);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);
        push("updateAuction", update(101).put("status", "precap").put("completion", 65).put("bidders", 8));
        // Here the wait is on the model, and the row is read only after the model has changed.
        host.waitFor(() -> host.app.getAuction_credit_list().get("101").getCompletion() == 65);
        assertEquals("65%", text(AuctionsTabTest.row(host, prizes, 101), R.id.price));
        assertEquals("8", text(AuctionsTabTest.row(host, prizes, 101), R.id.textViewListAuctionBidders));

        push("appendAuction", newAuction(109, "token", "Camera"));
        host.waitFor(() -> AuctionsTabTest.names(fun).contains("Camera"));
        // A token auction joins the token list.
        assertTrue(host.app.getAuction_token_list().containsKey("109"));
    }

    @Test
    public void waitingMovesAPlacedAuctionToBiddingAndProcessingStartsItsClock() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.play_for_prizes);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);

        // Ana has placed in 102: it goes to bidding.
        push("updateAuction", update(102).put("status", "waiting").put("completion", 100).put("timeleft", 15));
        host.waitFor(() -> host.app.getPlayingAuctions().containsKey("102"));
        // 102 moves into bidding with a toast naming the item.
        assertEquals("The auction for Smart Watch is now in 'Bidding'", ShadowToast.getTextOfLatestToast());
        assertFalse(host.app.getMy_auctions().containsKey("102"));
        assertEquals("1", ((TextView) home.findViewById(R.id.bidding_counter)).getText().toString());
        // The bidding counter shows 1 for the moved auction.
        assertEquals(View.VISIBLE, home.findViewById(R.id.bidding_counter).getVisibility());

        // She has not placed in 101: it only leaves the list.
        push("updateAuction", update(101).put("status", "waiting"));
        host.waitFor(() -> !AuctionsTabTest.names(prizes).contains("Wireless Headphones"));
        // An auction without a place leaves the credit list and does not join bidding.
        assertFalse(host.app.getAuction_credit_list().containsKey("101"));
        assertFalse(host.app.getPlayingAuctions().containsKey("101"));

        push("updateAuction", update(102).put("status", "processing").put("timeleft", 15));
        // The playing entry is read right after the push, and its status is expected to change in
        // place.
        Auction watch = host.app.getPlayingAuctions().get("102");
        // Within the first ticks, before the schedule service's own check (six seconds on).
        host.waitFor(() -> watch.getTimeleft() < 15, 4000);
        // The dropping timeleft shows the clock has started, and the entry's status is now
        // processing.
        assertEquals("processing", watch.getStatus());
    }

    @Test
    public void newAuctionsGoByBidTypeOnceAndUpdatesFindOwnAndPlayingAuctions() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);
        ListView fun = (ListView) home.findViewById(R.id.auction_list);

        // bid_type "bid" sends the auction to the credit list, not the token list.
        push("appendAuction", newAuction(110, "bid", "Tablet"));
        // A repeat of a recent id is ignored.
        push("appendAuction", newAuction(110, "bid", "Tablet again"));
        push("updateAuction", update(201).put("bidders", 7));
        // The asserts below assume that the two appends, pushed before this update, have been
        // handled by the time it shows.
        host.waitFor(() -> host.app.getPlayingAuctions().get("201").getBidders() == 7);
        assertTrue(AuctionsTabTest.names(prizes).contains("Tablet"));
        // The repeated id was ignored, so "Tablet again" never shows.
        assertFalse(AuctionsTabTest.names(prizes).contains("Tablet again"));
        assertFalse(AuctionsTabTest.names(fun).contains("Tablet"));

        // The reserve page of an own precap auction shows the new completion and bidders.
        host.click(home, R.id.reserve_layout);
        push("updateAuction", update(102).put("status", "precap").put("completion", 80).put("bidders", 3));
        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        // The wait is on the model before the reserve page's labels are read.
        host.waitFor(() -> host.app.getMy_auctions().get("102").getCompletion() == 80);
        View page = reserve.getCollectionPagerAdapter().getItem(0).getView();
        assertEquals("80%", text(page, R.id.auctionCompletion));
        // The page shows the pushed bidders and completion.
        assertEquals("3", text(page, R.id.auctionBidders));
    }
}
