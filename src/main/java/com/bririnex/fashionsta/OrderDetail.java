/*
 * Shows the details of one order that the launching Intent supplies as a serialized list of order
 * models, plus the index of the order to show and the user id. All the work happens in one pass of
 * onCreate. It binds the views, reports the screen to Google Analytics and Mixpanel, and applies
 * the saved language and country from the "locale" preferences. It then sets typefaces and fills
 * in the header, the shipping and billing addresses, the totals and one inflated table row per
 * ordered item. onResume re-sends the analytics screen hit, and onDestroy flushes any queued
 * Mixpanel events.
 */
package com.bririnex.fashionsta;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.AddressModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

public class OrderDetail extends AppCompatActivity {
    private Toolbar mToolbar;
    private RelativeLayout relTax;
    private ScrollView scrollView;
    /**
     * txtTitle, txtPrice and txtQuantity are reassigned on each pass of the item loop in onCreate,
     * so afterwards they point only at the last row's views.
     */
    private TextView txtHead, txtTitle, txtPrice, txtQuantity, txtName, txtPhone, txtAddress, txtNameBilling, txtPhoneBilling, txtAddressBilling,
            txtGrandTotal, txtTotal, txtShippingAmount, txtOrderStatus, txtOrderNo, txtOrderDate, txtBilling, txtTax, txtPoints,
            txtCredit, txtOrderedItem, txtShippingadd, txtOrderDetail, txtClearanceLabel, txtCustomlabel, txtVatlabel, txtMuncipleLabel,
            txtClearance, txtVat, txtCustom, txtMunciple;
    private TextView txt1,txt2,txt3,txt4,txt5,txt6,txt8,txt9,txt10,txt15;
    private RelativeLayout relClearance,relVat,relCustom,relMunciple;
    private Button btnDone;
    private SharedPreferences pref, pref_locale;
    /**
     * strCountryLocale stays "" until onCreate reads the "country" preference.
     */
    private String strUrl, strCountryLocale = "", strLocale, strOrderId;
    private TableLayout mTlayout;
    private Dialog progressDialog;
    private Locale locale;
    private ConnectionDetector cd;
    private String strUserId;
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;
    private Typeface typeBold, typeRegular, typeSemibold;
    private AddressModel totalModel, shippingModel, orderModel;
    /**
     * Index into arrLstModel of the order on screen; it is parsed from the "position" extra, which
     * arrives as a String.
     */
    private int position = 0;
    private ArrayList<AddressModel> arrLstModel;
    private static final String SCREEN_NAME = "Order Details Screen";
    private String strVat="0",strCustom="0",strClearance="0",strMunciple="0";

    /**
     * Supplies the exception handler setup, the per-language font asset paths and the price
     * formatting used throughout onCreate.
     */
    private Global globalClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.order_confirmation_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The back arrow is tinted black with SRC_ATOP, which keeps the icon's shape but replaces
        // its color, before it is set as the Up indicator.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.order_details));

        mTlayout = (TableLayout) findViewById(R.id.mTlayout);
        txtName = (TextView) findViewById(R.id.txtName);
        txtNameBilling = (TextView) findViewById(R.id.txtNameBilling);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtAddressBilling = (TextView) findViewById(R.id.txtAddressBilling);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtPhoneBilling = (TextView) findViewById(R.id.txtPhoneBilling);
        txtGrandTotal = (TextView) findViewById(R.id.txtGrandTotal);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtShippingAmount = (TextView) findViewById(R.id.txtDiscount);
        txtOrderStatus = (TextView) findViewById(R.id.txtOrderStatus);
        txtOrderDate = (TextView) findViewById(R.id.txtOrderDate);
        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        btnDone = (Button) findViewById(R.id.btnDone);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        txtBilling = (TextView) findViewById(R.id.txtBilling);
        relTax = (RelativeLayout) findViewById(R.id.relTax);
        txtTax = (TextView) findViewById(R.id.txtTax);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt6 = (TextView) findViewById(R.id.txt6);
        txt8 = (TextView) findViewById(R.id.txt8);
        txt9 = (TextView) findViewById(R.id.txt9);
        txt10 = (TextView) findViewById(R.id.txt10);
        txt15 = (TextView) findViewById(R.id.txt15);
        txtPoints = (TextView) findViewById(R.id.txtPoints);
        txtCredit = (TextView) findViewById(R.id.txtCredit);
        txtOrderedItem = (TextView) findViewById(R.id.txtOrderItems);
        txtShippingadd = (TextView) findViewById(R.id.txtShipping);
        txtOrderDetail = (TextView) findViewById(R.id.txtOrderdetails);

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

        scrollView.setVisibility(View.VISIBLE);
        strUserId = getIntent().getStringExtra("userId");
        strOrderId = getIntent().getStringExtra("orderId");
        // Integer.parseInt throws NumberFormatException if the "position" extra is missing (null)
        // or not a decimal string, so the caller must send for example "2", not the int 2.
        position = Integer.parseInt(getIntent().getStringExtra("position"));
        pref = getSharedPreferences("domain", MODE_PRIVATE);

