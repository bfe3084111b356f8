/*
 * Exercises the side-drawer screen under Robolectric: each test launches it, taps rows by id and
 * checks the content in R.id.container, the title, the next started intent and the "locale" and
 * "domain" preference files that the country and language choices write. The country tests then
 * build the main screen from the captured restart intent to see what it does to those preferences.
 * drawerButton presses the toolbar's drawer toggle and steps the drawer's slide by hand, and the
 * language test swaps in a SecurityManager to catch the process exit the app makes.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The side-drawer screen (NavigationDrawerActivityHamBurger) and its rows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Runs before each test, so every drawer screen talks to the backend that
     * TestSupport.startBackend provides.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** The drawer screen, started from its launcher entry. */
    private static NavigationDrawerActivityHamBurger drawer() {
        return TestSupport.launch(NavigationDrawerActivityHamBurger.class);
    }

    private static List<String> screen(NavigationDrawerActivityHamBurger hb) {
        // Reads the fragment container only, so the drawer's own row labels don't count toward
        // what a row opened.
        return TestSupport.texts(hb.findViewById(R.id.container));
    }

    private static SharedPreferences prefs(String name) {
        // Each file name is a separate preferences store; the tests read "locale" and "domain",
        // which the app writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The header signs in; a group opens its rows; a category row opens that category's listing. */
    @Test
    public void drawerRowsOpenTheirScreens() {
        NavigationDrawerActivityHamBurger hb = drawer();
        // Signed out, the header reads "Sign in" and opens the login screen.
        assertTrue(TestSupport.texts(hb.findViewById(R.id.navigationHeader)).contains("Sign in"));
        hb.findViewById(R.id.navigationHeader).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hb).getNextStartedActivity().getComponent().getClassName());

        // The makeup group starts collapsed; tapping it shows its child rows and turns its marker
        // into "-".
        assertEquals(View.GONE, hb.findViewById(R.id.linMakupItems).getVisibility());
        hb.findViewById(R.id.linMakeup).performClick();
        assertEquals(View.VISIBLE, hb.findViewById(R.id.linMakupItems).getVisibility());
        assertEquals("-", ((android.widget.TextView) hb.findViewById(R.id.txtMakePlus)).getText().toString());
        // The Face row opens a listing whose extras name category 115 and its origin, and it sets
        // the title to Face.
        hb.findViewById(R.id.linMakeFace).performClick();
        Intent listing = shadowOf(hb).getNextStartedActivity();
        assertEquals(ProductListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("leftmenu", listing.getStringExtra("classtype"));
        assertEquals("category_id", listing.getStringExtra("urltype"));
        assertEquals("115", listing.getStringExtra("Id"));
        assertEquals("category", listing.getStringExtra("category"));
        assertEquals("list", listing.getStringExtra("from"));
        assertEquals("Face", ((android.widget.TextView) hb.findViewById(R.id.txtHead)).getText().toString());

        // The celebrity row swaps the container to the boutique list and retitles the screen.
        hb.findViewById(R.id.linCelebrity).performClick();
        TestSupport.idle();
        assertTrue(screen(hb).toString(), screen(hb).contains("Layla Hassan"));
        assertEquals("Boutiques", ((android.widget.TextView) hb.findViewById(R.id.txtHead)).getText().toString());
    }

    /** Country → Kuwait stores the country, and the main screen it restarts fills the domain again. */
    @Test
    public void countryRowSwitchesToKuwait() {
        NavigationDrawerActivityHamBurger hb = drawer();
        hb.findViewById(R.id.linCountry).performClick();
        TestSupport.idle();
        assertTrue(screen(hb).containsAll(java.util.Arrays.asList("Kuwait", "Qatar")));
        // Choosing Kuwait stores "KWT", empties the stored domain, restarts the main screen with
        // CLEAR_TOP and finishes the drawer screen.
        hb.findViewById(R.id.txtCodeKWT).performClick();
        Intent next = shadowOf(hb).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(hb.isFinishing());
        assertEquals("KWT", prefs("locale").getString("country", ""));
        // The default "?" tells a stored empty domain from a missing key: the assertion passes
        // only if the key exists and holds "".
        assertEquals("", prefs("domain").getString("domain", "?"));

        // Building the main screen from the restart intent fills the domain with
        // TestSupport.DOMAIN again and keeps the country as KWT.
        Robolectric.buildActivity(NavigationDrawerActivity.class, next).setup();
        TestSupport.idle();
        assertEquals(TestSupport.DOMAIN, prefs("domain").getString("domain", ""));
        assertEquals("KWT", prefs("locale").getString("country", ""));
    }

    /** After the switch to Qatar, the main screen and the drawer screen keep Qatar's service code. */
    @Test
    public void qatarStaysTheCountryOfDeliverTo() {
        NavigationDrawerActivityHamBurger hb = drawer();
        hb.findViewById(R.id.linCountry).performClick();
        TestSupport.idle();
        // Qatar is chosen the same way, and the main screen is built from the restart it started.
        hb.findViewById(R.id.txtCodeQTR).performClick();
        Robolectric.buildActivity(NavigationDrawerActivity.class, shadowOf(hb).getNextStartedActivity()).setup();
        TestSupport.idle();
        // A new drawer screen is launched, so the check covers one created after the switch.
        hb = drawer();
        hb.findViewById(R.id.linDeliverTo).performClick();
        TestSupport.idle();
        // Opening Deliver to shows Qatar's cities, and the stored locale_lang is qa_en.
        assertEquals("qa_en", prefs("locale").getString("locale_lang", ""));
        assertTrue(screen(hb).toString(), screen(hb).containsAll(java.util.Arrays.asList("Doha", "Al Rayyan")));
    }

    /** The language row asks, then restarts the drawer screen in Arabic (ending the process, as the app does), whose drawer opens on the right. */
    @Test
    public void languageRowRestartsInArabic() {
        NavigationDrawerActivityHamBurger hb = drawer();
        // The first start opens the drawer to introduce it, until the user has opened it with its button.
        assertTrue(((DrawerLayout) hb.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
        // The first press closes the drawer opened on start and the second reopens it with the
        // button, as the comment above requires.
        drawerButton(hb);
        drawerButton(hb);
        hb.findViewById(R.id.linLanguage).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to change the language?", shadowOf(alert).getMessage().toString());
        // The current SecurityManager is saved and restored in finally, so later tests run without
        // this one.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so every other check passes; only checkExit throws,
        // turning System.exit into a SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            // Reaching fail means the positive button never tried to exit.
            fail("the app goes on without ending its process");
        } catch (SecurityException e) {
            // The message shows the app exited with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the app stored "ar" and started the drawer screen again; assertEquals on
        // the flags means exactly CLEAR_TASK and NEW_TASK, no others.
        assertEquals("ar", prefs("locale").getString("lang", ""));
        Intent restart = shadowOf(hb).getNextStartedActivity();
        assertEquals(NavigationDrawerActivityHamBurger.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        NavigationDrawerActivityHamBurger arabic = Robolectric.buildActivity(NavigationDrawerActivityHamBurger.class, restart).setup().get();
        TestSupport.idle();
        // The restarted screen stores "us_ar" as locale_lang from the stored language.
        assertEquals("us_ar", prefs("locale").getString("locale_lang", ""));
        // The toolbar's drawer button opens the drawer on the right, the start side of a right-to-left layout.
        drawerButton(arabic);
        assertTrue(((DrawerLayout) arabic.findViewById(R.id.drawer)).isDrawerOpen(Gravity.RIGHT));
    }

    /** Taps the toolbar's drawer button; nothing draws here, so the test then steps the drawer's slide. */
    private static void drawerButton(NavigationDrawerActivityHamBurger hb) {
        Toolbar toolbar = hb.findViewById(R.id.toolbar_actionbar);
        // Clicks every ImageButton child of the toolbar, which includes the drawer toggle, so no
        // id is needed for the toggle.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        DrawerLayout drawerLayout = hb.findViewById(R.id.drawer);
        // Five rounds of idle and computeScroll step the drawer's slide, so it can reach its open
        // state before isDrawerOpen is checked.
        for (int i = 0; i < 5; i++) {
            TestSupport.idle();
            drawerLayout.computeScroll();
        }
    }

    /** After the switch to Kuwait, Deliver to lists the cities; a city opens its blocks. */
    @Test
    public void deliverToRowListsCitiesAndBlocks() {
        // commit writes the country at once, so the drawer screen starts as if Kuwait had been
        // chosen.
        prefs("locale").edit().putString("country", "KWT").commit();
        NavigationDrawerActivityHamBurger hb = drawer();
        hb.findViewById(R.id.linDeliverTo).performClick();
        TestSupport.idle();
        List<String> cities = screen(hb);
        assertTrue(cities.toString(), cities.containsAll(java.util.Arrays.asList("Kuwait City", "Hawalli", "Salmiya")));
        // Blocks are not listed until a city is opened.
        assertFalse(cities.contains("Block 1 Block 1"));
        assertEquals("Deliver to", ((android.widget.TextView) hb.findViewById(R.id.txtHead)).getText().toString());

        // The view with id 0 in the container is expected to be the first city; opening it shows
        // "-" and its blocks 1 to 3 but not 4.
        hb.findViewById(R.id.container).findViewById(0).performClick();
        List<String> open = screen(hb);
        assertTrue(open.toString(), open.containsAll(java.util.Arrays.asList("-", "Block Block 1", "Block Block 3")));
        assertFalse(open.contains("Block Block 4"));
    }
}
