/*
 * Shows a searchable three-column grid of celebrities loaded from the server, and opens a product
 * listing for the one tapped. onCreateView applies the stored language and fonts, logs the screen,
 * and starts AsyncLoading if a connection exists; pull-to-refresh runs the same task again.
 * AsyncLoading fetches and parses the list into arrListCeleb on a background thread, and its
 * onPostExecute passes control to setCelebrity, which builds the click handler and the adapter.
 * The search box filters whichever adapter is current. The isSwipeToRefresh flag decides whether
 * the blocking progress dialog is shown and dismissed for a load.
 */
package com.bririnex.fashionsta;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.CelebsGridAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.Children_data;
import com.bririnex.fashionsta.model.ProductModel;
import com.bririnex.fashionsta.model.ProductModel1;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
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

public class CelebrityTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rvCelebsList;
    /**
     * Each load assigns a new list here, and the click handler reads a celebrity's name, id and
     * images from this list by grid position.
     */
    private ArrayList<ProductModel> arrListCeleb;
    private Typeface typeSemibold, typeRegular, typeBold;
    private TableRow tr;
    private String strCelebId = "";
    private ClickInterFace oncliClickInterface;
    private Boolean boolFromPush = false;
    private File cacheDir;
    private Dialog progressDialog;
    private float itemWidth;
    private EditText edtSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only while a pull-to-refresh load is running; it stops onPreExecute from showing the
     * dialog and onPostExecute from dismissing it, and is reset after each load.
     */
    private boolean isSwipeToRefresh = false;
    private TextView txtCancel;
    private Locale locale;
    private TableLayout mTlayout;
    private Global globalClass;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Children_data childrenModel;
    private ProductModel1 celebItem;
    private SharedPreferences prefs_user, pref, pref_locale;
    private String strUserId = "";
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "Celebrity Screen";
    private CelebsGridAdapter adapter;

    private ProductModel productitem;
    private ConnectionDetector cd;
    private GoogleAnalyticsApp appController;
    private String strLocale;
    private Children_data childrenModelSub;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.celebrity_tab_fragment2, container, false);
        // The cast requires the application object to be a GoogleAnalyticsApp; the click handler
        // later sets its is_celeb flag.
        appController = (GoogleAnalyticsApp) getActivity().getApplicationContext();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mTlayout = (TableLayout) view.findViewById(R.id.mTlayout);
        rvCelebsList = (RecyclerView) view.findViewById(R.id.rvCelebsList);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        txtCancel = (TextView) view.findViewById(R.id.txtCancel);

        swipeRefreshLayout.setOnRefreshListener(this);
        cd = new ConnectionDetector(getActivity());
        globalClass = new Global(getActivity());
        // Preferences are read once per view creation: the logged-in user id (empty when logged
        // out), the server base URL under "domain", and the language code, which defaults to "en".
        prefs_user = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");
        pref = getActivity().getSharedPreferences("domain", Context.MODE_PRIVATE);
        pref_locale = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);

        // Changes the process default locale and the activity's base resources, so strings loaded
        // afterwards use the stored language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        // Global picks a font asset path per language; these typefaces go to the search box, the
        // cancel label, the loading dialog and the adapter.
        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeBold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontBold(pref_locale.getString("lang", "en")));
        mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

