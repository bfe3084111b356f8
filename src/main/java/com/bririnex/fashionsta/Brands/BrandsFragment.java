/*
 * Fetches the child categories of one server category and shows them as a three-column grid, or a
 * no-result label when none come back. onCreate applies the saved language and sets up analytics.
 * onCreateView calls init, which binds the views and, if online, starts an AsyncCategories
 * download. The task downloads JSON off the main thread, parsingArray fills the shared arrayList
 * field, and onPostExecute builds a fresh BrandListAdapter from it. Swipe-to-refresh reruns the
 * same task, and isSwipeToRefresh suppresses the loading dialog for that run.
 */
package com.bririnex.fashionsta.Brands;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bririnex.fashionsta.Brands.Adapter.BrandListAdapter;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the brands.
 */
public class BrandsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Global globalClass;
    private Dialog progressDialog;
    private RecyclerView rcyBrands;
    private Activity mActivity;
    private TextView txtNoResult;
    private ProductModel productitem;
    /**
     * Recreated at the start of each download and filled by parsingArray; this same list object is
     * returned from doInBackground and handed to the adapter.
     */
    private ArrayList<BaseModel> arrayList;
    private ConnectionDetector cd;
    private String strMainCategory_Id = "";
    private SharedPreferences pref, pref_locale, prefs_user;
    private Locale locale;
    private Typeface typeSemibold;
    private String strLocale;
    private Configuration config;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true only by onRefresh and reset at the end of every onPostExecute, so any later run
     * that does not come from a swipe shows the dialog again.
     */
    private boolean isSwipeToRefresh = false;
    private String strUserId = "";
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "Category Screen";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setHasOptionsMenu(true);
        globalClass = new Global(mActivity);
        progressDialog = new ProgressDialog(mActivity);
        prefs_user = mActivity.getSharedPreferences("login_detail", Activity.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");
        //Language Shared Prefs
        pref_locale = getActivity().getSharedPreferences("locale", Activity.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        // Applies the stored language ("en" when unset) to the default locale and the activity's
        // base resources, so strings loaded afterwards use it.
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        typeSemibold = Typeface.createFromAsset(mActivity.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));

        //get the tracker object
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) mActivity.getApplication();
        // Kept so that onResume can send a screen hit on every resume.
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // Must run after strUserId is read above, because setUpMixPanel uses it to identify the
        // user.
        setUpMixPanel(SCREEN_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brands_fragment, container, false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
    }

    private void init(View view) {
        globalClass = new Global(mActivity);
        rcyBrands = (RecyclerView) view.findViewById(R.id.rcyBrands);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Holds the base URL that doInBackground prepends; pref is assigned only here, so the task
        // needs init to have run first.
        pref = mActivity.getSharedPreferences("domain", Activity.MODE_PRIVATE);
        pref_locale = mActivity.getSharedPreferences("locale", Activity.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        arrayList = new ArrayList<>();
        cd = new ConnectionDetector(mActivity);

        txtNoResult.setTypeface(typeSemibold);

        swipeRefreshLayout.setOnRefreshListener(this);


        // When offline, only a toast appears and no request is made; the list stays empty until
        // the user swipes to refresh.
        if (!cd.isConnectingToInternet()) {
            globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
        } else {
            new AsyncCategories().execute();
        }
    }

    //ASyncTask to get categories data
    protected class AsyncCategories extends AsyncTask<Void, Void, ArrayList<BaseModel>> {

        @Override
        protected void onPreExecute() {
            // A swipe already shows its own spinner, so the dialog is shown only for runs not
            // started by a swipe.
            if (!isSwipeToRefresh)
                showProgressDialog();
        }

        @Override
        protected ArrayList<BaseModel> doInBackground(Void... params) {

            try {
                // Starting from a new list keeps a refresh from appending a second copy of the
                // earlier results.
                arrayList = new ArrayList<>();
                String str = "";
                HttpResponse response;
                String URL = pref.getString("domain", "") + "category/159";
                try {
                    //defaultHttpClient
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(URL);
                    httpGet.setHeader("Content-Type", "application/json");
                    httpGet.setHeader("Accept", "application/json");
                    response = httpClient.execute(httpGet);

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        str = EntityUtils.toString(resEntity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                JSONObject jsonObject = new JSONObject(str);

                // The return value is ignored because parsingArray appends to arrayList directly.
                parsingArray(jsonObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<BaseModel> result) {

            // The swipe spinner is cleared half a second after the results arrive, using the
            // view's message queue; this also runs after loads that were not started by a swipe.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);

            try {
                // result is the arrayList field, which is assigned in init and again in
                // doInBackground before it is returned.
                if (result.size() > 0) {
                    txtNoResult.setVisibility(View.GONE);
                    rcyBrands.setVisibility(View.VISIBLE);
                    // A new three-column vertical grid and a new adapter are built on every load,
                    // replacing the previous ones.
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false);
                    rcyBrands.setLayoutManager(mLayoutManager);
                    BrandListAdapter brandListAdapter = new BrandListAdapter(mActivity, result);
                    rcyBrands.setAdapter(brandListAdapter);
                } else {
                    txtNoResult.setVisibility(View.VISIBLE);
                    rcyBrands.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is dismissed only on runs that showed it; the flag is cleared afterwards
            // so that the next run decides again.
            if (!isSwipeToRefresh)
                progressDialog.dismiss();

            isSwipeToRefresh = false;
        }
    }

    //To show progress dialog
    public void showProgressDialog() {
        // Replaces the dialog created in onCreate with a new custom one on every call, so the
        // dismiss in onPostExecute acts on the most recent dialog.
        progressDialog = new Dialog(mActivity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        // The transparent window background leaves only the loading_dialog layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        txtLoading.setTypeface(globalClass.getFonts(mActivity, pref_locale.getString("lang", "en"), Typeface.BOLD));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    //Parsing Json array
    public ArrayList<BaseModel> parsingArray(JSONObject jsonObject) {

        try {
            // If the top-level "children_data" array is missing, the outer catch only logs the
            // error and the list stays as it was.
            JSONArray jsonArray = jsonObject.getJSONArray("children_data");
            BaseModel[] baseArrayModels = new BaseModel[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each item has its own try block, so a brand that lacks a field such as "image"
                // or "brand_image_url" is skipped while the others are still added.
                try {
                    JSONObject jsonOSObject = jsonArray.getJSONObject(i);
                    BaseModel item = new BaseModel();
                    item.setName(jsonOSObject.getString("name").trim());
                    // The id and parent_id are read as JSON integers and stored as strings.
                    item.setId(String.valueOf(jsonOSObject.getInt("id")));
                    item.setChild_id("");
                    item.setParent_id(String.valueOf(jsonOSObject.getInt("parent_id")));
                    // A brand with sub-brands opens their A-Z list (BrandListAdapter), which reads
                    // them from this brand's own JSON.
                    item.setType(jsonOSObject.getJSONArray("children_data").length() > 0 ? jsonOSObject.toString() : "");
                    item.setThumbnail(jsonOSObject.getString("image"));
                    item.setPlaceHolder(jsonOSObject.getString("brand_image_url"));
                    arrayList.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override
    public void onRefresh() {
        // When offline no task runs that would stop the spinner, so the spinner is stopped here
        // directly.
        if (!cd.isConnectingToInternet()) {
            globalClass.showCustomToast(mActivity, mActivity.getResources().getString(R.string.plz_chk_internet));
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The flag has to be set before execute, because onPreExecute reads it to decide
            // whether to show the dialog.
            isSwipeToRefresh = true;
            new AsyncCategories().execute();
        }
    }

    private void setUpMixPanel(String screenName) {
        try {
            mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
            // A user with no stored id is tracked without identify being called.
            if (!strUserId.equals("")) {
                mMixpanel.identify(strUserId);
            }
            mMixpanel.track(screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
