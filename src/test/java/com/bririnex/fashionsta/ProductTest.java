/*
 * Drives the product screens under Robolectric against the test backend: listings opened from a
 * category or a push, the attribute and brand filter round trips, and product details with cart,
 * reviews, image viewer and notify-me. Small helpers build the launching intents and read what a
 * screen shows, on top of the shared start, follow, find and texts helpers from CatalogueTest.
 * Screens that return a result are started by hand from the intent their caller recorded. Their
 * result intent is then fed back with receiveResult, so each round trip runs caller, child and
 * result delivery in that order. TestSupport.idle lets queued work finish before each assertion.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bririnex.fashionsta.filter.AttributesActivity;
import com.bririnex.fashionsta.filter.FilterActivity;
import com.bririnex.fashionsta.model.ProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bririnex.fashionsta.CatalogueTest.find;
import static com.bririnex.fashionsta.CatalogueTest.follow;
import static com.bririnex.fashionsta.CatalogueTest.start;
import static com.bririnex.fashionsta.CatalogueTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product listing (with filters and brand filter) and product details (cart, images, notify-me). */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Before
    public void setUp() {
        // Each test gets a running backend here, so the loads the screens make in onCreate have a
        // server to answer them.
        TestSupport.startBackend();
    }

    /** A listing as the category screens start it. */
    private ProductListingActivity listing(String id, String head) {
        // Every extra a category screen sets is present, empty where unused; only the category id
        // and heading vary between calls.
        return start(ProductListingActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductListingActivity.class)
                .putExtra("head", head).putExtra("type", "product").putExtra("urltype", "category_id").putExtra("key", "")
                .putExtra("keyword", "").putExtra("image", "").putExtra("Id", id).putExtra("productCount", "")
                .putExtra("category", ""));
    }

    private ProductDetailsActivity details(String productId) {
        // Only the entity id is set, so the details screen must fetch everything else itself, and
        // the tests read those fetched values off the screen.
        ProductModel model = new ProductModel();
        model.setEntity_id(productId);
        // fashion_id "0" is the same value a tapped listing row sends, as checked in
        // rowOpensDetailsAndEmptyListingSaysSo.
        return start(ProductDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("model", model).putExtra("fashion_id", "0"));
    }

    private static void clickText(Activity activity, String text) {
        // find returns the text label; the click goes to its parent, the row or cell that carries
        // the listener.
        View view = find(activity.getWindow().getDecorView(), text);
        // Fails with the missing text in the message instead of throwing a NullPointerException on
        // the next line.
        assertNotNull("shown: " + text, view);
        ((View) view.getParent()).performClick();
        // Idles so any request the click starts has finished before the caller asserts.
        TestSupport.idle();
    }

    private static void assertShows(Activity activity, String... names) {
        List<String> shown = texts(activity);
        // containsAll ignores order and any extra texts; on failure the message lists everything
        // that was shown.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(names)));
    }

    private static int products(Activity listing) {
        // Counts adapter items rather than child views, so rows scrolled off screen are counted
        // too.
        return ((android.widget.ListView) listing.findViewById(R.id.lstProducts)).getAdapter().getCount();
    }

    private static String badge(Activity activity) {
        // Idles first so a pending cart update reaches the badge before it is read.
        TestSupport.idle();
        TextView badge = (TextView) activity.getWindow().getDecorView().findViewById(R.id.txtNotification);
        // A hidden badge reads as "", so an empty string means no count is shown, as with the
        // guest's empty cart.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    // ---- Listings

    @Test
    public void bannerListingFromPushShowsItsFilteredProductsAndBackGoesHome() throws Exception {
        // A banner listing started as if from a push; follow picks up the listing screen that the
        // handler starts.
        Activity handler = start(FragmentsHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentsHandlerActivity.class).putExtra("activity", "push").putExtra("head", "Products").putExtra("type", "product")
                .putExtra("urltype", "banner").putExtra("keyword", "").putExtra("image", "").putExtra("Id", "11/color/Red"));
        Activity listing = follow(handler);
        assertShows(listing, "Products", "Silk Wrap Dress");
        // Only one product is listed for this banner id.
        assertEquals(1, products(listing));
        // A listing opened from a push has no screen beneath it, so back starts the main drawer
        // screen.
        listing.onBackPressed();
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(listing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowOpensDetailsAndEmptyListingSaysSo() {
        ProductListingActivity listing = listing("111", "Dresses");
        assertShows(listing, "Dresses", "Silk Wrap Dress", "Linen Summer Dress");
        android.widget.ListView list = (android.widget.ListView) listing.findViewById(R.id.lstProducts);
        // Position 1 is the second row, so the product passed to details is 1002, not the first
        // row's product.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(listing).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", ((ProductModel) details.getSerializableExtra("model")).getEntity_id());
        assertEquals("0", details.getStringExtra("fashion_id"));

        // A category with no products shows the no_products string in place of rows.
        assertShows(listing("9999", "Nothing"), RuntimeEnvironment.getApplication().getString(R.string.no_products));
    }

    // ---- Attribute filter

    @Test
    public void filterByColourNarrowsListingAndResetRestoresIt() throws Exception {
        ProductListingActivity listing = listing("10", "Women");
        // Category 10 lists 7 products before any filter is applied.
        assertEquals(7, products(listing));
        shadowOf(listing).clickMenuItem(R.id.menu_filter);
        // The recorded intent is reused both to start FilterActivity and to deliver its result
        // back, so the result matches the listing's request.
        Intent toFilter = shadowOf(listing).getNextStartedActivityForResult().intent;
        FilterActivity filter = start(FilterActivity.class, toFilter);
        assertShows(filter, "Color", "Size");
        clickText(filter, "Color");
        Intent toAttributes = shadowOf(filter).getNextStartedActivityForResult().intent;
        AttributesActivity attributes = start(AttributesActivity.class, toAttributes);
        assertShows(attributes, "Red", "Blue", "White", "Black");
        clickText(attributes, "Red");
        attributes.findViewById(R.id.txtDone).performClick();
        // The attributes screen's result intent goes to the filter screen by hand, keyed by the
        // same intent that started it.
        shadowOf(filter).receiveResult(toAttributes, Activity.RESULT_OK, shadowOf(attributes).getResultIntent());
        filter.findViewById(R.id.txtDone).performClick();
        shadowOf(listing).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestSupport.idle();
        // Choosing Red narrows the 7 products to 2.
        assertEquals(2, products(listing));
        assertShows(listing, "Silk Wrap Dress", "Block Heels");

        // Reset, then Done: every product again.
        shadowOf(listing).clickMenuItem(R.id.menu_filter);
        toFilter = shadowOf(listing).getNextStartedActivityForResult().intent;
        filter = start(FilterActivity.class, toFilter);
        // Reset clears the chosen attributes, so Done returns a filter with nothing chosen and the
        // listing goes back to 7.
        filter.findViewById(R.id.txtReset).performClick();
        filter.findViewById(R.id.txtDone).performClick();
        shadowOf(listing).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestSupport.idle();
        assertEquals(7, products(listing));
    }

    // ---- Brand filter

    @Test
    public void brandFilterNarrowsListingKeepsTicksOnReloadAndCancelChangesNothing() throws Exception {
        ProductListingActivity listing = listing("10", "Women");
        shadowOf(listing).clickMenuItem(R.id.menu_brand_filter);
        Intent toBrands = shadowOf(listing).getNextStartedActivityForResult().intent;
        // The brand screen gets the listing's category id under the extra "id".
        assertEquals("10", toBrands.getStringExtra("id"));
        FilterBrandsActivity brands = start(FilterBrandsActivity.class, toBrands);
        assertShows(brands, "Filter by brand", "Cancel", "Confirm", "Aurora", "Dune", "Elysia");
        clickText(brands, "Aurora");
        brands.findViewById(R.id.txtConfirm).performClick();
        // The result is delivered as cancelled with no data, yet the listing still narrows, so the
        // brand choice does not travel in the result intent.
        shadowOf(listing).receiveResult(toBrands, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(2, products(listing));
        assertShows(listing, "Silk Wrap Dress", "Cotton Blouse");

        // Opened again: Aurora is still ticked, also after a pull to refresh.
        brands = start(FilterBrandsActivity.class, toBrands);
        ((SwipeRefreshLayout.OnRefreshListener) brands).onRefresh();
        TestSupport.idle();
        // The checkbox is the second child of the brand label's parent; Aurora stays ticked after
        // the screen is rebuilt and reloaded.
        assertTrue(((CheckBox) ((android.view.ViewGroup) find(brands.getWindow().getDecorView(), "Aurora").getParent()).getChildAt(1)).isChecked());
        clickText(brands, "Dune");
        // Dune is ticked and then cancelled, so the listing stays at 2 products and the new tick
        // is dropped.
        brands.findViewById(R.id.txtCancel).performClick();
        shadowOf(listing).receiveResult(toBrands, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(2, products(listing));
    }

    @Test
    public void failedBrandLoadKeepsTheSavedBrands() {
        // A saved brand choice of 501 is set first, so the test can check that a failed load
        // leaves it as it was.
        android.content.SharedPreferences locale = RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0);
        locale.edit().putString("brand_ids", "501").commit();
        // Points the domain away from the test backend, so the brand request fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", "http://localhost:1/").commit();
        FilterBrandsActivity brands = start(FilterBrandsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FilterBrandsActivity.class).putExtra("id", "10"));
        brands.findViewById(R.id.txtConfirm).performClick();
        // Confirm after the failed load keeps the saved 501 and shows the generic error toast.
        assertEquals("501", locale.getString("brand_ids", ""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.smthng_wnt_wrng), ShadowToast.getTextOfLatestToast());
    }

    // ---- Details and add to cart

    @Test
    public void guestSeesDetailsAndAddsToTheLocalCart() throws Exception {
        ProductDetailsActivity details = details("1001");
        // Prices show with "$ " and three decimals; the review count comes from the fetched
        // details.
        assertShows(details, "Silk Wrap Dress", "$ 39.500", "$ 45.000", "In stock", "Reviews (2)");
        assertTrue(texts(details).toString(), texts(details).toString().contains("A light silk wrap dress with a tie waist."));
        // A guest starts with no cart, so no badge is shown.
        assertEquals("", badge(details));
        details.findViewById(R.id.btnAddCart).performClick();
        assertEquals("1", badge(details));
        details.findViewById(R.id.btnAddCart).performClick();
        // A second add of the same product leaves the badge at 1 because the badge counts lines;
        // the cart below shows quantity 2 on that one line.
        assertEquals("1", badge(details));

        // Reviews: the reviews screen gets the reviews.
        details.findViewById(R.id.txtReviews).performClick();
        // Tapping reviews starts the reviews screen with the product id and the already-loaded
        // reviews as a serializable ArrayList.
        Intent reviews = shadowOf(details).getNextStartedActivity();
        assertEquals("1001", reviews.getStringExtra("product_id"));
        assertEquals("Mona", ((ArrayList<ProductModel>) reviews.getSerializableExtra("review_array")).get(0).getName());

        // The cart shows the line with its quantity.
        Activity cart = start(FragmentsHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentsHandlerActivity.class).putExtra("head", "My Cart").putExtra("type", "cart"));
        // The guest's local cart shows the single line with quantity 2 and its SKU.
        assertShows(cart, "Silk Wrap Dress", "$ 39.500", "2", "SKU : AUR-DRS-01");
    }

    @Test
    public void customerAddsPushedProductToTheBackendCartAndBackGoesHome() {
        // A logged-in customer adds to the backend cart rather than the local one.
        TestSupport.logInDemo();
        // A push-style start passes id and title extras instead of a serialized model, and the
        // screen loads the product by that id.
        ProductDetailsActivity details = start(ProductDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProductDetailsActivity.class).putExtra("activity", "push").putExtra("id", "1001").putExtra("title", "New in")
                .putExtra("fashion_id", "0"));
        assertShows(details, "Silk Wrap Dress");
        details.findViewById(R.id.btnAddCart).performClick();
        TestSupport.idle();
        // The confirmation toast text comes back from the backend.
        assertEquals("Silk Wrap Dress was added to your cart.", ShadowToast.getTextOfLatestToast());
        // The backend cart held 1003 already: both lines now.
        assertEquals("2", badge(details));
        Activity cart = start(FragmentsHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentsHandlerActivity.class).putExtra("head", "My Cart").putExtra("type", "cart"));
        // The subtotal label counts the 2 lines, the blouse that was already there and the added
        // dress.
        assertShows(cart, "Cotton Blouse", "Subtotal (2)", "$ 58.000");
        // Details opened from a push also go to the main drawer screen on back.
        details.onBackPressed();
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownProductIsReportedAndAddingOverStockShowsTheBackendMessage() {
        // As a guest, an unknown id brings the not-found toast, and nothing else is asserted about
        // that screen.
        details("9999");
        assertEquals("Product not found.", ShadowToast.getTextOfLatestToast());

        TestSupport.logInDemo();
        ProductDetailsActivity details = details("1018");
        // Five adds of product 1018 against a stock of 4: the first four fit, and the fifth is
        // refused by the backend.
        for (int i = 0; i < 5; i++)
            details.findViewById(R.id.btnAddCart).performClick();
        // A single idle after all five clicks; the latest toast is then the refusal, which quotes
        // the stock and cart counts.
        TestSupport.idle();
        assertEquals("Only 4 of Oud Perfume in stock and 4 already in your cart.", ShadowToast.getTextOfLatestToast());
    }

    // ---- Images full screen

    @Test
    public void imageOpensTheViewer() throws Exception {
        ProductDetailsActivity details = details("1001");
        details.findViewById(R.id.imgProduct).performClick();
        Activity viewer = follow(details);
        // The viewer gets both image URLs as the "arraylist" extra.
        assertEquals(2, ((ArrayList<String>) viewer.getIntent().getSerializableExtra("arraylist")).size());
        // The counter is 1-based: page 0 reads "1 of 2", and setCurrentItem(1) makes it "2 of 2".
        assertShows(viewer, "1 of 2");
        ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.idle();
        assertShows(viewer, "2 of 2");
    }

    // ---- Notify me when back in stock

    @Test
    public void soldOutProductOffersNotifyMe() throws Exception {
        ProductDetailsActivity details = details("1004");
        assertShows(details, "Lace Top", "Sold out");
        // A sold-out product hides add to cart entirely (GONE), leaving the notify button.
        assertEquals(View.GONE, details.findViewById(R.id.btnAddCart).getVisibility());
        details.findViewById(R.id.btnNotify).performClick();
        Activity notify = follow(details);
        assertEquals("1004", notify.getIntent().getStringExtra("product_id"));

        // With the fields empty, the screen shows the required-field alert rather than sending a
        // request.
        notify.findViewById(R.id.txtNotify).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_enter_the_required_field_notify_me),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) notify.findViewById(R.id.edtName)).setText("Dana");
        ((EditText) notify.findViewById(R.id.edtEmail)).setText("dana@example.test");
        ((EditText) notify.findViewById(R.id.edtMobile)).setText("2025550142");
        notify.findViewById(R.id.txtNotify).performClick();
        // Idles so the request completes and the backend's confirmation dialog is shown.
        TestSupport.idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We will email dana@example.test when Lace Top is back in stock.", shadowOf(done).getMessage().toString());
        // The dialog's positive button finishes the notify screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(notify.isFinishing());
    }
}
