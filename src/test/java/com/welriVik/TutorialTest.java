/*
 * Opens the tutorial from Settings and visits its five pages in a mixed order. For each page it
 * checks that exactly that page's marker has the selected background and that the page shows its
 * title. It then checks that the second page colours the word "Tokens". MARKERS and TITLES are
 * both indexed by page number.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tutorial's five pages and their markers, reached from Settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * One marker view per tutorial page, in page order.
     */
    private static final int[] MARKERS = {R.id.marker_1, R.id.marker_2, R.id.marker_3, R.id.marker_4, R.id.marker_5};
    private static final String[] TITLES = {"Welcome", "Tokens and credits", "Reserve", "Bidding", "Winning"};
    @Rule
    public final AppHost host = new AppHost();

    /** The index of the one selected marker; -1 with none or more than one. */
    private static int selectedMarker(TutorialActivity tutorial) {
        int found = -1;
        for (int i = 0; i < MARKERS.length; i++) {
            if (shadowOf(tutorial.findViewById(MARKERS[i]).getBackground()).getCreatedFromResId() == R.drawable.tab_selected) {
                // The first match stores its index; a second match sets found to -2, and later
                // matches keep it at -2 because found is no longer -1.
                found = found == -1 ? i : -2;
            }
        }
        // Maps -2 to -1, so no selected marker and several selected markers both give -1.
        return found < 0 ? -1 : found;
    }

    @Test
    public void pagingMovesTheSelectedMarker() {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.menu_button);
        host.click(host.next(Settings.class), R.id.settings_tutorial);
        TutorialActivity tutorial = (TutorialActivity) host.next(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id._pager);

        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, selectedMarker(tutorial));
        // The order jumps forward, back and to both ends, so a marker left selected from an
        // earlier page would be caught.
        for (int page : new int[]{1, 4, 2, 3, 0}) {
            pager.setCurrentItem(page);
            host.idle();
            assertEquals(page, selectedMarker(tutorial));
            ViewGroup shown = (ViewGroup) ((TutorialFragment) pager.getAdapter().instantiateItem(pager, page)).getView();
            // Child 1 of the page's root view holds the title.
            assertEquals(TITLES[page], ((TextView) shown.getChildAt(1)).getText().toString());
        }

        // The second page colours the word "Tokens" in its first line.
        Spanned first = (Spanned) ((TextView) ((TutorialFragment) pager.getAdapter().instantiateItem(pager, 1))
                .getView().findViewById(R.id.tutorial_text_1)).getText();
        // Takes the first colour span in the line; the index throws if the line has none.
        ForegroundColorSpan colour = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals("Tokens", first.subSequence(first.getSpanStart(colour), first.getSpanEnd(colour)).toString());
    }
}
