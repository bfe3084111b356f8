/*
 * Drives the content screens end to end under Robolectric, building each activity, reading the
 * intent it starts next and feeding that intent into the following activity, so most tests walk a
 * chain of screens. start builds and idles an activity, next consumes and checks the next started
 * intent, texts collects the strings on a whole window, and drawerRow opens the drawer screen and
 * taps one row. The tests share no fields. Sign-in comes only from TestSupport.logInDemo, which
 * the rewards and chat tests call before their first screen starts.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content screens: rewards, celebrities, FAQ, TV, video, ads, web pages, chat and About. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Runs before each test, so every screen below talks to the backend that
     * TestSupport.startBackend provides.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /**
     * setup takes the activity through create, start and resume, then idle lets work posted during
     * setup run before callers read the screen. Because the component is set here from type, an
     * intent captured from another activity can be passed in as it was started.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Intent.setClass changes and returns the same intent, which is why the expression can go
        // straight into buildActivity.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * activity. With nothing started it returns null, and getComponent then throws and fails the
     * test.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Class names are compared because a started intent carries only a ComponentName, not the
        // Class object.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> texts(Activity activity) {
        // Hands TestSupport.texts the decor view, the root of the whole window, where other tests
        // pass a single container.
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    /**
     * Launches the drawer screen, taps the row with the given id and idles so the row's screen or
     * dialog has appeared before the caller checks it.
     */
    private static NavigationDrawerActivityHamBurger drawerRow(int row) {
        NavigationDrawerActivityHamBurger hb = TestSupport.launch(NavigationDrawerActivityHamBurger.class);
        hb.findViewById(row).performClick();
        TestSupport.idle();
        return hb;
    }

    /** A logged-in customer's account tab opens the rewards screen, which shows the balance and the history
     * of the account its token names. */
    @Test
    public void rewardsShowBalanceAndHistory() {
        // Signs in first, so the rewards screen has the demo account to show; the balance and
        // history expected below belong to that account.
        TestSupport.logInDemo();
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        nda.findViewById(R.id.navigation_accnt).performClick();
        TestSupport.idle();
        // The tab click adds the account fragment under tag "5"; the idle before it lets that
        // transaction commit, so findFragmentByTag can return it.
        nda.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.relRewards).performClick();
        RewardsActivity rewards = start(RewardsActivity.class, next(nda, RewardsActivity.class));
        List<String> shown = texts(rewards);
        // Passing shown.toString() as the message prints everything collected when the check
        // fails.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Rewards", "124 points", "Order #100000001",
                "02 Nov,2024", "94 points", "Welcome bonus", "50 points")));
        // The empty-history text must not appear next to a loaded history.
        assertFalse(shown.contains("You have no reward points yet"));
    }

    /** The boutiques (drawer row; also the main screen's tab) list the celebrities, filter them by
     * name, and a tile opens the celebrity's products. */
    @Test
    public void boutiquesSearchAndOpenACelebrity() {
        NavigationDrawerActivityHamBurger hb = drawerRow(R.id.linCelebrity);
        assertTrue(texts(hb).containsAll(Arrays.asList("Layla Hassan", "Omar Saleh", "Noor Khalid")));

        ((EditText) hb.findViewById(R.id.edtSearch)).setText("oMAR");
        TestSupport.idle();
        assertTrue(texts(hb).contains("Omar Saleh"));
        assertFalse(texts(hb).contains("Layla Hassan"));
        // Cancel restores the full list and hides its own control again.
        hb.findViewById(R.id.txtCancel).performClick();
        TestSupport.idle();
        assertTrue(texts(hb).contains("Layla Hassan"));
        assertEquals(View.GONE, hb.findViewById(R.id.txtCancel).getVisibility());

        RecyclerView grid = (RecyclerView) hb.findViewById(R.id.rvCelebsList);
        // Adapter position 1, the second tile, is expected to be Omar Saleh, whose listing intent
        // carries id 602, his name as "head" and "celeb" as "from".
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relItem).performClick();
        Intent listing = next(hb, ProductListingActivity.class);
        assertEquals("602", listing.getStringExtra("Id"));
        assertEquals("Omar Saleh", listing.getStringExtra("head"));
        assertEquals("celeb", listing.getStringExtra("from"));
    }

    /** A pushed celebrity is opened once on arrival, not again on every refresh. */
    @Test
    public void pushedCelebrityOpensOnce() {
        // The push extras make the main screen open celebrity 603's listing during startup; next
        // consumes that intent.
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class,
                new Intent().putExtra("activity", "push").putExtra("id", "603").putExtra("title", "Noor Khalid"));
        assertEquals("603", next(nda, ProductListingActivity.class).getStringExtra("Id"));
        // The fragment under tag "3" is cast to OnRefreshListener, so the refresh is triggered
        // directly without a swipe.
        SwipeRefreshLayout.OnRefreshListener tab = (SwipeRefreshLayout.OnRefreshListener)
                nda.getSupportFragmentManager().findFragmentByTag("3");
        tab.onRefresh();
        TestSupport.idle();
        assertTrue(texts(nda).contains("Noor Khalid"));
        // next already consumed the first listing, so null here means the refresh reloaded the
        // list, with Noor Khalid still shown, without opening the listing again.
        assertNull(shadowOf(nda).getNextStartedActivity());
    }

    /** The drawer's FAQ lists the questions; a question opens its answer page. */
    @Test
    public void faqQuestionOpensItsAnswer() {
        NavigationDrawerActivityHamBurger hb = drawerRow(R.id.linFAQ);
        // Reads the fragment container only, so the check covers the FAQ list and not the rest of
        // the window.
        List<String> shown = TestSupport.texts(hb.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("How long does delivery take?",
                "How much is shipping?", "Can I return an item?")));
        ListView list = (ListView) hb.findViewById(R.id.listView1);
        // getChildAt(2) is the third row laid out, the third question; ListView children exist
        // only for rows on screen, so at least three must be laid out.
        list.getChildAt(2).findViewById(R.id.relItem).performClick();
        Intent answer = next(hb, AboutUsActivity.class);
        assertEquals("Can I return an item?", answer.getStringExtra("type"));
        // The answer page gets the question as "type" and the answer as HTML in "content".
        assertEquals("<p>Yes, unworn items can be returned within 14 days.</p>", answer.getStringExtra("content"));
    }

    /** Leaving the drawer screen while its FAQ or TV list still loads closes the loading dialog with it. */
    @Test
    public void leavingWhileAListLoadsClosesItsDialog() {
        // The same check runs for both rows, and each pass builds its own drawer screen.
        for (int row : new int[] {R.id.linFAQ, R.id.linTv}) {
            // An ActivityController is kept, unlike drawerRow, because the test drives pause, stop
            // and destroy itself.
            ActivityController<NavigationDrawerActivityHamBurger> c = Robolectric.buildActivity(
                    NavigationDrawerActivityHamBurger.class, TestSupport.launcher(NavigationDrawerActivityHamBurger.class.getName())).setup();
            TestSupport.idle();
            c.get().findViewById(row).performClick();
            // executePendingTransactions commits the fragment without idling, so its list has not
            // finished loading and the loading dialog is still up.
            c.get().getSupportFragmentManager().executePendingTransactions();
            // The latest dialog shown is taken to be that loading dialog.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Tearing the activity down must dismiss the dialog; a test failure here means it
            // outlived its screen.
            c.pause().stop().destroy();
            assertFalse(loading.isShowing());
            // Idles so work left by the destroyed screen is drained before the next row's screen
            // is built.
            TestSupport.idle();
        }
    }

    /** The drawer's Fashion TV lists the TV categories; one opens (through the hub) its entries; an entry
     * opens (through the hub) its products, whose play control plays the entry's video (the player cues it). */
    @Test
    public void tvEntryOpensItsProductsAndItsVideo() {
        NavigationDrawerActivityHamBurger hb = drawerRow(R.id.linTv);
        List<String> categories = TestSupport.texts(hb.findViewById(R.id.container));
        assertTrue(categories.toString(), categories.containsAll(Arrays.asList("Style Tips", "Behind the Scenes")));
        ListView list = (ListView) hb.findViewById(R.id.listView1);
        // performItemClick with the first child, position 0 and id 0 calls the list's item click
        // listener as a tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The category goes through the hub activity, with type "tv2" and id "701", rather than
        // straight to the entries screen.
        Intent hub = next(hb, FragmentsHandlerActivity.class);
        assertEquals("tv2", hub.getStringExtra("type"));
        assertEquals("701", hub.getStringExtra("id"));

        // Building the hub from the captured intent makes it start the entries screen during
        // setup, which next then reads.
        FragmentsHandlerActivity handler = Robolectric.buildActivity(FragmentsHandlerActivity.class, hub).setup().get();
        BoutiqaatTVPage2Activity entries = start(BoutiqaatTVPage2Activity.class, next(handler, BoutiqaatTVPage2Activity.class));
        List<String> shown = texts(entries);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Style Tips", "Five ways to wear a wrap dress",
                "Heels for every occasion")));
        assertFalse(shown.contains("Address book"));
        assertFalse(shown.contains("No address found"));
        // The right-hand toolbar image stays hidden on the entries screen.
        assertEquals(View.GONE, entries.findViewById(R.id.imgRight).getVisibility());

        ListView rows = (ListView) entries.findViewById(R.id.listView1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // An entry goes through the hub again, this time with urltype "tv" and the entry's id
        // 7011.
        hub = next(entries, FragmentsHandlerActivity.class);
        assertEquals("tv", hub.getStringExtra("urltype"));
        assertEquals("7011", hub.getStringExtra("Id"));
        handler = Robolectric.buildActivity(FragmentsHandlerActivity.class, hub).setup().get();
        ProductListingActivity listing = start(ProductListingActivity.class, next(handler, ProductListingActivity.class));
        shown = texts(listing);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Five ways to wear a wrap dress", "Play",
                "Silk Wrap Dress", "Cotton Blouse")));

        // The play control starts YoutubePlayerActivity; the id compared below is the one its
        // player view holds.
        listing.findViewById(R.id.btnPlay).performClick();
        YoutubePlayerActivity player = start(YoutubePlayerActivity.class, next(listing, YoutubePlayerActivity.class));
        assertTrue(texts(player).containsAll(Arrays.asList("Play video", "Five ways to wear a wrap dress")));
        assertEquals("Xy7Dm2Qa01b", ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).getVideoId());
    }

    /** The main screen loads the ads and pops them up; a banner opens its target; the close button leaves. */
    @Test
    public void adsPopUpOpensBannerTargets() {
        NavigationDrawerActivity nda = start(NavigationDrawerActivity.class, new Intent());
        // Starting the main screen with no extras starts the ads pop-up by itself; next takes that
        // intent.
        AdsOnDemandFragment popUp = start(AdsOnDemandFragment.class, next(nda, AdsOnDemandFragment.class));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) popUp.findViewById(R.id.pager);
        // The backend serves one ad, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.imgImage).performClick();
        // A banner goes through the hub with urltype "category_id" and id "111", and the hub opens
        // that category's listing.
        Intent handler = next(popUp, FragmentsHandlerActivity.class);
        assertEquals("category_id", handler.getStringExtra("urltype"));
        assertEquals("111", handler.getStringExtra("Id"));
        FragmentsHandlerActivity hub = Robolectric.buildActivity(FragmentsHandlerActivity.class, handler).setup().get();
        ProductListingActivity listing = start(ProductListingActivity.class, next(hub, ProductListingActivity.class));
        assertTrue(texts(listing).toString(), texts(listing).contains("Silk Wrap Dress"));
        // The pop-up is still open after the listing started; only its close control finishes it.
        popUp.findViewById(R.id.imgClose).performClick();
        assertTrue(popUp.isFinishing());
    }

    /** A web page from a push loads its link (scheme added) and Back goes to the main screen. */
    @Test
    public void webPageLoadsLinkAndReturnsHome() {
        // The "push" value of "activity" marks arrival from a push, and the link is given without
        // a scheme.
        WebPageActivity page = start(WebPageActivity.class, new Intent().putExtra("activity", "push")
                .putExtra("head", "Terms").putExtra("link", "localhost:18080/cms/tc/us_en"));
        assertTrue(texts(page).contains("Terms"));
        assertEquals("http://localhost:18080/cms/tc/us_en",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webViewAbt)).getLastLoadedUrl());
        page.onBackPressed();
        Intent home = next(page, NavigationDrawerActivity.class);
        // CLEAR_TOP is tested by masking, so the intent may carry other flags too.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
    }

    /** A signed-in user's Chat row opens the chat, whose messages carry the user's full name. */
    @Test
    public void chatShowsTheSignedInVisitor() {
        // Signed in, so the chat has the demo account's full name, Dana Demo, to attach to
        // messages.
        TestSupport.logInDemo();
        NavigationDrawerActivityHamBurger hb = drawerRow(R.id.linChat);
        ChatActivity chat = start(ChatActivity.class, next(hb, ChatActivity.class));
        // The input and send controls are found by tag inside the chat container, not by id.
        View log = chat.findViewById(R.id.chat_fragment_container);
        ((EditText) log.findViewWithTag("zopim_input")).setText("Is the silk dress in stock?");
        log.findViewWithTag("zopim_send").performClick();
        // The expected line is the full name, ": " and the typed message.
        assertTrue(texts(chat).toString(), texts(chat).contains("Dana Demo: Is the silk dress in stock?"));
    }

    /** Signed out, the Chat row asks to log in first. */
    @Test
    public void chatAsksASignedOutUserToLogIn() {
        // With no sign-in, the Chat row shows an alert instead of starting ChatActivity.
        NavigationDrawerActivityHamBurger hb = drawerRow(R.id.linChat);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please log in to chat with us", shadowOf(alert).getMessage().toString());
        // The positive button leads to LoginActivity; next fails the test if anything else
        // started.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        next(hb, LoginActivity.class);
    }

    /** About (Account → About, which starts it with no extras) shows the app's version. */
    @Test
    public void aboutShowsTheVersion() {
        // Started with an empty intent, as the About entry does; only the version label is read.
        DeveloperActivity about = start(DeveloperActivity.class, new Intent());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }
}
