/*
 * Lists the reviews handed over by the caller and lets the user add one. onCreate inflates the
 * list layout, then init sets up the toolbar, Analytics, Mixpanel and a ReviewsAdapter over the
 * review_array extra, and setFont applies the stored language and the heading font. The add menu
 * item leads to WriteReviewActivity when a user id is stored; otherwise it opens LoginActivity and
 * marks the request as pending in isWriteReviewPressed. onResume rereads the id and either resumes
 * or drops that request. onDestroy flushes Mixpanel.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.ReviewsAdapter;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

public class ReviewsActivity extends AppCompatActivity {

    private TextView txtHead;

    private RelativeLayout relDiv,relHead;

    private ArrayList<ProductModel> arrLstModel;

    private ReviewsAdapter adapter;

    private Toolbar mToolbar;

    private Typeface typeSemibold;
    private SharedPreferences prefs_user;
    private String strProductId="",strUserId="";
    private Global globalClass;
    private ListView actualListView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Tracker mTracker;
    private SharedPreferences pref_locale;

    /**
     * Set while a write request waits on a login; cleared once the write screen opens or when
     * onResume finds no id.
     */
    private boolean isWriteReviewPressed = false;

    private ImageView imgRight;

    private Locale locale;
    private String strLocale;

    private Intent intent;

    private MixpanelAPI mMixpanel;
    private static final String SCREEN_NAME = "Reviews Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.list_activity);

        // init must run before setFont, because setFont uses relDiv and txtHead, which init looks
        // up.
        init();
        setFont();
    }

    private void init() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView)mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);

        relDiv = (RelativeLayout)findViewById(R.id.relDiv);
        actualListView = (ListView)findViewById(R.id.listView);

        // The refresh layout is hidden and the plain ListView is shown, so the list holds only
        // what the launching intent carried.
        swipeRefreshLayout.setVisibility(View.GONE);
        actualListView.setVisibility(View.VISIBLE);

        mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        strUserId = prefs_user.getString("id","");

        // Called after the user id is read, so that Mixpanel can identify a signed-in user.
        setUpMixPanel(SCREEN_NAME);

        txtHead.setText(getResources().getString(R.string.reviews));

        // product_id is kept only to pass on to WriteReviewActivity; review_array must be a
        // serializable ArrayList of ProductModel and goes straight to the adapter.
        strProductId = getIntent().getStringExtra("product_id");
        arrLstModel = (ArrayList<ProductModel>) getIntent().getSerializableExtra("review_array");
        adapter = new ReviewsAdapter(this, arrLstModel);
        actualListView.setAdapter(adapter);
    }

    /**
     * With a stored id, opens the write screen for this product and clears the pending flag;
     * without one, sets the flag and opens login so that onResume can carry on once the user
     * returns.
     */
    protected void navigateToWriteReview() {
        if (!strUserId.equals("")) {
            intent = new Intent(this,WriteReviewActivity.class);
            intent.putExtra("product_id", strProductId);
            startActivity(intent);
            isWriteReviewPressed = false;
        }else {
            isWriteReviewPressed = true;
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The language code from the locale preferences, en by default, becomes the default Locale and
     * the base resource configuration, and it selects the DEFAULT and heading fonts through
     * Global.
     */
    private void setFont() {
        pref_locale = getSharedPreferences("locale",MODE_PRIVATE);
        strLocale = pref_locale.getString("lang","en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang","en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang","en")));

        relDiv.setVisibility(View.VISIBLE);
        txtHead.setTypeface(typeSemibold);
    }

    @Override
    public void onResume() {
        // The id is reread on every resume because a login started from this screen may have
        // stored one in the meantime.
        super.onResume();
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        strUserId = prefs_user.getString("id","");
        // Back from the login the write screen asked for: go on to it once an id is stored; a login
        // left without one drops the request.
        if (isWriteReviewPressed){
            if (strUserId.equals("")) isWriteReviewPressed = false; else navigateToWriteReview();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home :
                finish();
                return true;

            case R.id.menu_add :
                navigateToWriteReview();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Identifies the user with Mixpanel only when an id is stored, so a signed-out visit is
     * tracked without an identity; the screen event is sent in both cases.
     */
    private void setUpMixPanel(String strScreen) {
        mMixpanel = MixpanelAPI.getInstance(ReviewsActivity.this, "YOUR_MIXPANEL_TOKEN");
        if (!strUserId.equals("")) {
            mMixpanel.identify(strUserId);
        }
        mMixpanel.track(strScreen);
    }

    @Override
    public void onDestroy() {
        mMixpanel.flush();
        super.onDestroy();
    }
}
