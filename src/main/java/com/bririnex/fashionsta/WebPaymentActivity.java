/*
 * Runs a payment gateway page inside a WebView and turns the page it returns to into an
 * order-confirmation screen. The URL loaded comes from the "link" extra and the toolbar title from
 * "head". A loading dialog covers each page load. After each page finishes, the current URL is
 * checked, and an mbdetails.php or mdetails.php URL has its query string parsed into JSON by
 * getwebsite. The result, with the untouched "data" extra, goes to OrderConfirmationActivity.
 * showProgressDialog and the WebViewClient callbacks share progressDialog and boolLoading, so only
 * one dialog is up at a time.
 */
package com.bririnex.fashionsta;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPaymentActivity extends AppCompatActivity{
    private String lk;
    /**
     * strData is never read here; it is forwarded unchanged as the "CartResponse" extra.
     */
    private String headname,strData;
    private WebView wv;
    private android.widget.TextView txtHead,linkTxt, txtHint;
    /**
     * A new Dialog is built on each showProgressDialog call; the error and finish callbacks
     * dismiss whichever one is current.
     */
    private Dialog progressDialog;
    private SharedPreferences pref_locale;
    private Toolbar mToolbar;
    private String strLocale;
    private Locale locale;
    private Typeface typesemibold;
    /**
     * True while a loading dialog is showing, so a redirect that starts another page does not
     * stack a second dialog.
     */
    private Boolean boolLoading = false;
    /**
     * Holds the key and value of one query pair in getwebsite and is overwritten on each loop
     * pass.
     */
    private String[] strjson;
    private Global globalClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalClass = new Global(WebPaymentActivity.this);
        globalClass.callExceptionHandler(WebPaymentActivity.this);

        setContentView(R.layout.webpage_activity);

        linkTxt=(TextView)findViewById(R.id.linkTxt);
        txtHint=(TextView)findViewById(R.id.txtHint);

        //Language code----------------------
        pref_locale = getSharedPreferences("locale",MODE_PRIVATE);
        // The saved language, default "en", is set as the default locale and pushed into the base
        // resources before the fonts for that language are loaded.
        strLocale = pref_locale.getString("lang","en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        //------------------------------------

        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang","en")));
        typesemibold  = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));


        // ------------------------- custom toolbar code--------------------
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);//Hide back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);//Hide app title
        //------------------------------------------ tint the back image
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        txtHead.setVisibility(View.VISIBLE);

        linkTxt.setTypeface(typesemibold);
        txtHint.setTypeface(typesemibold);

        // hasExtra is checked first so a missing extra is never compared; any value other than
        // "yes" (case ignored) hides the hint.
        if(getIntent().hasExtra("isFromPayment") && getIntent().getStringExtra("isFromPayment").equalsIgnoreCase("yes")){
            txtHint.setVisibility(View.VISIBLE);
        }else{
            txtHint.setVisibility(View.GONE);
        }

        SharedPreferences pref = getSharedPreferences("from", MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        // commit writes synchronously, so "gateway" is stored before the page starts loading.
        editor.putString("from", "gateway");
        editor.commit();


        Intent in = getIntent();
        lk = in.getStringExtra("link");
        headname = in.getStringExtra("head");
        strData=in.getStringExtra("data");
        txtHead.setText(headname);
        wv = (WebView) findViewById(R.id.webViewAbt);

        // The gateway page may run scripts, use DOM storage and open new windows; wide viewport
        // with overview mode fits it to the screen.
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Clearing the flag lets the next page start show a fresh dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    boolLoading = false;
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!boolLoading) {
                    showProgressDialog();
                }
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        boolLoading = false;
                    }

                    // The WebView's current URL is used rather than the callback's url argument.
                    String url_data = wv.getUrl();

                    // the gateway returns to a details page; its query string carries the result
                    if(url_data.contains("/mbdetails.php") || url_data.contains("/mdetails.php")){

                        // A details URL without a query string makes getwebsite throw; the catch
                        // below logs it and the page stays open.
                        getwebsite(url_data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        wv.loadUrl(lk);
        wv.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * The back key is swallowed, so back does not close the activity while the payment page is
     * showing.
     */
    @Override
    public void onBackPressed() {
    }

    public void showProgressDialog() {

        try {
            progressDialog = new Dialog(WebPaymentActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.loading_dialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            // The flag is set only after show succeeds; if building the dialog fails, the flag
            // stays false and the next page start tries again.
            boolLoading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is consumed without action, matching the hidden back button.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * For ".../mdetails.php?result=CAPTURED&trackid=55&paymentid=9&tranid=7", everything after the
     * first "?" is split on "&" into four pairs. They become {result: CAPTURED, trackid: 55,
     * paymentid: 9, tranid: 7}, and order_id is set to 55.
     */
    public void getwebsite(String pageUrl){

        String[] values=pageUrl.split(Pattern.quote("?"));
        String last=values[1];
        String[] strarray=last.split("&");

        JSONObject resultjson=new JSONObject();

        for(int i=0;i<strarray.length;i++){
            // The limit of 2 keeps "=" inside a value, so "a=b=c" gives key "a" and value "b=c". A
            // pair with no "=" has no second element, so the generic catch skips it. A repeated
            // key keeps its last value.
            strjson=strarray[i].split("=", 2);
            try{
                resultjson.put(URLDecoder.decode(strjson[0], "UTF-8"),URLDecoder.decode(strjson[1], "UTF-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {

            }
        }
        Intent intent = new Intent(WebPaymentActivity.this, OrderConfirmationActivity.class);
        intent.putExtra("CartResponse", strData);
        // optString returns "" when a key is absent, so missing fields are sent as empty strings.
        intent.putExtra("status", resultjson.optString("result"));
        // The match is exact and case-sensitive; for any other result, order_id is not put at all.
        if (resultjson.optString("result").equals("CAPTURED"))
            intent.putExtra("order_id", resultjson.optString("trackid"));
        intent.putExtra("stripe_id", resultjson.optString("paymentid"));
        intent.putExtra("trans_id", resultjson.optString("tranid"));
        startActivity(intent);
        // Finishing removes the payment page from the back stack once confirmation opens.
        finish();

    }
}
