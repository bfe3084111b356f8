/*
 * Plays one YouTube video whose id and title come from the launching intent, under a toolbar
 * header and in the app's stored language. onCreate sets the locale and fonts, sends a Mixpanel
 * event with the title, and then initializes the YouTubePlayerView with this activity as its
 * callback. onInitializationSuccess loads the video. A Google Analytics screen hit is sent on
 * every resume, and pending Mixpanel events are flushed on destroy.
 */
package com.bririnex.fashionsta;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubePlayerActivity extends YouTubeFailureRecoveryActivity {
    Global globalClass;
    Typeface typeSemibold, typeRegular;
    SharedPreferences pref_locale, pref_user;
    Locale locale;
    String strUserId, strLocale;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "Youtube Video Screen";
    private MixpanelAPI mMixpanel;
    private String strVideoName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        globalClass = new Global(YoutubePlayerActivity.this);
        globalClass.callExceptionHandler(YoutubePlayerActivity.this);
        setContentView(R.layout.youtube_playerview);

        pref_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        strUserId = pref_user.getString("id", "");
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);

        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Replaces the app's default font with the normal font for the stored language.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));

        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        //get the tracker object
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView txtHeader = (TextView) toolbar.findViewById(R.id.txtHead);
        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(getIntent().getStringExtra("name"));
        // strVideoName has to be set before setUpMixPanel, which adds it to the event properties;
        // if the extra is missing it is null, and org.json's put then leaves that key out.
        strVideoName = getIntent().getStringExtra("name");
        setUpMixPanel(SCREEN_NAME);

        YouTubePlayerView youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Requires the GOOGLE_API_KEY string resource; once the player is ready,
        // onInitializationSuccess is called.
        youtubeView.initialize(getResources().getString(R.string.GOOGLE_API_KEY), this);
        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setText(getResources().getString(R.string.play_video));
        txtHeader.setTypeface(typeSemibold);
        txtName.setTypeface(typeRegular);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // When the player restores its previous state, the video is not loaded again, so playback
        // is not restarted.
        if (!wasRestored) {
            // loadVideo() will auto play video
            // use cueVideo() method, if you don't want to play it automatically

            try {
                // The "?rel=0" suffix is stripped from the id extra; if the extra is missing, the
                // NullPointerException is caught and logged and no video loads.
                player.loadVideo(getIntent().getStringExtra("youtube_id").
                        replace("?rel=0", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Returns the same view that onCreate initialized.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
    }

    private void setUpMixPanel(String screenName) {
        mMixpanel = MixpanelAPI.getInstance(YoutubePlayerActivity.this, "YOUR_MIXPANEL_TOKEN");
        // Only logged-in users, those with a stored id, are identified; everyone else is tracked
        // anonymously.
        if (!strUserId.equals("")) {
            mMixpanel.identify(strUserId);
        }
        JSONObject objData = new JSONObject();
        try {
            objData.put("TV video title-", strVideoName);
            objData.put("Page", screenName);
            mMixpanel.track(screenName, objData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Sends queued Mixpanel events before the activity is destroyed; the null check covers the
        // case where onCreate did not reach setUpMixPanel.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
        super.onDestroy();
    }
}
