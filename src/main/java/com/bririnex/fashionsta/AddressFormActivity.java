/*
 * Shows a form for creating or editing a customer address and sends it to the backend whose base
 * URL is stored under the "domain" preference. onCreate applies the saved language and then picks
 * the Kuwait setup or the setup for the other country codes. Each setup starts a background
 * loader, for countries or for regions, and the loader's reply feeds bottom-sheet pickers that
 * store ids and names in string fields the activity shares. validation() copies the typed values
 * into the same fields and starts AsyncTaskPost, which POSTs (create) or PUTs (edit) JSON and, on
 * a status-200 reply, returns an address model to the caller through setResult. Phone fields are
 * checked against the server when they lose focus, and the map screen supplies latitude and
 * longitude.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.AutoTextAdapter;
import com.bririnex.fashionsta.adapter.NothingSelectedAdapter;
import com.bririnex.fashionsta.adapter.RegionAutoTextAdapter;
import com.bririnex.fashionsta.adapter.SpinnerAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.helper.WheelView;
import com.bririnex.fashionsta.model.AddressModel;
import com.bririnex.fashionsta.model.BaseModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reads the extras "flag", "model", "fromCheckout" and "isFromShipping" from its
 * starting intent. All of its state lives in fields shared between the UI thread listeners and the
 * AsyncTask callbacks, and every callback here runs on the UI thread.
 */
public class AddressFormActivity extends AppCompatActivity {

    /**
     * Rebuilt for each result dialog in AsyncTaskPost.onPostExecute, so the field only ever holds
     * the builder of the latest dialog.
     */
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * First-call guards for the prompt wrappers. getKuwaitCities and showDeliveryTime wrap their
     * spinner in NothingSelectedAdapter only while their flag is true, and then clear it.
     * getAllCity and getAllArea set boolCity and boolArea to true again right before checking
     * them, so those two wrap on every call.
     */
    private boolean boolCountry = true;
    private boolean boolCity = true;
    private boolean boolArea = true;
    private boolean boolDeliverTime = true;
    private boolean fromCheckout = false;
    /**
     * Set from AsyncTaskValidatePhone's reply for the field being checked and cleared by any text
     * change in that field. Edit mode sets both to true at start, so the saved numbers count as
     * checked until they are edited.
     */
    private boolean isMobileValid = false;
    private boolean isPhoneValid = false;
    /**
     * Names the field that the pending phone check is for. A focus listener sets one flag, clears
     * the other and then starts the task, and onPostExecute reads them only when the reply
     * arrives. If both fields start checks back to back, each reply is applied to the field that
     * started last.
     */
    private boolean isMobile = false;
    private boolean isPhone = false;
    private Cursor c;
    /**
     * One dialog reference shared by every task. Each onPreExecute replaces it with a new dialog,
     * and each onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private Dialog progressDialog;
    private EditText edtLName, edtFName, edtAddress, edtMobile, edtNotes, edtLandline, edtKSAHouse, edtKSAStreet, edtBlock,
            edtFloor, edtFlat, edtAdd1, edtAdd2, edtCompany, edtZipCode, edtPostCode, edtBHBlock, edtCivilId, edtAddressInt,
            edtStreet, edtEmail;
    /**
     * The address being edited, cast from the "model" extra when the flag is not "fromAdd".
     * AsyncTaskPost builds the PUT URL from its getId(), so edit mode depends on this being set
     * during init.
     */
    private AddressModel model;
    /**
     * Holds the prompt wrapper built most recently by any spinner loader. Every item-selected
     * listener in this class calls isEnabled on this field, not on the adapter of its own spinner.
     */
    private NothingSelectedAdapter nothingAdapter;
    private RelativeLayout rel1, rel3, rel4, rel5, rel6, rel7, reldivider, rel8, rel9, rel10, rel11, relDeliverTime, relCountry, relRegion,
            relDivNote;
    private SharedPreferences pref_locale, prefs, prefs_user;
    private SpinnerAdapter adapter;
    /**
     * Starts as the Kuwait screen name. initOtherViews overwrites it for each country before
     * setUpMixPanel and onResume read it.
     */
    private String strZipcode = "", strCode = "", SCREEN_NAME = "Add Kuwait Address Screen";
    /**
     * Form state shared by the pickers, validation() and AsyncTaskPost. The pickers store ids,
     * codes and names here. validation() then overwrites the typed values (names, city, zip,
     * address lines, company, phone) right before the save reads them.
     */
    private String strCompany, strPhone, strLandline, strFaxNumber, strStreet, strFlag, strLocale, strAddLine1, strCountry = "",
            strAdd2, strUrl = "", strCountryLocale, strUserId, strCivilId = "", strAreaCode = "", strCityCode = "",
            strBlock, strDeliverTime = "", strHasZipCode = "", strRegionID = "", strCountryID = "", strRegionName = "",
            strCity_name, strCityId, strFname, strLname, strAddLine2, strAddressId, strCountryCode, strAvenue, strNotes,
            strCity = "", strArea = "", strCityName = "";
    private int defaultShippingAddress = 0, defaultBillingAddress = 0;
    private ScrollView scrollview1;
    private Spinner spinCountry, spinCity, spinArea, spinDeliveryTime;
    private TextView txtHead, txtButton, txtMobileCode, txtMobileCode1, txtRegion, txtMap;
    /**
     * The spot picked on the map (Kuwait form), as the map's four-decimal strings. Sent with the save.
     */
    private String strLatitude = "", strLongitude = "";
    /**
     * Request code for the map screen. onActivityResult reads a spot only when this code comes
     * back together with RESULT_OK.
     */
    private static final int REQUEST_MAP = 1;
    private ConnectionDetector cd;
    /**
     * Addresses parsed from the last status-200 save reply. It is null until such a reply arrives.
     */
    private ArrayList<AddressModel> arrListAddress;
    /**
     * Countries from AsyncCountries, in the same order as the names shown on the country wheel.
     */
    private ArrayList<BaseModel> arrListCountries;
    /**
     * Regions from AsyncLoading, in the same order as the names shown on the region wheel.
     */
    private ArrayList<BaseModel> arrListRegions;
    private ArrayList<BaseModel> arrListCountryDB;
    /**
     * Filled from the local database by getAllCity. getInternationalCountries reads its entries as
     * countries (title, id, code, phone code). The Kuwait and Qatar/Saudi helpers read them as
     * cities whose area lists are looked up by city id.
     */
    private ArrayList<BaseModel> arrListCityDB;
    private ArrayList<BaseModel> arrListAreaDB;
    /**
     * City suggestions for the international city field. getInternationalCountries wires them only
     * when the list has entries.
     */
    private ArrayList<BaseModel> arrRegions;
    private Global globalClass;
    private Helper helper;
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;
    private Toolbar mToolbar;
    private Typeface typeSemibold, typeRegular;
    private LinearLayout lnrRegister, linCity, linAddressProof, linKSAField, linKWTItems, linAddress, linStreet, linAlterPhone,
            linAreaBlock, linPostCode, linCivilId, linImage, linAddressInt, linAvenue;
    private Locale locale;
    private AutoCompleteTextView edtCity, edtAvenue, txtCountry, edtCity_Kuwait, edtBlock_Kuwait;

