/*
 * Plain JUnit tests, with no Robolectric runner, of the static parsing and update methods of
 * com.domain.Auction. auction builds a minimal precap auction with a nested item, and of packs
 * values into a JSONArray. parseAuctions keeps its next-page URLs in static fields that outlive
 * each call, so the order of the parse calls inside the first test matters to its URL assertions.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.domain.Auction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** The plain rules of com.domain.Auction that the auctions tab and the live lists rest on. */
public class AuctionRulesTest {

    /**
     * Builds the nested item form with a null itemImage and an empty specification. Callers chain
     * further put calls on the returned object to add or override fields.
     */
    private static JSONObject auction(int id, String type) throws Exception {
        return new JSONObject().put("id", id).put("status", "precap").put("bid_type", type).put("minimum_precap", 5)
                .put("item", new JSONObject().put("name", "Item " + id).put("description", "About " + id)
                        .put("retail_price", 10.5).put("itemImage", JSONObject.NULL).put("specification", "")
                        .put("slug", "item-" + id));
    }

    /**
     * JSONArray.put appends, so the array keeps the argument order that later index-based
     * assertions rely on.
     */
    private static JSONArray of(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parseAuctionsReadsEachResponseShape() throws Exception {
        // The live shape nests credit and token lists under auctions, each with an available
        // array. Credit auctions land in the first map and token auctions in the second, keyed by
        // id as a string. Auction 2, whose price is JSON null, still parses.
        JSONObject live = new JSONObject().put("auctions", new JSONObject()
                .put("credit", new JSONObject().put("available", of(auction(1, "bid"), auction(2, "bid").put("price", JSONObject.NULL))))
                .put("token", new JSONObject().put("available", of(auction(3, "token")))))
                .put("meta", new JSONObject().put("next", "/api/v1/auction/?offset=5"));
        Pair lists = Auction.parseAuctions(live);
        assertEquals(Set.of("1", "2"), ((HashMap<String, Auction>) lists.first).keySet());
        assertEquals("Item 3", ((HashMap<String, Auction>) lists.second).get("3").getItem().getName());
        // meta.next from the live shape is kept as the next page of available auctions.
        assertEquals("/api/v1/auction/?offset=5", Auction.getNext_auctions_url());

        // The finished shape yields a list in first, in array order whatever the bid type, so
        // index 1 is auction 8. second is null here rather than an empty map.
        JSONObject finished = new JSONObject().put("auctions", new JSONObject().put("finished", of(auction(7, "bid"), auction(8, "token"))))
                .put("meta", new JSONObject().put("next", "/finished?offset=5"));
        Pair done = Auction.parseAuctions(finished);
        assertEquals(8, ((List<Auction>) done.first).get(1).getAuctionId());
        assertNull(done.second);
        assertEquals("/finished?offset=5", Auction.getNext_finished_auctions_url());
        // Reading the live URL again shows that parsing finished auctions changes only the
        // finished URL.
        assertEquals("/api/v1/auction/?offset=5", Auction.getNext_auctions_url());

        // A plain array goes to the first map; an entry without its item is skipped.
        JSONObject plain = new JSONObject().put("auctions", of(auction(4, "token"), new JSONObject().put("id", 5).put("status", "precap"), auction(6, "bid")));
        // A plain array goes wholly into the first map, so token auction 4 sits there too. Entry 5
        // has no item and is dropped, and second comes back as an empty map, not null.
        Pair mine = Auction.parseAuctions(plain);
        assertEquals(Set.of("4", "6"), ((HashMap<String, Auction>) mine.first).keySet());
        assertTrue(((HashMap<String, Auction>) mine.second).isEmpty());
    }

    @Test
    public void updateDataReadsANestedOrAFlatItem() throws Exception {
        // The constructor reads the nested form. timeleft 42.9 comes back as 42, the string price
        // "0.35" as the double 0.35, and the null itemImage as the base URL asserted below.
        Auction a = new Auction(auction(9, "token").put("timeleft", 42.9).put("price", "0.35").put("completion", 40)
                .put("categories", of(new JSONObject().put("name", "Home").put("description", "House"))));
        assertEquals("Item 9", a.getItem().getName());
        assertEquals("About 9", a.getItem().getDescription());
        assertEquals(10.5, a.getItem().getRetail_price(), 0);
        assertEquals("https://app.auctionhouse.example", a.getItem().getItemImage());
        assertEquals(42, a.getTimeleft());
        assertEquals(0.35, a.getPrice(), 0);
        assertEquals("Home", a.getCategories().get(0).getName());

        // The flat form, as the live messages carry it; fields it lacks keep their values.
        a.updateData(new JSONObject().put("id", 9).put("status", "waiting").put("itemName", "Lamp")
                .put("itemDescription", "Bright").put("retailPrice", 29).put("itemImage", "http://x/lamp.png"));
        // The flat keys itemName, itemDescription, retailPrice and itemImage overwrite the nested
        // item's fields. completion 40 and bid_type token stay, because the flat message lacks
        // them.
        assertEquals("Lamp", a.getItem().getName());
        assertEquals("Bright", a.getItem().getDescription());
        assertEquals(29, a.getItem().getRetail_price(), 0);
        assertEquals("http://x/lamp.png", a.getItem().getItemImage());
        assertEquals("waiting", a.getStatus());
        assertEquals(40, a.getCompletion());
        assertEquals("token", a.getBid_type());

        // A winner's Facebook id runs beyond the int range.
        a.updateData(auction(9, "token").put("winner", new JSONObject()
                .put("image_thumb", "ana.png").put("display_name", "Ana Lima").put("facebook_profile_url", "https://www.facebook.com/1")
                .put("won_auctions", 1).put("facebook_id", 100001234567890L).put("tokens_left", 50)));
        // 100001234567890 is far above Integer.MAX_VALUE (2147483647), yet every digit survives
        // because the id is kept as a string.
        assertEquals("100001234567890", a.getWinner().getFacebook_id());
    }

    @Test
    public void parseDateReadsEachFormat() {
        long jan1 = 1735754400000L; // 2025-01-01 18:00:00 UTC
        // Four patterns, with or without an offset, two- or four-digit year, with a space or a T,
        // all give the same instant. Without an offset the time is read as UTC here.
        assertEquals(jan1, Auction.parseDate("01 Jan 2025 18:00:00 +0000").getTime());
        assertEquals(jan1, Auction.parseDate("01/01/25 18:00:00").getTime());
        assertEquals(jan1, Auction.parseDate("2025-01-01T18:00:00").getTime());
        assertEquals(jan1, Auction.parseDate("2025-01-01 18:00:00").getTime());
        // Month and day only: the year is 1970.
        assertEquals(4 * 86400000L + 10 * 3600000L + 30 * 60000L, Auction.parseDate("January 05 10:30").getTime());
        // The month-and-day form counts from the epoch year: day 5 is 4 whole days in, so
        // 4×86400000 + 10×3600000 + 30×60000 = 383400000 ms. Text that fits no pattern gives null
        // rather than an exception.
        assertNull(Auction.parseDate("soon"));
    }
}
