/*
 * Keeps one banner as a serializable bean of six strings with a getter and a setter each; the
 * empty constructor leaves every field null until its setter runs.
 */
package com.bririnex.fashionsta.model;

import java.io.Serializable;

/**
 * A landing / ads banner: its title, image and what a tap opens (key "category", "boutiqaattv",
 * "external_url" or "product", with id and filter key / id).
 */
public class BannersModel implements Serializable {

    private String title;
    private String imageIphone5;
    /**
     * Stored as given with no check, so a value outside the four named keys is kept as is.
     */
    private String key;
    private String id;
    private String filterKey;
    private String filterId;

    public BannersModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageIphone5() {
        return imageIphone5;
    }

    public void setImageIphone5(String imageIphone5) {
        this.imageIphone5 = imageIphone5;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }
}
