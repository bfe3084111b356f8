/*
 * Runs card checkout through Stripe and the shop backend, then confirms or cancels the order.
 * Tapping the total creates a Stripe card source on an Rx background thread. If that source
 * requires 3-D Secure, a second source is created and its redirect URL is opened; the payment
 * resumes in onNewIntent when the return link matches the pending source. Otherwise CreateToken
 * obtains a token. Both paths end in AsyncPostPayment, whose success response fills the shared
 * fields (strStripe_id, strCardType, strTransId, jobstrip_info) that asynConfirmOrder sends before
 * routing to the confirmation screen. Cancelling sends status "cancelled" through the same confirm
 * call and returns to the home screen.
 */
package com.bririnex.fashionsta.StripePayment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.NavigationDrawerActivity;
import com.bririnex.fashionsta.OrderConfirmationActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.StripePayment.Model.PaymentModel;
import com.bririnex.fashionsta.StripePayment.dialog.ErrorDialogHandler;
import com.bririnex.fashionsta.StripePayment.dialog.RedirectDialogController;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.AddressModel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StripePaymentActivity extends AppCompatActivity {
    //region Variables
    private CardInputWidget mCardInputWidget;
    /**
     * Holds every Rx subscription started by createCardSource and createThreeDSecureSource, so
     * onDestroy can stop them all at once.
     */
    private CompositeSubscription mCompositeSubscription;
    private ErrorDialogHandler mErrorDialogHandler;
    private RedirectDialogController mRedirectDialogController;
    private Stripe mStripe;
    /**
     * The 3-D Secure source waiting for its browser return; onNewIntent accepts a return only when
     * both its id and client secret match this source, then clears it.
     */
    private Source mRedirectSource;
    private PaymentModel payMentModel;
    private AddressModel addressModel;
    /**
     * Cart response passed in by the launching screen and forwarded unchanged to
     * OrderConfirmationActivity; asynConfirmOrder uses a local of the same name for the network
     * reply, so this field is not overwritten.
     */
    private String strResponse= "";
    /**
     * Stripe token id from CreateToken, sent as "stripeToken"; on the 3-D Secure path no token is
     * created, so it keeps its earlier value, empty by default.
     */
    private String strToken = "";
    private MixpanelAPI mMixpanel;
    private SharedPreferences prefs,prefs_login;
    private static final String SCREEN_NAME = "Checkout Screen";
    private boolean on_backpressed = false;
    private Toolbar mToolbar;
    private TextView txtHead;
    private Global globalClass;
    /**
     * strStripe_id, strCardType and strTransId are filled only by a status-200 payment response
     * and are forwarded as extras on every route to the confirmation screen.
     */
    private String status="",strStripe_id = "",strCardType = "",strTransId = "";
    private Dialog progressDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private String strUserEmail="",strUserId = "";
    /**
     * Id of the source the charge used (card source or 3-D Secure source), copied into
     * jobstrip_info under "source".
     */
    private String strSorce_id = "";
    /**
     * Drives asynConfirmOrder: "success" sends the card details and routes by server status, while
     * "cancelled" or "failed" always returns to the home screen.
     */
    private String strPaymentStatus = "";
    /**
     * Set only when a 3-D Secure redirect returns, and sent to the payment API as "source".
     */
    private String strSourceId = "";
    private String strOrderId = "";
    /**
     * Guards AsyncPostPayment against a second request while one is in flight; it is set before
     * the request and cleared in onPostExecute.
     */
    private boolean isStripCalled = false;
    /**
     * Card details taken from the payment response and sent to confirmOrder as a nested object on
     * success.
     */
    private JSONObject jobstrip_info = new JSONObject();
    private TextView txtTotal;
    private Typeface typeRegular,typeSemibold;
    private SharedPreferences pref_locale;
    private static final String RETURN_HOST_SYNC = "sync";
    private static final String RETURN_HOST_ASYNC = "async";
    private static final String RETURN_SCHEMA = "fashionsta://";
    private static final String QUERY_CLIENT_SECRET = "client_secret";
    private static final String QUERY_SOURCE_ID = "source";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass= new Global(StripePaymentActivity.this);
        globalClass.callExceptionHandler(StripePaymentActivity.this);

        setContentView(R.layout.stripe_payment_activity);

              mCardInputWidget = (CardInputWidget) findViewById(R.id.card_input_widget);

             mCompositeSubscription = new CompositeSubscription();
             mErrorDialogHandler = new ErrorDialogHandler(getSupportFragmentManager());
             mRedirectDialogController = new RedirectDialogController(this);
             // Built without a key; each createSourceSynchronous call below passes the live
             // publishable key explicitly.
             mStripe = new Stripe(this);

          mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
            txtTotal = (TextView) mToolbar.findViewById(R.id.txtTotal);
            // The toolbar replaces the action bar; its title is hidden, and txtHead and txtTotal
            // serve as the heading and the pay button.
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // The back arrow is tinted black with SRC_ATOP so it shows on the toolbar background.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //set locale
        Locale locale = new Locale("en");
        // Forces English for this screen, both as the JVM default and in the resource
        // configuration, so text and number formatting do not follow the device language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        //set font
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal("en"));
        // The medium and regular English faces are applied by hand to the toolbar text and to
        // every dialog this screen builds.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium("en"));
        typeRegular  = Typeface.createFromAsset(getAssets(), globalClass.fontNormal("en"));

            setUpMixPanel(SCREEN_NAME); //Adding Mixpanel...

            // "domain" supplies the backend base URL for confirmOrder, "locale" supplies the
            // country used for the price and the currency, and "login_detail" supplies the user's
            // email and id.
            prefs = getSharedPreferences("domain", MODE_PRIVATE);
            pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
            prefs_login = getSharedPreferences("login_detail", MODE_PRIVATE);

            strUserEmail    = prefs_login.getString("email", "");
            strUserId       = prefs_login.getString("id", "");
            // Extras from the previous screen; the total label is only set when the payment model
            // is present.
            payMentModel    = (PaymentModel) getIntent().getSerializableExtra("model");
            addressModel    = (AddressModel) getIntent().getSerializableExtra("address_Model");
            strResponse     = getIntent().getStringExtra("CartResponse");
            strOrderId      = getIntent().getStringExtra("order_id");

            if (payMentModel!=null){
                // Shows the grand total formatted for the saved country, falling back to the
                // country code string resource.
                txtTotal.setText("Pay " + globalClass.priceFormatting(payMentModel.getGrandTotal(),
                        pref_locale.getString("country",getResources().getString(R.string.code_kwt))));
            }

            txtHead.setVisibility(View.VISIBLE);
            txtHead.setText(getResources().getString(R.string.payment_gateway));
            txtHead.setTypeface(typeSemibold);
            txtTotal.setTypeface(typeSemibold);

        // Pay Click
            txtTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCard returns null when the widget's card details are incomplete or invalid,
                // which leads to the invalid-card alert instead of a Stripe call.
                Card mCard = mCardInputWidget.getCard();

                if (mCard != null) {
                    createCardSource(mCard);
                }else{
                    alertDialogBuilder = new AlertDialog.Builder(StripePaymentActivity.this);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.invalid_card)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = alertDialogBuilder.create();
                    alert11.show();
                    TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                    alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
                    textView.setTypeface(typeRegular);
                }
            }});
    }


    /**
     * Fallback route when the confirm response is missing or cannot be handled: it opens the
     * confirmation screen with status "error", the cart response and whatever payment details were
     * captured, then closes this screen.
     */
    public void errorPayment(){
        Intent paymentIntent = new Intent(StripePaymentActivity.this, OrderConfirmationActivity.class);
        paymentIntent.putExtra("CartResponse", strResponse);
        paymentIntent.putExtra("status", "error");
        paymentIntent.putExtra("card_type", strCardType);
        paymentIntent.putExtra("stripe_id", strStripe_id);
        paymentIntent.putExtra("trans_id", strTransId);
        startActivity(paymentIntent);
        finish();
    }

    // On cancel/on back pressed
      private void cancelOrder(){

        // Used by both back and toolbar home. Only "yes" sends a "cancelled" confirmOrder, whose
        // onPostExecute then returns to the home screen; "no" just closes the dialog.
        alertDialogBuilder = new AlertDialog.Builder(StripePaymentActivity.this);
        alertDialogBuilder.setTitle("Alert").setMessage("You really want to cancel payment?")
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        on_backpressed = true;
                        strPaymentStatus = "cancelled";
                        new asynConfirmOrder().execute();
                    }
                }).setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();
        TextView textView = (TextView) alert11.findViewById(android.R.id.message);
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
        textView.setTypeface(typeRegular);
    }


