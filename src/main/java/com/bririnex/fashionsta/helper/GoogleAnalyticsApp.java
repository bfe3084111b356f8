package com.bririnex.fashionsta.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririnex.fashionsta.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import io.branch.referral.Branch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;

/**
 * The app's Application (manifest android:name). Sets up Universal Image Loader, hands out the
 * Google Analytics trackers and keeps a few values shared by the screens for the life of the
 * process.
 */
public class GoogleAnalyticsApp extends AppController {

    /** One tracker per name: the screen views (APP_TRACKER) and the purchases (ECOMMERCE_TRACKER). */
    public enum TrackerName {
        APP_TRACKER,
        ECOMMERCE_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /** The main screen's tab or drawer entry shown now: "home", "cat", "celeb", "tv", "invalid" or "". */
    public String cuurnt_fragment = "";
    /** The main screen was opened from a push notification. */
    public boolean from_push = false;
    /** The product listing was opened for a celebrity. */
    public boolean is_celeb = false;
    /** The newest app version the server reports. */
    public float api_version = 0;
    /** The server reports a newer version than this one: the update prompt is due. */
    public boolean isShowVersionUpdatePrompt = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // SplashActivity reads the deep link through Branch.getInstance(), which is null until
        // the SDK is set up here.
        Branch.getAutoInstance(this);
    }

    /** The tracker of that name, made on first use with the property id R.string.ga_tracking_id. */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(getString(R.string.ga_tracking_id));
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Wipes the app's stored data, as on a first install: every SharedPreferences file is emptied
     * (through SharedPreferences, so copies already loaded in memory are emptied too), every
     * database is deleted, and the files in the cache directory are deleted. Everything else in the data
     * directory (files, native libraries) is kept. SplashActivity calls this once after each
     * change of versionName and then writes its settings (locale, domain, app_version) anew.
     */
    public void clearApplicationData() {
        File prefsDir = new File(getApplicationInfo().dataDir, "shared_prefs");
        String[] prefsFiles = prefsDir.list();
        if (prefsFiles != null) {
            for (int i = 0; i < prefsFiles.length; i++) {
                if (prefsFiles[i].endsWith(".xml")) {
                    String name = prefsFiles[i].substring(0, prefsFiles[i].length() - ".xml".length());
                    SharedPreferences prefs = getSharedPreferences(name, Context.MODE_PRIVATE);
                    prefs.edit().clear().commit();
                }
            }
        }

        String[] databases = databaseList();
        if (databases != null) {
            for (int i = 0; i < databases.length; i++) {
                // the -journal / -wal files go with their database
                if (!databases[i].endsWith("-journal") && !databases[i].endsWith("-wal") && !databases[i].endsWith("-shm")) {
                    deleteDatabase(databases[i]);
                }
            }
        }

        File[] cached = getCacheDir().listFiles();
        if (cached != null) {
            for (int i = 0; i < cached.length; i++) {
                deleteFiles(cached[i]);
            }
        }
    }

    /** Deletes the file, or every file under the folder; folders stay for the caches that own them. */
    private static void deleteFiles(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteFiles(children[i]);
                }
            }
        } else {
            file.delete();
        }
    }
}
