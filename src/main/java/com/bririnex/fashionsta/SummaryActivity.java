/*
 * Builds the checkout summary from one JSON reply. onCreate parses it into jobjResponse and the
 * nested jobjData, and setViews fills the item table, totals and both addresses. setAddress is the
 * single writer of an address: it keeps jobjData, addressModel and the address text views in step,
 * whether called from setViews, from onActivityResult for the address screens, or from placeOrder.
 * placeOrder reads this shared state last: it requires a shipping first name, copies shipping into
 * billing when billing is empty, and chooses the payment screen from the checked radio button. The
 * status read in onCreate decides once, in setViews, whether Place order can be used.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.StripePayment.Model.PaymentModel;
import com.bririnex.fashionsta.StripePayment.StripePaymentActivity;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.AddressModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout summary. The extra "data" is the stock check's reply element {status, message,
 * data:{cartId, shipping_carrier_code, shipping_method_code, items, shipping_address,
 * billing_address, totals}}. The user checks the lines and totals, picks the shipping and billing
 * addresses (address book or a new address, for result) and a payment way, and Place order hands
 * the payment screen the order: card → StripePaymentActivity, the gateway's web page →
 * WebPaymentActivity, the web checkout → PaymentGatewayActivity. The quote's cartId is the order id.
 */
public class SummaryActivity extends AppCompatActivity {

    /**
     * onActivityResult only singles out REQUEST_BILLING, so both REQUEST_SHIPPING and
     * REQUEST_ADD_SHIPPING end up replacing the shipping address.
     */
    private static final int REQUEST_SHIPPING = 1, REQUEST_BILLING = 2, REQUEST_ADD_SHIPPING = 3;

