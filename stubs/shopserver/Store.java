/*
 * Stand-in for the shop backend of com.bririnex.fashionsta, which can't be had here.
 *
 * Store: the in-memory state of the shop (catalogue and stock, accounts and guests, carts, wishlists, addresses, quotes,
 * orders, reviews, reward points, notify-me and password-reset requests), loaded from seed.json, and the shop's rules.
 * ShopServer maps each HTTP call to one method here; each method computes its reply body (the shape the app parses,
 * see /work/shared/api.md) from the request and the state. Every entry point is synchronized on the Store.
 */
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    // ---- Configuration, in one place: money is shown with 3 decimals; flat shipping, free from a threshold; tax rate.
    static final int DECIMALS = 3;
    static final BigDecimal SHIPPING_FLAT = new BigDecimal("5.000");
    static final BigDecimal FREE_SHIPPING_FROM = new BigDecimal("100.000");
    static final BigDecimal TAX_RATE = BigDecimal.ZERO;
    static final int SHOP_ROOT = 157, BRAND_ROOT = 159;
    static final String CARRIER = "flatrate";

    static final class Category {
        int id, parent, position;
        String name, nameAr, image, banner;
        final List<Category> children = new ArrayList<>();
    }

    static final class Product {
        int id, brand, stock;
        String sku, name, nameAr, shortDesc, description, weight, attributeSetId, status, visibility, typeId, createdAt,
                updatedAt, image;
        List<String> images = new ArrayList<>();
        final Set<Integer> cats = new HashSet<>(); // its categories and its brand category
        BigDecimal regular, fin;
        JSONObject attrs;
    }

    /** A cart, wishlist, quote or order line. price is set only on order lines (the price paid). */
    static final class Line {
        int itemId, productId, qty;
        String fid;
        BigDecimal price;

        Line(int itemId, int productId, int qty, String fid) {
            this.itemId = itemId; this.productId = productId; this.qty = qty; this.fid = fid;
        }

        Line copy() { Line l = new Line(itemId, productId, qty, fid); l.price = price; return l; }
    }

    static final class Address {
        int id, customerId, sourceId; // sourceId: the customer address a quote/order copy was taken from
        String firstname = "", lastname = "", company = "", postcode = "", line1 = "", line2 = "", city = "", region = "",
                regionId = "", countryId = "", telephone = "", street = "", email = "", latitude = "", longitude = "";
        boolean defBilling, defShipping;

        Address copy() {
            Address a = new Address();
            a.id = id; a.customerId = customerId; a.sourceId = sourceId; a.firstname = firstname; a.lastname = lastname;
            a.company = company; a.postcode = postcode; a.line1 = line1; a.line2 = line2; a.city = city; a.region = region;
            a.regionId = regionId; a.countryId = countryId; a.telephone = telephone; a.street = street; a.email = email;
            a.latitude = latitude; a.longitude = longitude;
            a.defBilling = defBilling; a.defShipping = defShipping;
            return a;
        }
    }

    static final class Customer {
        int id;
        String email, password, firstname, lastname, mobile = "", landline = "", gender = "", dob = "";
        boolean guest;
        final List<Line> cart = new ArrayList<>(), wishlist = new ArrayList<>();
    }

    static final class Quote {
        int id, customerId;
        List<Line> lines = new ArrayList<>();
        Address ship, bill;
        Order order;
        final List<String> declinedPayments = new ArrayList<>();
    }

    static final class Order {
        int entityId, customerId, quoteId;
        String number, status, createdAt, updatedAt, chargeId = "";
        Address ship, bill;
        List<Line> lines = new ArrayList<>();
        JSONObject chargeData, card;
    }

    static final class Review { int productId, customerId, rating; String name, title, detail, createdAt; }

    static final class Reward { int id, customerId, amount, used; String title, created, status; }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    private final String base;
    private final JSONObject config, attributes, faq, cms, coverage;
    private final Map<Integer, Category> cats = new LinkedHashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> celebs = new LinkedHashMap<>(), tv = new LinkedHashMap<>(), tvEntry = new LinkedHashMap<>();
    private final Map<String, JSONObject> countries = new LinkedHashMap<>();
    private final Map<String, String[]> regions = new LinkedHashMap<>(); // id -> {country, code, name}
    private final Map<Integer, Customer> customers = new LinkedHashMap<>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<Integer, Quote> quotes = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Review> reviews = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final Map<String, Integer> rewardTokens = new LinkedHashMap<>();
    private final List<JSONObject> notifyRequests = new ArrayList<>(), resetRequests = new ArrayList<>();
    private int nextLine = 1, nextAddress = 1, nextCustomer = 1, nextQuote = 5001, nextOrder = 1, nextOrderAddress = 1,
            nextCharge = 1, nextReward = 1, nextPayment = 1;

    // ---------------------------------------------------------------------------------------------------------------
    // Loading the seed

    Store(JSONObject seed, String base) throws JSONException {
        this.base = base;
        config = seed.optJSONObject("config") != null ? seed.getJSONObject("config") : new JSONObject();
        faq = opt(seed, "faq");
        cms = opt(seed, "cms");
        coverage = opt(seed, "coverage");
        attributes = new JSONObject();
        JSONArray attrDefs = arr(seed, "attributes");
        for (int i = 0; i < attrDefs.length(); i++) attributes.put(attrDefs.getJSONObject(i).getString("code"), attrDefs.get(i));

        JSONArray cs = arr(seed, "categories");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject j = cs.getJSONObject(i);
            Category c = new Category();
            c.id = j.getInt("id"); c.parent = j.optInt("parent_id"); c.position = j.optInt("position", i + 1);
            c.name = j.getString("name"); c.nameAr = j.optString("name_ar", c.name);
            c.image = j.optString("image", ""); c.banner = j.optString("banner", "");
            cats.put(c.id, c);
        }
        for (Category c : cats.values()) if (cats.containsKey(c.parent)) cats.get(c.parent).children.add(c);
        for (Category c : cats.values()) c.children.sort(Comparator.comparingInt(k -> k.position));

        JSONArray ps = arr(seed, "products");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject j = ps.getJSONObject(i);
            Product p = new Product();
            p.id = j.getInt("id"); p.sku = j.getString("sku"); p.name = j.getString("name");
            p.nameAr = j.optString("name_ar", p.name);
            p.shortDesc = j.optString("short_description", "");
            p.description = j.optString("description", p.shortDesc);
            p.regular = money(j.getString("regular_price")); p.fin = money(j.optString("final_price", j.getString("regular_price")));
            p.stock = j.optInt("qty"); p.brand = j.optInt("brand_id");
            p.image = j.optString("image", "p" + p.id + ".png");
            JSONArray imgs = j.optJSONArray("images");
            if (imgs == null) p.images.add(p.image); else for (int k = 0; k < imgs.length(); k++) p.images.add(imgs.getString(k));
            JSONArray pc = arr(j, "categories");
            for (int k = 0; k < pc.length(); k++) p.cats.add(pc.getInt(k));
            if (p.brand != 0) p.cats.add(p.brand);
            p.attrs = opt(j, "attributes");
            p.weight = j.optString("weight", "1"); p.attributeSetId = j.optString("attribute_set_id", "4");
            p.status = j.optString("status", "1"); p.visibility = j.optString("visibility", "4");
            p.typeId = j.optString("type_id", "simple");
            p.createdAt = j.optString("created_at", "2024-01-01 00:00:00"); p.updatedAt = j.optString("updated_at", p.createdAt);
            products.put(p.id, p);
        }

        JSONArray ce = arr(seed, "celebrities");
        for (int i = 0; i < ce.length(); i++) celebs.put(ce.getJSONObject(i).getInt("fashionsta_id"), ce.getJSONObject(i));
        JSONArray tvs = arr(seed, "tv");
        for (int i = 0; i < tvs.length(); i++) tv.put(tvs.getJSONObject(i).getInt("category_id"), tvs.getJSONObject(i));
        for (JSONObject t : tv.values()) {
            JSONArray es = arr(t, "entries");
            for (int i = 0; i < es.length(); i++) tvEntry.put(es.getJSONObject(i).getInt("category_id"), es.getJSONObject(i));
        }

        JSONArray co = arr(seed, "countries");
        for (int i = 0; i < co.length(); i++) {
            JSONObject j = co.getJSONObject(i);
            countries.put(j.getString("id"), j);
            JSONArray rs = arr(j, "regions");
            for (int k = 0; k < rs.length(); k++) {
                JSONObject r = rs.getJSONObject(k);
                regions.put(r.getString("id"), new String[] {j.getString("id"), r.optString("code", ""), r.getString("name")});
            }
        }

        JSONArray cu = arr(seed, "customers");
        for (int i = 0; i < cu.length(); i++) {
            JSONObject j = cu.getJSONObject(i);
            Customer c = new Customer();
            c.id = j.getInt("id"); c.email = j.getString("email"); c.guest = j.optBoolean("guest", false);
            c.password = j.isNull("password") ? null : j.getString("password");
            c.firstname = j.isNull("firstname") ? null : j.getString("firstname");
            c.lastname = j.isNull("lastname") ? null : j.getString("lastname");
            c.mobile = j.optString("mobile", ""); c.landline = j.optString("landline", "");
            c.gender = j.optString("gender", ""); c.dob = j.optString("dob", "");
            customers.put(c.id, c);
            nextCustomer = Math.max(nextCustomer, c.id + 1);
            JSONArray as = arr(j, "addresses");
            for (int k = 0; k < as.length(); k++) {
                JSONObject aj = as.getJSONObject(k);
                Address a = new Address();
                a.id = aj.getInt("address_id"); a.customerId = c.id;
                applyAddress(a, aj);
                resolveRegion(a);
                a.defBilling = aj.optInt("is_default_billing") == 1; a.defShipping = aj.optInt("is_default_shipping") == 1;
                addresses.put(a.id, a);
                nextAddress = Math.max(nextAddress, a.id + 1);
            }
            JSONArray ws = arr(j, "wishlist");
            for (int k = 0; k < ws.length(); k++) {
                JSONObject w = ws.getJSONObject(k);
                c.wishlist.add(new Line(w.getInt("item_id"), w.getInt("product_id"), 1, "0"));
                nextLine = Math.max(nextLine, w.getInt("item_id") + 1);
            }
            JSONArray ca = arr(j, "cart");
            for (int k = 0; k < ca.length(); k++) {
                JSONObject w = ca.getJSONObject(k);
                c.cart.add(new Line(w.getInt("item_id"), w.getInt("product_id"), w.optInt("qty", 1), fid(w.optString("fashionsta_id"))));
                nextLine = Math.max(nextLine, w.getInt("item_id") + 1);
            }
        }

        JSONArray os = arr(seed, "orders");
        for (int i = 0; i < os.length(); i++) {
            JSONObject j = os.getJSONObject(i);
            Order o = new Order();
            o.entityId = j.getInt("entity_id"); o.number = j.getString("order_id"); o.customerId = j.getInt("customer_id");
            o.status = j.optString("status", "complete"); o.createdAt = j.getString("created_at");
            o.updatedAt = j.optString("updated_at", o.createdAt); o.chargeId = j.optString("charge_id", "");
            Address from = addresses.get(j.optInt("address_id"));
            o.ship = orderAddress(from, customers.get(o.customerId));
            o.bill = orderAddress(from, customers.get(o.customerId));
            JSONArray items = arr(j, "items");
            for (int k = 0; k < items.length(); k++) {
                JSONObject it = items.getJSONObject(k);
                Line l = new Line(nextLine++, it.getInt("product_id"), it.getInt("qty"), "0");
                l.price = money(it.getString("price"));
                o.lines.add(l);
            }
            orders.add(o);
            nextOrder = Math.max(nextOrder, o.entityId + 1);
        }

        JSONArray rv = arr(seed, "reviews");
        for (int i = 0; i < rv.length(); i++) {
            JSONObject j = rv.getJSONObject(i);
            Review r = new Review();
            r.productId = j.getInt("product_id"); r.customerId = j.optInt("customer_id"); r.rating = j.getInt("rating");
            r.name = j.getString("name"); r.title = j.getString("title"); r.detail = j.getString("detail");
            r.createdAt = j.optString("created_at", "2024-01-01 00:00:00");
            reviews.add(r);
        }

        JSONObject rw = opt(seed, "rewards");
        JSONObject tokens = opt(rw, "tokens");
        for (Iterator<String> it = tokens.keys(); it.hasNext(); ) { String k = it.next(); rewardTokens.put(k, tokens.getInt(k)); }
        JSONArray tx = arr(rw, "transactions");
        for (int i = 0; i < tx.length(); i++) {
            JSONObject j = tx.getJSONObject(i);
            Reward r = new Reward();
            r.id = j.getInt("transaction_id"); r.customerId = j.getInt("customer_id"); r.title = j.getString("title");
            r.amount = j.getInt("point_amount"); r.used = j.optInt("point_used"); r.created = j.getString("created_time");
            r.status = j.optString("status", "completed");
            rewards.add(r);
            nextReward = Math.max(nextReward, r.id + 1);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 1. Start-up (E1-E3)

    synchronized JSONArray appVersion() {
        return a(o("status", 200, "data", o("android", config.optString("app_version", "0"))));
    }

    synchronized JSONObject landingPage(JSONObject b) {
        JSONObject l = opt(config, "landing");
        return o("app_version", config.optString("app_version", "0"), "landing_page", l.optString("landing_page", "0"),
                "show_enter_button", l.optString("show_enter_button", "0"), "ad_duration", l.optString("ad_duration", "3"));
    }

    synchronized JSONObject landingBanner(String lang) {
        JSONObject l = opt(config, "landing_banner");
        String title = l.optString("title", "");
        return o("banner", o("title", isAr(lang) ? l.optString("title_ar", title) : title, "image", img(l.optString("image", "")),
                "key", l.optString("key", "category"), "id", l.optString("id", ""),
                "filter_key", l.optString("filter_key", ""), "filter_id", l.optString("filter_id", "")));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 2-3. Catalogue and brands (E4-E6) and the listing/detail/search paths of the missing screens

    synchronized JSONObject category(String id) {
        Category c = cats.get(toInt(id, -1));
        return c == null ? o("children_data", new JSONArray()) : node(c, depth(c));
    }

    private JSONObject node(Category c, int level) {
        JSONArray kids = new JSONArray();
        for (Category k : c.children) kids.put(node(k, level + 1));
        return o("id", c.id, "parent_id", c.parent, "name", c.name, "position", c.position, "level", level,
                "product_count", listing(String.valueOf(c.id)).size(), "image", img(c.image),
                "brand_image_url", c.parent == BRAND_ROOT ? img(c.image) : "", "banner_image_url", img(c.banner),
                "children_data", kids);
    }

    synchronized JSONObject categoriesList(String id, String lang) {
        Category c = cats.get(toInt(id, -1));
        boolean ar = isAr(lang);
        if (c == null)
            return o("breadcrumb", a(new JSONArray()), "name", "", "category_id", id, "child_id", "", "parent_id", "", "children", "");
        LinkedList<Category> path = new LinkedList<>();
        for (Category x = c; x != null && !isRoot(x); x = cats.get(x.parent)) path.addFirst(x);
        JSONArray crumbs = new JSONArray();
        for (Category x : path) crumbs.put(o("name", ar ? x.nameAr : x.name, "category_id", String.valueOf(x.id)));
        JSONArray kids = new JSONArray();
        for (Category k : c.children)
            kids.put(o("name", ar ? k.nameAr : k.name, "category_id", String.valueOf(k.id), "child_id", childIds(k),
                    "parent_id", String.valueOf(c.id), "thumbnail", img(k.image)));
        return o("breadcrumb", a(crumbs), "name", ar ? c.nameAr : c.name, "category_id", String.valueOf(c.id),
                "child_id", childIds(c), "parent_id", String.valueOf(c.parent), "children", c.children.isEmpty() ? "" : a(kids));
    }

    synchronized JSONArray categoryBrands(String id) {
        Set<Integer> have = listing(id).stream().map(p -> p.brand).collect(Collectors.toSet());
        JSONArray r = new JSONArray();
        Category root = cats.get(BRAND_ROOT);
        if (root != null)
            for (Category b : root.children) if (have.contains(b.id)) r.put(o("brand_id", String.valueOf(b.id), "name", b.name));
        return r;
    }

    /** Products of a category and its descendants, of a brand, of a celebrity (E31 id), of a TV category (E32 id) or entry (E33 id). */
    private List<Product> listing(String id) {
        int n = toInt(id, Integer.MIN_VALUE);
        Category c = cats.get(n);
        if (c != null) {
            Set<Integer> sub = new HashSet<>();
            collect(c, sub);
            return products.values().stream().filter(p -> p.cats.stream().anyMatch(sub::contains)).collect(Collectors.toList());
        }
        JSONObject group = celebs.containsKey(n) ? celebs.get(n) : tv.containsKey(n) ? tv.get(n) : tvEntry.get(n);
        List<Product> r = new ArrayList<>();
        JSONArray ids = group == null ? new JSONArray() : arr(group, "products");
        for (int i = 0; i < ids.length(); i++) if (products.containsKey(ids.optInt(i))) r.add(products.get(ids.optInt(i)));
        return r;
    }

    synchronized JSONObject productList(String id, String lang) {
        List<Product> ps = listing(id);
        JSONArray list = new JSONArray();
        for (Product p : ps) list.put(productJson(p, isAr(lang)));
        return o("status", 200, "products", list, "filters", filters(ps, isAr(lang)));
    }

    synchronized JSONObject productDetail(String id, String lang) {
        Product p = products.get(toInt(id, -1));
        if (p == null) return o("status", 404, "message", "Product not found.");
        JSONObject j = productJson(p, isAr(lang));
        JSONArray imgs = new JSONArray(), rs = new JSONArray();
        for (String i : p.images) imgs.put(img(i));
        List<Review> mine = reviews.stream().filter(r -> r.productId == p.id).collect(Collectors.toList());
        for (int i = mine.size() - 1; i >= 0; i--) {
            Review r = mine.get(i);
            rs.put(o("name", r.name, "title", r.title, "description", r.detail, "rating", String.valueOf(r.rating)));
        }
        put(j, "images", imgs); put(j, "description", p.description); put(j, "reviews", rs);
        return o("status", 200, "product", j);
    }

    synchronized JSONObject search(String keyword, String lang) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        if (!k.isEmpty())
            for (Product p : products.values())
                if (p.name.toLowerCase(Locale.ROOT).contains(k) || p.nameAr.toLowerCase(Locale.ROOT).contains(k)
                        || p.sku.toLowerCase(Locale.ROOT).contains(k)) list.put(productJson(p, isAr(lang)));
        return o("status", 200, "products", list);
    }

    private JSONObject productJson(Product p, boolean ar) {
        Category brand = cats.get(p.brand);
        return o("entity_id", String.valueOf(p.id), "sku", p.sku, "name", ar ? p.nameAr : p.name,
                "short_description", p.shortDesc, "regular_price", m(p.regular), "final_price", m(p.fin),
                "is_saleable", saleable(p) ? "1" : "0", "qty", p.stock, "image_url", img(p.image),
                "brand_id", p.brand == 0 ? "" : String.valueOf(p.brand), "brand_name", brand == null ? "" : brand.name,
                "rating", String.valueOf(rating(p)), "attributes", p.attrs);
    }

    private JSONArray filters(List<Product> ps, boolean ar) {
        JSONArray r = new JSONArray();
        for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
            JSONObject def = attributes.optJSONObject(it.next());
            String code = def.optString("code");
            Set<String> present = new LinkedHashSet<>();
            for (Product p : ps) if (!p.attrs.optString(code, "").isEmpty()) present.add(p.attrs.optString(code));
            List<String> values = new ArrayList<>();
            JSONArray order = arr(def, "values");
            for (int i = 0; i < order.length(); i++) if (present.remove(order.optString(i))) values.add(order.optString(i));
            values.addAll(present);
            if (!values.isEmpty())
                r.put(o("code", code, "name", ar ? def.optString("name_ar", def.optString("name")) : def.optString("name"),
                        "attributes", new JSONArray(values)));
        }
        return r;
    }

    private int rating(Product p) {
        return (int) Math.round(reviews.stream().filter(r -> r.productId == p.id).mapToInt(r -> r.rating).average().orElse(0));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 4. Wishlist (E7-E9)

    synchronized JSONArray wishlist(String customerId, String lang) {
        Customer c = customer(customerId);
        return c == null ? new JSONArray() : wishLines(c, isAr(lang));
    }

    synchronized JSONObject addCartProduct(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        boolean ar = isAr(s(b, "lang"));
        if (c == null) return o("status", "error", "message", "Please log in to add products to your cart.", "items", new JSONArray());
        Product p = product(s(b, "product_id"));
        if (p == null) return o("status", "error", "message", "This product does not exist.", "items", cartLines8(c, ar));
        int q = b.isNull("quantity") ? 1 : toInt(s(b, "quantity"), 0);
        String name = ar ? p.nameAr : p.name;
        if (q < 1) return o("status", "error", "message", "The quantity must be at least 1.", "items", cartLines8(c, ar));
        if (!saleable(p)) return o("status", "error", "message", name + " is out of stock.", "items", cartLines8(c, ar));
        Line l = findLine(c.cart, p.id, "0");
        int have = l == null ? 0 : l.qty, inCart = have + otherQty(c.cart, p.id, l);
        if (inCart + q > p.stock)
            return o("status", "error", "message", "Only " + p.stock + " of " + name + " in stock"
                    + (inCart > 0 ? " and " + inCart + " already in your cart." : "."), "items", cartLines8(c, ar));
        if (l == null) c.cart.add(new Line(nextLine++, p.id, q, "0")); else l.qty += q;
        return o("status", "Success", "message", name + " was added to your cart.", "items", cartLines8(c, ar));
    }

    /** The cart's "move to wishlist" (MyCartFragment, type wishlist): adds the product, replies with the whole wishlist. */
    synchronized JSONArray addWishlistProduct(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null) return a(o("status", "error", "message", "Customer not found.", "items", new JSONArray()));
        Product p = product(s(b, "product_id"));
        if (p == null) return a(o("status", "error", "message", "This product does not exist.", "items", wishLines(c, false)));
        if (c.wishlist.stream().noneMatch(l -> l.productId == p.id)) c.wishlist.add(new Line(nextLine++, p.id, 1, "0"));
        return a(o("status", "Success", "message", p.name + " is in your wishlist.", "items", wishLines(c, false)));
    }

    synchronized JSONObject deleteWishlistProduct(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        boolean ar = isAr(s(b, "lang"));
        if (c == null) return o("status", "error", "message", "Customer not found.", "items", new JSONArray());
        Line l = lineById(c.wishlist, s(b, "item_id"));
        if (l == null) return o("status", "error", "message", "This item is not in your wishlist.", "items", wishLines(c, ar));
        c.wishlist.remove(l);
        return o("status", "Success", "message", "The product was removed from your wishlist.", "items", wishLines(c, ar));
    }

    private JSONArray wishLines(Customer c, boolean ar) {
        JSONArray r = new JSONArray();
        for (Line l : c.wishlist) {
            Product p = products.get(l.productId);
            if (p != null)
                r.put(o("item_id", String.valueOf(l.itemId), "entity_id", String.valueOf(p.id), "name", ar ? p.nameAr : p.name,
                        "short_description", p.shortDesc, "regular_price", m(p.regular), "final_price", m(p.fin),
                        "is_saleable", saleable(p) ? "1" : "0", "image_url", img(p.image)));
        }
        return r;
    }

    private JSONArray cartLines8(Customer c, boolean ar) {
        JSONArray r = new JSONArray();
        for (Line l : c.cart) {
            Product p = products.get(l.productId);
            r.put(o("item_id", String.valueOf(l.itemId), "entity_id", String.valueOf(p.id), "name", ar ? p.nameAr : p.name,
                    "short_description", p.shortDesc, "regular_price", m(p.regular), "final_price", m(p.fin),
                    "is_saleable", saleable(p) ? "1" : "0", "image_url", img(p.image), "quantity", l.qty,
                    "exclusive", "0", "fashionsta_id", l.fid));
        }
        return r;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 5. Cart (E10-E13)

    synchronized JSONArray cartList(String customerId) {
        Customer c = customer(customerId);
        JSONObject r = cartJson(c);
        put(r, "status", 200);
        return a(r);
    }

    synchronized JSONArray updateCart(JSONObject b) {
        JSONObject cart = b.optJSONObject("cart");
        if (cart == null) return cartReply(400, "The body must be {\"cart\":{...}}.", null);
        Customer c = customer(s(cart, "customer_id"));
        if (c == null) return cartReply(404, "Customer not found.", null);
        Line l = lineById(c.cart, s(cart, "product_id"));
        if (l == null) return cartReply(404, "This item is not in your cart.", c);
        int q = toInt(s(cart, "qty"), 0);
        if (q < 1) return cartReply(400, "The quantity must be at least 1.", c);
        Product p = products.get(l.productId);
        int room = p.stock - otherQty(c.cart, p.id, l); // stock left for this line
        if (room < 1) return cartReply(409, p.name + " is out of stock.", c);
        if (q > room) {
            l.qty = room;
            return cartReply(200, "Only " + p.stock + " of " + p.name + " in stock; the quantity was set to " + room + ".", c);
        }
        l.qty = q;
        return cartReply(200, "Your cart was updated.", c);
    }

    synchronized JSONArray deleteCartItem(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null) return cartReply(404, "Customer not found.", null);
        Line l = lineById(c.cart, s(b, "product_id"));
        if (l == null) return cartReply(404, "This item is not in your cart.", c);
        c.cart.remove(l);
        return cartReply(200, products.get(l.productId).name + " was removed from your cart.", c);
    }

    synchronized JSONArray addToCart(JSONObject b) {
        JSONObject cart = b.optJSONObject("cart");
        if (cart == null) return a(o("status", 400, "message", "The body must be {\"cart\":{...}}."));
        Customer c = customer(s(cart, "customer_id"));
        if (c == null) return a(o("status", 404, "message", "Customer not found."));
        String[] ids = list(s(cart, "product_id")), fids = list(s(cart, "fashionsta_id")), qtys = list(s(cart, "qty"));
        if (ids.length == 0) return a(o("status", 400, "message", "No products were given."));
        List<String> problems = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Product p = product(ids[i]);
            int q = i < qtys.length ? toInt(qtys[i], 0) : 1;
            if (p == null) { problems.add("unknown product " + ids[i].trim()); continue; }
            if (q < 1) { problems.add(p.name + " (invalid quantity)"); continue; }
            String f = fid(i < fids.length ? fids[i] : "");
            Line l = findLine(c.cart, p.id, f);
            int have = l == null ? 0 : l.qty, room = p.stock - otherQty(c.cart, p.id, l), give = Math.min(have + q, room);
            if (give > have) { if (l == null) c.cart.add(new Line(nextLine++, p.id, give, f)); else l.qty = give; }
            if (have + q > room) problems.add(p.name + " (only " + p.stock + " in stock)");
        }
        return problems.isEmpty() ? a(o("status", 200, "message", "Your cart was updated."))
                : a(o("status", 405, "message", "Some items could not be added: " + String.join("; ", problems) + "."));
    }

    private JSONArray cartReply(int status, String message, Customer c) {
        JSONObject r = cartJson(c);
        put(r, "status", status); put(r, "message", message);
        return a(r);
    }

    private JSONObject cartJson(Customer c) {
        List<Line> lines = c == null ? List.of() : c.cart;
        JSONArray items = new JSONArray();
        for (Line l : lines) {
            Product p = products.get(l.productId);
            items.put(o("item_id", String.valueOf(l.itemId), "product_id", String.valueOf(p.id), "name", p.name, "sku", p.sku,
                    "price", m(p.fin), "qty", l.qty, "image", img(p.image), "fashionsta_id", l.fid));
        }
        BigDecimal[] t = totals(lines);
        return o("items", items, "totals", o("sub_total", m(t[0]), "shipping_amount", m(t[1]), "tax", m(t[2]), "total", m(t[3])));
    }

    /** {subtotal, shipping, tax, grand total}: line = price x qty (the paid price on order lines, else the current one). */
    private BigDecimal[] totals(List<Line> lines) {
        BigDecimal sub = BigDecimal.ZERO;
        for (Line l : lines) sub = sub.add(price(l).multiply(BigDecimal.valueOf(l.qty)));
        BigDecimal ship = lines.isEmpty() || sub.compareTo(FREE_SHIPPING_FROM) >= 0 ? BigDecimal.ZERO : SHIPPING_FLAT;
        BigDecimal tax = sub.multiply(TAX_RATE).setScale(DECIMALS, RoundingMode.HALF_UP);
        return new BigDecimal[] {sub, ship, tax, sub.add(ship).add(tax)};
    }

    private BigDecimal price(Line l) { return l.price != null ? l.price : products.get(l.productId).fin; }

    // ---------------------------------------------------------------------------------------------------------------
    // 6. Checkout and orders (E14-E17)

    synchronized JSONArray checkItemStock(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null) return a(o("status", 404, "message", "Customer not found.", "data", quoteJson(null, null)));
        if (c.cart.isEmpty()) return a(o("status", 400, "message", "Your cart is empty.", "data", quoteJson(null, c)));
        Quote q = quotes.values().stream().filter(x -> x.customerId == c.id && x.order == null).findFirst().orElse(null);
        if (q == null) {
            q = new Quote();
            q.id = nextQuote++; q.customerId = c.id;
            quotes.put(q.id, q);
        }
        refreshQuote(q, c);
        List<String> shortOnes = shortLines(q.lines);
        return a(o("status", shortOnes.isEmpty() ? 200 : 409,
                "message", shortOnes.isEmpty() ? "All items are in stock." : "Not enough stock for: " + String.join("; ", shortOnes) + ".",
                "data", quoteJson(q, c)));
    }

    private void refreshQuote(Quote q, Customer c) {
        q.lines = c.cart.stream().map(Line::copy).collect(Collectors.toList());
        q.ship = copyOf(defaultAddress(c, true));
        q.bill = copyOf(defaultAddress(c, false));
    }

    private List<String> shortLines(List<Line> lines) {
        Map<Integer, Integer> asked = new LinkedHashMap<>();
        for (Line l : lines) asked.merge(l.productId, l.qty, Integer::sum);
        List<String> r = new ArrayList<>();
        asked.forEach((id, qty) -> {
            Product p = products.get(id);
            if (!saleable(p) || qty > p.stock) r.add(p.name + " (" + qty + " requested, " + p.stock + " in stock)");
        });
        return r;
    }

    private JSONObject quoteJson(Quote q, Customer c) {
        List<Line> lines = q == null ? List.of() : q.lines;
        JSONArray items = new JSONArray();
        for (Line l : lines) {
            Product p = products.get(l.productId);
            items.put(o("item_id", String.valueOf(l.itemId), "product_id", String.valueOf(p.id), "name", p.name, "sku", p.sku,
                    "price", m(p.fin), "qty", l.qty, "image", img(p.image), "status", p.status, "visibility", p.visibility,
                    "type_id", p.typeId, "created_at", p.createdAt, "updated_at", p.updatedAt, "weight", p.weight,
                    "attribute_set_id", p.attributeSetId, "fashionsta_id", l.fid));
        }
        BigDecimal[] t = totals(lines);
        return o("cartId", q == null ? "" : String.valueOf(q.id), "shipping_carrier_code", CARRIER, "shipping_method_code", CARRIER,
                "items", items,
                "shipping_address", quoteAddress(q == null ? null : q.ship, q, c, "shipping"),
                "billing_address", quoteAddress(q == null ? null : q.bill, q, c, "billing"),
                "totals", o("subtotal", m(t[0]), "shipping_amount", m(t[1]), "tax", m(t[2]), "grand_total", m(t[3])));
    }

    private JSONObject quoteAddress(Address a, Quote q, Customer c, String type) {
        if (a == null) a = new Address();
        return o("address_id", a.sourceId > 0 ? String.valueOf(a.sourceId) : "", "quote_id", q == null ? "" : String.valueOf(q.id),
                "region_id", a.regionId, "customer_id", c == null ? "" : String.valueOf(c.id), "fax", "", "region", a.region,
                "postcode", a.postcode, "lastname", a.lastname, "street", street(a), "city", a.city,
                "email", c == null ? "" : c.email, "telephone", a.telephone, "country_id", a.countryId,
                "firstname", a.firstname, "address_type", type);
    }

    synchronized JSONObject charge(JSONObject b) {
        Quote q = quotes.get(toInt(s(b, "quote_id"), -1));
        Customer c = customer(s(b, "customer_id"));
        if (q == null) return payError("Unknown quote '" + s(b, "quote_id") + "'.");
        if (c == null || q.customerId != c.id) return payError("This quote does not belong to the customer.");
        if (q.order != null) return o("status", 200, "data", q.order.chargeData); // the same charge again: idempotent per quote
        String token = s(b, "stripeToken"), source = s(b, "source");
        // Any non-empty stripeToken or source is accepted in this stub and the charge always
        // succeeds, since no card network is contacted, unlike a real Stripe charge, which can
        // reject an invalid or used token or decline the card.
        if (token.isEmpty() && source.isEmpty()) return payError("No card token or source was given.");
        refreshQuote(q, c);
        if (q.lines.isEmpty()) return payError("Your cart is empty.");
        List<String> shortOnes = shortLines(q.lines);
        if (!shortOnes.isEmpty()) return payError("Not enough stock for: " + String.join("; ", shortOnes) + ".");
        BigDecimal[] t = totals(q.lines);
        BigDecimal due = t[3].setScale(2, RoundingMode.HALF_UP), amount;
        try { amount = new BigDecimal(s(b, "amount")); } catch (NumberFormatException e) { return payError("Invalid amount."); }
        if (amount.compareTo(due) != 0)
            return payError("The amount " + s(b, "amount") + " does not match the order total " + due.toPlainString() + ".");
        JSONObject info = b.optJSONObject("addressInformation");
        Address ship = paymentAddress(info == null ? null : info.optJSONObject("shipping_address"), q.ship, c);
        if (ship == null) return payError("A shipping address is required.");
        Address bill = paymentAddress(info == null ? null : info.optJSONObject("billing_address"), q.bill != null ? q.bill : ship, c);

        Order o = new Order();
        o.entityId = nextOrder++; o.number = String.valueOf(100000000 + o.entityId); o.customerId = c.id; o.quoteId = q.id;
        o.status = "pending_payment"; o.createdAt = o.updatedAt = now();
        o.ship = orderAddress(ship, c); o.bill = orderAddress(bill, c);
        for (Line l : q.lines) {
            Line ol = l.copy();
            ol.price = products.get(l.productId).fin;
            o.lines.add(ol);
            products.get(l.productId).stock -= l.qty;
        }
        c.cart.clear();
        o.chargeId = String.format(Locale.ROOT, "ch_%06d", nextCharge++);
        String cardId = source.isEmpty() ? token : source;
        // The charge object has Stripe's shape, with amount in the smallest currency unit (12.500
        // becomes 1250). In this stub, paid is always true and the card fields of source (brand,
        // last4, exp_month, exp_year, funding, country and the rest) are empty strings, whereas
        // Stripe fills them from the card that was charged.
        o.chargeData = o("id", o.chargeId, "object", "charge", "amount", amount.movePointRight(2).intValue(), "paid", true,
                "balance_transaction", "txn_" + o.chargeId.substring(3), "receipt_email", s(b, "receipt_email"),
                "source", o("id", cardId, "brand", "", "last4", "", "dynamic_last4", "", "exp_month", "", "exp_year", "",
                        "fingerprint", "", "funding", "", "cvc_check", "", "country", "", "customer", ""));
        orders.add(o);
        q.order = o;
        return o("status", 200, "data", o.chargeData);
    }

    private JSONObject payError(String message) { return o("status", 402, "message", message); }

    /** The address the payment call sent (street as [line1, line2]), or the quote's when it sent none usable. */
    private Address paymentAddress(JSONObject j, Address fallback, Customer c) {
        if (j == null || s(j, "firstname").isEmpty() || s(j, "city").isEmpty()) return fallback == null ? null : fallback.copy();
        Address a = new Address();
        a.firstname = s(j, "firstname"); a.lastname = s(j, "lastname"); a.city = s(j, "city"); a.region = s(j, "region");
        a.regionId = s(j, "region_id"); a.postcode = s(j, "postcode"); a.telephone = s(j, "telephone");
        a.countryId = s(j, "country_id"); a.email = s(j, "email").isEmpty() ? c.email : s(j, "email");
        JSONArray st = j.optJSONArray("street");
        if (st != null) { a.line1 = st.optString(0, ""); a.line2 = st.length() > 1 ? st.optString(1, "") : ""; }
        else a.line1 = s(j, "street");
        resolveRegion(a);
        return a;
    }

    synchronized JSONArray confirmOrder(JSONObject b) {
        String ref = s(b, "order_id"), status = s(b, "status").toLowerCase(Locale.ROOT), stripeId = s(b, "stripe_id");
        Order o = orders.stream().filter(x -> x.number.equals(ref)).findFirst().orElse(null);
        Quote q = quotes.get(toInt(ref, -1));
        if (o == null && q != null) o = q.order;
        if (o == null && q == null) return a(o("status", 404, "message", "Order '" + ref + "' was not found."));
        if (o == null) {
            return status.equals("cancelled") ? a(o("status", 300, "message", "The payment was cancelled. Your cart is unchanged."))
                    : a(o("status", 400, "message", "No payment was taken for this order."));
        }
        if (status.equals("success")) {
            if (stripeId.isEmpty() || !stripeId.equals(o.chargeId))
                return a(o("status", 400, "message", "The payment does not match order #" + o.number + "."));
            if (o.status.equals("canceled")) return a(o("status", 400, "message", "Order #" + o.number + " was cancelled."));
            if (o.status.equals("pending_payment")) {
                o.status = "processing"; o.updatedAt = now();
                Object card = b.opt("stripe_response");
                o.card = card instanceof JSONObject ? (JSONObject) card : parse(String.valueOf(card));
                Reward r = new Reward();
                r.id = nextReward++; r.customerId = o.customerId; r.title = "Order #" + o.number;
                r.amount = totals(o.lines)[3].intValue(); r.created = now(); r.status = "completed";
                rewards.add(r);
            }
            return a(o("status", 200, "message", "Thank you. Your order #" + o.number + " has been placed."));
        }
        if (status.equals("cancelled")) {
            if (o.status.equals("processing") || o.status.equals("complete"))
                return a(o("status", 400, "message", "Order #" + o.number + " has already been paid."));
            if (o.status.equals("pending_payment")) {
                o.status = "canceled"; o.updatedAt = now();
                Customer c = customers.get(o.customerId);
                for (Line l : o.lines) {
                    products.get(l.productId).stock += l.qty;
                    Line back = findLine(c.cart, l.productId, l.fid);
                    if (back == null) c.cart.add(new Line(nextLine++, l.productId, l.qty, l.fid)); else back.qty += l.qty;
                }
            }
            return a(o("status", 300, "message", "Order #" + o.number + " was cancelled. The items are back in your cart."));
        }
        return a(o("status", 400, "message", "Unknown payment status '" + s(b, "status") + "'."));
    }

    synchronized JSONArray getOrders(JSONObject b) {
        JSONObject f = b.optJSONObject("filter");
        if (f == null || s(f, "customerId").isEmpty())
            return a(o("status", 400, "message", "filter.customerId is required.", "data", new JSONArray()));
        Customer c = customer(s(f, "customerId"));
        if (c == null) return a(o("status", 404, "message", "Customer not found.", "data", new JSONArray()));
        JSONArray list = new JSONArray();
        orders.stream().filter(o -> o.customerId == c.id).sorted(Comparator.comparingInt((Order o) -> o.entityId).reversed())
                .forEach(o -> list.put(orderJson(o, c)));
        return a(o("status", 200, "message", list.length() == 1 ? "1 order." : list.length() + " orders.", "data", list));
    }

    private JSONObject orderJson(Order o, Customer c) {
        JSONArray items = new JSONArray();
        for (Line l : o.lines) {
            Product p = products.get(l.productId);
            items.put(o("item_id", String.valueOf(l.itemId), "qty", l.qty, "product_id", String.valueOf(p.id), "sku", p.sku,
                    "name", p.name, "attribute_set_id", p.attributeSetId, "regular_price", m(p.regular.max(l.price)),
                    "final_price", m(l.price), "discount_amount", m(BigDecimal.ZERO),
                    "total", m(l.price.multiply(BigDecimal.valueOf(l.qty))), "type_id", p.typeId, "created_at", o.createdAt,
                    "updated_at", o.updatedAt, "weight", p.weight, "image", img(p.image), "fashionsta_id", l.fid));
        }
        BigDecimal[] t = totals(o.lines);
        return o("entity_id", String.valueOf(o.entityId), "order_id", o.number, "increment_id", o.number, "status", o.status,
                "created_at", o.createdAt, "updated_at", o.updatedAt, "customer_firstname", c.firstname,
                "customer_lastname", c.lastname, "customer_email", c.email,
                "totals", o("discount_amount", m(BigDecimal.ZERO), "subtotal", m(t[0]), "shipping_amount", m(t[1]),
                        "grand_total", m(t[3]), "tax", m(t[2])),
                "shipping_address", orderAddressJson(o, o.ship, "shipping"), "billing_address", orderAddressJson(o, o.bill, "billing"),
                "items", items);
    }

    private JSONObject orderAddressJson(Order o, Address a, String type) {
        return o("entity_id", String.valueOf(a.id), "parent_id", String.valueOf(o.entityId),
                "customer_address_id", a.sourceId > 0 ? String.valueOf(a.sourceId) : "", "quote_address_id", "",
                "region_id", a.regionId, "customer_id", String.valueOf(o.customerId), "fax", "", "region", a.region,
                "postcode", a.postcode, "lastname", a.lastname, "street", street(a), "city", a.city, "email", a.email,
                "telephone", a.telephone, "country_id", a.countryId, "firstname", a.firstname, "address_type", type);
    }

    private Address orderAddress(Address from, Customer c) {
        Address a = from == null ? new Address() : from.copy();
        if (from != null && a.sourceId == 0 && from.customerId != 0 && addresses.get(from.id) == from) a.sourceId = from.id;
        a.id = nextOrderAddress++;
        if (a.email.isEmpty() && c != null) a.email = c.email;
        return a;
    }

    /** A payment page of the card gateway for a quote: records the (declined) attempt; {payment id, amount} or null. */
    synchronized String[] gatewayPayment(String quoteId) {
        Quote q = quotes.get(toInt(quoteId, -1));
        if (q == null) return null;
        String id = String.valueOf(700000 + nextPayment++);
        q.declinedPayments.add(id);
        List<Line> lines = q.order != null ? q.order.lines : q.lines;
        return new String[] {id, m(totals(lines)[3])};
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 7. Addresses and directory (E18-E25)

    synchronized JSONArray addressList(String customerId) {
        Customer c = customer(customerId);
        if (c == null)
            return a(o("status", customerId.isEmpty() ? 200 : 404, "message", customerId.isEmpty() ? "No customer." : "Customer not found.",
                    "data", new JSONArray()));
        return a(o("status", 200, "message", "", "data", addressEntries(c, 0)));
    }

    synchronized JSONArray addAddress(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null) return a(o("status", 400, "message", "Customer not found."));
        Address a = new Address();
        a.customerId = c.id;
        applyAddress(a, b);
        resolveRegion(a);
        String bad = checkAddress(a);
        if (bad != null) return a(o("status", 400, "message", bad));
        a.id = nextAddress++;
        addresses.put(a.id, a);
        applyDefaults(a, b, true);
        return a(o("status", 200, "message", "The address was saved.", "data", addressEntries(c, a.id)));
    }

    synchronized JSONArray editAddress(String addressId, JSONObject b) {
        Address old = addresses.get(toInt(addressId, -1));
        if (old == null) return a(o("status", 404, "message", "Address not found."));
        if (!s(b, "customer_id").isEmpty() && toInt(s(b, "customer_id"), -1) != old.customerId)
            return a(o("status", 403, "message", "This address belongs to another customer."));
        Address a = old.copy();
        applyAddress(a, b);
        resolveRegion(a);
        String bad = checkAddress(a);
        if (bad != null) return a(o("status", 400, "message", bad));
        addresses.put(a.id, a);
        applyDefaults(a, b, false);
        return a(o("status", 200, "message", "The address was updated.", "data", addressEntries(customers.get(a.customerId), a.id)));
    }

    synchronized JSONArray deleteAddress(String addressId) {
        Address a = addresses.remove(toInt(addressId, -1));
        if (a == null) return a(o("status", 404, "message", "Address not found."));
        List<Address> rest = customerAddresses(a.customerId);
        Address newest = rest.isEmpty() ? null : rest.get(rest.size() - 1);
        if (newest != null && a.defBilling && rest.stream().noneMatch(x -> x.defBilling)) newest.defBilling = true;
        if (newest != null && a.defShipping && rest.stream().noneMatch(x -> x.defShipping)) newest.defShipping = true;
        return a(o("status", 200, "message", "The address was deleted."));
    }

    private void applyAddress(Address a, JSONObject b) {
        if (b.has("firstname")) a.firstname = s(b, "firstname");
        if (b.has("lastname")) a.lastname = s(b, "lastname");
        if (b.has("company")) a.company = s(b, "company");
        if (b.has("postcode")) a.postcode = s(b, "postcode");
        if (b.has("address_line_1")) a.line1 = s(b, "address_line_1");
        if (b.has("address_line_2")) a.line2 = s(b, "address_line_2");
        if (b.has("city")) a.city = s(b, "city");
        if (b.has("region")) a.region = s(b, "region");
        if (b.has("region_id")) a.regionId = s(b, "region_id");
        if (b.has("country_id")) a.countryId = s(b, "country_id").toUpperCase(Locale.ROOT);
        if (b.has("telephone")) a.telephone = s(b, "telephone");
        if (b.has("street")) a.street = s(b, "street");
        if (b.has("latitude")) a.latitude = s(b, "latitude");
        if (b.has("longitude")) a.longitude = s(b, "longitude");
    }

    /** A region sent as its id (the make-default slip) becomes its name; a known region_id decides the name. */
    private void resolveRegion(Address a) {
        String[] slip = regions.get(a.region);
        if (slip != null && a.regionId.isEmpty() && slip[0].equals(a.countryId)) a.regionId = a.region;
        if (slip != null) a.region = slip[2];
        if (regions.containsKey(a.regionId)) a.region = regions.get(a.regionId)[2];
    }

    private String checkAddress(Address a) {
        if (a.firstname.isEmpty() || a.lastname.isEmpty()) return "First and last name are required.";
        JSONObject country = countries.get(a.countryId);
        if (country == null) return "Unknown country '" + a.countryId + "'.";
        if (a.city.isEmpty()) return "The city is required.";
        if (a.postcode.isEmpty()) return "The postcode is required.";
        if (a.line1.isEmpty()) return "Address line 1 is required.";
        if (a.telephone.isEmpty()) return "The telephone number is required.";
        if (!a.regionId.isEmpty()) {
            String[] r = regions.get(a.regionId);
            if (r == null || !r[0].equals(a.countryId)) return "The region does not belong to " + country.optString("name") + ".";
        } else if (arr(country, "regions").length() > 0) return "Please choose a region.";
        return null;
    }

    /** A flag of 1 makes this address the default and clears the others; 0 clears it here. A new first address is default. */
    private void applyDefaults(Address a, JSONObject b, boolean created) {
        List<Address> all = customerAddresses(a.customerId);
        for (String key : new String[] {"is_default_billing", "is_default_shipping"}) {
            boolean billing = key.endsWith("billing");
            boolean want = toInt(s(b, key), 0) == 1;
            boolean noneElse = all.stream().noneMatch(x -> x != a && (billing ? x.defBilling : x.defShipping));
            if (!b.has(key) && !(created && noneElse)) continue;
            if (want || (created && noneElse)) for (Address x : all) { if (billing) x.defBilling = x == a; else x.defShipping = x == a; }
            else if (billing) a.defBilling = false; else a.defShipping = false;
        }
    }

    private JSONArray addressEntries(Customer c, int lastId) {
        List<Address> all = customerAddresses(c.id);
        all.sort(Comparator.comparingInt(x -> x.id == lastId ? 1 : 0)); // stable: keeps id order, puts lastId last
        JSONArray r = new JSONArray();
        for (Address a : all)
            r.put(o("address_id", String.valueOf(a.id), "customer_id", String.valueOf(a.customerId), "firstname", a.firstname,
                    "lastname", a.lastname, "company", a.company, "postcode", a.postcode, "address_line_1", a.line1,
                    "address_line_2", a.line2, "city", a.city, "region", a.region, "region_id", a.regionId,
                    "country_id", a.countryId, "telephone", a.telephone, "street", street(a),
                    "is_default_billing", a.defBilling ? 1 : 0, "is_default_shipping", a.defShipping ? 1 : 0,
                    "latitude", a.latitude, "longitude", a.longitude));
        return r;
    }

    private List<Address> customerAddresses(int customerId) {
        return addresses.values().stream().filter(x -> x.customerId == customerId)
                .sorted(Comparator.comparingInt(x -> x.id)).collect(Collectors.toList());
    }

    private Address defaultAddress(Customer c, boolean shipping) {
        return customerAddresses(c.id).stream().filter(x -> shipping ? x.defShipping : x.defBilling).findFirst().orElse(null);
    }

    private static Address copyOf(Address a) {
        if (a == null) return null;
        Address q = a.copy();
        q.sourceId = a.id;
        return q;
    }

    private static String street(Address a) {
        if (!a.street.isEmpty()) return a.street;
        return a.line2.isEmpty() ? a.line1 : a.line1.isEmpty() ? a.line2 : a.line1 + ", " + a.line2;
    }

    synchronized JSONArray regionsOf(String countryId) {
        JSONObject country = countries.get(countryId.toUpperCase(Locale.ROOT));
        if (country == null) return a(o("status", 404, "message", "Unknown country '" + countryId + "'.", "data", new JSONArray()));
        JSONArray r = new JSONArray();
        for (Map.Entry<String, String[]> e : regions.entrySet())
            if (e.getValue()[0].equals(country.optString("id")))
                r.put(o("region_id", e.getKey(), "country_id", e.getValue()[0], "code", e.getValue()[1], "name", e.getValue()[2]));
        return a(o("status", 200, "message", "", "data", r));
    }

    synchronized JSONArray countryList() {
        JSONArray r = new JSONArray();
        for (JSONObject c : countries.values()) {
            JSONObject j = o("id", c.optString("id"), "full_name_english", c.optString("name"),
                    "full_name_locale", c.optString("name"));
            JSONArray rs = arr(c, "regions");
            if (rs.length() > 0) { // the key's presence means "has regions"
                JSONArray out = new JSONArray();
                for (int i = 0; i < rs.length(); i++)
                    out.put(o("id", rs.optJSONObject(i).optString("id"), "code", rs.optJSONObject(i).optString("code"),
                            "name", rs.optJSONObject(i).optString("name")));
                put(j, "available_regions", out);
            }
            r.put(j);
        }
        return r;
    }

    synchronized JSONObject countryCityBlock(String lang) {
        String store = storeOf(lang);
        if (store.equals("US") || !coverage.has(store)) store = config.optString("default_store", "KW");
        JSONObject cov = opt(coverage, store), country = countries.get(store);
        boolean ar = isAr(lang);
        JSONObject cities = new JSONObject();
        JSONArray cs = arr(cov, "cities");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.optJSONObject(i);
            JSONObject city = o("city_code", c.optString("code"), "city_name", ar ? c.optString("name_ar", c.optString("name")) : c.optString("name"));
            if (c.has("blocks")) put(city, "blocks", c.optJSONObject("blocks"));
            if (c.has("area")) put(city, "area", c.optJSONArray("area"));
            put(cities, c.optString("code"), city);
        }
        String name = country == null ? store : ar ? country.optString("name_ar", country.optString("name")) : country.optString("name");
        return o("combination", o("country", o(store, o("country_code", store, "country_name", name, "city", cities))));
    }

    synchronized JSONArray validateMobile(String number, String lang) {
        String n = number.trim();
        if (n.startsWith("+")) n = n.substring(1);
        String store = storeOf(lang), rule;
        boolean ok;
        if (store.equals("KW") || store.equals("QA")) { ok = n.length() == 8; rule = "8 digits"; }
        else if (store.equals("US")) { ok = n.length() == 10 || (n.length() == 11 && n.startsWith("1")); rule = "10 digits, or 11 starting with 1"; }
        else { ok = n.length() >= 7 && n.length() <= 15; rule = "7 to 15 digits"; }
        ok &= n.matches("[0-9]+");
        return a(o("code", ok ? 1 : 0, "message", ok ? "The mobile number is valid." : "Please enter a valid mobile number (" + rule + ")."));
    }

    /** The store a {lang} code belongs to: qa_* (or ws_code_qa_*) Qatar, bare en/ar Kuwait, ws_code_usa_* US, else "". */
    private static String storeOf(String lang) {
        String l = lang.toLowerCase(Locale.ROOT);
        if (l.startsWith("qa_") || l.startsWith("ws_code_qa_")) return "QA";
        if (l.equals("en") || l.equals("ar")) return "KW";
        if (l.startsWith("ws_code_usa_")) return "US";
        return "";
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 8. Accounts (E26-E28 and the registration/profile/password paths)

    synchronized JSONArray login(JSONObject b) {
        Customer c = byEmail(s(b, "username"));
        if (c == null || c.guest || c.password == null || !c.password.equals(raw(b, "password")))
            return a(o("status", 401, "message", "Invalid email or password."));
        return account(200, "Welcome back" + (c.firstname == null ? "." : ", " + c.firstname + "."), c);
    }

    synchronized JSONArray registerGuest(JSONObject b) {
        String email = s(b, "email");
        if (!validEmail(email)) return a(o("status", 400, "message", "Please enter a valid email address."));
        if (toInt(s(b, "is_guest"), 0) != 1) return a(o("status", 400, "message", "Only guest registration (is_guest 1) is served here."));
        Customer c = byEmail(email);
        if (c != null && !c.guest) return a(o("status", 409, "message", "This email already has an account; please log in."));
        if (c == null) {
            c = new Customer();
            c.id = nextCustomer++; c.email = email; c.guest = true;
            customers.put(c.id, c);
        }
        return account(200, "You are continuing as a guest.", c);
    }

    synchronized JSONObject socialRegister(JSONObject b) {
        String email = s(b, "email");
        if (!validEmail(email))
            return o("login_status", "error", "customer_id", "", "message", "Please enter a valid email address.", "first_name", "",
                    "last_name", "", "email", email, "newsletter_subscription", "0", "gender", "");
        Customer c = byEmail(email);
        boolean created = c == null;
        if (created) { c = new Customer(); c.id = nextCustomer++; c.email = email; customers.put(c.id, c); }
        if (created || c.guest) {
            c.guest = false;
            c.firstname = s(b, "first_name"); c.lastname = s(b, "last_name");
            if (s(b, "gender").matches("[12]")) c.gender = s(b, "gender");
            if (isDate(s(b, "dob"))) c.dob = s(b, "dob");
        }
        return o("login_status", "Success", "customer_id", String.valueOf(c.id),
                "message", created ? "Your account has been created." : "Welcome back.", "first_name", nz(c.firstname),
                "last_name", nz(c.lastname), "email", c.email, "newsletter_subscription", "0", "gender", c.gender);
    }

    synchronized JSONArray createAccount(JSONObject b) {
        for (String k : new String[] {"firstname", "lastname", "email", "password"})
            if (s(b, k).isEmpty()) return a(o("status", 400, "message", "The field '" + k + "' is required."));
        String bad = checkProfile(b);
        if (bad != null) return a(o("status", 400, "message", bad));
        if (raw(b, "password").length() < 6) return a(o("status", 400, "message", "The password must have at least 6 characters."));
        Customer c = byEmail(s(b, "email"));
        if (c != null && !c.guest) return a(o("status", 409, "message", "This email already has an account; please log in."));
        if (c == null) { c = new Customer(); c.id = nextCustomer++; customers.put(c.id, c); }
        c.guest = false;
        c.password = raw(b, "password");
        applyProfile(c, b);
        return account(200, "Your account has been created.", c);
    }

    synchronized JSONArray updateAccount(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null) return a(o("status", 404, "message", "Customer not found."));
        for (String k : new String[] {"firstname", "lastname", "email"})
            if (b.has(k) && s(b, k).isEmpty()) return a(o("status", 400, "message", "The field '" + k + "' is required."));
        String bad = checkProfile(b);
        if (bad != null) return a(o("status", 400, "message", bad));
        Customer other = b.has("email") ? byEmail(s(b, "email")) : null;
        if (other != null && other != c) return a(o("status", 409, "message", "This email is used by another account."));
        applyProfile(c, b);
        return account(200, "Your profile has been updated.", c);
    }

    synchronized JSONArray changePassword(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null) return a(o("status", 404, "message", "Customer not found."));
        if (c.password == null || !c.password.equals(raw(b, "old_password")))
            return a(o("status", 401, "message", "The current password is wrong."));
        if (raw(b, "new_password").length() < 6) return a(o("status", 400, "message", "The new password must have at least 6 characters."));
        c.password = raw(b, "new_password");
        return a(o("status", 200, "message", "Your password has been changed."));
    }

    synchronized JSONArray forgotPassword(JSONObject b) {
        String email = s(b, "email");
        if (!validEmail(email)) return a(o("status", 400, "message", "Please enter a valid email address."));
        Customer c = byEmail(email);
        if (c == null || c.guest) return a(o("status", 404, "message", "No account uses this email."));
        resetRequests.add(o("customer_id", c.id, "email", c.email, "created_at", now()));
        return a(o("status", 200, "message", "We have sent password reset instructions to " + c.email + "."));
    }

    private String checkProfile(JSONObject b) {
        if (b.has("email") && !validEmail(s(b, "email"))) return "Please enter a valid email address.";
        if (!s(b, "gender").isEmpty() && !s(b, "gender").matches("[12]")) return "The gender must be \"1\" or \"2\".";
        if (!s(b, "dob").isEmpty() && !isDate(s(b, "dob"))) return "The date of birth must be yyyy-MM-dd.";
        return null;
    }

    private void applyProfile(Customer c, JSONObject b) {
        if (b.has("firstname")) c.firstname = s(b, "firstname");
        if (b.has("lastname")) c.lastname = s(b, "lastname");
        if (b.has("email")) c.email = s(b, "email");
        if (b.has("mobile")) c.mobile = s(b, "mobile");
        if (b.has("landline")) c.landline = s(b, "landline");
        if (b.has("gender")) c.gender = s(b, "gender");
        if (b.has("dob")) c.dob = s(b, "dob").length() >= 10 ? s(b, "dob").substring(0, 10) : s(b, "dob");
    }

    private JSONArray account(int status, String message, Customer c) {
        return a(o("status", status, "message", message, "data", o("id", String.valueOf(c.id), "firstname", c.firstname,
                "lastname", c.lastname, "email", c.email, "mobile", c.mobile, "landline", c.landline, "gender", c.gender,
                "dob", c.dob.isEmpty() ? "" : c.dob + " 00:00:00", "is_guest", c.guest ? "1" : "0")));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 9-12. Reviews, rewards, content, notifications (E29-E35) and CMS pages

    synchronized JSONObject review(JSONObject b) {
        Customer c = customer(s(b, "customer_id"));
        if (c == null || c.guest) return o("status", "error", "message", "Please log in to write a review.");
        Product p = product(s(b, "entity_id"));
        if (p == null) return o("status", "error", "message", "This product does not exist.");
        int rating = toInt(s(b, "rating_value"), 0);
        if (rating < 1 || rating > 5) return o("status", "error", "message", "Please choose a rating from 1 to 5.");
        if (s(b, "title").isEmpty() || s(b, "detail").isEmpty()) return o("status", "error", "message", "Please enter a title and a review.");
        Review r = new Review();
        r.productId = p.id; r.customerId = c.id; r.rating = rating * 20; r.title = s(b, "title"); r.detail = s(b, "detail");
        r.name = c.firstname != null && !c.firstname.isEmpty() ? c.firstname : c.email.substring(0, c.email.indexOf('@'));
        r.createdAt = now();
        reviews.add(r);
        return o("status", "Success", "message", "Thank you. Your review has been posted.");
    }

    synchronized JSONObject rewardPoints(String token) {
        Integer id = rewardTokens.get(token);
        JSONArray tx = new JSONArray();
        int balance = 0;
        if (id != null) {
            List<Reward> mine = rewards.stream().filter(r -> r.customerId == id)
                    .sorted(Comparator.comparing((Reward r) -> r.created).thenComparingInt(r -> r.id).reversed())
                    .collect(Collectors.toList());
            for (Reward r : mine) {
                balance += r.amount - r.used;
                tx.put(o("transaction_id", String.valueOf(r.id), "reward_id", String.valueOf(r.customerId), "title", r.title,
                        "point_amount", String.valueOf(r.amount), "point_used", String.valueOf(r.used),
                        "real_point", String.valueOf(r.amount - r.used), "created_time", r.created, "status", r.status));
            }
        }
        return o("balance", o("current_balance", balance), "data", a(tx));
    }

    synchronized JSONArray celebrities() {
        JSONArray r = new JSONArray();
        for (JSONObject c : celebs.values())
            r.put(o("fashionsta_id", c.optString("fashionsta_id"), "fashionsta_name", c.optString("name"),
                    "fashionsta_banner", img(c.optString("banner")), "fashionsta_icon", img(c.optString("icon")),
                    "product_count", listing(c.optString("fashionsta_id")).size()));
        return a(o("status", 200, "data", r));
    }

    synchronized JSONObject tvCategories(String lang) {
        JSONArray r = new JSONArray();
        for (JSONObject t : tv.values())
            r.put(o("category_id", t.optString("category_id"), "name", tr(t, "name", lang), "thumbnail", img(t.optString("thumbnail"))));
        return o("sub_videos", a(r));
    }

    synchronized JSONObject tvEntries(String id, String lang) {
        JSONObject t = tv.get(toInt(id, -1));
        JSONArray r = new JSONArray(), es = t == null ? new JSONArray() : arr(t, "entries");
        for (int i = 0; i < es.length(); i++) {
            JSONObject e = es.optJSONObject(i);
            r.put(o("category_id", e.optString("category_id"), "name", tr(e, "name", lang), "thumbnail", img(e.optString("thumbnail")),
                    "youtube_id", e.optString("youtube_id", "")));
        }
        return o("subcategories", a(r));
    }

    synchronized JSONObject faq(String lang) {
        JSONArray src = arr(faq, isAr(lang) ? "ar" : "en"), r = new JSONArray();
        for (int i = 0; i < src.length(); i++)
            r.put(o("title", src.optJSONObject(i).optString("title"), "content", src.optJSONObject(i).optString("content")));
        return o("content", r);
    }

    synchronized JSONObject cmsPage(String page, String lang) {
        JSONObject p = cms.optJSONObject(page);
        JSONObject v = p == null ? null : p.optJSONObject(isAr(lang) ? "ar" : "en");
        if (v == null) return o("status", 404, "message", "Page not found.");
        return o("status", 200, "title", v.optString("title"), "content", v.optString("content"));
    }

    synchronized JSONObject notifyOutOfStock(JSONObject b) {
        String name = s(b, "name"), email = s(b, "email"), pid = s(b, "product_id"), cid = s(b, "category_id");
        if (name.isEmpty()) return o("status", "error", "message", "Please enter your name.");
        if (!validEmail(email)) return o("status", "error", "message", "Please enter a valid email address.");
        Product p = product(pid);
        boolean category = pid.isEmpty() && !cid.isEmpty() && (cats.containsKey(toInt(cid, -1)) || celebs.containsKey(toInt(cid, -1))
                || tv.containsKey(toInt(cid, -1)));
        if (p == null && !category) return o("status", "error", "message", pid.isEmpty() && cid.isEmpty()
                ? "No product was given." : "This product does not exist.");
        for (JSONObject r : notifyRequests)
            if (r.optString("email").equalsIgnoreCase(email) && r.optString("product_id").equals(pid) && r.optString("category_id").equals(cid))
                return o("status", "error", "message", "You have already asked to be notified about this product.");
        notifyRequests.add(o("name", name, "mobile", s(b, "mobile"), "email", email, "product_id", pid, "category_id", cid,
                "lang", s(b, "lang"), "created_at", now()));
        return o("status", "success", "message", "We will email " + email + " when "
                + (p != null ? p.name : "this product") + " is back in stock.");
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Helpers

    private Customer customer(String id) { return customers.get(toInt(id, -1)); }

    private Product product(String id) { return products.get(toInt(id, -1)); }

    private Customer byEmail(String email) {
        for (Customer c : customers.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    private static boolean saleable(Product p) { return p.stock > 0 && "1".equals(p.status); }

    private static Line findLine(List<Line> lines, int productId, String fid) {
        for (Line l : lines) if (l.productId == productId && l.fid.equals(fid)) return l;
        return null;
    }

    /** The quantity of a product on the other lines of a cart (lines differ by fashionsta_id). */
    private static int otherQty(List<Line> lines, int productId, Line except) {
        return lines.stream().filter(l -> l.productId == productId && l != except).mapToInt(l -> l.qty).sum();
    }

    private static Line lineById(List<Line> lines, String itemId) {
        int id = toInt(itemId, -1);
        for (Line l : lines) if (l.itemId == id) return l;
        return null;
    }

    private boolean isRoot(Category c) { return c.id == SHOP_ROOT || c.id == BRAND_ROOT || !cats.containsKey(c.parent); }

    private int depth(Category c) {
        int d = 0;
        for (Category x = c; x != null && !isRoot(x); x = cats.get(x.parent)) d++;
        return d;
    }

    private static void collect(Category c, Set<Integer> into) {
        into.add(c.id);
        for (Category k : c.children) collect(k, into);
    }

    private static String childIds(Category c) {
        return c.children.stream().map(k -> String.valueOf(k.id)).collect(Collectors.joining(","));
    }

    /** fashionsta_id: "", "null" and "0" all mean none ("0"). */
    private static String fid(String f) {
        f = f == null ? "" : f.trim();
        return f.isEmpty() || f.equals("null") ? "0" : f;
    }

    private static String[] list(String s) { return s.isEmpty() ? new String[0] : s.split(",", -1); }

    private String img(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("http://") || name.startsWith("https://") ? name : base + "images/" + name;
    }

    private static String tr(JSONObject j, String key, String lang) {
        return isAr(lang) ? j.optString(key + "_ar", j.optString(key)) : j.optString(key);
    }

    static boolean isAr(String lang) { return lang != null && lang.endsWith("ar"); }

    private static boolean validEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static boolean isDate(String d) {
        try { LocalDate.parse(d.length() > 10 ? d.substring(0, 10) : d); return true; } catch (Exception e) { return false; }
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String now() { return LocalDateTime.now().format(STAMP); }

    private static BigDecimal money(String v) { return new BigDecimal(v.trim()).setScale(DECIMALS, RoundingMode.HALF_UP); }

    static String m(BigDecimal v) { return v.setScale(DECIMALS, RoundingMode.HALF_UP).toPlainString(); }

    static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    /** A body string, trimmed; "" when absent or JSON null (Android's optString would give "null"). */
    static String s(JSONObject b, String k) { return b == null || b.isNull(k) ? "" : b.optString(k, "").trim(); }

    private static String raw(JSONObject b, String k) { return b == null || b.isNull(k) ? "" : b.optString(k, ""); }

    private static JSONObject opt(JSONObject j, String k) {
        JSONObject r = j == null ? null : j.optJSONObject(k);
        return r == null ? new JSONObject() : r;
    }

    private static JSONArray arr(JSONObject j, String k) {
        JSONArray r = j == null ? null : j.optJSONArray(k);
        return r == null ? new JSONArray() : r;
    }

    static JSONObject parse(String text) {
        try { return new JSONObject(text); } catch (JSONException | RuntimeException e) { return new JSONObject(); }
    }

    /** An object from key/value pairs; a null value becomes JSON null (put(k, null) would drop the key). */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JSONObject j, String k, Object v) {
        try { j.put(k, v == null ? JSONObject.NULL : v); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    static JSONArray a(Object... values) {
        JSONArray r = new JSONArray();
        for (Object v : values) r.put(v);
        return r;
    }
}
