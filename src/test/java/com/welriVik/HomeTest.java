/*
 * Tests the home screen after sign-in: the lists loaded into the auctions, reserve and bidding
 * tabs, the switching and highlighting of tabs, the reserve counter, the messaging error dialog,
 * and the broadcast receivers left after the screen is recreated. ids() and icon() read a list's
 * auction ids and an image's resource id. receivers() reaches into LocalBroadcastManager by
 * reflection to count the receivers listening for an action.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The lists loaded after sign-in, the tab bar, the messaging error. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final AppHost host = new AppHost();

    private static Set<String> ids(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Ids are turned into strings to compare with the app's string-keyed maps.
            ids.add("" + ((com.domain.Auction) list.getAdapter().getItem(i)).getAuctionId());
        }
        return ids;
    }

    @Test
    public void signInLoadsTheAuctionsReserveAndBiddingTabs() {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);

        // The auctions tab lists the credit and token auctions of the first page, less Ana's own.
        assertEquals(host.app.getAuction_credit_list().keySet(), ids((ListView) home.findViewById(R.id.auction_prize)));
        assertEquals(host.app.getAuction_token_list().keySet(), ids((ListView) home.findViewById(R.id.auction_list)));
        assertTrue(host.app.getAuction_credit_list().containsKey("101"));
        assertTrue(host.app.getAuction_token_list().containsKey("104"));
        // 102 is missing from the credit list because it is already one of her own auctions.
        assertFalse(host.app.getAuction_credit_list().containsKey("102"));

        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        // The pager adapter is null until the reserve tab has built it, so both are checked.
        host.waitFor(() -> reserve.getCollectionPagerAdapter() != null && reserve.getCollectionPagerAdapter().getCount() == 1);
        assertEquals(Set.of("102"), host.app.getMy_auctions().keySet());

        BiddingGeneralFragment bidding = (BiddingGeneralFragment) home.getTabs().get(HomeActivity.BIDDING_INDEX);
        // 201 is the only playing auction, which fills one bidding page.
        assertEquals(Set.of("201"), host.app.getPlayingAuctions().keySet());
        host.waitFor(() -> bidding.getCollectionPagerAdapter() != null && bidding.getCollectionPagerAdapter().getCount() == 1);
    }

    private static int icon(HomeActivity home, int id) {
        // Reads the resource the image was created from, so the tab icon can be compared with a
        // drawable id.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchTheFragmentAndTheHighlight() {
        HomeActivity home = host.signIn("token-ana");
        // The selected tab's label is sky_blue and every other label uses the hash color.
        int blue = home.getResources().getColor(R.color.sky_blue);
        int grey = home.getResources().getColor(R.color.hash);
        assertTrue(home.getTabs().get(HomeActivity.HOME_INDEX).isVisible());

        host.click(home, R.id.reserve_layout);
        assertTrue(home.getTabs().get(HomeActivity.RESERVE_INDEX).isVisible());
        assertFalse(home.getTabs().get(HomeActivity.HOME_INDEX).isVisible());
        assertTrue(home.findViewById(R.id.reserve_selector).isSelected());
        assertEquals(R.drawable.ic_reserve_blue, icon(home, R.id.reserve_button));
        assertEquals(R.drawable.ic_home, icon(home, R.id.home_button));
        assertEquals(blue, ((TextView) home.findViewById(R.id.reserve_text)).getCurrentTextColor());
        // The home label turns grey while the reserve tab is selected.
        assertEquals(grey, ((TextView) home.findViewById(R.id.home_text)).getCurrentTextColor());

        host.click(home, R.id.bidding_layout);
        assertTrue(home.getTabs().get(HomeActivity.BIDDING_INDEX).isVisible());
        assertFalse(home.getTabs().get(HomeActivity.RESERVE_INDEX).isVisible());
        assertEquals(R.drawable.ic_bid_blue, icon(home, R.id.bidding_button));
        assertEquals(R.drawable.ic_reserve, icon(home, R.id.reserve_button));

        host.click(home, R.id.auctions_layout);
        assertTrue(home.getTabs().get(HomeActivity.AUCTIONS_INDEX).isVisible());
        assertEquals(R.drawable.ic_auctions_blue, icon(home, R.id.auctions_button));

        host.click(home, R.id.home_layout);
        assertTrue(home.getTabs().get(HomeActivity.HOME_INDEX).isVisible());
        // The selected home tab uses ic_home_new rather than the plain ic_home shown while it is
        // unselected.
        assertEquals(R.drawable.ic_home_new, icon(home, R.id.home_button));
        assertEquals(blue, ((TextView) home.findViewById(R.id.home_text)).getCurrentTextColor());
    }

    @Test
    public void theReserveCounterCountsANewAuctionUntilItsPageIsSeen() {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.play_for_prizes);
        ListView credit = (ListView) home.findViewById(R.id.auction_prize);
        int row = -1;
        // Only rows on screen are searched, and the child index is used as the adapter position,
        // which holds while the list starts at its top.
        for (int i = 0; i < credit.getChildCount() && row < 0; i++) {
            if (((com.domain.Auction) credit.getAdapter().getItem(i)).getAuctionId() == 101) {
                row = i;
            }
        }
        credit.getChildAt(row).findViewById(R.id.join_auction).performClick();
        TextView counter = (TextView) home.findViewById(R.id.reserve_counter);
        host.waitFor(() -> host.app.getMy_auctions().containsKey("101"));
        assertEquals(View.VISIBLE, counter.getVisibility());
        // Joining 101 makes it an own auction and sets the reserve counter to 1.
        assertEquals("1", counter.getText().toString());

        host.click(home, R.id.reserve_layout);
        ReserveGeneralFragment reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        // Each page seen leaves the counter; the one just joined is among the pages.
        for (int page = 0; page < reserve.getCollectionPagerAdapter().getCount(); page++) {
            reserve.getmViewPager().setCurrentItem(page);
            // Idling after each page lets the page-seen handling run before the next page is
            // shown.
            host.idle();
        }
        assertTrue(host.app.getReserve_counter().isEmpty());
        assertEquals(View.INVISIBLE, counter.getVisibility());
    }

    @Test
    public void aDroppedSubscriptionShowsTheErrorWhoseOkOpensTheLoginScreen() {
        HomeActivity home = host.signIn("token-ana");
        host.server.setMessagingDown(true);

        // The dialog is given up to 60000 ms to appear after messaging goes down.
        host.waitFor(() -> home.pubnubDialog.isShowing(), 60000);
        ((AlertDialog) home.pubnubDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping OK must lead to the login screen.
        host.next(LoginActivity.class);
        assertFalse(home.pubnubDialog.isShowing());
    }

    /** How many receivers listen for the local broadcast. */
    @SuppressWarnings("unchecked")
    private int receivers(String action) throws Exception {
        // mActions is LocalBroadcastManager's private map from action to its registered receivers.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> listening = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(host.app))).get(action);
        // An action with no entry has no receivers and counts as 0.
        return listening == null ? 0 : listening.size();
    }

    @Test
    public void aRecreatedHomeScreenLeavesNoReceiverBehind() throws Exception {
        host.signIn("token-ana");
        int lists = receivers("auctionsList"), auctions = receivers("auctions");
        host.recreate(host.home); // as a rotation does
        assertEquals(lists, receivers("auctionsList"));
        // Equal counts after recreation mean the old screen unregistered as many receivers as the
        // new one registered.
        assertEquals(auctions, receivers("auctions"));
    }
}