// Confirm Order Api
    class asynConfirmOrder extends AsyncTask<Void,Void,JSONArray>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {

            JSONObject jobjData = new JSONObject();

            try {
                jobjData.put("stripe_id", strStripe_id);
                jobjData.put("order_id", strOrderId);
                jobjData.put("status", strPaymentStatus);

                // On success the card details go as a nested JSON object. Otherwise jobstrip_info
                // is reset and sent as the string form of an empty object.
                if (strPaymentStatus.equals("success")){
                    jobjData.put("stripe_response", jobstrip_info);
                }else{
                    jobstrip_info = new JSONObject();
                    jobjData.put("stripe_response", jobstrip_info.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The endpoint is the saved domain prefix with "confirmOrder" appended, so the saved
            // domain must end in a path separator.
            String url = prefs.getString("domain", "") + "confirmOrder";
            String json = "",strResponse="";

            try
            {

                HttpClient httpClient       = new DefaultHttpClient();
                HttpPost httpPost           = new HttpPost(url);
                json                        = jobjData.toString();
                StringEntity se             = new StringEntity( json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse   = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is        = null;

                is = httpEntity.getContent();
                if (is != null)
                    strResponse = globalClass.convertInputStreamToString(is);
            }
            catch (Exception ex){}

            JSONArray jarrConfirm = null;

            try {
                // Expects an array whose first object carries "status" and "message". If the array
                // parses but that object lacks them, the array is still returned and payMentModel
                // keeps its earlier status.
                jarrConfirm = new JSONArray(strResponse);
                JSONObject jObj = jarrConfirm.getJSONObject(0);

                payMentModel.setStatus(jObj.getInt("status"));
                payMentModel.setMessage(jObj.getString("message"));
                payMentModel.setOrder_id(strOrderId);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return jarrConfirm;

        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            progressDialog.dismiss();
            // Cancellation and failure ignore the server reply. FLAG_ACTIVITY_CLEAR_TOP brings
            // back an existing home screen instance and finishes the activities above it.
            if (strPaymentStatus.equalsIgnoreCase("cancelled") || strPaymentStatus.equalsIgnoreCase("failed")){
                Intent backIntent = new Intent(StripePaymentActivity.this, NavigationDrawerActivity.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backIntent);
                finish();

            }else {
                try {
                    if (jsonArray != null) {

                        Intent paymentIntent = new Intent(StripePaymentActivity.this,
                                OrderConfirmationActivity.class);

                        // Maps the backend status onto the confirmation screen's status extra: 200
                        // becomes "success" (plus the order id), 300 "cancelled", 400 "failed",
                        // and any other value "error".
                        if (payMentModel.getStatus() == 200) {
                            paymentIntent.putExtra("order_id", strOrderId);
                            paymentIntent.putExtra("status", "success");
                        } else if (payMentModel.getStatus() == 300) {
                            paymentIntent.putExtra("status", "cancelled");
                        } else if (payMentModel.getStatus() == 400) {
                            paymentIntent.putExtra("status", "failed");
                        } else {
                            paymentIntent.putExtra("status", "error");
                        }

                        paymentIntent.putExtra("CartResponse", strResponse);
                        paymentIntent.putExtra("card_type", strCardType);
                        paymentIntent.putExtra("stripe_id", strStripe_id);
                        paymentIntent.putExtra("trans_id", strTransId);

                        startActivity(paymentIntent);
                        finish();

                    } else {
                        errorPayment();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorPayment();
                }
            }
        }
    }


    // Creating Stripe token
    public void CreateToken(Card mCard){

        // The progress dialog stays up through tokenizing and is dismissed either on a token error
        // or later by AsyncPostPayment.
        showProgressDialog();

        Stripe mStripes;
        // A separate Stripe instance created with the live publishable key, because createToken
        // here is not given a key per call.
        mStripes=new Stripe(StripePaymentActivity.this, getResources().getString(R.string.publishable_key_live));
        mStripes.createToken(mCard, new TokenCallback() {
            public void onSuccess(Token token) {

                // Only the token id is kept; the charge itself is made by AsyncPostPayment on the
                // backend.
                strToken = token.getId();
                new AsyncPostPayment().execute();

            }
            // A tokenizing failure only hides the progress dialog; no message is shown and the
            // user can tap pay again.
            public void onError(Exception error) {
                progressDialog.dismiss();

            }
        });
    }


// Payment Api
    class AsyncPostPayment extends AsyncTask<Void,Void,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONObject  doInBackground(Void... voids) {

            JSONObject jobjPayData = new JSONObject();
            JSONObject jobjaddressInfo = new JSONObject();
            JSONObject jobjBilling = new JSONObject();
            JSONObject jobjShipping = new JSONObject();
            JSONArray jarrayShip = new JSONArray();
            JSONArray jarrayBill = new JSONArray();

            try {
                // The grand total string is reformatted to two decimals with an English locale,
                // e.g. "12.5" becomes "12.50" and "7" becomes "7.00".
                jobjPayData.put("amount", String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(payMentModel.getGrandTotal())));
                jobjPayData.put("quote_id", payMentModel.getQouteId());
                jobjPayData.put("receipt_email", strUserEmail);
                jobjPayData.put("stripeToken", strToken);
                jobjPayData.put("source", strSourceId);
                jobjPayData.put("customer_id", strUserId);
                jobjPayData.put("customer_id", strUserId);
                jobjPayData.put("paymentMethod","cashondelivery");


                jobjaddressInfo.put("shipping_method_code", "flatrate");
                jobjaddressInfo.put("shipping_carrier_code", "flatrate");

                jobjBilling.put("region_code", addressModel.getBillingAddressregion_id()); // Region id
                jobjBilling.put("region_id", addressModel.getBillingAddressregion_id());
                jobjBilling.put("region", addressModel.getBillingAddressregion());
                // Both billing and shipping addresses are sent with the country fixed to "US",
                // whatever the saved address holds.
                jobjBilling.put("country_id", "US");
                jobjBilling.put("postcode", addressModel.getBillingAddresspostcode());
                jobjBilling.put("lastname", addressModel.getBillingAddresslastname());
                jobjBilling.put("firstname", addressModel.getBillingAddressfirstname());
                jobjBilling.put("sameAsBilling", "1");
                jobjBilling.put("city", addressModel.getBillingAddresscity());
                jobjBilling.put("telephone", addressModel.getBillingAddresstelephone());
                jobjBilling.put("email", strUserEmail);

                jarrayBill.put(addressModel.getBillingAddressAddLine1()); // Street Address
                jarrayBill.put(addressModel.getBillingAddressAddLine2());
                jobjBilling.put("street", jarrayBill);

                jobjShipping.put("region",addressModel.getShippingAddressregion());
                jobjShipping.put("region_id", addressModel.getShippingAddressregion_id());
                jobjShipping.put("region_code", addressModel.getShippingAddressregion_id());
                jobjShipping.put("city", addressModel.getShippingAddresscity());
                jobjShipping.put("lastname", addressModel.getShippingAddresslastname());
                jobjShipping.put("firstname", addressModel.getShippingAddressfirstname());
                jobjShipping.put("postcode", addressModel.getShippingAddresspostcode());
                jobjShipping.put("email", strUserEmail);
                jobjShipping.put("country_id", "US");
                jobjShipping.put("telephone", addressModel.getShippingAddresstelephone());

                jarrayShip.put(addressModel.getShippingAddressAddLine1()); // Street Address
                jarrayShip.put(addressModel.getShippingAddressAddLine2());
                jobjShipping.put("street", jarrayShip);

                jobjaddressInfo.put("shipping_address", jobjShipping);
                jobjaddressInfo.put("billing_address", jobjBilling);
                jobjPayData.put("addressInformation", jobjaddressInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String strResponse          = "";
            // Unlike confirmOrder, this URL comes from a string resource rather than the saved
            // domain.
            String url                  = getString(R.string.payment_api_live);

            // When a request is already in flight, nothing is sent; the empty response then fails
            // to parse, null is returned, and the generic payment error alert is shown.
            if (isStripCalled == false) {
                isStripCalled = true;

                try
                {

                    HttpClient httpClient       = new DefaultHttpClient();
                    HttpPost httpPost           = new HttpPost(url);
                    String json                 = jobjPayData.toString();
                    StringEntity se             = new StringEntity(json, "UTF-8");

                    httpPost.setEntity(se);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");

                    HttpResponse httpResponse   = httpClient.execute(httpPost);
                    HttpEntity httpEntity       = httpResponse.getEntity();

                    InputStream is              = httpEntity.getContent();

                    if (is != null) {
                        strResponse = globalClass.convertInputStreamToString(is);
                    }


                }
                catch (Exception ex){}

            }

            JSONObject jResponse = null ;

            try {
                // An empty or non-JSON body leaves jResponse null, which onPostExecute handles
                // with the generic error alert.
                jResponse = new JSONObject(strResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return jResponse;
        }



        @Override
        protected void onPostExecute(JSONObject mJobject) {
            super.onPostExecute(mJobject);
            // Cleared whatever the outcome, so a failed attempt does not block the next one.
            isStripCalled = false;

            System.out.println("Stripe Response : "+mJobject);

            try {

                // Success needs status 200 and a "data" object with "id" and a "source" object. A
                // missing "data" or "source" throws JSONException, which the catch below turns
                // into a dismissed dialog with no alert.
                if (mJobject != null && mJobject.has("status") && mJobject.getInt("status") == 200) {

                        txtTotal.setEnabled(false);
                        strPaymentStatus = "success";
                        strStripe_id = mJobject.getJSONObject("data").getString("id");
                        strCardType = mJobject.getJSONObject("data").getJSONObject("source").optString("brand", "");
                        strTransId = mJobject.getJSONObject("data").optString("balance_transaction", "");
                        jobstrip_info = new JSONObject();


                        // Each card field uses optString with an empty default, so absent fields
                        // are sent as "" rather than failing the whole success path.
                        jobstrip_info.put("brand", mJobject.getJSONObject("data").getJSONObject("source").optString("brand", ""));
                        jobstrip_info.put("country", mJobject.getJSONObject("data").getJSONObject("source").optString("country", ""));
                        jobstrip_info.put("customer", mJobject.getJSONObject("data").getJSONObject("source").optString("customer", ""));
                        jobstrip_info.put("cvc_check", mJobject.getJSONObject("data").getJSONObject("source").optString("cvc_check", ""));
                        jobstrip_info.put("dynamic_last4", mJobject.getJSONObject("data").getJSONObject("source").optString("dynamic_last4", ""));
                        jobstrip_info.put("exp_month", mJobject.getJSONObject("data").getJSONObject("source").optString("exp_month", ""));
                        jobstrip_info.put("exp_year", mJobject.getJSONObject("data").getJSONObject("source").optString("exp_year", ""));
                        jobstrip_info.put("fingerprint", mJobject.getJSONObject("data").getJSONObject("source").optString("fingerprint", ""));
                        jobstrip_info.put("funding", mJobject.getJSONObject("data").getJSONObject("source").optString("funding", ""));
                        jobstrip_info.put("id", mJobject.getJSONObject("data").getJSONObject("source").optString("id", ""));
                        jobstrip_info.put("last4", mJobject.getJSONObject("data").getJSONObject("source").optString("last4", ""));
                        jobstrip_info.put("source", strSorce_id);


                        // Dismissed before the confirm task starts; that task's onPreExecute shows
                        // the same reused dialog again.
                        progressDialog.dismiss();
                        new asynConfirmOrder().execute();

                    }
                    else if (mJobject != null && mJobject.has("message") && !mJobject.getString("message").equals(null)){
                        progressDialog.dismiss();
                        alertDialogBuilder= new AlertDialog.Builder(StripePaymentActivity.this);
                        alertDialogBuilder.setMessage(mJobject.getString("message"))
                                .setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert11 = alertDialogBuilder.create();
                        alert11.show();
                        TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
                        textView.setTypeface(typeRegular);
                    }
                    else{
                        progressDialog.dismiss();
                        alertDialogBuilder= new AlertDialog.Builder(StripePaymentActivity.this);
                        alertDialogBuilder.setMessage(getResources().getString(R.string.payment_error)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert11 = alertDialogBuilder.create();
                        alert11.show();
                        TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
                        textView.setTypeface(typeRegular);
                    }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }



    /**
     * Receives the return link from the 3-D Secure page. The payment resumes only if the link's
     * client_secret and source query values both match mRedirectSource; otherwise only the
     * redirect dialog is dismissed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && uri.getQuery() != null) {
            String clientSecrete = uri.getQueryParameter(QUERY_CLIENT_SECRET);
            String sourceId = uri.getQueryParameter(QUERY_SOURCE_ID);
            mRedirectDialogController.dismissDialog();
            if (mRedirectSource != null && clientSecrete != null && sourceId != null
                    && clientSecrete.equals(mRedirectSource.getClientSecret())
                    && sourceId.equals(mRedirectSource.getId())) {
                // The verified source id is used both as the charge source sent to the API and as
                // the id recorded in jobstrip_info.
                strSourceId = mRedirectSource.getId();
                strSorce_id = mRedirectSource.getId();
                updateSourceList(mRedirectSource);
                // Cleared before posting so a repeated return link cannot start a second payment.
                mRedirectSource = null;
                new AsyncPostPayment().execute();
            }
        }
    }

// Create Source id
    public void createCardSource(@NonNull Card card) {

        final SourceParams cardSourceParams = SourceParams.createCardParams(card);

        Observable<Source> observable = Observable.fromCallable(
                new Callable<Source>() {
                    @Override
                    public Source call() throws Exception {
                        return mStripe.createSourceSynchronous(cardSourceParams,getResources().getString(R.string.publishable_key_live));
                    }
                });

        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog();
                    }
                })
                .subscribe(new Action1<Source>() {
                    @Override
                    public void call(Source source) {
                        // The cast assumes a card source, which holds because the params were
                        // built by createCardSource. The progress dialog stays showing into the
                        // next step.
                        if ("required".equals(((SourceCardData) source.getSourceTypeModel()).getThreeDSecureStatus())) {
                            createThreeDSecureSource(source.getId());
                        } else {

                            strSorce_id = source.getId();
                            // The card is read again from the widget; if it has since become
                            // invalid, the flow stops here with the progress dialog still showing.
                            Card mCard = mCardInputWidget.getCard();

                            if (mCard != null) {
                                CreateToken(mCard);
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Stripe errors hide the progress dialog and show the exception message
                        // through ErrorDialogHandler.
                        progressDialog.dismiss();
                        mErrorDialogHandler.showError(throwable.getMessage());
                    }
                })
        );
    }


    /**
     * Creates a 3-D Secure source for the card source and opens its redirect URL; the flow resumes
     * in onNewIntent when the return link comes back.
     */
    void createThreeDSecureSource(final String cardSourceId) {
        final SourceParams threeDSecureParams =
                SourceParams.createThreeDSecureParams(
                      Long.parseLong(String.valueOf((int)Math.ceil(Double.parseDouble(payMentModel.getGrandTotal())*100))),
                        globalClass.getCurrency(pref_locale.getString("country", getResources().getString(R.string.code_kwt))),
                        getUrl(true), cardSourceId
                );

        Observable<Source> observable = Observable.fromCallable(
                new Callable<Source>() {
                    @Override
                    public Source call() throws Exception {
                        return mStripe.createSourceSynchronous(threeDSecureParams,getResources().getString(R.string.publishable_key_live));
                    }
                });
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                })
                .subscribe(new Action1<Source>() {
                    @Override
                    public void call(Source source) {
                        // Stored before leaving the app so onNewIntent can compare the returned
                        // source id and client secret against it.
                        mRedirectSource = source;
                        // The redirect opens in an external viewer through ACTION_VIEW rather than
                        // in RedirectDialogController.
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(source.getRedirect().getUrl()));
                        startActivity(mIntent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mErrorDialogHandler.showError(throwable.getMessage());
                    }
                })
        );
    }
    /**
     * Returns immediately when given no source.
     */
    private void updateSourceList(@Nullable Source source) {
        if (source == null) {
            return;
        }
    }


// Progress dialog
    public void showProgressDialog(){

        if (progressDialog == null){

            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.loading_dialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Shown before looking up txtLoading so its typeface can be set on the inflated view.
            progressDialog.show();
            TextView textView = (TextView)progressDialog.findViewById(R.id.txtLoading);
            textView.setTypeface(typeRegular);
            // Touches outside the dialog do not close it while a payment step is running.
            progressDialog.setCanceledOnTouchOutside(false);

        }else if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    // Mix panel
    private void setUpMixPanel (String strLabel)
    {
        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        if (!strUserId.equals("")){
            mMixpanel.identify(strUserId);
        }

        mMixpanel.track(strLabel);
    }


    /**
     * Builds event properties from cart, delivery, card, fee and coupon values and tracks "Review
     * Payment". If any put throws, the event is not sent.
     */
    private void addMixpanelForReviewPaymentMethod(String  strDeliveryMethodAdded,
                                                   int intCartSize,
                                       double doubleCartValue,
                                       List<String> listCartItems,
                                       String strCardTypeAdded,
                                       double doubleTotalAmountCharged,
                                       double doubleNeverBounceFee,
                                       double doubleDeliveryFee,
                                       String strCouponApplied
                                       ){

        JSONObject jsonObject=new JSONObject();
        try {

            jsonObject.put("Delivery Method", strDeliveryMethodAdded);
            jsonObject.put("Cart Size", intCartSize);
            jsonObject.put("Cart Value", doubleCartValue);
            jsonObject.put("Cart Items", listCartItems);
            jsonObject.put("Card Type", strCardTypeAdded);
            jsonObject.put("Total Charge", doubleTotalAmountCharged);
            jsonObject.put("Misc Fees", doubleNeverBounceFee);
            jsonObject.put("Delivery Fees", doubleDeliveryFee);
            jsonObject.put("Coupon", strCouponApplied);
            mMixpanel.track("Review Payment",jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tracks "Delivery Method Added" with the delivery method and cart size, value and items.
     */
    private void addMixpanelForDeliveryMethod(String  strDeliveryMethodAdded,
                                                   int intCartSize,
                                                   double doubleCartValue,
                                                   List<String> listCartItems
    ){

        JSONObject jsonObject=new JSONObject();
        try {

            jsonObject.put("Delivery Method", strDeliveryMethodAdded);
            jsonObject.put("Cart Size", intCartSize);
            jsonObject.put("Cart Value", doubleCartValue);
            jsonObject.put("Cart Items", listCartItems);

            mMixpanel.track("Delivery Method Added",jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tracks "Payment Info Added" with the delivery method, cart details, card type and coupon.
     */
    private void addMixpanelForPaymentMethod(String  strDeliveryMethodAdded,
                                              int intCartSize,
                                              double doubleCartValue,
                                              List<String> listCartItems,
                                              String strCardTypeAdded,
                                              String strCouponApplied
    ){

        JSONObject jsonObject=new JSONObject();
        try {

            jsonObject.put("Delivery Method", strDeliveryMethodAdded);
            jsonObject.put("Cart Size", intCartSize);
            jsonObject.put("Cart Value", doubleCartValue);
            jsonObject.put("Cart Items", listCartItems);
            jsonObject.put("Card Type", strCardTypeAdded);
            jsonObject.put("Coupon", strCouponApplied);
            mMixpanel.track("Payment Info Added",jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Alternative to the browser launch: it records the pending 3-D Secure source, which
     * onNewIntent checks, and shows its redirect URL through RedirectDialogController.
     */
    void showDialog(Source source) {
        mRedirectSource = source;
        mRedirectDialogController.showDialog(source.getRedirect().getUrl());
    }





    /**
     * Back never leaves directly; it asks for confirmation and, on yes, reports the cancellation
     * before navigating home.
     */
    @Override
    public void onBackPressed() {
        cancelOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes queued analytics events and unsubscribes pending Stripe calls, so their
        // callbacks no longer reach this activity once it is destroyed.
        if (mMixpanel != null){ mMixpanel.flush(); }
            mCompositeSubscription.unsubscribe();
    }


    private static String getUrl(boolean success) {
        return success ? RETURN_SCHEMA + RETURN_HOST_SYNC : RETURN_SCHEMA + RETURN_HOST_ASYNC;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home :

                // The toolbar home action goes through the same cancel confirmation as the back
                // key, then falls through to the default handling.
                cancelOrder();

                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
