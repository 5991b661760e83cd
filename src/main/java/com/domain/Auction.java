/*
 * Models one auction and converts the server's JSON into auctions, chat messages and auctioneer
 * messages. parseAuctions splits a response into credit and token auctions keyed by id, or into a
 * list of finished auctions. It builds each one through the JSON constructor, which hands the
 * object to updateData, and on the way stores the page's next link in static fields shared by
 * every instance. updateData copies values key by key, so most fields survive a partial update,
 * while a few dates, the won price and the item are reset. parseDate tries a fixed list of formats
 * and serves updateData and both message parsers for timestamps.
 */
package com.domain;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auction {
    private String resource_uri;
    private int auctionId;
    private int placed;
    private int minimum_precap;
    private int precap_bids;
    private double price;
    private int threshold3;
    private int threshold2;
    private int threshold1;
    private String status;
    private Date send_time;
    private Date start_time;
    private Date start_date;
    private double won_price;
    private Date won_date;
    private int timeleft;
    private Item item;
    private boolean mine;
    private String lastClaimer;
    private int finish_time;
    private int completion;
    private int bidding_time;
    private int bidders;
    private int bidNumber;
    private int bid_amount;
    private String bid_type;
    private String text;
    private Date date;
    private Member winner;
    private int saved_time;
    private int priority;
    /**
     * Filled by updateData with the same Category objects it adds to the item's own list.
     */
    private ArrayList<Category> categories;
    /**
     * Shared by all instances and set by parseAuctions from the response's meta.next: responses
     * with a finished array update the finished link, and all others update this one.
     */
    private static String next_auctions_url;
    private static String next_finished_auctions_url;

    /**
     * Starts empty in both constructors; the shared interface lets chat and auctioneer messages
     * sit in one list.
     */
    private ArrayList<IAuctionMessage> messages;

    public ArrayList<IAuctionMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<IAuctionMessage> messages) {
        this.messages = messages;
    }

    public int getPlaced() {
        return placed;
    }

    public void setPlaced(int placed) {
        this.placed = placed;
    }


    /**
     * Blank auction for filling through setters; both lists start empty, so callers can add to
     * them without null checks.
     */
    public Auction() {
        categories = new ArrayList<Category>();
        messages = new ArrayList<IAuctionMessage>();
        price = 0;
    }

    /**
     * The lists must exist before updateData runs, because it appends parsed categories to
     * getCategories(). Throws JSONException when, for example, id, status or a required item key
     * is missing.
     */
    public Auction(JSONObject jsonAuction) throws JSONException, ParseException {
        categories = new ArrayList<Category>();
        messages = new ArrayList<IAuctionMessage>();

        updateData(jsonAuction);
    }

    public static String getNext_finished_auctions_url() {
        return next_finished_auctions_url;
    }

    public static void setNext_finished_auctions_url(String next_finished_auctions_url) {
        Auction.next_finished_auctions_url = next_finished_auctions_url;
    }

    public static void setNext_auctions_url(String next_auctions_url) {
        Auction.next_auctions_url = next_auctions_url;
    }

    public static Object getNext_auctions_url() {
        return next_auctions_url;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getWon_price() {
        return won_price;
    }

    public void setWon_price(double won_price) {
        this.won_price = won_price;
    }

    public Date getWon_date() {
        return won_date;
    }

    public void setWon_date(Date won_date) {
        this.won_date = won_date;
    }

    public int getThreshold3() {
        return threshold3;
    }

    public void setThreshold3(int threshold3) {
        this.threshold3 = threshold3;
    }

    public int getThreshold2() {
        return threshold2;
    }

    public void setThreshold2(int threshold2) {
        this.threshold2 = threshold2;
    }

    public int getThreshold1() {
        return threshold1;
    }

    public void setThreshold1(int threshold1) {
        this.threshold1 = threshold1;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSend_time() {
        return send_time;
    }

    public void setSend_time(Date send_time) {
        this.send_time = send_time;
    }

    public int getTimeleft() {
        return timeleft;
    }

    public void setTimeleft(int timeleft) {
        this.timeleft = timeleft;
    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public int getSaved_time() {
        return saved_time;
    }

    public void setSaved_time(int saved_time) {
        this.saved_time = saved_time;
    }

    public String getResource_uri() {
        return resource_uri;
    }

    public void setResource_uri(String resource_uri) {
        this.resource_uri = resource_uri;
    }

    public int getPrecap_bids() {
        return precap_bids;
    }

    public void setPrecap_bids(int precap_bids) {
        this.precap_bids = precap_bids;
    }

    public int getMinimum_precap() {
        return minimum_precap;
    }

    public void setMinimum_precap(int minimum_precap) {
        this.minimum_precap = minimum_precap;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(int finish_time) {
        this.finish_time = finish_time;
    }

    public int getCompletion() {
        return completion;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public int getBidding_time() {
        return bidding_time;
    }

    public void setBidding_time(int bidding_time) {
        this.bidding_time = bidding_time;
    }

    public int getBidders() {
        return bidders;
    }

    public void setBidders(int bidders) {
        this.bidders = bidders;
    }

    public String getBid_type() {
        return bid_type;
    }

    public void setBid_type(String bid_type) {
        this.bid_type = bid_type;
    }

    public int getBid_amount() {
        return bid_amount;
    }

    public void setBid_amount(int bid_amount) {
        this.bid_amount = bid_amount;
    }

    public int getBidNumber() {
        return bidNumber;
    }

    public void setBidNumber(int bidNumber) {
        this.bidNumber = bidNumber;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }


    public Member getWinner() {
        return winner;
    }

    public void setWinner(Member winner) {
        this.winner = winner;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public String getLastClaimer() {
        return lastClaimer;
    }

    public void setLastClaimer(String lastClaimer) {
        this.lastClaimer = lastClaimer;
    }


    /**
     * Returns a raw Pair, so callers must cast its halves. When at least one finished auction was
     * parsed, first is an ArrayList of them and second is null. Otherwise first and second are
     * HashMaps of credit and token auctions keyed by the id as a string, where a repeated id keeps
     * the last entry. A response with nothing readable gives two empty maps.
     */
    public static Pair parseAuctions(JSONObject response) {

        HashMap<String, Auction> for_credits = new HashMap<String, Auction>();
        HashMap<String, Auction> for_tokens = new HashMap<String, Auction>();
        ArrayList<Auction> finished = new ArrayList<Auction>();

        // These start as empty arrays so a missing section just contributes no entries to the
        // loops below.
        JSONArray credits_auctions_availables = new JSONArray();
        JSONArray tokens_auctions_availables = new JSONArray();
        JSONArray finished_auctions = new JSONArray();
        Pair output = null;
        try {

            // The structured shape is an auctions object with optional credit.available,
            // token.available and finished arrays, plus meta.next. If auctions is an array
            // instead, getJSONObject throws and the catch reads that array as the credit auctions.
            try {
                JSONObject auctions = response.getJSONObject("auctions");
                if (auctions.has("credit")) {
                    JSONObject credits_auctions = auctions.getJSONObject("credit");
                    credits_auctions_availables = credits_auctions.getJSONArray("available");
                }
                if (auctions.has("token")) {
                    JSONObject tokens_auctions = auctions.getJSONObject("token");
                    tokens_auctions_availables = tokens_auctions.getJSONArray("available");
                }
                // Whether finished is present decides which static next link is updated; meta.next
                // is required on both branches.
                if (auctions.has("finished")) {
                    finished_auctions = auctions.getJSONArray("finished");
                    JSONObject meta = response.getJSONObject("meta");
                    Auction.setNext_finished_auctions_url(meta.getString("next"));
                } else {
                    JSONObject meta = response.getJSONObject("meta");
                    Auction.setNext_auctions_url(meta.getString("next"));
                }
            } catch (JSONException e) {
                // Also reached when a nested key such as meta.next or credit.available is missing.
                // In that case auctions is an object, so this call throws too, the outer catch
                // skips every loop and empty maps are returned.
                credits_auctions_availables = response.getJSONArray("auctions");
            }

            // The per-entry catch skips an auction whose parsing throws JSONException, such as one
            // lacking a required key, so one bad entry does not lose the rest.
            for (int i = 0; i < credits_auctions_availables.length(); i++) try {
                JSONObject JsonAuction = credits_auctions_availables.getJSONObject(i);
                Auction credit_auction = new Auction(JsonAuction);
                for_credits.put(credit_auction.getAuctionId() + "", credit_auction);
            } catch (JSONException e) {
            }
            for (int i = 0; i < tokens_auctions_availables.length(); i++) try {
                JSONObject JsonAuction = tokens_auctions_availables.getJSONObject(i);
                Auction token_auction = new Auction(JsonAuction);
                for_tokens.put(token_auction.getAuctionId() + "", token_auction);
            } catch (JSONException e) {
            }
            // Finished auctions keep response order in a list instead of a map.
            for (int i = 0; i < finished_auctions.length(); i++) try {
                JSONObject JsonAuction = finished_auctions.getJSONObject(i);
                Auction finished_auction = new Auction(JsonAuction);
                finished.add(finished_auction);
            } catch (JSONException e) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Finished results take precedence: if any finished auction parsed, credit and token
        // auctions from the same response are not returned. An empty finished array falls through
        // to the maps.
        if (finished.size() > 0) output = Pair.create(finished, null);
        else output = Pair.create(for_credits, for_tokens);
        return output;
    }

    /**
     * Tries the formats in order and returns the first successful parse, or null when none
     * matches; every failed attempt prints a stack trace. For example, text shaped like
     * yyyy-MM-dd'T'HH:mm:ss fails the first pattern, which wants a day and a month name, and the
     * second, which wants a slash after the month, and is then read by the third.
     */
    public static Date parseDate(String dateToParse) {
        Date d = null;
        // New formats are built on every call, so concurrent callers never share a
        // SimpleDateFormat instance.
        List<SimpleDateFormat> formatsList = new ArrayList<SimpleDateFormat>();

        // Month names follow the default locale, and the zone comes from the offset written in the
        // text.
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");
        formatsList.add(format);
        format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        // getAvailableIDs(0) lists zones whose raw offset is zero. The first of them is used so
        // that these patterns, which carry no offset, are not read in the device's default zone.
        format.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
        formatsList.add(format);
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
        formatsList.add(format);
        // Locale.US fixes English month names; the applied pattern replaces the instance's default
        // medium layout.
        format = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.US);
        format.applyLocalizedPattern("dd MMM yyyy HH:mm:ss Z");
        formatsList.add(format);
        format = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.US);
        // The pattern has no year, so parsed dates land in 1970.
        format.applyLocalizedPattern("MMMM dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
        formatsList.add(format);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
        formatsList.add(format);

        for (SimpleDateFormat f : formatsList) {
            try {
                // parse throws instead of returning null on failure, so d stays null until a
                // format matches. It also ignores text after a match, so list order decides the
                // winner when several formats fit.
                d = f.parse(dateToParse);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                break;
            }
        }
        return d;
    }


    /**
     * Returns null when text, user or any of the user's displayName, profileFotoLink and
     * facebookId keys is missing; only date is optional.
     */
    public static ChatMessage parseChatMessage(JSONObject Json_chatMessage) {

        ChatMessage auction_chatMessage = new ChatMessage();
        try {

            JSONObject juser = Json_chatMessage.getJSONObject("user");
            auction_chatMessage.setText(Json_chatMessage.getString("text"));

            auction_chatMessage.setMemberdisplayName(juser.getString("displayName"));
            auction_chatMessage.setMemberprofileFotoLink(juser.getString("profileFotoLink"));
            auction_chatMessage.setFacebook_id(juser.getString("facebookId"));
            // getString turns a JSON null into the text null, so this check treats an explicit
            // null like an absent date.
            if (Json_chatMessage.has("date") && !Json_chatMessage.getString("date").equals("null")) {
                auction_chatMessage.setDate(parseDate(Json_chatMessage.getString("date")));
            } else {
                auction_chatMessage.setDate(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            auction_chatMessage = null;
        }
        return auction_chatMessage;
    }


    /**
     * Accepts two shapes: a flat message with text at the top level, or a wrapper whose
     * auctioneerMessages array supplies text, user and date. Either way the id comes from the
     * outer object, with auctionId preferred over id. An object with neither key gives an empty
     * message with every field null, while a missing required key or an empty array gives null.
     */
    public static AuctioneerMessage parseAuctioneerMessage(JSONObject Json_auctioneerMessage) {
        AuctioneerMessage auctioneer_message = new AuctioneerMessage();
        try {
            if (Json_auctioneerMessage.has("text")) {

                auctioneer_message.setText(Json_auctioneerMessage.getString("text"));
                // user is optional, but when present both facebookId and displayName are required.
                if (Json_auctioneerMessage.has("user")) {
                    JSONObject user = Json_auctioneerMessage.getJSONObject("user");
                    auctioneer_message.setUser_facebook_id(user.getString("facebookId"));
                    auctioneer_message.setUser_display_name(user.getString("displayName"));

                }
                if (Json_auctioneerMessage.has("auctionId")) {
                    auctioneer_message.setId(Json_auctioneerMessage.getString("auctionId"));
                } else if (Json_auctioneerMessage.has("id")) {
                    auctioneer_message.setId(Json_auctioneerMessage.getString("id"));
                }

                if (Json_auctioneerMessage.has("date") && !Json_auctioneerMessage.getString("date").equals("null")) {
                    auctioneer_message.setDate(parseDate(Json_auctioneerMessage.getString("date")));
                } else {
                    auctioneer_message.setDate(null);
                }
            } else if (Json_auctioneerMessage.has("auctioneerMessages")) {
                // Only the first element is read; any later messages in the array are ignored.
                JSONObject msg = Json_auctioneerMessage.getJSONArray("auctioneerMessages").getJSONObject(0);
                auctioneer_message.setText(msg.getString("text"));

                if (msg.has("user")) {
                    JSONObject user = msg.getJSONObject("user");
                    auctioneer_message.setUser_facebook_id(user.getString("facebookId"));
                    auctioneer_message.setUser_display_name(user.getString("displayName"));

                }
                if (Json_auctioneerMessage.has("auctionId")) {
                    auctioneer_message.setId(Json_auctioneerMessage.getString("auctionId"));
                } else if (Json_auctioneerMessage.has("id")) {
                    auctioneer_message.setId(Json_auctioneerMessage.getString("id"));
                }


                if (msg.has("date") && !msg.getString("date").equals("null")) {
                    auctioneer_message.setDate(parseDate(msg.getString("date")));
                } else {
                    auctioneer_message.setDate(null);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            auctioneer_message = null;
        }
        return auctioneer_message;
    }


    /**
     * Copies only the keys present, so calling it again with a partial object keeps earlier values
     * for absent keys. The exceptions are send_time, start_date, won_date and won_price, which are
     * reset when absent, and the item, which is rebuilt on each call. id and status are required,
     * and getInt also accepts a numeric string such as "42".
     */
    public void updateData(JSONObject jsonAuction) throws JSONException, ParseException {
        setAuctionId(jsonAuction.getInt("id"));
        setStatus(jsonAuction.getString("status"));
        // get() returns JSONObject.NULL for a JSON null, and NULL.equals(null) is true, so
        // explicit nulls are skipped. Otherwise the value is cut to its integer part: 42.9 gives
        // 42; -3.5 gives -3.
        if (jsonAuction.has("timeleft") && !jsonAuction.get("timeleft").equals(null))
            setTimeleft((int) jsonAuction.getDouble("timeleft"));
        // Optional keys are copied only when present, yet getInt and getBoolean still throw
        // JSONException on a JSON null or an unconvertible value. That stops the update with the
        // earlier fields already changed.
        if (jsonAuction.has("lastClaimer")) setLastClaimer(jsonAuction.getString("lastClaimer"));
        if (jsonAuction.has("bidders")) setBidders(jsonAuction.getInt("bidders"));
        if (jsonAuction.has("bidNumber")) setBidNumber(jsonAuction.getInt("bidNumber"));
        if (jsonAuction.has("completion")) setCompletion(jsonAuction.getInt("completion"));
        if (jsonAuction.has("bid_amount")) setBid_amount(jsonAuction.getInt("bid_amount"));
        if (jsonAuction.has("bid_type")) setBid_type(jsonAuction.getString("bid_type"));
        // When both spellings are present, bidType is applied last and wins.
        if (jsonAuction.has("bidType")) setBid_type(jsonAuction.getString("bidType"));
        if (jsonAuction.has("bidding_time")) setBidding_time(jsonAuction.getInt("bidding_time"));
        if (jsonAuction.has("finish_time")) setFinish_time(jsonAuction.getInt("finish_time"));
        if (jsonAuction.has("mine")) setMine(jsonAuction.getBoolean("mine"));
        if (jsonAuction.has("minimum_precap"))
            setMinimum_precap(jsonAuction.getInt("minimum_precap"));
        // bidPrice fills the same minimum_precap field and overrides minimum_precap when both keys
        // exist.
        if (jsonAuction.has("bidPrice")) setMinimum_precap(jsonAuction.getInt("bidPrice"));
        if (jsonAuction.has("resource_uri"))
            setResource_uri(jsonAuction.getString("resource_uri"));
        if (jsonAuction.has("placed"))
            setPlaced(jsonAuction.getInt("placed"));
        // getString also accepts a JSON number, so price may arrive as a number or as a numeric
        // string. A JSON null keeps the old price.
        if (jsonAuction.has("price") && !jsonAuction.get("price").equals(null))
            setPrice(Double.parseDouble(jsonAuction.getString("price")));
        if (jsonAuction.has("priority"))
            setPriority(jsonAuction.getInt("priority"));
        if (jsonAuction.has("precap_bids"))
            setPrecap_bids(jsonAuction.getInt("precap_bids"));
        // Unlike most fields, send_time is cleared when absent or JSON null.
        if (jsonAuction.has("send_time") && !jsonAuction.get("send_time").equals(null)) {
            setSend_time(parseDate(jsonAuction.getString("send_time")));
        } else {
            setSend_time(null);
        }
        // There is no JSON-null check here: a null arrives as the text null, which no format
        // parses, so start_date becomes null after printed stack traces. won_date below behaves
        // the same way.
        if (jsonAuction.has("start_date")) {
            setStart_date(parseDate(jsonAuction.getString("start_date")));
        } else {
            setStart_date(null);
        }
        if (jsonAuction.has("won_date"))
            setWon_date(parseDate(jsonAuction.getString("won_date")));
        else setWon_date(null);
        if (jsonAuction.has("won_price") && !jsonAuction.get("won_price").equals(null))
            setWon_price(jsonAuction.getDouble("won_price"));
        else setWon_price(0);

        if (jsonAuction.has("threshold1")) setThreshold1(jsonAuction.getInt("threshold1"));

        if (jsonAuction.has("threshold2")) setThreshold2(jsonAuction.getInt("threshold2"));

        if (jsonAuction.has("threshold3")) setThreshold3(jsonAuction.getInt("threshold3"));


        // A fresh Item is built on each call, so its categories start empty; it replaces the old
        // item only once parsing reaches setItem.
        Item auction_item = new Item();
        // Two source shapes are accepted: a nested item object with snake_case keys, or flat
        // itemName, itemDescription, itemImage and retailPrice keys on the auction. In both, every
        // key except the image is required.
        if (jsonAuction.has("item")) {
            JSONObject Json_item = jsonAuction.getJSONObject("item");


            auction_item.setRetail_price(Json_item.getDouble("retail_price"));
            // A missing image or the text null falls back to a fixed default image address.
            if (Json_item.has("itemImage") && !Json_item.getString("itemImage").equals("null")) {
                auction_item.setItemImage(Json_item.getString("itemImage"));
            } else {
                auction_item.setItemImage("https://app.auctionhouse.example");
            }
            auction_item.setSpecification(Json_item.getString("specification"));
            auction_item.setName(Json_item.getString("name"));
            auction_item.setSlug(Json_item.getString("slug"));
            auction_item.setDescription(Json_item.getString("description"));

        } else {
            auction_item.setName(jsonAuction.getString("itemName"));
            auction_item.setDescription(jsonAuction.getString("itemDescription"));
            if (jsonAuction.has("itemImage") && !jsonAuction.getString("itemImage").equals("null")) {
                auction_item.setItemImage(jsonAuction.getString("itemImage"));
            } else {
                auction_item.setItemImage("https://app.auctionhouse.example");
            }
            auction_item.setRetail_price(jsonAuction.getDouble("retailPrice"));
        }

        JSONArray Json_categories = null;
        if (jsonAuction.has("categories"))
            Json_categories = jsonAuction.getJSONArray("categories");

        if (Json_categories != null) {

            // Each category goes into both the new item's list and this auction's list. The
            // auction's list is not cleared first, so repeated updates accumulate entries.
            for (int j = 0; j < Json_categories.length(); j++) {
                JSONObject Json_category = Json_categories.getJSONObject(j);
                Category auction_category = new Category();
                auction_category.setDescription(Json_category.getString("description"));
                auction_category.setName(Json_category.getString("name"));
                auction_item.getCategories().add(auction_category);
                getCategories().add(auction_category);
            }

        }
        setItem(auction_item);

        // A missing or null winner leaves any earlier winner in place; a present winner needs all
        // six keys read below.
        if (jsonAuction.has("winner") && !jsonAuction.get("winner").equals(null)) {
            JSONObject jwinner = jsonAuction.getJSONObject("winner");
            Member winner = new Member();
            winner.setImage_thumb(jwinner.getString("image_thumb"));
            winner.setDisplay_name(jwinner.getString("display_name"));
            winner.setFacebook_profile_url(jwinner.getString("facebook_profile_url"));
            winner.setWon_auctions(jwinner.getInt("won_auctions"));
            winner.setFacebook_id(jwinner.getString("facebook_id"));
            winner.setTokens_left(jwinner.getInt("tokens_left"));
            setWinner(winner);
        }

    }

    /**
     * Identity is the auction id alone, so list lookups such as contains or indexOf match an
     * auction with the same id even when its other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Auction && ((Auction) o).getAuctionId() == auctionId;
    }


}
