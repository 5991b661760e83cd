/*
 * Opens the winners list from Settings and checks the first page of five rows. It then fires the
 * swipe-to-refresh listener, which loads a next page of two more rows. A second pull after the
 * last page must keep seven rows and stop the spinner. Rows are built through the adapter's
 * getView, so the checks read the texts the adapter sets.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The winners screen, from Settings, with its next page. */
@RunWith(RobolectricTestRunner.class)
public class WinnersTest {
    @Rule
    public final AppHost host = new AppHost();

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the read does not depend on
        // which rows the list has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a pull on the list does once it passes the trigger distance. */
    private void pull(SwipeRefreshLayout swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The listener is read from the layout's private mListener field by reflection and called
        // directly; idling then runs the work it posted.
        host.idle();
    }

    @Test
    public void listsWinnersAndLoadsTheNextPageOnPull() throws Exception {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.menu_button);
        Settings settings = (Settings) host.next(Settings.class);
        host.click(settings, R.id.settings_winners);
        Winners winners = (Winners) host.next(Winners.class);
        ListView list = (ListView) winners.findViewById(R.id.auction_list);
        // The list gets its adapter only once the first page has arrived.
        host.waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        // A credit auction shows its price, a token auction its winner's tokens.
        assertEquals("Action Camera", row(list, 0, R.id.textViewListAuctionTitle));
        assertEquals("Ana Lima", row(list, 0, R.id.member_name));
        assertEquals("price", row(list, 0, R.id.price_text));
        assertEquals("$2", row(list, 0, R.id.price));
        assertEquals("Blender", row(list, 1, R.id.textViewListAuctionTitle));
        assertEquals("Ben Costa", row(list, 1, R.id.member_name));
        assertEquals("Tokens", row(list, 1, R.id.price_text));
        assertEquals("50", row(list, 1, R.id.price));
        assertEquals(View.INVISIBLE, winners.findViewById(R.id.progressBar).getVisibility());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) winners.findViewById(R.id.swipe_container);
        pull(swipe);
        // The second page appends two rows after the first five, taking the count from 5 to 7.
        host.waitFor(() -> list.getAdapter().getCount() == 7);
        assertFalse(swipe.isRefreshing());
        assertEquals("Drone", row(list, 5, R.id.textViewListAuctionTitle));
        assertEquals("Tea Set", row(list, 6, R.id.textViewListAuctionTitle));

        // The last page's next is null: a pull only stops the spinner.
        pull(swipe);
        // There is nothing new to wait for, so the test settles for a fixed time and then checks
        // that the count stayed at 7.
        host.settle(300);
        assertFalse(swipe.isRefreshing());
        assertEquals(7, list.getAdapter().getCount());
    }
}
