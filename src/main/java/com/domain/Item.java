package com.domain;

import java.util.ArrayList;

/**
 * The item an auction is for, as Auction.updateData fills it from the server JSON. Categories
 * start as an empty list, so callers can add to it straight away.
 */
public class Item {
    private String name;
    private String description;
    private String specification;
    private String slug;
    private String itemImage;
    private double retail_price;
    private ArrayList<Category> categories = new ArrayList<Category>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getItemImage() {
        return itemImage;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public double getRetail_price() {
        return retail_price;
    }

    public void setRetail_price(double retail_price) {
        this.retail_price = retail_price;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
