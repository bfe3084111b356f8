/*
 * Shows the outcome of a checkout. It reads the cart JSON and payment details passed in the
 * launching Intent and parses them on a background thread. It then fills the order, address,
 * totals and item views and reports the purchase to Google Analytics and Mixpanel. onCreate binds
 * views and locale and, when a connection is reported, starts AsyncLoading: its doInBackground
 * fills the shared fields arrList, listProdName and shippingModel, and its onPostExecute runs
 * productView and then onPurchaseSuccess, which read those fields. Leaving by the Done button,
 * back or the home item clears the local cart table and returns to NavigationDrawerActivity, while
 * a toolbar icon saves a screenshot of the window and opens it in ScreenShotActivity.
 */
package com.bririnex.fashionsta;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.AddressModel;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmationActivity extends AppCompatActivity {

    private Intent intent;

    /**
     * Cart lines parsed from the CartResponse extra by AsyncLoading. productView draws one table
     * row per entry and sendEcommerce sends one item hit per entry. A new list is assigned on each
     * parse, so it stays null until the task's doInBackground has run.
     */
    private ArrayList<ProductModel> arrList;

    private ArrayList<AddressModel> arrliStAddress;
    private AddressModel orderModel;

    private TextView txtTitle;
    private TextView txtName, txtAddress, txtGrandTotal, txtTotal,
            txtDiscount, txtOrderNo, txtOrderStatus,
            txtOrderDate, txtPrice, txtQuantity, txtMsg, txtpaymentid,
            txtTransid, txttrackid, txtref, txtResult, txtrefno, txtresult, txtid, txttransId,
            txtMobile, txtCodePrice, txtTrackid, txtVat,
            txtTax, txtClearance, txtVatlabel, txtClearanceLabel, txtCustomlabel, txtMuncipleLabel,
            txtCustom, txtMunciple, txtPaymentdetail, txtOrderedItem, txtShippingadd, txtOrderDetail,
            txtBilling, txtNameBilling, txtAddressBilling, txtPhoneBilling,
            txt1, txt2, txt3, txt4, txt5, txt6, txt8, txt15,
            txtAmount, txtCardType, txtStripePayId, txtResultPay, txtPaymentTrans;

    private Button btnDone;

    private TableLayout mTlayout;
    private LinearLayout lnrOne, lnrtwo, lnrThree, lnrPayment;
    private RelativeLayout relOrderNo, relTax, relClearance,
            relVat, relCustom, relMunciple, relCodfees;

    private Global globalClass;

    private ConnectionDetector cd;

    private SharedPreferences prefs_user, pref_locale;

    private Typeface typeSemibold, typeRegular, typeBold;

    /**
     * strOrderId keeps "" when the Intent has no order_id, and productView treats null or empty as
     * a failed order. strStatus starts from the status extra and is overwritten with Success by
     * productView whenever an order id exists. strProductResponse holds the raw CartResponse JSON
     * that AsyncLoading parses.
     */
    private String strLocale, strCountryLocale = "", strProductResponse, strOrderId = "", strResponse,
            strStatus = "", strCartItems = "", strUserId = "",
            strVat = "0", strCustom = "0", strClearance = "0", strCardType = "", strPaymentId = "", strTransId = "", strPaymentStatus = "";

    /**
     * A single AddressModel carries the shipping address, the billing address and the order totals
     * together. Totals stay as strings, with "" standing for JSON null, and are parsed to numbers
     * only when displayed or tracked.
     */
    private AddressModel shippingModel;

    private Tracker mTracker;
    /**
     * Used both as the Google Analytics screen name in onResume and as the Mixpanel event tracked
     * in setUpMixPanel.
     */
    private static final String SCREEN_NAME = "Order Confirmation Screen";
    private Helper helper;
    private Locale locale;
    private Toolbar mToolbar;
    private TextView txtHead;
    /**
     * Product names in the same order as arrList, filled during parsing and sent as the Cart Items
     * property of the Complete Purchase event.
     */
    private List<String> listProdName;

    private MixpanelAPI mMixpanel;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Shown in AsyncLoading.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;
    private String strjsonobj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cd = new ConnectionDetector(this);
        globalClass = new Global(this);
        // Runs before any layout inflation or parsing in this method, so the handler Global
        // installs is already in place for the rest of setup.
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.order_confirmation_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        ImageView imgFilter = (ImageView) mToolbar.findViewById(R.id.imgFilter);

        setSupportActionBar(mToolbar);

        // The up arrow is not enabled here, but its icon is still replaced with the back drawable
        // tinted black through SRC_ATOP, so only the colour changes and the shape stays.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.order_details_header));

        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        // strUserId is "" when no login detail is stored; it is the identity given to Mixpanel and
        // the customer_id in revenue tracking.
        strUserId = prefs_user.getString("id", "");

        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        // The stored language code becomes the JVM default locale and the base resources
        // configuration, so strings loaded afterwards come from that language. The country code
        // falls back to code_kwt.
        strLocale = pref_locale.getString("lang", "en");
        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // All three typefaces and the default font are picked by the same stored language code, so
        // a language change also switches the font assets.
        FontsOverride.setDefaultFont(OrderConfirmationActivity.this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeBold = Typeface.createFromAsset(getAssets(), globalClass.fontBold(pref_locale.getString("lang", "en")));
        mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        helper = new Helper(OrderConfirmationActivity.this);
        // Must run before sendEcommerce, which uses mMixpanel. It is called here, before
        // AsyncLoading is started, so the field is set by the time onPostExecute fires.
        setUpMixPanel(SCREEN_NAME);
        LinearLayout lnrFailed = (LinearLayout) findViewById(R.id.lnrFailed);
        ImageView imgResult = (ImageView) findViewById(R.id.imgResult);
        imgResult.setVisibility(View.VISIBLE);

        mTlayout = (TableLayout) findViewById(R.id.mTlayout);

        txtName = (TextView) findViewById(R.id.txtName);
        txtNameBilling = (TextView) findViewById(R.id.txtNameBilling);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtGrandTotal = (TextView) findViewById(R.id.txtGrandTotal);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtDiscount = (TextView) findViewById(R.id.txtDiscount);
        txtOrderStatus = (TextView) findViewById(R.id.txtOrderStatus);
        txtOrderDate = (TextView) findViewById(R.id.txtOrderDate);
        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        lnrPayment = (LinearLayout) findViewById(R.id.lnrPayment);
        txtMsg = (TextView) findViewById(R.id.txtmessage);
        txtpaymentid = (TextView) findViewById(R.id.txtPaymentid);

        txtTransid = (TextView) findViewById(R.id.txttransid);

        txttrackid = (TextView) findViewById(R.id.txttrackid);
        txtref = (TextView) findViewById(R.id.txtrefno);
        txtResult = (TextView) findViewById(R.id.txtresult);
        lnrOne = (LinearLayout) findViewById(R.id.lnrOne);
        lnrtwo = (LinearLayout) findViewById(R.id.lnrTwo);
        lnrThree = (LinearLayout) findViewById(R.id.lnrThree);
        txtMobile = (TextView) findViewById(R.id.txtPhone);
        txtBilling = (TextView) findViewById(R.id.txtBilling);
        txtAddressBilling = (TextView) findViewById(R.id.txtAddressBilling);
        txtPhoneBilling = (TextView) findViewById(R.id.txtPhoneBilling);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt6 = (TextView) findViewById(R.id.txt6);
        txt8 = (TextView) findViewById(R.id.txt8);
        txt15 = (TextView) findViewById(R.id.txt15);

        relOrderNo = (RelativeLayout) findViewById(R.id.relOrderNo);
        btnDone = (Button) findViewById(R.id.btnDone);
        relTax = (RelativeLayout) findViewById(R.id.relTax);
        txtTax = (TextView) findViewById(R.id.txtTax);

        relClearance = (RelativeLayout) findViewById(R.id.relClearance);
        relVat = (RelativeLayout) findViewById(R.id.relVat);
        relCustom = (RelativeLayout) findViewById(R.id.relCustom);
        relMunciple = (RelativeLayout) findViewById(R.id.relMunciple);


        txtClearanceLabel = (TextView) findViewById(R.id.txtClearanceLabel);
        txtCustomlabel = (TextView) findViewById(R.id.txtCustomlabel);
        txtVatlabel = (TextView) findViewById(R.id.txtVatlabel);
        txtMuncipleLabel = (TextView) findViewById(R.id.txtMuncipleLabel);

        txtClearance = (TextView) findViewById(R.id.txtClearance);
        txtVat = (TextView) findViewById(R.id.txtVat);
        txtCustom = (TextView) findViewById(R.id.txtCustom);
        txtMunciple = (TextView) findViewById(R.id.txtMunciple);
        txtPaymentdetail = (TextView) findViewById(R.id.txtPaymentDetail);
        txtid = (TextView) findViewById(R.id.txtId);
        txttransId = (TextView) findViewById(R.id.txtTransId);
        txtTrackid = (TextView) findViewById(R.id.txtTrackId);
        txtrefno = (TextView) findViewById(R.id.txtNo);
        txtresult = (TextView) findViewById(R.id.txtResult);
        txtOrderedItem = (TextView) findViewById(R.id.txtOrderItems);
        txtShippingadd = (TextView) findViewById(R.id.txtShipping);
        txtOrderDetail = (TextView) findViewById(R.id.txtOrderdetails);
        relCodfees = (RelativeLayout) findViewById(R.id.relCodFees);
        txtCodePrice = (TextView) findViewById(R.id.txtCodPrice);

        TextView txt11 = (TextView) findViewById(R.id.txt11);
        TextView txt12 = (TextView) findViewById(R.id.txt12);
        TextView txt13 = (TextView) findViewById(R.id.txt13);
        TextView txt14 = (TextView) findViewById(R.id.txt14);
        TextView txt16 = (TextView) findViewById(R.id.txt16);
        TextView txtPaymentNote = (TextView) findViewById(R.id.txtPaymentNote);
        txtStripePayId = (TextView) findViewById(R.id.txtStripeId);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtCardType = (TextView) findViewById(R.id.txtCardType);
        txtResultPay = (TextView) findViewById(R.id.txtPayResult);
        txtPaymentTrans = (TextView) findViewById(R.id.txtTransactionId);


        txt11.setTypeface(typeRegular);
        txt12.setTypeface(typeRegular);
        txt13.setTypeface(typeRegular);
        txt14.setTypeface(typeRegular);
        txt16.setTypeface(typeRegular);
        txtPaymentNote.setTypeface(typeSemibold);
        // The icon depends only on whether the extra exists. productView checks the value again,
        // so an extra that is present but null or empty still shows the Failed status beside the
        // success icon.
        if (getIntent().hasExtra("order_id")) {
            strOrderId = getIntent().getStringExtra("order_id");
            imgResult.setImageDrawable(getResources().getDrawable(R.drawable.ic_r_success));
        } else {
            imgResult.setImageDrawable(getResources().getDrawable(R.drawable.ic_r_failed));
        }
        // Any of these extras may be absent and then read as null. The three payment values are
        // written unchanged into their views by productView.
        strProductResponse = getIntent().getStringExtra("CartResponse");
        strPaymentId = getIntent().getStringExtra("stripe_id");
        strCardType = getIntent().getStringExtra("card_type");
        strTransId = getIntent().getStringExtra("trans_id");
        strStatus = getIntent().getStringExtra("status");

        // lnrFailed is made visible whatever the outcome; which icon and status appear inside it
        // is decided elsewhere.
        lnrFailed.setVisibility(View.VISIBLE);
        setFont();

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage write permission is missing, the tap only starts the permission
                // request. A screenshot is taken only on a tap made while the permission is
                // already held.
                int permission = ActivityCompat.checkSelfPermission(OrderConfirmationActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    globalClass.requestGalleryPermission(OrderConfirmationActivity.this);
                } else {
                    takeScreenshot();
                }
            }
        });

        // Parsing uses only the Intent's JSON, yet it is gated on connectivity. Without a
        // connection only a toast appears: productView and the analytics calls never run, and the
        // views keep their layout defaults.
        if (cd.isConnectingToInternet())
            new AsyncLoading().execute();
        else
            globalClass.showCustomToast(this, getResources().getString(R.string.plz_chk_internet));
    }

    /**
     * Must run after the findViewById calls in onCreate, since every field it touches is null
     * before them. Labels and headers get the semibold or bold face, and values get the regular
     * one.
     */
    private void setFont() {
        txtrefno.setTypeface(typeSemibold);
        txtHead.setTypeface(typeSemibold);
        btnDone.setTypeface(typeSemibold);
        txt1.setTypeface(typeRegular);
        txt2.setTypeface(typeRegular);
        txt3.setTypeface(typeRegular);
        txt4.setTypeface(typeRegular);
        txt5.setTypeface(typeRegular);
        txt6.setTypeface(typeRegular);
        txt8.setTypeface(typeRegular);
        txtpaymentid.setTypeface(typeRegular);
        txtAmount.setTypeface(typeRegular);
        txtCardType.setTypeface(typeRegular);
        txtStripePayId.setTypeface(typeRegular);
        txtResultPay.setTypeface(typeRegular);
        txtPaymentTrans.setTypeface(typeRegular);
        txt15.setTypeface(typeRegular);
        txtNameBilling.setTypeface(typeRegular);
        txtAddressBilling.setTypeface(typeRegular);
        txtPhoneBilling.setTypeface(typeRegular);
        txtVatlabel.setTypeface(typeSemibold);
        txtClearanceLabel.setTypeface(typeSemibold);
        txtCustomlabel.setTypeface(typeSemibold);
        txtMuncipleLabel.setTypeface(typeSemibold);
        txtVat.setTypeface(typeSemibold);
        txtClearance.setTypeface(typeSemibold);
        txtCustom.setTypeface(typeSemibold);
        txtMunciple.setTypeface(typeSemibold);
        txtName.setTypeface(typeRegular);
        txtAddress.setTypeface(typeRegular);
        txtMobile.setTypeface(typeRegular);
        txtPaymentdetail.setTypeface(typeSemibold);
        txtid.setTypeface(typeRegular);
        txttransId.setTypeface(typeRegular);
        txtTransid.setTypeface(typeRegular);
        txtTrackid.setTypeface(typeRegular);
        txttrackid.setTypeface(typeRegular);
        txtrefno.setTypeface(typeSemibold);
        txtresult.setTypeface(typeRegular);
        txtResult.setTypeface(typeRegular);
        txtOrderedItem.setTypeface(typeBold);
        txtShippingadd.setTypeface(typeBold);
        txtOrderDetail.setTypeface(typeBold);
        txtOrderDate.setTypeface(typeRegular);
        txtBilling.setTypeface(typeBold);
        txtTax.setTypeface(typeSemibold);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen from ScreenShotActivity sends another
        // screen-view hit.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }


    /**
     * Fills every order view from the fields set by AsyncLoading, so it must run only after
     * doInBackground has finished. It is called from onPostExecute, which also dismisses the
     * progress dialog first.
     */
    public void productView() {
        txtMsg.setVisibility(View.VISIBLE);
        // A null or empty order id is shown as Failed with the failure message, and the order
        // number row is hidden.
        if (strOrderId == null ||
                strOrderId.isEmpty() ||
                strOrderId.equals("")) {
            txtOrderStatus.setTextColor(getResources().getColor(R.color.failed_color));
            txtOrderStatus.setText("Failed");
            txtMsg.setText(getResources().getString(R.string.order_failed));
            relOrderNo.setVisibility(View.GONE);
        } else {
            // Setting strStatus here is what lets onPurchaseSuccess, called right after this
            // method, send the e-commerce data.
            strStatus = "Success";
            txtOrderStatus.setText("Pending");
            // The message lookup falls back to code_usa here, while the price formatting below
            // falls back to code_kwt.
            txtMsg.setText(OrderSuccessMessage(pref_locale.getString("country", getResources().getString(R.string.code_usa))));
        }
        txtMsg.setTypeface(typeSemibold);
        txtName.setText(shippingModel.getShippingAddressfirstname() + " " +
                shippingModel.getShippingAddresslastname());
        txtAddress.setText(globalClass.getFormatedAddress(this, shippingModel, strCountryLocale));

        txtMobile.setText("T: " + shippingModel.getShippingAddresstelephone());

        txtNameBilling.setText(shippingModel.getBillingAddressfirstname() + " " +
                shippingModel.getBillingAddresslastname());
        // City and region are each left out with their comma when empty. For example, city "C",
        // street "S", region "", country "X" and postcode "P" give "C, S, X, P". Street, country
        // and postcode are always included.
        String strBillingAddress = (shippingModel.getBillingAddresscity().length() > 0 ? shippingModel.getBillingAddresscity() + ", " : "") +
                shippingModel.getBillingAddressstreet() + ", " +
                (shippingModel.getBillingAddressregion().length() > 0 ? shippingModel.getBillingAddressregion() + ", " : "") +
                shippingModel.getBillingAddresscountry_id() + ", " +
                shippingModel.getBillingAddresspostcode();

        txtAddressBilling.setText(strBillingAddress);
        txtPhoneBilling.setText("T: " +
                shippingModel.getBillingAddresstelephone());

        txtName.setTypeface(typeRegular);
        txtAddress.setTypeface(typeRegular);
        txtMobile.setTypeface(typeRegular);

        txtTotal.setTypeface(typeSemibold);
        txtDiscount.setTypeface(typeSemibold);
        txtGrandTotal.setTypeface(typeSemibold);
        // When the subtotal is null, txtTotal keeps its layout text. A parse failure stores ""
        // instead of null, which would still pass this check.
        if (shippingModel.getTotalssubtotal() != null)
            txtTotal.setText(globalClass.priceFormatting(shippingModel.getTotalssubtotal(), pref_locale.getString("country",
                    getResources().getString(R.string.code_kwt))));
        // txtDiscount is given the shipping amount. A value such as "2.5" is formatted for the
        // country, while "0", "" or null all fall through to the literal "$ 0.00".
        if (shippingModel.getTotalsshipping_amount() != null && !shippingModel.getTotalsshipping_amount().equals("") && (Double.parseDouble(shippingModel.getTotalsshipping_amount()) > 0)) {
            txtDiscount.setText(globalClass.priceFormatting(shippingModel.getTotalsshipping_amount(), pref_locale.getString("country",
                    getResources().getString(R.string.code_kwt))));
        } else {
            txtDiscount.setText("$ " + "0.00");
        }
        // The grand total is shown twice: once in the totals block and once as the payment amount.
        if (shippingModel.getTotalsgrand_total() != null) {
            txtGrandTotal.setText(globalClass.priceFormatting(shippingModel.getTotalsgrand_total(), pref_locale.getString("country",
                    getResources().getString(R.string.code_kwt))));
            txtAmount.setText(globalClass.priceFormatting(shippingModel.getTotalsgrand_total(), pref_locale.getString("country",
                    getResources().getString(R.string.code_kwt))));
        }

        // Follows the same rule as the shipping amount, but the country fallback here is the
        // literal "KWT" rather than the code_kwt resource.
        if (shippingModel.getTotalstax() != null && !shippingModel.getTotalstax().equals("") && Double.parseDouble(shippingModel.getTotalstax()) > 0) {
            txtTax.setText(globalClass.priceFormatting(shippingModel.getTotalstax(), pref_locale.getString("country", "KWT")));
        } else {
            txtTax.setText("$ " + "0.00");
        }
        txtCardType.setText(strCardType);
        txtStripePayId.setText(strPaymentId);
        txtPaymentTrans.setText(strTransId);

        txtOrderNo.setText(strOrderId);
        // The date shown is the device's clock at display time, not a value from the response.
        // With the 12-hour hh pattern, 14:05 shows as 02:05 PM.
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
            String currentDate = df.format(c.getTime());
            txtOrderDate.setText(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtCodePrice.setTypeface(typeSemibold);
        txtOrderNo.setTypeface(typeSemibold);
        txtOrderStatus.setTypeface(typeSemibold);
        // Clearing the table first means a repeat call redraws the rows instead of adding a second
        // set.
        mTlayout.removeAllViews();
        // Each item gets its own inflated row. The txtTitle, txtPrice and txtQuantity fields end
        // up pointing at the last row's views.
        for (int i = 0; i < arrList.size(); i++) {
            View child = LayoutInflater.from(OrderConfirmationActivity.this).inflate(R.layout.item_confimation, null);
            txtTitle = (TextView) child.findViewById(R.id.txtTitle);
            txtPrice = (TextView) child.findViewById(R.id.txtPrice);
            txtQuantity = (TextView) child.findViewById(R.id.txtQty);
            RelativeLayout relDiv = (RelativeLayout) child.findViewById(R.id.relDiv);
            // Every row except the last keeps its divider; with three items, only the row at i ==
            // 2 hides relDiv.
            if (i == (arrList.size() - 1))
                relDiv.setVisibility(View.GONE);
            txtQuantity.setText(arrList.get(i).getQuantity() + " " + getResources().getString(R.string.items));
            txtTitle.setText(arrList.get(i).getName());
            // The price is already a three-decimal string from parsing, for example "12.500", and
            // is formatted again for the country here.
            txtPrice.setText(globalClass.priceFormatting(arrList.get(i).getRegular_price_with_tax(),
                    pref_locale.getString("country",
                            getResources().getString(R.string.code_kwt))));
            txtTitle.setTypeface(typeRegular);
            txtQuantity.setTypeface(typeRegular);
            txtPrice.setTypeface(typeSemibold);
            mTlayout.addView(child);
        }
    }


    /**
     * Captures the whole window, writes it as a JPEG to external storage, registers it with the
     * media scanner, then opens it for viewing. Errors are only printed.
     */
    private void takeScreenshot() {
        Date now = new Date();
        CharSequence strNow = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try {
            // image naming and path to include sd card appending name you choose for file
            String filePath = Environment.getExternalStorageDirectory() + "/screenshot.png" + strNow + ".jpg";

            // create bitmap screen capture
            View view = getWindow().getDecorView().getRootView();
            // createBitmap is called while the drawing cache is on, because getDrawingCache
            // returns the captured bitmap only while caching is enabled.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            File file = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            int quality = 100;
            // JPEG at quality 100. The stream is flushed and closed before scanning so the scanner
            // reads the finished file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            // The scan callback runs once the file has been indexed and only logs the path and
            // content URI. The viewer is started without waiting for it.
            MediaScannerConnection.scanFile(OrderConfirmationActivity.this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            openScreenshot(file);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }

    /**
     * The File travels as a Serializable extra under the key "picture".
     */
    private void openScreenshot(File file) {
        Intent intent = new Intent(this, ScreenShotActivity.class);
        intent.putExtra("picture", file);
        startActivity(intent);
    }

    /**
     * Picks the thank-you text by country code: code_kwt gets the Kuwait text and code_sar the ksa
     * text. Every other listed code, and any unknown code, gets the shared
     * thanking_alert_qa_bh_ua_om text.
     */
    public String OrderSuccessMessage(String strCountry) {
        String strMsg = "";
        if (strCountry.equals(getResources().getString(R.string.code_kwt))) {
            strMsg = getResources().getString(R.string.thanking_alert_kwt);
        } else if (strCountry.equals(getResources().getString(R.string.code_qa))) {
            strMsg = getResources().getString(R.string.thanking_alert_qa_bh_ua_om);
        } else if (strCountry.equals(getResources().getString(R.string.code_uae))) {
            strMsg = getResources().getString(R.string.thanking_alert_qa_bh_ua_om);
        } else if (strCountry.equals(getResources().getString(R.string.code_bh))) {
            strMsg = getResources().getString(R.string.thanking_alert_qa_bh_ua_om);
        } else if (strCountry.equals(getResources().getString(R.string.code_omr))) {
            strMsg = getResources().getString(R.string.thanking_alert_qa_bh_ua_om);
        } else if (strCountry.equals(getResources().getString(R.string.code_sar))) {
            strMsg = getResources().getString(R.string.thanking_alert_ksa);
        } else if (strCountry.equals(getResources().getString(R.string.code_usa))) {
            strMsg = getResources().getString(R.string.thanking_alert_qa_bh_ua_om);
        } else {
            strMsg = getResources().getString(R.string.thanking_alert_qa_bh_ua_om);
        }
        return strMsg;
    }

    public void onPurchaseSuccess() {
        // strStatus is compared case-insensitively, so the status extra "success" also triggers
        // tracking. productView sets it to Success whenever an order id is present.
        if (strStatus.equalsIgnoreCase("Success")) {
            sendEcommerce();

        }
    }

    /**
     * Sends the purchase to Mixpanel as one Complete Purchase event, a people charge and one
     * Purchased Items event per line, and to both Analytics trackers as one transaction plus one
     * item hit per line. The outer catch means a failure at any step skips every later step,
     * including the per-item loop.
     */
    private void sendEcommerce() {
        try {
            // Empty or null subtotal, grand total and shipping are sent as 0 here. The coupon is
            // always "", and the cart size is the number of lines, not the quantity sum.
            addMixpanelForCompletePurchase(arrList.size(),
                    shippingModel.getTotalssubtotal() != null && !shippingModel.getTotalssubtotal().equals("") ? Double.parseDouble(shippingModel.getTotalssubtotal()) : 0,
                    listProdName,
                    strCardType,
                    shippingModel.getTotalsgrand_total() != null && !shippingModel.getTotalsgrand_total().equals("") ? Double.parseDouble(shippingModel.getTotalsgrand_total()) : 0,
                    shippingModel.getTotalsshipping_amount() != null && !shippingModel.getTotalsshipping_amount().equals("") ? Double.parseDouble(shippingModel.getTotalsshipping_amount()) : 0, "");
            trackMixpanelRevenue(Double.parseDouble(shippingModel.getTotalsgrand_total()));
            // The order id links the transaction to the item hits sent in the loop below, and the
            // currency comes from the country code through globalClass.getCurrency.
            sendDataToTwoTrackers(new HitBuilders.TransactionBuilder()
                            .setTransactionId(strOrderId)
                            .setAffiliation("Android-App")
                            .setRevenue(Double.parseDouble(shippingModel.getTotalsgrand_total()))
                            .setTax(0.00)
                            .setShipping(Double.parseDouble(shippingModel.getTotalsshipping_amount()))
                            .setCurrencyCode(globalClass.getCurrency(strCountryLocale))
                            .build()
            );

            // The item cost is parsed from the three-decimal string set during parsing. A
            // JSONException skips only that item's Mixpanel event; its Analytics item hit is still
            // sent.
            for (int i = 0; i < arrList.size(); i++) {
                // Adding mixpanel for items in Purchased Items
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Item Name", arrList.get(i).getName());
                    jsonObject.put("Item Cost",
                            Double.parseDouble(arrList.get(i).getRegular_price_with_tax()));
                    jsonObject.put("Item Quantity", arrList.get(i).getQuantitys());
                    jsonObject.put("Cart Size", String.valueOf(arrList.size()));
                    jsonObject.put("currency Code", strCountryLocale);

                    mMixpanel.track("Purchased Items", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendDataToTwoTrackers(new HitBuilders.ItemBuilder()
                        .setTransactionId(strOrderId)
                        .setName(arrList.get(i).getName())
                        .setPrice(Double.parseDouble(arrList.get(i).getRegular_price_with_tax()))
                        .setQuantity(Integer.parseInt(arrList.get(i).getQuantitys()))
                        .setCurrencyCode(globalClass.getCurrency(strCountryLocale))
                        .build()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same hit map goes to both the app tracker and the e-commerce tracker, so each
     * transaction and item is counted in both properties.
     */
    private void sendDataToTwoTrackers(Map<String, String> data) {
        // Get tracker.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        Tracker t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        Tracker tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.ECOMMERCE_TRACKER);

        // Send the transaction data to the first tracker
        t.send(data);

        // Send the transaction data to the second tracker
        tracker.send(data);
    }

    @Override
    public void onBackPressed() {
        // we need to finish current activity
        navigateToHome();
        super.onBackPressed();
    }

    /**
     * Empties the local cart table, then returns to NavigationDrawerActivity.
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance and removes the activities above
     * it, and this screen finishes.
     */
    private void navigateToHome() {
        helper.open();
        helper.deleteAll(globalClass.cartTable);
        helper.close();
        intent = new Intent(this, NavigationDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home item leads to the same cart clearing and navigation as Done and
            // back.
            case android.R.id.home:
                navigateToHome();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * identify is called before the first track so that the screen event is attributed to
     * strUserId, which may be "" for a user with no stored login.
     */
    private void setUpMixPanel(String strTitle) {
        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mMixpanel.identify(strUserId);
        mMixpanel.track(strTitle);
    }

    /**
     * Builds the Complete Purchase properties. cartItems is put as a List, and the JSONObject
     * wraps it when storing. A JSONException stops the event from being tracked at all.
     */
    private void addMixpanelForCompletePurchase(int cartSize, double cartValue, List<String> cartItems, String cardType,
                                                double totalCharge, double deliveryFees, String coupon) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Cart Size", cartSize);
            jsonObject.put("Cart Value", cartValue);
            jsonObject.put("Cart Items", cartItems);
            jsonObject.put("Card Type", cardType);
            jsonObject.put("Total Charge", totalCharge);
            jsonObject.put("Delivery Fees", deliveryFees);
            jsonObject.put("Coupon", coupon);
            mMixpanel.track("Complete Purchase", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the charge properties from the stored login name and email plus the currency for the
     * stored country. A JSONException leaves the properties partly filled, but the charge is still
     * recorded.
     */
    private void trackMixpanelRevenue(double revenue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", strUserId);
            jsonObject.put("first_name", prefs_user.getString("FName", ""));
            jsonObject.put("last_name", prefs_user.getString("LName", ""));
            jsonObject.put("email", prefs_user.getString("email", ""));
            jsonObject.put("currency", globalClass.getCurrency(pref_locale.getString("country",
                    getResources().getString(R.string.code_kwt))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI.People people = mMixpanel.getPeople();
        // The People profile is identified with the same id as the events before the charge is
        // recorded against it.
        people.identify(strUserId);

        mMixpanel.getPeople().trackCharge(revenue, jsonObject);
    }

    @Override
    public void onDestroy() {
        // Flush pending Mixpanel events
        if (mMixpanel != null) {
            // Flushing before super sends any queued Mixpanel events while the instance is still
            // in use.
            mMixpanel.flush();
        }
        super.onDestroy();
        // An explicit GC request is made for every device model except the one reported as
        // "A0001".
        if (!Build.MODEL.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Runs the parse off the main thread between showing and dismissing a progress dialog. It is
     * started only from onCreate.
     */
    protected class AsyncLoading extends AsyncTask<Void, Void, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            // Touches outside the dialog are ignored, but back dismisses it. Dismissing does not
            // cancel the task, so productView still runs when parsing ends.
            pDialog = ProgressDialog.show(OrderConfirmationActivity.this, null, getResources().getString(R.string.loading), false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
        }


        /**
         * Parses the cart response passed in the intent
         */
        @Override
        protected String doInBackground(Void... params) {
            // The shared result fields are all replaced with fresh, empty objects before parsing,
            // so a failed parse leaves empty lists and a partly filled model rather than null.
            arrList = new ArrayList<>();
            arrliStAddress = new ArrayList<>();
            listProdName = new ArrayList<>();
            shippingModel = new AddressModel();
            try {
                JSONObject jObjcart = new JSONObject(strProductResponse);
                shippingModel = new AddressModel();
                // "data" is read as a string and parsed again. This works both when it holds JSON
                // text and when it is a nested object, since getString returns an object's JSON
                // text.
                String strData = jObjcart.getString("data");
                JSONObject jObjdata = new JSONObject(strData);
                shippingModel.setStrCartId(jObjdata.getString("cartId"));
                shippingModel.setShipping_carrier_code(jObjdata.getString("shipping_carrier_code"));
                shippingModel.setShipping_method_code(jObjdata.getString("shipping_method_code"));
                JSONArray jArrItems = jObjdata.getJSONArray("items");
                // strCartItems keeps the raw items array text.
                strCartItems = jArrItems.toString();
                for (int j = 0; j < jArrItems.length(); j++) {
                    JSONObject jObjitems = jArrItems.getJSONObject(j);
                    ProductModel pmShip = new ProductModel();
                    pmShip.setItem_Id(jObjitems.getString("item_id"));
                    pmShip.setEntity_id(jObjitems.getString("product_id"));
                    pmShip.setName(jObjitems.getString("name"));
                    // qty arrives as a string and goes through Integer.parseInt; a non-integer
                    // such as "1.0" throws NumberFormatException, which this catch does not
                    // handle.
                    pmShip.setQuantity(Integer.parseInt(jObjitems.getString("qty")));
                    pmShip.setSku(jObjitems.getString("sku"));
                    pmShip.setAttribute_set_id(jObjitems.getString("attribute_set_id"));
                    pmShip.setStatus(jObjitems.getString("status"));
                    pmShip.setVisibility(jObjitems.getString("visibility"));
                    pmShip.setType_id(jObjitems.getString("type_id"));
                    pmShip.setCreated_at(jObjitems.getString("created_at"));
                    pmShip.setUpdated_at(jObjitems.getString("updated_at"));
                    pmShip.setWeight(jObjitems.getString("weight"));


                    // An empty price becomes "0" before parsing. Locale.ENGLISH keeps the dot
                    // separator and ASCII digits even though the default locale was changed in
                    // onCreate, so "12.5" becomes "12.500", which Double.parseDouble can read
                    // later in sendEcommerce.
                    pmShip.setRegular_price_with_tax(
                            String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(jObjitems.getString("price").equals("") ? "0" : jObjitems.getString("price"))));
                    pmShip.setFinal_price_with_tax(
                            String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(jObjitems.getString("price").equals("") ? "0" : jObjitems.getString("price"))));
                    pmShip.setImage(jObjitems.getString("image"));
                    arrList.add(pmShip);
                    listProdName.add(pmShip.getName());
                    // created_at is overwritten on every item, so the model keeps the last item's
                    // value.
                    shippingModel.setCreated_at(jObjitems.getString("created_at"));
                }

                JSONObject jObjShip = jObjdata.getJSONObject("shipping_address");
                // Each address field is stored as "" when it is JSON null, so productView can call
                // length on the city and region without a null check.
                shippingModel.setId(jObjShip.isNull("address_id") ? "" : jObjShip.getString("address_id"));
                shippingModel.setShippingAddressaddress_id(jObjShip.isNull("address_id") ? "" : jObjShip.getString("address_id"));
                shippingModel.setShippingAddressquote_id(jObjShip.isNull("quote_id") ? "" : jObjShip.getString("quote_id"));
                shippingModel.setShippingAddressregion_id(jObjShip.isNull("region_id") ? "" : jObjShip.getString("region_id"));
                shippingModel.setShippingAddresscustomer_id(jObjShip.isNull("customer_id") ? "" : jObjShip.getString("customer_id"));
                shippingModel.setShippingAddressfax(jObjShip.isNull("fax") ? "" : jObjShip.getString("fax"));
                shippingModel.setShippingAddressregion(jObjShip.isNull("region") ? "" : jObjShip.getString("region"));
                shippingModel.setShippingAddresspostcode(jObjShip.isNull("postcode") ? "" : jObjShip.getString("postcode"));
                shippingModel.setShippingAddresslastname(jObjShip.isNull("lastname") ? "" : jObjShip.getString("lastname"));
                shippingModel.setShippingAddressstreet(jObjShip.isNull("street") ? "" : jObjShip.getString("street"));
                shippingModel.setShippingAddresscity(jObjShip.isNull("city") ? "" : jObjShip.getString("city"));
                shippingModel.setShippingAddressemail(jObjShip.isNull("email") ? "" : jObjShip.getString("email"));
                shippingModel.setShippingAddresstelephone(jObjShip.isNull("telephone") ? "" : jObjShip.getString("telephone"));

                shippingModel.setShippingAddresscountry_id(jObjShip.isNull("country_id") ? "" : jObjShip.getString("country_id"));
                shippingModel.setShippingAddressfirstname(jObjShip.isNull("firstname") ? "" : jObjShip.getString("firstname"));
                shippingModel.setShippingAddressaddress_type(jObjShip.isNull("address_type") ? "" : jObjShip.getString("address_type"));

                // The billing fields go into the same model, under the BillingAddress setters.
                JSONObject jObjBill = jObjdata.getJSONObject("billing_address");

                shippingModel.setBillingAddressaddress_id(jObjBill.isNull("address_id") ? "" : jObjBill.getString("address_id"));
                shippingModel.setBillingAddressquote_id(jObjBill.isNull("quote_id") ? "" : jObjBill.getString("quote_id"));
                shippingModel.setBillingAddressregion_id(jObjBill.isNull("region_id") ? "" : jObjBill.getString("region_id"));
                shippingModel.setBillingAddresscustomer_id(jObjBill.isNull("customer_id") ? "" : jObjBill.getString("customer_id"));
                shippingModel.setBillingAddressfax(jObjBill.isNull("fax") ? "" : jObjBill.getString("fax"));
                shippingModel.setBillingAddressregion(jObjBill.isNull("region") ? "" : jObjBill.getString("region"));
                shippingModel.setBillingAddresspostcode(jObjBill.isNull("postcode") ? "" : jObjBill.getString("postcode"));
                shippingModel.setBillingAddresslastname(jObjBill.isNull("lastname") ? "" : jObjBill.getString("lastname"));
                shippingModel.setBillingAddressstreet(jObjBill.isNull("street") ? "" : jObjBill.getString("street"));
                shippingModel.setBillingAddresscity(jObjBill.isNull("city") ? "" : jObjBill.getString("city"));
                shippingModel.setBillingAddressemail(jObjBill.isNull("email") ? "" : jObjBill.getString("email"));
                shippingModel.setBillingAddresstelephone(jObjBill.isNull("telephone") ? "" : jObjBill.getString("telephone"));

                shippingModel.setBillingAddresscountry_id(jObjBill.isNull("country_id") ? "" : jObjBill.getString("country_id"));
                shippingModel.setBillingAddressfirstname(jObjBill.isNull("firstname") ? "" : jObjBill.getString("firstname"));
                shippingModel.setBillingAddressaddress_type(jObjBill.isNull("address_type") ? "" : jObjBill.getString("address_type"));

                // Totals use the same null-to-"" rule. Display and tracking code treat "" as
                // absent or zero.
                JSONObject jObjOrder = jObjdata.getJSONObject("totals");
                shippingModel.setTotalssubtotal(jObjOrder.isNull("subtotal") ? "" : jObjOrder.getString("subtotal"));
                shippingModel.setTotalsshipping_amount(jObjOrder.isNull("shipping_amount") ? "" : jObjOrder.getString("shipping_amount"));
                shippingModel.setTotalsgrand_total(jObjOrder.isNull("grand_total") ? "" : jObjOrder.getString("grand_total"));
                shippingModel.setTotalstax(jObjOrder.isNull("tax") ? "" : jObjOrder.getString("tax"));

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The result string is not used; onPostExecute reads the shared fields instead.
            return "";
        }

        @Override
        protected void onPostExecute(String strResponse) {
            pDialog.dismiss();
            // productView must come before onPurchaseSuccess, because it sets strStatus to Success
            // when an order id exists.
            productView();

            onPurchaseSuccess();
        }
    }
}
