/*
 * Shows a full-screen splash screen, stores locale, domain and device settings, and then opens the
 * main screen, a deep-link target or a server-driven landing banner. onCreate sets things up in a
 * fixed order. It checks whether the app's task is already running, clears app data after a
 * version change, and reads push extras. Then setCountryConfig writes the preferences and
 * schedules the timed hand-off, Branch is started, and the landing-page check posts to the domain
 * just stored. EndSplash opens NavigationDrawerActivity and forwards strType, strId and strTitle
 * once boolFromPush is set. boolFirsrTime stops the delayed runnables from opening that screen a
 * second time. If the server enables the landing page, AsyncLoading fetches one banner, and a tap
 * on it opens another screen after clearing the pending timers.
 */
package com.bririnex.fashionsta;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BannersModel;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.newrelic.agent.android.NewRelic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Sent as the Google Analytics screen name, and used as the Mixpanel event name and its "Page"
     * property.
     */
    private static final String SCREEN_NAME = "Splash Screen";

    // Connection detector class
    private ConnectionDetector cd;

    private Tracker mTracker;

    private Global globalClass;
    private Locale locale;
    private Configuration config;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private File cacheDir;
    private Intent i;
    private RelativeLayout relBg;
    /**
     * lang is filled from the "locale" preferences in setUpConfig and read by setBranchResponse to
     * choose a title, so setUpConfig has to run first.
     */
    private String lang, strCountry_Code, strUserId = "";
    private SharedPreferences prefs, prefs_locale, prefs_user;
    private ImageView imgLogo;
    private Handler handler;
    private MixpanelAPI mMixpanel;
    private double crrntlatitude, crrntlongitude;
    private Intent intent;
    private GoogleAnalyticsApp appController;
    /**
     * Set by push extras or a matched Branch link. EndSplash copies strType, strId and strTitle
     * into its intent only when this is true.
     */
    private Boolean boolFromPush = false;
    /**
     * Target of a push or deep link. The Branch callback overwrites these, and whatever they hold
     * when EndSplash runs is what gets forwarded.
     */
    private String strType = "", strId = "", strTitle = "";
    /**
     * boolFirsrTime records that EndSplash was already called directly, and every delayed runnable
     * checks it. showLandingPage is set when the server reports landing_page "1". isAnimTimeEnd
     * gates whether a finished request shows the landing page or hands off.
     */
    private boolean boolFirsrTime = false, showLandingPage = false, isAnimTimeEnd = false;
    private String app_version = "";
    /**
     * Delay in milliseconds for the hand-off timers. It starts at 3000, and a server ad_duration
     * in seconds replaces it, so "5" gives 5000.
     */
    private int time = 3000;
    private ImageView imgLanding;
    private Button btnEnter;
    private RelativeLayout relLandingPage, relBottom;
    /**
     * Holds zero or one banner from loadLandingBanners, shared by AsyncLoading.onPostExecute and
     * the landing image's click listener.
     */
    private ArrayList<BannersModel> arrListBanner;

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView adds content, otherwise the
        // window raises an error.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {

            setContentView(R.layout.splash_activity);
            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            relBg = (RelativeLayout) findViewById(R.id.relBg);
            relBg.setVisibility(View.VISIBLE);

            // splash layout
            relLandingPage = (RelativeLayout) findViewById(R.id.relLandingPage);

            btnEnter = (Button) findViewById(R.id.btnEnter);
            imgLanding = (ImageView) findViewById(R.id.imgLanding);

            // A launch without the "activity" extra comes from the launcher rather than from a
            // push.
            if (!getIntent().hasExtra("activity")) { // activity opened directly

                // from launcher (not from push)
                if (!isTaskRoot()) {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                            && action != null && action.equals(Intent.ACTION_MAIN)) {

                        // Not being the task root while started by a launcher MAIN intent means
                        // the app's task already holds activities. Finishing here drops this extra
                        // splash, so the activity beneath it shows again instead of the app
                        // restarting.
                        finish();
                        return;
                    }
                }
            }

            appController = (GoogleAnalyticsApp) getApplicationContext();
            globalClass = new Global(SplashActivity.this);
            cd = new ConnectionDetector(SplashActivity.this);
            handler = new Handler();

            prefs = getSharedPreferences("domain", MODE_PRIVATE);
            prefs_locale = getSharedPreferences("locale", MODE_PRIVATE);
            appController.cuurnt_fragment = "";

            // Must run before setCountryConfig. setUpConfig overwrites the stored app_version with
            // the current one, so a later check could never see a change.
            clearAppData();

            // Push notifications open this screen with an "activity" extra. Their id, type and
            // title are kept for EndSplash to forward.
            if (getIntent().hasExtra("activity")) {

                boolFromPush = true;
                strId = getIntent().getStringExtra("id");
                strType = getIntent().getStringExtra("type");
                strTitle = getIntent().getStringExtra("title");
            }

            // Enter hands off at once. Setting boolFirsrTime first makes the timer already posted
            // by setCountryConfig do nothing.
            btnEnter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    boolFirsrTime = true;
                    EndSplash();
                }
            });

            // Writes lang, locale_lang and the domain preference, and posts the first hand-off
            // timer using the default 3000 ms.
            setCountryConfig();

            // Runs after setCountryConfig so lang is already set when setBranchResponse compares
            // it.
            settingBranchDeeplink();

            // The request URL is built from the "domain" preference that setCountryConfig has just
            // committed.
            new AsyncTaskPostLandingBannerCheck().execute();

            // Obtain the shared Tracker instance.
            GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
            // The tracker comes from the application object, so this screen shares one instance
            // with the rest of the app.
            mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            mTracker.setScreenName(SCREEN_NAME);
            mTracker.send(new HitBuilders.AppViewBuilder().build());

            // Also identifies the logged-in user to Mixpanel when a user id is stored.
            setUpMixPanel(SCREEN_NAME);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup still moves on to the main screen, so the user is not left
            // on the splash. As with Enter, a timer already posted then does not open it again.
            boolFirsrTime = true;
            EndSplash();
        }
    }

    /**
     * Compares the versionName stored under "app_version" in the "locale" preferences with the
     * installed one. Any difference, including an empty value on first run, clears app data.
     * app_version is kept in a field so setUpConfig can store it afterwards.
     */
    private void clearAppData() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_version = pInfo.versionName;

            // Example: stored "1.4" and installed "1.5" differ, so data is cleared. On the next
            // launch both are "1.5" and nothing is cleared.
            if (!prefs_locale.getString("app_version", "").equals(app_version)) {

                appController.clearApplicationData();
                Log.e("SplashActivity", "APP DATA CLEARED");
            }

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initializeNewRelic() {

        NewRelic.withApplicationToken("").start(getApplication());
    }

    // ending splash and moving to the main screen

    public void EndSplash() {

        // Push or deep-link extras are added only when boolFromPush is set. Otherwise the main
        // screen opens with no target.
        i = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
        if (boolFromPush) {

            i.putExtra("type", strType);
            i.putExtra("id", strId);
            i.putExtra("title", strTitle);
        }

        startActivity(i);
        // Finishing keeps the splash out of the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    private void settingBranchDeeplink() {

        // The callback may arrive after the hand-off timer has run. In that case the fields it
        // sets are no longer read by EndSplash.
        Branch branch = Branch.getInstance();

        // Branch init
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // On success, link keys are tried in a fixed order: the first five id keys with
                // titles from setBranchResponse, then a "target" code with "id" and "name". The
                // first match wins, so a link carrying both product_id and celeb_id is treated as
                // a product.
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                    // params will be empty if no data found

                    Log.i("MyApp", referringParams.toString());

                    try {

                        // Id-key links: P for product, C for celebrity, T for video, B for brand
                        // and CAT for category. Each stores the key's value as strId.
                        if (referringParams.has("product_id")) {

                            strType = "P";
                            strId = referringParams.getString("product_id");
                            setBranchResponse(referringParams);
                        }
                        else if (referringParams.has("celeb_id")) {

                            strType = "C";
                            strId = referringParams.getString("celeb_id");
                            setBranchResponse(referringParams);
                        }
                        else if (referringParams.has("video_id")) {

                            strType = "T";
                            strId = referringParams.getString("video_id");
                            setBranchResponse(referringParams);
                        }
                        else if (referringParams.has("brand_id")) {

                            strType = "B";
                            strId = referringParams.getString("brand_id");
                            setBranchResponse(referringParams);
                        }
                        else if (referringParams.has("category_id")) {

                            strType = "CAT";
                            strId = referringParams.getString("category_id");
                            setBranchResponse(referringParams);
                        }

                        // product detail
                        else if (referringParams.has("target") && referringParams.getString("target").equals("P")) {

                            // Target-based links copy "id" and "name" directly. A missing key
                            // throws before boolFromPush is set, so strType may change without
                            // being forwarded.
                            strType = "P";
                            strId = referringParams.getString("id");
                            strTitle = referringParams.getString("name");
                            boolFromPush = true;

                        }
                        // celebrity
                        else if (referringParams.has("target") && referringParams.getString("target").equals("C")) {

                            strType = "C";
                            strId = referringParams.getString("id");
                            strTitle = referringParams.getString("name");
                            boolFromPush = true;

                        }

                        // collections
                        else if (referringParams.has("target") && referringParams.getString("target").equals("CL")) {

                            strType = "CL";
                            strId = referringParams.getString("id");
                            strTitle = referringParams.getString("name");
                            boolFromPush = true;
                        }

                        // categories

                        else if (referringParams.has("target") && referringParams.getString("target").equals("CAT")) {

                            strType = "CAT";
                            strId = referringParams.getString("id");
                            strTitle = referringParams.getString("name");
                            boolFromPush = true;
                        }

                        // brands

                        else if (referringParams.has("target") && referringParams.getString("target").equals("B")) {

                            strType = "B";
                            strId = referringParams.getString("id");
                            strTitle = referringParams.getString("name");
                            boolFromPush = true;
                        }
                        // events

                        else if (referringParams.has("target") && referringParams.getString("target").equals("E")) {

                            strType = "E";
                            strId = referringParams.getString("id");
                            strTitle = referringParams.getString("name");
                            boolFromPush = true;
                        }

                    } catch (JSONException e) {

                        // Fields assigned before the failing getString keep their new values, and
                        // the rest keep the push values.
                        e.printStackTrace();
                    }

                } else {
                    Log.i("MyApp", String.valueOf(error.getMessage()));
                }
            }
        }, this.getIntent().getData(), SplashActivity.this);
    }

    /**
     * Marks the link to be forwarded and picks a title. The English or Arabic name is used when it
     * matches lang, with the $marketing_title key as the fallback.
     */
    protected void setBranchResponse(JSONObject referringParams) {

        // Set before the title lookup, so a link without any title key is still forwarded with the
        // id just stored.
        boolFromPush = true;

        try {

            if (referringParams.has("name_en") && lang.equals("en")) {

                strTitle = referringParams.getString("name_en");
            } else if (referringParams.has("name_ar") && lang.equals("ar")) {

                strTitle = referringParams.getString("name_ar");
            } else {

                // This also covers languages other than en and ar. If $marketing_title is absent,
                // the earlier strTitle stays.
                strTitle = referringParams.getString("$marketing_title");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls on this instance return the
        // newest intent rather than the one that created it.
        setIntent(intent);
    }


    @Override
    protected void onResume() {

        super.onResume();
        // mTracker is null when onCreate failed before assigning it. The catch below then stops
        // the resulting exception from reaching the framework.
        try {
            // Set screen name.
            mTracker.setScreenName(SCREEN_NAME);

            // Send a screen view.
            mTracker.send(new HitBuilders.AppViewBuilder().build());

            //Facebook EventLoggers
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // set default storeview and country
    private void setCountryConfig() {

        // Both branches post the same guarded hand-off timer. Only the country code passed to
        // setUpConfig differs: the detected one, or code_usa when none is found.
        strCountry_Code = getCurrentCountry(SplashActivity.this);
        if (strCountry_Code != null) {

            setUpConfig(strCountry_Code);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // boolFirsrTime is set by the Enter button or a failed setup, which already
                    // called EndSplash. Without this check the delayed run would start a second
                    // NavigationDrawerActivity.
                    if (!boolFirsrTime)
                        EndSplash();
                }
            }, time);
        } else {

            setUpConfig(getResources().getString(R.string.code_usa));
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!boolFirsrTime)
                        EndSplash();
                }
            }, time);
        }
    }

    private void setUpConfig(String code) {
        // The country written to preferences and used for the domain choice is always the code_usa
        // resource value.
        String country = getResources().getString(R.string.code_usa);
        prefs_locale = getSharedPreferences("locale", MODE_PRIVATE);
        // Defaults to "en" when no language has been saved yet.
        lang = prefs_locale.getString("lang", "en");
        locale = new Locale(lang);
        // Both the JVM default locale and the base context's resource configuration are set, so
        // later resource lookups use the saved language.
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());

        SharedPreferences prefs = getSharedPreferences("locale", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("lang", lang);

        // With country equal to code_usa, "en" stores ws_code_usa_en, "ar" stores ws_code_usa_ar,
        // and any other language falls back to the English code.
        if (lang.equals("en") && country.equals(getResources().getString(R.string.code_usa))) {
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
        } else if (lang.equals("ar") && country.equals(getResources().getString(R.string.code_usa))) {
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_ar));
        } else {
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
        }

        editor.putString("country", country);

        // Saving the current version here is what makes clearAppData skip clearing on the next
        // launch of the same version.
        editor.putString("app_version", app_version);

        // commit writes synchronously, so the landing-page request started right after onCreate
        // reads these values.
        editor.commit();

        SharedPreferences.Editor domain_pref = getSharedPreferences("domain", MODE_PRIVATE).edit();

        // Kuwait, UAE, Saudi, Bahrain, Oman and USA codes map to globalClass.domain, and Qatar
        // maps to domain_qa. Any other code leaves the stored domain unchanged.
        if (country.equals(getResources().getString(R.string.code_kwt)) ||
                country.equals(getResources().getString(R.string.code_uae)) ||
                country.equals(getResources().getString(R.string.code_sar)) ||
                country.equals(getResources().getString(R.string.code_bh)) ||
                country.equals(getResources().getString(R.string.code_omr)) ||
                country.equals(getResources().getString(R.string.code_usa))) {

            domain_pref.putString("domain", globalClass.domain);
        } else if (country.equals(getResources().getString(R.string.code_qa))) {

            domain_pref.putString("domain", globalClass.domain_qa);
        }

        // The landing-page request reads these two values back as os_version and device_model.
        domain_pref.putString("os_version", Build.VERSION.RELEASE);
        domain_pref.putString("device_model", Build.MODEL);

        domain_pref.commit();


    }

    /**
     * Returns a two-letter lower-case ISO country, for example "US" becomes "us". The SIM country
     * is preferred. The network country is used only on non-CDMA phones. The method returns null
     * when neither is usable or a telephony call throws.
     */
    public static String getCurrentCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // A value that is null or not exactly two characters is treated as unavailable.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    @Override
    public void onBackPressed() {

        // Drops every pending hand-off timer so leaving through Back does not open the main screen
        // later.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    private void showMessage(String mesg) {

    }


    /**
     * Gets the Mixpanel instance for this context and records one event named after the screen.
     * When a user id is stored under "login_detail", the user is identified and push handling is
     * set up first.
     */
    private void setUpMixPanel(String activity_type) {

        mMixpanel = MixpanelAPI.getInstance(SplashActivity.this, "YOUR_MIXPANEL_TOKEN");

        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);

        strUserId = prefs_user.getString("id", "");
        // An empty id means no login is stored, so events are recorded without identifying a user.
        if (!strUserId.equals("")) {

            mMixpanel.identify(strUserId);
            mMixpanel.getPeople().identify(strUserId);

            mMixpanel.getPeople().initPushHandling(getResources().getString(R.string.GOOGLE_SENDER_API_LIVE));
        }

        JSONObject props = new JSONObject();
        try {
            props.put("Page", activity_type);
            mMixpanel.track(activity_type, props);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the landing-page event with the API version string as "Page Version". It depends on
     * mMixpanel having been created by setUpMixPanel in onCreate.
     */
    private void setUpMixPanelForLanding(String activity_type, String version) {

        JSONObject props = new JSONObject();
        try {
            props.put("Page", activity_type);
            props.put("Page Version", version);

            mMixpanel.track(activity_type, props);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Sends events still queued in Mixpanel before the activity goes away. The null check
        // covers a setup that failed before setUpMixPanel ran.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
        super.onDestroy();
        // A garbage collection is requested on every device model except "A0001".
        if (!android.os.Build.MODEL.equals("A0001"))
            Runtime.getRuntime().gc();
    }


    // Check whether the landing page should be shown

    class AsyncTaskPostLandingBannerCheck extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Posts device details to the domain's "mobile/landingpage" endpoint. It returns the
         * parsed reply, or null when the request fails or the body is not a JSON object.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {

            // An empty stored domain leaves only the path, and the request then fails and is
            // caught below.
            String url = prefs.getString("domain", "") + "mobile/landingpage";
            JSONObject postData = new JSONObject();

            try {
                // Keys that fail to be added are skipped, and the rest are still sent.
                postData.put("app_version", globalClass.api_version);
                postData.put("os_version", prefs.getString("os_version", ""));
                postData.put("device_model", prefs.getString("device_model", ""));
                postData.put("device_type", globalClass.device_type);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Stays empty when the request throws, which makes the JSON parse below fail and
            // return null.
            String result = "";
            StringEntity se;

            try {
                // Create HTTP Client
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(url);

                String json = postData.toString();
                se = new StringEntity(json);
                httppost.setEntity(se);

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(httppost);

                // Getting Response
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();


                // read content
                if (is != null) {
                    result = globalClass.convertInputStreamToString(is);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject ad_details = null;

            try {

                // An empty or non-JSON body throws here, so ad_details stays null and
                // onPostExecute takes its null branch.
                ad_details = new JSONObject(result);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            return ad_details;
        }

        @Override
        protected void onPostExecute(JSONObject ad_details) {
            super.onPostExecute(ad_details);

            try {

                // Every getString below throws JSONException for a missing key. That aborts the
                // remaining steps, including the Enter-button and duration updates.
                if (ad_details != null) {

                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;

                    // Versions compare as floats: installed "2.1" against server "2.3" sets the
                    // update prompt. A versionName that is not a plain number throws
                    // NumberFormatException, which the final catch handles.
                    Float currntAppVersion = Float.parseFloat(version);
                    Float apiversion = Float.parseFloat(ad_details.getString("app_version"));

                    appController.api_version = apiversion;

                    if (appController.api_version > currntAppVersion) {

                        appController.isShowVersionUpdatePrompt = true;
                    } else {

                        appController.isShowVersionUpdatePrompt = false;
                    }

                    // A landing page starts AsyncLoading, which decides later whether to show it.
                    // Without a network connection only a toast is shown, and the pending timer
                    // still hands off.
                    if (ad_details.getString("landing_page").equals("1")) {

                        showLandingPage = true;

                        // call landing page
                        if (cd.isConnectingToInternet()) {
                            new AsyncLoading().execute();
                        } else {
                            globalClass.showCustomToast(SplashActivity.this, getResources().getString(R.string.plz_chk_internet));
                        }

                    } else if (isAnimTimeEnd) {

                        // Otherwise, once isAnimTimeEnd is set, the landing layout is shown with a
                        // further guarded timer if showLandingPage is true, or the hand-off
                        // happens at once.
                        if (showLandingPage) {

                            relLandingPage.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (!boolFirsrTime)
                                        EndSplash();
                                }
                            }, time);

                        } else {

                            EndSplash();
                        }
                    }

                    // These three region flags are written with fixed values whatever the server
                    // returned.
                    SharedPreferences domain_pref = getSharedPreferences("domain", MODE_PRIVATE);
                    SharedPreferences.Editor editor_domain = domain_pref.edit();
                    editor_domain.putBoolean("ksa_enabled", false);
                    editor_domain.putBoolean("oman_enabled", false);
                    editor_domain.putBoolean("international_enabled", true);
                    editor_domain.commit();

                    // The Enter button appears only when the server sends show_enter_button "1". A
                    // missing key hides it.
                    if (ad_details.has("show_enter_button")
                            && ad_details.getString("show_enter_button").equals("1")) {

                        btnEnter.setVisibility(View.VISIBLE);
                    } else {

                        btnEnter.setVisibility(View.GONE);
                    }

                    if (ad_details.has("ad_duration")) {

                        // Seconds become milliseconds, so "4" gives 4000. Timers already posted
                        // keep their old delay, and only timers posted later use the new value. A
                        // non-numeric value is caught by the final catch.
                        time = Integer.parseInt(ad_details.getString("ad_duration"));
                        time = time * 1000;
                    }
                } else {

                    // A null reply follows the same isAnimTimeEnd and showLandingPage rules, with
                    // no version, region or button changes.
                    if (isAnimTimeEnd) {

                        if (showLandingPage) {

                            relLandingPage.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (!boolFirsrTime)
                                        EndSplash();
                                }
                            }, time);

                        } else {

                            EndSplash();
                        }
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /** The landing banner of mobile/landingbanner/{localeLang}: a list of one, or empty. Also the main screen's ads. */
    static ArrayList<BannersModel> loadLandingBanners(String domain, String localeLang) {

        // Performs a blocking GET, so it has to run off the main thread, as AsyncLoading does.
        String url;
        String result = "";
        try {
            // Create HTTP Client
            HttpClient httpclient = new DefaultHttpClient();

            url = domain + "mobile/landingbanner/" + localeLang;

            // Making HTTP Request
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Accept", "application/json");

            // making GET request.
            HttpResponse response = httpclient.execute(httpGet);

            // Getting Response
            HttpEntity entity = response.getEntity();

            // A null entity leaves result empty, which then fails to parse, giving an empty list.
            if (entity != null) {
                result = EntityUtils.toString(entity);

                Log.e("Response", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<BannersModel> arrListBanner = new ArrayList<BannersModel>();
        // Parse the JSON response
        try {

            // The reply must hold a "banner" object. The model is added only after all six keys
            // are read, so any missing key produces an empty list rather than a partly filled
            // banner.
            JSONObject data = new JSONObject(result).getJSONObject("banner");

            BannersModel objectItem = new BannersModel();

            objectItem.setTitle(data.getString("title"));
            objectItem.setImageIphone5(data.getString("image"));
            objectItem.setKey(data.getString("key"));
            objectItem.setId(data.getString("id"));
            objectItem.setFilterKey(data.getString("filter_key"));
            objectItem.setFilterId(data.getString("filter_id"));
            arrListBanner.add(objectItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrListBanner;
    }

    // Get Landing Image and Link

    protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<BannersModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BannersModel> doInBackground(Void... params) {

            // A new list replaces any earlier one. onPostExecute and the click listener read this
            // field, not the passed result.
            // locale_lang falls back to "en" when setUpConfig has not stored it yet.
            arrListBanner = loadLandingBanners(prefs.getString("domain", ""), prefs_locale.getString("locale_lang", "en"));
            return arrListBanner;

        }

        @Override
        protected void onPostExecute(final ArrayList<BannersModel> result) {

            try {

                // An empty list disables the image. A disabled view does not deliver clicks, which
                // keeps the listener below from reading index 0 of an empty list.
                if (arrListBanner.size() > 0) {

                    globalClass.setImage(SplashActivity.this, arrListBanner.get(0).getImageIphone5(),
                            imgLanding, false);
                } else {

                    imgLanding.setEnabled(false);
                }


                // Same gating as in the landing-page check: the landing layout and its timer
                // appear only after isAnimTimeEnd.
                if (isAnimTimeEnd) {

                    // after loading call timer as per time taken
                    if (showLandingPage) {

                        relLandingPage.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (!boolFirsrTime)
                                    EndSplash();
                            }
                        }, time);

                    } else {

                        EndSplash();
                    }
                }

                setUpMixPanelForLanding("Landing Page Loaded", globalClass.api_version);

                // The listener reads the arrListBanner field at click time. key picks the
                // destination, and a key outside the four handled ones does nothing.
                imgLanding.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (arrListBanner.get(0).getKey().equals("category")) {

                            // Cancelling the pending hand-off timers stops them from also opening
                            // the main screen after this activity finishes.
                            handler.removeCallbacksAndMessages(null);
                            intent = new Intent(SplashActivity.this, FragmentsHandlerActivity.class);
                            intent.putExtra("activity", "push");
                            intent.putExtra("head", getResources().getString(R.string.products));
                            intent.putExtra("type", "product");
                            // With no filter_key, the banner id is a category id. Otherwise it is
                            // sent as a banner path.
                            intent.putExtra("urltype", arrListBanner.get(0).getFilterKey().equals("") ? "category_id" : "banner");
                            intent.putExtra("keyword", "");
                            intent.putExtra("image", "");
                            // Example: id "12", filter_key "color", filter_id "5" give
                            // "12/color/5". An empty filter_key sends just "12".
                            intent.putExtra("Id", arrListBanner.get(0).getFilterKey().equals("") ? arrListBanner.get(0).getId() : arrListBanner.get(0).getId() + "/" + arrListBanner.get(0).getFilterKey() + "/" + arrListBanner.get(0).getFilterId());
                            startActivity(intent);
                            finish();

                        } else if (arrListBanner.get(0).getKey().equals("boutiqaattv")) {

                            handler.removeCallbacksAndMessages(null);
                            intent = new Intent(SplashActivity.this, FragmentsHandlerActivity.class);
                            intent.putExtra("activity", "push");
                            intent.putExtra("head", getResources().getString(R.string.products));
                            intent.putExtra("type", "product");
                            // TV banners use urltype "tv" and also pass the banner title as
                            // "name".
                            intent.putExtra("urltype", "tv");
                            intent.putExtra("keyword", "");
                            intent.putExtra("image", "");
                            intent.putExtra("Id", arrListBanner.get(0).getFilterKey().equals("") ? arrListBanner.get(0).getId() : arrListBanner.get(0).getId() + "/" + arrListBanner.get(0).getFilterKey() + "/" + arrListBanner.get(0).getFilterId());
                            intent.putExtra("name", arrListBanner.get(0).getTitle());
                            startActivity(intent);
                            finish();

                        } else if (arrListBanner.get(0).getKey().equals("external_url")) {

                            handler.removeCallbacksAndMessages(null);
                            // External links open in WebPageActivity, with the title as header and
                            // the same composed id string as the link.
                            intent = new Intent(SplashActivity.this, WebPageActivity.class);
                            intent.putExtra("activity", "push");
                            intent.putExtra("head", arrListBanner.get(0).getTitle());
                            intent.putExtra("link", arrListBanner.get(0).getFilterKey().equals("") ? arrListBanner.get(0).getId() : arrListBanner.get(0).getId() + "/" + arrListBanner.get(0).getFilterKey() + "/" + arrListBanner.get(0).getFilterId());
                            startActivity(intent);
                            finish();


                        } else if (arrListBanner.get(0).getKey().equals("product")) {
                            // Product banners wrap the id in a ProductModel only to read it back
                            // as the "id" extra for ProductDetailsActivity.
                            handler.removeCallbacksAndMessages(null);
                            // move to product details

                            ProductModel model = new ProductModel();
                            model.setEntity_id(arrListBanner.get(0).getId());

                            intent = new Intent(SplashActivity.this, ProductDetailsActivity.class);
                            intent.putExtra("activity", "push");
                            // The detail screen receives a fixed "0" as fashion_id.
                            intent.putExtra("fashion_id", "0");
                            intent.putExtra("id", model.getEntity_id());
                            startActivity(intent);
                            finish();

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
