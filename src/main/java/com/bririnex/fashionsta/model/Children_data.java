/*
 * Models one category node whose children_data list holds nodes of the same type, so a whole tree
 * hangs from a single root. Position, level and product count stay text, so any numeric use needs
 * parsing by the caller. The list starts empty, and its setter replaces it with the caller's list
 * itself.
 */
package com.bririnex.fashionsta.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of the category tree (levels 1 to 3) with its sub-categories.
 */
public class Children_data implements Serializable {

    private String id;
    private String parent_id;
    private String name;
    private String position;
    private String level;
    private String product_count;
    private String image;
    private String brand_image_url;
    private String bannerUrl;
    /**
     * Starts empty, so a leaf node returns a list to walk rather than null.
     */
    private ArrayList<Children_data> children_data = new ArrayList<Children_data>();

    public Children_data() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getProduct_count() {
        return product_count;
    }

    public void setProduct_count(String product_count) {
        this.product_count = product_count;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBrand_image_url() {
        return brand_image_url;
    }

    public void setBrand_image_url(String brand_image_url) {
        this.brand_image_url = brand_image_url;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /** The banner URL given to setBannerUrl. */
    public String getBannerUl() {
        return bannerUrl;
    }

    public ArrayList<Children_data> getChildren_data() {
        return children_data;
    }

    /**
     * Stores the passed reference, not a copy; passing null makes getChildren_data return null.
     */
    public void setChildren_data(ArrayList<Children_data> children_data) {
        this.children_data = children_data;
    }
}
