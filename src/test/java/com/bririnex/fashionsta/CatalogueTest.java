/*
 * Robolectric tests walk from NavigationDrawerActivity's category, home and brands tabs down to
 * ProductListingActivity. On the way they check the texts each screen shows and the Id and head
 * extras it passes on. Navigation is followed by hand: a click makes an activity record an intent,
 * then follow takes that intent and builds the class it names. Each step must therefore start
 * exactly the screen expected next. The helpers find views by exact text in a depth-first walk
 * over visible views, locate fragments including child fragments, and take the network away
 * through ConnectivityManager shadows. Some tests change the data: they write the domain
 * preference, edit a Children_data in place, or reseed the server, which the brands test resets in
 * finally.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.fashionsta.category.ChildCategoryActivity;
import com.bririnex.fashionsta.category.SubCategoryActivity;
import com.bririnex.fashionsta.model.Children_data;

import shopserver.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue browsing from the main screen: category tree, home sections, sub-category tiles, A-Z index, brands. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() {
        // Runs before every test, so the screens load from the backend that
        // TestSupport.startBackend brings up.
        TestSupport.startBackend();
    }

    // ---- helpers

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity to resumed. Idling afterwards lets its first load run before
        // the caller reads views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Starts the screen the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        // The class is loaded by the component's name and built with the same intent, so its
        // extras reach the new screen unchanged.
        return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Clicks the view with the given id that holds the text (itself or an ancestor). */
    static void click(View root, String text, int clickableId) {
        // find returns the first visible TextView whose whole text matches. If the text appears
        // twice, the earlier one in the view tree wins.
        View view = find(root, text);
        assertNotNull("shown: " + text, view);
        // Climbs from the label to its nearest ancestor with the wanted id, so the click reaches
        // the row or tile that owns the listener. For example, "Women" climbs to its lnrCategory.
        while (view.getId() != clickableId)
            view = (View) view.getParent();
        view.performClick();
        TestSupport.idle();
    }

    static View find(View view, String text) {
        // Both INVISIBLE and GONE stop the search at this view, so nothing inside a hidden subtree
        // can match.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // The comparison is exact and case-sensitive on the full text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static List<String> texts(Activity activity) {
        // The decor view covers the whole window, so toolbar titles and headers are included along
        // with the content.
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    static View tab(NavigationDrawerActivity nda, int itemId, Class<? extends Fragment> type) {
        // Clicks the bottom-navigation item and idles, so the tab's fragment is attached and
        // loaded before the search.
        nda.findViewById(itemId).performClick();
        TestSupport.idle();
        // A top-level fragment of the type is taken as is. A child fragment only counts when its
        // parent is visible, so a matching child under a hidden tab is passed over.
        for (Fragment f : nda.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return f.getView();
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (type.isInstance(child) && f.isVisible())
                    return child.getView();
        }
        // Reaching here means no fragment of the type was found at either level.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The fragment of the type that shows the view. */
    static <T extends Fragment> T fragment(NavigationDrawerActivity nda, Class<T> type, View view) {
        for (Fragment f : nda.getSupportFragmentManager().getFragments()) {
            // Matching on the exact view object returns the fragment that built that view, even
            // when several fragments share the type.
            if (type.isInstance(f) && f.getView() == view)
                return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (type.isInstance(child) && child.getView() == view)
                    return type.cast(child);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The device says it has no network. */
    static void goOffline(Activity activity) {
        // Both the activity's and the application's service are cleared, so a network check
        // through either context sees no active network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static boolean dialogShowing() {
        // The latest dialog may already be dismissed, so it only counts while isShowing is true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    // ---- The category tab

    @Test
    public void categoryTabListsTopCategoriesAndOpensThreeLevelTabs() throws Exception {
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        View cat = tab(nda, R.id.navigation_cat, com.bririnex.fashionsta.category.CategoryFragment.class);
        List<String> shown = TestSupport.texts(cat);
        // The joined list is the failure message, so a missing category shows what was listed
        // instead.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Women", "Men", "Beauty", "Gifts")));
        // The category load must not leave its progress dialog open once it has finished.
        assertFalse(dialogShowing());

        // Women has three levels: a tab per sub-category, each listing its children.
        click(cat, "Women", R.id.lnrCategory);
        // Women has sub-categories, so its click must open SubCategoryActivity.
        Activity sub = follow(nda);
        assertTrue(sub instanceof SubCategoryActivity);
        assertTrue(texts(sub).toString(), texts(sub).containsAll(java.util.Arrays.asList("Women's Clothing", "Shoes", "Dresses", "Tops")));
        // Searching only inside the pager makes the match a list row rather than other text in the
        // window.
        click(sub.findViewById(R.id.pager), "Dresses", R.id.lnrCategory);
        Activity listing = follow(sub);
        assertTrue(listing instanceof ProductListingActivity);
        assertTrue(texts(listing).toString(), texts(listing).contains("Silk Wrap Dress"));
    }

    @Test
    public void emptySubCategoryTabListsItsOwnCategory() {
        TestSupport.logInDemo();
        Children_data women = women();
        // Clears the children of Women's first sub-category, Women's Clothing. Its tab then has
        // nothing to list.
        women.getChildren_data().get(0).getChildren_data().clear();
        SubCategoryActivity sub = start(SubCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class).putExtra("model", women));
        // With that first tab empty, the screen starts a listing for the sub-category itself, with
        // Id "11" and its name as head.
        Intent listing = shadowOf(sub).getNextStartedActivity();
        assertEquals(ProductListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("11", listing.getStringExtra("Id"));
        assertEquals("Women's Clothing", listing.getStringExtra("head"));
    }

    /**
     * NATIVE graphics mode makes text measurement and view widths come from real rendering, which
     * the width check below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subCategoryTabsAreFixedWhenTheyFitAndScrollWhenNot() {
        Children_data women = women();
        // With only Women's own sub-categories the tabs fit, so the mode is fixed.
        assertEquals(TabLayout.MODE_FIXED, tabsOf(women).getTabMode());
        // Four long names are added, which no longer fit and must switch the tabs to scrollable.
        for (String name : new String[]{"Handbags", "Embellished Evening Wear", "Plus Size Collection", "Lingerie & Sleepwear"}) {
            Children_data extra = new Children_data();
            // Ids are the names' lengths, so "Handbags" gives "8".
            extra.setId(String.valueOf(name.length()));
            extra.setName(name);
            extra.setChildren_data(new ArrayList<Children_data>());
            women.getChildren_data().add(extra);
        }
        TabLayout tabs = tabsOf(women);
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        // Every tab shows its whole name.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) strip.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++)
                if (tab.getChildAt(j) instanceof TextView) {
                    TextView name = (TextView) tab.getChildAt(j);
                    // The name is measured in upper case, as the tab shows it. Its width must fit
                    // within the TextView, so no tab cuts its name short.
                    String caps = name.getText().toString().toUpperCase();
                    assertTrue(caps, name.getPaint().measureText(caps) <= name.getWidth());
                }
        }
    }

    private TabLayout tabsOf(Children_data category) {
        // A fresh SubCategoryActivity is built on each call, so the tab mode reflects the
        // category's children as they stand at that moment.
        return (TabLayout) start(SubCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubCategoryActivity.class).putExtra("model", category)).findViewById(R.id.tabs);
    }

    @Test
    public void twoLevelCategoryListsChildrenAndOpensTheirListing() throws Exception {
        // The seed has no two-level top category; Women's Clothing (children without children) is one.
        ChildCategoryActivity child = start(ChildCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChildCategoryActivity.class).putExtra("model", women().getChildren_data().get(0)));
        // The screen shows its own category name as well as the children it lists.
        assertTrue(texts(child).containsAll(java.util.Arrays.asList("Women's Clothing", "Dresses", "Tops")));
        click(child.getWindow().getDecorView(), "Tops", R.id.lnrCategory);
        Activity listing = follow(child);
        assertTrue(texts(listing).toString(), texts(listing).contains("Cotton Blouse"));
        // The Tops listing must hold only Tops products, so the dress from the sibling category
        // must be absent.
        assertFalse(texts(listing).contains("Silk Wrap Dress"));
    }

    /** Women as CategoryFragment hands it to the next screen. */
    private Children_data women() {
        // Opens the main screen, taps Women and reads the model extra from the recorded intent.
        // The next screen is never built.
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        click(tab(nda, R.id.navigation_cat, com.bririnex.fashionsta.category.CategoryFragment.class), "Women", R.id.lnrCategory);
        return (Children_data) shadowOf(nda).getNextStartedActivity().getSerializableExtra("model");
    }

    @Test
    public void failedCategoryLoadsLeaveNoDialog() {
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        // Set after the main screen, which stores the shop's domain when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("domain", 0).edit().putString("domain", "http://localhost:1/").commit();
        // Clearing earlier toasts makes the latest toast the one this failed load shows.
        ShadowToast.reset();
        tab(nda, R.id.navigation_cat, com.bririnex.fashionsta.category.CategoryFragment.class);
        assertFalse(dialogShowing());
        // The failure must leave no dialog open and must show the smthng_wnt_wrng string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.smthng_wnt_wrng), ShadowToast.getTextOfLatestToast());
        // The subcategory screen, loading Women with Id "10" from the same failing domain, must
        // also leave no dialog open.
        start(FragmentsHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentsHandlerActivity.class)
                .putExtra("type", "subcategory").putExtra("head", "Women").putExtra("Id", "10"));
        assertFalse(dialogShowing());
    }

    @Test
    public void offlinePullToRefreshStopsTheSpinner() {
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        View cat = tab(nda, R.id.navigation_cat, com.bririnex.fashionsta.category.CategoryFragment.class);
        // False means the spinner stopped even though the refresh could not reach the network.
        assertFalse(pullOffline(nda, com.bririnex.fashionsta.category.CategoryFragment.class, cat));
    }

    /** Pulls the tab's list to refresh with no network; true while its spinner still turns. */
    static boolean pullOffline(NavigationDrawerActivity nda, Class<? extends Fragment> type, View tab) {
        // The network is taken away before the refresh, so the fragment's check sees no
        // connection.
        goOffline(nda);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout);
        // Sets the spinner turning as a pull would, so the result shows whether the fragment stops
        // it.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(nda, type, tab)).onRefresh();
        TestSupport.idle();
        return pull.isRefreshing();
    }

    // ---- Home sections

    @Test
    public void homeSectionsOpenSubSubGridAndItsListing() throws Exception {
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        View home = tab(nda, R.id.navigation_home, ShopByCategoryFragment.class);
        List<String> shown = TestSupport.texts(home);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Women", "Women's Clothing", "Shoes", "Men", "Beauty")));
        // Texts from the brand filter's dialog must not appear on the home tab.
        assertFalse(shown.toString(), shown.contains("Confirm") || shown.contains("Cancel") || shown.contains("Filter by brand"));

        View shoes = find(home, "Shoes");
        ((ViewGroup) shoes.getParent()).findViewById(R.id.imgCategory).performClick();
        Activity grid = follow(nda);
        assertTrue(grid instanceof SubSubCatActivity);
        assertTrue(texts(grid).containsAll(java.util.Arrays.asList("Shoes", "Heels", "Sneakers")));
        click(grid.getWindow().getDecorView(), "Heels", R.id.relItem);
        Activity listing = follow(grid);
        // Heels carries Id "121" into its listing, and the listing shows both heels products.
        assertEquals("121", listing.getIntent().getStringExtra("Id"));
        assertTrue(texts(listing).toString(), texts(listing).containsAll(java.util.Arrays.asList("Satin Heels", "Block Heels")));
    }

    // ---- Sub-category tiles

    @Test
    public void subCategoryTilesOpenDeeperTilesThenListing() throws Exception {
        // A home section's title opens that category's tiles.
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        // Clicking a home section's title (tvfeatured) opens that category's tiles, here Women
        // with Id "10".
        click(tab(nda, R.id.navigation_home, ShopByCategoryFragment.class), "Women", R.id.tvfeatured);
        Activity women = follow(nda);
        assertEquals("10", women.getIntent().getStringExtra("Id"));
        assertTrue(texts(women).toString(), texts(women).containsAll(java.util.Arrays.asList("Women", "Women's Clothing", "Shoes")));
        click(women.getWindow().getDecorView(), "Women's Clothing", 0);
        Activity clothing = follow(women);
        // The deeper screen shows its path as "Women>>Women's Clothing".
        assertTrue(texts(clothing).toString(), texts(clothing).containsAll(java.util.Arrays.asList("Women>>Women's Clothing", "Dresses", "Tops")));
        click(clothing.getWindow().getDecorView(), "Dresses", 0);
        Activity handler = follow(clothing);
        // Dresses first opens an intermediate screen, which itself starts the listing, so the path
        // is followed twice.
        Activity listing = follow(handler);
        assertTrue(listing instanceof ProductListingActivity);
        assertTrue(texts(listing).toString(), texts(listing).contains("Silk Wrap Dress"));
    }

    // ---- A-Z index of a brand's sub-brands

    @Test
    public void subBrandIndexShowsLettersAndOpensListing() throws Exception {
        // Elysia has sub-brands: its tile on the brands tab opens their A-Z index.
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        View brands = tab(nda, R.id.navigation_brands, com.bririnex.fashionsta.Brands.BrandsFragment.class);
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) brands.findViewById(R.id.rcyBrands);
        // getChildAt counts the views the grid has laid out, so index 4, the fifth tile, must be
        // on screen.
        grid.getChildAt(4).findViewById(R.id.lnrMain).performClick();
        Activity index = follow(nda);
        List<String> shown = texts(index);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Elysia", "E", "Elysia Beauty", "Elysia Studio")));
        // Sub-brands under one letter are in alphabetical order.
        assertTrue(shown.indexOf("Elysia Beauty") < shown.indexOf("Elysia Studio"));
        assertFalse(dialogShowing());
        ((View) find(index.getWindow().getDecorView(), "Elysia Studio").getParent()).performClick();
        Activity listing = follow(index);
        // Elysia Studio passes Id "5052" to its listing.
        assertEquals("5052", listing.getIntent().getStringExtra("Id"));
        assertTrue(texts(listing).toString(), texts(listing).containsAll(java.util.Arrays.asList("Linen Summer Dress", "Lace Top")));
    }

    @Test
    public void leavingTheIndexWhileItLoadsClosesItsDialog() {
        final List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued rather than run, so the screen is still loading when it is torn
        // down.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                loads.add(command);
            }
        });
        org.robolectric.android.controller.ActivityController<FragmentsHandlerActivity> screen = Robolectric.buildActivity(
                FragmentsHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentsHandlerActivity.class)
                        .putExtra("type", "category").putExtra("head", "Brands").putExtra("urltype", "none")).setup();
        // While its load is pending, the brand index shows its progress dialog.
        assertTrue(dialogShowing());
        // Pausing, stopping and destroying the screen must close that dialog.
        screen.pause().stop().destroy();
        assertFalse(dialogShowing());
        // The queued loads run only after the screen is gone, and they must finish without error.
        for (Runnable load : loads)
            load.run();
        TestSupport.idle();
    }

    // ---- The brands tab

    @Test
    public void brandsTabOpensBrandListing() throws Exception {
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        View brands = tab(nda, R.id.navigation_brands, com.bririnex.fashionsta.Brands.BrandsFragment.class);
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) brands.findViewById(R.id.rcyBrands);
        // Five brands are seeded at first.
        assertEquals(5, grid.getAdapter().getItemCount());

        // The grid fills the tab, and a tap anywhere on it crashes nothing.
        assertEquals(nda.findViewById(R.id.frame_container).getHeight(), grid.getHeight());
        SwipeRefreshLayout pull = (SwipeRefreshLayout) brands.findViewById(R.id.swipe_refresh_layout);
        // The first load stops its spinner half a second after it ends; a pull by hand comes later.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // All the events below share this down time and offset their event times from it.
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at one spot near the bottom make a tap with no drag, which must not
        // start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, pull.getHeight() - 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, pull.getHeight() - 10, 0));
        assertFalse(pull.isRefreshing());

        // A pull down the grid starts the refresh, which shows a brand added at the backend.
        try {
            // The pattern matches the start of brand 505's entry. The replacement puts a brand
            // 506, "Fenna", ahead of it, and $0 writes the matched text back.
            TestSupport.reseed("\\{\"id\": 505,", "{\"id\": 506, \"parent_id\": 159, \"name\": \"Fenna\", \"image\": \"b506.png\"},\n$0");
            // A down near the top, moves every 30 pixels from 40 to 400, then an up at 400: a
            // downward drag that starts the refresh.
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 40; y <= 400; y += 30)
                pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 100, 400, 0));
            assertTrue(pull.isRefreshing());
            // The layout calls its listener when the spinner's animation ends on a drawn frame, and
            // Robolectric draws none: the listener is called as that end calls it.
            fragment(nda, com.bririnex.fashionsta.Brands.BrandsFragment.class, brands).onRefresh();
            TestSupport.idle();
            // Five seeded brands plus Fenna make six after the refresh.
            assertEquals(6, grid.getAdapter().getItemCount());
        } finally {
            // Clears the seed property and resets the server on TestSupport.PORT even if an
            // assertion fails, so the added brand stays out of later tests.
            System.clearProperty("shopserver.seed");
            ShopServer.reset(TestSupport.PORT);
        }
        // The second tile is Baraka, Id "502". Its screen goes through an intermediate screen to
        // the listing.
        grid.getChildAt(1).findViewById(R.id.lnrMain).performClick();
        Activity handler = follow(nda);
        assertEquals("502", handler.getIntent().getStringExtra("Id"));
        Activity listing = follow(handler);
        assertTrue(listing instanceof ProductListingActivity);
        assertEquals("Baraka", ((TextView) listing.findViewById(R.id.txtHead)).getText().toString());
        // The listing must show products, not the no_products message.
        assertFalse(texts(listing).contains(RuntimeEnvironment.getApplication().getString(R.string.no_products)));

        // Pulled while offline: the spinner stops.
        assertFalse(pullOffline(nda, com.bririnex.fashionsta.Brands.BrandsFragment.class, brands));
    }
}
