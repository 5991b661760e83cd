/*
 * Holds one member's account, profile and auction-counter data as a plain mutable bean: every
 * field is private and reached only through a matching getter and setter that read or overwrite it
 * with no checks or conversions. No constructor is declared, so a new instance starts with all int
 * fields at 0, all booleans false and all String and Date fields null until they are set. Many
 * fields overlap Profile's, though Profile keeps date_of_birth as a String rather than a Date.
 */
package com.domain;

import java.util.Date;

/**
 * Accessor names copy the snake_case field names, so boolean getters add an is prefix on top of
 * the field's own, as in isIs_active. Renaming a field means renaming its getter and setter too,
 * to keep the pair matched.
 */
public class Member
{
    private String about_me;
    private String access_token;
    /**
     * These int counters accept any int value, including negatives, and nothing in this class
     * keeps them consistent with each other; for example, won_auctions is not limited by
     * actual_auctions.
     */
    private int actual_auctions;
    private int bids_left;
    private int bidsto_left;
    private String blog_url;
    /**
     * The Date fields are stored by reference: each setter keeps the caller's object and each
     * getter hands back that same object, so changing a returned Date changes this member's value
     * as well.
     */
    private Date date_joined;
    private Date date_of_birth;
    private String display_name;
    private String email;
    /**
     * A String, as in Profile: Facebook ids run beyond the int range.
     */
    private String facebook_id;
    private String facebook_name;
    private boolean facebook_open_graph;
    private String facebook_profile_url;
    private String first_name;
    private String gender;
    private int id;
    private String image;
    private String image_thumb;
    /**
     * Since booleans default to false, a new Member reads as inactive, non-staff and non-superuser
     * until the matching setters are called with true.
     */
    private boolean is_active;
    private boolean is_staff;
    private boolean is_superuser;
    private Date last_login;
    private String last_name;
    private boolean new_token_required;
    /**
     * Kept and returned exactly as given; this class does no hashing, comparison or validation of
     * it.
     */
    private String password;
    private String raw_data;
    private boolean remove_from_chat;
    private String session;
    private int tokens_left;
    private String username;
    private String website_url;
    private int won_auctions;

    public String getLast_name ()
    {
        return last_name;
    }

    public void setLast_name (String last_name)
    {
        this.last_name = last_name;
    }

    public int getBidsto_left ()
    {
        return bidsto_left;
    }

    /**
     * Writes bidsto_left only; bids_left is a separate field with its own setter and is not
     * affected.
     */
    public void setBidsto_left (int bidsto_left)
    {
        this.bidsto_left = bidsto_left;
    }

    public String getFirst_name ()
    {
        return first_name;
    }

    public void setFirst_name (String first_name)
    {
        this.first_name = first_name;
    }

    public String getImage ()
    {
        return image;
    }

    public void setImage (String image)
    {
        this.image = image;
    }

    public boolean isRemove_from_chat ()
    {
        return remove_from_chat;
    }

    public void setRemove_from_chat (boolean remove_from_chat)
    {
        this.remove_from_chat = remove_from_chat;
    }

    public boolean isIs_staff ()
    {
        return is_staff;
    }

    public void setIs_staff (boolean is_staff)
    {
        this.is_staff = is_staff;
    }

    public int getActual_auctions ()
    {
        return actual_auctions;
    }

    public void setActual_auctions (int actual_auctions)
    {
        this.actual_auctions = actual_auctions;
    }

    public int getId ()
    {
        return id;
    }

    public void setId (int id)
    {
        this.id = id;
    }

    public Date getDate_joined ()
    {
        return date_joined;
    }

    public void setDate_joined (Date date_joined)
    {
        this.date_joined = date_joined;
    }

    public String getDisplay_name ()
    {
        return display_name;
    }

    public void setDisplay_name (String display_name)
    {
        this.display_name = display_name;
    }

    public String getAbout_me ()
    {
        return about_me;
    }

