/*
 * Serves many kinds of rows with one bean, so any instance has only the fields of its kind filled;
 * the other strings stay null and the booleans false. The three lists hold BaseModel again, so a
 * row can carry a tree of rows, and all of it serializes together. Each list starts non-null, but
 * its setter stores the passed reference, null included. Its getter returns that same list, so
 * adding through a getter changes this model.
 */
package com.bririnex.fashionsta.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A general row: a category or brand (id, name, type, parent / child ids, thumbnail), a country,
 * region, city or area of the address form (id, title, code, region / country ids), or a brand
 * filter entry (isChecked). The three lists start empty: a country's regions or a breadcrumb
 * (breadCrumbArray), a city's area blocks (arrLstAreaBlock), a category's sub-categories
 * (subCategory).
 */
public class BaseModel implements Serializable {

    private String id;
    private String title;
    private String code;
    private String name;
    private String region_id;
    private String country_id;
    private String country_Name;
    private String child_id;
    private String parent_id;
    private String type;
    private String thumbnail;
    private String placeHolder;
    private String entity_id;
    /**
     * False until set; tells whether the country row carries regions to pick from.
     */
    private boolean has_region;
    /**
     * False until set, so every brand filter entry starts unticked.
     */
    private boolean isChecked;
    private ArrayList<BaseModel> breadCrumbArray = new ArrayList<BaseModel>();
    private ArrayList<BaseModel> arrLstAreaBlock = new ArrayList<BaseModel>();
    private ArrayList<BaseModel> subCategory = new ArrayList<BaseModel>();
    /** Read by the address form and place lists; nothing sets them yet, so they are "". */
    private String phone_code = "";
    private String city_name = "";
    private String city_code = "";
    private String address = "";
    /** A flag drawable resource id; 0 for none. */
    private int drawableImage = 0;

    /**
     * Leaves all strings without a default null and both booleans false; the lists and the four ""
     * fields come from their initialisers.
     */
    public BaseModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_Name() {
        return country_Name;
    }

    public void setCountry_Name(String country_Name) {
        this.country_Name = country_Name;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    /**
     * Named with get rather than is, so code finding properties by getter name sees it as
     * has_region.
     */
    public boolean getHas_region() {
        return has_region;
    }

    public void setHas_region(boolean has_region) {
        this.has_region = has_region;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public ArrayList<BaseModel> getBreadCrumbArray() {
        return breadCrumbArray;
    }

    /**
     * Keeps the caller's list itself rather than a copy; a null argument makes the getter return
     * null.
     */
    public void setBreadCrumbArray(ArrayList<BaseModel> breadCrumbArray) {
        this.breadCrumbArray = breadCrumbArray;
    }

    public ArrayList<BaseModel> getArrLstAreaBlock() {
        return arrLstAreaBlock;
    }

    public void setArrLstAreaBlock(ArrayList<BaseModel> arrLstAreaBlock) {
        this.arrLstAreaBlock = arrLstAreaBlock;
    }

    public ArrayList<BaseModel> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(ArrayList<BaseModel> subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * These four have no setters, so they return the initial "" and never null.
     */
    public String getPhone_code() {
        return phone_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the initial 0 unless the field is changed elsewhere in this class.
     */
    public int getDrawableImage() {
        return drawableImage;
    }
}
