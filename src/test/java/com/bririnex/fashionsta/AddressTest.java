/*
 * Robolectric tests of the address book list and the address form, run logged in against the shop
 * server. Each test opens the book through openBook, reads its rows as joined text with rows(),
 * acts through clicks, then pauses and resumes the book and calls settle() so it reloads from the
 * server before checking again. Changes made by another device are done with direct HTTP calls
 * through http(), and unreachable-server cases point the "domain" preference at a port with
 * nothing on it. The tall screen qualifier gives the list room to lay out all its rows as child
 * views, which row() and rows() depend on.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.WheelView;
import com.bririnex.fashionsta.model.AddressModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book and the address form against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AddressTest {

    /**
     * Every test runs logged in, since the book loads the account's addresses.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.logInDemo();
    }

    // ---- The list, and a refresh after a change made elsewhere
    @Test
    public void listAndRefresh() throws Exception {
        ActivityController<AddressBookActivity> book = openBook(null);
        List<String> rows = rows(book.get());
        // The account starts with two addresses: the default one first, the other one second.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Dana Demo | 350 Fifth Avenue, Apt 12, New York, New York, US, 10001 | T: 2025550142"));
        assertTrue(rows.get(1), rows.get(1).contains("Street 5, Block 3, Kuwait City, KW, 13001"));
        // Row 0 is the default address, so its delete button is disabled.
        assertFalse(deleteButton(book.get(), 0).isEnabled()); // the default address cannot be removed

        http("DELETE", "customer/address/302"); // removed on another device
        // Called directly, since a pull gesture is not simulated.
        book.get().onRefresh(); // what the pull-to-refresh calls
        settle();
        assertEquals(1, rows(book.get()).size());
    }

    // ---- Add with the US form (country sheet, region sheet)
    @Test
    public void addWithUsForm() {
        ActivityController<AddressBookActivity> book = openBook(null);
        // The add menu item starts the form with the flag fromAdd, checked on the next lines.
        shadowOf(book.get()).clickMenuItem(R.id.menu_add);
        Intent toForm = shadowOf(book.get()).getNextStartedActivity();
        assertEquals("fromAdd", toForm.getStringExtra("flag"));
        AddressFormActivity form = openForm(toForm);
        // The mobile code follows the "country" entry of the locale preferences: unset gives +1
        // here, KWT gives +965 and QA gives +974 in the tests below.
        assertEquals("+1", text(form, R.id.txtMobileCode));

        fill(form, "Sam", "Lee", "Austin", "1 Congress Ave", "78701", "5125550100");
        form.findViewById(R.id.relCountry).performClick();
        // The country wheel lists United States at row 0 and Kuwait at row 1.
        pickInSheet(0); // United States
        assertEquals("United States", text(form, R.id.txtCountry));
        assertEquals(View.VISIBLE, form.findViewById(R.id.relRegion).getVisibility());
        form.findViewById(R.id.txtRegion).performClick();
        pickInSheet(2); // New York
        save(form);
        assertEquals("Address added successfully", alertMessage());
        // The form finishes only once the alert's OK is pressed.
        ok();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The book reloads on resume, which is how it shows the address added in the form.
        book.pause().resume();
        settle();
        List<String> rows = rows(book.get());
        assertEquals(3, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith("Sam Lee | 1 Congress Ave, Austin, New York, US, 78701 | T: 5125550100"));
        assertFalse(deleteButton(book.get(), 2).isEnabled()); // saved as the new default
    }

    // ---- Add after the country is switched to Kuwait: the Kuwait form binds its views and saves
    @Test
    public void addWithKuwaitFormAfterCountrySwitch() {
        // commit() writes synchronously, so the form built next already reads KWT.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("country", "KWT").commit();
        ActivityController<AddressBookActivity> book = openBook(null);
        shadowOf(book.get()).clickMenuItem(R.id.menu_add);
        AddressFormActivity form = openForm(shadowOf(book.get()).getNextStartedActivity());
        assertEquals("+965", text(form, R.id.txtMobileCode));

        fill(form, "Ali", "Saleh", "Hawalli", "Street 2, Block 4", "32001", "55501234");
        form.findViewById(R.id.relCountry).performClick();
        pickInSheet(1); // Kuwait: no regions
        assertEquals("Kuwait", text(form, R.id.txtCountry));
        // A country without regions hides the region row, and the address saves without one.
        assertEquals(View.GONE, form.findViewById(R.id.relRegion).getVisibility());
        save(form);
        assertEquals("Address added successfully", alertMessage());

        book.pause().resume();
        settle();
        List<String> rows = rows(book.get());
        assertEquals(3, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith("Ali Saleh | Street 2, Block 4, Hawalli, KW, 32001 | T: 55501234"));
    }

    // ---- Edit with the store country Kuwait: the Kuwait form opens on the saved address and saves it
    @Test
    public void editWithKuwaitForm() {
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("country", "KWT").commit();
        ActivityController<AddressBookActivity> book = openBook(null);
        // Row 1 is the Kuwait address; its edit button starts the form with that address filled
        // in.
        row(book.get(), 1).findViewById(R.id.btnEdit).performClick();
        AddressFormActivity form = openForm(shadowOf(book.get()).getNextStartedActivity());
        assertEquals("Street 5, Block 3", text(form, R.id.edtAddressLine1));
        assertEquals("Dana", text(form, R.id.edtFname));
        assertEquals("Kuwait City", text(form, R.id.edtCity));
        save(form);
        assertEquals("Address added successfully", alertMessage());

        book.pause().resume();
        settle();
        assertTrue(rows(book.get()).get(1), rows(book.get()).get(1).startsWith("Dana Demo | Street 5, Block 3, Kuwait City, KW"));
    }

    // ---- Edit keeps the region when it is not picked again
    @Test
    public void editKeepsRegion() {
        ActivityController<AddressBookActivity> book = openBook(null);
        row(book.get(), 0).findViewById(R.id.btnEdit).performClick();
        Intent toForm = shadowOf(book.get()).getNextStartedActivity();
        assertEquals("fromEdit", toForm.getStringExtra("flag"));
        AddressFormActivity form = openForm(toForm);
        // The form is prefilled with the saved region, and since it is not picked again, the save
        // keeps it.
        assertEquals("New York", text(form, R.id.txtRegion));
        ((EditText) form.findViewById(R.id.edtAddressLine1)).setText("20 W 34th St");
        save(form);
        assertEquals("Address added successfully", alertMessage());

        book.pause().resume();
        settle();
        assertTrue(rows(book.get()).get(0), rows(book.get()).get(0).contains("20 W 34th St, Apt 12, New York, New York, US, 10001"));
    }

    // ---- Delete
    @Test
    public void deleteAddress() {
        ActivityController<AddressBookActivity> book = openBook(null);
        // Row 1 is not the default, so its delete button works; deletion needs no confirmation.
        deleteButton(book.get(), 1).performClick();
        settle();
        List<String> rows = rows(book.get());
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("New York"));
    }

    // ---- Delete and make default when the backend cannot be reached: the alert, and the list as it was
    @Test
    public void failedDeleteAndDefaultShowAlert() {
        ActivityController<AddressBookActivity> book = openBook(null);
        // Set after the book has loaded, so the list is already shown and only the delete and the
        // make-default calls fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", "http://localhost:1/").commit();
        deleteButton(book.get(), 1).performClick();
        settle();
        assertEquals("Something went wrong. Please try again later.", alertMessage());
        // The first alert is dismissed so that the next alertMessage() reads the new one.
        ok();
        row(book.get(), 1).findViewById(R.id.imgFav).performClick();
        settle();
        assertEquals("Something went wrong. Please try again later.", alertMessage());
        // Both failed calls leave the list as it was.
        assertEquals(2, rows(book.get()).size());
    }

    // ---- Make default; the address keeps its region name
    @Test
    public void makeDefault() {
        ActivityController<AddressBookActivity> book = openBook(null);
        // Tapping the favourite icon of row 1 makes that address the default, which disables its
        // delete button and enables the one on row 0.
        row(book.get(), 1).findViewById(R.id.imgFav).performClick();
        settle();
        assertFalse(deleteButton(book.get(), 1).isEnabled());
        assertTrue(deleteButton(book.get(), 0).isEnabled());
        assertEquals("Remove", deleteButton(book.get(), 0).getText().toString());

        row(book.get(), 0).findViewById(R.id.imgFav).performClick(); // back to the US address
        settle();
        assertFalse(deleteButton(book.get(), 0).isEnabled());
        // Making the US address the default again keeps its region name in the row.
        assertTrue(rows(book.get()).get(0), rows(book.get()).get(0).contains("New York, New York, US"));
    }

    // ---- Checkout picks an address from the book, or adds one, and gets it back
    @Test
    public void pickAddressForCheckout() {
        ActivityController<AddressBookActivity> book = openBook("fromCheckoutShipping");
        // In checkout mode the delete button is hidden and a ship button is shown on each row.
        assertEquals(View.GONE, deleteButton(book.get(), 1).getVisibility());
        Button ship = (Button) row(book.get(), 1).findViewById(R.id.btnShip);
        assertEquals(View.VISIBLE, ship.getVisibility());
        ship.performClick();
        // Shipping to a row returns RESULT_OK with the isFromShipping extra and the chosen address
        // as a serialized AddressModel.
        assertEquals(Activity.RESULT_OK, shadowOf(book.get()).getResultCode());
        Intent picked = shadowOf(book.get()).getResultIntent();
        assertEquals("yes", picked.getStringExtra("isFromShipping"));
        assertEquals("302", ((AddressModel) picked.getSerializableExtra("model")).getShippingAddressaddress_id());

        // Opened straight with the checkout extras, so the form returns the saved address instead
        // of going back to the book.
        AddressFormActivity form = openForm(new Intent(RuntimeEnvironment.getApplication(), AddressFormActivity.class)
                .putExtra("flag", "fromAdd").putExtra("fromCheckout", true).putExtra("isFromShipping", "yes"));
        fill(form, "Kim", "Park", "Kuwait City", "Street 9", "13002", "55509876");
        form.findViewById(R.id.relCountry).performClick();
        pickInSheet(1);
        save(form);
        // The result Intent is set once the success alert is confirmed.
        ok();
        Intent added = shadowOf(form).getResultIntent();
        assertEquals("yes", added.getStringExtra("isFromShipping"));
        AddressModel model = (AddressModel) added.getSerializableExtra("model");
        // The server gives the new address the next id, so 303 proves the save reached it.
        assertEquals("303", model.getShippingAddressaddress_id());
        assertEquals("Kim", model.getShippingAddressfirstname());
        assertEquals("Kuwait City", model.getShippingAddresscity());
    }

    // ---- the form's refusals: a missing field (no call), and a reply that is not a saved address
    @Test
    public void formRefusesMissingFieldsAndFailedSaves() throws Exception {
        ActivityController<AddressBookActivity> book = openBook(null);
        row(book.get(), 1).findViewById(R.id.btnEdit).performClick();
        AddressFormActivity form = openForm(shadowOf(book.get()).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.edtCity)).setText("");
        save(form);
        assertEquals("Enter required fields", ShadowToast.getTextOfLatestToast());
        // No alert has been shown yet in this test, so the latest alert dialog is null.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        ((EditText) form.findViewById(R.id.edtCity)).setText("Kuwait City");
        http("DELETE", "customer/address/302"); // removed meanwhile: the PUT answers 404
        save(form);
        assertEquals("Something went wrong, please try again", alertMessage());
        // After a failed save the form stays open, keeping what was typed.
        assertFalse(form.isFinishing());
    }

    // ---- the form when its country list (US) or region list (Qatar) cannot be loaded: it opens and says so
    @Test
    public void formOpensWhenItsListsFail() {
        // With the server unreachable, the form's list loads fail but it still opens and shows a
        // toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", "http://localhost:1/").commit();
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), AddressFormActivity.class).putExtra("flag", "fromAdd");
        assertEquals("+1", text(openForm(toForm), R.id.txtMobileCode));
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());

        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("country", "QA").commit();
        // A second form from the same Intent, now for Qatar, whose region list also fails: the
        // toast count becomes 2.
        assertEquals("+974", text(openForm(toForm), R.id.txtMobileCode));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<AddressBookActivity> openBook(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class);
        if (flag != null)
            intent.putExtra("flag", flag);
        // setup() runs create, start and resume; settle() then lets the address load finish and
        // the rows lay out.
        ActivityController<AddressBookActivity> c = Robolectric.buildActivity(AddressBookActivity.class, intent).setup();
        settle();
        return c;
    }

    private AddressFormActivity openForm(Intent intent) {
        AddressFormActivity form = Robolectric.buildActivity(AddressFormActivity.class, intent).setup().get();
        settle();
        return form;
    }

    private static View row(Activity book, int i) {
        // getChildAt returns only rows that have been laid out, and null past them, which makes
        // the callers throw.
        return ((ListView) book.findViewById(R.id.listView1)).getChildAt(i);
    }

    private static Button deleteButton(Activity book, int i) {
        return (Button) row(book, i).findViewById(R.id.btnDelete);
    }

    private static List<String> rows(Activity book) {
        ListView list = (ListView) book.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(String.join(" | ", TestSupport.texts(list.getChildAt(i))));
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void fill(Activity form, String first, String last, String city, String line1, String zip, String mobile) {
        // ids and values are parallel arrays: the same index gives a field and its value.
        int[] ids = {R.id.edtFname, R.id.edtLname, R.id.edtCity, R.id.edtAddressLine1, R.id.edtZipCode, R.id.edtMobileNo};
        String[] values = {first, last, city, line1, zip, mobile};
        for (int i = 0; i < ids.length; i++)
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    private static void save(Activity form) {
        // lnrRegister is the form's save control.
        form.findViewById(R.id.lnrRegister).performClick();
        settle();
    }

    /** Runs what is due, including the next frames (a new list adapter lays out its rows then). */
    private static void settle() {
        TestSupport.idle();
        // Advancing the clock by a second also runs frame callbacks, which idle() alone does not
        // reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's text is read from the platform's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps row `index` of the open bottom sheet's wheel (the wheel starts on row 0), then Done. */
    static void pickInSheet(int index) {
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) sheet.findViewById(R.id.wheel_view_wv);
        // One wheel row is taken as 2.2 times 18sp in pixels; at density and font scale 1 that is
        // 39.6 px, so index 2 taps 79.2 px below the centre.
        float rowHeight = 2.2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                wheel.getResources().getDisplayMetrics());
        // The selected row sits at the wheel's centre, so row index lies index row heights below
        // it.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + index * rowHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 10 ms apart, make a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Done confirms the tapped row and closes the sheet.
        sheet.findViewById(R.id.tvDone).performClick();
        settle();
    }

    private static void http(String method, String path) throws Exception {
        // Calls the server directly, as another device would; any status other than 200 fails the
        // test here.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.DOMAIN + path).openConnection();
        c.setRequestMethod(method);
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