    public void setAbout_me (String about_me)
    {
        this.about_me = about_me;
    }

    public boolean isIs_superuser ()
    {
        return is_superuser;
    }

    public void setIs_superuser (boolean is_superuser)
    {
        this.is_superuser = is_superuser;
    }

    public String getFacebook_name ()
    {
        return facebook_name;
    }

    public void setFacebook_name (String facebook_name)
    {
        this.facebook_name = facebook_name;
    }

    public Date getLast_login ()
    {
        return last_login;
    }

    public void setLast_login (Date last_login)
    {
        this.last_login = last_login;
    }

    public String getFacebook_id ()
    {
        return facebook_id;
    }

    /**
     * Takes the id as text, so it is stored exactly as received, with no numeric parsing or range
     * check.
     */
    public void setFacebook_id (String facebook_id)
    {
        this.facebook_id = facebook_id;
    }

    public String getImage_thumb ()
    {
        return image_thumb;
    }

    public void setImage_thumb (String image_thumb)
    {
        this.image_thumb = image_thumb;
    }

    public boolean isNew_token_required ()
    {
        return new_token_required;
    }

    public void setNew_token_required (boolean new_token_required)
    {
        this.new_token_required = new_token_required;
    }

    public String getEmail ()
    {
        return email;
    }

    public void setEmail (String email)
    {
        this.email = email;
    }

    public String getWebsite_url ()
    {
        return website_url;
    }

    public void setWebsite_url (String website_url)
    {
        this.website_url = website_url;
    }

    public String getUsername ()
    {
        return username;
    }

    public void setUsername (String username)
    {
        this.username = username;
    }

    public boolean isIs_active ()
    {
        return is_active;
    }

    public void setIs_active (boolean is_active)
    {
        this.is_active = is_active;
    }

    public Date getDate_of_birth ()
    {
        return date_of_birth;
    }

    /**
     * Accepts null, which clears the stored date; getDate_of_birth then returns null again.
     */
    public void setDate_of_birth (Date date_of_birth)
    {
        this.date_of_birth = date_of_birth;
    }

    public String getFacebook_profile_url ()
    {
        return facebook_profile_url;
    }

    public void setFacebook_profile_url (String facebook_profile_url)
    {
        this.facebook_profile_url = facebook_profile_url;
    }

    public boolean isFacebook_open_graph ()
    {
        return facebook_open_graph;
    }

    public void setFacebook_open_graph (boolean facebook_open_graph)
    {
        this.facebook_open_graph = facebook_open_graph;
    }

    public String getPassword ()
    {
        return password;
    }

    public void setPassword (String password)
    {
        this.password = password;
    }

    public String getAccess_token ()
    {
        return access_token;
    }

    public void setAccess_token (String access_token)
    {
        this.access_token = access_token;
    }

    public String getGender ()
    {
        return gender;
    }

    public void setGender (String gender)
    {
        this.gender = gender;
    }

    public int getTokens_left()
    {
        return tokens_left;
    }

    /**
     * Overwrites the count outright; there is no increment or decrement helper, so callers compute
     * the new total themselves.
     */
    public void setTokens_left(int tokens_left) {
        this.tokens_left = tokens_left;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getWon_auctions() {
        return won_auctions;
    }

    /**
     * Like the other counter setters, this stores the given value unchanged, even if it is
     * negative.
     */
    public void setWon_auctions(int won_auctions) {
        this.won_auctions = won_auctions;
    }

    public String getBlog_url() {
        return blog_url;
    }

    public void setBlog_url(String blog_url) {
        this.blog_url = blog_url;
    }

    public String getRaw_data() {
        return raw_data;
    }

    public void setRaw_data(String raw_data) {
        this.raw_data = raw_data;
    }

    public int getBids_left()
    {
        return bids_left;
    }

    /**
     * Writes bids_left only and leaves bidsto_left as it was.
     */
    public void setBids_left(int bids_left)
    {
        this.bids_left = bids_left;
    }
}
