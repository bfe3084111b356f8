/*
 * Shows a text page whose title and HTML body arrive as intent extras, and fetches both from the
 * backend for the terms and privacy pages. onCreate applies the saved language to the resources
 * and fonts, fills the toolbar title and body from the extras, and only after that may start
 * AsyncLoading. AsyncLoading reads the preferences and strType that onCreate sets, so it must not
 * start before them. Its result either replaces the header and body or leads to a generic error
 * toast.
 */
package com.bririnex.fashionsta;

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
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A text page: the "type" extra is its title and the "content" extra (HTML) its body. The terms
 * ("tc") and privacy ("policy") pages come with an empty content; their title and text are loaded
 * from the shop's cms/{type}/{lang} page.
 */
public class AboutUsActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView txtHead, txtContent;
    private Global globalClass;
    /**
     * prefs holds the backend base URL under "domain". pref_locale holds "lang", used for the
     * locale and fonts, and "locale_lang", used as the last segment of the request path.
     */
    private SharedPreferences prefs, pref_locale;
    private Typeface typeSemibold, typeRegular;
    /**
     * strType is both the toolbar title and the cms path segment; strContent is the HTML body
     * passed in the intent.
     */
    private String strType, strContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.about_us_activity);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        txtContent = (TextView) findViewById(R.id.txtContent);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable d = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        d.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        txtHead.setVisibility(View.VISIBLE);

        // The saved language, "en" when unset, becomes the default Locale and the base resources'
        // configuration, so strings looked up afterwards, such as the error toast text, come in
        // that language.
        prefs = getSharedPreferences("domain", MODE_PRIVATE);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        Locale locale = new Locale(pref_locale.getString("lang", "en"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // The language also picks the font asset names through Global: the normal font for the app
        // default and the body, the medium one for the header.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        txtHead.setTypeface(typeSemibold);
        txtContent.setTypeface(typeRegular);

        strType = getIntent().getStringExtra("type");
        strContent = getIntent().getStringExtra("content");
        // The extras are shown at once; for tc and policy this is the type code and an empty body
        // until the load replaces them.
        txtHead.setText(strType);
        txtContent.setText(Html.fromHtml(strContent));

        // Only an empty body with type "tc" or "policy" triggers a fetch, so a page passed with
        // its text is not loaded again. For example, type "tc" with content "" and no saved
        // locale_lang requests {domain}cms/tc/en.
        if (strContent.equals("") && (strType.equals("tc") || strType.equals("policy"))) {
            new AsyncLoading().execute();
        }
    }


    /** Loads the page's title and HTML text: {status, title, content}. */
    class AsyncLoading extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is dismissed in onPostExecute, whatever the outcome.
            globalClass.showProgressDialog(AboutUsActivity.this);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // If the request throws or has no entity, responseStr stays empty, the parse below
            // fails and null is returned.
            String responseStr = "";
            try {
                HttpClient hc = new DefaultHttpClient();
                HttpGet get = new HttpGet(prefs.getString("domain", "") + "cms/" + strType + "/"
                        + pref_locale.getString("locale_lang", "en"));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Accept", "application/json");
                HttpResponse rp = hc.execute(get);
                HttpEntity he = rp.getEntity();
                if (he != null) {
                    responseStr = EntityUtils.toString(he, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject obj = null;
            try {
                obj = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            super.onPostExecute(obj);
            globalClass.dismissProgressDialog();
            // optInt gives 0 when "status" is missing, so only an explicit 200 counts as success;
            // then "title" and the HTML "content" replace what the extras showed.
            if (obj != null && obj.optInt("status") == 200) {
                txtHead.setText(obj.optString("title"));
                txtContent.setText(Html.fromHtml(obj.optString("content")));
            } else {
                globalClass.showCustomToast(AboutUsActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this activity and returns to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
