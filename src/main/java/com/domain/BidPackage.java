package com.domain;

/**
 * A package of credits for sale, as BuyActivity reads it from the bid_package list. The price
 * stays the server's string, so it converts to an exact amount.
 */
public class BidPackage {
    private int id;
    private String name;
    private String value;
    private String description;
    private String currency;

    public BidPackage(int id, String name, String value, String description, String currency) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.description = description;
        this.currency = currency;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
