/*
 * Tests the category filter screen reached from the auctions tab's menu through Settings. open()
 * walks from Home through Settings to ActivityCategories. cell(), name() and ticked() read the
 * table's one row, and kept() reads the set stored under "categories_filters". Each test taps a
 * cell, checks its tick and the stored set, goes back, and then waits for the auction lists to be
 * reloaded under the new filter.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Categories, from Settings; the filter is kept and used by the next auction list call. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    @Rule
    public final AppHost host = new AppHost();

    private ActivityCategories open(HomeActivity home) {
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.menu_button);
        Settings settings = (Settings) host.next(Settings.class);
        host.click(settings, R.id.settings_categories);
        ActivityCategories categories = (ActivityCategories) host.next(ActivityCategories.class);
        TableLayout table = (TableLayout) categories.findViewById(R.id.table_categories);
        // The wait ends only when the table holds one row with exactly two cells, so callers may
        // index cells 0 and 1 without checking.
        host.waitFor(() -> table.getChildCount() == 1 && ((TableRow) table.getChildAt(0)).getChildCount() == 2);
        return categories;
    }

    private static View cell(ActivityCategories categories, int i) {
        return ((TableRow) ((TableLayout) categories.findViewById(R.id.table_categories)).getChildAt(0)).getChildAt(i);
    }

    private static boolean ticked(View cell) {
        // A cell counts as ticked only when its image was created from cb_circle_check; any other
        // drawable reads false.
        return shadowOf(((ImageView) cell.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() == R.drawable.cb_circle_check;
    }

    private Set<String> kept() {
        // Returns null when nothing was ever stored, so asserting an empty set after unticking
        // tells a cleared filter apart from a missing one.
        return host.app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getStringSet("categories_filters", null);
    }

    private void back(ActivityCategories categories) {
        categories.onBackPressed();
        host.finish(categories);
    }

    private static String name(View cell) {
        // The name is the first child of the cell's third child, so a change to the cell layout
        // moves it.
        return ((TextView) ((ViewGroup) ((ViewGroup) cell).getChildAt(2)).getChildAt(0)).getText().toString();
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void tickedCategoryFiltersTheAuctionsAfterBack() {
        HomeActivity home = host.signIn("token-ana");
        assertEquals(set("104", "105"), host.app.getAuction_token_list().keySet());
        ActivityCategories categories = open(home);
        View electronics = cell(categories, 0);
        assertEquals("Electronics", name(electronics));
        assertEquals("Home", name(cell(categories, 1)));
        assertFalse(ticked(electronics));

        electronics.performClick();
        assertTrue(ticked(electronics));
        // Ticking Electronics stores its id "1" as the whole filter.
        assertEquals(set("1"), kept());

        back(categories);
        // With only category 1 kept, the token list narrows from 104 and 105 to 106, and the
        // credit list becomes 101 and 107.
        host.waitFor(() -> host.app.getAuction_token_list().keySet().equals(set("106")));
        assertEquals(set("101", "107"), host.app.getAuction_credit_list().keySet());
    }

    @Test
    public void keptFilterIsReadBackAndUntickingClearsIt() {
        // Left by an earlier run: Home, and a category the server no longer lists.
        host.app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putStringSet("categories_filters", set("2", "9")).commit();
        HomeActivity home = host.signIn("token-ana");
        assertEquals(set("104", "105", "108"), host.app.getAuction_token_list().keySet());
        assertEquals(set("103"), host.app.getAuction_credit_list().keySet());

        ActivityCategories categories = open(home);
        View homeCell = cell(categories, 1);
        assertFalse(ticked(cell(categories, 0)));
        // The stored "2" ticks Home, while "9" matches no listed cell and ticks nothing.
        assertTrue(ticked(homeCell));

        homeCell.performClick();
        assertFalse(ticked(homeCell));
        // The whole set is emptied, so the unmatched "9" is dropped along with Home.
        assertEquals(set(), kept());

        back(categories);
        // With no filter, 108 leaves the token list and 101 joins the credit list beside 103.
        host.waitFor(() -> host.app.getAuction_token_list().keySet().equals(set("104", "105")));
        assertEquals(set("101", "103"), host.app.getAuction_credit_list().keySet());
    }
}
