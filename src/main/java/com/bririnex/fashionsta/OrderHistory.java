/*
 * Shows the signed-in customer's past orders, which it fetches from the server as JSON and lists
 * in a ListView inside a SwipeRefreshLayout. onCreate reads the base URL, user id and language
 * from SharedPreferences, then starts AsyncLoading if the device is online. AsyncLoading posts the
 * customer id, parses each order with its totals, both addresses and its items into AddressModel
 * objects, and binds them to an OrderAdapter. A pull-down calls onRefresh, which runs the same
 * task but sets isSwipeToRefresh so the modal loading dialog is skipped. Tapping a row opens
 * OrderDetail with the whole list and the tapped position.
 */
package com.bririnex.fashionsta;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.OrderAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.AddressModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so swipe gestures from swipeRefreshLayout land in onRefresh on
 * the main thread.
 */
public class OrderHistory extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar mToolbar;
    private TextView txtHead;
    /**
     * arrLstModel holds one model per order for the adapter and the click handler; arrListItems is
     * rebuilt for each order and handed to that order's model.
     */
    private ArrayList<AddressModel> arrLstModel, arrListItems;
    /**
     * pref supplies the server base URL, prefs_user the logged-in id, and pref_locale the language
     * and country chosen elsewhere in the app.
     */
    private SharedPreferences prefs_user, pref, pref_locale;
    private TextView txtNoResult;
    private RelativeLayout relDiv, relHead;
    private String strLocale, strUserId;
    private Locale locale;
    private ConnectionDetector cd;
    private String strUrl;
    private OrderAdapter adapter;
    private ListView actualListView;
    private Global globalClass;
    private String strCountryLocale = "";
    private Typeface typeSemibold, typeRegular;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set just before a pull-to-refresh load and cleared in onPostExecute; it tells the task
     * whether it owns the modal progress dialog.
     */
    private boolean isSwipeToRefresh = false;
    /**
     * Created anew by each showProgressDialog call and dismissed in onPostExecute only for loads
     * that were not swipe refreshes.
     */
    private Dialog progressDialog;
    private Tracker mTracker;
    private MixpanelAPI mMixpanel;
    /**
     * Used both as the analytics screen name in onResume and as the Mixpanel event tracked once in
     * onCreate.
     */
    private static final String SCREEN_NAME =  "Track Order Screen" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        // The Global helper is created first because the exception handler, fonts, toasts and
        // stream reading below all go through it.
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.list_activity);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView)mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The stock back arrow is tinted black with SRC_ATOP so only its visible pixels take the
        // toolbar colour.
        Drawable arrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        arrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.order_history));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        txtNoResult = (TextView)findViewById(R.id.txtNoResult);
        relHead = (RelativeLayout)findViewById(R.id.relHead);
        relDiv = (RelativeLayout)findViewById(R.id.relDiv);
        actualListView = (ListView) findViewById(R.id.listView1);

        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        cd = new ConnectionDetector(getApplicationContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.order_list_bg));
        pref = getSharedPreferences("domain", MODE_PRIVATE);
        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);

        // An empty string here means no stored login; setUpMixPanel skips identify in that case,
        // and the request body below cannot be parsed.
        strUserId = prefs_user.getString("id", "");
        // Must run after strUserId is read, because setUpMixPanel uses it to identify the user.
        setUpMixPanel(SCREEN_NAME);

        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        // The language defaults to "en" and is also the key for picking font files below, so text
        // and fonts follow the same setting.
        strLocale = pref_locale.getString("lang", "en");
        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        locale = new Locale(strLocale);
        // Setting the default locale and updating the base context's configuration makes later
        // resource lookups use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Replaces the app-wide default font before the header and empty-state text get their own
        // typefaces.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        // relDiv is shown on every open; the list or the no-orders text is chosen later in
        // onPostExecute.
        relDiv.setVisibility(View.VISIBLE);

        txtHead.setTypeface(typeSemibold);
        txtNoResult.setText(getResources().getString(R.string.no_orders));
        txtNoResult.setTypeface(typeRegular);



        // Without a connection no task runs, so the list stays empty until the user pulls to
        // refresh while online.
        if (cd.isConnectingToInternet()) {
            new AsyncLoading().execute();
        } else {
            globalClass.showCustomToast(OrderHistory.this, getResources().getString(R.string.plz_chk_internet));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sent on each resume, so returning from OrderDetail counts as another view of this
        // screen.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Builds a borderless, transparent modal dialog from the loading layout; each call makes a new
     * dialog and overwrites progressDialog.
     */
    public void showProgressDialog()
    {
        progressDialog = new Dialog(OrderHistory.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        // Touches outside the dialog are ignored, so it stays until onPostExecute dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onRefresh() {
        // Same connectivity check as onCreate; the flag is set only when a task will really start,
        // so a failed check never leaves it true.
        if (cd.isConnectingToInternet()) {
            isSwipeToRefresh = true;
            new AsyncLoading().execute();
        } else {
            globalClass.showCustomToast(OrderHistory.this, getResources().getString(R.string.plz_chk_internet));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up/Home item is handled here; it closes this screen and returns to whatever
        // activity opened it.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads and parses the order list off the main thread and rebuilds the list UI when done; a
     * new instance is created for each load.
     */
    protected class AsyncLoading extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            // Swipe refreshes already show the layout's spinner, so the modal dialog is only used
            // for the initial load.
            if(!isSwipeToRefresh){
                showProgressDialog();
            }
        }

        @Override
        protected JSONArray doInBackground(Void... params) {

            // Stays null if building the body or parsing the reply fails, which onPostExecute
            // treats as having no new orders.
            JSONArray jsonArray = null;

            try {

                // The id is placed into the JSON text unquoted, for example "42" gives
                // {"filter":{"customerId":42}}; an empty id gives text that JSONObject rejects, so
                // the outer catch returns null.
                String json = "{\"filter\":{\"customerId\":" + strUserId + "}}";
                JSONObject jsonObj = new JSONObject(json);
                String strReturn = "";

                // The endpoint is the stored domain with "getorders/" appended; with no stored
                // domain the URL is just "getorders/" and the request throws into the catch below.
                strUrl = pref.getString("domain", "") + "getorders/";

                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost(strUrl);
                    String jsonInString = jsonObj.toString();
                    // The body is sent as UTF-8 with JSON Accept and Content-Type headers set on
                    // the request.
                    httppost.setEntity(new StringEntity(jsonInString, HTTP.UTF_8));
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-Type", "application/json");

                    HttpResponse httpResponse = httpclient.execute(httppost);
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    // Any network or read error is caught right after, leaving strReturn empty, so
                    // the following parse fails and jsonArray stays null.
                    if (inputStream != null)
                        strReturn = globalClass.convertInputStreamToString(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server reply is expected to be a top-level JSON array, not an object.
                try {
                    jsonArray = new JSONArray(strReturn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns either the parsed array or null; no exception leaves this method.
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Must be checked before the flag is reset below, since it decides whether this task
            // created a dialog to dismiss.
            if(!isSwipeToRefresh){
                progressDialog.dismiss();
            }
            // Cleared on every completion so the next load, whether initial or refresh, decides
            // afresh about the dialog.
            isSwipeToRefresh = false;
            try {
                // Only the first array element is read; a null result throws here and falls to the
                // generic catch, skipping the parse entirely.
                JSONObject jsonObject = result.getJSONObject(0);
                // Status is compared as the string "200"; any other value leaves arrLstModel as it
                // was, so a previous load's orders stay listed.
                if (jsonObject.has("status") && jsonObject.getString("status").equals("200")) {
                    // A fresh list is built only on a successful reply, replacing what the adapter
                    // showed before.
                    arrLstModel = new ArrayList<AddressModel>();
                    JSONArray orderArr = jsonObject.getJSONArray("data");

                    for (int i = 0; i < orderArr.length(); i++) {
                        JSONObject orderObj = orderArr.getJSONObject(i);
                        AddressModel model = new AddressModel();

                        // Every field falls back to an empty string when the key is missing or
                        // JSON null, so the adapter and detail screen never see null text.
                        model.setEntity_id(orderObj.isNull("entity_id") ? "" : orderObj.getString("entity_id"));
                        model.setOrderId(orderObj.isNull("order_id") ? "" : orderObj.getString("order_id"));
                        model.setOrderStatus(orderObj.isNull("status") ? "" : orderObj.getString("status"));
                        model.setCreated_at(orderObj.isNull("created_at") ? "" : orderObj.getString("created_at"));
                        model.setCustomer_firstname(orderObj.isNull("customer_firstname") ? "" : orderObj.getString("customer_firstname"));
                        model.setCustomer_lastname(orderObj.isNull("customer_lastname") ? "" : orderObj.getString("customer_lastname"));

                        // totals, shipping_address, billing_address and items are read without
                        // checks; if one is missing, a JSONException ends the loop and only orders
                        // already added are shown.
                        JSONObject totalObjectobj = orderObj.getJSONObject("totals");
                        model.setTotalsdiscount_amount(totalObjectobj.isNull("discount_amount") ? "" : totalObjectobj.getString("discount_amount"));
                        model.setTotalssubtotal(totalObjectobj.isNull("subtotal") ? "" : totalObjectobj.getString("subtotal"));
                        model.setTotalsshipping_amount(totalObjectobj.isNull("shipping_amount") ? "" : totalObjectobj.getString("shipping_amount"));
                        model.setTotalsgrand_total(totalObjectobj.isNull("grand_total") ? "" : totalObjectobj.getString("grand_total"));
                        model.setTotalstax(totalObjectobj.isNull("tax") ? "" : totalObjectobj.getString("tax"));

                        // Shipping fields are stored on the order model with a ShippingAddress
                        // prefix; the billing block below mirrors the same keys with a
                        // BillingAddress prefix.
                        JSONObject shipAddressObj = orderObj.getJSONObject("shipping_address");
                        model.setShippingAddressentity_id(shipAddressObj.isNull("entity_id") ? "" : shipAddressObj.getString("entity_id"));
                        model.setShippingAddressparent_id(shipAddressObj.isNull("parent_id") ? "" : shipAddressObj.getString("parent_id"));
                        model.setShippingAddresscustomer_address_id(shipAddressObj.isNull("customer_address_id") ? "" : shipAddressObj.getString("customer_address_id"));
                        model.setShippingAddressquote_address_id(shipAddressObj.isNull("quote_address_id") ? "" : shipAddressObj.getString("quote_address_id"));
                        model.setShippingAddressregion_id(shipAddressObj.isNull("region_id") ? "" : shipAddressObj.getString("region_id"));
                        model.setShippingAddresscustomer_id(shipAddressObj.isNull("customer_id") ? "" : shipAddressObj.getString("customer_id"));
                        model.setShippingAddressfax(shipAddressObj.isNull("fax") ? "" : shipAddressObj.getString("fax"));
                        model.setShippingAddressregion(shipAddressObj.isNull("region") ? "" : shipAddressObj.getString("region"));
                        model.setShippingAddresspostcode(shipAddressObj.isNull("postcode") ? "" : shipAddressObj.getString("postcode"));
                        model.setShippingAddresslastname(shipAddressObj.isNull("lastname") ? "" : shipAddressObj.getString("lastname"));
                        model.setShippingAddressstreet(shipAddressObj.isNull("street") ? "" : shipAddressObj.getString("street"));
                        model.setShippingAddresscity(shipAddressObj.isNull("city") ? "" : shipAddressObj.getString("city"));
                        model.setShippingAddressemail(shipAddressObj.isNull("email") ? "" : shipAddressObj.getString("email"));
                        model.setShippingAddresstelephone(shipAddressObj.isNull("telephone") ? "" : shipAddressObj.getString("telephone"));
                        model.setShippingAddresscountry_id(shipAddressObj.isNull("country_id") ? "" : shipAddressObj.getString("country_id"));
                        model.setShippingAddressfirstname(shipAddressObj.isNull("firstname") ? "" : shipAddressObj.getString("firstname"));
                        model.setShippingAddressaddress_type(shipAddressObj.isNull("address_type") ? "" : shipAddressObj.getString("address_type"));


                        JSONObject billAddressObj = orderObj.getJSONObject("billing_address");
                        model.setBillingAddressentity_id(billAddressObj.isNull("entity_id") ? "" : billAddressObj.getString("entity_id"));
                        model.setBillingAddressparent_id(billAddressObj.isNull("parent_id") ? "" : billAddressObj.getString("parent_id"));
                        model.setBillingAddresscustomer_address_id(billAddressObj.isNull("customer_address_id") ? "" : billAddressObj.getString("customer_address_id"));
                        model.setBillingAddressquote_address_id(billAddressObj.isNull("quote_address_id") ? "" : billAddressObj.getString("quote_address_id"));
                        model.setBillingAddressregion_id(billAddressObj.isNull("region_id") ? "" : billAddressObj.getString("region_id"));
                        model.setBillingAddresscustomer_id(billAddressObj.isNull("customer_id") ? "" : billAddressObj.getString("customer_id"));
                        model.setBillingAddressfax(billAddressObj.isNull("fax") ? "" : billAddressObj.getString("fax"));
                        model.setBillingAddressregion(billAddressObj.isNull("region") ? "" : billAddressObj.getString("region"));
                        model.setBillingAddresspostcode(billAddressObj.isNull("postcode") ? "" : billAddressObj.getString("postcode"));
                        model.setBillingAddresslastname(billAddressObj.isNull("lastname") ? "" : billAddressObj.getString("lastname"));
                        model.setBillingAddressstreet(billAddressObj.isNull("street") ? "" : billAddressObj.getString("street"));
                        model.setBillingAddresscity(billAddressObj.isNull("city") ? "" : billAddressObj.getString("city"));
                        model.setBillingAddressemail(billAddressObj.isNull("email") ? "" : billAddressObj.getString("email"));
                        model.setBillingAddresstelephone(billAddressObj.isNull("telephone") ? "" : billAddressObj.getString("telephone"));
                        model.setBillingAddresscountry_id(billAddressObj.isNull("country_id") ? "" : billAddressObj.getString("country_id"));
                        model.setBillingAddressfirstname(billAddressObj.isNull("firstname") ? "" : billAddressObj.getString("firstname"));
                        model.setBillingAddressaddress_type(billAddressObj.isNull("address_type") ? "" : billAddressObj.getString("address_type"));

                        // A new list per order keeps each model's items separate; reusing one list
                        // would give every order the same items.
                        arrListItems = new ArrayList<AddressModel>();
                        JSONArray orderItemArr = orderObj.getJSONArray("items");

                        // Each item becomes its own AddressModel holding only the item fields; an
                        // empty items array leaves the order with an empty list.
                        for (int j = 0; j < orderItemArr.length(); j++) {
                            JSONObject orderItemObj = orderItemArr.getJSONObject(j);
                            AddressModel itemModel = new AddressModel();
                            itemModel.setItemsitem_id(orderItemObj.isNull("item_id") ? "" : orderItemObj.getString("item_id"));
                            itemModel.setItemsqty(orderItemObj.isNull("qty") ? "" : orderItemObj.getString("qty"));
                            itemModel.setItemsproduct_id(orderItemObj.isNull("product_id") ? "" : orderItemObj.getString("product_id"));
                            itemModel.setItemssku(orderItemObj.isNull("sku") ? "" : orderItemObj.getString("sku"));
                            itemModel.setItemsname(orderItemObj.isNull("name") ? "" : orderItemObj.getString("name"));
                            itemModel.setItemsattribute_set_id(orderItemObj.isNull("attribute_set_id") ? "" : orderItemObj.getString("attribute_set_id"));
                            itemModel.setItemsregular_price(orderItemObj.isNull("regular_price") ? "" : orderItemObj.getString("regular_price"));
                            itemModel.setItemsfinal_price(orderItemObj.isNull("final_price") ? "" : orderItemObj.getString("final_price"));
                            itemModel.setItemsdiscount_amount(orderItemObj.isNull("discount_amount") ? "" : orderItemObj.getString("discount_amount"));
                            itemModel.setItemstotal(orderItemObj.isNull("total") ? "" : orderItemObj.getString("total"));
                            itemModel.setItemstype_id(orderItemObj.isNull("type_id") ? "" : orderItemObj.getString("type_id"));
                            itemModel.setItemscreated_at(orderItemObj.isNull("created_at") ? "" : orderItemObj.getString("created_at"));
                            itemModel.setItemsupdated_at(orderItemObj.isNull("updated_at") ? "" : orderItemObj.getString("updated_at"));
                            itemModel.setItemsweight(orderItemObj.isNull("weight") ? "" : orderItemObj.getString("weight"));
                            itemModel.setItemsimage(orderItemObj.isNull("image") ? "" : orderItemObj.getString("image"));


                            arrListItems.add(itemModel);


                        }
                        // The item list is attached before the order is added, so each entry in
                        // arrLstModel is complete once added.
                        model.setArrayListItems(arrListItems);
                        arrLstModel.add(model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means no reply has ever parsed successfully; both null and an empty order array
            // show the no-orders text instead of the list.
            if(arrLstModel!=null && arrLstModel.size()>0) {
                txtNoResult.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // A new adapter is set on every successful load instead of updating the old one,
                // so the rows always match the current arrLstModel.
                adapter = new OrderAdapter(OrderHistory.this, arrLstModel);
                actualListView.setAdapter(adapter);
                actualListView.setDivider(null);
            }
            else{
                // Hiding the swipe layout hides the list with it, so no further pull-to-refresh is
                // possible from the empty state.
                txtNoResult.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }

            // Re-registered after every load; it reads arrLstModel when clicked, so it always
            // indexes the list the adapter currently shows.
            actualListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Intent intent = new Intent(OrderHistory.this, OrderDetail.class);
                    intent.putExtra("userId", strUserId);
                    // The tapped position indexes arrLstModel directly, which matches the adapter
                    // because the adapter was built from that same list.
                    intent.putExtra("orderId", arrLstModel.get(position).getOrderId());
                    // The whole order list travels with the intent, and the position is sent as a
                    // String rather than an int.
                    intent.putExtra("orderDetailModel", arrLstModel);
                    intent.putExtra("position", String.valueOf(position));
                    startActivity(intent);
                }
            });


            // Swipe is allowed only while the first row is at the top; for example with
            // firstVisibleItem 3 it is disabled, so a downward drag scrolls the list instead of
            // reloading.
            actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Note this checks the first visible row, not its pixel offset, so a partly
                    // scrolled first row still allows refresh.
                    if (firstVisibleItem == 0)
                        swipeRefreshLayout.setEnabled(true);
                    else
                        swipeRefreshLayout.setEnabled(false);

                }
            });

            // The spinner is stopped after 500 ms instead of at once, and this runs on every
            // completion, success or failure.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);


        }
    }

    /**
     * Gets the Mixpanel instance, ties events to the stored user id when one exists, and records
     * one event named by the argument.
     */
    private void setUpMixPanel(String eventName) {
        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // Without a login the event is still tracked, just not under a customer identity.
        if(!strUserId.equals("")) {
            mMixpanel.identify(strUserId);
        }
        // Called once per onCreate, so each time this screen is created one event is recorded.
        mMixpanel.track(eventName);
    }

    @Override
    public void onDestroy() {
        // Flushing sends any queued events before the activity goes away; the null check covers a
        // create that ended before setUpMixPanel ran.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
        super.onDestroy();
        // An explicit garbage collection request follows destruction on every device except where
        // Build.MODEL equals "A0001".
        if(!Build.MODEL.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
    }
}
