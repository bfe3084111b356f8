/*
 * Lets a logged-in user rate and review a product, then posts the review as JSON to the stored
 * domain. onCreate runs init, which finds the views, reads the preferences, tracks the screen in
 * Mixpanel and wires the submit button. setFont then applies the saved locale and loads the
 * typefaces that every later dialog uses. A submit click checks, in order, the rating, the title,
 * the comments and connectivity; only when all pass does AsyncPosting send the request. Its
 * response decides which message dialog appears, and only a "Success" status closes the screen,
 * after the user taps OK.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteReviewActivity extends AppCompatActivity {

    private TextView txtHead, txt1;
    private EditText edtTitle, edtComments;
    private RatingBar ratingBar;
    private Button btnSubmit;
    /**
     * An empty id is treated as anonymous, so setUpMixPanel skips identify.
     */
    private String strUserId = "";
    private Toolbar mToolbar;
    private Tracker mTracker;
    /**
     * Used both as the Google Analytics screen name and as the Mixpanel event name and "Page"
     * property.
     */
    private static final String SCREEN_NAME = "Write Review Screen";
    private ConnectionDetector cd;
    private ProgressDialog pd;
    /**
     * pref_domain and pref_user are assigned in init and pref_locale in setFont; AsyncPosting
     * reads all three when it builds the request.
     */
    private SharedPreferences pref_user, pref_domain, pref_locale;
    private AlertDialog.Builder alertDialogBuilder;
    private Global globalClass;
    private String strLocale;
    private Locale locale;
    private Typeface typeRegular, typeSemibold;
    /**
     * Taken from the "product_id" extra and sent as "entity_id"; a missing extra becomes null.
     */
    private String strProductId;
    private MixpanelAPI mMixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(WriteReviewActivity.this);
        globalClass.callExceptionHandler(WriteReviewActivity.this);
        setContentView(R.layout.write_review_activity);

        // init must run first because setFont sets typefaces on views that init looks up.
        init();
        setFont();
    }

    private void init(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);//Hide app title
        //------------------------------------------ tint the back image
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.write_review));

        txt1 = (TextView) findViewById(R.id.txt1);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtComments = (EditText) findViewById(R.id.edtComment);
        btnSubmit = (Button) findViewById(R.id.btnWriteReview);

        // The cast requires the app's Application class to be GoogleAnalyticsApp; otherwise it
        // fails here at startup.
        mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        cd = new ConnectionDetector(WriteReviewActivity.this);

        pref_domain = getSharedPreferences("domain", MODE_PRIVATE);
        pref_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        // Read before setUpMixPanel so the Mixpanel identify call can use it.
        strUserId = pref_user.getString("id", "");
        setUpMixPanel(SCREEN_NAME);

        strProductId = getIntent().getStringExtra("product_id");

        // The checks run in a fixed order and stop at the first failure, so only one message
        // appears per tap. The request starts only when every check passes.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder = new AlertDialog.Builder(
                        WriteReviewActivity.this);

                // A rating of 0 means no star was chosen.
                if (ratingBar.getRating() == 0)
                {
                    alertDialogBuilder.setMessage(getResources().getString(R.string.please_select_rating))
                            .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView msg = (TextView) alert
                            .findViewById(android.R.id.message);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Message and buttons use the app fonts from setFont rather than the dialog's
                    // defaults.
                    btn1.setTypeface(typeSemibold);
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn2.setTypeface(typeSemibold);
                    msg.setTypeface(typeRegular);
                }
                else if (edtTitle.getText().toString().equals(""))
                {
                    // Only an entirely empty title is rejected; a title of only spaces passes.
                    alertDialogBuilder.setMessage(getResources().getString(R.string.please_enter_review_title))
                            .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView msg = (TextView) alert
                            .findViewById(android.R.id.message);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn1.setTypeface(typeSemibold);
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn2.setTypeface(typeSemibold);
                    msg.setTypeface(typeRegular);
                }
                else if (edtComments.getText().toString().equals(""))
                {
                    // Same rule as the title: only an empty string blocks submission.
                    alertDialogBuilder.setMessage(getResources().getString(R.string.please_enter_your_opinion))
                            .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView msg = (TextView) alert
                            .findViewById(android.R.id.message);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn1.setTypeface(typeSemibold);
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn2.setTypeface(typeSemibold);
                    msg.setTypeface(typeRegular);
                }
                else if (!cd.isConnectingToInternet()){
                    // When offline, a toast is shown and no request is made.
                    globalClass.showCustomToast(WriteReviewActivity.this, getResources().getString(R.string.plz_chk_internet));
                } else {
                    // A new task is created on each tap because an AsyncTask instance can be
                    // executed only once.
                    new AsyncPosting().execute();
                }
            }
        });
    }

    /**
     * Applies the saved locale to the default and base resources, then loads fonts for that
     * language. pref_locale is assigned here, and the request reads it later.
     */
    private void setFont(){
        pref_locale  = getSharedPreferences("locale", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        // typeRegular is used for body text and dialog messages, typeSemibold for the header and
        // buttons.
        typeRegular  = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        txtHead.setTypeface(typeSemibold);
        txt1.setTypeface(typeRegular);
        edtTitle.setTypeface(typeRegular);
        edtComments.setTypeface(typeRegular);
        btnSubmit.setTypeface(typeSemibold);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, including returns from other screens.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar back arrow closes the screen without submitting.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * MixPanel Integration
     */
    private void setUpMixPanel(String screenName){
        // getInstance returns the Mixpanel instance for this context and token string.
        mMixpanel = MixpanelAPI.getInstance(this,"YOUR_MIXPANEL_TOKEN");

        // Without a user id, events are tracked without identify.
        if(strUserId.equals("")){

        }else{
            mMixpanel.identify(strUserId);
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put("Page", screenName);
            // The event is named after the screen and carries it as "Page"; JSONException can come
            // only from put.
            mMixpanel.track(screenName, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Flushing before destroy sends any events still queued.
        mMixpanel.flush();
        super.onDestroy();
    }


    /**
     * Builds the review JSON, posts it, and returns the parsed response. Any failure yields an
     * empty JSONObject, so onPostExecute always gets a non-null object.
     */
    private class AsyncPosting extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(WriteReviewActivity.this, null, getResources().getString(R.string.loading), false);
            pd.setCanceledOnTouchOutside(false);
            // Back can dismiss the spinner, but the request keeps running and its result dialog
            // still appears.
            pd.setCancelable(true);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The endpoint is the stored domain plus "mobile/review"; with no stored domain only
            // the relative path remains.
            String url = pref_domain.getString("domain", "") + "mobile/review";

            JSONObject postJson = new JSONObject();
            try {
                postJson.put("customer_id", pref_user.getString("id", ""));
                postJson.put("entity_id", strProductId);
                // Math.round turns the float rating into a whole number sent as text, so 3.5
                // becomes "4" and 2.0 becomes "2".
                postJson.put("rating_value", String.valueOf(Math.round(ratingBar.getRating())));
                postJson.put("title",edtTitle.getText().toString());
                postJson.put("detail",edtComments.getText().toString());
                // The language is read from the "locale_lang" key, not the "lang" key used for the
                // UI, with "en" as the default.
                postJson.put("lang", pref_locale.getString("locale_lang", "en"));
                postJson.put("app_version", globalClass.api_version);
                postJson.put("os_version",pref_domain.getString("os_version",""));
                postJson.put("device_model",pref_domain.getString("device_model",""));
                postJson.put("device_type", globalClass.device_type);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // This stays "" if the request or the read fails.
            String result = "";

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                String json = "";
                json = postJson.toString();

                // The body is encoded as UTF-8 so review text outside ASCII keeps its characters.
                StringEntity se = new StringEntity(json, HTTP.UTF_8);

                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpclient.execute(httpPost);

                InputStream inputStream = null;

                inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null) {
                    result = globalClass.convertInputStreamToString(inputStream);
                }
            } catch (Exception e) {
                // Network and read errors are only logged, leaving result empty.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }

            JSONObject jobj = new JSONObject();
            try {
                // Parsing "" throws, so jobj stays the empty object and onPostExecute falls
                // through to the generic error dialog.
                jobj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jobj;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            pd.dismiss();
            try {
                alertDialogBuilder = new AlertDialog.Builder(
                        WriteReviewActivity.this);

                // "Success" is matched with case ignored. If "message" is absent, getString
                // throws, the catch below logs it, and no dialog appears.
                if (object.has("status") && object.getString("status").equalsIgnoreCase("Success")) {
                    alertDialogBuilder.setMessage(object.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // The screen closes only here, after the user
                                            // acknowledges a successful post.
                                            finish();
                                        }
                                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView msg = (TextView) alert
                            .findViewById(android.R.id.message);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn1.setTypeface(typeSemibold);
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn2.setTypeface(typeSemibold);
                    msg.setTypeface(typeRegular);
                } else if (object.has("status") && object.getString("status").equalsIgnoreCase("error")) {
                    alertDialogBuilder.setMessage(object.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView msg = (TextView) alert
                            .findViewById(android.R.id.message);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn1.setTypeface(typeSemibold);
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn2.setTypeface(typeSemibold);
                    msg.setTypeface(typeRegular);
                }
                else {
                    // Covers any other status and the empty object returned after a network or
                    // parse failure.
                    alertDialogBuilder.setMessage(getResources().getString(R.string.smthng_wnt_wrng))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView msg = (TextView) alert
                            .findViewById(android.R.id.message);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn1.setTypeface(typeSemibold);
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn2.setTypeface(typeSemibold);
                    msg.setTypeface(typeRegular);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
