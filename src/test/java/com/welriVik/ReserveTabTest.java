/*
 * Exercises the reserve tab, where each auction the member has places in gets a page whose buttons
 * add or remove bids. Those bids change the member's tokens and credits and the auction's
 * completion. Tests seed the server with host.server.update before signing in, then call
 * openReserveTab, which waits for the expected page count. They use page() to bring an auction's
 * page forward before touching its views. The field reserve is set by openReserveTab and read by
 * page, swipes and the tests, so openReserveTab must run first. The last test builds its own
 * adapter to check ordering, removal and insertion by key.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.domain.Auction;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reserve tab's pages, adding and removing bids. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTabTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Null until openReserveTab sets it for the current test.
     */
    private ReserveGeneralFragment reserve;

    private HomeActivity openReserveTab(int pages) {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.reserve_layout);
        reserve = (ReserveGeneralFragment) home.getTabs().get(HomeActivity.RESERVE_INDEX);
        // The page count comes from the auctions the server reports places for, e.g. 2 once
        // auction 104 is seeded next to 102.
        host.waitFor(() -> reserve.getCollectionPagerAdapter().getCount() == pages);
        return home;
    }

    /** Brings the auction's page to the front, as a swipe does, and answers its view. */
    private View page(int auctionId) {
        // Scans pages in adapter order and selects the first one whose auction id matches.
        for (int i = 0; i < reserve.getCollectionPagerAdapter().getCount(); i++) {
            ReserveFragment f = (ReserveFragment) reserve.getCollectionPagerAdapter().getItem(i);
            if (f.getAuction().getAuctionId() == auctionId) {
                reserve.getmViewPager().setCurrentItem(i);
                // Idling lets the pager create the selected page's view, so getView is not read
                // before it exists.
                host.idle();
                return f.getView();
            }
        }
        // Failing with the id makes a missing page clear instead of surfacing later as a null
        // view.
        throw new AssertionError("no page for " + auctionId);
    }

    private boolean swipes() {
        // Feeds one down event to the pager; onTouchEvent answers false when the pager ignores
        // touches, which is how the tests see swiping blocked while a bid is pending.
        return reserve.getmViewPager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Collects auction ids in page order, e.g. [104, 102, 101] when 104 is put in front of three
     * pages.
     */
    private static List<Integer> ids(CollectionReservePageAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((ReserveFragment) adapter.getItem(i)).getAuction().getAuctionId());
        }
        return ids;
    }

    @Test
    public void addAndRemoveBidsOnTheReservePage() throws Exception {
        // Before sign-in, gives auction 104 places for members "3" and "1", so the signed-in
        // member (key "1") has 100 there and 104 becomes a second reserve page.
        host.server.update(104, new JSONObject("{\"placed\":{\"3\":300,\"1\":100}}"));
        HomeActivity home = openReserveTab(2);
        assertEquals(2, ((ViewGroup) reserve.getView().findViewById(R.id.indicators_layout)).getChildCount());

        View page = page(104);
        View add = page.findViewById(R.id.btn_add_bid);
        View remove = page.findViewById(R.id.btn_rem_bid);
        assertEquals("Placed 25300", text(page, R.id.text_placed));
        add.performClick();
        // While the add is pending, both buttons are disabled and swipes are refused; any of the
        // three being true fails the test.
        assertFalse(add.isEnabled() || remove.isEnabled() || swipes());
        host.waitFor(add::isEnabled);
        assertTrue(remove.isEnabled() && swipes());
        // After the add, member "1"'s places go from 100 to 200 on the server, and tokens drop by
        // the same 100, from 25300 to 25200.
        assertEquals("50%", text(page, R.id.auctionCompletion));
        assertEquals("2", text(page, R.id.auctionBidders));
        assertEquals(25200, host.app.getUser_profile().getTokens_left());
        assertEquals("Placed 25200", text(page, R.id.text_placed));
        assertEquals(200, host.server.auction(104).getJSONObject("placed").getInt("1"));

        // The removal returns the 100 tokens, bringing them back to 25300, while credits stay at
        // 40.
        remove.performClick();
        host.waitFor(add::isEnabled);
        assertEquals("40%", text(page, R.id.auctionCompletion));
        assertEquals(25300, host.app.getUser_profile().getTokens_left());
        assertEquals(40, host.app.getUser_profile().getBids_left());

        // Ana's only places in 102: removing them gives it back to the prizes list.
        page(102).findViewById(R.id.btn_rem_bid).performClick();
        // Removing the last place in 102 drops its page and its my_auctions entry and returns 5
        // credits, taking them from 40 to 45.
        host.waitFor(() -> reserve.getCollectionPagerAdapter().getCount() == 1);
        assertFalse(host.app.getMy_auctions().containsKey("102"));
        assertEquals(45, host.app.getUser_profile().getBids_left());
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.play_for_prizes);
        ListView prizes = (ListView) home.findViewById(R.id.auction_prize);
        boolean listed = false;
        // OR-accumulates over the prize list, so listed becomes true if any item is auction 102,
        // wherever it sits.
        for (int i = 0; i < prizes.getAdapter().getCount(); i++) {
            listed |= ((Auction) prizes.getAdapter().getItem(i)).getAuctionId() == 102;
        }
        assertTrue(listed);
    }

    @Test
    public void anAddChargesCreditsAndARefusalShowsTheServersText() throws Exception {
        // With no extra seeding, only auction 102 has a place, so the tab shows one page.
        openReserveTab(1);
        View page = page(102);
        View add = page.findViewById(R.id.btn_add_bid);
        add.performClick();
        host.waitFor(add::isEnabled);
        // An add on 102 costs 5 credits (40 to 35) and no tokens, and its page shows the credits
        // placed.
        assertEquals(35, host.app.getUser_profile().getBids_left());
        assertEquals(25300, host.app.getUser_profile().getTokens_left());
        assertEquals("Placed 35", text(page, R.id.text_placed));

        // Moving 102 to waiting makes the server refuse the next add, and the toast must carry the
        // server's own message.
        host.server.update(102, new JSONObject("{\"status\":\"waiting\"}"));
        add.performClick();
        host.waitFor(() -> "This auction is no longer taking bids.".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal, both buttons and swiping come back, the progress bar hides, and credits
        // and the my_auctions entry are left as they were.
        assertTrue(add.isEnabled() && page.findViewById(R.id.btn_rem_bid).isEnabled() && swipes());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.auction_progressBar).getVisibility());
        assertEquals(35, host.app.getUser_profile().getBids_left());
        assertTrue(host.app.getMy_auctions().containsKey("102"));
    }

    @Test
    public void pagesKeepContiguousKeysWithTheFirstAuctionInFront() throws Exception {
        // Places in 101 and 104 as well as 102 give three pages.
        host.server.update(101, new JSONObject("{\"placed\":{\"1\":5}}"));
        host.server.update(104, new JSONObject("{\"placed\":{\"1\":100}}"));
        openReserveTab(3);
        // A fresh adapter over the same my_auctions map, with 104 passed as the auction to put in
        // front.
        CollectionReservePageAdapter pages = new CollectionReservePageAdapter(host.app,
                reserve.getChildFragmentManager(), host.app.getMy_auctions(), 104);
        List<Integer> ids = ids(pages);
        assertEquals(Integer.valueOf(104), ids.get(0));
        // Three distinct ids among three pages means no auction got two pages.
        assertEquals(3, new java.util.HashSet<>(ids).size());

        Auction dropped = host.app.getMy_auctions().get(String.valueOf(ids.get(1)));
        // Removing the middle page closes the gap, so the keys stay contiguous from 0.
        pages.removeItem(dropped);
        assertEquals(Arrays.asList(ids.get(0), ids.get(2)), ids(pages));

        // Key 1 inserts and shifts later pages up. Key 3 equals the count and appends. Key 5 is
        // past the new count of 4 and would leave a gap, so it must throw
        // IndexOutOfBoundsException.
        pages.setItem(dropped, 1);
        assertEquals(Arrays.asList(ids.get(0), ids.get(1), ids.get(2)), ids(pages));
        pages.setItem(dropped, 3);
        assertEquals(dropped, ((ReserveFragment) pages.getItem(3)).getAuction());
        try {
            pages.setItem(dropped, 5);
            fail("a gap in the keys was accepted");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
