/*
 * Robolectric tests that build the main drawer activity, open its account tab as a user would, and
 * tap the tab's rows. For most rows the test takes the Intent the main activity asked to start and
 * launches that screen with LoginTest.start before checking its texts, dialogs or further Intents.
 * The fields mainScreen and main are set by accountTab() and read by tap(), so accountTab() must
 * run before tap() in every test. Login state comes from TestSupport.logInDemo() or from a real
 * sign-in through LoginActivity.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bririnex.fashionsta.helper.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.bririnex.fashionsta.LoginTest.alertThenOk;
import static com.bririnex.fashionsta.LoginTest.click;
import static com.bririnex.fashionsta.LoginTest.login;
import static com.bririnex.fashionsta.LoginTest.start;
import static com.bririnex.fashionsta.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab (MyAccountFragment), profile, logout, contact, share, rate, terms. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept so a test can pause and resume the main screen, which makes the tab show login changes
     * made in another activity.
     */
    private ActivityController<NavigationDrawerActivity> mainScreen;
    private NavigationDrawerActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the shop server running before any
        // screen is built.
        TestSupport.startBackend();
    }

    /** The main screen with its account tab chosen, as a user taps it; returns the tab's view. */
    private View accountTab() {
        mainScreen = Robolectric.buildActivity(NavigationDrawerActivity.class, new Intent()).setup();
        main = mainScreen.get();
        TestSupport.idle();
        // The account tab is chosen through its navigation item; the fragment is then looked up by
        // the tag "5", and if that tag ever differs, findFragmentByTag returns null and getView()
        // throws.
        click(main, R.id.navigation_accnt);
        return main.getSupportFragmentManager().findFragmentByTag("5").getView();
    }

    /** Taps a row of the account tab and returns the screen it asks for. */
    private Intent tap(View tab, int id) {
        tab.findViewById(id).performClick();
        // Posted work must run before the started Intent is read, or the click may not have led to
        // it yet.
        TestSupport.idle();
        // Robolectric hands out each started Intent once, and null if none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> texts(Activity a) {
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    /** Logged out, the tab offers Sign in; after logging in there, it greets the user. */
    @Test
    public void accountTabSignsInAndGreets() {
        View tab = accountTab();
        assertTrue(tab.findViewById(R.id.btnSignIn).isShown());
        assertFalse(tab.findViewById(R.id.btnLogout).isShown());
        LoginActivity login = start(LoginActivity.class, tap(tab, R.id.btnSignIn));
        type(login, R.id.edtUserName, TestSupport.DEMO_EMAIL);
        type(login, R.id.edtPassword, TestSupport.DEMO_PASSWORD);
        click(login, R.id.btnLogin);
        // The login happened in LoginActivity; cycling the main screen through pause and resume is
        // what makes the tab re-read the stored login.
        mainScreen.pause().resume();
        TestSupport.idle();
        // The message argument prints every text on the tab if the name is missing.
        assertTrue(TestSupport.texts(tab).toString(), TestSupport.texts(tab).contains("Dana Demo"));
        assertFalse(tab.findViewById(R.id.btnSignIn).isShown());
        assertTrue(tab.findViewById(R.id.btnLogout).isShown());
    }

    /** My details opens the profile, filled from the login. */
    @Test
    public void seeMyProfile() {
        // Logged in before the tab is built, so the tab opens in its logged-in state.
        TestSupport.logInDemo();
        ProfileActivity p = start(ProfileActivity.class, tap(accountTab(), R.id.relMyDetails));
        List<String> t = texts(p);
        assertTrue(t.toString(), t.contains("Dana") && t.contains("Demo") && t.contains(TestSupport.DEMO_EMAIL));
    }

    /** Edit the profile (shown on return), then change the password (a wrong current one refused). */
    @Test
    public void editProfileAndChangePassword() {
        TestSupport.logInDemo();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
        ProfileActivity p = profile.get();
        click(p, R.id.btnEdit);
        // Edit opens RegisterActivity; only the fields typed below change, the rest stay as filled
        // from the login.
        RegisterActivity edit = start(RegisterActivity.class, shadowOf(p).getNextStartedActivity());
        type(edit, R.id.edtFname, "Dina");
        type(edit, R.id.edtLandline, "2125550100");
        click(edit, R.id.btnSubmit);
        assertEquals("Your profile has been updated.", alertThenOk());
        assertTrue(edit.isFinishing());
        // The profile shows the edit only after it resumes.
        profile.pause().resume();
        List<String> t = texts(p);
        assertTrue(t.toString(), t.contains("Dina") && t.contains("2125550100"));

        click(p, R.id.btnChngPass);
        RegisterActivity pass = start(RegisterActivity.class, shadowOf(p).getNextStartedActivity());
        // The same RegisterActivity serves the password change with the name fields hidden.
        assertFalse(pass.findViewById(R.id.edtFname).isShown());
        type(pass, R.id.edtOldPassword, "not-it");
        type(pass, R.id.edtPassword, "newpass99");
        type(pass, R.id.edtConfirmPassword, "newpass99");
        click(pass, R.id.btnSubmit);
        assertEquals("The current password is wrong.", alertThenOk());
        // After the refusal only the current password is retyped; the new password and its
        // confirmation keep what was typed before.
        type(pass, R.id.edtOldPassword, TestSupport.DEMO_PASSWORD);
        click(pass, R.id.btnSubmit);
        assertEquals("Your password has been changed.", alertThenOk());
        assertTrue(pass.isFinishing());
    }

    /** Logout, once confirmed, clears the login and the local cart and wishlist. */
    @Test
    public void logOut() {
        TestSupport.logInDemo();
        Helper helper = new Helper(RuntimeEnvironment.getApplication());
        helper.open();
        // Arguments are positional; this puts one product into the local cart, and the next line
        // puts one into the wishlist, so the logout must empty both.
        helper.insertProductsToCart("", "1003", "Cotton Blouse", "", "30", "30", "1", "", 1, "0", "0", "", "", "", "", "");
        helper.insertProductsToWishlist("2001", "1002", "Skirt", "", "40", "40", "1", "", "");
        helper.close();
        View tab = accountTab();
        click(main, R.id.btnLogout);
        assertEquals(main.getString(R.string.logout_text), alertThenOk());
        // The stored login no longer holds an id entry once logout is confirmed.
        assertFalse(login().contains("id"));
        assertTrue(tab.findViewById(R.id.btnSignIn).isShown());
        assertFalse(TestSupport.texts(tab).contains(TestSupport.DEMO_EMAIL));
        helper.open();
        // The sum is zero only if both tables were emptied.
        assertEquals(0, helper.getCount("cart") + helper.getCount("wishlist"));
        helper.close();
    }

    /** Contact us shows the shop's details, and its button writes a mail to it. */
    @Test
    public void contactUs() {
        Intent next = tap(accountTab(), R.id.relContactUs);
        // The type extra tells FragmentsHandlerActivity to show the contact page.
        assertEquals("contact", next.getStringExtra("type"));
        FragmentsHandlerActivity f = start(FragmentsHandlerActivity.class, next);
        assertTrue(texts(f).contains(f.getString(R.string.menu_contact)));
        assertTrue(texts(f).contains(f.getString(R.string.contact_text)));
        click(f, R.id.btnMail);
        Intent mail = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail is addressed through a mailto URI to the shop's contact address.
        assertEquals("mailto:care@fashionsta.test", mail.getData().toString());
    }

    /** Share hands the app's text to the share sheet. */
    @Test
    public void shareTheApp() {
        Intent share = tap(accountTab(), R.id.relShareApp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Rate us asks first; Rate it now opens the store page. */
    @Test
    public void rateTheApp() {
        View tab = accountTab();
        // Rate us opens a dialog instead of a screen, so tap() cannot be used.
        tab.findViewById(R.id.relRateUs).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.bririnex.fashionsta", store.getData().toString());
        // Tapping Rate it now also closes the dialog.
        assertFalse(d.isShowing());
    }

    /** Terms (from the tab) and privacy (from About) are loaded from the shop. */
    @Test
    public void termsAndPrivacyLoadFromTheShop() {
        Intent next = tap(accountTab(), R.id.relTerms);
        List<String> t = texts(start(AboutUsActivity.class, next));
        assertTrue(t.toString(), t.contains("Terms and Conditions"));
        // The texts are joined because the sentence is part of a longer text view, and
        // List.contains only matches whole entries.
        assertTrue(t.toString(), String.join("|", t).contains("By ordering you agree to pay the shown total."));
        // accountTab() builds a fresh main screen, so main and tap() now point to it.
        DeveloperActivity about = start(DeveloperActivity.class, tap(accountTab(), R.id.relAboutUs));
        click(about, R.id.btnPrivacy);
        t = texts(start(AboutUsActivity.class, shadowOf(about).getNextStartedActivity()));
        assertTrue(t.toString(), t.contains("Privacy Policy"));
    }
}
