package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

/** Job 7: the chat of an auction, on its reserve page and on its bidding page. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final AppHost host = new AppHost();

    private static String now(long plusMillis) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(java.lang.System.currentTimeMillis() + plusMillis));
    }

    /** A server message as the messaging service carries it; without a date of its own, it takes the envelope's. */
    private void publish(String channel, String method, String data) throws Exception {
        host.server.publish(channel, new JSONArray().put(new JSONObject().put("method", method)
                .put("data", new JSONObject(data)).put("timestamp", now(0))));
    }

    /** The chat's rows, top first: "me: ..." on the own side, "name: ..." on the other. */
    private static List<String> lines(ListView chat) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; chat.getAdapter() != null && i < chat.getAdapter().getCount(); i++) {
            View row = chat.getAdapter().getView(i, null, chat);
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
        assertNull(chat.getAdapter());
        page.findViewById(R.id.chatLoader).performClick();
        host.waitFor(() -> lines(chat).size() == 1);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.chatLoader).getVisibility());

        publish("topic_chat_102", "receiveChatMessage", "{\"id\":\"102\",\"text\":\"Hi Ana\",\"user\":"
                + "{\"displayName\":\"Cleo Park\",\"profileFotoLink\":\"cleo.png\",\"facebookId\":\"10003\"}}");
        host.waitFor(() -> lines(chat).size() == 2);
        publish("topic_main_102", "receiveAuctioneerMessage", "{\"id\":\"102\",\"text\":\"<b>Completion 60%</b>\",\"startDate\":\"" + now(600000) + "\"}");
        host.waitFor(() -> lines(chat).size() == 3);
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

        publish("topic_main_102", "receiveAuctioneerMessage", "{\"id\":\"102\",\"text\":\"Completion 100%\",\"startDate\":\"" + now(600000) + "\"}");
        host.waitFor(() -> bidding.getCollectionPagerAdapter().getCount() == 2);
        assertEquals(host.app.getMy_auctions().get("102"), host.app.getPlayingAuctions().get("102"));
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1", counter.getText().toString());
    }
}
