/*
 * Shows the signed-in user's saved addresses as a list loaded from the server. The user can add,
 * edit, remove or set a default address, and when opened from checkout can pick one address to
 * hand back. onCreate sets up the toolbar, language, fonts and the stored domain and user id.
 * onResume and pull-to-refresh then start AsyncLoading, which GETs the list, parses it into
 * AddressModel objects and binds a new AddressAdapter. Row buttons copy the chosen address into
 * activity fields before starting AsyncTaskPostDelete or AsyncTaskPostDefault, which read those
 * fields on a background thread and reload the list through AsyncLoading on a "200" status. The
 * isSwipeToRefresh and isLoading flags decide when the loading dialog is shown and dismissed.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.AddressModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing SwipeRefreshLayout.OnRefreshListener lets the pull gesture on swipeRefreshLayout
 * call onRefresh, which was registered with setOnRefreshListener(this) in onCreate.
 */
public class AddressBookActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * strFlag starts as "" rather than null, so the equals checks in getView still work when the
     * caller passed no "flag" extra. strCountryLocale is handed to the address formatter for every
     * row.
     */
    private String strLocale, strFlag = "", strUserId, strCountryLocale = "";
    private Typeface typeSemibold, typeRegular;
    /**
     * The four preference files are "locale" (language and country), "domain" (the server base
     * URL), "login_detail" (the user id) and "address", which is opened on each resume.
     */
    private SharedPreferences pref_locale, prefs, prefs_user, pref_from;
    /**
     * Each AsyncLoading run replaces this field with a new list, and onPostExecute builds the
     * adapter from the field rather than from its result argument.
     */
    private ArrayList<AddressModel> arrLstModel;
    private AddressAdapter adapter;
    private RelativeLayout relAdd, relDiv, relHead;
    private TextView txtNoSearchResult;
    private Global globalClass;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView actualListView;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "Address list Screen";
    private Locale locale;
    /**
     * These fields carry one request from a row click handler on the UI thread into a task's
     * doInBackground. strUrl is also reassigned by AsyncLoading to the list URL, so each task
     * depends on the click handler setting it immediately before execute.
     */
    private String strUrl, strFirstName, strLastName, strCountryId, strRegionId, strRegions, strCity, strStreet, strAddressLine1, strAddressLine2, strTelephone, strPostCode, strCompany, strAddressId;
    private Dialog progressDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private ConnectionDetector cd;
    private int isDefaultBilling = 0, isDefaultShipping = 0;
    /**
     * isSwipeToRefresh suppresses the loading dialog for a pull-to-refresh. isLoading marks a
     * reload started by the default or delete task, whose own dialog is already up. Both are
     * cleared at the end of AsyncLoading.onPostExecute.
     */
    private boolean isSwipeToRefresh = false, isLoading = false;
    private Toolbar mToolbar;
    private TextView txtHead;
    private MixpanelAPI mMixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global is created first because the exception handler call below and all later font,
        // toast and address-format lookups go through it.
        globalClass = new Global(AddressBookActivity.this);
        globalClass.callExceptionHandler(AddressBookActivity.this);
        setContentView(R.layout.list_activityone);
        this.mToolbar=(Toolbar)findViewById(R.id.toolbar_actionbar);
        txtHead=(TextView)mToolbar.findViewById(R.id.txtHead);
        this.setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP recolours the support library's back-arrow drawable to black while keeping its
        // shape.
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        actualListView = (ListView) findViewById(R.id.listView1);
        txtNoSearchResult = (TextView) findViewById(R.id.txtNoResult);
        relAdd = (RelativeLayout) findViewById(R.id.relAdd);
        relDiv = (RelativeLayout) findViewById(R.id.relDiv);
        relHead = (RelativeLayout) findViewById(R.id.relHead);
        // A null divider removes the separator lines the ListView would otherwise draw between
        // address rows.
        actualListView.setDivider(null);

        this.mToolbar.setVisibility(View.VISIBLE);
        this.txtHead.setVisibility(View.VISIBLE);
        // The toolbar title is used as the heading here, so relHead and relAdd in the layout are
        // hidden.
        this.relAdd.setVisibility(View.GONE);
        this.relDiv.setVisibility(View.VISIBLE);
        this.relHead.setVisibility(View.GONE);
        this.txtHead.setAllCaps(false);
        this.txtHead.setText(getResources().getString(R.string.add_book));

        this.txtNoSearchResult.setText(getResources().getString(R.string.no_add));
        mTracker = ((GoogleAnalyticsApp) AddressBookActivity.this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        cd = new ConnectionDetector(getApplicationContext());
        swipeRefreshLayout.setOnRefreshListener(this);

        pref_locale = getSharedPreferences("locale", Context.MODE_PRIVATE);
        // When nothing is stored, the country falls back to the R.string.code_kwt resource and the
        // language falls back to "en".
        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        strLocale = pref_locale.getString("lang", "en");

        // Setting the default locale and updating the base context's resources makes resources
        // read after this point follow the saved language.
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AddressBookActivity.this.getBaseContext()
                .getResources()
                .updateConfiguration(
                        config,
                        AddressBookActivity.this.getBaseContext()
                                .getResources()
                                .getDisplayMetrics());
        // Replaces the app's default typeface with the regular font chosen for the stored
        // language, so views without an explicit typeface use it too.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        // The asset path for each font depends on the language code, so a different language can
        // load different font files.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        this.txtHead.setTypeface(typeSemibold);
        this.txtNoSearchResult.setTypeface(typeRegular);

        prefs = getSharedPreferences("domain", Context.MODE_PRIVATE);
        prefs_user = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // The id is "" when nobody is logged in. The list URL then ends in "customer/address/"
        // with no id, and setUpMixPanel skips identify.
        strUserId = prefs_user.getString("id", "");

        // The flag comes from the opening screen. The values "fromCheckoutBilling" and
        // "fromCheckoutShipping" switch every row into pick mode in getView.
        if (getIntent().hasExtra("flag")) {
            this.strFlag = getIntent().getStringExtra("flag");
        }
        // This call must come after strUserId is read, because the analytics user is identified by
        // that id.
        setUpMixPanel(SCREEN_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent to Google Analytics each time the activity comes to the front,
        // not only once on create.
        mTracker.setScreenName(AddressBookActivity.this.SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        pref_from = getSharedPreferences("address", Context.MODE_PRIVATE);
        // The list is reloaded on every resume, so an address added or edited in
        // AddressFormActivity appears when that screen closes. When offline, only a toast is shown
        // and the previous list stays.
        if (cd.isConnectingToInternet()) {
            new AsyncLoading().execute();
        } else
            globalClass.showCustomToast(AddressBookActivity.this, getResources().getString(R.string.plz_chk_internet));

    }


    /**
     * Each call builds a new Dialog and overwrites progressDialog, so the dismiss in each task's
     * onPostExecute acts on the dialog created most recently. Touches outside the dialog do not
     * close it.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(AddressBookActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        // The lookup runs after show() so the inflated loading layout is in place when its text
        // view is looked up and given the regular font.
        TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        txtLoading.setTypeface(typeRegular);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onRefresh() {
        // The flag is set before execute so AsyncLoading.onPreExecute sees it and skips the modal
        // dialog, leaving only the swipe spinner.
        if (cd.isConnectingToInternet()) {
            isSwipeToRefresh = true;
            new AsyncLoading().execute();
        } else
            globalClass.showCustomToast(AddressBookActivity.this, getResources().getString(R.string.plz_chk_internet));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar back arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_add:
                // Opens the empty address form in "fromAdd" mode; the new address shows up through
                // the reload in onResume when the form closes.
                Intent intent = new Intent(AddressBookActivity.this, AddressFormActivity.class);
                intent.putExtra("flag", "fromAdd");
                startActivity(intent);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The super constructor gets no items, so getCount and getItem are overridden to read the
     * private copy mListOriginal. The adapter's own internal list stays empty.
     */
    public class AddressAdapter extends ArrayAdapter<AddressModel> {
        protected ArrayList<AddressModel> mListOriginal = null;
        protected Context mContext;
        int layoutResourceId;
        Typeface typeface;
        File cacheDir;

        public AddressAdapter(Context context, ArrayList<AddressModel> listAdapter) {
            super(context, android.R.layout.simple_list_item_1);
            this.mContext = context;
            // Copying the list means later changes to arrLstModel are not seen by this adapter;
            // AsyncLoading builds a new adapter after every load instead.
            this.mListOriginal = new ArrayList<AddressModel>(listAdapter);
        }


        public int getCount() {
            return mListOriginal.size();
        }

        public AddressModel getItem(int position) {
            return mListOriginal.get(position);
        }

        /**
         * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        class ErgebnisHolder {
            TextView txtName, txtAddress, txtPhone;
            Button btnDelete, btnEdit, btnShip;
            ImageView imgDefault;
            LinearLayout lnrItemAdd;
        }

        /**
         * Binds one row and re-attaches all four click listeners on every call. Because rows are
         * recycled, each listener must capture this position's addressModel rather than whichever
         * address the row last showed.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final AddressModel addressModel = mListOriginal.get(position);
            ErgebnisHolder holder = null;

            // A row is inflated only when the ListView offers no recycled view; otherwise the
            // cached holder is read back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_address, parent, false);
                holder = new ErgebnisHolder();

                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
                holder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
                holder.btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
                holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
                holder.btnShip = (Button) convertView.findViewById(R.id.btnShip);
                holder.imgDefault = (ImageView) convertView.findViewById(R.id.imgFav);
                holder.lnrItemAdd = (LinearLayout) convertView.findViewById(R.id.lnrItem);
                convertView.setTag(holder);
            } else {
                holder = (ErgebnisHolder) convertView.getTag();
            }


            holder.txtName.setText(addressModel.getShippingAddressfirstname() + " " + addressModel.getShippingAddresslastname());

            // The multi-line address text is built by globalClass from the model and the stored
            // country code.
            holder.txtAddress.setText(globalClass.getFormatedAddress(AddressBookActivity.this, addressModel, strCountryLocale));
            holder.txtPhone.setText("T: " + addressModel.getShippingAddresstelephone());
            holder.txtName.setTypeface(typeSemibold);
            holder.txtAddress.setTypeface(typeRegular);
            holder.txtPhone.setTypeface(typeRegular);
            holder.btnDelete.setTypeface(typeSemibold);
            holder.btnEdit.setTypeface(typeSemibold);
            holder.btnShip.setTypeface(typeSemibold);

            // An address whose default-shipping value is 1 gets the selected icon and highlight
            // colour, and both its icon and its remove button are disabled so the default cannot
            // be re-set or deleted. Each branch sets every property, because a recycled row may
            // still carry the other state. For example, a former default row reused for a
            // non-default address is re-enabled by the else branch.
            if (addressModel.getIsDefaultShipping() == 1) {
                holder.imgDefault.setEnabled(false);
                holder.imgDefault.setImageResource(R.drawable.icon_default_select);
                holder.btnDelete.setEnabled(false);
                holder.lnrItemAdd.setBackgroundColor(getResources().getColor(R.color.default_address_item_bg));
                holder.btnDelete.setText("");
                holder.btnEdit.setBackgroundColor(getResources().getColor(R.color.default_address_item_bg));
                holder.btnDelete.setBackgroundColor(getResources().getColor(R.color.default_address_item_bg));
                holder.btnShip.setBackgroundColor(getResources().getColor(R.color.default_address_item_bg));
            } else {
                holder.imgDefault.setImageResource(R.drawable.icon_default_unselect);
                holder.imgDefault.setEnabled(true);
                holder.btnDelete.setEnabled(true);
                holder.lnrItemAdd.setBackgroundColor(getResources().getColor(R.color.white));
                holder.btnDelete.setText(getResources().getString(R.string.btnremove_add));
                holder.btnEdit.setBackgroundColor(getResources().getColor(R.color.white));
                holder.btnDelete.setBackgroundColor(getResources().getColor(R.color.white));
                holder.btnShip.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // In the two checkout modes, a pick button replaces the remove button, so addresses
            // cannot be deleted while choosing one.
            if (strFlag.equals("fromCheckoutBilling") || strFlag.equals("fromCheckoutShipping")) {
                holder.btnShip.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.GONE);
            } else {
                holder.btnShip.setVisibility(View.GONE);
                holder.btnDelete.setVisibility(View.VISIBLE);
            }

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressBookActivity.this, AddressFormActivity.class);
                    // "fromEdit" tells AddressFormActivity to prefill from the passed model; the
                    // edited result is picked up by the reload in onResume.
                    intent.putExtra("flag", "fromEdit");
                    intent.putExtra("model", addressModel);
                    startActivity(intent);
                }
            });
            holder.btnShip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands the chosen address back to the opening screen as RESULT_OK with
                    // "isFromShipping" set to "yes" and the model attached, then closes. The same
                    // extras are used for both checkout flags.
                    final Intent intent = new Intent();
                    intent.putExtra("isFromShipping", "yes");
                    intent.putExtra("model", addressModel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strAddressId = addressModel.getId();
                    // The delete target is the domain plus "customer/address/" plus the address
                    // id. For example, domain D and id 42 give D + "customer/address/42", the same
                    // path the default task uses for a PUT.
                    strUrl = prefs.getString("domain", "") + "customer/address/" + strAddressId;
                    if (cd.isConnectingToInternet())
                        new AsyncTaskPostDelete().execute();
                    else
                        globalClass.showCustomToast(AddressBookActivity.this, getResources().getString(R.string.plz_chk_internet));
                }
            });

            holder.imgDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every field of the address is copied into activity fields because
                    // AsyncTaskPostDefault sends the full address in its PUT body, not just the
                    // id.
                    strAddressId = addressModel.getId();
                    strUrl = prefs.getString("domain", "") + "customer/address/" + strAddressId;

                    strFirstName = addressModel.getShippingAddressfirstname();
                    strLastName = addressModel.getShippingAddresslastname();
                    strCountryId = addressModel.getShippingAddresscountry_id();
                    strRegionId = addressModel.getShippingAddressregion_id();
                    strRegions = addressModel.getShippingAddressregion();
                    strCity = addressModel.getShippingAddresscity();
                    strStreet = addressModel.getShippingAddressstreet();
                    strAddressLine1 = addressModel.getShippingAddressAddLine1();
                    strAddressLine2 = addressModel.getShippingAddressAddLine2();
                    strTelephone = addressModel.getShippingAddresstelephone();
                    strPostCode = addressModel.getShippingAddresspostcode();
                    strCompany = addressModel.getCompany();
                    if (cd.isConnectingToInternet()) {
                        new AsyncTaskPostDefault().execute();

                    } else
                        globalClass.showCustomToast(AddressBookActivity.this, getResources().getString(R.string.plz_chk_internet));

                }
            });
            return convertView;
        }
    }


    /**
     * Loads the user's address list and rebuilds the adapter. It is started from onResume,
     * onRefresh and the success path of the delete and default tasks.
     */
    protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<AddressModel>> {
        protected void onPreExecute() {
            // A modal dialog is shown only for a plain load. A swipe has its own spinner, and a
            // reload after delete or default runs while isLoading is true, once that task has
            // dismissed its own dialog.
            if (!isSwipeToRefresh && !isLoading)
                showProgressDialog();
        }

        @Override
        protected ArrayList<AddressModel> doInBackground(Void... params) {
            try {
                String strResult = "";
                // Any network error is only printed and leaves strResult as "". In that case new
                // JSONArray("") below throws a JSONException, which is caught, so the method
                // returns the empty list created just before and the "no address" text is shown.
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // The list is addressed by user id, while the delete and default calls use the
                    // same path with an address id.
                    strUrl = prefs.getString("domain", "") + "customer/address/" + strUserId;
                    HttpGet httpGet = new HttpGet(strUrl);
                    httpGet.setHeader("Content-Type", "application/json");
                    httpGet.setHeader("Accept", "application/json");
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpentity = httpResponse.getEntity();
                    if (httpentity != null) {
                        strResult = EntityUtils.toString(httpentity);
                        Log.e("Response address  ", strResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                arrLstModel = new ArrayList<AddressModel>();
                // The expected response is a JSON array whose first object holds a "data" array of
                // address objects.
                JSONArray jArray = new JSONArray(strResult).getJSONObject(0).getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    AddressModel model = new AddressModel();

                    // The same server record fills both the shipping and the billing halves of the
                    // model, and "address_id" also serves as the model's id.
                    model.setId(jsonObject.getString("address_id"));

                    model.setShippingAddressaddress_id(jsonObject.getString("address_id"));
                    model.setShippingAddressfirstname(jsonObject.getString("firstname"));
                    model.setShippingAddresslastname(jsonObject.getString("lastname"));
                    // Fields checked with isNull become "" when null. Fields read with plain
                    // getString or getInt throw JSONException when missing, which ends the loop.
                    // Addresses already added stay in the list, so a bad third entry leaves two
                    // rows.
                    model.setShippingAddresscity(jsonObject.isNull("city") ? "" : jsonObject.getString("city"));
                    model.setShippingAddressregion(jsonObject.isNull("region") ? "" : jsonObject.getString("region"));
                    model.setShippingAddressregion_id(jsonObject.isNull("region_id") ? "" : jsonObject.getString("region_id"));
                    model.setShippingAddresscountry_id(jsonObject.isNull("country_id") ? "" : jsonObject.getString("country_id"));
                    model.setShippingAddresspostcode(jsonObject.getString("postcode"));
                    model.setCompany(jsonObject.getString("company"));
                    model.setShippingAddresstelephone(jsonObject.isNull("telephone") ? "" : jsonObject.getString("telephone"));
                    model.setShippingAddressstreet(jsonObject.isNull("street") ? "" : jsonObject.getString("street"));
                    // The default flags are read as integers; getView treats an
                    // is_default_shipping value of 1 as the default row.
                    model.setIs_default_billing(jsonObject.getInt("is_default_billing"));
                    model.setIsDefaultShipping(jsonObject.getInt("is_default_shipping"));
                    model.setShippingAddressAddLine1(jsonObject.getString("address_line_1"));
                    model.setShippingAddressAddLine2(jsonObject.getString("address_line_2"));
                    model.setSetShippingAddressCompany(jsonObject.getString("company"));
                    model.setLatitude(jsonObject.isNull("latitude") ? "" : jsonObject.getString("latitude"));
                    model.setLongitude(jsonObject.isNull("longitude") ? "" : jsonObject.getString("longitude"));


                    model.setBillingAddressaddress_id(jsonObject.getString("address_id"));
                    model.setBillingAddressfirstname(jsonObject.getString("firstname"));
                    model.setBillingAddresslastname(jsonObject.getString("lastname"));
                    model.setBillingAddresscity(jsonObject.isNull("city") ? "" : jsonObject.getString("city"));
                    model.setBillingAddressregion(jsonObject.isNull("region") ? "" : jsonObject.getString("region"));
                    model.setBillingAddressregion_id(jsonObject.isNull("region_id") ? "" : jsonObject.getString("region_id"));
                    model.setBillingAddresscountry_id(jsonObject.isNull("country_id") ? "" : jsonObject.getString("country_id"));
                    model.setBillingAddresspostcode(jsonObject.getString("postcode"));
                    model.setCompany(jsonObject.getString("company"));
                    model.setBillingAddresstelephone(jsonObject.isNull("telephone") ? "" : jsonObject.getString("telephone"));
                    model.setBillingAddressstreet(jsonObject.isNull("street") ? "" : jsonObject.getString("street"));
                    model.setIs_default_billing(jsonObject.getInt("is_default_billing"));
                    model.setIsDefaultShipping(jsonObject.getInt("is_default_shipping"));
                    model.setBillingAddressAddLine1(jsonObject.getString("address_line_1"));
                    model.setBillingAddressAddLine2(jsonObject.getString("address_line_2"));

                    arrLstModel.add(model);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The field and the return value are the same list, and onPostExecute builds the
            // adapter from the field.
            return arrLstModel;
        }

        @Override
        protected void onPostExecute(ArrayList<AddressModel> result) {
            // A new adapter is created on each load instead of updating the old one, because the
            // adapter keeps its own copy of the list.
            adapter = new AddressAdapter(AddressBookActivity.this, arrLstModel);
            actualListView.setAdapter(adapter);
            if (result.size() > 0) {
                txtNoSearchResult.setVisibility(View.GONE);
            } else {
                txtNoSearchResult.setVisibility(View.VISIBLE);
            }

            // A plain load (both flags false) dismisses the dialog it showed. A swipe
            // (isSwipeToRefresh true, isLoading false) showed none, so nothing is dismissed. A
            // reload after delete or default (isLoading true) calls dismiss on the dialog its task
            // already closed.
            if (!isSwipeToRefresh || isLoading) {
                progressDialog.dismiss();
            }
            // The flags are reset so that the next load started from onResume shows the modal
            // dialog again.
            isSwipeToRefresh = false;
            isLoading = false;

            // Pull-to-refresh is only enabled while the list is scrolled to the top
            actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View mView = actualListView.getChildAt(0);
                    // mTop is the first visible child's top edge minus the list's top padding, so
                    // 0 means that child sits flush with the top. An empty list has no child,
                    // which also yields 0 and keeps refresh enabled.
                    int mTop = (mView == null) ? 0 : mView.getTop() - actualListView.getPaddingTop();
                    if (mTop == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });
            // The refresh spinner is stopped half a second after the list is bound, whether or not
            // a swipe started it.
            swipeRefreshLayout.postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    /**
     * Sends the tapped address back to the server with both default flags set, then reloads the
     * list on success. It reads strUrl and the address fields that the icon's click handler set
     * just before execute.
     */
    class AsyncTaskPostDefault extends AsyncTask<Void, Void, JSONArray> {
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set before the dialog so the reload started on success skips a second
            // dialog.
            isLoading = true;
            showProgressDialog();
        }

        JSONArray json = null;

        @Override
        protected JSONArray doInBackground(Void... params) {
            // The body repeats all stored address fields and sets both is_default_billing and
            // is_default_shipping to 1, so one tap makes the address the default for billing and
            // shipping together.
            JSONObject jsonReqAddress = new JSONObject();
            try {
                jsonReqAddress.put("firstname", strFirstName);
                jsonReqAddress.put("lastname", strLastName);
                jsonReqAddress.put("country_id", strCountryId);
                jsonReqAddress.put("region_id", strRegionId);
                jsonReqAddress.put("region", strRegions);
                jsonReqAddress.put("city", strCity);
                jsonReqAddress.put("street", strStreet);
                jsonReqAddress.put("address_line_1", strAddressLine1);
                jsonReqAddress.put("address_line_2", strAddressLine2);
                jsonReqAddress.put("telephone", strTelephone);
                jsonReqAddress.put("postcode", strPostCode);
                jsonReqAddress.put("company", strCompany);
                jsonReqAddress.put("is_default_billing", 1);
                jsonReqAddress.put("is_default_shipping", 1);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String strResult = "";
            // Failures here are swallowed and leave strResult as "". Parsing "" then fails, so
            // json stays null and onPostExecute shows the alert.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // strUrl points at the single address, domain + "customer/address/" + address id,
                // as set in the icon's click handler.
                HttpPut httpPut = new HttpPut(strUrl);
                String json = jsonReqAddress.toString();
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPut.setEntity(se);
                httpPut.setHeader("Accept", "application/json");
                httpPut.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPut);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                if (is != null)
                    strResult = globalClass.convertInputStreamToString(is);
            } catch (Exception e) {
            }
            try {
                json = new JSONArray(strResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONArray json) {
            super.onPostExecute(json);
            // The dialog is closed before the reload starts. With isLoading still true,
            // AsyncLoading shows no new dialog and clears the flag at its end.
            progressDialog.dismiss();
            try {
                // A failed request or a body that is not an array gives null, which takes the alert.
                JSONObject jsonLastobj = json == null ? new JSONObject() : json.getJSONObject(0);

                // Only a first element whose "status" equals "200" counts as success and triggers
                // a reload. A different status, a missing key or a null json all take the alert
                // branch.
                if (jsonLastobj.has("status") && jsonLastobj.getString("status").equals("200")) {
                    if (cd.isConnectingToInternet()) {
                        new AsyncLoading().execute();
                    } else
                        globalClass.showCustomToast(AddressBookActivity.this, getResources().getString(R.string.plz_chk_internet));
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(
                            AddressBookActivity.this);
                    alertDialogBuilder
                            .setMessage(
                                    "Something went wrong. Please try again later.")
                            .setCancelable(false)
                            .setPositiveButton(
                                    getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                        }
                                    }
                            );
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // The alert's message view and buttons exist only after show(), which is why
                    // the fonts are applied after it.
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeSemibold);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                    textView.setTypeface(typeRegular);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the address whose URL the remove button stored in strUrl, then reloads the list on
     * success. It uses the same dialog and flag handling as the default task.
     */
    class AsyncTaskPostDelete extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            showProgressDialog();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            String strResult = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The DELETE has no body; the address is identified only by the id at the end of
                // strUrl.
                HttpDelete httpDelete = new HttpDelete(strUrl);
                httpDelete.setHeader("Accept", "application/json");
                httpDelete.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpDelete);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                if (is != null)
                    strResult = globalClass.convertInputStreamToString(is);
            } catch (Exception e) {
                // A failed request is logged and leaves strResult as "", which makes the parse
                // below fail and return null.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            JSONArray json = null;
            try {
                json = new JSONArray(strResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONArray json) {
            super.onPostExecute(json);
            // The delete's own dialog is closed first; isLoading stays true, so the reload started
            // below shows no second dialog.
            progressDialog.dismiss();
            try {
                // A failed request or a body that is not an array gives null, which takes the alert.
                JSONObject jsonLastobj = json == null ? new JSONObject() : json.getJSONObject(0);

                // Same success test as the default task: the first element's "status" must equal
                // "200", and anything else shows the alert.
                if (jsonLastobj.has("status") && jsonLastobj.getString("status").equals("200")) {
                    if (cd.isConnectingToInternet()) {
                        new AsyncLoading().execute();
                    } else
                        globalClass.showCustomToast(AddressBookActivity.this, getResources().getString(R.string.plz_chk_internet));
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(
                            AddressBookActivity.this);
                    alertDialogBuilder
                            .setMessage(
                                    "Something went wrong. Please try again later.")
                            .setCancelable(false)
                            .setPositiveButton(
                                    getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                        }
                                    }
                            );
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeSemibold);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                    textView.setTypeface(typeRegular);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Gets the Mixpanel instance for the token, ties events to the user id when one is stored, and
     * records one event named after the screen.
     */
    private void setUpMixPanel(String event_id) {
        String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
        mMixpanel = MixpanelAPI.getInstance(AddressBookActivity.this, MIXPANEL_TOKEN);
        if (!strUserId.equals(""))
            mMixpanel.identify(strUserId);
        mMixpanel.track(event_id);
    }


    @Override
    public void onDestroy() {
        // flush asks Mixpanel to send queued events before the activity goes away.
        if (this.mMixpanel != null) {
            this.mMixpanel.flush();
        }
        super.onDestroy();
        // A garbage collection is requested on destroy unless Build.MODEL equals the listed model
        // string.
        if (!Build.MODEL.equals("A0001"))
            Runtime.getRuntime().gc();
    }

}
