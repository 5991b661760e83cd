package com.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An auction category. Auction fills name and description from an auction's "categories";
 * the category list of the server (ActivityCategories) is read with Category(JSONObject).
 */
public class Category {
    private String id;
    private String name;
    private String description;
    private String itemImage;

    public Category() {
    }

    /**
     * Reads "id" and "name", which must be present, and the optional "description" and
     * "image". The id is kept as a string, whether the JSON holds a number or a string, since
     * the category filters are stored as a set of strings.
     */
    public Category(JSONObject jsonCategory) throws JSONException {
        id = jsonCategory.getString("id");
        name = jsonCategory.getString("name");
        if (jsonCategory.has("description") && !jsonCategory.isNull("description"))
            description = jsonCategory.getString("description");
        if (jsonCategory.has("image") && !jsonCategory.isNull("image"))
            itemImage = jsonCategory.getString("image");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemImage() {
        return itemImage;
    }
}
