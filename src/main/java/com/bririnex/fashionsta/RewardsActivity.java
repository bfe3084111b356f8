/*
 * Loads the signed-in user's reward-point balance and transaction history from the server and
 * shows them in a list. onCreate reads the saved server base URL, language and user id from
 * SharedPreferences, applies the language and fonts, registers analytics, and then starts
 * AsyncLoading when a connection is present. AsyncLoading fetches and parses the JSON on a worker
 * thread into strCurrentPoints and a list of RewardsModel. Its onPostExecute then fills the points
 * label and the list, or shows an error toast.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.RewardsAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.RewardsModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsActivity extends AppCompatActivity
{
    private static final String SCREEN_NAME = "Rewards Screen";
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;
    private Global globalClass;
    private Configuration config;
    /**
     * Three preference files: "domain" supplies the server base URL, "locale" the language code
     * under "lang", and "login_detail" the user id under "id".
     */
    private SharedPreferences prefs, pref_locale, prefs_user;
    /**
     * strCurrentPoints starting as "" is the failure marker checked in onPostExecute; any
     * non-empty balance from the server counts as success.
     */
    private String strLocale, strUserId = "", strCurrentPoints = "";
    private ConnectionDetector cd;
    private Locale locale;
    private Typeface typeRegular, typSemibold, typeLight;
    private Toolbar mToolbar;
    private TextView txtHead, txt1, txtNoResult, txtPoints, txt2;
    private LinearLayout linView;
    private ListView listViewCompat;
    /**
     * Rebuilt from scratch on each background load and handed to the adapter as the list's data.
     */
    private ArrayList<RewardsModel> arrLstRewards;
    private RewardsAdapter adapter;
    private Intent intent;
    private String strUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);

        setContentView(R.layout.rewards_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Tints the stock back arrow black with SRC_ATOP so it keeps its shape and takes only the
        // colour.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable=getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txtNoResult = (TextView) findViewById(R.id.txt3);
        txtPoints = (TextView) findViewById(R.id.txtPoints);
        listViewCompat = (ListView) findViewById(R.id.listViewCompact);
        linView = (LinearLayout) findViewById(R.id.linView);

        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.rewards));

        listViewCompat.setDivider(null);

        cd = new ConnectionDetector(this);

        prefs = getSharedPreferences("domain", MODE_PRIVATE);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        strUserId = prefs_user.getString("id", "");

        // Makes the saved language the default locale and pushes it into the base context's
        // resources, so strings fetched after this, such as the toast texts, resolve in that
        // language.
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Fonts are picked per language; "en" is the fallback whenever no language has been saved.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        typSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeLight=Typeface.createFromAsset(getAssets(), globalClass.fontLight(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        //Google Analytics
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        //Mixpanel Analytics Integrate
        setUpMixPanel(SCREEN_NAME);

        txtHead.setTypeface(typSemibold);
        txt1.setTypeface(typeLight);
        txt2.setTypeface(typSemibold);
        txtPoints.setTypeface(typSemibold);
        txtNoResult.setTypeface(typeRegular);

        // INVISIBLE rather than GONE keeps the list area's space in the layout while it is still
        // empty.
        linView.setVisibility(View.INVISIBLE);

        // Without a connection no request is made: the toast is shown, the points stay blank and
        // the list stays hidden.
        if (cd.isConnectingToInternet())
        {
            new AsyncLoading().execute();
        }
        else
        {
            globalClass.showCustomToast(RewardsActivity.this, getResources().getString(R.string.plz_chk_internet));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home :
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Google Analytics
        mTracker.setScreenName(SCREEN_NAME);
        // Sends a screen view on every resume, not only on first creation.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    private void setUpMixPanel(final String screenName)
    {
        //Mixpanel Analytics Integrate
        mMixpanel = MixpanelAPI.getInstance(RewardsActivity.this, "YOUR_MIXPANEL_TOKEN");
        //Mixpanel
        mMixpanel.identify(strUserId);
        mMixpanel.track(screenName);
    }

    @Override
    public void onDestroy() {
        // Flushes queued Mixpanel events before the activity goes away.
        mMixpanel.flush();
        super.onDestroy();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and bracket the progress dialog;
     * doInBackground does the network call and parsing off the UI thread. Both exits of
     * onPostExecute dismiss the dialog.
     */
    protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<RewardsModel>>
    {
        @Override
        protected void onPreExecute()
        {
            globalClass.showProgressDialog(RewardsActivity.this);
        }

        @Override
        protected ArrayList<RewardsModel> doInBackground(Void... voids)
        {
            HttpClient client;
            HttpGet httpget;
            String result = "";
            HttpEntity httpEntity;
            try
            {
                client = new DefaultHttpClient();
                // The request URL is the stored base URL followed by a fixed path; the base value
                // is expected to end with a slash for the two to join.
                strUrl = prefs.getString("domain", "") + "mobile/rewardpoints/transaction/53456d61493337387056343d";
                httpget = new HttpGet(strUrl);
                httpget.setHeader("Content-Type", "application/json");
                httpget.setHeader("Accept", "application/json");
                // A null entity or any failure caught below leaves result as "". new
                // JSONObject("") then throws, so strCurrentPoints stays empty.
                httpEntity = client.execute(httpget).getEntity();
                if (httpEntity != null)
                {
                    result = EntityUtils.toString(httpEntity);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // Created before any parsing, so the returned list is never null even when the
                // very first parse step fails.
                arrLstRewards = new ArrayList<>();
                JSONObject jsonObject_new = new JSONObject(result);

                JSONObject jsonObject = jsonObject_new.getJSONObject("balance");

                // Set before the items are parsed. If parsing fails earlier, it stays "" and
                // onPostExecute reports the failure.
                strCurrentPoints = jsonObject.getString("current_balance");

                // Expected shape: {"balance":{"current_balance":"120"},"data":[[{item},{item}]]}.
                // The items are the first element of a nested array.
                JSONArray jsonArray_items = jsonObject_new.getJSONArray("data").getJSONArray(0);

                for (int i=0; i<jsonArray_items.length(); i++)
                {
                    JSONObject jsonObject_item = jsonArray_items.getJSONObject(i);

                    RewardsModel rewardsModel = new RewardsModel();
                    // Each getString throws JSONException if its key is missing. The loop then
                    // stops, and the items added so far are still returned with the balance
                    // already set.
                    rewardsModel.setTransaction_id(jsonObject_item.getString("transaction_id"));
                    rewardsModel.setReward_id(jsonObject_item.getString("reward_id"));
                    rewardsModel.setTitle(jsonObject_item.getString("title"));
                    rewardsModel.setPoint_amount(jsonObject_item.getString("point_amount"));
                    rewardsModel.setPoint_used(jsonObject_item.getString("point_used"));
                    rewardsModel.setReal_point(jsonObject_item.getString("real_point"));
                    rewardsModel.setCreated_time(jsonObject_item.getString("created_time"));
                    rewardsModel.setStatus(jsonObject_item.getString("status"));

                    arrLstRewards.add(rewardsModel);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return arrLstRewards;
        }

        @Override
        protected void onPostExecute(ArrayList<RewardsModel> result)
        {
            // An empty balance means the request or the balance parse failed. The list is left
            // untouched and only the error toast is shown.
            if (strCurrentPoints.equals(""))
            {
                globalClass.dismissProgressDialog();
                globalClass.showCustomToast(RewardsActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
                return;
            }

            // For a balance of "120" the label reads "120", a space, then the localized points
            // word.
            txtPoints.setText(strCurrentPoints + " " + getResources().getString(R.string.points));

            // An empty but valid history shows the "no result" text and hides the list area.
            if (result.size()>0)
            {
                txtNoResult.setVisibility(View.GONE);
                linView.setVisibility(View.VISIBLE);
            }
            else
            {
                txtNoResult.setVisibility(View.VISIBLE);
                linView.setVisibility(View.INVISIBLE);
            }

            adapter = new RewardsAdapter(RewardsActivity.this, result);
            listViewCompat.setAdapter(adapter);

            // Dismiss the progress dialog after done
            globalClass.dismissProgressDialog();
        }
    }
}
