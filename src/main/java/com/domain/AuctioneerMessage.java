/*
 * An auctioneer message for the auction message list, built by Auction.parseAuctioneerMessage.
 * Through IAuctionMessage it always reports the name and type Auctioneer, with an empty picture
 * and Facebook id. A parsed user's id and name stay reachable only through its own getters.
 */
package com.domain;

import java.util.Date;

public class AuctioneerMessage implements IAuctionMessage,Comparable{
    private String text;
    private String user_facebook_id;
    private String user_display_name;
    private String id;

    private Date date;

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getMemberDisplayName() {
        return "Auctioneer";
    }

    @Override
    public String getMessageType() {
        return "Auctioneer";
    }

    @Override
    public String getMessage() {
        return getText();
    }

    @Override
    public String getProfilePicture() {
        return "";
    }

    @Override
    public String facebookId() {
        return "";
    }

    public void setDate(Date date) {
        this.date = date;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUser_display_name() {
        return user_display_name;
    }

    public void setUser_display_name(String user_display_name) {
        this.user_display_name = user_display_name;
    }

    public String getUser_facebook_id() {
        return user_facebook_id;
    }

    public void setUser_facebook_id(String user_facebook_id) {
        this.user_facebook_id = user_facebook_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Orders by date, earliest first, against any IAuctionMessage, so auctioneer and chat messages
     * sort into one timeline; both dates must be set.
     */
    @Override
    public int compareTo(Object another) {
        return date.compareTo(((IAuctionMessage)another).getDate());
    }
}