    /**
     * The order of steps matters. Preferences and locale come before fonts and views. The country
     * branch binds every view the listeners below use (edtMobile, edtLandline, lnrRegister).
     * setUpMixPanel runs after that branch so the event carries the country's screen name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_form_others);

        globalClass = new Global(this);
        globalClass.callExceptionHandler(AddressFormActivity.this);
        mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        cd = new ConnectionDetector(this);
        // "domain" holds the base URL that every request here appends its path to. "login_detail"
        // gives the customer id, which is empty when nobody is logged in.
        prefs = getSharedPreferences("domain", Context.MODE_PRIVATE);
        prefs_user = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs_user.getString("id", "");

        pref_locale = getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The stored country code picks the form variant and the dial code. When no code is saved,
        // Kuwait is used.
        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        strLocale = pref_locale.getString("lang", "en");
        // Setting the default Locale and updating the base context's configuration makes the later
        // getString calls resolve in the saved language.
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Typefaces follow the saved language: globalClass maps "lang" to the asset paths of the
        // medium and normal faces, and the form applies them below.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontDefaultEn);
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        txtHead.setVisibility(View.VISIBLE);
        scrollview1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollview1.setVisibility(View.VISIBLE);
        // The extra is read only when it is present, so the false default stands otherwise.
        if (getIntent().hasExtra("fromCheckout"))
          fromCheckout = getIntent().getBooleanExtra("fromCheckout",false);

        // "fromAdd" selects create mode, and any other value selects edit mode, which also needs
        // the "model" extra. Both init methods call equals on this value, so the extra is
        // required.
        strFlag = getIntent().getStringExtra("flag");

        // Kuwait gets its own view setup with the map picker. Every other stored code goes through
        // initOtherViews and its per-country branches.
        if (strCountryLocale.equals(getResources().getString(R.string.code_kwt))) {
            initKWTViews();
        } else {
            initOtherViews();
        }

        // Sends one Mixpanel event named after the screen name chosen by the init method.
        setUpMixPanel(SCREEN_NAME);

        // Leaving a non-empty mobile field starts a server check, except under the US locale.
        // Without a connection only the plz_chk_internet toast appears and the field keeps its
        // state. An empty field is never checked.
        edtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && !strCountryLocale.equals(getResources().getString(R.string.code_usa)) && edtMobile.getText().toString().length() > 0) {
                    isMobile = true;
                    isPhone = false;
                    if (cd.isConnectingToInternet()) {
                        new AsyncTaskValidatePhone().execute(edtMobile.getText().toString());
                    } else {
                        globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
                    }
                }
            }
        });

        // Any edit cancels an earlier check result. Emptying the field also removes the
        // invalid-number icon, because no check will run on an empty field.
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtMobile.getText().toString().length() == 0)
                    edtMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isMobileValid = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Works the same way as the mobile field, for the landline. Setting isPhone sends the
        // reply's icon and focus to edtLandline.
        edtLandline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && !strCountryLocale.equals(getResources().getString(R.string.code_usa)) && edtLandline.getText().toString().length() > 0) {
                    isMobile = false;
                    isPhone = true;
                    if (cd.isConnectingToInternet()) {
                        new AsyncTaskValidatePhone().execute(edtLandline.getText().toString());
                    } else {
                        globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
                    }
                }
            }
        });

        // Any edit of the landline cancels its earlier check, and clearing the field drops the
        // icon.
        edtLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtLandline.getText().toString().length() == 0)
                    edtLandline.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isPhoneValid = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The register row is the only trigger for the save.
        lnrRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
            }
        });
    }

    private void validation() {
        if (!edtFName.getText().toString().isEmpty() && !edtLName.getText().toString().isEmpty()
                && !txtCountry.getText().toString().isEmpty() && !edtCity.getText().toString().isEmpty()
                && !edtZipCode.getText().toString().isEmpty() && (!has_regions || !txtRegion.getText().toString().isEmpty())
                && !edtMobile.getText().toString().isEmpty()) {

            if (edtAdd1.getText().toString().isEmpty()) {
                globalClass.showCustomToast(this, "Address Line 1 is required");
            } else if (cd.isConnectingToInternet()) {
                // The typed values are copied into the fields AsyncTaskPost serializes only at
                // this point. strCountryID, strRegionID and strRegionName come from the pickers or
                // from edit mode and are not read from the text fields. strCity takes the city
                // text and replaces any id or name a picker stored there.
                strFname = edtFName.getText().toString();
                strPhone = edtMobile.getText().toString();
                strLname = edtLName.getText().toString();
                strCity = edtCity.getText().toString();
                strZipcode = edtZipCode.getText().toString();
                // Street is always sent empty. The address itself travels in the two line fields.
                strStreet = "";
                strAddLine1 = edtAdd1.getText().toString();
                strAddLine2 = edtAdd2.getText().toString();
                strCompany = edtCompany.getText().toString();
                new AsyncTaskPost().execute();
            } else {
                globalClass.showCustomToast(this, getResources().getString(R.string.plz_chk_internet));
            }
        } else {
            globalClass.showCustomToast(this, "Enter required fields");
        }
    }

    /**
     * Binds the Kuwait layout's views, wires the map picker, fills the form from the model in edit
     * mode, and starts the country download that drives the country picker. It applies no
     * typefaces; those are set only in initOtherViews.
     */
    private void initKWTViews() {

    if (strCountryLocale.equals(getResources().getString(R.string.code_kwt)))
    {
        edtFName = (EditText) findViewById(R.id.edtFname);
        edtCity_Kuwait = (AutoCompleteTextView) findViewById(R.id.edtCityKw);
        edtBlock_Kuwait = (AutoCompleteTextView) findViewById(R.id.edtBlockKw);
        edtStreet = (EditText) findViewById(R.id.edtStreet);
        edtAvenue = (AutoCompleteTextView) findViewById(R.id.edtAvenue);
        linCivilId = (LinearLayout) findViewById(R.id.linCivilId);
        edtCivilId = (EditText) findViewById(R.id.edtCivilId);
        edtAdd2 = (EditText) findViewById(R.id.edtAddress2);
        edtFloor = (EditText) findViewById(R.id.edtFloor);
        edtFlat = (EditText) findViewById(R.id.edtFlat);
        edtMobile = (EditText) findViewById(R.id.edtMobileNo);
        edtLandline = (EditText) findViewById(R.id.edtLandline);
        edtLName = (EditText) findViewById(R.id.edtLname);
        relDeliverTime = (RelativeLayout) findViewById(R.id.relDeliverTime);
        spinDeliveryTime = (Spinner) findViewById(R.id.spinnerDeliverTime);
        edtNotes = (EditText) findViewById(R.id.edtNote);
        lnrRegister = (LinearLayout) findViewById(R.id.lnrRegister);
        txtButton = (TextView) findViewById(R.id.txtButton);
        txtMobileCode = (TextView) findViewById(R.id.txtMobileCode);
        txtMobileCode1 = (TextView) findViewById(R.id.txtMobileCode1);
        txtCountry = (AutoCompleteTextView) findViewById(R.id.txtCountry);
        txtRegion = (TextView) findViewById(R.id.txtRegion);
        relCountry = (RelativeLayout) findViewById(R.id.relCountry);
        relRegion = (RelativeLayout) findViewById(R.id.relRegion);
        edtCity = (AutoCompleteTextView) findViewById(R.id.edtCity);
        edtZipCode = (EditText) findViewById(R.id.edtZipCode);
        edtAdd1 = (EditText) findViewById(R.id.edtAddressLine1);
        edtCompany = (EditText) findViewById(R.id.edtCompany);
        txtMap = (TextView) findViewById(R.id.txtMap);

        // The map row opens the map, whose picked spot comes back in onActivityResult.
        findViewById(R.id.relMap).setVisibility(View.VISIBLE);
        // The click handler is registered only here, so only the Kuwait form ever starts
        // PickAddressMapActivity and receives a spot.
        findViewById(R.id.relMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(AddressFormActivity.this, PickAddressMapActivity.class), REQUEST_MAP);
            }
        });

        // Kuwait's dial code is fixed here. The country picker wired by AsyncCountries on this
        // form does not change either code label.
        SCREEN_NAME = "Add Kuwait Address Screen";
        edtFName.setHint(getResources().getString(R.string.address_name));
        txtMobileCode.setText("+965");
        txtMobileCode1.setText("+965");

        // Create mode only sets the heading. Edit mode also relabels the button as save and copies
        // the saved address into the views and into the strings the save reads.
        if (strFlag.equals("fromAdd")) {
            txtHead.setText(getResources().getString(R.string.create_add));
        } else {
            isMobileValid = true;
            isPhoneValid = true;
            txtHead.setText(getResources().getString(R.string.edit_add));
            txtButton.setText(getResources().getString(R.string.save));
            model = (AddressModel) getIntent().getSerializableExtra("model");
            // The last name has its own field, so the first-name field shows the first name alone.
            edtFName.setText(model.getShippingAddressfirstname());
            // The postcode comes from the shipping side when it is present, otherwise from
            // billing. If both are null the model keeps whatever postcode it already had. Example:
            // shipping null and billing set means the billing postcode is used.
            if (model.getShippingAddresspostcode() != null)
                model.setPostCode(model.getShippingAddresspostcode());
            else if (model.getBillingAddresspostcode() != null)
                model.setPostCode(model.getBillingAddresspostcode());

            edtLName.setText(model.getShippingAddresslastname());
            edtMobile.setText(model.getShippingAddresstelephone());
            edtAdd1.setText(model.getShippingAddressAddLine1());
            edtAdd2.setText(model.getShippingAddressAddLine2());
            edtFloor.setText(model.getFloornumber());
            edtFlat.setText(model.getFlatnumber());
            edtAvenue.setText(model.getAvenue());
            edtNotes.setText(model.getNotes());
            strFaxNumber = model.getFaxNumber();
            strZipcode = model.getPostCode();
            strCountry = model.getCountry();
            strCountryID = model.getShippingAddresscountry_id();
            strCityName = model.getCity();
            strCity = model.getCity();
            strArea = model.getBlock();
            strDeliverTime = model.getDeliverTime();
            // The Kuwait city and block fields show the saved city and block names, not ids.
            edtCity_Kuwait.setText(strCity);
            edtBlock_Kuwait.setText(strArea);
            // The fields the save reads show the saved address, as on the other form.
            txtCountry.setText(strCountryID);
            edtCity.setText(model.getShippingAddresscity());
            edtZipCode.setText(strZipcode);
            edtLandline.setText(model.getLandline());
            // The saved spot is kept until the map picks another.
            strLatitude = model.getLatitude();
            strLongitude = model.getLongitude();
        }


        // The country list (as on the US form) sets the country the address is sent with. It needs
        // the network. Without it, only a toast is shown and the country picker gets no handler.
        if (cd.isConnectingToInternet()) {
            new AsyncCountries().execute();
        } else {
            globalClass.showCustomToast(this, getResources().getString(R.string.plz_chk_internet));
        }
    }
}

    /**
     * Binds the shared layout's views for every non-Kuwait locale and applies the typefaces. A
     * per-country branch then sets the dial code, hints, visible rows and loader. The shared tail
     * at the end sets up create mode or fills the form for edit mode.
     */
    private void initOtherViews() {

        edtFName = (EditText) findViewById(R.id.edtFname);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        rel8 = (RelativeLayout) findViewById(R.id.rel8);
        linKSAField = (LinearLayout) findViewById(R.id.linKSAField);
        edtKSAStreet = (EditText) findViewById(R.id.edtKSAStreet);
        edtKSAHouse = (EditText) findViewById(R.id.edtKSAHouse);
        edtBHBlock = (EditText) findViewById(R.id.edtBHBlock);
        edtCity = (AutoCompleteTextView) findViewById(R.id.edtCity);
        edtAvenue = (AutoCompleteTextView) findViewById(R.id.edtAvenue);
        linCivilId = (LinearLayout) findViewById(R.id.linCivilId);
        edtCivilId = (EditText) findViewById(R.id.edtCivilId);
        linPostCode = (LinearLayout) findViewById(R.id.linPostCode);
        edtPostCode = (EditText) findViewById(R.id.edtPostCode);
        edtZipCode = (EditText) findViewById(R.id.edtZipCode);
        edtLName = (EditText) findViewById(R.id.edtLname);
        edtMobile = (EditText) findViewById(R.id.edtMobileNo);
        edtLandline = (EditText) findViewById(R.id.edtLandline);
        lnrRegister = (LinearLayout) findViewById(R.id.lnrRegister);
        txtButton = (TextView) findViewById(R.id.txtButton);
        txtMobileCode = (TextView) findViewById(R.id.txtMobileCode);
        txtMobileCode1 = (TextView) findViewById(R.id.txtMobileCode1);
        edtNotes = (EditText) findViewById(R.id.edtNote);
        txtCountry = (AutoCompleteTextView) findViewById(R.id.txtCountry);
        txtRegion = (TextView) findViewById(R.id.txtRegion);
        linAddressInt = (LinearLayout) findViewById(R.id.linAddressInt);
        edtAddressInt = (EditText) findViewById(R.id.edtAddressInt);
        rel4 = (RelativeLayout) findViewById(R.id.rel4);
        edtAdd1 = (EditText) findViewById(R.id.edtAddressLine1);
        edtAdd2 = (EditText) findViewById(R.id.edtAddressLine2);
        edtCompany = (EditText) findViewById(R.id.edtCompany);
        relCountry = (RelativeLayout) findViewById(R.id.relCountry);
        relRegion = (RelativeLayout) findViewById(R.id.relRegion);

        // Semibold is used for the heading, button and dial codes, and the regular face for every
        // input.
        txtHead.setTypeface(typeSemibold);
        txtButton.setTypeface(typeSemibold);
        txtMobileCode.setTypeface(typeSemibold);
        txtMobileCode1.setTypeface(typeSemibold);
        edtFName.setTypeface(typeRegular);
        edtMobile.setTypeface(typeRegular);
        edtLandline.setTypeface(typeRegular);
        edtBHBlock.setTypeface(typeRegular);
        edtAvenue.setTypeface(typeRegular);
        edtNotes.setTypeface(typeRegular);
        txtCountry.setTypeface(typeRegular);
        txtRegion.setTypeface(typeRegular);
        edtCity.setTypeface(typeRegular);
        edtCivilId.setTypeface(typeRegular);
        edtAddress.setTypeface(typeRegular);
        edtZipCode.setTypeface(typeRegular);
        edtAddressInt.setTypeface(typeRegular);
        edtLName.setTypeface(typeRegular);
        edtCompany.setTypeface(typeRegular);
        edtAdd1.setTypeface(typeRegular);
        edtAdd2.setTypeface(typeRegular);

        //if Qatar
        if (strCountryLocale.equals(getResources().getString(R.string.code_qa))) {
            // Qatar shows the civil id row, and its regions come from AsyncLoading.
            SCREEN_NAME = "Add Qatar Address Screen";
            txtMobileCode.setText("+974");
            txtMobileCode1.setText("+974");
            edtAvenue.setHint(getResources().getString(R.string.area_region_province));
            scrollview1.setVisibility(View.VISIBLE);
            linCivilId.setVisibility(View.VISIBLE);
            edtFName.setHint(getResources().getString(R.string.address_name));
            edtMobile.setHint(getResources().getString(R.string.mobile_number_hint));

            // Each Gulf branch needs the network to get its region list. Without it only a toast
            // is shown and txtRegion gets no click handler, so no region can be picked.
            if (cd.isConnectingToInternet()) {
                new AsyncLoading().execute();
            } else {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
            }

        }
        //if UAE
        else if (strCountryLocale.equals(getResources().getString(R.string.code_uae))) {
            SCREEN_NAME = "Add UAE Address Screen";
            txtMobileCode.setText("+971");
            txtMobileCode1.setText("+971");
            edtAvenue.setHint(getResources().getString(R.string.area_region_province));
            scrollview1.setVisibility(View.VISIBLE);
            linCivilId.setVisibility(View.GONE);
            edtFName.setHint(getResources().getString(R.string.address_name));
            edtMobile.setHint(getResources().getString(R.string.mobile_number_hint));

            if (cd.isConnectingToInternet()) {
                new AsyncLoading().execute();
            } else {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
            }

        }
        //if Bahrain
        else if (strCountryLocale.equals(getResources().getString(R.string.code_bh))) {
            // Bahrain hides the block field and rel8 and uses its own mobile and address hints.
            SCREEN_NAME = "Add Bahrain Address Screen";
            txtMobileCode.setText("+973");
            txtMobileCode1.setText("+973");
            edtFName.setHint(getResources().getString(R.string.address_name));
            edtMobile.setHint(getResources().getString(R.string.address_mobile));
            edtAddress.setHint(getResources().getString(R.string.address_hint));
            edtAvenue.setHint(getResources().getString(R.string.area_region_province));
            scrollview1.setVisibility(View.VISIBLE);
            linCivilId.setVisibility(View.GONE);
            edtBHBlock.setVisibility(View.GONE);
            rel8.setVisibility(View.GONE);

            if (cd.isConnectingToInternet()) {
                new AsyncLoading().execute();
            } else {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
            }

        }
        //if Saudi
        else if (strCountryLocale.equals(getResources().getString(R.string.code_sar))) {
            // Saudi shows the KSA street and house fields, rel8 and civil id, and asks for the
            // full name in the first-name field.
            SCREEN_NAME = "Add Saudi Address Screen";
            txtMobileCode.setText("+966");
            txtMobileCode1.setText("+966");
            edtAvenue.setHint(getResources().getString(R.string.area_region_province));
            scrollview1.setVisibility(View.VISIBLE);
            linKSAField.setVisibility(View.VISIBLE);
            linCivilId.setVisibility(View.VISIBLE);
            rel8.setVisibility(View.VISIBLE);
            edtFName.setHint(getResources().getString(R.string.fullname));
            edtMobile.setHint(getResources().getString(R.string.mobile_number_hint));

            if (cd.isConnectingToInternet()) {
                new AsyncLoading().execute();
            } else {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
            }

        }
        //if Oman
        else if (strCountryLocale.equals(getResources().getString(R.string.code_omr))) {
            // Oman hides the avenue field and rel4 and relabels the city field as area.
            SCREEN_NAME = "Add Oman Address Screen";
            txtMobileCode.setText("+968");
            txtMobileCode1.setText("+968");
            edtAvenue.setHint(getResources().getString(R.string.area_region_province));
            scrollview1.setVisibility(View.VISIBLE);
            linCivilId.setVisibility(View.VISIBLE);
            edtAvenue.setVisibility(View.GONE);
            rel4.setVisibility(View.GONE);
            edtFName.setHint(getResources().getString(R.string.address_name));
            edtCity.setHint(getResources().getString(R.string.hintArea));
            edtMobile.setHint(getResources().getString(R.string.mobile_number_hint));

            if (cd.isConnectingToInternet()) {
                new AsyncLoading().execute();
            } else {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
            }

        }
        //if US
        else if (strCountryLocale.equals(getResources().getString(R.string.code_usa))) {
            // The international variant shows the country field and hides the civil id, postcode
            // and free-form address rows. Its country list, with each country's regions, comes
            // from AsyncCountries rather than AsyncLoading.
            SCREEN_NAME = "Add International Address Screen";
            txtMobileCode.setText("+1");
            txtMobileCode1.setText("+1");
            txtCountry.setVisibility(View.VISIBLE);
            linAddressInt.setVisibility(View.GONE);
            edtAddress.setVisibility(View.GONE);
            linCivilId.setVisibility(View.GONE);
            linPostCode.setVisibility(View.GONE);
            txtCountry.setHint(getResources().getString(R.string.country));
            edtCity.setHint(getResources().getString(R.string.select_city));
            edtAvenue.setHint(getResources().getString(R.string.street_hint));
            edtFName.setHint(getResources().getString(R.string.address_name));
            edtMobile.setHint(getResources().getString(R.string.mobile_number_hint));

            if (cd.isConnectingToInternet()) {
                new AsyncCountries().execute();
            } else {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.plz_chk_internet));
            }
        }

        // A locale that matches none of the branches above starts no loader and keeps the default
        // screen name, but still goes through this create/edit step.
        if (strFlag.equals("fromAdd")) {
            txtHead.setText(getResources().getString(R.string.create_add));
        } else {
            isMobileValid = true;
            isPhoneValid = true;
            txtHead.setText(getResources().getString(R.string.edit_add));
            txtButton.setText(getResources().getString(R.string.save));
            model = (AddressModel) getIntent().getSerializableExtra("model");
            if (model.getShippingAddresspostcode() != null)
                model.setPostCode(model.getShippingAddresspostcode());
            else if (model.getBillingAddresspostcode() != null)
                model.setPostCode(model.getBillingAddresspostcode());

            edtFName.setText(model.getShippingAddressfirstname());
            edtLName.setText(model.getShippingAddresslastname());
            edtMobile.setText(model.getShippingAddresstelephone());
            edtCompany.setText(model.getShippingAddressCompany());
            strLatitude = model.getLatitude();
            strLongitude = model.getLongitude();
            edtAdd1.setText(model.getShippingAddressAddLine1());
            edtAdd2.setText(model.getShippingAddressAddLine2());
            strZipcode = model.getPostCode();
            edtZipCode.setText(strZipcode);
            strCountryID = model.getShippingAddresscountry_id();
            strCityName = model.getShippingAddresscity();

            // txtCountry shows the saved country id, not a name, until a picker replaces it.
            // validation() only checks that the text is non-empty.
            strCountry = model.getShippingAddresscountry_id();
            strCity = model.getShippingAddresscity();
            txtCountry.setText(strCountry);
            edtCity.setText(model.getShippingAddresscity());

            // A saved region makes the region row visible and required and restores the id and
            // name the save sends. Without one, has_regions is false and both region fields go out
            // as empty strings.
            if (model.getShippingAddressregion() != null && !model.getShippingAddressregion().isEmpty()){
                has_regions = true;
                relRegion.setVisibility(View.VISIBLE);
                txtRegion.setText(model.getShippingAddressregion());
                strRegionID = model.getShippingAddressregion_id();
                strRegionName = model.getShippingAddressregion();
            }else {
                has_regions = false;
            }
        }
    }

    /**
     * A screen view is reported each time the activity comes to the foreground, under the name
     * chosen during init.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName(SCREEN_NAME);
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * True while the chosen country has regions. validation() then requires txtRegion, and
     * AsyncTaskPost sends strRegionID and strRegionName; when it is false both are sent as empty
     * strings.
     */
    private boolean has_regions = false;
    /**
     * Shows the region row and makes txtRegion open a wheel over the given regions. Names are
     * collected in the same order as the models, so the wheel's selected index picks the matching
     * model. Each call replaces the click handler, so the latest country's regions are the ones
     * offered. A region picked for an earlier country stays in txtRegion and strRegionID until
     * another is picked.
     */
    private void setRegions( final ArrayList<BaseModel> arrListRegions) {

        has_regions = true;
        relRegion.setVisibility(View.VISIBLE);

        int i = 0;
        final ArrayList<String> arrListRegionName = new ArrayList<String>();
        while (i < arrListRegions.size()) {
            arrListRegionName.add(arrListRegions.get(i).getName());
            i++;
        }

        txtRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new sheet is built for every tap. Back and outside touches cannot cancel it,
                // so only Cancel or Done closes it.
                View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
                final BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(AddressFormActivity.this);
                bottomSheerDialog.setContentView(sheetView);
                bottomSheerDialog.setCanceledOnTouchOutside(false);
                bottomSheerDialog.setCancelable(false);
                final WheelView wv = (WheelView) sheetView.findViewById(R.id.wheel_view_wv);
                TextView tvDone = (TextView) sheetView.findViewById(R.id.tvDone);
                TextView tvCancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                tvDone.setTypeface(typeSemibold);
                tvCancel.setTypeface(typeSemibold);
                wv.setItems(arrListRegionName);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheerDialog.dismiss();
                    }
                });


                // Done reads the wheel's index into the list captured for this country. Cancel
                // leaves the earlier choice untouched.
                tvDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheerDialog.dismiss();
                        txtRegion.setText(arrListRegions.get(wv.getSeletedIndex()).getName());
                        strRegionID = arrListRegions.get(wv.getSeletedIndex()).getRegion_id();
                        strRegionName = arrListRegions.get(wv.getSeletedIndex()).getName();
                    }
                });

                bottomSheerDialog.show();

            }
        });


    }

    /**
     * Turns edtCity into an autocomplete over arrListCityDB when that list has entries. With an
     * empty list the field stays plain text. Any exception is caught and only printed.
     */
    private void getOmanCities() {
        try {
            scrollview1.setVisibility(View.VISIBLE);

            if (arrListCityDB.size() > 0) {
                edtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BaseModel model;
                        model = (BaseModel) parent.getAdapter().getItem(position);
                        edtCity.setText(model.getTitle());
                        strCityName = model.getTitle();
                        strCityCode = model.getCode();
                    }
                });

                AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListCityDB);
                edtCity.setAdapter(adapter);
                edtCity.setThreshold(1);

                // When the field loses focus, the typed text is snapped to the first title that
                // contains it. No match clears the text, the stored name and the code. Example:
                // with titles [Alpha, Beta], typing "et" turns the field into "Beta" and reads
                // entry 1.
                edtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            globalClass.hideKeypad(AddressFormActivity.this);
                            if (edtCity.getText().toString().length() > 0) {
                                String strVal = searchStringInArray(edtCity.getText().toString(), arrListCityDB);
                                if (!strVal.equals("")) {
                                    edtCity.setText(strVal.split("@")[0]);
                                    BaseModel model = arrListCityDB.get(Integer.parseInt(strVal.split("@")[1]));
                                    strCityName = model.getTitle();
                                    strCityCode = model.getCode();
                                } else {
                                    edtCity.setText("");
                                    strCityName = "";
                                    strCityCode = "";
                                }
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads countries from the local database (column 0 id, 1 title, 2 code) into the country
     * spinner. It then preloads the cities of the first country and the areas of that country's
     * first city.
     */
    public void getKuwaitCities() {
        arrListCountryDB = new ArrayList<BaseModel>();
        helper = new Helper(AddressFormActivity.this);
        c = helper.getCountry();
        c.moveToFirst();
        // moveToFirst returns false on an empty cursor, so no rows leaves the list empty and the
        // branch below reports the error.
        if (c.moveToFirst()) {
            do {
                BaseModel model = new BaseModel();
                model.setId(c.getString(0));
                model.setTitle(c.getString(1));
                model.setCode(c.getString(2));
                arrListCountryDB.add(model);
            } while (c.moveToNext());
        }

        Resources res = getResources();
        adapter = new SpinnerAdapter(AddressFormActivity.this, R.layout.spinner_item1, arrListCountryDB, res);
        spinCountry.setAdapter(adapter);

        if (boolCountry) {
            // In "fromEdit" mode with a saved country, that country's name is the prompt text.
            // Otherwise the prompt asks for a country.
            nothingAdapter = new NothingSelectedAdapter(adapter, R.layout.spinner_item1,
                    AddressFormActivity.this, strFlag.equals("fromEdit") && !strCountry.equals("") ? strCountry : "Select Country*");
            spinCountry.setAdapter(nothingAdapter);
            boolCountry = false;
        }

        spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Row 0 is the prompt, so a real row at position p maps to list index p - 1; for
                // example, position 3 reads arrListCountryDB.get(2). Picking a country reloads its
                // cities and stores its code.
                if (nothingAdapter.isEnabled(position)) {
                    if (position != 0) {
                        strCountry = arrListCountryDB.get(position - 1).getTitle();
                        getAllCity(arrListCountryDB.get(position - 1).getId());
                        strCode = arrListCountryDB.get(position - 1).getCode();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        try {

            // No countries means nothing can be picked, so the form is hidden after the error
            // toast.
            if (arrListCountryDB.size() == 0) {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
                scrollview1.setVisibility(View.GONE);
            } else {

                // getAllCity replaces arrListCityDB before getAllArea reads its first entry. If
                // the first country has no cities, get(0) throws and the catch only prints it,
                // leaving the form as it was.
                getAllCity(arrListCountryDB.get(0).getId());
                getAllArea(arrListCityDB.get(0).getId());
                strCode = arrListCountryDB.get(0).getCode();
                scrollview1.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the delivery-time spinner from the delivery_array string resource, setting only
     * titles.
     */
    public void showDeliveryTime() {
        final ArrayList<BaseModel> arrLstDeliverTime = new ArrayList<>();
        String[] strDeliverArray = getResources().getStringArray(R.array.delivery_array);
        for (int i = 0; i < strDeliverArray.length; i++) {
            BaseModel model = new BaseModel();
            model.setTitle(strDeliverArray[i]);
            arrLstDeliverTime.add(model);
        }

        Resources res = getResources();
        adapter = new SpinnerAdapter(AddressFormActivity.this, R.layout.spinner_item1, arrLstDeliverTime, res);
        spinDeliveryTime.setAdapter(adapter);

        // The first call wraps the spinner in a prompt that shows the saved time in "fromEdit"
        // mode and the generic question otherwise.
        if (boolDeliverTime) {
            nothingAdapter = new NothingSelectedAdapter(AddressFormActivity.this.adapter, R.layout.spinner_item1,
                    AddressFormActivity.this, strFlag.equals("fromEdit") && !strDeliverTime.equals("") ? strDeliverTime : getResources().getString(R.string.select_preferred_delivery_time));
            spinDeliveryTime.setAdapter(nothingAdapter);
            boolDeliverTime = false;
        }

        spinDeliveryTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Row p stores the title of entry p - 1, so the prompt row never overwrites
                // strDeliverTime.
                if (nothingAdapter.isEnabled(position)) {
                    if (position != 0) {
                        strDeliverTime = arrLstDeliverTime.get(position - 1).getTitle();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

    }

    /**
     * Turns edtCity into an autocomplete over arrListCityDB for the Qatar and Saudi fields. A
     * picked or matched city loads its area list into edtAvenue.
     */
    public void getQatarSaudiCities() {
        try {
            scrollview1.setVisibility(View.VISIBLE);

            if (arrListCityDB.size() > 0) {
                // strCode holds the first city's code even before the user picks anything.
                strCode = arrListCityDB.get(0).getCode();
                edtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BaseModel model;
                        model = (BaseModel) parent.getAdapter().getItem(position);
                        edtCity.setText(model.getTitle());
                        strCityName = model.getTitle();
                        strCityCode = model.getCode();
                        // The city's id is parsed and used as an index into arrListCityDB, so ids
                        // must match list positions. For example, a city with id "4" offers the
                        // area list of arrListCityDB.get(4).
                        setAreaBlockArray(Integer.parseInt(model.getId()));
                    }
                });

                AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListCityDB);
                edtCity.setAdapter(adapter);
                edtCity.setThreshold(1);

                edtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            if (edtCity.getText().toString().length() > 0) {
                                String strVal = searchStringInArray(edtCity.getText().toString(), arrListCityDB);
                                if (!strVal.equals("")) {
                                    edtCity.setText(strVal.split("@")[0]);
                                    BaseModel model = arrListCityDB.get(Integer.parseInt(strVal.split("@")[1]));
                                    strCityName = model.getTitle();
                                    strCityCode = model.getCode();
                                    setAreaBlockArray(Integer.parseInt(model.getId()));
                                } else {
                                    edtCity.setText("");
                                    strCityName = "";
                                    strCityCode = "";
                                }
                            }
                        }
                    }
                });

                // Clearing the city empties the area field and removes its suggestions, so no area
                // from the previous city stays selectable.
                edtCity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (edtCity.getText().length() == 0) {
                            edtAvenue.setText("");
                            edtAvenue.setAdapter(null);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires txtCountry as an autocomplete over arrListCityDB, whose entries it reads as countries.
     * When arrRegions has entries it also wires edtCity over their city names. A pick, a focus
     * loss or a tap each resolves the text to one entry and updates the country id, name, code and
     * both dial-code labels.
     */
    public void getInternationalCountries() {
        try {
            scrollview1.setVisibility(View.VISIBLE);

            if (arrListCityDB.size() > 0) {

                // In edit mode the field starts with the saved country.
                if (!strFlag.equals("fromAdd"))
                    txtCountry.setText(strCountry);

                // A direct pick sets the country fields but leaves strCityCode alone, unlike the
                // focus and tap paths below.
                txtCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BaseModel model;
                        model = (BaseModel) parent.getAdapter().getItem(position);
                        txtCountry.setText(model.getTitle());
                        strCountryID = model.getId();
                        strCountry = model.getTitle();
                        strCountryCode = model.getCode();
                        // Dial codes get a "+" prefix, so a phone code of "1" shows as "+1" on
                        // both labels.
                        txtMobileCode.setText("+" + model.getPhone_code());
                        txtMobileCode1.setText("+" + model.getPhone_code());
                    }
                } );

                AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListCityDB);
                txtCountry.setAdapter(adapter);
                txtCountry.setThreshold(1);

                txtCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            if (txtCountry.getText().toString().length() > 0) {
                                globalClass.hideKeypad(AddressFormActivity.this);
                                String strVal = searchStringInArray(txtCountry.getText().toString(), arrListCityDB);
                                if (!strVal.equals("")) {
                                    txtCountry.setText(strVal.split("@")[0]);
                                    BaseModel model = arrListCityDB.get(Integer.parseInt(strVal.split("@")[1]));
                                    strCountryID = model.getId();
                                    strCountry = model.getTitle();
                                    // On this path strCityCode also takes the country code.
                                    // AsyncTaskValidatePhone puts strCityCode in front of the
                                    // number in its US URL.
                                    strCityCode = model.getCode();
                                    strCountryCode = model.getCode();
                                    txtMobileCode.setText("+" + model.getPhone_code());
                                    txtMobileCode1.setText("+" + model.getPhone_code());
                                } else {
                                    txtCountry.setText("");
                                    strCountryID = "";
                                    strCountry = "";
                                    strCityCode = "";
                                    txtMobileCode.setText("");
                                    txtMobileCode1.setText("");
                                }
                            }
                        }
                    }
                });

                // A tap runs the same match as a focus loss. An empty string is contained in every
                // title, so tapping an empty field selects the first country in the list.
                txtCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        globalClass.hideKeypad(AddressFormActivity.this);
                        String strVal = searchStringInArray(txtCountry.getText().toString(), arrListCityDB);
                        if (!strVal.equals("")) {
                            txtCountry.setText(strVal.split("@")[0]);
                            BaseModel model = arrListCityDB.get(Integer.parseInt(strVal.split("@")[1]));
                            strCountryID = model.getId();
                            strCountry = model.getTitle();
                            strCityCode = model.getCode();
                            strCountryCode = model.getCode();
                            txtMobileCode.setText("+" + model.getPhone_code());
                            txtMobileCode1.setText("+" + model.getPhone_code());
                        } else {
                            txtCountry.setText("");
                            strCountryID = "";
                            strCountry = "";
                            strCityCode = "";
                            txtMobileCode.setText("");
                            txtMobileCode1.setText("");
                        }
                    }
                });

                // City suggestions are wired only when arrRegions has entries; otherwise edtCity
                // stays free text.
                if (arrRegions.size() > 0) {

                    edtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            BaseModel model;
                            model = (BaseModel) parent.getAdapter().getItem(position);
                            edtCity.setText(model.getCity_name());
                        }
                    });

                    RegionAutoTextAdapter adapter1 = new RegionAutoTextAdapter(AddressFormActivity.this, arrRegions);
                    edtCity.setAdapter(adapter1);
                    edtCity.setThreshold(1);

                    // This runs when focus is gained and when it is lost; only gaining focus hides
                    // the keypad. The match also runs on an empty field, and since "" is contained
                    // in every name, the first region's city name fills it.
                    edtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                globalClass.hideKeypad(AddressFormActivity.this);
                            }
                            String strVal = searchStringInArrayRegion(edtCity.getText().toString(), arrRegions);
                            if (!strVal.equals("")) {
                                edtCity.setText(strVal.split("@")[0]);
                                BaseModel model = arrRegions.get(Integer.parseInt(strVal.split("@")[1]));
                                // A match stores the region's city code and name, and a miss
                                // clears strCity and strCity_name along with the text.
                                strCityId = model.getCity_code();
                                strCity_name = model.getCity_name();
                            } else {
                                strCity = "";
                                strCity_name = "";
                                edtCity.setText("");
                            }

                        }
                    });

                    // A tap resolves the text in the same way as the focus handler above.
                    edtCity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            globalClass.hideKeypad(AddressFormActivity.this);
                            String strVal = searchStringInArrayRegion(edtCity.getText().toString(), arrRegions);
                            if (!strVal.equals("")) {
                                edtCity.setText(strVal.split("@")[0]);
                                BaseModel model = arrRegions.get(Integer.parseInt(strVal.split("@")[1]));
                                strCityId = model.getCity_code();
                                strCity_name = model.getCity_name();
                            } else {
                                strCity = "";
                                strCity_name = "";
                                edtCity.setText("");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring search that returns "title@index" for the first entry whose title
     * contains str, or "" when none does. Callers split the result on "@" to get the title in [0]
     * and the index in [1], so it round-trips only titles with no "@". Example: [Alpha, Beta] with
     * "ET" returns "Beta@1", and an empty str returns "Alpha@0".
     */
    private String searchStringInArray(String str, ArrayList<BaseModel> categoryList) {

        String strVal = "";
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getTitle().toLowerCase().contains(str.toLowerCase())) {
                strVal = categoryList.get(i).getTitle() + "@" + String.valueOf(i);
                break;
            }
        }
        return strVal;
    }

    /**
     * Same search and "name@index" result as searchStringInArray, but it matches on getCity_name
     * instead of the title.
     */
    private String searchStringInArrayRegion(String str, ArrayList<BaseModel> categoryList) {

        String strVal = "";

        for (int i = 0; i < categoryList.size(); i++) {

            if (categoryList.get(i).getCity_name().toLowerCase().contains(str.toLowerCase())) {
                strVal = categoryList.get(i).getCity_name() + "@" + String.valueOf(i);
                break;
            }
        }
        return strVal;
    }

    /**
     * position is an index into arrListCityDB, not an adapter row. Nothing is wired when that
     * city's area list is empty, so the field keeps any earlier adapter.
     */
    private void setAreaBlockArray(final int position) {
        if (arrListCityDB.get(position).getArrLstAreaBlock().size() > 0) {

            AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListCityDB.get(position).getArrLstAreaBlock());
            edtAvenue.setAdapter(adapter);
            edtAvenue.setThreshold(1);

            // Inside onItemClick, the parameter named position is the suggestion row, which
            // shadows the city index. The focus listener below reads the outer city index.
            edtAvenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseModel model;
                    model = (BaseModel) parent.getAdapter().getItem(position);
                    strArea = model.getTitle();
                    edtAvenue.setText(model.getTitle());
                }
            });

            // On focus loss, typed text is snapped to the first matching area of this city, or
            // cleared together with strArea.
            edtAvenue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        if (edtAvenue.getText().toString().length() > 0) {
                            String strVal = searchStringInArray(edtAvenue.getText().toString(), arrListCityDB.get(position).getArrLstAreaBlock());
                            if (!strVal.equals("")) {
                                edtAvenue.setText(strVal.split("@")[0]);
                                BaseModel model = arrListCityDB.get(position).getArrLstAreaBlock().get(Integer.parseInt(strVal.split("@")[1]));
                                strArea = model.getTitle();
                            } else {
                                edtAvenue.setText("");
                                strArea = "";
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Wires the Kuwait city autocomplete over arrListCityDB. A pick stores the city's id in
     * strCity along with its title and code, and then loads that city's blocks.
     */
    public void getKuwaitUAECities() {
        scrollview1.setVisibility(View.VISIBLE);

        if (arrListCityDB.size() > 0) {

            AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListCityDB);
            edtCity_Kuwait.setAdapter(adapter);
            edtCity_Kuwait.setThreshold(1);

            // The city id is used again as a list index by setKuwaitBlocks, so ids must match
            // positions in arrListCityDB.
            edtCity_Kuwait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseModel model;
                    model = (BaseModel) parent.getAdapter().getItem(position);
                    strCity = model.getId();
                    strCityName = model.getTitle();
                    strCityCode = model.getCode();
                    edtCity_Kuwait.setText(model.getTitle());
                    setKuwaitBlocks(Integer.parseInt(model.getId()));
                }
            });

            // Matching on focus loss updates the name and code and loads blocks, but leaves
            // strCity as it was; only a direct pick stores the id.
            edtCity_Kuwait.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        if (edtCity_Kuwait.getText().toString().length() > 0) {
                            String strVal = searchStringInArray(edtCity_Kuwait.getText().toString(), arrListCityDB);
                            if (!strVal.equals("")) {
                                edtCity_Kuwait.setText(strVal.split("@")[0]);
                                BaseModel model = arrListCityDB.get(Integer.parseInt(strVal.split("@")[1]));
                                strCityName = model.getTitle();
                                strCityCode = model.getCode();
                                setKuwaitBlocks(Integer.parseInt(model.getId()));
                            } else {
                                edtCity_Kuwait.setText("");
                                strCityName = "";
                                strCityCode = "";
                            }
                        }
                    }
                }
            });

            // Clearing the city empties the block field and removes its suggestions.
            edtCity_Kuwait.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (edtCity_Kuwait.getText().length() == 0) {
                        edtBlock_Kuwait.setText("");
                        edtBlock_Kuwait.setAdapter(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Wires the Kuwait block autocomplete to the area list of the city at index position in
     * arrListCityDB. A direct pick stores both strArea and strAreaCode, while focus-loss matching
     * sets only strArea.
     */
    private void setKuwaitBlocks(final int position) {
        if (arrListCityDB.get(position).getArrLstAreaBlock().size() > 0) {

            AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListCityDB.get(position).getArrLstAreaBlock());
            edtBlock_Kuwait.setAdapter(adapter);
            edtBlock_Kuwait.setThreshold(1);

            edtBlock_Kuwait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseModel model;
                    model = (BaseModel) parent.getAdapter().getItem(position);
                    strArea = model.getTitle();
                    strAreaCode = model.getCode();
                    edtBlock_Kuwait.setText(model.getTitle());
                }
            });

            // On focus loss, typed text is snapped to the first matching block of this city, or
            // cleared together with strArea.
            edtBlock_Kuwait.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        if (edtBlock_Kuwait.getText().toString().length() > 0) {
                            String strVal = searchStringInArray(edtBlock_Kuwait.getText().toString(), arrListCityDB.get(position).getArrLstAreaBlock());
                            if (!strVal.equals("")) {
                                edtBlock_Kuwait.setText(strVal.split("@")[0]);
                                BaseModel model = arrListCityDB.get(position).getArrLstAreaBlock().get(Integer.parseInt(strVal.split("@")[1]));
                                strArea = model.getTitle();
                            } else {
                                edtBlock_Kuwait.setText("");
                                strArea = "";
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Loads the cities of one country from the local database (column 0 id, 1 title, 2 entity id,
     * 3 code). It replaces arrListCityDB and rebuilds the city spinner with its prompt on every
     * call.
     */
    public void getAllCity(String strId) {
        arrListCityDB = new ArrayList<BaseModel>();
        helper = new Helper(AddressFormActivity.this);
        c = helper.getCity(strId);
        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                BaseModel model = new BaseModel();
                model.setId(c.getString(0));
                model.setTitle(c.getString(1));
                model.setEntity_id(c.getString(2));
                model.setCode(c.getString(3));
                arrListCityDB.add(model);
            } while (c.moveToNext());
        }
        Resources res = getResources();
        adapter = new SpinnerAdapter(AddressFormActivity.this, R.layout.spinner_item1, arrListCityDB, res);
        spinCity.setAdapter(adapter);
        // Set to true right before the check, so a fresh prompt wrapper is built on every call.
        boolCity = true;

        if (boolCity) {
            // In "fromEdit" mode a saved strCity becomes the prompt text. Otherwise the prompt
            // asks for an area under Kuwait and for a region elsewhere.
            if (strFlag.equals("fromEdit")) {
                if (strCity.equals(""))
                    nothingAdapter = new NothingSelectedAdapter(adapter, R.layout.spinner_item1,
                            AddressFormActivity.this, strCountryLocale.equals(getResources().getString(R.string.code_kwt)) ?
                            getResources().getString(R.string.select_area) :
                            getResources().getString(R.string.select_region));
                else nothingAdapter = new NothingSelectedAdapter(adapter, R.layout.spinner_item1,
                        AddressFormActivity.this, strCity);
            }
            else nothingAdapter = new NothingSelectedAdapter(adapter, R.layout.spinner_item1,
                    AddressFormActivity.this, strCountryLocale.equals(getResources().getString(R.string.code_kwt)) ?
                    getResources().getString(R.string.select_area) :
                    getResources().getString(R.string.select_region));
            spinCity.setAdapter(nothingAdapter);
            boolCity = false;
        }

        // Row p stores entry p - 1's id, name and code and loads that city's areas. Here strCity
        // holds an id, not a name.
        spinCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (nothingAdapter.isEnabled(position)) {
                    if (position != 0) {
                        strCity = arrListCityDB.get(position - 1).getId();
                        strCityName = arrListCityDB.get(position - 1).getTitle();
                        strCityCode = arrListCityDB.get(position - 1).getCode();
                        getAllArea(strCity);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    /**
     * Loads the areas of one city from the local database. With rows, it fills both the area
     * spinner and the Kuwait block autocomplete; with none, it disables the spinner. Any exception
     * is caught and only printed.
     */
    public void getAllArea(String strId) {
        try {

            arrListAreaDB = new ArrayList<BaseModel>();
            helper = new Helper(AddressFormActivity.this);
            c = helper.getArea(strId);
            c.moveToFirst();
            if (c.moveToFirst()) {
                do {
                    BaseModel model = new BaseModel();
                    model.setId(c.getString(0));
                    model.setTitle(c.getString(1));
                    model.setEntity_id(c.getString(2));
                    model.setCode(c.getString(3));
                    arrListAreaDB.add(model);
                } while (c.moveToNext());
            }
            // The spinner is re-enabled first, so a city that has areas undoes the disable left by
            // an earlier city without any.
            spinArea.setEnabled(true);
            if (arrListAreaDB.size() != 0) {
                Resources res = getResources();
                adapter = new SpinnerAdapter(AddressFormActivity.this, R.layout.spinner_item1, arrListAreaDB, res);
                spinArea.setAdapter(adapter);
                boolArea = true;

                if (boolArea) {
                    if (strFlag.equals("fromEdit")) {
                        nothingAdapter = new NothingSelectedAdapter(AddressFormActivity.this.adapter, R.layout.spinner_item1,
                                AddressFormActivity.this,
                                strArea.equals("") ? (strCountryLocale.equals(getResources().getString(R.string.code_kwt)) ?
                                        getResources().getString(R.string.select_block) :
                                        getResources().getString(R.string.select_city)) : strArea);
                    } else {
                        nothingAdapter = new NothingSelectedAdapter(AddressFormActivity.this.adapter, R.layout.spinner_item1,
                                AddressFormActivity.this,
                                strCountryLocale.equals(getResources().getString(R.string.code_kwt)) ?
                                        getResources().getString(R.string.select_block) :
                                        getResources().getString(R.string.select_city));
                    }

                    spinArea.setAdapter(nothingAdapter);
                    boolArea = false;
                }

                // The block autocomplete gets the same area list. A pick stores the title and
                // code, just as a spinner pick does.
                AutoTextAdapter adapter = new AutoTextAdapter(AddressFormActivity.this, arrListAreaDB);
                edtBlock_Kuwait.setAdapter(adapter);
                edtBlock_Kuwait.setThreshold(1);

                edtBlock_Kuwait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BaseModel model;
                        model = (BaseModel) parent.getAdapter().getItem(position);
                        strArea = model.getTitle();
                        strAreaCode = model.getCode();
                        edtBlock_Kuwait.setText(model.getTitle());
                    }
                });

            } else {

                // With no areas the spinner gets only a prompt wrapper and is disabled, so no area
                // can be chosen for this city.
                nothingAdapter = new NothingSelectedAdapter(AddressFormActivity.this.adapter, R.layout.spinner_item1,
                        AddressFormActivity.this, strCountryLocale.equals(getResources().getString(R.string.code_kwt)) ? getResources().getString(R.string.select_block) : getResources().getString(R.string.select_city));
                spinArea.setAdapter(nothingAdapter);
                spinArea.setEnabled(false);

            }

            spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (nothingAdapter.isEnabled(position)) {
                        if (position != 0) {
                            strArea = arrListAreaDB.get(position - 1).getTitle();
                            strAreaCode = arrListAreaDB.get(position - 1).getCode();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new loading dialog each call, with no title and a transparent window background,
     * and stores it in progressDialog. Touches outside it do not close it.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Saves the form. It builds JSON from the fields validation() just filled, POSTs it to create
     * or PUTs it to edit, parses the returned address list, and returns a model to the caller once
     * the user confirms.
     */
    class AsyncTaskPost extends AsyncTask<Void, Void, ArrayList<AddressModel>> {
        AddressModel addressModel, addressModeltemp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Runs off the UI thread and only reads the activity's fields, apart from storing strUrl,
         * arrListAddress and strAddressId.
         */
        @Override
        protected ArrayList<AddressModel> doInBackground(Void... voids) {

            // Create targets "<domain>customer/address/", and edit appends the model's id, for
            // example ".../customer/address/7" for the model with id 7.
            if (strFlag.equals("fromAdd"))
                strUrl = prefs.getString("domain", "") + "customer/address/";
            else
                strUrl = prefs.getString("domain", "") + "customer/address/" + model.getId();

            JSONObject object = new JSONObject();
            try {
                object.put("customer_id", strUserId);
                object.put("firstname", strFname);
                object.put("lastname", strLname);
                object.put("country_id", strCountryID);
                // Region keys are always present. They carry empty strings when the chosen country
                // has no regions.
                if (has_regions){
                    object.put("region_id", strRegionID);
                    object.put("region", strRegionName);
                }else {
                    object.put("region_id", "");
                    object.put("region", "");
                }
                object.put("city", strCity);
                object.put("street", strStreet);
                object.put("address_line_1", strAddLine1);
                object.put("address_line_2", strAddLine2);
                object.put("postcode", strZipcode);
                object.put("company", strCompany);
                // Both default flags are sent as 1 on every save, for create and edit alike.
                object.put("is_default_billing", 1);
                object.put("is_default_shipping", 1);
                object.put("telephone", strPhone);
                // These are empty strings when no spot was picked on the map or loaded from the
                // edited address.
                object.put("latitude", strLatitude);
                object.put("longitude", strLongitude);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            String json = "";
            try {
                HttpPost httppost;
                HttpPut httpPut;
                HttpResponse response;
                // A new client is created for each save. Any network or stream failure is
                // swallowed here and leaves json empty, so the parse below fails and the task
                // reports a failure.
                HttpClient httpclient = new DefaultHttpClient();
                if (strFlag.equals("fromAdd")) {
                    httppost = new HttpPost(strUrl);
                    StringEntity stringEntity = new StringEntity(object.toString(), "UTF-8");

                    httppost.setEntity(stringEntity);
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-Type", "application/json");
                    response = httpclient.execute(httppost);

                    InputStream content = response.getEntity().getContent();

                    if (content != null) {
                        json = globalClass.convertInputStreamToString(content);
                    }
                } else {
                    httpPut = new HttpPut(strUrl);
                    StringEntity stringEntity = new StringEntity(object.toString(), "UTF-8");

                    httpPut.setEntity(stringEntity);
                    httpPut.setHeader("Accept", "application/json");
                    httpPut.setHeader("Content-Type", "application/json");
                    response = httpclient.execute(httpPut);

                    InputStream content = response.getEntity().getContent();

                    if (content != null) {
                        json = globalClass.convertInputStreamToString(content);
                    }
                }


            } catch (Exception e) {
            }

            try {
                // The expected reply is a JSON array whose first element carries "status" and a
                // "data" array of addresses. "data" is read before "status" is checked, so a reply
                // without it throws and ends in the catch.
                JSONArray jsonMainArr = new JSONArray(json);
                JSONObject jsonReply = jsonMainArr.getJSONObject(0);
                JSONArray jsonArray = jsonReply.getJSONArray("data");

                // The list is created only for status 200, so any other reply leaves it null.
                if (jsonReply.has("status") && jsonReply.getInt("status") == 200) {
                    arrListAddress = new ArrayList<AddressModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        addressModel = new AddressModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        addressModel.setShippingAddressaddress_id(jsonObject.getString("address_id"));
                        addressModel.setShippingAddressfirstname(jsonObject.getString("firstname"));
                        addressModel.setShippingAddresslastname(jsonObject.getString("lastname"));
                        addressModel.setShippingAddresscountry_id(jsonObject.getString("country_id"));
                        addressModel.setShippingAddressregion(jsonObject.getString("region"));
                        addressModel.setShippingAddresscity(jsonObject.getString("city"));
                        addressModel.setShippingAddressstreet(jsonObject.getString("street"));
                        addressModel.setShippingAddressAddLine1(jsonObject.getString("address_line_1"));
                        addressModel.setShippingAddressAddLine2(jsonObject.getString("address_line_2"));
                        addressModel.setShippingAddresstelephone(jsonObject.getString("telephone"));
                        addressModel.setShippingAddresspostcode(jsonObject.getString("postcode"));
                        addressModel.setSetShippingAddressCompany(jsonObject.getString("company"));
                        addressModel.setIsDefaultShipping(jsonObject.getInt("is_default_shipping"));
                        addressModel.setIs_default_billing(jsonObject.getInt("is_default_billing"));
                        // The isNull checks turn JSON nulls into empty strings instead of the text
                        // "null" that getString would return.
                        addressModel.setLatitude(jsonObject.isNull("latitude") ? "" : jsonObject.getString("latitude"));
                        addressModel.setLongitude(jsonObject.isNull("longitude") ? "" : jsonObject.getString("longitude"));

                        // When several entries carry billing flag 1, the id of the last one wins.
                        // It becomes the address id of the billing model returned below.
                        if (jsonObject.getInt("is_default_billing") == 1) {
                            strAddressId = jsonObject.getString("address_id");
                        }
                        arrListAddress.add(addressModel);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return arrListAddress;
        }

        /**
         * A non-null list shows a success dialog whose OK button returns the result and closes the
         * form. A failure shows an error dialog that only dismisses itself and leaves the form
         * open for another try.
         */
        @Override
        protected void onPostExecute(ArrayList<AddressModel> arrayList) {
            super.onPostExecute(arrayList);
            progressDialog.dismiss();

            // null means the reply could not be read or was not status 200. Every other outcome
            // shows the success message.
            if (arrayList != null) {

                alertDialogBuilder = new AlertDialog.Builder(AddressFormActivity.this);
                alertDialogBuilder
                        .setMessage("Address added successfully")
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getSharedPreferences("address", MODE_PRIVATE).edit().putString("from", "address");

                                // Copies the entry flagged as default shipping, taking the last
                                // one if several are flagged. If none is flagged, addressModeltemp
                                // is never assigned.
                                if (arrListAddress != null && arrListAddress.size() != 0) {
                                    for (int i = 0; i < arrListAddress.size(); i++) {
                                        if (arrListAddress.get(i).getIsDefaultShipping() == 1) {
                                            addressModeltemp = new AddressModel();
                                            addressModeltemp.setShippingAddressaddress_id(arrListAddress.get(i).getShippingAddressaddress_id());
                                            addressModeltemp.setShippingAddressfirstname(arrListAddress.get(i).getShippingAddressfirstname());
                                            addressModeltemp.setShippingAddresslastname(arrListAddress.get(i).getShippingAddresslastname());
                                            addressModeltemp.setShippingAddresscountry_id(arrListAddress.get(i).getShippingAddresscountry_id());
                                            addressModeltemp.setShippingAddressregion(arrListAddress.get(i).getShippingAddressregion());
                                            addressModeltemp.setShippingAddressregion_id(arrListAddress.get(i).getShippingAddressregion_id());
                                            addressModeltemp.setShippingAddresscity(arrListAddress.get(i).getShippingAddresscity());
                                            addressModeltemp.setShippingAddressstreet(arrListAddress.get(i).getShippingAddressstreet());
                                            addressModeltemp.setShippingAddressAddLine1(arrListAddress.get(i).getShippingAddressAddLine1());
                                            addressModeltemp.setShippingAddressAddLine2(arrListAddress.get(i).getShippingAddressAddLine2());
                                            addressModeltemp.setShippingAddresstelephone(arrListAddress.get(i).getShippingAddresstelephone());
                                            addressModeltemp.setShippingAddresspostcode(arrListAddress.get(i).getShippingAddresspostcode());
                                            addressModeltemp.setSetShippingAddressCompany(arrListAddress.get(i).getShippingAddressCompany());
                                            addressModeltemp.setIsDefaultShipping(arrListAddress.get(i).getIsDefaultShipping());
                                            addressModeltemp.setIs_default_billing(arrListAddress.get(i).getIs_default_billing());
                                            addressModeltemp.setLatitude(arrListAddress.get(i).getLatitude());
                                            addressModeltemp.setLongitude(arrListAddress.get(i).getLongitude());
                                        }
                                    }
                                }

                                // Callers that passed isFromShipping "yes" get the server's
                                // default-shipping address. Every other caller gets a billing
                                // model built from the values just submitted, plus the server's
                                // address id.
                                if (getIntent().hasExtra("isFromShipping") && getIntent().getStringExtra("isFromShipping").equals("yes")) {
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("isFromShipping", "yes");
                                    mIntent.putExtra("model", addressModeltemp);
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    // The billing model is built from the submitted fields, not
                                    // from the reply. Its city is whatever strCity held at save
                                    // time, which is the city text.
                                    AddressModel model = new AddressModel();
                                    model.setBillingAddressaddress_id(strAddressId);
                                    model.setBillingAddressfirstname(strFname);
                                    model.setBillingAddresslastname(strLname);
                                    model.setBillingAddresscountry_id(strCountryID);
                                    model.setBillingAddressregion(strRegionName);
                                    model.setBillingAddressregion_id(strRegionID);
                                    model.setBillingAddresscity(strCity);
                                    model.setBillingAddressstreet(strStreet);
                                    model.setBillingAddressAddLine1(strAddLine1);
                                    model.setBillingAddressAddLine2(strAddLine2);
                                    model.setBillingAddresstelephone(strPhone);
                                    model.setBillingAddresspostcode(strZipcode);
                                    model.setLatitude(strLatitude);
                                    model.setLongitude(strLongitude);
                                    model.setIs_default_billing(0);

                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("isFromShipping", "no");
                                    mIntent.putExtra("model", model);
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The message view and the buttons exist only after show(), so the typefaces are
                // applied after it.
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeSemibold);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                textView.setTypeface(typeRegular);
            } else {
                // The failure dialog leaves every field and picked id in place, so pressing
                // register again resends the same form.
                alertDialogBuilder = new AlertDialog.Builder(AddressFormActivity.this);
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.smthng_wnt_wrng))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeSemibold);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                textView.setTypeface(typeRegular);
            }


        }
    }

    /**
     * Downloads the region list for the Gulf forms and wires txtRegion to a wheel over it.
     * strCountryID is set from the region that gets picked.
     */
    protected class AsyncLoading extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                String strData = "";
                try {
                    HttpResponse httpResponse = null;
                    HttpClient client = new DefaultHttpClient();
                    // The request path is fixed: every locale that starts this task asks for the
                    // same region list.
                    strUrl = prefs.getString("domain", "") + "regions/US/";
                    HttpGet get = new HttpGet(strUrl);
                    get.setHeader("Content-Type", "application/json");
                    get.setHeader("Accept", "application/json");
                    httpResponse = client.execute(get);

                    HttpEntity httpEntity = null;
                    httpEntity = httpResponse.getEntity();

                    if (httpEntity != null) {
                        strData = EntityUtils.toString(httpEntity);
                        Log.e("Response country list", strData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed request leaves strData empty, and JSONArray rejects that with a
                // JSONException. The catch then leaves arrListRegions as it was.
                JSONArray jsonMainArr = new JSONArray(strData);
                JSONObject object = jsonMainArr.getJSONObject(0);
                JSONArray jsonArray = object.getJSONArray("data");
                arrListRegions = new ArrayList<BaseModel>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BaseModel model = new BaseModel();
                    // Null region fields become empty strings, so a region with a null name shows
                    // as a blank wheel row.
                    model.setRegion_id(jsonObject.isNull("region_id") ? "" : jsonObject.getString("region_id"));
                    model.setCountry_id(jsonObject.isNull("country_id") ? "" : jsonObject.getString("country_id"));
                    model.setName(jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
                    arrListRegions.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();

            // arrListRegions is only assigned when the reply parsed. Without it the region picker
            // gets no handler and the failure is shown. It must stay parallel to the name list
            // used by the wheel.
            if (arrListRegions == null) {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
                return;
            }
            // Names are copied in list order, so the wheel's selected index also indexes
            // arrListRegions.
            final ArrayList<String> arrListRegionName = new ArrayList<String>();
            int i = 0;
            while (i < arrListRegions.size()) {
                arrListRegionName.add(arrListRegions.get(i).getName());
                i++;
            }

            txtRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
                    final BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(AddressFormActivity.this);
                    bottomSheerDialog.setContentView(sheetView);
                    bottomSheerDialog.setCanceledOnTouchOutside(false);
                    bottomSheerDialog.setCancelable(false);
                    final WheelView wv = (WheelView) sheetView.findViewById(R.id.wheel_view_wv);
                    TextView tvDone = (TextView) sheetView.findViewById(R.id.tvDone);
                    TextView tvCancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    tvDone.setTypeface(typeSemibold);
                    tvCancel.setTypeface(typeSemibold);
                    wv.setItems(arrListRegionName);

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheerDialog.dismiss();
                        }
                    });


                    // Done also takes strCountryID from the picked region. On these forms that is
                    // how the save gets its country id, unless edit mode already loaded one.
                    tvDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheerDialog.dismiss();
                            txtRegion.setText(arrListRegions.get(wv.getSeletedIndex()).getName());
                            strRegionID = arrListRegions.get(wv.getSeletedIndex()).getRegion_id();
                            strCountryID = arrListRegions.get(wv.getSeletedIndex()).getCountry_id();
                            strRegionName = arrListRegions.get(wv.getSeletedIndex()).getName();
                        }
                    });

                    bottomSheerDialog.show();

                }
            });

        }
    }

    /**
     * Downloads the country directory for the Kuwait and US forms. Each country carries its own
     * regions when the reply lists "available_regions", and the done handler passes them to
     * setRegions.
     */
    protected class AsyncCountries extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpResponse httpResponse = null;
                String strData = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    strUrl = prefs.getString("domain", "") + "directory/countries";

                    HttpGet get = new HttpGet(strUrl);
                    get.setHeader("Content-Type", "application/json");
                    get.setHeader("Accept", "application/json");
                    httpResponse = client.execute(get);
                    HttpEntity httpEntity = null;
                    httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        strData = EntityUtils.toString(httpEntity);
                        Log.e("Response country list", strData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply is a bare array of countries, whereas the region and save replies wrap
                // their data in the first element of an array.
                JSONArray jsonArr = new JSONArray(strData);
                arrListCountries = new ArrayList<BaseModel>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    BaseModel model = new BaseModel();
                    model.setCountry_id(jsonObject.isNull("id") ? "" : jsonObject.getString("id"));
                    model.setCountry_Name(jsonObject.isNull("full_name_english") ? "" : jsonObject.getString("full_name_english"));

                    // has_region is true whenever the key exists, even if its array is empty.
                    if (jsonObject.has("available_regions")) {
                        // This local list shadows the field of the same name. Each country's
                        // regions are stored on its own model through setBreadCrumbArray, and the
                        // field filled by AsyncLoading is left untouched.
                        ArrayList<BaseModel> arrListRegions = new ArrayList<>();
                        JSONArray jArrRegion = jsonObject.getJSONArray("available_regions");
                        for (int j = 0; j < jArrRegion.length(); j++) {
                            JSONObject jObjRegion = jArrRegion.getJSONObject(j);
                            BaseModel regionModel = new BaseModel();
                            regionModel.setRegion_id(jObjRegion.isNull("id") ? "" : jObjRegion.getString("id"));
                            regionModel.setName(jObjRegion.isNull("name") ? "" : jObjRegion.getString("name"));
                            arrListRegions.add(regionModel);
                        }
                        model.setHas_region(true);
                        model.setBreadCrumbArray(arrListRegions);
                    } else {
                        model.setHas_region(false);
                    }

                    arrListCountries.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            // A failed or unreadable reply leaves arrListCountries unassigned. The country picker
            // then gets no handler and the failure is shown.
            if (arrListCountries == null) {
                globalClass.showCustomToast(AddressFormActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
                return;
            }
            final ArrayList<String> arrListCountryName = new ArrayList<String>();
            int i = 0;
            while (i < arrListCountries.size()) {
                arrListCountryName.add(arrListCountries.get(i).getCountry_Name());
                i++;
            }

            // The whole country row opens the wheel, not just the text field.
            relCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
                    final BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(AddressFormActivity.this);
                    bottomSheerDialog.setContentView(sheetView);
                    bottomSheerDialog.setCanceledOnTouchOutside(false);
                    bottomSheerDialog.setCancelable(false);
                    final WheelView wv = (WheelView) sheetView.findViewById(R.id.wheel_view_wv);
                    TextView tvDone = (TextView) sheetView.findViewById(R.id.tvDone);
                    TextView tvCancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    tvDone.setTypeface(typeSemibold);
                    tvCancel.setTypeface(typeSemibold);
                    wv.setItems(arrListCountryName);

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheerDialog.dismiss();
                        }
                    });

                    tvDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheerDialog.dismiss();
                            strCountryID = arrListCountries.get(wv.getSeletedIndex()).getCountry_id();
                            strCountry = arrListCountries.get(wv.getSeletedIndex()).getCountry_Name();
                            txtCountry.setText(strCountry);
                            // A country with regions shows the region row and makes it required
                            // through setRegions. A country without regions hides the row and
                            // turns the requirement off, but does not clear strRegionID.
                            if (arrListCountries.get(wv.getSeletedIndex()).getHas_region()){
                                setRegions(arrListCountries.get(wv.getSeletedIndex()).getBreadCrumbArray());
                            }else {
                                has_regions = false;
                                relRegion.setVisibility(View.GONE);
                            }

                        }
                    });

                    bottomSheerDialog.show();

                }
            });
        }
    }

    /**
     * Asks the server whether the number passed as params[0] is valid, then marks the field named
     * by isMobile or isPhone. Both focus listeners start it only outside the US locale.
     */
    protected class AsyncTaskValidatePhone extends AsyncTask<String, Void, String> {

        String strData = "";

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpResponse httpResponse = null;
                HttpClient client = new DefaultHttpClient();

                // Outside the US the number goes into the path as typed, followed by "locale_lang"
                // (default "qa_en"). The US form puts "+" and strCityCode in front of the number,
                // so strCityCode "1" and number "5550100" give ".../validatemobile/+15550100/en".
                if (!strCountryLocale.equals(getResources().getString(R.string.code_usa)))
                    strUrl = prefs.getString("domain", "") + "mobile/customer/validatemobile/" + params[0] + "/" + pref_locale.getString("locale_lang", "qa_en");
                else
                    strUrl = prefs.getString("domain", "") + "mobile/customer/validatemobile/+" + strCityCode + params[0] + "/" + pref_locale.getString("locale_lang", "en");

                HttpGet get = new HttpGet(strUrl);
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Accept", "application/json");
                httpResponse = client.execute(get);
                HttpEntity httpEntity = null;
                httpEntity = httpResponse.getEntity();

                // Any failure leaves strData empty. onPostExecute then fails to parse it, and no
                // flag or icon changes.
                if (httpEntity != null) {
                    strData = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strData;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            try {
                // Parse failures and errors are caught below, so a broken reply leaves the field's
                // flag and icon as they were.
                JSONArray jsonArr = new JSONArray(s);
                JSONObject jsonObject = jsonArr.getJSONObject(0);
                // Only "code" 0 marks the number as invalid; any other code, or a reply with no
                // code, marks it valid. Example: [{"code":0}] shows the invalid icon and refocuses
                // the field, while [{"code":1}] clears the icon.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {

                    if (isMobile) {
                        isMobileValid = false;
                        if (pref_locale.getString("lang", "en").equals("en"))
                            edtMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid_phone_icon, 0);
                        else
                            edtMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid_phone_icon, 0);
                        // Focus goes back to the rejected field, so leaving it again starts
                        // another check.
                        edtMobile.requestFocus();
                    } else if (isPhone) {
                        isPhoneValid = false;
                        if (pref_locale.getString("lang", "en").equals("en"))
                            edtLandline.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid_phone_icon, 0);
                        else
                            edtLandline.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid_phone_icon, 0);
                        edtLandline.requestFocus();
                    }

                } else {
                    // A valid reply sets the flag for the field that started the check and removes
                    // its icon.
                    if (isMobile) {
                        isMobileValid = true;
                        edtMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if (isPhone) {
                        isPhoneValid = true;
                        edtLandline.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } catch (
                    Exception e
                    )

            {
                e.printStackTrace();
            } catch (
                    Error e
                    )

            {
                e.printStackTrace();
            }
        }
    }


    /**
     * The map answers the picked spot as "latitude" and "longitude"; they are shown on the map row
     * and sent with the save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Kuwait form starts the map and binds txtMap. A cancelled pick leaves the
        // earlier spot in place, and for an edited address that spot is the saved one.
        if (requestCode == REQUEST_MAP && resultCode == RESULT_OK) {
            strLatitude = data.getStringExtra("latitude");
            strLongitude = data.getStringExtra("longitude");
            txtMap.setText(strLatitude + ", " + strLongitude);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation hides the keypad and closes the form without calling setResult, so the
        // caller gets RESULT_CANCELED and no model.
        switch (item.getItemId()) {
            case android.R.id.home:
                globalClass.hideKeypad(AddressFormActivity.this);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //set up mixpanel instance
    private void setUpMixPanel(String screenName) {
        // The user is identified only when logged in, and one event named after the screen is then
        // recorded.
        String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
        mMixpanel = MixpanelAPI.getInstance(AddressFormActivity.this, MIXPANEL_TOKEN);
        if (!strUserId.equals(""))
            mMixpanel.identify(strUserId);
        mMixpanel.track(screenName);
    }

    @Override
    public void onDestroy() {

        // Queued Mixpanel events are flushed before teardown so the screen event is sent.
        if (mMixpanel != null)
            mMixpanel.flush();

        super.onDestroy();
        globalClass.hideKeypad(this);
        // A garbage collection is requested on every device except one whose Build.MODEL equals
        // the string compared here.
        if (!Build.MODEL.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
    }

}
