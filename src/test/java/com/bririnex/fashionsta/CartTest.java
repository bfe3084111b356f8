/*
 * Robolectric tests drive the cart screen (FragmentsHandlerActivity opened with type "cart")
 * through its list lines, totals, the + and − buttons, Remove, the wishlist move and Place order.
 * The static helpers open the cart, read the strings under the fragment container, and bind one
 * list line at a time through the adapter. They seed lines in one of two ways: by POSTing JSON to
 * the server under TestSupport.DOMAIN, or by inserting a guest line into the local Helper
 * database. Tests that call TestSupport.logInDemo work on the demo customer's server cart, whose
 * starting line is Cotton Blouse at $ 18.500. The rest run as a guest against the local cart.
 * CheckoutTest reuses openCart and post.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart in FragmentsHandlerActivity{type=cart}. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's server calls go to the backend that
        // TestSupport.startBackend brings up.
        TestSupport.startBackend();
    }

    /** The cart as the toolbar's cart item opens it. */
    static ActivityController<FragmentsHandlerActivity> openCart() {
        // The type extra "cart" picks the cart among the screens FragmentsHandlerActivity hosts.
        // The head extra carries the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentsHandlerActivity.class)
                .putExtra("head", "My cart").putExtra("type", "cart");
        // setup() takes the activity through create, start and resume. The idle call then lets the
        // cart's load run before any caller reads the list.
        ActivityController<FragmentsHandlerActivity> controller = Robolectric.buildActivity(FragmentsHandlerActivity.class, intent).setup();
        TestSupport.idle();
        return controller;
    }

    static List<String> texts(FragmentsHandlerActivity fha) {
        // Limiting the walk to frame_container keeps toolbar and window texts out of the
        // assertions.
        return TestSupport.texts(fha.findViewById(R.id.frame_container));
    }

    /** Line i of the cart list, bound as the list binds it. */
    static View line(FragmentsHandlerActivity fha, int i) {
        ListView list = (ListView) fha.findViewById(R.id.listView1);
        // getView with a null convertView builds a fresh line on each call. That is why the tests
        // call line() again after every click and idle, rather than keeping an old view whose
        // texts were bound before the change.
        return list.getAdapter().getView(i, null, list);
    }

    static String quantity(View line) {
        return ((TextView) line.findViewById(R.id.txtQuantity)).getText().toString();
    }

    /** Posts to the backend stand-in (test data only). */
    static void post(String path, String json) throws Exception {
        // The path is appended straight to DOMAIN, so "addtocart" gives DOMAIN + "addtocart".
        // DOMAIN therefore ends with the slash.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.DOMAIN + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the stream ends the request body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream sends the request and waits for the reply. For a status of 400 or more it
        // throws IOException, so a rejected post fails the calling test.
        c.getInputStream().close();
    }

    static void guestCartLine(String id, String name, String price, int qty) {
        // Each call opens its own Helper on the application context and closes it after the one
        // insert.
        Helper helper = new Helper(RuntimeEnvironment.getApplication());
        helper.open();
        // Only id, name, price (given in two slots) and qty vary. The other slots get fixed empty
        // strings, "1", "0" or "{}".
        helper.insertProductsToCart("", id, name, "", price, price, "1", "", qty, "0", "0", "0", "", "{}", "{}", "");
        helper.close();
    }

    @Test
    public void seeLinesAndTotals() {
        TestSupport.logInDemo();
        FragmentsHandlerActivity fha = openCart().get();
        List<String> shown = texts(fha);
        // One line at $ 18.500 plus $ 5.000 shipping gives the $ 23.500 total. The joined list is
        // the failure message, so a miss shows every string that was on screen.
        assertTrue(shown.toString(), shown.contains("Subtotal (1)") && shown.contains("$ 18.500")
                && shown.contains("$ 5.000") && shown.contains("$ 23.500"));
        assertEquals("Cotton Blouse", ((TextView) line(fha, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("1", quantity(line(fha, 0)));
    }

    @Test
    public void changeQuantityWithinOneToSix() {
        TestSupport.logInDemo();
        FragmentsHandlerActivity fha = openCart().get();
        // At quantity 1 the minus button must do nothing visible. No toast at all is expected, and
        // the later check shows the count still starts from 1.
        line(fha, 0).findViewById(R.id.imgMinus).performClick();
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Six presses from 1: the first five reach 6, and the sixth would give 7. The quantity
        // must still read 6, and the latest toast is still the update message.
        for (int i = 0; i < 6; i++) {
            line(fha, 0).findViewById(R.id.imgPlus).performClick();
            TestSupport.idle();
        }
        assertEquals("Your cart was updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("6", quantity(line(fha, 0)));
        // Six lines' worth of 18.500 is 111.000, and at that subtotal the shipping line reads Free
        // instead of $ 5.000.
        assertTrue(texts(fha).contains("$ 111.000") && texts(fha).contains("Free"));
        line(fha, 0).findViewById(R.id.imgMinus).performClick();
        TestSupport.idle();
        // Reading the value from a newly opened cart proves the decrease to 5 was saved, not just
        // shown.
        assertEquals("5", quantity(line(openCart().get(), 0)));
    }

    @Test
    public void removeALine() {
        TestSupport.logInDemo();
        FragmentsHandlerActivity fha = openCart().get();
        line(fha, 0).findViewById(R.id.txtRemove).performClick();
        // Remove first asks for confirmation; nothing is deleted until the positive button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this item?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Cotton Blouse was removed from your cart.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(fha).contains("Your cart is empty"));
        // A second, freshly loaded cart must also be empty, so the removal reached the stored
        // cart.
        assertTrue(texts(openCart().get()).contains("Your cart is empty"));
    }

    @Test
    public void moveALineToTheWishlist() {  // guest: local cart and wishlist
        // No login here, so the line goes into the guest's local cart.
        guestCartLine("1001", "Silk Wrap Dress", "39.500", 1);
        FragmentsHandlerActivity fha = openCart().get();
        line(fha, 0).findViewById(R.id.txtWishlist).performClick();
        TestSupport.idle();
        assertTrue(texts(fha).contains("Your cart is empty"));
        NavigationDrawerActivityHamBurger hb = WishlistTest.openWishlist();
        assertTrue(WishlistTest.texts(hb).contains("Silk Wrap Dress"));
        // and back: buy now puts it into the local cart
        WishlistTest.part(WishlistTest.tile(hb, "Silk Wrap Dress"), android.widget.Button.class).performClick();
        TestSupport.idle();
        assertEquals("Silk Wrap Dress", ((TextView) line(openCart().get(), 0).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void customerMovesALineToTheServerWishlist() {  // customer: the server's cart and wishlist
        // Logged in, both the cart and the wishlist come from the server, so reopening each screen
        // reads the moved line back from there.
        TestSupport.logInDemo();
        FragmentsHandlerActivity fha = openCart().get();
        assertEquals("Cotton Blouse", ((TextView) line(fha, 0).findViewById(R.id.txtTitle)).getText().toString());
        line(fha, 0).findViewById(R.id.txtWishlist).performClick();
        TestSupport.idle();
        assertTrue(texts(openCart().get()).contains("Your cart is empty"));
        assertTrue(WishlistTest.texts(WishlistTest.openWishlist()).contains("Cotton Blouse"));
    }

    @Test
    public void guestCartIsMergedAtLoginThenTheOrderGoesOn() {  // and the order's guest branch
        // A guest line with quantity 2 at 39.500, so the merged totals below can be told apart
        // from the demo cart alone.
        guestCartLine("1001", "Silk Wrap Dress", "39.500", 2);
        ActivityController<FragmentsHandlerActivity> cart = openCart();
        // As a guest, Place order must start LoginActivity with type "cart" rather than the
        // summary.
        cart.get().findViewById(R.id.btnPlaceOrder).performClick();
        Intent loginIntent = shadowOf(cart.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertEquals("cart", loginIntent.getStringExtra("type"));
        // Pausing the cart as the login screen covers it means the resume below is what makes the
        // cart reload.
        cart.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // radExstnguser selects the existing-user form before the demo credentials are typed.
        login.findViewById(R.id.radExstnguser).performClick();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(TestSupport.DEMO_EMAIL);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(TestSupport.DEMO_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.idle();
        // A successful login finishes the login screen, which returns control to the cart.
        assertTrue(login.isFinishing());
        cart.resume();
        TestSupport.idle();
        List<String> shown = texts(cart.get());
        // After the merge there are two lines: 18.500 + 2 × 39.500 = 97.500.
        assertTrue(shown.toString(), shown.contains("Subtotal (2)") && shown.contains("$ 97.500"));
        assertEquals("Silk Wrap Dress", ((TextView) line(cart.get(), 1).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("2", quantity(line(cart.get(), 1)));
        // The login intent was already taken from the queue above, so the next started activity is
        // the one the cart starts after login: the summary.
        Intent summary = shadowOf(cart.get()).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
    }

    @Test
    public void emptyCartCannotBeOrdered() {
        TestSupport.logInDemo();
        FragmentsHandlerActivity fha = openCart().get();
        line(fha, 0).findViewById(R.id.txtRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // With every line removed, Place order must show a toast and start nothing, hence the null
        // next activity.
        fha.findViewById(R.id.btnPlaceOrder).performClick();
        TestSupport.idle();
        assertEquals("Add products to your cart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fha).getNextStartedActivity());
    }

    /** After the stock check each line keeps its own quantity: + on one line changes only that line. */
    @Test
    public void quantitiesStayPerLineAfterTheStockCheck() throws Exception {
        TestSupport.logInDemo();
        // Adds product 1001 with quantity 3 for customer 42, the same id the demo session uses in
        // CheckoutTest. This gives two lines: Cotton Blouse ×1 and product 1001 ×3.
        post("addtocart", "{\"cart\":{\"customer_id\":\"42\",\"product_id\":\"1001\",\"fashionsta_id\":\"0\",\"qty\":\"3\"}}");
        FragmentsHandlerActivity fha = openCart().get();
        fha.findViewById(R.id.btnPlaceOrder).performClick();
        TestSupport.idle();
        // Place order runs the stock check first; reaching the summary proves the check finished
        // before + is pressed.
        assertEquals(SummaryActivity.class.getName(), shadowOf(fha).getNextStartedActivity().getComponent().getClassName());
        line(fha, 0).findViewById(R.id.imgPlus).performClick();
        TestSupport.idle();
        FragmentsHandlerActivity reloaded = openCart().get();
        assertEquals("2", quantity(line(reloaded, 0)));
        assertEquals("3", quantity(line(reloaded, 1)));
        assertFalse(texts(reloaded).contains("Your cart is empty"));
    }

    /** A cart opened offline, then Place order once the connection is back. */
    @Test
    public void placeOrderAfterOpeningTheCartOffline() {
        TestSupport.logInDemo();
        // The current network info is kept so it can be put back after the cart has opened with
        // none.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline while the cart loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentsHandlerActivity fha = openCart().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        fha.findViewById(R.id.btnPlaceOrder).performClick();
        TestSupport.idle();
        // A cart that loaded nothing while offline still refuses the order once the network is
        // back.
        assertEquals("Add products to your cart", ShadowToast.getTextOfLatestToast());
    }
}
