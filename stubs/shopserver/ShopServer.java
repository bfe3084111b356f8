/*
 * Stand-in for the shop backend of com.bririnex.fashionsta, which can't be had here.
 *
 * A small HTTP server (the JDK's com.sun.net.httpserver) answering every call of the API contract
 * (/work/shared/api.md, E1-E35; E15 at payment/charge) and the paths of the screens missing from the source
 * (product listing, details, search, registration, profile, passwords, CMS pages, card gateway page, images).
 * The state and the rules live in Store; this file does the HTTP side: exact path matching (literal "//", trailing
 * "/", no redirects, "+" kept literal), bodies decoded as UTF-8 falling back to Latin-1, replies as
 * "application/json; charset=utf-8" with HTTP 200 (404/405 only for paths and methods that don't exist).
 *
 * Public API (for the tests and the start command):
 *   ShopServer.start(port)          starts on 127.0.0.1:port (0 = any free port) and returns it. If this class loader
 *                                   already runs one on that port, returns it. If the port is held by a shop server of
 *                                   another class loader (Robolectric sandboxes load this class more than once per
 *                                   JVM), returns a handle on that one (its stop() does nothing).
 *   port(), baseUrl() ("http://localhost:PORT/"), stop().
 *   ShopServer.ensureRunning(port)  starts one if the port is free, otherwise leaves the running one.
 *   POST __reset                    reseeds all state from the seed file; ShopServer.reset(port) calls it over HTTP.
 *   main(args)                      java shopserver.ShopServer [port]  (default 18080) starts it and blocks.
 * The server's threads are daemon threads: a server nobody stops does not keep a JVM alive.
 * Seed file: stubs/shopserver/seed.json relative to the working directory (the project root), or the path in the
 * system property shopserver.seed. org.json must be on the class path (e.g. Robolectric's android-all jar).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public final class ShopServer {
    public static final int DEFAULT_PORT = 18080;
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";

    private static final Map<Integer, ShopServer> RUNNING = new HashMap<>();

    private final HttpServer http; // null: a handle on a server run by another class loader
    private final ExecutorService pool;
    private final int port;
    private volatile Store store;
    private final List<Route> routes = new ArrayList<>();

    // ---------------------------------------------------------------------------------------------------------------
    // Starting and stopping

    public static synchronized ShopServer start(int port) {
        ShopServer s = port == 0 ? null : RUNNING.get(port);
        if (s != null) return s;
        try {
            s = new ShopServer(port);
        } catch (BindException e) {
            if (!answers(port)) throw new IllegalStateException("Port " + port + " is held by something that is not the shop server", e);
            s = new ShopServer(port, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        RUNNING.put(s.port, s);
        return s;
    }

    public static void ensureRunning(int port) { start(port); }

    /** Reseeds the state of the server on this port (whichever class loader runs it). */
    public static void reset(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/__reset").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write("{}".getBytes(StandardCharsets.UTF_8)); }
            int code = c.getResponseCode();
            c.getInputStream().close();
            if (code != 200) throw new IllegalStateException("__reset answered HTTP " + code);
        } catch (IOException e) {
            throw new UncheckedIOException("No shop server answers on port " + port, e);
        }
    }

    public int port() { return port; }

    public String baseUrl() { return "http://localhost:" + port + "/"; }

    public void stop() {
        synchronized (ShopServer.class) { RUNNING.remove(port, this); }
        if (http != null) { http.stop(0); pool.shutdownNow(); }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ShopServer s = start(port);
        if (s.http == null) { System.out.println("A shop server already runs at " + s.baseUrl()); return; }
        System.out.println("Shop server stand-in listening on " + s.baseUrl() + " (seed " + seedPath() + ")");
        Thread.currentThread().join();
    }

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shopserver-" + this.port); t.setDaemon(true); return t; });
        try {
            store = loadStore();
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        // The dispatcher thread takes its daemon flag from the thread that starts it: start it from a daemon thread so
        // a server nobody stops never keeps a (test) JVM alive. main() blocks on its own.
        Thread starter = new Thread(http::start, "shopserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private ShopServer(int port, Void attached) { http = null; pool = null; this.port = port; }

    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app-version").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().startsWith("[");
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static Path seedPath() { return Path.of(System.getProperty("shopserver.seed", "stubs/shopserver/seed.json")); }

    private Store loadStore() {
        Path p = seedPath();
        try {
            return new Store(new JSONObject(Files.readString(p, StandardCharsets.UTF_8)), baseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the seed " + p.toAbsolutePath(), e);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("Bad seed " + p.toAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Routes: "{x}" takes one path segment (percent-decoded, "+" kept), "{lang}" must be [A-Za-z_]+.

    private interface Handler { Object run(String[] p, JSONObject body, HttpExchange ex) throws Exception; }

    private record Route(String method, String[] pattern, Handler handler) {
        String[] match(String path) {
            String[] segs = path.split("/", -1);
            if (segs.length != pattern.length) return null;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < segs.length; i++) {
                if (pattern[i].startsWith("{")) {
                    String v = percentDecode(segs[i]);
                    if (pattern[i].equals("{lang}") && !v.matches("[A-Za-z_]+")) return null;
                    params.add(v);
                } else if (!pattern[i].equals(segs[i])) return null;
            }
            return params.toArray(new String[0]);
        }
    }

    private void on(String method, String path, Handler h) { routes.add(new Route(method, path.split("/", -1), h)); }

    private void routes() {
        // 1. Start-up
        on("GET", "app-version", (p, b, x) -> store.appVersion());                                         // E1
        on("POST", "mobile/landingpage", (p, b, x) -> store.landingPage(b));                               // E2
        on("GET", "mobile/landingbanner/{lang}", (p, b, x) -> store.landingBanner(p[0]));                  // E3
        // 2-3. Catalogue, brands
        on("GET", "category/{id}", (p, b, x) -> store.category(p[0]));                                     // E4
        on("GET", "mobile/categorieslist/{id}/{lang}", (p, b, x) -> store.categoriesList(p[0], p[1]));     // E5
        on("GET", "mobile/categorybrands/{id}/{lang}", (p, b, x) -> store.categoryBrands(p[0]));           // E6
        on("GET", "mobile/products/{id}/{lang}", (p, b, x) -> store.productList(p[0], p[1]));
        on("GET", "mobile/product/{id}/{lang}", (p, b, x) -> store.productDetail(p[0], p[1]));
        on("GET", "mobile/search/{keyword}/{lang}", (p, b, x) -> store.search(p[0], p[1]));
        // 4. Wishlist
        on("GET", "mobile/customer/wishlist/{cid}/{lang}", (p, b, x) -> store.wishlist(p[0], p[1]));       // E7
        on("POST", "mobile/customer/addcartproductnew", (p, b, x) -> store.addCartProduct(b));             // E8
        on("POST", "mobile/customer/deletewishlistproduct", (p, b, x) -> store.deleteWishlistProduct(b));  // E9
        on("POST", "mobile/customer/addwishlistproduct", (p, b, x) -> store.addWishlistProduct(b));
        // 5. Cart
        on("GET", "cartlist/{cid}", (p, b, x) -> store.cartList(p[0]));                                    // E10
        on("POST", "updateCart", (p, b, x) -> store.updateCart(b));                                        // E11
        on("POST", "deleteCartItem", (p, b, x) -> store.deleteCartItem(b));                                // E12
        on("POST", "addtocart", (p, b, x) -> store.addToCart(b));                                          // E13
        // 6. Checkout, orders, card gateway
        on("POST", "checkItemStock", (p, b, x) -> store.checkItemStock(b));                                // E14
        on("POST", "payment/charge", (p, b, x) -> store.charge(b));                                        // E15
        on("POST", "confirmOrder", (p, b, x) -> store.confirmOrder(b));                                    // E16
        on("POST", "getorders/", (p, b, x) -> store.getOrders(b));                                         // E17
        on("GET", "payment/gateway/{quote}", (p, b, x) -> gatewayPage(p[0]));
        on("GET", "payment/mdetails.php", (p, b, x) -> detailsPage(x.getRequestURI().getRawQuery()));
        // 7. Addresses, directory
        on("GET", "customer/address/{cid}", (p, b, x) -> store.addressList(p[0]));                         // E18
        on("POST", "customer/address/", (p, b, x) -> store.addAddress(b));                                 // E19
        on("PUT", "customer/address/{aid}", (p, b, x) -> store.editAddress(p[0], b));                      // E20
        on("DELETE", "customer/address/{aid}", (p, b, x) -> store.deleteAddress(p[0]));                    // E21
        on("GET", "regions/{country}/", (p, b, x) -> store.regionsOf(p[0]));                               // E22
        on("GET", "directory/countries", (p, b, x) -> store.countryList());                                // E23
        on("GET", "mobile/country_city_block/{lang}", (p, b, x) -> store.countryCityBlock(p[0]));          // E24
        on("GET", "mobile/customer/validatemobile/{number}/{lang}", (p, b, x) -> store.validateMobile(p[0], p[1])); // E25
        // 8. Accounts
        on("POST", "customers/login", (p, b, x) -> store.login(b));                                        // E26
        on("POST", "customers/register", (p, b, x) -> store.registerGuest(b));                             // E27
        on("POST", "mobile/customer/socialregister", (p, b, x) -> store.socialRegister(b));                // E28
        on("POST", "customers/create", (p, b, x) -> store.createAccount(b));
        on("POST", "customers/update", (p, b, x) -> store.updateAccount(b));
        on("POST", "customers/changepassword", (p, b, x) -> store.changePassword(b));
        on("POST", "customers/forgotpassword", (p, b, x) -> store.forgotPassword(b));
        // 9-12. Reviews, rewards, content, notifications
        on("POST", "mobile/review", (p, b, x) -> store.review(b));                                         // E29
        on("GET", "mobile/rewardpoints/transaction/{token}", (p, b, x) -> store.rewardPoints(p[0]));       // E30
        on("GET", "fashionsta/", (p, b, x) -> store.celebrities());                                        // E31
        on("GET", "mobile//{lang}", (p, b, x) -> store.tvCategories(p[0]));                                // E32
        on("GET", "mobile/{lang}", (p, b, x) -> store.tvCategories(p[0]));   // E32 as HttpClient 4.5 sends it ("//" collapsed)
        on("GET", "mobile/boutiqaattv/{id}/{lang}", (p, b, x) -> store.tvEntries(p[0], p[1]));             // E33
        on("GET", "mobile/faq/{lang}", (p, b, x) -> store.faq(p[0]));                                      // E34
        on("POST", "mobile/customer/notifyoutofstock", (p, b, x) -> store.notifyOutOfStock(b));            // E35
        on("GET", "cms/{page}/{lang}", (p, b, x) -> store.cmsPage(p[0], p[1]));
        // Images and test support
        on("GET", "images/{name}", (p, b, x) -> image(p[0]));
        on("POST", "__reset", (p, b, x) -> { store = loadStore(); return Store.o("status", 200, "message", "State reseeded."); });
    }

    // ---------------------------------------------------------------------------------------------------------------
    // HTTP

    private record Raw(int code, String type, byte[] bytes) { }

    private void handle(HttpExchange ex) {
        try (ex) {
            byte[] in = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT), path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/")) path = path.substring(1);
            boolean known = false;
            for (Route r : routes) {
                String[] params = r.match(path);
                if (params == null) continue;
                known = true;
                if (!r.method.equals(method)) continue;
                Object out = r.handler.run(params, Store.parse(decode(in).trim()), ex);
                if (out instanceof Raw raw) send(ex, raw.code, raw.type, raw.bytes);
                else send(ex, 200, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            int code = known ? 405 : 404;
            send(ex, code, JSON, Store.o("status", code, "message", known ? "Method not allowed." : "Not found: /" + path)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON, Store.o("status", 500, "message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** UTF-8 if the bytes are valid UTF-8, else Latin-1 (the app sends some bodies as ISO-8859-1). */
    static String decode(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** %XX decoding of a path segment; "+" stays "+". */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hex = c == '%' && i + 2 < s.length() ? parseHex(s.substring(i + 1, i + 3)) : -1;
            if (hex >= 0) { out.write(hex); i += 2; }
            else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return decode(out.toByteArray());
    }

    private static int parseHex(String h) {
        int hi = Character.digit(h.charAt(0), 16), lo = Character.digit(h.charAt(1), 16);
        return hi < 0 || lo < 0 ? -1 : hi * 16 + lo;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Card gateway pages (billing answers unpaid: every payment is declined) and images

    private Raw gatewayPage(String quoteId) {
        String[] pay = store.gatewayPayment(quoteId);
        if (pay == null) return new Raw(404, HTML, page("Unknown order", "<p>There is no order " + esc(quoteId) + ".</p>"));
        String link = baseUrl() + "payment/mdetails.php?result=NOT+CAPTURED&paymentid=" + pay[0] + "&trackid="
                + esc(quoteId) + "&tranid=&ref=";
        return new Raw(200, HTML, page("Payment declined", "<p>Amount: " + pay[1] + "</p><p>The card payment was declined.</p>"
                + "<p><a id=\"continue\" href=\"" + link.replace("&", "&amp;") + "\">Continue</a></p>"));
    }

    private Raw detailsPage(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        if (query != null)
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        StringBuilder body = new StringBuilder("<p>Result: " + esc(q.getOrDefault("result", "")) + "</p>");
        for (String k : new String[] {"paymentid", "trackid", "tranid", "ref"})
            body.append("<p>").append(k).append(": ").append(esc(q.getOrDefault(k, ""))).append("</p>");
        return new Raw(200, HTML, page("Payment result", body.toString()));
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 64x64 PNG in one colour picked from the name. */
    private static Raw image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+\\.png"))
            return new Raw(404, JSON, Store.o("status", 404, "message", "No such image.").toString().getBytes(StandardCharsets.UTF_8));
        int h = name.hashCode(), w = 64;
        byte[] rgb = {(byte) (96 + (h & 0x7f)), (byte) (96 + ((h >> 8) & 0x7f)), (byte) (96 + ((h >> 16) & 0x7f))};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < w; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) z.write(rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(png);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w); hd.writeInt(w); hd.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return new Raw(200, "image/png", png.toByteArray());
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
