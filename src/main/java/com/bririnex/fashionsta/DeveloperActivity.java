/*
 * Shows an about screen with a back-arrow toolbar, the installed app version, and buttons that
 * open the terms, the privacy policy and a credits web page. onCreate sets up the toolbar, applies
 * the saved language, and loads that language's fonts. It then sets up analytics and binds the
 * views and click listeners. Mixpanel receives one event per creation, while onResume sends a
 * Google Analytics screen view every time the screen comes to the front. onDestroy flushes queued
 * Mixpanel events before the activity is torn down.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperActivity extends AppCompatActivity {
    private TextView txtpowered,txtVersion;
    private Global globalClass;
    private Intent intent;
    private Button btnTC, btnPolicy;
    private Toolbar mToolbar;
    private TextView txtHead;
    private Typeface typSemibold;
    private SharedPreferences pref_locale;
    private Locale locale;
    private Configuration config;
    private String strLocale;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "Developer Screen";
    private MixpanelAPI mMixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.developer_activity);

        mToolbar=(Toolbar)findViewById(R.id.toolbar_actionbar);
        txtHead=(TextView)mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The back arrow is tinted black with SRC_ATOP, which keeps the icon's shape from its
        // alpha and replaces only its colour.
        Drawable d = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        d.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.menu_about));

        // The language code stored under "lang" in the "locale" preferences, defaulting to "en",
        // becomes both the JVM default locale and the base context's configuration, so later
        // resource lookups resolve against it.
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());
        // The font files are chosen from the same language code: the normal weight is registered
        // with FontsOverride under "DEFAULT", and the medium weight is loaded here for the
        // heading, buttons and version text.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typSemibold = Typeface.createFromAsset(getAssets(),  globalClass.fontMedium(pref_locale.getString("lang", "en")));
        // The cast requires the application class to be GoogleAnalyticsApp; any other application
        // class throws ClassCastException here.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        setUpMixPanel(SCREEN_NAME);

        txtHead.setTypeface(typSemibold);

        btnTC = (Button) findViewById(R.id.btnTC);
        btnPolicy = (Button) findViewById(R.id.btnPrivacy);
        txtpowered = (TextView) findViewById(R.id.txtPowered);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        btnTC.setTypeface(typSemibold);
        btnPolicy.setTypeface(typSemibold);
        txtVersion.setTypeface(typSemibold);
        try {
            // A versionName of "1.2" gives "Version 1.2"; if the package lookup fails, it is only
            // logged and the text keeps its layout value.
            String version = "Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        btnTC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent field is shared by all three listeners, and each click builds a new
                // one; AboutUsActivity receives "type" as "tc" or "policy" and an empty "content".
                intent = new Intent(DeveloperActivity.this, AboutUsActivity.class);
                intent.putExtra("type", "tc");
                intent.putExtra("content", "");
                startActivity(intent);
            }
        });

        btnPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(DeveloperActivity.this, AboutUsActivity.class);
                intent.putExtra("type", "policy");
                intent.putExtra("content", "");
                startActivity(intent);
            }
        });

        /************ Go To Credit ***************/
        txtpowered.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // WebPageActivity receives empty "head" and "link" extras.
                intent = new Intent(DeveloperActivity.this, WebPageActivity.class);
                intent.putExtra("head", "");
                intent.putExtra("link", "");
                startActivity(intent);
            }
        });

    }

    /**
     * The toolbar's up arrow closes this activity; every other item is left to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set again before each hit because it persists on the shared
        // APP_TRACKER, which other screens also set.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    private void setUpMixPanel(String screen) {
        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        try {
            JSONObject props = new JSONObject();
            // The screen name is used both as the event name and as the "Page" property; a
            // JSONException is only logged and skips the track call.
            props.put("Page", screen);
            mMixpanel.track(screen, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // mMixpanel is assigned only in setUpMixPanel, so it is null if onCreate stopped before
        // reaching that call.
        if (mMixpanel != null){
            mMixpanel.flush();
        }
        super.onDestroy();
        // An explicit garbage collection is requested after teardown on every device whose
        // Build.MODEL is not "A0001".
        if (!Build.MODEL.equals("A0001"))
            Runtime.getRuntime().gc();
    }
}
