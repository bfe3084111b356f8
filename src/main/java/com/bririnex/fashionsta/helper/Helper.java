package com.bririnex.fashionsta.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: the cart and the wishlist kept on the device (for guests, and as a copy of
 * the server's lists for a logged-in user), and the country / city / area lists of the address
 * form.
 *
 * Writers call open(), then their inserts / updates / deletes, then close(). The get* methods open
 * the database themselves and return a cursor whose columns are read by position, so the column
 * order of each query below is part of its contract.
 *
 * Tables (Global.cartTable = "cart", Global.wishlistTable = "wishlist"):
 * cart(item_id, entity_id, name, short_description, regular_price, final_price, is_saleable, image,
 *      quantity INTEGER, exclusive, fashionsta_id, video_id, sku, bundle_data, bundle_quantity,
 *      subscription_id)
 * wishlist(item_id, entity_id, name, short_description, regular_price, final_price, is_saleable,
 *      image, type)
 * country(id, title, code), city(id, title, entity_id, code, country_id),
 * area(id, title, entity_id, code, city_id)
 */
public class Helper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fashionsta.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_CART = "cart";
    public static final String TABLE_WISHLIST = "wishlist";
    public static final String TABLE_COUNTRY = "country";
    public static final String TABLE_CITY = "city";
    public static final String TABLE_AREA = "area";

    private SQLiteDatabase db;

    public Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_CART + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "item_id TEXT, entity_id TEXT, name TEXT, short_description TEXT, "
                + "regular_price TEXT, final_price TEXT, is_saleable TEXT, image TEXT, "
                + "quantity INTEGER, exclusive TEXT, fashionsta_id TEXT, video_id TEXT, sku TEXT, "
                + "bundle_data TEXT, bundle_quantity TEXT, subscription_id TEXT)");
        database.execSQL("CREATE TABLE " + TABLE_WISHLIST + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "item_id TEXT, entity_id TEXT, name TEXT, short_description TEXT, "
                + "regular_price TEXT, final_price TEXT, is_saleable TEXT, image TEXT, type TEXT)");
        database.execSQL("CREATE TABLE " + TABLE_COUNTRY + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, code TEXT)");
        database.execSQL("CREATE TABLE " + TABLE_CITY + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, entity_id TEXT, code TEXT, "
                + "country_id TEXT)");
        database.execSQL("CREATE TABLE " + TABLE_AREA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, entity_id TEXT, code TEXT, "
                + "city_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_WISHLIST);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_AREA);
        onCreate(database);
    }

    public void open() {
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        db = null;
        super.close();
    }

    /** The open database, opened here when open() was not called (or close() was). */
    private SQLiteDatabase database() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    /** Table names come from Global / the constants above, never from user input. */
    private static String checkTable(String table) {
        if (TABLE_CART.equals(table) || TABLE_WISHLIST.equals(table) || TABLE_COUNTRY.equals(table)
                || TABLE_CITY.equals(table) || TABLE_AREA.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown table: " + table);
    }

    /** A missing value is kept as "" so rows can be matched on it later. */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /* ------------------------------------------------------------------ both lists */

    public void deleteAll(String table) {
        database().delete(checkTable(table), null, null);
    }

    /** Number of rows of a table (the cart badge). */
    public int getCount(String table) {
        return (int) DatabaseUtils.queryNumEntries(database(), checkTable(table));
    }

    /* ------------------------------------------------------------------ cart */

    /**
     * Adds a product to the cart. A row of the same product (entity id and fashionsta id) that is
     * already there gets the quantity added instead of a second row.
     */
    public void insertProductsToCart(String itemId, String entityId, String name, String shortDesc,
                                     String regularPrice, String finalPrice, String isSaleable, String image,
                                     int qty, String exclusive, String fashionstaId, String videoId, String sku,
                                     String bundleData, String bundleQty, String subscriptionId) {
        SQLiteDatabase database = database();
        String[] key = new String[]{text(entityId), text(fashionstaId)};
        Cursor existing = database.query(TABLE_CART, new String[]{"_id", "quantity"},
                "entity_id = ? AND fashionsta_id = ?", key, null, null, null);
        try {
            if (existing.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("quantity", existing.getInt(1) + qty);
                database.update(TABLE_CART, values, "_id = ?", new String[]{existing.getString(0)});
                return;
            }
        } finally {
            existing.close();
        }
        ContentValues values = new ContentValues();
        values.put("item_id", text(itemId));
        values.put("entity_id", text(entityId));
        values.put("name", text(name));
        values.put("short_description", text(shortDesc));
        values.put("regular_price", text(regularPrice));
        values.put("final_price", text(finalPrice));
        values.put("is_saleable", text(isSaleable));
        values.put("image", text(image));
        values.put("quantity", qty);
        values.put("exclusive", text(exclusive));
        values.put("fashionsta_id", text(fashionstaId));
        values.put("video_id", text(videoId));
        values.put("sku", text(sku));
        values.put("bundle_data", text(bundleData));
        values.put("bundle_quantity", text(bundleQty));
        values.put("subscription_id", text(subscriptionId));
        database.insert(TABLE_CART, null, values);
    }

    public void updateProductQuantityInCart(String entityId, String fashionstaId, int qty) {
        ContentValues values = new ContentValues();
        values.put("quantity", qty);
        database().update(TABLE_CART, values, "entity_id = ? AND fashionsta_id = ?",
                new String[]{text(entityId), text(fashionstaId)});
    }

    public void removeProductsFromCart(String entityId) {
        database().delete(TABLE_CART, "entity_id = ?", new String[]{text(entityId)});
    }

    /**
     * Columns 0..9: entity_id, name, short_description, regular_price, final_price, is_saleable,
     * image, quantity (int), sku, fashionsta_id.
     */
    public Cursor getCartProducts() {
        return database().query(TABLE_CART, new String[]{"entity_id", "name", "short_description",
                        "regular_price", "final_price", "is_saleable", "image", "quantity", "sku", "fashionsta_id"},
                null, null, null, null, "_id");
    }

    /**
     * Columns 0..6: entity_id, quantity (int), exclusive, video_id, bundle_data, bundle_quantity,
     * subscription_id.
     */
    public Cursor getCartProductsIdQty() {
        return database().query(TABLE_CART, new String[]{"entity_id", "quantity", "exclusive", "video_id",
                        "bundle_data", "bundle_quantity", "subscription_id"},
                null, null, null, null, "_id");
    }

    /* ------------------------------------------------------------------ wishlist */

    /** Adds a product to the wishlist; a row of the same product already there is replaced. */
    public void insertProductsToWishlist(String itemId, String entityId, String name, String shortDesc,
                                         String regularPrice, String finalPrice, String isSaleable, String image,
                                         String type) {
        SQLiteDatabase database = database();
        database.delete(TABLE_WISHLIST, "entity_id = ?", new String[]{text(entityId)});
        ContentValues values = new ContentValues();
        values.put("item_id", text(itemId));
        values.put("entity_id", text(entityId));
        values.put("name", text(name));
        values.put("short_description", text(shortDesc));
        values.put("regular_price", text(regularPrice));
        values.put("final_price", text(finalPrice));
        values.put("is_saleable", text(isSaleable));
        values.put("image", text(image));
        values.put("type", text(type));
        database.insert(TABLE_WISHLIST, null, values);
    }

    /** Removes a product from the wishlist. */
    public void removeProductsFromRecent(String entityId) {
        database().delete(TABLE_WISHLIST, "entity_id = ?", new String[]{text(entityId)});
    }

    /**
     * Columns 0..6: entity_id, name, short_description, regular_price, final_price, is_saleable,
     * image.
     */
    public Cursor getWishlistProducts() {
        return database().query(TABLE_WISHLIST, new String[]{"entity_id", "name", "short_description",
                        "regular_price", "final_price", "is_saleable", "image"},
                null, null, null, null, "_id");
    }

    /* ------------------------------------------------------------------ address lists */

    /** Columns 0..2: id, title, code. */
    public Cursor getCountry() {
        return database().query(TABLE_COUNTRY, new String[]{"id", "title", "code"},
                null, null, null, null, "title");
    }

    /** Cities of a country. Columns 0..3: id, title, entity_id, code. */
    public Cursor getCity(String countryId) {
        return database().query(TABLE_CITY, new String[]{"id", "title", "entity_id", "code"},
                "country_id = ?", new String[]{text(countryId)}, null, null, "title");
    }

    /** Areas of a city. Columns 0..3: id, title, entity_id, code. */
    public Cursor getArea(String cityId) {
        return database().query(TABLE_AREA, new String[]{"id", "title", "entity_id", "code"},
                "city_id = ?", new String[]{text(cityId)}, null, null, "title");
    }
}
