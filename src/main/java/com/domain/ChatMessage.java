/*
 * A member's chat message in an auction, built by Auction.parseChatMessage from the text, the
 * user's displayName, profileFotoLink and facebookId, and an optional date. Its IAuctionMessage
 * methods map straight onto these fields, with the type reported as chatMessage.
 */
package com.domain;

import java.util.Date;

public class ChatMessage implements IAuctionMessage,Comparable{

    private String text;
    private String MemberdisplayName;
    private String MemberprofileFotoLink;
    private String facebook_id;
    /**
     * Null when the source had no date or held the text null.
     */
    private Date date;

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id  = facebook_id;
    }

    public String getMemberdisplayName() {
        return MemberdisplayName;
    }

    public void setMemberdisplayName(String memberdisplayName) {
        MemberdisplayName = memberdisplayName;
    }

    public String getMemberprofileFotoLink() {
        return MemberprofileFotoLink;
    }

    public void setMemberprofileFotoLink(String memberprofileFotoLink) {
        MemberprofileFotoLink = memberprofileFotoLink;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getMemberDisplayName() {
        return MemberdisplayName;
    }

    @Override
    public String getMessageType() {
        return "chatMessage";
    }


    @Override
    public String getMessage() {
        return getText();
    }

    @Override
    public String getProfilePicture() {
        return getMemberprofileFotoLink();
    }

    @Override
    public String facebookId() {
        return facebook_id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Orders by date, earliest first, against any IAuctionMessage, matching AuctioneerMessage so
     * mixed lists sort consistently; both dates must be non-null.
     */
    @Override
    public int compareTo(Object another) {
        return date.compareTo(((IAuctionMessage)another).getDate());
    }
}
