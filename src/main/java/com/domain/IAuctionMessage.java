/*
 * Common read-only view of chat and auctioneer messages, letting one list hold both.
 */
package com.domain;

import java.util.Date;

public interface IAuctionMessage {
    public Date getDate();
    public String getMemberDisplayName();
    public String getMessageType();
    public String getMessage();
    public String getProfilePicture();
    public String facebookId();

}
