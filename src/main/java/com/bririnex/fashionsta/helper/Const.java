/*
 * Holds fixed endpoint strings for a JSON array, a plain string response, a JSON object and an
 * image, exposed as public static constants.
 */
package com.bririnex.fashionsta.helper;

public class Const {


    public static final String URL_JSON_ARRAY = "http://api.androidhive.info/volley/person_array.json";
    public static final String URL_STRING_REQ = "http://api.androidhive.info/volley/string_response.html";
    public static final String URL_JSON_OBJECT = "http://api.androidhive.info/volley/person_object.json";
    public static final String URL_IMAGE = "http://api.androidhive.info/volley/volley-image.jpg";

}
