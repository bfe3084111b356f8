/*
 * Robolectric tests of the wishlist shown inside the drawer screen, which is launched through its
 * launcher entry before the wishlist row is clicked. For a signed-in user the backend's seeded
 * wishlist is shown; a guest sees the empty-list text. Tiles are found in the mTlayout table by a
 * product name they show, and a tile's parts are told apart only by view class. The buy-now test
 * goes on to the cart screen and reads it with CartTest's helpers.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.model.ProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wishlist in the drawer screen (row linWishlist, position 24). */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Starts the drawer screen from its launcher entry and selects its wishlist row. */
    static NavigationDrawerActivityHamBurger openWishlist() {
        // launch resolves the screen through the package manager, so this fails if the drawer
        // screen is not a launcher entry.
        NavigationDrawerActivityHamBurger hb = TestSupport.launch(NavigationDrawerActivityHamBurger.class);
        hb.findViewById(R.id.linWishlist).performClick();
        TestSupport.idle();
        return hb;
    }

    /**
     * Reads only the container that holds the fragment, so texts in the drawer's own rows never
     * count.
     */
    static List<String> texts(NavigationDrawerActivityHamBurger hb) {
        return TestSupport.texts(hb.findViewById(R.id.container));
    }

    /** The grid tile showing this product name. */
    static ViewGroup tile(NavigationDrawerActivityHamBurger hb, String name) {
        // Each table row holds tiles; the first tile whose visible texts include the name is
        // returned, and hidden tiles are skipped because texts ignores views that are not visible.
        TableLayout table = (TableLayout) hb.findViewById(R.id.mTlayout);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++)
                if (TestSupport.texts(row.getChildAt(i)).contains(name))
                    return (ViewGroup) row.getChildAt(i);
        }
        throw new AssertionError("no tile " + name);
    }

    /** The tile's direct child of this type: Button = buy now, ImageView = remove, LinearLayout = product. */
    static <T extends View> T part(ViewGroup tile, Class<T> type) {
        // Only direct children are searched, and the first one of the class wins, so nested views
        // of the same class are never returned.
        for (int i = 0; i < tile.getChildCount(); i++)
            if (type.isInstance(tile.getChildAt(i)))
                return type.cast(tile.getChildAt(i));
        throw new AssertionError("no " + type);
    }

    @Test
    public void seeAndRefreshTheServerWishlist() {
        TestSupport.logInDemo();
        NavigationDrawerActivityHamBurger hb = openWishlist();
        List<String> shown = texts(hb);
        // Passing the list as the message shows everything on screen when the check fails.
        assertTrue(shown.toString(), shown.contains("Linen Summer Dress") && shown.contains("$ 38.000"));
        assertTrue(shown.contains("Lace Top") && shown.contains("Sold out"));
        // A sold-out tile keeps its buy button but disables it.
        assertFalse(part(tile(hb, "Lace Top"), Button.class).isEnabled());
        assertTrue(part(tile(hb, "Linen Summer Dress"), Button.class).isEnabled());
        ((WishlistFragment) hb.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        TestSupport.idle();
        assertTrue(texts(hb).contains("Linen Summer Dress"));
        // a refresh that fails keeps the stored wishlist
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", "http://localhost:1/").commit();
        ((WishlistFragment) hb.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // After the failed refresh, the tile still has to be there.
        TestSupport.idle();
        assertTrue(texts(hb).toString(), texts(hb).contains("Linen Summer Dress"));
    }

    @Test
    public void guestSeesTheLocalWishlist() {
        NavigationDrawerActivityHamBurger hb = openWishlist();
        // No logInDemo here, so the screen runs as a guest.
        assertTrue(texts(hb).contains("Your wishlist is empty"));
    }

    @Test
    public void buyNowAddsToTheCartAndOffersCheckout() {
        TestSupport.logInDemo();
        NavigationDrawerActivityHamBurger hb = openWishlist();
        part(tile(hb, "Linen Summer Dress"), Button.class).performClick();
        TestSupport.idle();
        // The toast is read first; the confirmation dialog offers to continue shopping or go to
        // checkout.
        assertEquals("Linen Summer Dress was added to your cart.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue shopping", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button starts the cart screen in "cart" mode, which is built here from that
        // intent.
        Intent cart = shadowOf(hb).getNextStartedActivity();
        assertEquals(FragmentsHandlerActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("type"));
        FragmentsHandlerActivity fha = Robolectric.buildActivity(FragmentsHandlerActivity.class, cart).setup().get();
        TestSupport.idle();
        // The subtotal counts 2 and the dress is at index 1, so the cart already held another line
        // before this one was added.
        assertTrue(CartTest.texts(fha).contains("Subtotal (2)"));
        assertEquals("Linen Summer Dress", ((TextView) CartTest.line(fha, 1).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void removeALine() {
        TestSupport.logInDemo();
        NavigationDrawerActivityHamBurger hb = openWishlist();
        // The ImageView child is the remove control.
        part(tile(hb, "Lace Top"), ImageView.class).performClick();
        TestSupport.idle();
        assertEquals("The product was removed from your wishlist.", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(hb).contains("Lace Top"));
        // Opening the wishlist again loads it anew, which checks that the removal was kept and not
        // only taken off the screen.
        List<String> reloaded = texts(openWishlist());
        assertTrue(reloaded.contains("Linen Summer Dress") && !reloaded.contains("Lace Top"));
    }

    @Test
    public void openAProduct() {
        TestSupport.logInDemo();
        NavigationDrawerActivityHamBurger hb = openWishlist();
        // Clicking the LinearLayout child opens the product; the intent carries the ProductModel
        // under "model" with fashion_id "0".
        part(tile(hb, "Linen Summer Dress"), LinearLayout.class).performClick();
        Intent details = shadowOf(hb).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", ((ProductModel) details.getSerializableExtra("model")).getEntity_id());
        assertEquals("0", details.getStringExtra("fashion_id"));
    }
}
