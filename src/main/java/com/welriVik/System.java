/*
 * Holds the state shared across the app: login flag and cookie, user profile, a lazily created
 * Pubnub client, auction maps keyed by String, lists of counted auctions, the Facebook session and
 * the offset between server and device clocks. Getters hand out the stored collections themselves,
 * so callers such as ReserveGeneralFragment change them in place. setPlayingAuctions also asks
 * ClockService to add a clock for each auction that is processing or paused.
 */
package com.welriVik;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.domain.Auction;
import com.domain.Profile;
import com.facebook.Session;
import com.pubnub.api.Pubnub;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide state shared by all screens. Other classes cast getApplicationContext() to this type,
 * so it must be the app's Application class. Inside com.welriVik this name hides
 * java.lang.System, so the JDK class needs its full name there.
 */
public class System extends Application {

    private Pubnub pubnub;
    private boolean logged;
    private Profile user_profile;
    /**
     * The token and credit maps may be set to null through their setters; their getters then put a
     * new empty map in place.
     */
    private HashMap<String, Auction> auction_credit_list = new HashMap<>();
    private HashMap<String, Auction> auction_token_list = new HashMap<>();
    private HashMap<String, Auction> mPlayingAuctions = new HashMap<>();
    private HashMap<String, Auction> my_auctions = new HashMap<>();
    private List<Auction> user_auctions = new ArrayList<>();
    private String cookie = "";
    private long serverTimeDifference = 0;
    /**
     * Auctions counted as new in the reserve list; ReserveGeneralFragment removes each one as its
     * page is shown and displays the list size.
     */
    private List<Auction> reserve_counter = new ArrayList<>();
    private List<Auction> bidding_counter = new ArrayList<>();
    /**
     * Public as well as behind a getter and setter, so it can be read or changed either way.
     */
    public Session active_session;

    public List<Auction> getBidding_counter() {
        return bidding_counter;
    }

    public List<Auction> getReserve_counter() {
        return reserve_counter;
    }

    /**
     * Created on the first call and reused afterwards, so all callers share one client. The
     * secret key stays on the server: the client is given none.
     */
    public Pubnub getPubNub() {
        if (pubnub == null) {
            pubnub = new Pubnub(getResources().getString(R.string.PUBLISH_KEY), getResources().getString(R.string.SUBSCRIBE_KEY), "", getResources().getString(R.string.CIPHER_KEY), false);
            return pubnub;
        } else {
            return pubnub;
        }
    }

    /**
     * A null argument is ignored, keeping the cookie stored before; the cookie starts out empty.
     */
    public void saveCookie(String cookie) {
        if (cookie != null) {
            this.cookie = cookie;
        }
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * Never returns null: a null stored through setUser_profile is replaced by a new empty Profile
     * on the next call.
     */
    public Profile getUser_profile() {
        if (user_profile == null) {
            user_profile = new Profile();
        }
        return user_profile;
    }

    public void setUser_profile(Profile user_profile) {
        this.user_profile = user_profile;
    }

    public List<Auction> getUser_auctions() {
        return user_auctions;
    }

    public void setUser_auctions(List<Auction> user_auctions) {
        this.user_auctions = user_auctions;
    }

    public HashMap<String, Auction> getAuction_token_list() {
        if (auction_token_list == null) {
            auction_token_list = new HashMap<>();
            return auction_token_list;
        } else {
            return auction_token_list;
        }
    }

    public Session getActive_session() {
        return active_session;
    }

    public void setActive_session(Session active_session) {
        this.active_session = active_session;
    }

    public void setAuction_token_list(HashMap<String, Auction> auction_token_list) {
        this.auction_token_list = auction_token_list;
    }

    public HashMap<String, Auction> getAuction_credit_list() {
        if (auction_credit_list == null) {
            auction_credit_list = new HashMap<>();
            return auction_credit_list;
        } else {
            return auction_credit_list;
        }
    }

    public void setAuction_credit_list(HashMap<String, Auction> auction_credit_list) {
        this.auction_credit_list = auction_credit_list;
    }

    /**
     * Unlike the token and credit maps, this map is returned as stored, null included.
     */
    public HashMap<String, Auction> getMy_auctions() {
        return my_auctions;
    }

    public void setMy_auctions(HashMap<String, Auction> my_auctions) {
        this.my_auctions = my_auctions;
    }

    public HashMap<String, Auction> getPlayingAuctions() {
        return mPlayingAuctions;
    }

    /**
     * Replaces the map, then for each auction whose status is "processing" or "pause" sends
     * ClockService an add-clock request with the auction id as a string. Each call sends these for
     * every matching auction, including ones sent on earlier calls; list must not be null and
     * getStatus must not return null.
     */
    public void setPlayingAuctions(HashMap<String, Auction> list) {
        mPlayingAuctions = list;
        for (Auction item : list.values()) {
            if (item.getStatus().equals("processing") || item.getStatus().equals("pause")) {
                Intent intent = new Intent(getApplicationContext(), ClockService.class);
                intent.putExtra("action", ClockService.ADD_CLOCK_FLAG);
                intent.putExtra("auction_id", String.valueOf(item.getAuctionId()));
                startService(intent);
            }
        }
    }

    public long getServerTimeDifference() {
        return serverTimeDifference;
    }

    /**
     * Stores server time minus device time in milliseconds: a serverTime of 1,000,500 read when
     * the device clock shows 1,000,000 gives 500, which added to device time estimates server
     * time. The logged local times come from separate Date objects, so they can differ by a few
     * milliseconds from the one used.
     */
    public void setServerTimeDifference(long serverTime) {
        Log.d("ScheduleAuctions", "Server_time --> " + new Date(serverTime) + " : " + serverTime);
        Log.d("ScheduleAuctions", "new Date() --> " + new Date() + " : " + new Date().getTime());
        this.serverTimeDifference = serverTime - new Date().getTime();
    }
}
