/*
 * Robolectric tests of the auctions tab on HomeActivity: its fun (token) and prize (credit) lists,
 * pull-to-refresh paging, the empty marker, the item dialog, and joining from a row. names reads
 * auction names from a list's adapter. row maps an auction id to the child view on screen, whose
 * join button the tests tap. Assertions set the app's lists and user profile against the server's
 * member and auction records, so balances and placed amounts must agree on both sides after each
 * join.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.domain.Auction;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The auctions tab's two lists, refresh, empty marker, item dialog; joining from a row. */
@RunWith(RobolectricTestRunner.class)
public class AuctionsTabTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Walks the adapter rather than the child views, so rows not laid out on screen are counted
     * too. Every adapter item must be an Auction or the cast fails.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Auction) list.getAdapter().getItem(i)).getItem().getName());
        }
        return names;
    }

    /** The row on screen that shows the auction. */
    static View row(AppHost host, ListView list, int id) {
        // Child i shows adapter position getFirstVisiblePosition() + i; for example, with position
        // 3 first on screen, child 0 is item 3. An auction scrolled off screen or absent ends in
        // an AssertionError.
        host.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Auction) list.getAdapter().getItem(list.getFirstVisiblePosition() + i)).getAuctionId() == id) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for auction " + id);
    }

    private static int image(View root, int id) {
        // Uses the drawable's shadow to recover the resource id it was inflated from, so icons can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsBothKindsRefreshesTheNextPageAndShowsAnItem() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        ListView fun = (ListView) home.findViewById(R.id.auction_list);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);
        // The fun list (token auctions) shows first and the prize list (credit auctions) is gone.
        // Sets are compared because list order is not what is checked here.
        assertEquals(View.VISIBLE, fun.getVisibility());
        assertEquals(View.GONE, prizes.getVisibility());
        assertEquals(Set.of("Coffee Maker", "Gift Card $25"), Set.copyOf(names(fun)));
        assertEquals(Set.of("Wireless Headphones", "Robot Vacuum"), Set.copyOf(names(prizes)));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.emptyList).getVisibility());

        // Switching to prizes swaps the two lists' visibility and the tab icons to price02 and
        // play01.
        host.click(home, R.id.play_for_prizes);
        assertEquals(View.GONE, fun.getVisibility());
        assertEquals(View.VISIBLE, prizes.getVisibility());
        assertEquals(R.drawable.price02, image(home.getWindow().getDecorView(), R.id.play_prize));
        assertEquals(R.drawable.play01, image(home.getWindow().getDecorView(), R.id.play_fun));

        // Pull to refresh brings the next page: one more credit auction, two more token auctions.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
        // mListener is private in SwipeRefreshLayout, so reflection calls onRefresh the way a pull
        // gesture would. If that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.waitFor(() -> names(prizes).contains("Game Console"));
        // The next page takes prizes from 2 to 3 names and fun from 2 to 4, and the spinner is
        // cleared once it has loaded.
        assertEquals(3, names(prizes).size());
        assertEquals(Set.of("Coffee Maker", "Gift Card $25", "Bluetooth Speaker", "Board Game"), Set.copyOf(names(fun)));
        assertFalse(swipe.isRefreshing());
        // Credit and token auctions alternate while both last.
        AuctionsFragment page = (AuctionsFragment) ((AuctionsGeneralFragment) home.getTabs().get(HomeActivity.AUCTIONS_INDEX))
                .getCollectionPagerAdapter().getItem(0);
        // Pager item 0 holds the merged adapter list. With 3 bid and 4 token auctions, pairs
        // alternate bid, token three times and the spare token comes last.
        List<String> types = new ArrayList<>();
        for (Auction a : page.getAdapter_list()) {
            types.add(a.getBid_type());
        }
        assertEquals(List.of("bid", "token", "bid", "token", "bid", "token", "token"), types);

        // A row tap shows that row's item.
        Auction second = (Auction) prizes.getAdapter().getItem(1);
        // The second row must be laid out before it can take a click; the dialog checked is the
        // latest one shown.
        host.waitFor(() -> prizes.getChildCount() > 1);
        prizes.getChildAt(1).performClick();
        host.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(second.getItem().getName(), text(dialog, R.id.item_name));
        assertEquals(second.getItem().getDescription(), text(dialog, R.id.item_description));
    }

    @Test
    public void withNoAuctionsTheEmptyMarkerShows() {
        // Writing category filter "99" before launch leaves the tab with no auction to show, so
        // the empty marker must turn VISIBLE.
        host.app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putStringSet("categories_filters", Set.of("99")).commit();
        // Signs in step by step, writing the token system property and tapping login. It waits
        // until playing auction 201 has loaded before finishing the login screen.
        host.launch();
        LoginActivity login = (LoginActivity) host.next(LoginActivity.class);
        java.lang.System.setProperty("facebook.access_token", "token-ana");
        host.click(login, R.id.login_button);
        host.waitFor(() -> host.app.getPlayingAuctions().containsKey("201"));
        host.finish(login);
        host.click(host.home, R.id.auctions_layout);

        assertEquals(View.VISIBLE, host.home.findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void joiningChargesTheCreditsAndMovesTheAuctionToTheReserveTab() throws Exception {
        // Turns 101 into a "credit" bid type before sign-in, so the app loads it that way.
        host.server.update(101, new JSONObject().put("bid_type", "credit"));
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.play_for_prizes);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);
        // Tapping join disables the button and shows the progress bar until the server answers.
        View join = row(host, prizes, 103).findViewById(R.id.join_auction);

        join.performClick();
        assertFalse(join.isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.auction_progressBar).getVisibility());
        host.waitFor(() -> host.app.getMy_auctions().containsKey("103"));

        // Joining 103 charges 10 credits: the profile, the home screen and the server member all
        // go from 40 to 30, and the server records 10 placed by member 1. The auction leaves the
        // credit list and the prize list, and the reserve badge shows 1.
        assertEquals("The auction for Robot Vacuum is now in 'Precap'", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.auction_progressBar).getVisibility());
        assertEquals(30, host.app.getUser_profile().getBids_left());
        assertEquals("30", text(home.getWindow().getDecorView(), R.id.home_credits));
        assertEquals(30, host.server.member(1).getInt("bids_left"));
        assertEquals(10, host.server.auction(103).getJSONObject("placed").getInt("1"));
        assertFalse(host.app.getAuction_credit_list().containsKey("103"));
        assertFalse(names(prizes).contains("Robot Vacuum"));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.reserve_counter));
        assertEquals(View.VISIBLE, home.findViewById(R.id.reserve_counter).getVisibility());

        // Joining the list's last auction leaves no row.
        row(host, prizes, 101).findViewById(R.id.join_auction).performClick();
        // 101 is the last remaining row, so once it is joined the list has no children and the
        // reserve badge reaches 2.
        host.waitFor(() -> host.app.getMy_auctions().containsKey("101"));
        host.idle();
        assertEquals(0, prizes.getChildCount());
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.reserve_counter));
        // 101 is a "credit" auction: paid in credits, as the server charges it.
        assertEquals(25, host.app.getUser_profile().getBids_left());
        assertEquals(host.server.member(1).getInt("tokens_left"), host.app.getUser_profile().getTokens_left());

        host.click(home, R.id.reserve_layout);
        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        // With 103 and 101 both joined, the reserve tab's pager is expected to hold three pages.
        assertEquals(3, reserve.getCollectionPagerAdapter().getCount());
    }

    @Test
    public void aJoinThatFillsThePrecapGoesToBiddingAndARefusalShowsTheServerText() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        ListView fun = (ListView) home.findViewById(R.id.auction_list);

        // 105 has 400 of 500 tokens placed: Ana's 100 fill it.
        row(host, fun, 105).findViewById(R.id.join_auction).performClick();
        // Ana's 100 tokens fill 105's precap, so it goes straight into playing auctions, not
        // my_auctions. The toast names Bidding, tokens read 25200 in the profile and on screen,
        // and only the bidding badge rises.
        host.waitFor(() -> host.app.getPlayingAuctions().containsKey("105"));
        host.waitFor(() -> "The auction for Gift Card $25 is now in 'Bidding'".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25200, host.app.getUser_profile().getTokens_left());
        assertEquals("25200", text(home.getWindow().getDecorView(), R.id.home_tokens));
        assertFalse(host.app.getMy_auctions().containsKey("105"));
        assertFalse(names(fun).contains("Gift Card $25"));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.bidding_counter));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bidding_counter).getVisibility());
        assertTrue(host.app.getReserve_counter().isEmpty()); // no reserve page, no reserve badge
        // Back on the home screen from another, the bidding tab still holds 105.
        host.click(home, R.id.menu_button);
        host.finish(host.next(Settings.class));
        BiddingGeneralFragment bidding = (BiddingGeneralFragment) home.getTabs().get(HomeActivity.BIDDING_INDEX);
        // Settings is opened and closed; afterwards the bidding pager still holds two pages, one
        // of them 105.
        assertEquals(2, bidding.getCollectionPagerAdapter().getCount());

        // The server no longer takes bids for 104: its text shows and nothing is charged.
        host.server.update(104, new JSONObject().put("status", "waiting"));
        // With 104 set to waiting, the server refuses the join. Its message is shown, the button
        // is re-enabled, the progress bar hides, nothing is charged, and 104 stays in the token
        // list.
        View join = row(host, fun, 104).findViewById(R.id.join_auction);
        join.performClick();
        host.waitFor(() -> "This auction is no longer taking bids.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(join.isEnabled());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.auction_progressBar).getVisibility());
        assertEquals(25200, host.app.getUser_profile().getTokens_left());
        assertTrue(host.app.getAuction_token_list().containsKey("104"));
        assertFalse(host.app.getMy_auctions().containsKey("104"));
    }

    @Test
    public void tooFewCreditsOrTokensOfferToGetMore() {
        // Ben's balance is too low, 3 credits and 50 tokens. Joining a fun row opens "Out Of
        // Tokens", whose text4 leads to GetTokens; joining a prize row opens "Out of PlayCredits",
        // whose text4 leads to BuyCredits. Neither balance changes.
        HomeActivity home = host.signIn("token-ben");
        host.click(home, R.id.auctions_layout);
        ListView fun = (ListView) home.findViewById(R.id.auction_list);
        row(host, fun, ((Auction) fun.getAdapter().getItem(0)).getAuctionId()).findViewById(R.id.join_auction).performClick();
        host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // trim because the dialog's title text carries surrounding whitespace.
        assertEquals("Out Of Tokens", text(dialog.getWindow().getDecorView(), R.id.text1).trim());
        dialog.findViewById(R.id.text4).performClick();
        host.finish(host.next(GetTokens.class));

        host.click(home, R.id.play_for_prizes);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);
        row(host, prizes, ((Auction) prizes.getAdapter().getItem(0)).getAuctionId()).findViewById(R.id.join_auction).performClick();
        host.idle();
        Dialog credits = ShadowDialog.getLatestDialog();
        assertEquals("Out of PlayCredits", text(credits.getWindow().getDecorView(), R.id.text1).trim());
        credits.findViewById(R.id.text4).performClick();
        host.next(BuyCredits.class);
        assertEquals(3, host.app.getUser_profile().getBids_left());
        assertEquals(50, host.app.getUser_profile().getTokens_left());
    }
}
