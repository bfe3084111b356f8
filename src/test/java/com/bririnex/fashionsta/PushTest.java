/*
 * Checks how the app is entered from outside: a push tapped through the Pushwoosh notification
 * extension, a Branch deep link into the splash, and the splash's landing banner. When appInFront
 * fakes a running task, a push opens its target screen directly. Without a task, the push starts
 * SplashActivity, which after a delay starts NavigationDrawerActivity with the push extras, and
 * that screen then starts the target. A Robolectric shadow of Branch captures the app's session
 * listener, so the test can call it with link parameters. The landing test swaps the backend seed
 * through a system property and resets the server, and restores the default in finally.
 */
package com.bririnex.fashionsta;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;

import io.branch.referral.Branch;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up routes into the app: a tapped push, a deep link and the splash landing banner. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Cached once per test and used both as the Context for intents and as the target of
        // shadowOf.
        app = RuntimeEnvironment.getApplication();
    }

    private void appInFront() {
        // Fakes the task list with the drawer screen on top, so push handling sees the app as
        // running; tests that skip this see no task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, NavigationDrawerActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private Intent tap(String target, String id, String name) throws Exception {
        // With a null target the key is left out, and org.json's put with a null value removes the
        // key, so tap(null, null, null) sends only a title.
        JSONObject push = new JSONObject().put("title", "Tap to see").put("id", id).put("name", name);
        NotificationServiceExtension.open(app, new PushMessage(target == null ? push : push.put("target", target)));
        // The push handler starts its screen from the application context, so the intent is read
        // from the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks the started screen's class and returns the intent so callers can check its
        // extras.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A push with the app in front: each target opens its screen at once. */
    @Test
    public void tappedPushOpensItsTarget() throws Exception {
        appInFront();
        // Each row holds a target code, an id, the expected screen and the extra key the id
        // arrives under: "id" for P, C and CL, "Id" for T, B and CAT, and "link" for E.
        Object[][] cases = {
                {"P", "1001", ProductDetailsActivity.class, "id"}, {"C", "601", NavigationDrawerActivity.class, "id"},
                {"CL", "602", NavigationDrawerActivity.class, "id"}, {"T", "701", FragmentsHandlerActivity.class, "Id"},
                {"B", "501", FragmentsHandlerActivity.class, "Id"}, {"CAT", "111", FragmentsHandlerActivity.class, "Id"},
                {"E", TestSupport.DOMAIN + "cms/tc/us_en", WebPageActivity.class, "link"}};
        for (Object[] c : cases) {
            Intent opened = tap((String) c[0], (String) c[1], "Spring");
            // The target code is the assertion message, so a failure names its case.
            assertEquals((String) c[0], ((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
            assertEquals(c[1], opened.getStringExtra((String) c[3]));
            // Every target opened from a push is marked with activity "push".
            assertEquals("push", opened.getStringExtra("activity"));
        }
        // T and B both open FragmentsHandlerActivity but differ in urltype: "tv" for T and
        // "category_id" for B.
        assertEquals("tv", tap("T", "701", "Style Tips").getStringExtra("urltype"));
        assertEquals("category_id", tap("B", "501", "Brand").getStringExtra("urltype"));
        assertEquals("0", tap("P", "1001", "Silk Wrap Dress").getStringExtra("fashion_id"));
    }

    /** A push with no task of the app: the splash starts, then the main screen routes. */
    @Test
    public void tappedPushStartsTheAppFirst() throws Exception {
        // No appInFront here, so the push starts the splash, carrying the target code as "type".
        Intent splash = tap("P", "1001", "Silk Wrap Dress");
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("P", splash.getStringExtra("type"));
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Advances the main looper's clock 4 seconds so the splash's delayed start of the main
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = next(s, NavigationDrawerActivity.class);
        assertEquals("P", main.getStringExtra("type"));
        assertEquals("1001", main.getStringExtra("id"));
        NavigationDrawerActivity nda = Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup().get();
        // The main screen routes on type P, passing the id and the push's name as the title.
        Intent product = next(nda, ProductDetailsActivity.class);
        assertEquals("1001", product.getStringExtra("id"));
        assertEquals("Silk Wrap Dress", product.getStringExtra("title"));
    }

    /** A push with no target opens the launcher screen, not the previous push's target. */
    @Test
    public void pushWithoutTargetOpensTheApp() throws Exception {
        appInFront();
        // A first push with a target runs before the empty one, to show that the earlier target is
        // not reused.
        tap("P", "1001", "Silk Wrap Dress");
        Intent launcher = tap(null, null, null);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // The empty push reaches the splash with PUSH_RECEIVE_EVENT attached instead of any target
        // extras.
        assertTrue(launcher.hasExtra("PUSH_RECEIVE_EVENT"));
    }

    /** Branch's SDK stands in for its server: it keeps the app's listener, which the test then calls as Branch would. */
    @Implements(Branch.class)
    public static class BranchLink {
        /**
         * Static because Robolectric creates the shadow instances itself; it holds the callback
         * from the latest initSession call.
         */
        static Branch.BranchReferralInitListener listener;

        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener callback, Uri data, android.app.Activity activity) {
            listener = callback;
            return true;
        }
    }

    /** The referring parameters of a Branch link (handed to the splash's listener) open the product. */
    @Test
    @Config(shadows = BranchLink.class, instrumentedPackages = "io.branch.referral")
    public void branchLinkOpensItsProduct() throws Exception {
        // A VIEW intent with the link URI as its data, as the system delivers an opened link to
        // the splash.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fashionsta://open?link_click_id=777"), app, SplashActivity.class);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Calls the listener as a resolved link would, with +clicked_branch_link true and a null
        // error; the splash maps product_id to id and name_en to title, with type P.
        BranchLink.listener.onInitFinished(new JSONObject().put("+clicked_branch_link", true).put("product_id", "1001")
                .put("name_en", "Silk Wrap Dress").put("$marketing_title", "Dress"), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = next(s, NavigationDrawerActivity.class);
        assertEquals("P", main.getStringExtra("type"));
        assertEquals("1001", main.getStringExtra("id"));
        assertEquals("Silk Wrap Dress", main.getStringExtra("title"));
        NavigationDrawerActivity nda = Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup().get();
        assertEquals("1001", next(nda, ProductDetailsActivity.class).getStringExtra("id"));
    }

    /** With a landing page on, the splash shows the banner and the Enter button; the banner opens its category. */
    @Test
    public void landingBannerOpensItsCategory() throws Exception {
        // Loads the backend's default seed so that only the landing config changes.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/shopserver/seed.json")), "UTF-8"));
        seed.getJSONObject("config").put("landing", new JSONObject().put("landing_page", "1")
                .put("show_enter_button", "1").put("ad_duration", "5"));
        // The changed seed goes to a temp file that the shopserver.seed property points to.
        Path landingOn = Files.createTempFile("seed", ".json");
        Files.write(landingOn, seed.toString().getBytes("UTF-8"));
        System.setProperty("shopserver.seed", landingOn.toString());
        try {
            // Resetting the server makes it reload its seed from the property.
            ShopServer.reset(TestSupport.PORT);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
            SplashActivity s = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            TestSupport.idle();
            assertEquals(View.VISIBLE, s.findViewById(R.id.btnEnter).getVisibility());
            // Tapping the banner opens category 111 as a product listing and finishes the splash.
            s.findViewById(R.id.imgLanding).performClick();
            Intent listing = next(s, FragmentsHandlerActivity.class);
            assertEquals("product", listing.getStringExtra("type"));
            assertEquals("category_id", listing.getStringExtra("urltype"));
            assertEquals("111", listing.getStringExtra("Id"));
            assertTrue(s.isFinishing());
        } finally {
            // Runs even if an assertion fails: it clears the property, resets the server to its
            // default seed and deletes the temp file, so later tests see the default config.
            System.clearProperty("shopserver.seed");
            ShopServer.reset(TestSupport.PORT);
            Files.delete(landingOn);
        }
    }

    /** With the stand-in's own settings (no landing page, no Enter button): the splash goes on to the main screen. */
    @Test
    public void splashWithoutLandingPageGoesOn() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestSupport.idle();
        // The default seed has no landing page, so the Enter button stays hidden.
        assertEquals(View.GONE, s.findViewById(R.id.btnEnter).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After the delay the main screen starts without a type extra, so it does no push routing.
        assertFalse(next(s, NavigationDrawerActivity.class).hasExtra("type"));
    }
}
