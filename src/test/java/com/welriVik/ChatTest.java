/*
 * Tests an auction's chat on the reserve page and on the bidding page. Server messages are built
 * by publish() and cleoSays() and pushed through the host's server. lines() reads the chat's
 * adapter into "sender: text" strings. send() types into a page's field and taps send. A page's
 * list stays without an adapter until its chatLoader is tapped, so each test taps the loader
 * before it reads rows. chatAfterRebuild() checks that a page destroyed and built again by its
 * pager still receives messages.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The chat of an auction, on its reserve page and on its bidding page. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final AppHost host = new AppHost();

    private static String now(long plusMillis) {
        // The US locale keeps month names independent of the machine's locale; an offset of 600000
        // ms dates a message ten minutes ahead.
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(java.lang.System.currentTimeMillis() + plusMillis));
    }

    /** A server message as the messaging service carries it; without a date of its own, it takes the envelope's. */
    private void publish(String channel, String method, String data) throws Exception {
        // The envelope's timestamp is always the current time.
        host.server.publish(channel, new JSONArray().put(new JSONObject().put("method", method)
                .put("data", new JSONObject(data)).put("timestamp", now(0))));
    }

    /** The chat's rows, top first: "me: ..." on the own side, "name: ..." on the other. */
    private static List<String> lines(ListView chat) {
        List<String> lines = new ArrayList<>();
        // The adapter is checked on every pass, so a chat that was never loaded yields an empty
        // list instead of failing.
        for (int i = 0; chat.getAdapter() != null && i < chat.getAdapter().getCount(); i++) {
            View row = chat.getAdapter().getView(i, null, chat);
            // A row is read as outgoing when its layoutOut is visible; otherwise the sender's name
            // and the incoming text are joined.
            lines.add(row.findViewById(R.id.layoutOut).getVisibility() == View.VISIBLE
                    ? "me: " + ((TextView) row.findViewById(R.id.text_chat_outgoing)).getText()
                    : ((TextView) row.findViewById(R.id.member_name)).getText() + ": "
                            + ((TextView) row.findViewById(R.id.text_chat_incoming)).getText());
        }
        return lines;
    }

    private void send(View page, String text) {
        TextView field = (TextView) page.findViewById(R.id.chatMessage);
        field.setText(text);
        page.findViewById(R.id.btnSend).performClick();
        // The page is expected to clear the field once the message is sent.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void chatOnTheReservePage() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.reserve_layout);
        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        host.waitFor(() -> reserve.getCollectionPagerAdapter().getCount() == 1);
        View page = reserve.getCollectionPagerAdapter().getItem(0).getView();
        ListView chat = (ListView) page.findViewById(R.id.reserve_chat_list);
        Auction auction = host.app.getMy_auctions().get("102");

        send(page, "Hello all");
        host.waitFor(() -> auction.getMessages().size() == 1);
        // The sent message already sits on the auction, yet the list has no adapter until the
        // loader is tapped.
        assertNull(chat.getAdapter());
        page.findViewById(R.id.chatLoader).performClick();
        host.waitFor(() -> lines(chat).size() == 1);
        // After loading, the loader is hidden but still takes its space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.chatLoader).getVisibility());

        publish("topic_chat_102", "receiveChatMessage", "{\"id\":\"102\",\"text\":\"Hi Ana\",\"user\":"
                + "{\"displayName\":\"Cleo Park\",\"profileFotoLink\":\"cleo.png\",\"facebookId\":\"10003\"}}");
        host.waitFor(() -> lines(chat).size() == 2);
        // The startDate ten minutes ahead makes this the newest entry, and the bold tags are
        // expected to be stripped from the shown text.
        publish("topic_main_102", "receiveAuctioneerMessage", "{\"id\":\"102\",\"text\":\"<b>Completion 60%</b>\",\"startDate\":\"" + now(600000) + "\"}");
        host.waitFor(() -> lines(chat).size() == 3);
        // Rows run newest first: the auctioneer's message, then Cleo's, then the own message that
        // was sent first.
        assertEquals(Arrays.asList("Auctioneer: Completion 60%", "Cleo Park: Hi Ana", "me: Hello all"), lines(chat));
    }

    @Test
    public void biddingPageChatAndACompletedAuctionMovingToBidding() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.reserve_layout);
        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        host.waitFor(() -> reserve.getCollectionPagerAdapter().getCount() == 1);
        host.click(home, R.id.bidding_layout);
        BiddingGeneralFragment bidding = (BiddingGeneralFragment) home.getTabs().get(HomeActivity.BIDDING_INDEX);
        // The first bidding page is the one whose chat gets auction 201's message below.
        View page = bidding.getCollectionPagerAdapter().getItem(0).getView();
        ListView chat = (ListView) page.findViewById(R.id.reserve_chat_list);
        TextView counter = (TextView) home.findViewById(R.id.bidding_counter);
        page.findViewById(R.id.chatLoader).performClick();

        send(page, "Go");
        host.waitFor(() -> lines(chat).size() == 1);
        // 201 is already playing: its message shows, and it is not counted again.
        publish("topic_main_201", "receiveAuctioneerMessage", "{\"id\":\"201\",\"auctioneerMessages\":[{\"text\":\"Completion 100%\"}],\"startDate\":\"" + now(0) + "\"}");
        host.waitFor(() -> lines(chat).size() == 2);
        assertEquals(Arrays.asList("Auctioneer: Completion 100%", "me: Go"), lines(chat));
        assertEquals(View.INVISIBLE, counter.getVisibility());

        // Completion 100% on the own reserve auction 102 moves it into bidding, which adds a
        // second bidding page.
        publish("topic_main_102", "receiveAuctioneerMessage", "{\"id\":\"102\",\"text\":\"Completion 100%\",\"startDate\":\"" + now(600000) + "\"}");
        host.waitFor(() -> bidding.getCollectionPagerAdapter().getCount() == 2);
        // The playing entry for 102 must equal the one still kept among her own auctions.
        assertEquals(host.app.getMy_auctions().get("102"), host.app.getPlayingAuctions().get("102"));
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The counter shows 1 because only 102 is new to bidding.
        assertEquals("1", counter.getText().toString());
    }

    private void cleoSays(int id, String text) throws Exception {
        // The text goes into the JSON as it is, so it must hold no double quote or backslash.
        publish("topic_chat_" + id, "receiveChatMessage", "{\"id\":\"" + id + "\",\"text\":\"" + text + "\",\"user\":"
                + "{\"displayName\":\"Cleo Park\",\"profileFotoLink\":\"cleo.png\",\"facebookId\":\"10003\"}}");
    }

    /**
     * Once a first message shows the page's chat is live, shows the pager's last page and then its first
     * again, built anew, and sends a second message: the chat's top two rows.
     */
    private List<String> chatAfterRebuild(Fragment tab, Fragment first, Auction auction) throws Exception {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id._pager);
        // The message count at the start is kept, so the waits below work whatever the auction
        // already held.
        int before = auction.getMessages().size();
        cleoSays(auction.getAuctionId(), "Hi Ana");
        host.waitFor(() -> auction.getMessages().size() == before + 1);
        // The page must have been shown before it is moved away from.
        host.waitFor(() -> first.getView() != null);
        // Jumping without animation to page 2 leaves page 0 two pages away, beyond the one
        // neighbour the pager keeps, so its view is destroyed.
        pager.setCurrentItem(2, false);
        host.waitFor(() -> first.getView() == null);
        // Coming back builds page 0's view anew.
        pager.setCurrentItem(0, false);
        host.waitFor(() -> first.getView() != null);
        ListView chat = (ListView) first.getView().findViewById(R.id.reserve_chat_list);
        // The rebuilt view needs its loader tapped again before its list fills.
        first.getView().findViewById(R.id.chatLoader).performClick();
        cleoSays(auction.getAuctionId(), "Still there?");
        // The list must hold the earlier message plus the one sent after the rebuild.
        host.waitFor(() -> lines(chat).size() == before + 2);
        // The top two rows are returned, newest first.
        return lines(chat).subList(0, 2);
    }

    @Test
    public void pagesBuiltAgainGetTheChat() throws Exception {
        // Ana has places in three precap and three playing auctions: each pager keeps one page beside the current one.
        host.server.update(101, new JSONObject("{\"placed\":{\"1\":5,\"3\":20,\"4\":10}}"));
        host.server.update(103, new JSONObject("{\"placed\":{\"1\":10,\"4\":20}}"));
        host.server.update(104, new JSONObject("{\"placed\":{\"1\":100,\"3\":300},\"status\":\"waiting\"}"));
        host.server.update(105, new JSONObject("{\"placed\":{\"1\":100,\"2\":100,\"4\":300},\"status\":\"waiting\"}"));
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.reserve_layout);
        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        // Three pages are needed so that page 2 exists and lies two pages from page 0.
        host.waitFor(() -> reserve.getCollectionPagerAdapter().getCount() == 3);
        ReserveFragment precap = (ReserveFragment) reserve.getCollectionPagerAdapter().getItem(0);
        // The message sent after the rebuild is expected on top of the earlier one.
        assertEquals(List.of("Cleo Park: Still there?", "Cleo Park: Hi Ana"), chatAfterRebuild(reserve, precap, precap.getAuction()));

        host.click(home, R.id.bidding_layout);
        BiddingGeneralFragment bidding = (BiddingGeneralFragment) home.getTabs().get(HomeActivity.BIDDING_INDEX);
        host.waitFor(() -> bidding.getCollectionPagerAdapter().getCount() == 3);
        BiddingFragment playing = (BiddingFragment) bidding.getCollectionPagerAdapter().getItem(0);
        assertEquals(List.of("Cleo Park: Still there?", "Cleo Park: Hi Ana"), chatAfterRebuild(bidding, playing, playing.getAuction()));
    }
}
