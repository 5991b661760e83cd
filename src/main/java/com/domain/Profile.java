/*
 * Carries a smaller view of a member's profile that can be passed between Android components as a
 * Parcelable. writeToParcel flattens nine fields in a fixed order, and CREATOR.createFromParcel
 * reads them back in that same order into a fresh instance, so the two sequences must change
 * together. date_of_birth, facebook_profile_url and facebook_name are not written, so they come
 * back null after a round trip through a Parcel.
 */
package com.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable
{
    private String date_of_birth;
    private String display_name;
    private int actual_auctions;
    private int won_auctions;
    private int tokens_left;
    private int bids_left;
    private int id;
    private String image;
    private String access_token;
    private String facebook_id;
    private String facebook_profile_url;
    private String facebook_name;

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public int getId ()
    {
        return id;
    }

    public void setId (int id)
    {
        this.id = id;
    }

    public String getDisplay_name()
    {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getActual_auctions() {
        return actual_auctions;
    }

    public void setActual_auctions(int actual_auctions) {
        this.actual_auctions = actual_auctions;
    }

    public int getWon_auctions() {
        return won_auctions;
    }

    public void setWon_auctions(int won_auctions) {
        this.won_auctions = won_auctions;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTokens_left() {
        return tokens_left;
    }

    /**
     * Date of birth is held as plain text here; nothing parses or checks its format.
     */
    public String getDateofBirth() { return date_of_birth;}

    public void setDateofBirth(String date_of_birth) { this.date_of_birth = date_of_birth;}

    public void setTokens_left(int tokens_left) {
        this.tokens_left = tokens_left;
    }

    public int getBids_left() {
        return bids_left;
    }

    public void setBids_left(int bids_left) {
        this.bids_left = bids_left;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Reads and writes facebook_profile_url under a shorter accessor name; this value is not
     * carried in the parcel.
     */
    public String getFacebookProfile() { return facebook_profile_url;}

    public void setFacebookProfile(String facebook_profile_url) { this.facebook_profile_url = facebook_profile_url;}

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }


    /**
     * Android looks up this public static field by the name CREATOR to rebuild Profile objects
     * from a Parcel.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>()

    {

        @Override
        public Profile createFromParcel(Parcel source)
        {
            // Each read takes the next value of its type from the parcel's current position. A
            // read that is added, dropped or moved here without the same change in writeToParcel
            // shifts every later value into the wrong field.
            Profile p = new Profile();
            p.setDisplay_name(source.readString());
            p.setActual_auctions(source.readInt());
            p.setWon_auctions(source.readInt());
            p.setImage(source.readString());
            p.setTokens_left(source.readInt());
            p.setBids_left(source.readInt());
            p.setAccess_token(source.readString());

            p.setId(source.readInt());
            p.setFacebook_id(source.readString());
            return p;
        }


        @Override
        public Profile[] newArray(int size)
        {
            // Returns an array of nulls of the requested size, which the platform then fills.
            return new Profile[size];
        }

    };



    @Override
    public int describeContents()
    {
        // Zero means the flattened content contains no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The flags argument is ignored: each call writes the same nine values, with Strings
        // possibly null, in the order createFromParcel expects.
        dest.writeString(this.display_name);
        dest.writeInt(this.actual_auctions);
        dest.writeInt(this.won_auctions);
        dest.writeString(this.image);
        dest.writeInt(this.tokens_left);
        dest.writeInt(this.bids_left);
        dest.writeString(this.access_token);
        // id is written after access_token, matching the step where createFromParcel reads it.
        dest.writeInt(this.id);
        dest.writeString(this.facebook_id);
    }

}