//      Setting event's for the mixpanel.....
        setUpMixPanel(SCREEN_NAME);

        // getArguments() must not be null here. A "celeb_id" argument makes the first completed load
        // that finds that celebrity open its listing directly; setCelebrity then clears boolFromPush.
        if (getArguments().containsKey("celeb_id")) {
            strCelebId = getArguments().getString("celeb_id");
            boolFromPush = true;
        }



        // When offline only a toast is shown, so no list is built, adapter stays null and the
        // search watcher does nothing until a refresh succeeds.
        if (!cd.isConnectingToInternet()) {
            globalClass.showCustomToast(getActivity(), getResources().getString(R.string.plz_chk_internet));
        } else {
            new AsyncLoading().execute();
        }


        edtSearch.setTypeface(typeRegular);
        txtCancel.setTypeface(typeSemibold);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (adapter != null) {
                    // The adapter's Filter handles each keystroke; text typed before the first
                    // load finishes is ignored because adapter is still null.
                    adapter.getFilter().filter(s);
                }
                if (s.length() > 0) {
                    txtCancel.setVisibility(View.VISIBLE);
                } else {
                    txtCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with length 0, which resets the filter and
                // hides this label.
                edtSearch.setText(null);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here we send screen name to google  analytics.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setCelebrity() {

        oncliClickInterface = new ClickInterFace() {
            @Override
            public void onClickListener(int position) {
                // Sets the app-wide flag before the listing starts.
                appController.is_celeb = true;

                // The listing gets the celebrity's name as "head", its id as "Id", its icon as
                // "image" and its banner as "banner"; the other extras are fixed values, with
                // "from" set to "celeb".
                Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                intent.putExtra("head", arrListCeleb.get(position).getName());
                intent.putExtra("type", "product");
                intent.putExtra("urltype", "category_id");
                intent.putExtra("key", "");
                intent.putExtra("key_value", "");
                intent.putExtra("keyword", "");
                intent.putExtra("image", arrListCeleb.get(position).getBrand_image_url());
                intent.putExtra("insta_name", "");
                intent.putExtra("Id", arrListCeleb.get(position).getId());
                intent.putExtra("productCount", arrListCeleb.get(position).getProduct_count());
                intent.putExtra("youtube_id", "");
                intent.putExtra("banner", arrListCeleb.get(position).getImage());
                intent.putExtra("filter_key", "");
                intent.putExtra("filter_value", "");
                intent.putExtra("category", "");
                intent.putExtra("from", "celeb");
                startActivity(intent);
            }
        };

        rvCelebsList.setVisibility(View.VISIBLE);
        adapter = new CelebsGridAdapter(getActivity(), arrListCeleb, "grid", typeSemibold, oncliClickInterface);
        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        rvCelebsList.setLayoutManager(manager);
        rvCelebsList.setAdapter(adapter);
        // A linear search by id. The first match opens that listing as if it were tapped and
        // clears the flag, so later refreshes do not open it again; with no match the flag stays
        // set and the next load tries again.
        if (boolFromPush) {
            for (int i = 0; i < arrListCeleb.size(); i++) {
                if (arrListCeleb.get(i).getId().equals(strCelebId)) {
                    boolFromPush = false;
                    oncliClickInterface.onClickListener(i);
                    return;
                }
            }
        }

    }

    public void showProgressDialog() {
        // Each call makes a new dialog and keeps it in progressDialog, which onPostExecute
        // dismisses after a non-swipe load.
        progressDialog = new Dialog(getActivity());
        // No title bar
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        txtLoading.setTypeface(typeRegular);
        // Touches outside the dialog do not dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Gets the Mixpanel instance, calls identify only when a stored user id exists, and then
     * tracks the given event.
     */
    public void setUpMixPanel(String event) {
        //  Here initlise mixpanel api......
        mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
        //Here check user login or not.
        if (!strUserId.equals("")) {
            mMixpanel.identify(strUserId);
        }
        mMixpanel.track(event);

    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that comes before onCreateView has set mMixpanel; flush
        // sends the queued events.
        if (mMixpanel != null)
            mMixpanel.flush();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // When offline the spinner is stopped at once, because no load will run to stop it.
        if (!cd.isConnectingToInternet()) {
            globalClass.showCustomToast(getActivity(), getResources().getString(R.string.plz_chk_internet));
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The flag is set before execute so that onPreExecute sees it and skips the dialog.
            isSwipeToRefresh = true;
            new AsyncLoading().execute();
        }
    }

    protected class AsyncLoading extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            if (!isSwipeToRefresh)
                showProgressDialog();

        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                String strResponce = "";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    // The endpoint is the stored domain followed by "fashionsta/". Any failure
                    // while sending or reading is caught below and leaves strResponce empty.
                    HttpGet httpGet = new HttpGet(pref.getString("domain", "") + "fashionsta/");
                    httpGet.setHeader("Content-Type", "application/json");
                    httpGet.setHeader("Accept", "application/json");
                    HttpResponse response = httpclient.execute(httpGet);
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        // writing response to log
                        strResponce = EntityUtils.toString(entity);
                        Log.e("Response", strResponce);
                    }
                } catch (Exception e) {
                    // writing exception to log
                    e.printStackTrace();
                }

                // The field gets a fresh list on the background thread, and onPostExecute reads it
                // afterwards; clear has no effect on a new list.
                arrListCeleb = new ArrayList<>();
                arrListCeleb.clear();
                // Expects an array whose first element holds a "data" array, e.g.
                // [{"data":[{"fashionsta_id":"7","fashionsta_name":"A"}]}]. An empty or malformed
                // response throws JSONException here, which is caught, so arrListCeleb stays empty
                // and the grid shows nothing.
                JSONArray jsonArray = new JSONArray(strResponce);
                JSONObject jsonobject = jsonArray.getJSONObject(0);

                JSONArray jsonArrayData = jsonobject.getJSONArray("data");
                ArrayList<Children_data> arrListChildrenData = new ArrayList<>();


                for (int i = 0; i < jsonArrayData.length(); i++) {
                    productitem = new ProductModel();
                    JSONObject childObj = jsonArrayData.getJSONObject(i);

                    // isNull is true both for an absent key and for JSON null, so either case
                    // becomes an empty string rather than an exception.
                    productitem.setId(childObj.isNull("fashionsta_id") ? "" : childObj.getString("fashionsta_id"));
                    productitem.setName(childObj.isNull("fashionsta_name") ? "" : childObj.getString("fashionsta_name"));
                    productitem.setImage(childObj.isNull("fashionsta_banner") ? "" : childObj.getString("fashionsta_banner"));
                    productitem.setBrand_image_url(childObj.isNull("fashionsta_icon") ? "" : childObj.getString("fashionsta_icon"));
                    // If a later element fails to parse, the items added before it remain in the
                    // list.
                    arrListCeleb.add(productitem);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                setCelebrity();
                // The spinner is stopped 500 ms later rather than at once.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
                // Dismissed only for non-swipe loads, matching the check in onPreExecute.
                if (!isSwipeToRefresh) {
                    progressDialog.dismiss();
                }
                isSwipeToRefresh = false;
            } catch (Exception ea) {
                ea.printStackTrace();
            }
        }
    }
}
