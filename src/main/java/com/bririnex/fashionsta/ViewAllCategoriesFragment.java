/*
 * Shows an alphabetically indexed list of categories, either parsed from a JSON string passed in
 * the fragment arguments or fetched over HTTP when the "urltype" argument is "none". onCreate
 * reads the arguments, applies the saved language to the default locale and resources, and starts
 * analytics, and then onCreateView picks the data source. Both paths go through parsingArray,
 * which fills arrayList and the sorted catList, and then through AsyncCategories.onPostExecute,
 * which inserts letter headers, binds AlphaListAdapter and closes the loading dialog. The side
 * index state it fills (sideIndexX/Y, dealList, userVector) belongs to CustomListIndex.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.AlphaListAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.CustomListIndex;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.bririnex.fashionsta.model.ClassifiedCategory;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllCategoriesFragment extends CustomListIndex{
    private Global globalClass;
    private ConnectionDetector cd;
    private Locale locale;
    /**
     * prefs_user holds the login id, pref_locale the "lang" code, and pref the "domain" base URL
     * that the network fetch puts in front of its path.
     */
    private SharedPreferences prefs_user, pref_locale, pref;
    /**
     * strCategory is the "urltype" argument, where "none" selects the network fetch; otherwise
     * straraylist is the JSON text parsed in its place.
     */
    private String strLocale, strCategory, straraylist;
    private Typeface typeRegular;
    protected ProgressDialog pd;
    private String strUserId = "";
    private BaseModel model;
    private String strMainCategory_Id = "";
    private Activity mActivity;
    private Configuration config;
    /**
     * Category entries kept in sorted order by parsingArray; onPostExecute hands them to
     * userVector and builds the indexed list from them.
     */
    private Vector<ClassifiedCategory> catList;
    private AlphaListAdapter adap;
    /**
     * Parsed BaseModel rows. parsingArray appends to this list, so each load starts from a new
     * one, which onCreateView and doInBackground both create.
     */
    private ArrayList<BaseModel> arrayList;
    private Dialog progressDialog;
    /**
     * Set only on the network path, so onDestroy cancels only a fetch that this fragment started.
     */
    private AsyncCategories asyncCategories;
    protected ProductModel[] featuredList, latestList;
    protected BaseModel[] array;
    private ListView actualListView1;
    private LinearLayout sideIndex;
    private MixpanelAPI mMixpanel;
    private static final String SCREEN_NAME = "Brands Screen";
    private Tracker mTracker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setHasOptionsMenu(true);
        globalClass = new Global(mActivity);
        // getArguments() must be non-null and carry these keys; strCategory is later used with
        // equals, so a missing "urltype" throws in onCreateView.
        strMainCategory_Id = getArguments().getString("strMainCatId");
        strCategory = getArguments().getString("urltype");
        straraylist = getArguments().getString("arraylist");
        pd = new ProgressDialog(mActivity);
        prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");
        pref_locale = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The language code defaults to "en"; setting the default locale and updating the base
        // context configuration makes resource strings load in that language.
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());
        // Global.fontNormal picks the font asset for the language; the same asset becomes the
        // process-wide default font and typeRegular, which the loading dialog text uses.
        FontsOverride.setDefaultFont(getActivity(), "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) mActivity.getApplication();
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Runs after strUserId is read so that Mixpanel can identify a signed-in user before it
        // tracks the screen.
        setUpMixPanel(SCREEN_NAME);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview, container, false);
        // Must be read before AsyncCategories runs, because doInBackground builds its request URL
        // from this preference.
        pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
        selectedIndex = (TextView) v.findViewById(R.id.selectedIndex);
        sideIndex = (LinearLayout) v.findViewById(R.id.sideIndex);
        // Reapplies the saved language, as onCreate does, before any strings are loaded for this
        // view.
        pref_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());
        actualListView1 = (ListView) v.findViewById(R.id.categoriesLV);
        arrayList = new ArrayList<>();
        cd = new ConnectionDetector(mActivity);
        // With no connection nothing is loaded: the list stays empty and only a toast is shown.
        if (!cd.isConnectingToInternet()) {
            globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
        } else {
            // Any value other than "none" means the caller already supplied the category JSON in
            // the "arraylist" argument, so no request is made.
            if (!strCategory.equals("none")) {
                try {
                    // A JSONException from this argument text skips both the dialog and the
                    // binding, which leaves the list empty.
                    JSONObject json = new JSONObject(straraylist);
                    parsingArray(json);
                    // Bound as after a load, which also closes the dialog it expects.
                    showProgressDialog();
                    new AsyncCategories().onPostExecute(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                (asyncCategories = new AsyncCategories()).execute();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view hit goes to Google Analytics each time the fragment resumes, not only when
        // it is created.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Reads the "children_data" array and builds, for each element, a BaseModel and a
     * ClassifiedCategory with the same trimmed name, id and parent id. The BaseModel is appended
     * to arrayList and also stored in array at the same index. An element that throws
     * JSONException is logged and skipped, which leaves a null in array at its index. A missing
     * "children_data" leaves array and catList as they were. Returns the arrayList field itself,
     * not a copy.
     */
    public ArrayList<BaseModel> parsingArray(JSONObject obj1) {
        try {
            JSONArray arr = obj1.getJSONArray("children_data");
            array = new BaseModel[arr.length()];
            catList = new Vector<ClassifiedCategory>();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject json = arr.getJSONObject(i);
                    model = new BaseModel();
                    model.setName(json.getString("name").trim());
                    model.setId(String.valueOf(json.getInt("id")));
                    model.setChild_id("");
                    model.setParent_id(String.valueOf(json.getInt("parent_id")));
                    model.setType("");
                    ClassifiedCategory cat = new ClassifiedCategory();
                    cat.setName(json.getString("name").trim());
                    cat.setId(String.valueOf(json.getInt("id")));
                    cat.setChildId("");
                    cat.setParentId(String.valueOf(json.getInt("parent_id")));
                    cat.setType("");
                    array[i] = model;
                    arrayList.add(model);
                    catList.add(cat);
                    // Sorting inside the loop keeps catList in the natural order of
                    // ClassifiedCategory after every add; the end result matches a single sort
                    // after the loop.
                    Collections.sort(catList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return arrayList;
    }

    public void onWindowFocusChanged() {
        getDisplayListOnChange();
    }
    /**
     * Expects books already sorted by name. Whenever the first letter changes (compared ignoring
     * case), it inserts a header entry whose name is that letter in upper case and whose other six
     * fields are empty, and it appends to dealList the source index where that letter starts. For
     * example, Amber, Ash, Beige gives A, Amber, Ash, B, Beige and adds 0 and 2 to dealList, which
     * is never cleared here. An empty name makes substring throw, and onPostExecute's catch
     * absorbs it.
     */
    private Vector<ClassifiedCategory> getIndexedBooks(Vector<ClassifiedCategory> books) {
        Vector<ClassifiedCategory> listIndexBooks = new Vector<ClassifiedCategory>();
        String previousLetter = null;
        final int size = books.size();
        for (int i = 0; i < size; i++) {
            ClassifiedCategory book = books.elementAt(i);
            String title = book.getName();
            String curLetter = title.substring(0, 1).toLowerCase();
                if(!curLetter.equalsIgnoreCase(previousLetter)) {
                // add pseudo book to represent the current letter
                listIndexBooks.add(new ClassifiedCategory(curLetter.toUpperCase(), "", "", "", "", "", ""));
                // record the position in the source list where the new letter starts
                dealList.add(Integer.valueOf(i));
                previousLetter = curLetter;
            }
            listIndexBooks.add(book);
        }
        return listIndexBooks;
    }
    /**
     * Dismissed by AsyncCategories.onPostExecute, or in onDestroy when the screen goes first.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        TextView pleaseWait = (TextView) progressDialog.findViewById(R.id.txtLoading);
        // typeRegular must already be set, which onCreate does before any call here.
        pleaseWait.setTypeface(typeRegular);
        // Tapping outside does not close the dialog, but the back key still can, because the
        // dialog stays cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
    }
    private void setUpMixPanel(String screenName) {
        try {
            // Any exception from getting the instance, identifying or tracking is printed and
            // otherwise ignored, so analytics cannot stop the fragment from being created.
            mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
            // Identifies the user only when a login id was stored under "id" in "login_detail".
            if (!strUserId.equals("")) {
                mMixpanel.identify(strUserId);
            }
            mMixpanel.track(screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        if (mMixpanel != null) {
            // Sends any queued Mixpanel events before the fragment goes away.
            mMixpanel.flush();
        }
        // A load still running ends with the screen, and its dialog with it.
        if (asyncCategories != null) {
            // cancel(true) interrupts doInBackground, and AsyncTask then skips onPostExecute, so
            // the list is never bound into a destroyed view.
            asyncCategories.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Requests garbage collection after teardown on every device model except the one named
        // here.
        if (!Build.MODEL.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
    }
    public void onBackPressed() {
    }
    /**
     * GESTURE LISTENER
     */
    private class ListIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ){
            // Scroll distances are the previous position minus the current one, so subtracting
            // them moves sideIndexX/Y along with the finger. For example, sideIndexY 100 and
            // distanceY -20 (a drag down of 20 px) gives 120. displayListItem from CustomListIndex
            // moves the list only while both coordinates stay non-negative.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll( e1, e2, distanceX, distanceY );
        }
    }
    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * onCreateView also calls onPostExecute directly, after parsing the argument JSON.
     */
    protected class AsyncCategories extends AsyncTask<Void, Void, ArrayList<BaseModel>> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }
        @Override
        protected ArrayList<BaseModel> doInBackground(Void... arg0) {
            try {
                String response = "";
                arrayList = new ArrayList<>();
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The URL is the stored "domain" preference followed by "category/" and a
                    // fixed id; the headers ask the server for JSON.
                    HttpGet request = new HttpGet(pref.getString("domain", "") + "category/" + 159);
                    request.setHeader("Content-Type", "application/json");
                    request.setHeader("Accept", "application/json");
                    HttpResponse httpResponse = httpClient.execute(request);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        response = EntityUtils.toString(httpEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject obj = new JSONObject(response);
                parsingArray(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // arrayList and catList are written here off the main thread and read in
            // onPostExecute, which AsyncTask runs only after this method returns.
            return arrayList;
        }
        @Override
        protected void onPostExecute(final ArrayList<BaseModel> posts) {
            try {
                // Hands the sorted categories to CustomListIndex's userVector. If no parse has
                // ever succeeded, catList is null and getIndexedBooks throws inside the next try.
                userVector = catList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Vector<ClassifiedCategory> indexList = getIndexedBooks(userVector);
                // Header rows are counted too: three categories under two letters give 5.
                totalListSize = indexList.size();
                // Re-sorts by upper-cased name. A header such as "A" sorts before "AMBER" because
                // a string sorts before any longer string that starts with it, and the sort is
                // stable, so each header stays at the head of its group.
                Collections.sort(indexList, new Comparator<ClassifiedCategory>() {
                    @Override
                    public int compare(ClassifiedCategory item1, ClassifiedCategory item2) {
                        String name1 = String.valueOf(item1.getName()).toUpperCase();
                        String name2 = String.valueOf(item2.getName()).toUpperCase();
                        return name1.compareTo(name2);
                    }
                });
                adap = new AlphaListAdapter(getActivity(), indexList);
                actualListView1.setAdapter(adap);
                actualListView1.setDivider(null);
                sideIndex.setOnClickListener(onClicked);
                // getHeight reports the laid-out height, which stays 0 until the first layout pass
                // of the side index.
                sideIndexHeight = sideIndex.getHeight();
                // The detector passes scroll gestures to ListIndexGestureListener; it is created
                // only here, once data is bound.
                mGestureDetector = new GestureDetector(getActivity(), new ListIndexGestureListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed outside the try so the dialog closes even when binding throws; both paths
            // have run showProgressDialog before reaching this point.
            progressDialog.dismiss();
            actualListView1.setFocusable(true);
        }
    }
}
