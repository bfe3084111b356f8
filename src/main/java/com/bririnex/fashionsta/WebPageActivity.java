/*
 * Opens the address from the "link" intent extra in a full-screen WebView, under a toolbar titled
 * with the "head" extra. onCreate applies the saved language and fonts, builds the toolbar, adds a
 * scheme when the link has none, turns on JavaScript and DOM storage, and loads the page. The back
 * key returns to NavigationDrawerActivity when the intent carries an "activity" extra and
 * otherwise behaves normally. The toolbar Up button always just finishes.
 */
package com.bririnex.fashionsta;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;

import java.util.Locale;

public class WebPageActivity extends AppCompatActivity {
    private WebView wv;
    private String lk, headname;
    private Global globalClass;
    private Locale locale;
    private Typeface typeSemibold;
    private SharedPreferences pref_locale;
    private String strLocale;
    private Dialog progressDialog;
    private TextView txtHead;
    private Toolbar mToolbar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(WebPageActivity.this);
        globalClass.callExceptionHandler(WebPageActivity.this);
        setContentView(R.layout.webpage_activity);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // The title uses the medium-weight font for the saved language, while the rest of the
        // screen uses the normal font set as default on the line above.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        txtHead.setVisibility(View.VISIBLE);
        Intent intent = this.getIntent();
        // The "link" extra must be present, because contains is called on it directly below.
        lk = intent.getStringExtra("link");
        headname = intent.getStringExtra("head");
        txtHead.setText(headname);
        txtHead.setTypeface(typeSemibold);
        if (!lk.contains("https://") && !lk.contains("http://"))
            lk = "http://" + lk;
        wv = (WebView) findViewById(R.id.webViewAbt);
        WebSettings ws = wv.getSettings();
        ws.setBuiltInZoomControls(false);
        // A wide viewport combined with overview mode lays the page out at its own width and then
        // zooms out to fit the screen.
        ws.setUseWideViewPort(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setLightTouchEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        // Setting any WebViewClient keeps clicked links loading inside this WebView instead of
        // handing them to a browser. The overridden callbacks are empty, so page start, finish and
        // errors cause no visible change.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        wv.loadUrl(lk);
        wv.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Method to show dialog
     */
    public void showProgressDialog() {
        // Shows a titleless loading dialog with a transparent window background; tapping outside
        // the dialog does not dismiss it.
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // An "activity" extra of any value sends back to NavigationDrawerActivity with CLEAR_TOP,
        // which closes the activities above an existing instance instead of stacking a new one.
        if (getIntent().hasExtra("activity")) {
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes directly and skips the "activity" check that onBackPressed makes.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