    private Global globalClass;
    private SharedPreferences pref_locale;
    private Toolbar mToolbar;
    private TextView txtHead, txtMessage, txtSubTotal, txtShipping, txtTax, txtGrandTotal, txtShippingAddress, txtBillingAddress;
    private TableLayout mTlayout;
    private Button btnChangeShipping, btnAddShipping, btnChangeBilling, btnPlaceOrder;
    private RadioGroup radgrpPayment;
    private Typeface typeRegular, typeSemibold;
    /** The reply element; its addresses are replaced by the ones picked here. */
    private JSONObject jobjResponse;
    /**
     * onCreate puts this same instance back into jobjResponse, so every address setAddress writes
     * here also appears in jobjResponse.toString() when it is handed to the payment screens.
     */
    private JSONObject jobjData;
    /**
     * Written only through setAddress; placeOrder treats an empty first name in it as no address
     * chosen.
     */
    private AddressModel addressModel = new AddressModel();
    /**
     * Country code from the "locale" preferences, defaulting to the code_kwt resource; in this
     * class it is used only to format prices.
     */
    private String strCountry;
    /**
     * Stays 0 when "status" is absent or the reply can't be parsed, and any value other than 200
     * disables Place order in setViews.
     */
    private int intStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.activity_summary);

        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strCountry = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        // FontsOverride swaps the app's DEFAULT typeface for the language's normal font; the two
        // Typefaces loaded next are set explicitly on the heading, the rows and the button.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        txtHead.setText(getResources().getString(R.string.order_summary));
        txtHead.setTypeface(typeSemibold);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The heading is shown in the custom txtHead view, so the action bar's own title is hidden
        // to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        mTlayout = (TableLayout) findViewById(R.id.mTlayout);
        txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
        txtShipping = (TextView) findViewById(R.id.txtShipping);
        txtTax = (TextView) findViewById(R.id.txtTax);
        txtGrandTotal = (TextView) findViewById(R.id.txtGrandTotal);
        txtShippingAddress = (TextView) findViewById(R.id.txtShippingAddress);
        txtBillingAddress = (TextView) findViewById(R.id.txtBillingAddress);
        btnChangeShipping = (Button) findViewById(R.id.btnChangeShipping);
        btnAddShipping = (Button) findViewById(R.id.btnAddShipping);
        btnChangeBilling = (Button) findViewById(R.id.btnChangeBilling);
        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        radgrpPayment = (RadioGroup) findViewById(R.id.radgrpPayment);
        btnPlaceOrder.setTypeface(typeSemibold);

        // "data" may come as an object or as JSON text; an unreadable reply shows an empty order.
        try {
            jobjResponse = new JSONObject(getIntent().getStringExtra("data"));
            // getString turns a nested object into its JSON text, so parsing its result handles
            // "data" whether it arrived as an object or as a JSON string.
            jobjData = new JSONObject(jobjResponse.getString("data"));
            // Putting the parsed object back makes jobjResponse hold jobjData itself rather than
            // the original value, so address edits made later travel with jobjResponse.
            jobjResponse.put("data", jobjData);
            // optInt also accepts a numeric string such as "200"; a missing or non-numeric status
            // gives 0.
            intStatus = jobjResponse.optInt("status");
        } catch (Exception e) {
            e.printStackTrace();
            // Both objects are reset to empty, so setViews draws no lines, totals or addresses;
            // intStatus was never set, so the generic message shows and ordering is blocked.
            jobjResponse = new JSONObject();
            jobjData = new JSONObject();
        }
        // setViews has to run after parsing because it reads jobjResponse, jobjData and intStatus.
        setViews();

        btnChangeShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SummaryActivity.this, AddressBookActivity.class);
                intent.putExtra("flag", "fromCheckoutShipping");
                // The picked address comes back in onActivityResult under REQUEST_SHIPPING and
                // replaces the shipping address.
                startActivityForResult(intent, REQUEST_SHIPPING);
            }
        });
        btnAddShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SummaryActivity.this, AddressFormActivity.class);
                intent.putExtra("flag", "fromAdd");
                intent.putExtra("fromCheckout", true);
                intent.putExtra("isFromShipping", "yes");
                // REQUEST_ADD_SHIPPING is not REQUEST_BILLING, so the new address is stored as the
                // shipping address.
                startActivityForResult(intent, REQUEST_ADD_SHIPPING);
            }
        });
        btnChangeBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SummaryActivity.this, AddressBookActivity.class);
                intent.putExtra("flag", "fromCheckoutBilling");
                // This is the only request whose result onActivityResult writes to the billing
                // address.
                startActivityForResult(intent, REQUEST_BILLING);
            }
        });
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
    }

    /** Lines, totals, the stock message (any status but 200 blocks the order) and the addresses. */
    private void setViews() {
        // With status 200 the button keeps the enabled state it has from the layout; otherwise the
        // reply's message, or a generic one when it has none, shows why ordering is blocked.
        if (intStatus != 200) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(jobjResponse.optString("message", getResources().getString(R.string.smthng_wnt_wrng)));
            btnPlaceOrder.setEnabled(false);
        } else {
            txtMessage.setVisibility(View.GONE);
        }
        // A missing "items", or one that is not an array, gives null, and the loop condition then
        // skips the table.
        JSONArray items = jobjData.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Each row is inflated without a parent and appended to mTlayout, so rows would add up
            // on repeated calls; setViews is only called once, from onCreate.
            View child = LayoutInflater.from(this).inflate(R.layout.item_confimation, null);
            TextView txtTitle = (TextView) child.findViewById(R.id.txtTitle);
            TextView txtPrice = (TextView) child.findViewById(R.id.txtPrice);
            TextView txtQty = (TextView) child.findViewById(R.id.txtQty);
            txtTitle.setText(item.optString("name"));
            txtQty.setText(item.optString("qty") + " " + getResources().getString(R.string.items));
            // A missing price is formatted as "0" with the locale's country code.
            txtPrice.setText(globalClass.priceFormatting(item.optString("price", "0"), strCountry));
            txtTitle.setTypeface(typeRegular);
            txtQty.setTypeface(typeRegular);
            txtPrice.setTypeface(typeSemibold);
            mTlayout.addView(child);
        }
        JSONObject totals = jobjData.optJSONObject("totals");
        // Without a totals object the four total views keep the text they have from the layout.
        if (totals != null) {
            txtSubTotal.setText(globalClass.priceFormatting(totals.optString("subtotal", "0"), strCountry));
            txtShipping.setText(globalClass.priceFormatting(totals.optString("shipping_amount", "0"), strCountry));
            txtTax.setText(globalClass.priceFormatting(totals.optString("tax", "0"), strCountry));
            txtGrandTotal.setText(globalClass.priceFormatting(totals.optString("grand_total", "0"), strCountry));
        }
        // The quote starts with the customer's default addresses; "street" holds both lines.
        JSONObject ship = jobjData.optJSONObject("shipping_address");
        // Passing "" as line2 makes setAddress keep "street" as it is; missing fields come back
        // from optString as "", so an address without a first name shows the no_add text.
        if (ship != null)
            setAddress(false, ship.optString("address_id"), ship.optString("firstname"), ship.optString("lastname"),
                    ship.optString("street"), "", ship.optString("city"), ship.optString("region"), ship.optString("region_id"),
                    ship.optString("country_id"), ship.optString("postcode"), ship.optString("telephone"));
        JSONObject bill = jobjData.optJSONObject("billing_address");
        if (bill != null)
            setAddress(true, bill.optString("address_id"), bill.optString("firstname"), bill.optString("lastname"),
                    bill.optString("street"), "", bill.optString("city"), bill.optString("region"), bill.optString("region_id"),
                    bill.optString("country_id"), bill.optString("postcode"), bill.optString("telephone"));
    }

    /**
     * Keeps one address in addressModel (what the card payment sends), in the reply's
     * shipping_address / billing_address (what the order result shows) and on screen.
     */
    private void setAddress(boolean billing, String id, String first, String last, String line1, String line2,
                            String city, String region, String regionId, String countryId, String postcode, String phone) {
        // The lines are joined with ", " only when line2 is non-empty: "12 Main St" and "Flat 4"
        // give "12 Main St, Flat 4", while "" or null leaves line1 alone.
        String street = line2 == null || line2.equals("") ? line1 : line1 + ", " + line2;
        try {
            // The old address object is replaced as a whole, so any key the server sent that isn't
            // written here is dropped from jobjData.
            JSONObject address = new JSONObject();
            address.put("address_id", id);
            address.put("firstname", first);
            address.put("lastname", last);
            address.put("street", street);
            address.put("city", city);
            address.put("region", region);
            address.put("region_id", regionId);
            address.put("country_id", countryId);
            address.put("postcode", postcode);
            address.put("telephone", phone);
            // The email comes from the "login_detail" preferences and is empty when none is stored
            // there.
            address.put("email", getSharedPreferences("login_detail", MODE_PRIVATE).getString("email", ""));
            address.put("address_type", billing ? "billing" : "shipping");
            jobjData.put(billing ? "billing_address" : "shipping_address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // first and region are dereferenced, so callers pass non-null strings, which optString and
        // text() ensure; e.g. "Ann", "Lee", "12 Main St", "Salmiya", "Hawalli", "KW", "22000",
        // "555" render as "Ann Lee", "12 Main St", "Salmiya, Hawalli, KW 22000", "T: 555" on four
        // lines.
        String text = first.equals("") ? getResources().getString(R.string.no_add)
                : first + " " + last + "\n" + street + "\n" + city + (region.equals("") ? "" : ", " + region) + ", "
                + countryId + " " + postcode + "\nT: " + phone;
        // The model keeps line1 and line2 separately as well as the joined street, so the copy in
        // placeOrder can rebuild the same street.
        if (billing) {
            addressModel.setBillingAddressaddress_id(id);
            addressModel.setBillingAddressfirstname(first);
            addressModel.setBillingAddresslastname(last);
            addressModel.setBillingAddressAddLine1(line1);
            addressModel.setBillingAddressAddLine2(line2);
            addressModel.setBillingAddressstreet(street);
            addressModel.setBillingAddresscity(city);
            addressModel.setBillingAddressregion(region);
            addressModel.setBillingAddressregion_id(regionId);
            addressModel.setBillingAddresscountry_id(countryId);
            addressModel.setBillingAddresspostcode(postcode);
            addressModel.setBillingAddresstelephone(phone);
            txtBillingAddress.setText(text);
        } else {
            addressModel.setShippingAddressaddress_id(id);
            addressModel.setShippingAddressfirstname(first);
            addressModel.setShippingAddresslastname(last);
            addressModel.setShippingAddressAddLine1(line1);
            addressModel.setShippingAddressAddLine2(line2);
            addressModel.setShippingAddressstreet(street);
            addressModel.setShippingAddresscity(city);
            addressModel.setShippingAddressregion(region);
            addressModel.setShippingAddressregion_id(regionId);
            addressModel.setShippingAddresscountry_id(countryId);
            addressModel.setShippingAddresspostcode(postcode);
            addressModel.setShippingAddresstelephone(phone);
            txtShippingAddress.setText(text);
        }
    }

    /**
     * The address screens answer {isFromShipping, model}: "yes" carries the address in the model's
     * shipping fields, "no" (a new billing address) in its billing fields. Which of the two
     * addresses it replaces follows the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, a missing intent or an intent without a "model" leaves both
        // addresses unchanged.
        if (resultCode != RESULT_OK || data == null || data.getSerializableExtra("model") == null)
            return;
        AddressModel model = (AddressModel) data.getSerializableExtra("model");
        // Any request other than REQUEST_BILLING, including both shipping requests, writes the
        // shipping address.
        boolean billing = requestCode == REQUEST_BILLING;
        // Only the exact string "no" selects the model's billing fields; a missing isFromShipping
        // or any other value reads its shipping fields. For example, REQUEST_BILLING answered with
        // "yes" reads the model's shipping fields and stores them as the billing address.
        if ("no".equals(data.getStringExtra("isFromShipping"))) {
            setAddress(billing, text(model.getBillingAddressaddress_id()), text(model.getBillingAddressfirstname()),
                    text(model.getBillingAddresslastname()), text(model.getBillingAddressAddLine1()),
                    text(model.getBillingAddressAddLine2()), text(model.getBillingAddresscity()),
                    text(model.getBillingAddressregion()), text(model.getBillingAddressregion_id()),
                    text(model.getBillingAddresscountry_id()), text(model.getBillingAddresspostcode()),
                    text(model.getBillingAddresstelephone()));
        } else {
            setAddress(billing, text(model.getShippingAddressaddress_id()), text(model.getShippingAddressfirstname()),
                    text(model.getShippingAddresslastname()), text(model.getShippingAddressAddLine1()),
                    text(model.getShippingAddressAddLine2()), text(model.getShippingAddresscity()),
                    text(model.getShippingAddressregion()), text(model.getShippingAddressregion_id()),
                    text(model.getShippingAddresscountry_id()), text(model.getShippingAddresspostcode()),
                    text(model.getShippingAddresstelephone()));
        }
    }

    /**
     * Turns null into "" so setAddress can compare and concatenate without null checks.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Needs a shipping address; the billing address defaults to it. */
    private void placeOrder() {
        // The first name is the marker for a chosen address, matching the no_add test in
        // setAddress.
        if (text(addressModel.getShippingAddressfirstname()).equals("")) {
            globalClass.showCustomToast(this, getResources().getString(R.string.summary_no_address));
            return;
        }
        // The copy goes through setAddress, so jobjData, addressModel and the billing text all
        // change, not just the model; the values were stored by an earlier setAddress call and are
        // non-null.
        if (text(addressModel.getBillingAddressfirstname()).equals(""))
            setAddress(true, addressModel.getShippingAddressaddress_id(), addressModel.getShippingAddressfirstname(),
                    addressModel.getShippingAddresslastname(), addressModel.getShippingAddressAddLine1(),
                    addressModel.getShippingAddressAddLine2(), addressModel.getShippingAddresscity(),
                    addressModel.getShippingAddressregion(), addressModel.getShippingAddressregion_id(),
                    addressModel.getShippingAddresscountry_id(), addressModel.getShippingAddresspostcode(),
                    addressModel.getShippingAddresstelephone());
        // optString gives "" when cartId is missing; the same value serves as the quote id, the
        // order id and the gateway URL's suffix.
        String strCartId = jobjData.optString("cartId");
        Intent intent;
        if (radgrpPayment.getCheckedRadioButtonId() == R.id.radWeb) {
            intent = new Intent(this, WebPaymentActivity.class);
            // The cart id is appended to the payment_gateway_url string directly, with no
            // separator added.
            intent.putExtra("link", getResources().getString(R.string.payment_gateway_url) + strCartId);
            intent.putExtra("head", getResources().getString(R.string.web_payment_head));
            // The JSON sent includes the addresses picked here, because jobjData is the same
            // object held inside jobjResponse.
            intent.putExtra("data", jobjResponse.toString());
            intent.putExtra("isFromPayment", "yes");
        } else if (radgrpPayment.getCheckedRadioButtonId() == R.id.radGateway) {
            intent = new Intent(this, PaymentGatewayActivity.class);
            intent.putExtra("data", jobjResponse.toString());
        } else {
            // Card payment is the fallback branch: it runs for the card choice and also when
            // nothing, or any button besides radWeb and radGateway, is checked.
            JSONObject totals = jobjData.optJSONObject("totals");
            PaymentModel paymentModel = new PaymentModel();
            // The grand total falls back to "0" when totals or its grand_total field is missing.
            paymentModel.setGrandTotal(totals == null ? "0" : totals.optString("grand_total", "0"));
            paymentModel.setQouteID(strCartId);
            paymentModel.setAddressID(addressModel.getShippingAddressaddress_id());
            paymentModel.setDeliveryMehod(jobjData.optString("shipping_method_code"));
            intent = new Intent(this, StripePaymentActivity.class);
            intent.putExtra("model", paymentModel);
            intent.putExtra("address_Model", addressModel);
            intent.putExtra("CartResponse", jobjResponse.toString());
            intent.putExtra("order_id", strCartId);
        }
        // This activity does not finish here, so it stays below the payment screen in the back
        // stack.
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only finishes this screen, so nothing is returned to the screen
        // below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
