/*
 * Shows the shopping cart as a list with quantity steppers, remove and move-to-wishlist actions,
 * and a price summary, and starts checkout. A logged-in customer's cart (non-empty strUserId) is
 * fetched from the server by AsyncLoading, which also rewrites the local cart table; a guest's
 * cart is read from that local table by AsyncLoadingDB through getAllProducts. Row edits in
 * MyAdapter write the local table first, then either send one AsyncTaskPostDelete request, steered
 * by the shared strWsType, strUrl and id fields, or reload locally. Each load replaces arrList,
 * builds a new adapter, restores the saved scroll position and redraws the summary. Place Order
 * sends a guest to login first; a customer gets a stock check, then SummaryActivity.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the pull-to-refresh callback; onCreateView registers this fragment as the swipe
 * layout's listener, which routes swipes to onRefresh.
 */
public class MyCartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView actualListView;
    private ConnectionDetector cd;
    private Global globalClass;
    private AlertDialog.Builder alertbuilder;
    private Helper helper;
    private Activity mActivity;
    /**
     * Current cart lines shown by the adapter. Loaders and AsyncTaskPostDelete assign a new list
     * rather than clearing this one, so an adapter built earlier keeps showing its old list until
     * a new MyAdapter is set.
     */
    private ArrayList<ProductModel> arrList = new ArrayList<>();
    private Dialog progressDialog;
    private Configuration config;
    private Locale locale;
    private SharedPreferences pref_locale, prefs, prefs_user, pref_tv;
    private Typeface typeRegular, typeSemibold;
    private TextView txtSubTotalNote, txtSubTotal, txtShipping, txtShippingNote, txtTotal, txtTotalNote, txtnoresult, txtTaxNote, txtTax;
    /**
     * strWsType picks the request AsyncTaskPostDelete builds and how its result is handled:
     * update, delete, wishlist or multiple. strUrl, strProductId, strItemId, strQuantities and
     * strFashionstaId are the request's other inputs, so a caller sets all it needs before
     * execute().
     */
    private String strUserId = "", strProductId = "", strUrl = "", strWsType = "",strQuantities = "",strFashionstaId = "";
    /**
     * Holds the new quantity for an "update" request, set by a +/- click and read by the request.
     */
    private int quantity;
    private Button btnPlaceOrder;
    private Cursor c;
    private LinearLayout linPrice,linTax;
    private RelativeLayout relCart;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced with a new instance after every load, because each load produces a new arrList
     * object.
     */
    private MyAdapter adapter;
    /**
     * Set by onRefresh so AsyncLoading skips the modal progress dialog while the swipe spinner is
     * showing; AsyncLoading.onPostExecute and dismissDialog set it back to false.
     */
    private boolean isSwipeToRefresh = false;
    private String strItemId = "";
    /**
     * isNavigateToLogin is set when a guest taps Place Order and is sent to LoginActivity; the
     * next AsyncLoading completion calls placeOrderAction again and clears it.
     */
    boolean boolFirstTime = true, isNavigateToLogin = false;
    /**
     * Saved scroll state: index of the first visible row and its top offset in pixels, captured by
     * getCurrentListPosition before an edit and passed to setSelectionFromTop once the list is
     * rebuilt. onRefresh resets both to 0.
     */
    int listposition = 0, listPositionTop = 0;
    /**
     * is_showing lets showProgressDialog create only one loading dialog at a time. is_loading is
     * true while an AsyncLoading runs and stops onCreateView and onResume from starting a second
     * one.
     */
    private boolean is_showing = false, is_loading = false;
    /**
     * Totals from the server for a customer's cart, set from the reply's totals object by
     * AsyncLoading and by update and delete replies. For a customer setTotalAmt shows all four as
     * they are; for a guest it shows only dblTax and dblShipping, and computes subtotal and total
     * from the local lines.
     */
    private Double dblSubTotal = 0.0, dblTax = 0.0, dblShipping = 0.0, dblTotal = 0.0;
    private MixpanelAPI mMixpanel;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Tracker mTracker;
    private String strLocale;
    private static final String SCREEN_NAME = "Cart Screen";

    /**
     * Reads the customer id (empty for a guest) and the saved language, applies that language to
     * the default locale and to the base context's resources before any strings are loaded, loads
     * the two fonts for it, and records a screen view with Google Analytics and Mixpanel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
        cd = new ConnectionDetector(mActivity);
        globalClass = new Global(mActivity);
        helper = new Helper(mActivity);
        prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");
        pref_tv=getActivity().getSharedPreferences("tv_type",Context.MODE_PRIVATE);
        pref_locale=getActivity().getSharedPreferences("locale",Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        globalClass=new Global(getActivity());
        locale  = new Locale(strLocale);
        // Locale.setDefault together with updateConfiguration makes resource strings follow the
        // saved language; 'en' is used when none was saved.
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        // Global picks the font asset for the language, so Arabic and other languages can use
        // different font files.
        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular=Typeface.createFromAsset(mActivity.getAssets(),globalClass.fontNormal(pref_locale.getString("lang", "en")));

        //google analytics
        mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        /** Set up Mix panel **/
        setUpMixPanel(SCREEN_NAME);
    }

    /**
     * Binds the views, sets fonts and starts the first load: from the server for a customer,
     * unless one is already running, or from the local table for a guest. Without a connection
     * neither loader runs and only a toast is shown, so the list stays empty until a refresh or a
     * resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_activityone, container,
                false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        relCart = (RelativeLayout) v.findViewById(R.id.relCart);
        relCart.setVisibility(View.GONE);
        actualListView = (ListView) v.findViewById(R.id.listView1);
        linPrice= (LinearLayout) v.findViewById(R.id.linPrice);
        btnPlaceOrder= (Button) v.findViewById(R.id.btnPlaceOrder);
        btnPlaceOrder.setVisibility(View.VISIBLE);
        txtnoresult=(TextView)v.findViewById(R.id.txtNoResult);
        txtShippingNote= (TextView) v.findViewById(R.id.txtShippingNote);
        txtShipping= (TextView) v.findViewById(R.id.txtShipping);
        txtSubTotalNote= (TextView) v.findViewById(R.id.txtSubTotalNote);
        txtSubTotal= (TextView) v.findViewById(R.id.txtSubTotal);
        txtTaxNote= (TextView) v.findViewById(R.id.txtTaxNote);
        txtTax= (TextView) v.findViewById(R.id.txtTax);
        txtTotalNote= (TextView) v.findViewById(R.id.txtTotalNote);
        txtTotal= (TextView) v.findViewById(R.id.txtTotal);
        linTax= (LinearLayout) v.findViewById(R.id.linTax);
        txtTaxNote.setTypeface(typeRegular);
        txtShippingNote.setTypeface(typeRegular);
        txtSubTotalNote.setTypeface(typeRegular);
        txtTotalNote.setTypeface(typeRegular);
        txtSubTotal.setTypeface(typeSemibold);
        txtShipping.setTypeface(typeSemibold);
        txtTotal.setTypeface(typeSemibold);
        txtTax.setTypeface(typeSemibold);
        btnPlaceOrder.setTypeface(typeSemibold);
        txtnoresult.setTypeface(typeRegular);
        actualListView.setDivider(null);
        swipeRefreshLayout.setOnRefreshListener(this);
        alertbuilder = new AlertDialog.Builder(mActivity);
        prefs = mActivity.getSharedPreferences("domain",Context.MODE_PRIVATE);
        prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");
        txtnoresult.setText(getResources().getString(R.string.cart_empty));
        // A non-empty id means a logged-in customer; that decides server load versus local load
        // here and in every later edit.
        if(cd.isConnectingToInternet())
        {
            if(!strUserId.equals(""))
            {
                if(!is_loading)
                    new AsyncLoading().execute();
            }
            else
                new AsyncLoadingDB().execute();
        }else{
            globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
        }

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first child sits exactly at the list's
                // top padding, so a downward swipe in a scrolled list scrolls it instead of
                // refreshing. An empty list has no child and counts as topY 0, so refresh stays
                // available.
                View firstVisibleItemView = actualListView.getChildAt(0);
                int topY = firstVisibleItemView == null ? 0 : firstVisibleItemView.getTop() - actualListView.getPaddingTop();
                if (topY == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrderAction();
            }
        });
        return v;
    }

    /**
     * Configures the shared Universal Image Loader singleton with disk and memory caching, exact
     * scaling, a 300 ms fade-in, a weak-reference memory cache and a disk cache of 100 * 1024 *
     * 1024 bytes (100 MB). options is a separate per-display set that also clears the image view
     * before loading.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions =
                new DisplayImageOptions.Builder()
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();


        imageLoader.init(config);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Checkout entry point. A guest is sent to LoginActivity with type 'cart' and
     * isNavigateToLogin set, so the cart reload after login calls this method again. A customer
     * with at least one line gets the saleable lines joined into comma-separated lists and an
     * AsyncTaskPostCartItemStock started; an empty cart only shows a toast.
     */
    protected void placeOrderAction() {
        if(cd.isConnectingToInternet()){
            if(!strUserId.equals("")){
                strQuantities = "";
                strProductId = "";
                strItemId = "";
                if(arrList.size()>0){
                    for(int i=0;i<arrList.size();i++){
                        // Only lines whose is_saleable is exactly "1" are joined; null or "0"
                        // lines are left out. Example: lines (id 10, qty 2, saleable) and (id 11,
                        // qty 1, not saleable) build strProductId "10," and strQuantities "2,".
                        if(arrList.get(i).getIs_saleable()!=null && arrList.get(i).getIs_saleable().equals("1")){
                            strProductId += arrList.get(i).getEntity_id()+",";
                            strItemId += arrList.get(i).getItem_Id()+",";
                            strQuantities += arrList.get(i).getQuantity()+",";
                        }
                    }
                    strProductId = removeLastCharacter(strProductId);
                    strItemId = removeLastCharacter(strItemId);
                    strQuantities = removeLastCharacter(strQuantities);
                    strWsType ="multiple";
                    strUrl=prefs.getString("domain", "checkItemStock");
                    new AsyncTaskPostCartItemStock().execute();
                }else
                    globalClass.showCustomToast(mActivity, getResources().getString(R.string.add_products));
            }else{
                isNavigateToLogin = true;
                Intent i = new Intent(mActivity,LoginActivity.class);
                i.putExtra("type", "cart");
                startActivity(i);
            }
        }
        else
            globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
    }

    public String removeLastCharacter(String str) {
        String result = null;
        if(str.length() > 0 && str.charAt(str.length() - 1)=='x') {
            result = str.substring(0, str.length() - 1);
        }else{
            result = str;
        }
        return result;
    }

    /**
     * Fills the price summary. The local total is the sum of final price times quantity over
     * arrList; lines at 2.500 x 2 and 1.000 x 1 give 6.0. Only a guest sees that figure; a
     * customer sees the server's dblSubTotal and dblTotal. The count in 'Subtotal (n)' is the
     * number of lines, not the sum of quantities. Prices are formatted by Global for the saved
     * country, with the code_kwt string as the default.
     */
    private void setTotalAmt() {
        double total = 0;
        for(int i=0;i<arrList.size();i++){
            // Final prices are stored as strings; one that isn't a number makes Double.parseDouble
            // throw NumberFormatException out of this method.
            total += Double.parseDouble(arrList.get(i).getFinal_price_with_tax())*arrList.get(i).getQuantity();
        }
        if(!strUserId.equals("")){
            txtSubTotalNote.setText("Subtotal ("+String.valueOf(arrList.size())+")");
            txtSubTotal.setText(globalClass.priceFormatting(String.valueOf(dblSubTotal),pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
            // Tax of zero or less shows 'Free' and hides the whole tax row; shipping of zero or
            // less shows 'Free' but its row stays visible.
            if(dblTax>0.0){
                linTax.setVisibility(View.VISIBLE);
                txtTax.setText(globalClass.priceFormatting(String.valueOf(dblTax),pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
            }else {
                txtTax.setText("Free");
                linTax.setVisibility(View.GONE);

            }
            if(dblShipping>0.0){
                txtShipping.setText(globalClass.priceFormatting(String.valueOf(dblShipping),pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
            }else {
                txtShipping.setText("Free");
            }
            txtTotal.setText(globalClass.priceFormatting(String.valueOf(dblTotal),pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
        }else{
            txtSubTotalNote.setText("Subtotal ("+String.valueOf(arrList.size())+")");
            txtSubTotal.setText(globalClass.priceFormatting(String.valueOf(total), pref_locale.getString("country", getResources().getString(R.string.code_kwt))));
            if(dblTax>0.0){
                linTax.setVisibility(View.VISIBLE);
                txtTax.setText(globalClass.priceFormatting(String.valueOf(dblTax),pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
            }else {
                linTax.setVisibility(View.GONE);
                txtTax.setText("Free");
            }
            if(dblShipping>0.0){
                txtShipping.setText(globalClass.priceFormatting(String.valueOf(dblShipping), pref_locale.getString("country", getResources().getString(R.string.code_kwt))));
            }else {
                txtShipping.setText("Free");
            }
            txtTotal.setText(globalClass.priceFormatting(String.valueOf(total),pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
        }
    }

    /**
     * Closes the loading dialog unless the current load came from a swipe, which shows the refresh
     * spinner instead, then clears the swipe flag in either case.
     */
    public void dismissDialog() {
        if (!isSwipeToRefresh) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                is_showing = false;
            }
        }
        isSwipeToRefresh = false;
    }

    /**
     * Rebuilds arrList from the local cart table via Helper.getCartProducts, reading columns by
     * position 0 to 9: id, name, short description, regular and final price, saleable flag, image,
     * quantity, sku and fashionsta id. Every line is marked selected. It is called from
     * AsyncLoadingDB's background thread.
     */
    public void getAllProducts() {
        // A new list object is assigned, so the list held by the adapter on screen isn't modified
        // from the background thread.
        arrList = new ArrayList<ProductModel>();
        helper=new Helper(getActivity().getBaseContext());
        c=helper.getCartProducts();
        c.moveToFirst();
        // moveToFirst returns false for an empty cursor, so the do-while body runs only when there
        // is at least one row and an empty table leaves arrList empty.
        if(c.moveToFirst())
        {
            do
            {
                ProductModel data = new ProductModel();
                data.setEntity_id(c.getString(0));
                data.setName(c.getString(1));
                data.setShortDescription(c.getString(2));
                data.setRegular_price_with_tax(c.getString(3));
                data.setFinal_price_with_tax(c.getString(4));
                data.setIs_saleable(c.getString(5));
                data.setImage(c.getString(6));
                data.setQuantity(c.getInt(7));
                data.setSelected(true);
                data.setSku(c.getString(8));
                data.setFashionstaId(c.getString(9));
                arrList.add(data);
            }while (c.moveToNext());
        }
    }

    /**
     * Reloads the local cart and, when it has no lines, opens NavigationDrawerActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing instance of it.
     */
    public void onResumeOne() {
        super.onResume();
        getAllProducts();
        if (arrList.size() == 0) {
            Intent i = new Intent(getActivity(), NavigationDrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Re-reads the customer id, which a login may have just set, and reloads the cart only when
     * the 'from' preference says the user is returning from login or the gateway.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");
        SharedPreferences pref = getActivity().getSharedPreferences("from", Context.MODE_PRIVATE);
        if (pref.getString("from", "none").equals("login") || pref.getString("from", "none").equals("gateway")) {
            SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("from", Context.MODE_PRIVATE).edit();
            // The flag is cleared before loading so a later resume doesn't reload again; commit
            // writes synchronously.
            prefsEditor.clear();
            prefsEditor.commit();
            if (cd.isConnectingToInternet()) {
                if(!strUserId.equals("")) {
                    if(!is_loading)
                        new AsyncLoading().execute();
                }
                else
                    new AsyncLoadingDB().execute();
            } else {
                globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
            }
        }
    }

    /**
     * Sends a 'Removed From Cart' Mixpanel event whose properties Global builds from the product,
     * size, price, discount, quantity, buy-now flag, cart count, timer and currency passed in.
     */
    private void addMixpanelForRemovedFromCart(String _product, String _size, double _final_price,int _discount,int _quantityCount, boolean _isBuyNow, int _cartcount, long _topendcattimer, String _curencyIcon) {
        JSONObject json = globalClass.makeJsonObjectForAddToCartMixpanel(_product, _size, _final_price, _discount,_quantityCount, _isBuyNow, _cartcount, _topendcattimer, _curencyIcon);
        mMixpanel.track("Removed From Cart", json);
    }

    /**
     * Stock check before checkout: posts the customer id to the checkItemStock endpoint, reads the
     * first element of the JSON array reply, and opens SummaryActivity with that element as the
     * 'data' extra. The lines in the reply replace arrList on the background thread.
     */
    class AsyncTaskPostCartItemStock extends AsyncTask<Void, Void, JSONObject>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();

        }
        @Override
        protected JSONObject doInBackground(Void... args) {
            String result = "";
            JSONObject menuJson = new JSONObject();
            //http post
            strUrl= prefs.getString("domain", "")+"checkItemStock";
            try {
                // customer_id is sent as a JSON number, so strUserId must hold digits for
                // Integer.parseInt.
                menuJson.put("customer_id", Integer.parseInt(strUserId));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            InputStream inputStream = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strUrl);
                String jsonreq = menuJson.toString();
                httpPost.setEntity(new StringEntity(jsonreq, HTTP.UTF_8));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    result = globalClass.convertInputStreamToString(inputStream);
                }
            } catch (Exception e1) {
                Log.d("InputStream", String.valueOf(e1.getLocalizedMessage()));
            }

            //parse json
            JSONObject objSub = null;
            try {
                JSONArray jArray = new JSONArray(result);
                // objSub is assigned before the rest is parsed, so a reply whose data part fails
                // still returns the status and message object to onPostExecute.
                objSub = jArray.getJSONObject(0);
                ProductModel pModel = new ProductModel();
                pModel.setApiResponseStatus(objSub.getInt("status"));
                pModel.setApiResponseMessage(objSub.getString("message"));
                // Reading data with getString and parsing it again accepts it either as a nested
                // object or as a JSON-encoded string.
                JSONObject data = new JSONObject(objSub.getString("data"));
                pModel.setStrCartId(data.getString("cartId"));
                pModel.setShipping_carrier_code(data.getString("shipping_carrier_code"));
                pModel.setShipping_method_code(data.getString("shipping_method_code"));
                arrList = new ArrayList<>();
                JSONArray itemsArray = data.getJSONArray("items");
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject obj = itemsArray.getJSONObject(i);
                    pModel = new ProductModel();
                    pModel.setItem_Id(obj.getString("item_id"));
                    pModel.setEntity_id(obj.getString("product_id"));
                    pModel.setName(obj.getString("name"));
                    pModel.setSku(obj.getString("sku"));
                    pModel.setShortDescription("");
                    // An empty price becomes 0; others are formatted to three decimals with
                    // English digits, e.g. "12.5" becomes "12.500". Regular and final price get
                    // the same value, so the adapter shows no discount badge for these lines.
                    pModel.setRegular_price_with_tax(String.format(Locale.ENGLISH,"%.3f",Double.parseDouble(obj.getString("price").equals("")?"0":obj.getString("price"))));
                    pModel.setFinal_price_with_tax(String.format(Locale.ENGLISH,"%.3f",Double.parseDouble(obj.getString("price").equals("")?"0":obj.getString("price"))));
                    pModel.setQuantity(obj.getInt("qty"));
                    pModel.setImage(obj.getString("image"));
                    pModel.setStatus(obj.getString("status"));
                    pModel.setVisibility(obj.getString("visibility"));
                    pModel.setType_id(obj.getString("type_id"));
                    pModel.setCreated_at(obj.getString("created_at"));
                    pModel.setUpdated_at(obj.getString("updated_at"));
                    pModel.setWeight(obj.getString("weight"));
                    pModel.setAttribute_set_id(obj.getString("attribute_set_id"));
                    arrList.add(pModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objSub;
        }
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                is_showing = false;
            }
            // When the request failed json is null; toString then throws, the catch below absorbs
            // it, and SummaryActivity is not opened.
            try {
                Intent i = new Intent(getActivity(), SummaryActivity.class);
                i.putExtra("data", json.toString());
                startActivity(i);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one cart edit chosen by strWsType, reading its target from the shared fields when
     * doInBackground runs. For update and delete, the reply carries the cart's new lines and
     * totals, which replace arrList and the dbl fields; onPostExecute then redraws the list and
     * summary. A successful wishlist reply is copied into the local wishlist table and followed by
     * a delete of the same line.
     */
    class AsyncTaskPostDelete extends AsyncTask<Void, Void, JSONObject>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();

        }
        @Override
        protected JSONObject doInBackground(Void... args) {
            String result = "";
            JSONObject menuJson = new JSONObject();
            JSONObject mainObj = new JSONObject();
            //http post
            try {
                // product_id carries strItemId, the cart item id, for update and delete, but the
                // entity id for wishlist and multiple. update also sends qty as a string, e.g.
                // "2"; multiple sends the comma-joined id and quantity lists.
                menuJson.put("customer_id", Integer.parseInt(strUserId));
                if(strWsType.equals("delete") || strWsType.equals("update")){
                    menuJson.put("product_id", strItemId);
                    menuJson.put("fashionsta_id", strFashionstaId);
                }
                if(strWsType.equals("update")){
                    menuJson.put("qty", String.valueOf(quantity));
                }
                if(strWsType.equals("wishlist")){
                    menuJson.put("product_id", strProductId);
                }
                if(strWsType.equals("multiple")){
                    menuJson.put("product_id", strProductId);
                    menuJson.put("qty", strQuantities);
                }
                mainObj.put("cart", menuJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println(strUrl);
            InputStream inputStream = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Only update posts the body wrapped as {"cart": {...}}; every other type posts
                // menuJson itself.
                if(strWsType.equals("update")){
                    HttpPost httpPost = new HttpPost(strUrl);
                    String jsonreq = mainObj.toString();
                    System.out.println("Request: "+jsonreq);
                    httpPost.setEntity(new StringEntity(jsonreq, HTTP.UTF_8));
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse httpResponse = httpclient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
                    if (inputStream != null) {
                        result = globalClass.convertInputStreamToString(inputStream);
                    }
                }else{
                    HttpPost httpPost = new HttpPost(strUrl);
                    String jsonreq = "";
                    if(strWsType.equals("update"))
                        jsonreq = mainObj.toString();
                    else
                        jsonreq = menuJson.toString();
                    httpPost.setEntity(new StringEntity(jsonreq, HTTP.UTF_8));
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse httpResponse = httpclient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
                    if (inputStream != null) {
                        result = globalClass.convertInputStreamToString(inputStream);
                    }
                }
            } catch (Exception e1) {
                Log.d("InputStream", String.valueOf(e1.getLocalizedMessage()));
            }

            //parse json
            JSONObject objSub = null;
            try {
                JSONArray jArray = new JSONArray(result);
                // The reply is a JSON array and only its first element is read.
                objSub = jArray.getJSONObject(0);
                // Only update and delete replies are parsed for items and totals; every line taken
                // from them is marked saleable "1".
                if(strWsType.equals("update") || strWsType.equals("delete")){
                    arrList = new ArrayList<>();
                    JSONArray itemsArray = objSub.getJSONArray("items");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject obj = itemsArray.getJSONObject(i);
                        ProductModel pModel = new ProductModel();
                        pModel.setItem_Id(obj.getString("item_id"));
                        pModel.setEntity_id(obj.getString("product_id"));
                        pModel.setName(obj.getString("name"));
                        pModel.setSku(obj.getString("sku"));
                        pModel.setShortDescription("");
                        pModel.setRegular_price_with_tax(String.format(Locale.ENGLISH,"%.3f",Double.parseDouble(obj.getString("price").equals("")?"0":obj.getString("price"))));
                        pModel.setFinal_price_with_tax(String.format(Locale.ENGLISH,"%.3f",Double.parseDouble(obj.getString("price").equals("")?"0":obj.getString("price"))));
                        pModel.setIs_saleable("1");
                        pModel.setQuantity(obj.getInt("qty"));
                        pModel.setImage(obj.getString("image"));
                        pModel.setFashionstaId(obj.getString("fashionsta_id"));
                        arrList.add(pModel);
                    }
                    JSONObject totals = objSub.getJSONObject("totals");
                    dblTotal = totals.getDouble("total");
                    dblSubTotal = totals.getDouble("sub_total");
                    // shipping_amount and tax are parsed from strings, while total and sub_total
                    // are read as numbers.
                    dblShipping = Double.parseDouble(totals.getString("shipping_amount"));
                    dblTax = Double.parseDouble(totals.getString("tax"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objSub;
        }
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                is_showing = false;
            }

            // setEmptyView and setTotalAmt run for every type; after update or delete they show
            // the reply's lines and totals, for the other types they redraw from the current
            // state.
            setEmptyView();
            setTotalAmt();
            if (strWsType.equals("update") || strWsType.equals("delete")) {
                // A new adapter is needed because arrList is now a different object;
                // notifyDataSetChanged on the old adapter would keep showing the old lines.
                adapter = new MyAdapter(getActivity(),arrList);
                actualListView.setAdapter(adapter);
                actualListView.setSelectionFromTop(listposition, listPositionTop);
                try {
                    // Update and delete success is recognized by a numeric status 200, while the
                    // other types compare status with the text 'Success' or 'error'.
                    if (json.has("status") && json.getInt("status")==200) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    } else if (json.has("status") && json.get("status").equals("error")) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(strWsType.equals("multiple")){
                try {
                    // SummaryActivity opens only for status 'Success'; an 'error' reply shows its
                    // message instead.
                    if (json.has("status") && json.get("status").equals("Success")) {
                        Intent i = new Intent(getActivity(), SummaryActivity.class);
                        i.putExtra("data", json.toString());
                        startActivity(i);
                    } else if (json.has("status") && json.get("status").equals("error")) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(strWsType.equals("wishlist")) {
                // The local wishlist table is cleared and refilled from the reply's items, so it
                // mirrors the server's wishlist.
                helper.open();
                helper.deleteAll(globalClass.wishlistTable);
                try {
                    if (json.has("status") && json.get("status").equals("Success")) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    } else if (json.has("status") && json.get("status").equals("error")) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    }
                    JSONArray itemsArray = json.getJSONArray("items");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject obj = itemsArray.getJSONObject(i);
                        helper.insertProductsToWishlist(obj.getString("item_id"), obj.getString("entity_id"), obj.getString("name"), obj.getString("short_description"), obj.getString("regular_price"), obj.getString("final_price"), obj.getString("is_saleable"), obj.getString("image_url"),"simple");
                    }
                    helper.close();
                    // strItemId and strFashionstaId still hold the line chosen by the Wishlist
                    // click, so the chained delete targets that same line.
                    if (json.get("status").equals("Success")) {
                        strWsType = "delete";
                        strUrl = prefs.getString("domain", "") + "deleteCartItem";
                        new AsyncTaskPostDelete().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    if (json.has("status") && json.get("status").equals("Success")) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    } else if (json.has("status") && json.get("status").equals("error")) {
                        globalClass.showCustomToast(mActivity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a title-less loading dialog on a transparent background that a touch outside it
     * doesn't dismiss. is_showing stops overlapping tasks from stacking a second dialog; each
     * dismiss path clears it.
     */
    public void showProgressDialog()
    {
        if(!is_showing) {
            is_showing = true;
            progressDialog = new Dialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.loading_dialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtTitle= (TextView) progressDialog.findViewById(R.id.txtLoading);
            txtTitle.setTypeface(typeRegular);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows the 'cart empty' text and hides the price block when arrList is empty, and does the
     * reverse otherwise.
     */
    public void setEmptyView() {
        if (arrList.size() == 0) {
            txtnoresult.setVisibility(View.VISIBLE);
            linPrice.setVisibility(View.GONE);
        } else {
            txtnoresult.setVisibility(View.GONE);
            linPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh: resets the saved scroll position to the top and reloads from the server for
     * a customer or from the local table for a guest. isSwipeToRefresh keeps AsyncLoading from
     * also showing the modal dialog.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            listposition = 0;
            listPositionTop = 0;
            isSwipeToRefresh = true;
            if(!strUserId.equals(""))
                new AsyncLoading().execute();
            else
                new AsyncLoadingDB().execute();
        } else
            globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
    }

    /**
     * Renders cart lines through a view holder and handles per-line edits. Each row's buttons
     * carry the row position as a tag that getView resets on every call, so a recycled row's
     * listeners act on the line it currently shows. An edit writes the local table and sets the
     * fragment's shared request fields, then sends an AsyncTaskPostDelete (online customer) or
     * reloads from the local table.
     */
    public class MyAdapter extends ArrayAdapter<ProductModel> {
        private final Activity mContext;
        private final List<ProductModel> list;
        File cacheDir;
        int margin;
        DisplayMetrics metrics;
        double screenWidth, productWidth, productheight;
        ViewHolder viewHolder = null;
        int imgHeight=0;

        public MyAdapter(Activity context, List<ProductModel> list) {
            super(context, android.R.layout.simple_list_item_1, list);
            this.mContext = context;
            this.list = list;
            metrics = mContext.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            // The product image area is a square half the screen width, e.g. a 1080 px wide screen
            // gives 540 x 540.
            productWidth = screenWidth / 2;
            productheight = productWidth;
        }

        class ViewHolder {
            TextView txtName, txtRegPrice, txtPrice, txtQuantity, txtDiscounts, txtOutStock, txtSKU;
            ImageView image, imgMinus, imgPlus;
            ProgressBar progressBar;
            TextView txtWishlist, txtRemove;
            RelativeLayout relImage, relSold;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listeners are attached only when a row is first inflated; they read the position
            // from the clicked view's tag, which is updated below for recycled rows.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_cartlist, null);
                viewHolder=new ViewHolder();
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtTitle);
                viewHolder.txtRegPrice = (TextView) convertView.findViewById(R.id.txtRegPrice);
                viewHolder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
                viewHolder.txtQuantity = (TextView) convertView.findViewById(R.id.txtQuantity);
                viewHolder.txtDiscounts = (TextView) convertView.findViewById(R.id.txtDiscount);
                viewHolder.txtOutStock = (TextView) convertView.findViewById(R.id.txtOutOfStock);
                viewHolder.imgMinus = (ImageView) convertView.findViewById(R.id.imgMinus);
                viewHolder.imgPlus = (ImageView) convertView.findViewById(R.id.imgPlus);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.imgImage);
                viewHolder.txtWishlist = (TextView) convertView.findViewById(R.id.txtWishlist);
                viewHolder.txtRemove = (TextView) convertView.findViewById(R.id.txtRemove);
                viewHolder.txtSKU = (TextView) convertView.findViewById(R.id.txtSKU);
                viewHolder.relSold = (RelativeLayout) convertView.findViewById(R.id.relSold);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                viewHolder.relImage=(RelativeLayout) convertView.findViewById(R.id.relImage);
                viewHolder.progressBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)productWidth,(int)productheight);
                viewHolder.relImage.setLayoutParams(params);
                viewHolder.txtRemove.setPaintFlags(viewHolder.txtRemove.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.txtWishlist.setPaintFlags(viewHolder.txtWishlist.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.txtRegPrice.setPaintFlags(viewHolder.txtRegPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.txtPrice.setTypeface(typeSemibold);
                viewHolder.txtRegPrice.setTypeface(typeRegular);
                viewHolder.txtDiscounts.setTypeface(typeSemibold);
                viewHolder.txtQuantity.setTypeface(typeRegular);
                viewHolder.txtWishlist.setTypeface(typeSemibold);
                viewHolder.txtRemove.setTypeface(typeSemibold);
                viewHolder.txtName.setTypeface(typeSemibold);
                viewHolder.txtSKU.setTypeface(typeRegular);
                viewHolder.txtOutStock.setTypeface(typeRegular);
                margin = getResources().getDimensionPixelSize(R.dimen.mediumPadding);

                viewHolder.imgMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();
                        try {
                            quantity = arrList.get(tag).getQuantity();
                            // Quantity stays at least 1: minus does nothing at 1, so removing a
                            // line goes through Remove. Example: qty 3 becomes 2, which is written
                            // to the local table and, for an online customer, sent as qty "2".
                            if (quantity > 1) {
                                quantity--;
                                // The scroll position is saved before any reload so the rebuilt
                                // list reopens at the same row.
                                getCurrentListPosition();
                                strWsType = "update";
                                strProductId = list.get(tag).getEntity_id();
                                strItemId = list.get(tag).getItem_Id();
                                strFashionstaId = list.get(tag).getFashionstaId();
                                helper=new Helper(getActivity());
                                helper.open();
                                helper.updateProductQuantityInCart(list.get(tag).getEntity_id(),list.get(tag).getFashionstaId(),quantity);
                                helper.close();
                                strUrl=prefs.getString("domain", "")+"updateCart";
                                // A guest or an offline customer gets only the local change,
                                // redrawn from the local table by AsyncLoadingDB; an online
                                // customer gets the server reply's lines and totals instead.
                                if(!strUserId.equals("") && cd.isConnectingToInternet())
                                    new AsyncTaskPostDelete().execute();
                                else
                                {
                                    MyAdapter.this.notifyDataSetChanged();
                                    new AsyncLoadingDB().execute();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imgPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();
                        try {
                                quantity = arrList.get(tag).getQuantity();
                                // Quantity is capped at 6 per line; plus does nothing at 6, and
                                // getView shows the unselected plus icon then.
                                if (quantity < 6) {
                                    quantity++;
                                    getCurrentListPosition();
                                    strWsType = "update";
                                    strProductId = list.get(tag).getEntity_id();
                                    strItemId = list.get(tag).getItem_Id();
                                    strFashionstaId = list.get(tag).getFashionstaId();
                                    helper = new Helper(getActivity());
                                    helper.open();
                                    helper.updateProductQuantityInCart(list.get(tag).getEntity_id(),list.get(tag).getFashionstaId(), quantity);
                                    helper.close();
                                    strUrl = prefs.getString("domain", "") + "updateCart";
                                    if (!strUserId.equals("") && cd.isConnectingToInternet())
                                        new AsyncTaskPostDelete().execute();
                                    else {
                                        MyAdapter.this.notifyDataSetChanged();
                                        new AsyncLoadingDB().execute();
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.txtRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation. On Yes, the line is removed from the local table
                        // by entity id before the request fields are set, so a guest's reload no
                        // longer contains it.
                        alertbuilder = new AlertDialog.Builder(mActivity);
                        final int getPosition = (Integer) v.getTag();
                        // Setting Dialog Message
                        alertbuilder.setMessage(getResources().getString(R.string.delete_item))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                try {
                                                    getCurrentListPosition();
                                                    helper=new Helper(getActivity());
                                                    helper.open();
                                                    helper.removeProductsFromCart(list.get(getPosition).getEntity_id());
                                                    helper.close();
                                                    strWsType="delete";
                                                    strProductId = list.get(getPosition).getEntity_id();
                                                    strItemId = list.get(getPosition).getItem_Id();
                                                    strFashionstaId = list.get(getPosition).getFashionstaId();
                                                    strUrl=prefs.getString("domain", "")+"deleteCartItem";
                                                    if(!strUserId.equals("") && cd.isConnectingToInternet())
                                                        new AsyncTaskPostDelete().execute();
                                                    else
                                                    {
                                                        new AsyncLoadingDB().execute();
                                                        MyAdapter.this.notifyDataSetChanged();
                                                    }

                                                    // The event reports the cart count read from the
                                                    // local table after the removal, with quantity 1 and
                                                    // no discount.
                                                    addMixpanelForRemovedFromCart(list.get(getPosition).getName(), "", Double.parseDouble(list.get(getPosition).getFinal_price_with_tax()), 0, 1, false, globalClass.updateBadgeToCart1(getActivity(), globalClass.cartTable), 0, "");
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog alert = alertbuilder.create();
                        alert.show();
                        // The message view and buttons exist only once the dialog is shown, so
                        // fonts are applied after show().
                        TextView txtview = (TextView) alert.findViewById(android.R.id.message);
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                        txtview.setTypeface(typeRegular);
                    }
                });
                // Moves the line to the wishlist (the local table; for a customer, the server's),
                // then takes it out of the cart as Remove does.
                viewHolder.txtWishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductModel line = list.get((Integer) v.getTag());
                        getCurrentListPosition();
                        helper = new Helper(getActivity());
                        helper.open();
                        // The local wishlist row gets an empty item id and type 'simple', and the
                        // line leaves the local cart at once, whatever the connection.
                        helper.insertProductsToWishlist("", line.getEntity_id(), line.getName(), line.getShortDescription(), line.getRegular_price_with_tax(), line.getFinal_price_with_tax(), line.getIs_saleable(), line.getImage(), "simple");
                        helper.removeProductsFromCart(line.getEntity_id());
                        helper.close();
                        strWsType = "delete";
                        strProductId = line.getEntity_id();
                        strItemId = line.getItem_Id();
                        strFashionstaId = line.getFashionstaId();
                        strUrl = prefs.getString("domain", "") + "deleteCartItem";
                        if (!strUserId.equals("") && cd.isConnectingToInternet()) {
                            // A customer's wishlist is the server's: the line goes there first, and
                            // leaves the cart once it is in.
                            strWsType = "wishlist";
                            strUrl = prefs.getString("domain", "") + "mobile/customer/addwishlistproduct";
                            new AsyncTaskPostDelete().execute();
                        } else
                            new AsyncLoadingDB().execute();
                    }
                });
                // getView reads the holder back through this default tag when a row is recycled.
                convertView.setTag(viewHolder);
                convertView.setTag(R.id.txtQuantity, viewHolder.txtQuantity);
                convertView.setTag(R.id.imgMinus, viewHolder.imgMinus);
                convertView.setTag(R.id.imgPlus, viewHolder.imgPlus);
                convertView.setTag(R.id.txtRemove, viewHolder.txtRemove);
                convertView.setTag(R.id.txtWishlist, viewHolder.txtWishlist);
            }
            else
                viewHolder=(ViewHolder)convertView.getTag();
            // Positions are re-tagged on every call because a recycled row may now show a
            // different line.
            viewHolder.txtQuantity.setTag(position);
            viewHolder.imgPlus.setTag(position);
            viewHolder.imgMinus.setTag(position);
            viewHolder.txtRemove.setTag(position);
            viewHolder.txtWishlist.setTag(position);
            imgHeight = mContext.getResources().getDisplayMetrics().widthPixels;
            viewHolder.txtRegPrice.setVisibility(View.GONE);
            // Prices are compared as strings. Equal strings hide the discount badge and make the
            // struck-through regular price invisible while it keeps its space; lines from the
            // server always get equal strings.
            if (list.get(position).getRegular_price_with_tax().equals(list.get(position).getFinal_price_with_tax())) {
                viewHolder.txtDiscounts.setVisibility(View.GONE);
                viewHolder.txtRegPrice.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.txtDiscounts.setVisibility(View.VISIBLE);
                viewHolder.txtRegPrice.setVisibility(View.VISIBLE);
                // Discount percent is (1 - final / regular) * 100 rounded to a whole number: final
                // 7.500 over regular 10.000 gives 0.75, so the badge reads '25%' and 'OFF' on a
                // second line. Double division by a zero regular price gives Infinity or NaN
                // instead of throwing.
                double per = Double.parseDouble(list.get(position).getFinal_price_with_tax()) / Double.parseDouble(list.get(position).getRegular_price_with_tax());
                per = (1 - per) * 100;
                viewHolder.txtDiscounts.setText(String.format(Locale.ENGLISH,"%.0f", per) + "%\nOFF");
            }
            viewHolder.txtSKU.setText("SKU : "+list.get(position).getSku());
            // Only a saleable flag of "0" shows Out of Stock; any other value shows In Stock.
            if(list.get(position).getIs_saleable().equals("0")){
                viewHolder.txtOutStock.setText("Out of Stock");
            }else
                viewHolder.txtOutStock.setText("In Stock");
            // Stepper icons follow the 1 to 6 range: minus is plain at 1 and selected above it,
            // plus is unselected at 6.
            int quantity = list.get(position).getQuantity();
            if (quantity == 1) {
                viewHolder.imgMinus.setImageResource(R.drawable.minus);
                viewHolder.imgPlus.setImageResource(R.drawable.plus);
            } else if (quantity > 1 && quantity < 6) {
                viewHolder.imgMinus.setImageResource(R.drawable.minus_sel);
                viewHolder.imgPlus.setImageResource(R.drawable.plus);
            } else if (quantity == 6) {
                viewHolder.imgMinus.setImageResource(R.drawable.minus_sel);
                viewHolder.imgPlus.setImageResource(R.drawable.plus_unsel);
            }
            viewHolder.txtName.setText(list.get(position).getName());
            viewHolder.txtPrice.setText(globalClass.priceFormatting(list.get(position).getFinal_price_with_tax(), pref_locale.getString("country", getResources().getString(R.string.code_kwt))));
            viewHolder.txtRegPrice.setText(globalClass.priceFormatting(String.valueOf(Double.parseDouble(list.get(position).getRegular_price_with_tax())), pref_locale.getString("country", getResources().getString(R.string.code_kwt))));
            viewHolder.txtQuantity.setText(String.valueOf(list.get(position).getQuantity()));
            // Global.setImage loads the line's image into the row's image view.
            globalClass.setImage(getActivity(),list.get(position).getImage(),viewHolder.image,true);
            return convertView;
        }

        /**
         * Stores the first visible index and its child's top offset relative to the list padding,
         * the same pair setSelectionFromTop takes, so the rebuilt list returns to the same pixel
         * position. Example: row 4 scrolled 30 px above the padding gives listposition 4 and
         * listPositionTop -30.
         */
        protected void getCurrentListPosition() {
            listposition = actualListView.getFirstVisiblePosition();
            View v = actualListView.getChildAt(0);
            listPositionTop = (v == null) ? 0 : (v.getTop() - actualListView.getPaddingTop());
        }
    }

    /**
     * Local loader for guests and offline edits: reads the cart table on a background thread, then
     * on the main thread builds a new adapter, restores scroll, updates the empty view and totals,
     * and stops the refresh spinner after 500 ms. The view update is skipped when the fragment is
     * detached, since getActivity() is null then.
     */
    protected class AsyncLoadingDB extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                getAllProducts();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() != null) {
                adapter = new MyAdapter(getActivity(), arrList);
                actualListView.setAdapter(adapter);
                setEmptyView();
                actualListView.setSelectionFromTop(listposition, listPositionTop);
                setTotalAmt();
            }
            // The spinner is stopped after the delay in every case, even when the view update was
            // skipped.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    /**
     * Customer loader: GETs cartlist/ followed by the customer id, replaces the local cart table
     * with the reply's lines so local-mode paths see the same cart, and stores the reply's totals.
     * is_loading stays true until onPostExecute, and the modal dialog is skipped for swipes.
     */
    protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<ProductModel>> {
        @Override
        protected void onPreExecute() {
            is_loading = true;
            if (!isSwipeToRefresh)
                showProgressDialog();
            }
        @Override
        protected ArrayList<ProductModel> doInBackground(Void... params) {
            try {
                String result = "";
                // arrList is replaced before the request, so a failed request leaves an empty
                // list.
                arrList = new ArrayList<>();
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    // The customer id is appended to the path, e.g. id 42 gives the domain
                    // followed by 'cartlist/42'.
                    strUrl = prefs.getString("domain", "") + "cartlist/" + strUserId;
                    HttpGet get = new HttpGet(strUrl);
                    get.setHeader("Content-Type", "application/json");
                    get.setHeader("Accept", "application/json");
                    HttpResponse response = httpclient.execute(get);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        result = EntityUtils.toString(resEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The local cart table is cleared before parsing. An empty reply makes nextValue
                // throw JSONException and an object reply is skipped, so either way the table and
                // arrList end up empty.
                helper.open();
                helper.deleteAll(globalClass.cartTable);
                // nextValue inspects the reply's top-level type, so a JSON object reply is skipped
                // instead of failing the array parse.
                Object json = new JSONTokener(result).nextValue();
                JSONObject menuJson = new JSONObject();
                JSONObject mainObj = new JSONObject();
                if (json instanceof JSONArray) {
                    JSONArray jArray = new JSONArray(result);
                    JSONObject objSub = jArray.getJSONObject(0);
                    JSONArray itemsArray = objSub.getJSONArray("items");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject obj = itemsArray.getJSONObject(i);
                        ProductModel pModel = new ProductModel();
                        pModel.setItem_Id(obj.getString("item_id"));
                        pModel.setEntity_id(obj.getString("product_id"));
                        pModel.setName(obj.getString("name"));
                        pModel.setSku(obj.getString("sku"));
                        pModel.setShortDescription("");
                        pModel.setRegular_price_with_tax(String.format(Locale.ENGLISH,"%.3f",Double.parseDouble(obj.getString("price").equals("")?"0":obj.getString("price"))));
                        pModel.setFinal_price_with_tax(String.format(Locale.ENGLISH,"%.3f",Double.parseDouble(obj.getString("price").equals("")?"0":obj.getString("price"))));
                        pModel.setIs_saleable("1");
                        pModel.setQuantity(obj.getInt("qty"));
                        pModel.setImage(obj.getString("image"));
                        pModel.setFashionstaId(obj.getString("fashionsta_id"));
                        // Each line is inserted with saleable "1", "0" in the slot after the
                        // fashionsta id, and "{}" for both empty JSON objects, keeping the local
                        // table in step with the server cart.
                        helper.insertProductsToCart(pModel.getItem_Id(), pModel.getEntity_id(), pModel.getName(), pModel.getShortDescription(), pModel.getRegular_price_with_tax(), pModel.getFinal_price_with_tax(), pModel.getIs_saleable(), pModel.getImage(), pModel.getQuantity(), pModel.getExclusive(), pModel.getFashionstaId(), "0", pModel.getSku(), menuJson.toString(), mainObj.toString(), "");
                        arrList.add(pModel);
                    }
                    JSONObject totals = objSub.getJSONObject("totals");
                    dblTotal = totals.getDouble("total");
                    dblSubTotal = totals.getDouble("sub_total");
                    dblShipping = Double.parseDouble(totals.getString("shipping_amount"));
                    dblTax = Double.parseDouble(totals.getString("tax"));
                }
                helper.close();
            } catch (JSONException e) {
                e.printStackTrace();
                helper.close();
            }
            return arrList;
        }

        @Override
        protected void onPostExecute(ArrayList<ProductModel> result) {
            // Matches showProgressDialog's use in onPreExecute: the dialog exists only when this
            // load wasn't a swipe.
            if (!isSwipeToRefresh) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    is_showing = false;
                }
            }
            isSwipeToRefresh = false;
            try {
                if (getActivity() != null) {
                    adapter = new MyAdapter(getActivity(), arrList);
                    actualListView.setAdapter(adapter);
                    actualListView.setSelectionFromTop(listposition, listPositionTop);
                    setTotalAmt();
                    setEmptyView();
                }
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
                // After a guest logged in from Place Order, checkout resumes once the customer's
                // cart has loaded.
                if (isNavigateToLogin) {
                    placeOrderAction();
                }
                isNavigateToLogin = false;
            }catch (Exception e1){
                e1.printStackTrace();
            }
            // is_loading is cleared last, so onCreateView and onResume can start a new load again.
            is_loading = false;
        }
    }

    /**
     * Flushes queued Mixpanel events before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        mMixpanel.flush();
        super.onDestroy();
    }

    /**
     * Gets the Mixpanel instance, ties later events to the customer id when one is logged in, and
     * tracks an event named by name.
     */
    private void setUpMixPanel(String name) {
        mMixpanel = MixpanelAPI.getInstance(getActivity(),"YOUR_MIXPANEL_TOKEN");
        if(!strUserId.equals(""))
            mMixpanel.identify(strUserId);
        mMixpanel.track(name);
    }
}
