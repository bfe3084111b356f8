/*
 * Robolectric tests of a product's reviews, the write-review form and the sold-out notify request,
 * all against the backend that setUp reseeds before each test. Each reviews screen is reached the
 * way a user gets there: a push-style ProductDetailsActivity is built, its Reviews line is
 * clicked, and the recorded intent is used to build ReviewsActivity. Signed-in state comes only
 * from the preferences that TestSupport.logInDemo writes. The failure cases point the stored
 * domain at an address where the requests fail. TestSupport.idle after each click lets queued work
 * and dialogs settle before anything is asserted.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's reviews and writing one; its notify me when sold out when a request fails. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * Runs before every test, so a review posted in one test (on product 1003) never shows up in
     * another.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** The product screen as a push or a banner opens it; its Reviews line starts the reviews with its own extras. */
    private static ActivityController<ReviewsActivity> reviews(String productId) {
        // The extras copy a push launch; the product id is the only value that changes between
        // tests.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("activity", "push").putExtra("id", productId).putExtra("fashion_id", "0");
        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
        // Lets the product screen finish loading before its Reviews line is clicked.
        TestSupport.idle();
        product.findViewById(R.id.txtReviews).performClick();
        // Builds the reviews screen from the intent the product screen actually started, so it
        // gets exactly the extras that screen sets.
        Intent intent = shadowOf(product).getNextStartedActivity();
        assertEquals(ReviewsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReviewsActivity> c = Robolectric.buildActivity(ReviewsActivity.class, intent).setup();
        TestSupport.idle();
        return c;
    }

    /**
     * Reads the whole window from the decor view, so visible texts outside the list, such as the
     * "Reviews" heading, are collected as well.
     */
    private static List<String> texts(android.app.Activity a) {
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    /**
     * The row is a child index of the ListView, so only rows already laid out can be read; the
     * value is the resource id the star drawable was created from.
     */
    private static int stars(ReviewsActivity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        ImageView img = (ImageView) list.getChildAt(row).findViewById(R.id.imgStars);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next started intent, so it must follow the click that opens the form; it also
     * checks that product_id reaches the form unchanged.
     */
    private static WriteReviewActivity writeScreen(ReviewsActivity from) {
        Intent write = shadowOf(from).getNextStartedActivity();
        assertEquals(WriteReviewActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(from.getIntent().getStringExtra("product_id"), write.getStringExtra("product_id"));
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class, write).setup().get();
        TestSupport.idle();
        return w;
    }

    /** Fills the form, submits it and gives the message of the dialog that answers. */
    private static String submit(WriteReviewActivity w, float rating, String title, String text) {
        ((RatingBar) w.findViewById(R.id.ratingBar)).setRating(rating);
        ((EditText) w.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) w.findViewById(R.id.edtComment)).setText(text);
        // Every call sets all three fields again, so a later call is never affected by an earlier
        // one.
        w.findViewById(R.id.btnWriteReview).performClick();
        TestSupport.idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Each review shows its author, title, text and stars (one per 20 points). */
    @Test
    public void reviewsShowAuthorTitleTextAndStars() {
        // The seeded reviews of 1001 give 5 stars in row 0 and 4 stars in row 1.
        ReviewsActivity screen = reviews("1001").get();
        assertTrue(texts(screen).containsAll(Arrays.asList("Reviews", "By Mona", "Perfect", "Wore it to a wedding.",
                "By Dana", "Lovely dress", "Fits well and the silk is soft.")));
        assertEquals(R.drawable.star5, stars(screen, 0));
        assertEquals(R.drawable.star4, stars(screen, 1));
    }

    /** A signed-in user writes a review; the product's reviews show it once reloaded. */
    @Test
    public void writtenReviewShowsOnceReloaded() {
        TestSupport.logInDemo();
        ReviewsActivity screen = reviews("1003").get();
        // Product 1003 starts with no reviews, so the posted one must be row 0 after reloading.
        assertEquals(0, ((ListView) screen.findViewById(R.id.listView)).getCount());
        // When signed in, the add item opens the form directly; the guest test covers the login
        // detour.
        shadowOf(screen).clickMenuItem(R.id.menu_add);
        WriteReviewActivity w = writeScreen(screen);
        assertEquals("Thank you. Your review has been posted.", submit(w, 3, "Crisp cotton", "Keeps its shape after washing."));
        // Pressing OK on the success dialog is what finishes the form, as the next assertion
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(w.isFinishing());

        // A new screen built through the product again has to fetch the list from the backend; the
        // author line uses the first name that logInDemo stores.
        ReviewsActivity reloaded = reviews("1003").get();
        assertTrue(texts(reloaded).containsAll(Arrays.asList("By Dana", "Crisp cotton", "Keeps its shape after washing.")));
        assertEquals(R.drawable.star3, stars(reloaded, 0));
    }

    /** The form asks for a rating, a title and an opinion in turn, and shows the server's refusal. */
    @Test
    public void writeReviewChecksFieldsAndShowsTheReply() {
        // The checks come one at a time: a rating of 0 is refused even though a title and a text
        // are given, then an empty title, then an empty opinion; only the fourth call reaches the
        // server.
        TestSupport.logInDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteReviewActivity.class).putExtra("product_id", "9999");
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class, intent).setup().get();
        assertEquals("Please select a rating", submit(w, 0, "Nice", "Good"));
        assertEquals("Please enter a review title", submit(w, 4, "", "Good"));
        assertEquals("Please enter your opinion", submit(w, 4, "Nice", ""));
        // Id 9999 passes every local check, so this message is the server's refusal.
        assertEquals("This product does not exist.", submit(w, 4, "Nice", "Good"));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Unlike the success dialog, dismissing a refusal leaves the form open so the user can
        // retry.
        assertFalse(w.isFinishing());
        offline();
        assertEquals("Something went wrong, please try again", submit(w, 4, "Nice", "Good"));
    }

    private static void offline() {
        // commit() writes at once, so the very next request already reads the new domain.
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", "http://localhost:1/").commit();
    }

    /** Notify me on a sold-out product says so when checking the number or sending the request fails. */
    @Test
    public void notifyMeReportsAFailedRequest() {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("activity", "push").putExtra("id", "1004").putExtra("fashion_id", "0");
        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
        TestSupport.idle();
        // The notify button starts NotifyDialogActivity, which is built here from the recorded
        // intent.
        product.findViewById(R.id.btnNotify).performClick();
        NotifyDialogActivity notify = Robolectric.buildActivity(NotifyDialogActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        ((EditText) notify.findViewById(R.id.edtName)).setText("Dana");
        ((EditText) notify.findViewById(R.id.edtEmail)).setText("dana@example.test");
        ((EditText) notify.findViewById(R.id.edtMobile)).setText("2025550142");
        // Going offline before the click makes the first request, the number check, fail.
        offline();
        notify.findViewById(R.id.txtNotify).performClick();
        // The spinner is taken before idling, because idling runs the request; afterwards the
        // spinner must be dismissed.
        Dialog spinner = ShadowDialog.getLatestDialog();
        TestSupport.idle();
        assertFalse(spinner.isShowing());
        // This failure is reported in a toast, while the failure after a good number check below
        // is reported in an alert dialog.
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());

        // the number checks out, then the request fails
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", TestSupport.DOMAIN).commit();
        // AsyncTasks run on the calling thread, so the number check runs during this click while
        // the domain is still good; going offline before idle makes the request that follows it
        // fail.
        notify.findViewById(R.id.txtNotify).performClick();
        spinner = ShadowDialog.getLatestDialog();
        offline();
        TestSupport.idle();
        assertFalse(spinner.isShowing());
        assertEquals("Something went wrong, please try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A guest is sent to log in first; backing out of the login does not open it again on every
     * return, and a completed login goes on to the form.
     */
    @Test
    public void guestLogsInBeforeWriting() {
        // The test starts as a guest, so the add item has to send the user to LoginActivity.
        ActivityController<ReviewsActivity> c = reviews("1001");
        shadowOf(c.get()).clickMenuItem(R.id.menu_add);
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Coming back without logging in must not start the login again; the second pause/resume
        // checks that it also stays quiet on later returns.
        c.pause().resume();
        TestSupport.idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // A new click on add still asks for the login again.
        shadowOf(c.get()).clickMenuItem(R.id.menu_add);
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause();
        // The login is written while the screen is paused, so the resume is what has to go on to
        // the form; writeScreen checks it is the form with the same product_id.
        TestSupport.logInDemo();
        c.resume();
        writeScreen(c.get());
    }
}
