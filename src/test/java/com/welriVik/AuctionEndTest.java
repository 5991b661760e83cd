/*
 * Drives a signed-in app through auction endings by publishing updateAuction messages on
 * topic_main, then checks which result screen opens and how the home counters move. update wraps
 * one message as a one-element array, and ends builds on it with the waiting_payment status, won
 * price and winner. Each test must sign in before ending auctions, because ends waits on the app's
 * playing-auctions map, which is filled at sign-in.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An auction ends (waiting_payment): the won, free-token or lost screen, the counters. */
@RunWith(RobolectricTestRunner.class)
public class AuctionEndTest {
    @Rule
    public final AppHost host = new AppHost();


    /**
     * Adds id to the caller's data object in place, since JSONObject.put returns the same object,
     * and publishes it as a one-message array.
     */
    private void update(int id, JSONObject data) throws Exception {
        host.server.publish("topic_main", new JSONArray().put(new JSONObject().put("method", "updateAuction")
                .put("data", data.put("id", id)).put("timestamp", "17 Mar 2025 20:00:00 +0000")));
    }

    /**
     * winner is an Object so a test can pass an empty string for an auction that nobody won;
     * displayName is built as the first name plus " X".
     */
    private void ends(int id, String price, Object winner, String facebookId, String name) throws Exception {
        update(id, new JSONObject().put("status", "waiting_payment").put("won_price", price).put("winner",
                new JSONObject().put("id", winner).put("facebookId", facebookId).put("displayName", name + " X").put("firstName", name)));
        // The test goes on only once the app's own copy of the auction has taken the new status,
        // so host.next sees whatever screen that update started.
        host.waitFor(() -> host.app.getPlayingAuctions().get("" + id).getStatus().equals("waiting_payment"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void winnerOfACreditAuctionSeesTheWonScreen() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        // Ana's starting counters as the server serves them: one auction won, two playing.
        assertEquals("1", text(home, R.id.home_won));
        assertEquals("2", text(home, R.id.home_playing));

        // Winner id 1 with facebookId 10001 is Ana, member 1 on the server, so the won screen
        // opens with the price shown as "$0.12". Closing it moves won from 1 to 2 and playing from
        // 2 to 1.
        ends(201, "0.12", 1, "10001", "Ana");
        Activity won = host.next(AuctionWon.class);
        assertEquals("E-Reader", text(won, R.id.auction_won_text));
        assertEquals("$0.12", text(won, R.id.auction_won_amount));
        host.finish(won);
        assertEquals("2", text(home, R.id.home_won));
        assertEquals("1", text(home, R.id.home_playing));
        assertEquals(2, host.server.member(1).getInt("won_auctions"));
    }

    /**
     * Ana wins token auction 108 and gets the free-token screen. She then loses 102, which had
     * moved to bidding during the session, to Cleo (member 3), and 201 ends with no winner.
     */
    @Test
    public void tokenWinnerGetsFreeTokensAndOthersLose() throws Exception {
        // Ana also plays token auction 108; auction 102 goes to bidding during the session
        host.server.update(108, new JSONObject("{\"status\":\"processing\",\"placed\":{\"1\":100,\"4\":100}}"));
        HomeActivity home = host.signIn("token-ana");

        ends(108, "0.31", 1, "10001", "Ana");
        Activity free = host.next(AuctionFreeToken.class);
        assertEquals("Board Game", text(free, R.id.auction_won_text));
        assertEquals("35.0", text(free, R.id.auction_won_amount));
        host.finish(free);

        // Status waiting with completion 100 moves 102 into bidding, which raises the bidding
        // badge to 1. Losing it hides the badge again as INVISIBLE.
        update(102, new JSONObject().put("status", "waiting").put("completion", 100).put("bidders", 2).put("timeleft", 15));
        host.waitFor(() -> home.findViewById(R.id.bidding_counter).getVisibility() == View.VISIBLE);
        assertEquals("1", text(home, R.id.bidding_counter));
        ends(102, "0.40", 3, "10003", "Cleo");
        Activity lost = host.next(AuctionLost.class);
        assertEquals("Smart Watch", text(lost, R.id.auction_lost_text));
        host.finish(lost);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bidding_counter).getVisibility());

        ends(201, "0.12", "", "", "Nobody"); // no winner: lost, and the counters stay
        host.finish(host.next(AuctionLost.class));
        // Winning 108 already raised won to 2. Once 108, 102 and 201 have all ended, no playing
        // auction is left.
        assertEquals("2", text(home, R.id.home_won));
        assertEquals("0", text(home, R.id.home_playing));
    }
}
