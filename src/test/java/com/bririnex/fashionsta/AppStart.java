package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches one of the manifest's launcher entries as a phone would, against
 * the backend stand-in on this machine, lets it run to the first screen it lands on, prints that
 * screen's name and texts, and saves target/screenshots/start.png. Not a test of its own:
 * surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer.ensureRunning(TestSupport.PORT);
        // One of the manifest's launcher entries: the splash (default) or the one named by -Dstart.screen.
        String screen = "com.bririnex.fashionsta." + System.getProperty("start.screen", "SplashActivity");
        Intent launch = TestSupport.launcher(screen);
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(screen), launch).setup().get();
        // Follow the screens the app opens by itself until it settles on one.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                break;
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
        }
        TestSupport.idle();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : TestSupport.texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
        System.out.println("Screenshot: " + TestSupport.screenshot(activity, "start").getAbsolutePath());
    }
}
