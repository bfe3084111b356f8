package com.bririnex.fashionsta.model;

import java.io.Serializable;

/**
 * The type of an unused field of CelebrityTabFragment; it carries nothing.
 */
public class ProductModel1 implements Serializable {

    public ProductModel1() {
    }
}
