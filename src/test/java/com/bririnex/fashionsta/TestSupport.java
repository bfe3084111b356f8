package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on this machine's port (reseeded for each test), the
 * preferences the splash screen writes, AsyncTasks run in order on the calling thread, and reading
 * or drawing what a screen shows.
 */
public final class TestSupport {

    public static final int PORT = 18080;
    public static final String DOMAIN = "http://localhost:" + PORT + "/";
    /** The demo customer of the backend's seed. */
    public static final String DEMO_ID = "42", DEMO_EMAIL = "demo@fashionsta.test", DEMO_PASSWORD = "demo1234";

    private TestSupport() {
    }

    /** Starts (or reseeds) the backend and stores the start-up settings as SplashActivity does. */
    public static void startBackend() {
        ShopServer.ensureRunning(PORT);
        ShopServer.reset(PORT);
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Frames come every 15 ms of the test clock rather than whenever the looper idles: the bottom
        // tabs ask for a new layout from every layout, which would otherwise never let idle() end.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("domain", 0).edit().putString("domain", DOMAIN).commit();
        c.getSharedPreferences("locale", 0).edit().putString("lang", "en").putString("country", "USA")
                .putString("locale_lang", "us_en").commit();
    }

    /** Restarts the backend from its seed with the first match of the pattern replaced; the test clears shopserver.seed. */
    public static void reseed(String pattern, String replacement) throws Exception {
        String seed = new String(Files.readAllBytes(new File("stubs/shopserver/seed.json").toPath()), StandardCharsets.UTF_8);
        File seeded = File.createTempFile("seed", ".json");
        Files.write(seeded.toPath(), seed.replaceFirst(pattern, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("shopserver.seed", seeded.getPath());
        ShopServer.reset(PORT);
    }

    /** The manifest's launcher entry of the screen, found through the package manager as a phone's launcher finds it. */
    public static Intent launcher(String screen) {
        Context c = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
        for (ResolveInfo entry : c.getPackageManager().queryIntentActivities(main, 0))
            if (entry.activityInfo.name.equals(screen))
                return main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        throw new AssertionError(screen + " is not among the launcher entries");
    }

    /** Starts the screen from its launcher entry and lets it load. */
    public static <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, launcher(screen.getName())).setup().get();
        idle();
        return activity;
    }

    /** Writes login_detail as LoginActivity does after the demo customer logs in. */
    public static void logInDemo() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_detail", 0).edit()
                .putString("id", DEMO_ID).putString("email", DEMO_EMAIL).putString("username", DEMO_EMAIL)
                .putString("FName", "Dana").putString("LName", "Demo").putBoolean("logged_status", true).commit();
    }

    /** Runs the main looper for a few frames' time, so that posted work and layout finish. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /** Every text on screen under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720, h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
