/*
 * Carries every kind of row named in the class comment in one serializable bean, so any instance
 * has only its kind's fields set and the rest stay null, 0 or false. The catalogue fields and
 * children_data match Children_data, so a top-level category holds the same nested tree. Reviews
 * nest ProductModel itself. The collections start empty, and their setters store the passed
 * reference, so a getter hands back the very list or map the model holds. Prices, stock, ids and
 * rating are kept as text, leaving parsing to callers.
 */
package com.bririnex.fashionsta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A product and the things shown like one: a top-level category with its tree (children_data),
 * a celebrity or TV entry (id, name, image), a FAQ entry (title, content), a review (name, title,
 * description, rating) and a cart / wishlist line (entity id, prices, quantity, ...).
 */
public class ProductModel implements Serializable {

    /* catalogue */
    private String id;
    private String parent_id;
    private String position;
    private String level;
    private String product_count;
    private String image;
    private String brand_image_url;
    private String bannerUrl;
    /**
     * Starts empty, so even a product that is not a category gives a list to walk; its nodes can
     * nest further levels.
     */
    private ArrayList<Children_data> children_data = new ArrayList<Children_data>();

    /* FAQ and reviews */
    private String title;
    private String content;
    private String description;
    /** Review rating "0".."100". */
    private String rating;

    /* cart / wishlist line */
    private String entity_id;
    private String item_Id;
    private String name;
    private String shortDescription;
    private String regular_price_with_tax;
    private String final_price_with_tax;
    /**
     * Kept as text rather than a boolean; callers compare it as a string.
     */
    private String is_saleable;
    private String sku;
    private String fashionstaId;
    private String exclusive_celebrity;
    private String bundleData;
    /**
     * Bundle values stay text; the int quantity below is the one numeric count.
     */
    private String bundleQuantity;
    private String subscriptionId;
    /**
     * 0 until set; getQuantitys gives the same value as text.
     */
    private int quantity;
    private String videoId;
    private String isCart;
    private boolean selected;
    /**
     * Both false until set, so cart and wishlist selection are tracked apart.
     */
    private boolean selectedWishlist;
    /**
     * 0 until setApiResponseStatus is called.
     */
    private int apiResponseStatus;
    private String apiResponseMessage;
    private String strCartId;
    private String shipping_carrier_code;
    private String shipping_method_code;
    private String status;
    private String visibility;
    private String type_id;
    private String created_at;
    private String updated_at;
    private String weight;
    private String attribute_set_id;

    /* product listing and details */
    private String brand_id;
    private String qty;
    /**
     * Starts as an empty map, so a product with no attributes yields an empty map instead of null.
     */
    private HashMap<String, String> attributes = new HashMap<String, String>();
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Self-typed, so each review is itself a ProductModel.
     */
    private ArrayList<ProductModel> reviews = new ArrayList<ProductModel>();

    /**
     * Leaves strings null, ints 0, booleans false and the collections empty.
     */
    public ProductModel() {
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

    public void setChildren_data(ArrayList<Children_data> children_data) {
        this.children_data = children_data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    /** Stock left, as text. */
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    /** Attribute code → value, e.g. color → Red. */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        // Stores the caller's map itself; later edits by the caller show here, and null makes
        // getAttributes return null.
        this.attributes = attributes;
    }

    /** Image URLs of a product, in order. */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        // Same as setAttributes: the list is kept by reference, not copied.
        this.images = images;
    }

    /** A product's reviews (name, title, description, rating). */
    public ArrayList<ProductModel> getReviews() {
        return reviews;
    }

    public void setReviews(ArrayList<ProductModel> reviews) {
        this.reviews = reviews;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getItem_Id() {
        return item_Id;
    }

    public void setItem_Id(String item_Id) {
        this.item_Id = item_Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getRegular_price_with_tax() {
        return regular_price_with_tax;
    }

    public void setRegular_price_with_tax(String regular_price_with_tax) {
        this.regular_price_with_tax = regular_price_with_tax;
    }

    public String getFinal_price_with_tax() {
        return final_price_with_tax;
    }

    public void setFinal_price_with_tax(String final_price_with_tax) {
        this.final_price_with_tax = final_price_with_tax;
    }

    public String getIs_saleable() {
        return is_saleable;
    }

    public void setIs_saleable(String is_saleable) {
        this.is_saleable = is_saleable;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getFashionstaId() {
        return fashionstaId;
    }

    public void setFashionstaId(String fashionstaId) {
        this.fashionstaId = fashionstaId;
    }

    public String getExclusive_celebrity() {
        return exclusive_celebrity;
    }

    public void setExclusive_celebrity(String exclusive_celebrity) {
        this.exclusive_celebrity = exclusive_celebrity;
    }

    public String getBundleData() {
        return bundleData;
    }

    public void setBundleData(String bundleData) {
        this.bundleData = bundleData;
    }

    public String getBundleQuantity() {
        return bundleQuantity;
    }

    public void setBundleQuantity(String bundleQuantity) {
        this.bundleQuantity = bundleQuantity;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        // Stores any int, including 0 or a negative value, with no check.
        this.quantity = quantity;
    }

    /** The quantity as text, e.g. "2". */
    public String getQuantitys() {
        // String.valueOf of an int is never null: an unset line gives "0", and 3 gives "3".
        return String.valueOf(quantity);
    }

    /** The exclusive (celebrity) value of a cart line: the same value as getExclusive_celebrity(). */
    public String getExclusive() {
        return exclusive_celebrity;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Text, not a boolean, in the same way as is_saleable.
     */
    public void setIsCart(String isCart) {
        this.isCart = isCart;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedWishlist(boolean selectedWishlist) {
        this.selectedWishlist = selectedWishlist;
    }

    public void setApiResponseStatus(int apiResponseStatus) {
        this.apiResponseStatus = apiResponseStatus;
    }

    public void setApiResponseMessage(String apiResponseMessage) {
        this.apiResponseMessage = apiResponseMessage;
    }

    public void setStrCartId(String strCartId) {
        this.strCartId = strCartId;
    }

    public void setShipping_carrier_code(String shipping_carrier_code) {
        this.shipping_carrier_code = shipping_carrier_code;
    }

    public void setShipping_method_code(String shipping_method_code) {
        this.shipping_method_code = shipping_method_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    /**
     * Timestamps are stored as text; the model parses no dates.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Weight is text too; its unit and format are whatever the caller passes.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setAttribute_set_id(String attribute_set_id) {
        this.attribute_set_id = attribute_set_id;
    }
}