        // The Done button is hidden, so the screen is left through the Up button handled in
        // onOptionsItemSelected or through system back.
        btnDone.setVisibility(View.GONE);
        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        cd = new ConnectionDetector(this);

        setUpMixPanel(SCREEN_NAME);

        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        // The country falls back to the code_kwt string resource and the language falls back to
        // "en".
        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        // Updating the default Locale and the base resources' configuration makes later
        // getResources() lookups, such as R.string.items in the item loop, resolve in the saved
        // language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        FontsOverride.setDefaultFont(OrderDetail.this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // Each font helper receives the language code, so the regular, medium and bold asset paths
        // can differ per language; these three typefaces are then reused for every label below.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeBold = Typeface.createFromAsset(getAssets(), globalClass.fontBold(pref_locale.getString("lang", "en")));

        txt1.setTypeface(typeRegular);
        txt2.setTypeface(typeRegular);
        txt3.setTypeface(typeRegular);
        txt4.setTypeface(typeRegular);
        txt5.setTypeface(typeRegular);
        txt6.setTypeface(typeRegular);
        txt8.setTypeface(typeRegular);
        txt9.setTypeface(typeRegular);
        txt10.setTypeface(typeRegular);
        txt15.setTypeface(typeRegular);

        txtHead.setTypeface(typeSemibold);
        txtTax.setTypeface(typeSemibold);
        txtOrderStatus.setTypeface(typeSemibold);
        txtOrderNo.setTypeface(typeSemibold);

        txtOrderedItem.setTypeface(typeBold);
        txtShippingadd.setTypeface(typeBold);
        txtOrderDetail.setTypeface(typeBold);
        txtOrderDate.setTypeface(typeRegular);
        txtBilling.setTypeface(typeBold);
        txtName.setTypeface(typeRegular);
        txtNameBilling.setTypeface(typeRegular);
        txtAddress.setTypeface(typeRegular);
        txtAddressBilling.setTypeface(typeRegular);
        txtPhone.setTypeface(typeRegular);
        txtPhoneBilling.setTypeface(typeRegular);
        txtVatlabel.setTypeface(typeSemibold);
        txtClearanceLabel.setTypeface(typeSemibold);
        txtCustomlabel.setTypeface(typeSemibold);
        txtMuncipleLabel.setTypeface(typeSemibold);
        txtVat.setTypeface(typeSemibold);
        txtClearance.setTypeface(typeSemibold);
        txtCustom.setTypeface(typeSemibold);
        txtMunciple.setTypeface(typeSemibold);

        txtTotal.setTypeface(typeSemibold);
        txtShippingAmount.setTypeface(typeSemibold);
        txtGrandTotal.setTypeface(typeSemibold);
        txtPoints.setTypeface(typeSemibold);
        txtCredit.setTypeface(typeSemibold);

        // This is an unchecked cast: the extra must hold an ArrayList of AddressModel, and
        // position must be a valid index, or get throws IndexOutOfBoundsException.
        arrLstModel = (ArrayList<AddressModel>) getIntent().getSerializableExtra("orderDetailModel");

        txtOrderNo.setText(arrLstModel.get(position).getOrderId());
        txtOrderDate.setText(arrLstModel.get(position).getCreated_at());
        txtOrderStatus.setText(arrLstModel.get(position).getOrderStatus());

        // The first and last names are joined with a single space; an empty last name leaves a
        // trailing space.
        txtName.setText(arrLstModel.get(position).getShippingAddressfirstname() + " " + arrLstModel.get(position).getShippingAddresslastname());
        // City and region are skipped with their separators when empty, while street, country and
        // postcode always appear. For example, city "A", street "Block 5", an empty region,
        // country "KW" and postcode "123" give "A, Block 5, KW, 123".
        txtAddress.setText(((arrLstModel.get(position).getShippingAddresscity().length() > 0) ? arrLstModel.get(position).getShippingAddresscity() + ", " : "")
                        + arrLstModel.get(position).getShippingAddressstreet() + ", "
                        + ((arrLstModel.get(position).getShippingAddressregion().length() > 0) ? arrLstModel.get(position).getShippingAddressregion() + ", " : "")
                        + (arrLstModel.get(position).getShippingAddresscountry_id() + ", ")
                        + arrLstModel.get(position).getShippingAddresspostcode()
        );
        // The phone number is prefixed with "T: ", and the billing block below follows the same
        // rules.
        txtPhone.setText("T: " + arrLstModel.get(position).getShippingAddresstelephone());

