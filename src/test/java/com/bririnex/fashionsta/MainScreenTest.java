/*
 * Exercises start-up and the main screen under Robolectric, against the local backend that
 * TestSupport starts before each test. Each test builds the splash or main activity and drains
 * pending work with TestSupport.idle. It then checks stored preferences, dialogs, fragments or
 * views. Global.is_updated is static state shared across tests, so setUp clears it, and the
 * version tests restore the backend's data in a finally block. The search, startMain and
 * checkedTabs helpers are reused by several tests.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.ProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // The backend must be up before any activity is built, because the main screen's version
        // check contacts it during setup.
        TestSupport.startBackend();
        // The flag is static and survives from one test to the next in the same JVM; left true,
        // the main screen would skip the version check that the update tests observe.
        Global.is_updated = false;
    }

    private NavigationDrawerActivity startMain() {
        // setup() runs create, start and resume; the idle that follows lets backend answers and
        // posted work land before the caller reads views.
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void launcherStoresTheSettingsAndOpensTheMainScreen() {
        // A first start: nothing stored yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().clear().commit();
        // This matches the intent the launcher sends, so the splash takes its normal first-start
        // path after the preferences were cleared above.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper four seconds, so the splash's delayed hand-off to the main
        // screen has run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // getNextStartedActivity removes the intent it returns, so a second call would give the
        // next intent or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences locale = splash.getSharedPreferences("locale", 0);
        // The domain preference must hold the test backend's address, and the locale values below
        // must be the ones written on this first start.
        assertEquals(TestSupport.DOMAIN, splash.getSharedPreferences("domain", 0).getString("domain", ""));
        assertEquals("USA", locale.getString("country", ""));
        assertEquals("us_en", locale.getString("locale_lang", ""));
        assertEquals("1.0", locale.getString("app_version", ""));
    }

    /** Reseeds the backend so that it reports the given app version. */
    private static void backendVersion(String version) throws Exception {
        // The regex matches the quoted app_version value with any spacing around the colon; for
        // example "app_version" : "0" becomes "app_version": "2.0" for the argument "2.0".
        TestSupport.reseed("\"app_version\"\\s*:\\s*\"[^\"]*\"", "\"app_version\": \"" + version + "\"");
    }

    @Test
    public void newerVersionAtTheBackendAsksToUpdateAndUpToDateIsNotAskedAgain() throws Exception {
        // Up to date (the backend reports "0"): no dialog, and the check is not repeated.
        ActivityController<NavigationDrawerActivity> controller = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        TestSupport.idle();
        // instanceof is also false when no dialog has been shown at all, so this passes both with
        // no dialog and with a dialog of some other type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // True here records that the check ran and found the installed version current, which is
        // why it is not repeated.
        assertTrue(Global.is_updated);

        // A newer version at the backend: the update dialog shows on the next start.
        try {
            backendVersion("2.0");
            // Cleared again so the next start repeats the check against the reseeded backend.
            Global.is_updated = false;
            startMain();
            // The cast assumes the latest dialog is the update prompt; any other dialog fails the
            // test with a ClassCastException.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The prompt uses its own layout, so its text is read from txtMessage rather than from
            // the standard message view.
            TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_alert), message.getText().toString());
            // Stays false while an update is outstanding, so a later start would ask again.
            assertFalse(Global.is_updated);
        } finally {
            // Both steps run even when an assertion fails, returning the backend to its default
            // data for the tests that follow.
            System.clearProperty("shopserver.seed");
            ShopServer.reset(TestSupport.PORT);
        }
    }

    /** Installed 1.10 is newer than the backend's 1.9: no update is asked for. */
    @Test
    public void olderVersionAtTheBackendDoesNotAskToUpdate() throws Exception {
        // Sets the installed versionName in the shadow package manager, giving the installed
        // version a two-digit second part.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10";
        try {
            // No prompt is expected, which holds only when the parts are compared as numbers: 10
            // is greater than 9, while the strings "1.10" and "1.9" compare the other way round.
            backendVersion("1.9");
            startMain();
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertTrue(Global.is_updated);
        } finally {
            System.clearProperty("shopserver.seed");
            ShopServer.reset(TestSupport.PORT);
        }
    }

    @Test
    public void homeTabShowsTheShopByCategorySections() {
        NavigationDrawerActivity activity = startMain();
        View home = activity.findViewById(R.id.frame_container);
        // Both category titles must appear among the texts found under the fragment container that
        // holds the home tab.
        assertTrue(TestSupport.texts(home).contains("Women"));
        assertTrue(TestSupport.texts(home).contains("Men"));
    }

    @Test
    public void bottomTabsSwitchTheScreen() {
        NavigationDrawerActivity activity = startMain();
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        // At start only the Home tab is drawn as checked.
        assertEquals(Arrays.asList(activity.getString(R.string.menu_home)), checkedTabs(navigation));
        // setSelectedItemId acts like a tap, so the tab listener swaps the fragment before the
        // idle completes it.
        navigation.setSelectedItemId(R.id.navigation_accnt);
        TestSupport.idle();
        assertEquals(Arrays.asList(activity.getString(R.string.menu_myaccount)), checkedTabs(navigation));
        // Fragments are looked up by tag: "5" holds the account fragment and "1" the home one,
        // which stays in the manager but hidden, so it can be shown again below.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("5") instanceof MyAccountFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("5").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("1").isVisible());

        navigation.setSelectedItemId(R.id.navigation_home);
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("1").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("5").isVisible());
    }

    /** The titles of the bottom tabs drawn as checked: those whose large label shows. */
    private static List<String> checkedTabs(BottomNavigationView navigation) {
        // Relies on the support library's item layout: the menu view is child 0, each item's label
        // group is its child 1, and the large label is child 1 within that group.
        ViewGroup items = (ViewGroup) navigation.getChildAt(0);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // A checked item shows its large label, and the other items hide theirs, so visibility
            // tells which tabs are checked.
            TextView large = (TextView) ((ViewGroup) ((ViewGroup) items.getChildAt(i)).getChildAt(1)).getChildAt(1);
            if (large.getVisibility() == View.VISIBLE)
                checked.add(large.getText().toString());
        }
        return checked;
    }

    @Test
    public void cartBadgeCountsTheLocalCart() {
        Helper helper = new Helper(RuntimeEnvironment.getApplication());
        helper.open();
        // Clears cart rows left by earlier tests, so the badge counts only the two rows inserted
        // next.
        helper.deleteAll("cart");
        helper.insertProductsToCart("", "1001", "Silk Wrap Dress", "", "45", "39.5", "1", "", 1, "0", "0", "", "SWD", "", "", "");
        helper.insertProductsToCart("", "1003", "Cotton Blouse", "", "20", "20", "1", "", 2, "0", "0", "", "CB", "", "", "");
        helper.close();

        NavigationDrawerActivity activity = startMain();
        TextView badge = (TextView) activity.findViewById(R.id.txtNotification);
        // With exactly the two rows inserted above, the badge must read 2.
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void backClosesTheSearchFirstThenTwoPressesLeave() {
        NavigationDrawerActivity activity = startMain();
        search(activity, "silk");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lstSearch).getVisibility());

        // The first back press only closes the search: the results list is gone, the home
        // container shows again and the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.lstSearch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_container).getVisibility());
        assertFalse(activity.isFinishing());

        // With the search closed, the next press leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFindsProductsAndOpensOne() {
        NavigationDrawerActivity activity = startMain();
        search(activity, "silk");
        ListView results = (ListView) activity.findViewById(R.id.lstSearch);
        // Exactly one seeded product matches "silk".
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Silk Wrap Dress", ((ProductModel) results.getAdapter().getItem(0)).getTitle());

        // The item click starts the product details screen with the tapped ProductModel in the
        // "model" extra.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", ((ProductModel) next.getSerializableExtra("model")).getEntity_id());

        // A query with no match shows the no-result text instead of results.
        search(activity, "no such thing");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoResult).getVisibility());
    }

    /**
     * Types the text and sends IME_ACTION_SEARCH as the keyboard's search key would, then idles so
     * the search results are applied before the caller reads the list.
     */
    private static void search(Activity activity, String text) {
        EditText edtSearch = (EditText) activity.findViewById(R.id.edtSearch);
        edtSearch.setText(text);
        edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle();
    }
}
