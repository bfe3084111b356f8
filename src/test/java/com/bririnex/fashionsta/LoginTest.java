/*
 * Checks password sign-in, guest entry, Facebook and Google sign-in, registration and password
 * reset by typing into fields, clicking by id and reading alerts, then inspecting the
 * "login_detail" preferences where a sign-in leaves id, username, email and the logged_status
 * flags. click idles after every tap, so alerts and saved values are checked after the screen has
 * responded. The Facebook first name can be set through a system property, and the cart-merge test
 * replaces the AsyncTask executor with a list so it can run the queued tasks one at a time.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, guest, Facebook, Google, register, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Runs before each test, so every screen talks to the backend that
        // TestSupport.startBackend provides.
        TestSupport.startBackend();
    }

    /**
     * Unlike ContentTest's start, the intent is not changed; an empty Intent works because
     * buildActivity targets the class it is given.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        TestSupport.idle();
        return a;
    }

    /**
     * No idle is needed: setText only fills the field, and the screen reads it on the next click.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** The message of the alert now showing, after which its OK button is pressed. */
    static String alertThenOk() {
        // The isShowing check fails the test when the latest alert is one already closed, as
        // happens when an action showed no new alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return message;
    }

    static SharedPreferences login() {
        // Mode 0 is MODE_PRIVATE; "login_detail" is where the app keeps the signed-in session.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_detail", 0);
    }

    private LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent());
    }

    /** E-mail and password log the demo customer in and close the screen. */
    @Test
    public void logInWithEmailAndPassword() {
        LoginActivity a = loginScreen();
        type(a, R.id.edtUserName, TestSupport.DEMO_EMAIL);
        type(a, R.id.edtPassword, TestSupport.DEMO_PASSWORD);
        click(a, R.id.btnLogin);
        assertTrue(a.isFinishing());
        // "42" and "Dana Demo" are the demo customer's id and name as the shop returns them.
        assertEquals("42", login().getString("id", ""));
        assertEquals("Dana Demo", login().getString("username", ""));
        assertTrue(login().getBoolean("logged_status", false));
        // containsValue checks every stored value, so the password can sit under no key at all.
        assertFalse(login().getAll().containsValue(TestSupport.DEMO_PASSWORD));  // the password is not kept on the phone
    }

    /** A password and a name in another script reach the shop as typed. */
    @Test
    public void nonLatinPasswordAndName() throws Exception {
        // The account is created directly through CartTest.post, so the login below is the first
        // use of the Cyrillic password.
        CartTest.post("customers/create", "{\"firstname\":\"Nora\",\"lastname\":\"New\",\"email\":\"nora@example.test\",\"password\":\"пароль12\"}");
        LoginActivity a = loginScreen();
        type(a, R.id.edtUserName, "nora@example.test");
        type(a, R.id.edtPassword, "пароль12");
        click(a, R.id.btnLogin);
        assertTrue(a.isFinishing());
        // The property sets the first name the Facebook sign-in reports; finally clears it, so
        // other tests get the default "Fatima".
        System.setProperty("facebook.stub.first_name", "Фатима");
        try {
            // A fresh login screen is used because the first one finished.
            click(loginScreen(), R.id.fb_login_button);
            assertEquals("Фатима Tester", login().getString("username", ""));
        } finally {
            System.clearProperty("facebook.stub.first_name");
        }
    }

    /** Before any call: empty fields and a malformed address; then the shop refuses a wrong password. */
    @Test
    public void missingOrWrongCredentialsAreRefused() {
        LoginActivity a = loginScreen();
        // Both fields empty, then the malformed "demo", are refused with local messages; only the
        // third try reaches the shop, whose message is shown as sent.
        click(a, R.id.btnLogin);
        assertEquals(a.getString(R.string.all_fields_are_required_login), alertThenOk());
        type(a, R.id.edtUserName, "demo");
        type(a, R.id.edtPassword, "x");
        click(a, R.id.btnLogin);
        assertEquals(a.getString(R.string.invalid_email_notify_me), alertThenOk());
        type(a, R.id.edtUserName, TestSupport.DEMO_EMAIL);
        type(a, R.id.edtPassword, "wrong-password");
        click(a, R.id.btnLogin);
        assertEquals("Invalid email or password.", alertThenOk());
        assertFalse(a.isFinishing());
        // A refused sign-in stores no id.
        assertFalse(login().contains("id"));
    }

    /** The guest choice hides the password and continues with the e-mail alone; an account's e-mail is sent to log in. */
    @Test
    public void continueAsGuest() {
        LoginActivity a = loginScreen();
        // The guest choice hides the password row and relabels the button.
        click(a, R.id.radguest);
        assertFalse(a.findViewById(R.id.lnrPass).isShown());
        assertEquals(a.getString(R.string.cont), ((TextView) a.findViewById(R.id.btnLogin)).getText().toString());
        type(a, R.id.edtUserName, TestSupport.DEMO_EMAIL);
        click(a, R.id.btnLogin);
        // A guest e-mail that belongs to an account is refused, and the screen stays open for
        // another address.
        assertEquals("This email already has an account; please log in.", alertThenOk());
        type(a, R.id.edtUserName, "visitor@example.test");
        click(a, R.id.btnLogin);
        assertTrue(a.isFinishing());
        assertEquals("visitor@example.test", login().getString("email", ""));
        assertTrue(login().getBoolean("logged_status", false));
    }

    /** The Facebook button signs the local Facebook account in with the shop. */
    @Test
    public void logInWithFacebook() {
        LoginActivity a = loginScreen();
        click(a, R.id.fb_login_button);
        assertTrue(a.isFinishing());
        assertEquals("Fatima Tester", login().getString("username", ""));
        assertEquals("fb.user@fashionsta.test", login().getString("email", ""));
        assertTrue(login().getBoolean("logged_status_fb", false));
    }

    /** Facebook login with a guest cart: the screen stays until the cart is merged into the account, then closes. */
    @Test
    public void facebookLoginWaitsForTheCartMerge() {
        // A guest cart line gives the Facebook sign-in a cart to merge.
        CartTest.guestCartLine("1001", "Silk Wrap Dress", "39.500", 1);
        List<Runnable> queued = new ArrayList<>();
        // Every AsyncTask now lands in queued instead of running; the loop runs them one by one
        // and checks before each that the screen has not finished early.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        LoginActivity a = loginScreen();
        click(a, R.id.fb_login_button);
        assertFalse(queued.isEmpty());
        while (!queued.isEmpty()) {
            assertFalse(a.isFinishing());
            queued.remove(0).run();
            TestSupport.idle();
        }
        assertTrue(a.isFinishing());
    }

    /** The Google button signs the local Google account in with the shop. */
    @Test
    public void logInWithGoogle() {
        LoginActivity a = loginScreen();
        click(a, R.id.google_signin_button);
        assertTrue(a.isFinishing());
        assertEquals("Gina Tester", login().getString("username", ""));
        assertEquals("google.user@fashionsta.test", login().getString("email", ""));
        assertTrue(login().getBoolean("logged_status_gp", false));
    }

    /** Register opens the form; a new account is created, logged in and shown on the profile. */
    @Test
    public void registerAnAccount() {
        LoginActivity login = loginScreen();
        // Register opens the form with flag "fromLogin".
        click(login, R.id.btnRegister);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("fromLogin", next.getStringExtra("flag"));
        RegisterActivity a = start(RegisterActivity.class, next);
        type(a, R.id.edtFname, "Nora");
        type(a, R.id.edtLname, "New");
        type(a, R.id.edtEmail, "nora@example.test");
        type(a, R.id.edtMobile, "2025550199");
        click(a, R.id.radFemale);
        type(a, R.id.edtDob, "1995-03-04");
        type(a, R.id.edtPassword, "secret12");
        type(a, R.id.edtConfirmPassword, "secret12");
        click(a, R.id.btnSubmit);
        assertEquals("Your account has been created.", alertThenOk());
        assertTrue(a.isFinishing());
        // A profile screen started afterwards shows the new account; the birth date typed as
        // 1995-03-04 is shown day first as 04-03-1995.
        String shown = TestSupport.texts(start(ProfileActivity.class, new Intent()).getWindow().getDecorView()).toString();
        for (String s : new String[]{"Nora", "New", "nora@example.test", "2025550199", "Female", "04-03-1995"})
            assertTrue(shown, shown.contains(s));
    }

    /** Register refusals: a field missing, passwords that differ, an e-mail that has an account. */
    @Test
    public void registerRefusals() {
        // The form is started directly with the same flag the login screen passes.
        RegisterActivity a = start(RegisterActivity.class, new Intent().putExtra("flag", "fromLogin"));
        type(a, R.id.edtFname, "Nora");
        type(a, R.id.edtLname, "New");
        type(a, R.id.edtEmail, TestSupport.DEMO_EMAIL);
        // With both password fields empty the form refuses locally; differing passwords come next,
        // and only then does the shop refuse the demo e-mail.
        click(a, R.id.btnSubmit);
        assertEquals(a.getString(R.string.all_fields_are_required_register), alertThenOk());
        type(a, R.id.edtPassword, "secret12");
        type(a, R.id.edtConfirmPassword, "secret13");
        click(a, R.id.btnSubmit);
        assertEquals(a.getString(R.string.password_mismatch), alertThenOk());
        type(a, R.id.edtConfirmPassword, "secret12");
        click(a, R.id.btnSubmit);
        assertEquals("This email already has an account; please log in.", alertThenOk());
        assertFalse(a.isFinishing());
        assertFalse(login().contains("id"));
    }

    /** The forgotten-password link asks the shop for a reset; a malformed or unknown address is refused. */
    @Test
    public void resetAForgottenPassword() {
        LoginActivity login = loginScreen();
        click(login, R.id.txtForgotPass);
        // The intent the forgotten-password link started is used as it is.
        ForgetPasswordActivity a = start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        // "nobody" is refused locally, an unknown address by the shop with the screen left open,
        // and the demo address succeeds and closes it.
        type(a, R.id.edtEmail, "nobody");
        click(a, R.id.btnSubmit);
        assertEquals(a.getString(R.string.invalid_email_notify_me), alertThenOk());
        type(a, R.id.edtEmail, "nobody@example.test");
        click(a, R.id.btnSubmit);
        assertEquals("No account uses this email.", alertThenOk());
        assertFalse(a.isFinishing());
        type(a, R.id.edtEmail, TestSupport.DEMO_EMAIL);
        click(a, R.id.btnSubmit);
        assertEquals("We have sent password reset instructions to demo@fashionsta.test.", alertThenOk());
        assertTrue(a.isFinishing());
    }
}