        txtNameBilling.setText(arrLstModel.get(position).getBillingAddressfirstname() + " " + arrLstModel.get(position).getBillingAddresslastname());
        txtAddressBilling.setText(((arrLstModel.get(position).getBillingAddresscity().length() > 0) ? arrLstModel.get(position).getBillingAddresscity() + ", " : "")
                        + arrLstModel.get(position).getBillingAddressstreet() + ", "
                        + ((arrLstModel.get(position).getBillingAddressregion().length() > 0) ? arrLstModel.get(position).getBillingAddressregion() + ", " : "")
                        + (arrLstModel.get(position).getBillingAddresscountry_id() + ", ")
                        + arrLstModel.get(position).getBillingAddresspostcode()
        );
        txtPhoneBilling.setText("T: " + arrLstModel.get(position).getBillingAddresstelephone());

        // The amounts are formatted with the saved country code, which falls back to the literal
        // "KWT" here rather than to the code_kwt resource used for strCountryLocale.
        txtTotal.setText(globalClass.priceFormatting(arrLstModel.get(position).getTotalssubtotal(), pref_locale.getString("country", "KWT")));
        txtGrandTotal.setText(globalClass.priceFormatting(arrLstModel.get(position).getTotalsgrand_total(), pref_locale.getString("country", "KWT")));


        txtShippingAmount.setText(globalClass.priceFormatting(arrLstModel.get(position).getTotalsshipping_amount(), pref_locale.getString("country", "KWT")));
        txtTax.setText(globalClass.priceFormatting(arrLstModel.get(position).getTotalstax(), pref_locale.getString("country", "KWT")));

        // Clears any rows already in the table so that only the order's item rows are shown.
        mTlayout.removeAllViews();
        // An empty item list leaves the table empty.
        for (int i = 0; i < arrLstModel.get(position).getArrayListItems().size(); i++) {
            LayoutInflater orderInflater = LayoutInflater.from(OrderDetail.this);
            // Inflating with a null parent means the root's XML layout attributes are not applied;
            // addView below gives the row the table's default parameters.
            View mTableRow = orderInflater.inflate(R.layout.item_confimation, null);
            txtTitle = (TextView) mTableRow.findViewById(R.id.txtTitle);
            txtPrice = (TextView) mTableRow.findViewById(R.id.txtPrice);
            txtQuantity = (TextView) mTableRow.findViewById(R.id.txtQty);
            RelativeLayout relDiv = (RelativeLayout) mTableRow.findViewById(R.id.relDiv);

            // Only the last row hides its divider. With three items, rows 0 and 1 keep it, and row
            // 2 (i == size - 1) hides it.
            if (i == (arrLstModel.get(position).getArrayListItems().size() - 1)) {
                relDiv.setVisibility(View.GONE);
            }
            // The quantity string is concatenated with the localized "items" label without plural
            // handling, so a quantity of "1" gets the same label as "5".
            txtQuantity.setText(arrLstModel.get(position).getArrayListItems().get(i).getItemsqty() + " " + getResources().getString(R.string.items));
            txtTitle.setText(arrLstModel.get(position).getArrayListItems().get(i).getItemsname());
            txtPrice.setText(globalClass.priceFormatting(arrLstModel.get(position).getArrayListItems().get(i).getItemstotal(), pref_locale.getString("country", "KWT")));

            txtPrice.setTypeface(typeSemibold);
            txtQuantity.setTypeface(typeRegular);

            txtTitle.setTypeface(typeRegular);
            mTlayout.addView(mTableRow);
        }

    }

    /**
     * Runs after onCreate and again every time the activity returns to the foreground, so a screen
     * hit is sent on each resume, not just once.
     */
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    //ProgressDialog Method
    public void showProgressDialog() {
        // A new Dialog is built on every call; the previous progressDialog reference is simply
        // replaced.
        progressDialog = new Dialog(OrderDetail.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        // A transparent window background leaves only the loading_dialog layout visible.
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        // The lookup works only after setContentView on the dialog; typeRegular is set in
        // onCreate, so the label gets the regular font when called after that.
        TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        txtLoading.setTypeface(typeRegular);
        // Touches outside the dialog do not dismiss it, but because setCancelable is not called,
        // the back key can still cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the Up press after finish(); every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpMixPanel(String screenName) {
        String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
        // MixpanelAPI.getInstance returns the instance for this token, which is then identified
        // and used to track the screen event.
        mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
        // Only a non-empty user id is used to identify the person; a null strUserId makes equals
        // throw NullPointerException, so the "userId" extra must be present.
        if (!strUserId.equals(""))
            mMixpanel.identify(strUserId);

        // Records one Mixpanel event named after the screen each time onCreate runs.
        mMixpanel.track(screenName);
    }


    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate stopped before setUpMixPanel assigned
        // mMixpanel; flush sends any queued events before the activity is gone.
        if (mMixpanel != null)
            mMixpanel.flush();
        super.onDestroy();
        // When Build.MODEL equals "A0001", the method returns without requesting garbage
        // collection.
        if (Build.MODEL.equals("A0001"))
            return;
        // This only asks the runtime to collect garbage; the call is a hint and does not guarantee
        // a collection.
        Runtime.getRuntime().gc();
    }
}
