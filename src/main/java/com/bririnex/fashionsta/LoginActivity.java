/*
 * Runs the sign-in screen, which offers three routes: an email and password login, a guest entry
 * with only an email, and Facebook or Google+ sign-in. onCreate applies the stored language and
 * fonts, then loads locally stored cart rows into joined strings before any request can start. The
 * login button validates input and runs AsyncTaskPost, while the social callbacks fill the profile
 * fields and run AsyncTaskPostSocial. On success both write the "login_detail" preferences and
 * send the user to Mixpanel, and if local rows exist they start AsyncTaskPostCart, which posts
 * those strings under strUserId and then closes the screen. The inner tasks share the activity's
 * fields (strLogintype, strEmail, strUserId, strUrl, progressDialog), so those values must be set
 * before a task is executed.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state as instance fields written on the UI thread by listeners and callbacks and read
 * by the inner AsyncTasks in their background and post-execute steps.
 */
public class LoginActivity extends AppCompatActivity {

    private Locale locale;
    private String strLocale;

    private CallbackManager callbackManager;
    private RadioGroup radgrpLogin;
    private RadioButton radExstnguser, radguest;
    private LoginButton fbLoginBtn;
    private Button btnGoogleOut, btnLogin, btnGuest, btnRegister;
    private static final String TAG = "LoginActivity";
    private EditText edtUsername, edtPassword;
    private TextView txtForgot, txtOR, txtAlreadyRegistered;
    /**
     * Either "user_exist" or "guest", switched by the radio group. It picks the validation rule,
     * the endpoint and payload in AsyncTaskPost, whether the stored password is cleared, and which
     * Mixpanel event is tracked.
     */
    private String strLogintype = "user_exist";
    /**
     * strEmail comes from the username field or from a social profile, whichever ran last. strPass
     * is forced to "" in guest mode.
     */
    private String strEmail, strPass;
    /**
     * Replaced by a new Dialog on every showProgressDialog call, so each dismiss acts on the most
     * recently shown loading dialog.
     */
    private Dialog progressDialog;
    /**
     * Rebuilt from the "domain" preference at the start of every task's doInBackground, so its
     * value always belongs to the last task that started.
     */
    private String strUrl;
    /**
     * prefs is the "domain" file, which supplies the API base URL and the os_version and
     * device_model values. pref_locale is the "locale" file, which holds the "lang" code.
     */
    private SharedPreferences prefs, pref_locale;
    /**
     * Social profile values sent by AsyncTaskPostSocial. strGender is "1" or "2", and strDOB is a
     * date string from Facebook or the fallback "1970-01-01".
     */
    private String strDOB, strGender, strImage, strFName, strLName;
    /**
     * Saved as logged_status_fb and logged_status_gp after a social login; each social callback
     * sets exactly one of the two to true.
     */
    private boolean boolFBLoginStatus;
    private boolean boolGPLoginStatus;
    private boolean boolGPLoginStatus1;

    private ConnectionDetector cd;

    private Cursor c;
    private Helper helper;
    private ArrayList<ProductModel> arrList;
    /**
     * Joined cart strings built once by getAllProductsFromCart and sent as the addtocart body.
     * Bundle fields are joined with "||" and the others with ",".
     */
    private String strProductId, strFashionId, strBundleData, strBundleQuantity, strSubscriptionId, strQty;
    /**
     * Customer id taken from a successful login response, read later by AsyncTaskPostCart.
     */
    private String strUserId;
    private Global globalClass;

    private static final int RC_SIGN_IN = 0;
    /**
     * Built anew on every Google button press, so each press registers a fresh connection
     * callback.
     */
    private GoogleApiClient mGoogleApiClient;
    private SignInButton signinButton;
    private boolean mSignInClicked, mIntentInProgress;
    private ConnectionResult mConnectionResult;

    private LinearLayout lnrPassword, linAlreadyRegis;
    private Toolbar mToolbar;
    private TextView txtHead;
    private MixpanelAPI mMixpanel;
    /**
     * Recreated for each validation alert. alertDialogBuilder, by contrast, is reused for server
     * error messages, and each setMessage replaces the previous text.
     */
    private AlertDialog.Builder alertbuilder;

    private Typeface typeSemibold, typeRegular;

    private AlertDialog.Builder alertDialogBuilder;

    /**
     * Used both as the Google Analytics screen name in onResume and as the Mixpanel event name in
     * setUpMixPanel.
     */
    private static final String SCREEN_NAME = "Login Screen";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK must be initialised before the layout holding the LoginButton is
        // inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Receives the Facebook login results that onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.login_activity);

        radgrpLogin = (RadioGroup) findViewById(R.id.radgrplogin);
        radExstnguser = (RadioButton) findViewById(R.id.radExstnguser);
        radguest = (RadioButton) findViewById(R.id.radguest);
        btnGuest = (Button) findViewById(R.id.btnAsGuest);
        edtUsername = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtForgot = (TextView) findViewById(R.id.txtForgotPass);
        txtOR = (TextView) findViewById(R.id.txtOR);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnGoogleOut = (Button) findViewById(R.id.btnGoogleOut);
        signinButton = (SignInButton) findViewById(R.id.google_signin_button);
        fbLoginBtn = (LoginButton) findViewById(R.id.fb_login_button);
        lnrPassword = (LinearLayout) findViewById(R.id.lnrPass);
        linAlreadyRegis = (LinearLayout) findViewById(R.id.linAlreadyRegis);
        txtAlreadyRegistered = (TextView) findViewById(R.id.txtAlreadyregistered);

        //Tool bar
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // The heading view lives inside the toolbar, so it is looked up there rather than in the
        // activity root.
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);

        setSupportActionBar(mToolbar);
        // Shows the up arrow and hides the default title so that txtHead acts as the only heading.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP tints every opaque pixel of the back arrow black while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.login));

        globalClass = new Global(LoginActivity.this);

        //Change language
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        // Defaults to "en" when no language has been stored.
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);

        // Changing both the default Locale and the base context configuration makes later
        // getString calls in this activity resolve in the stored language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Replaces the "DEFAULT" typeface with the font path that Global.fontNormal returns for
        // the stored language.
        FontsOverride.setDefaultFont(LoginActivity.this, "DEFAULT",
                globalClass.fontNormal(pref_locale.getString("lang", "en")));

        // The semibold face follows the stored language, whereas the regular face always uses the
        // "en" font path.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal("en"));

        btnLogin.setTypeface(typeSemibold);
        btnRegister.setTypeface(typeSemibold);
        txtAlreadyRegistered.setTypeface(typeSemibold);
        txtOR.setTypeface(typeSemibold);

        txtForgot.setTypeface(typeRegular);
        radExstnguser.setTypeface(typeSemibold);
        radguest.setTypeface(typeSemibold);
        edtUsername.setTypeface(typeRegular);
        edtPassword.setTypeface(typeRegular);
        txtHead.setTypeface(typeSemibold);

        // setTextLocale exists only from API 17 onward, hence the version guard around forcing the
        // password field to English.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            edtPassword.setTextLocale(Locale.ENGLISH);
        }

        //get the domain name
        prefs = getSharedPreferences("domain", MODE_PRIVATE);

        // ORs the underline flag into the existing paint flags so the other flags are kept.
        txtForgot.setPaintFlags(txtForgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only the presence of the "type" extra matters, not its value. It shows the
        // already-registered block and records "from" = "login"; commit writes synchronously
        // before onCreate continues.
        if (getIntent().hasExtra("type")) {
            linAlreadyRegis.setVisibility(View.VISIBLE);

            SharedPreferences.Editor editorFrom = getSharedPreferences("from", MODE_PRIVATE).edit();
            editorFrom.putString("from", "login");
            editorFrom.commit();
        } else {
            linAlreadyRegis.setVisibility(View.GONE);
        }

        //GoogleAnalytics
        GoogleAnalyticsApp analyticsApp = (GoogleAnalyticsApp) getApplication();
        // The tracker is kept for the screen-view hit sent in every onResume.
        mTracker = analyticsApp.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        cd = new ConnectionDetector(LoginActivity.this);
        globalClass = new Global(this);
        alertbuilder = new AlertDialog.Builder(LoginActivity.this);

        // Replaces the label inside Google's sign-in button, as setGooglePlusButtonText shows.
        setGooglePlusButtonText(signinButton, "Log in with Google");

        setUpMixPanel(SCREEN_NAME);

        try {
            // The cart is read only once, so any later cart post sends the rows that existed when
            // this screen opened. A failure here is printed and the joined strings keep their last
            // values.
            getAllProductsFromCart();
        } catch (Exception e) {
            e.printStackTrace();
        }


        radgrpLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Existing-user mode shows the password row and the "log in" label, while guest
                // mode hides it and shows "continue". Only strLogintype changes the request that
                // is later built.
                if (checkedId == R.id.radExstnguser) {
                    lnrPassword.setVisibility(View.VISIBLE);
                    strLogintype = "user_exist";
                    btnLogin.setText(getResources().getString(R.string.btnlogin));
                } else if (checkedId == R.id.radguest) {
                    lnrPassword.setVisibility(View.GONE);
                    strLogintype = "guest";
                    btnLogin.setText(getResources().getString(R.string.cont));
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                strEmail = edtUsername.getText().toString();
                strPass = edtPassword.getText().toString();
                if (strLogintype.equals("guest")) {
                    // In guest mode any text left in the hidden password field is discarded.
                    strPass = "";
                }
                // Existing users need both fields to be non-empty; guests need only the email
                // field.
                if (strLogintype.equals("user_exist") && (edtUsername.getText().toString().equals("") || edtPassword.getText().toString().equals(""))) {

                    alertbuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertbuilder.setMessage(getResources().getString(R.string.all_fields_are_required_login)).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertbuilder.create();
                    alert.show();
                } else if (strLogintype.equals("guest") && edtUsername.getText().toString().equals("")) {
                    alertbuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertbuilder.setMessage(getResources().getString(R.string.all_fields_are_required_guest)).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertbuilder.create();
                    alert.show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edtUsername.getText()).matches()) {
                    alertbuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertbuilder.setMessage(getResources().getString(R.string.invalid_email_notify_me)).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertbuilder.create();
                    alert.show();
                } else {
                    // The request starts only when cd.isConnectingToInternet() returns true;
                    // otherwise only a toast appears.
                    if (cd.isConnectingToInternet()) {
                        new AsyncTaskPost().execute();
                    } else {
                        globalClass.showCustomToast(LoginActivity.this, getResources().getString(R.string.plz_chk_internet));
                    }
                }
            }
        });

        txtForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);

            }
        });


        // The Graph request below reads email and birthday, which are available only if the user
        // grants these permissions.
        fbLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        fbLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // After Facebook login, fetches the user's own profile with the granted access
                // token and handles the reply in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.v("LoginActivity", response.toString());

                                try {
                                    // getString throws JSONException when a key is absent, for
                                    // example when email was not granted. The catch then prints
                                    // the error and no social registration runs.
                                    strFName = object.getString("first_name");
                                    strLName = object.getString("last_name");
                                    strEmail = object.getString("email");
                                    // Any value other than "male" maps to "2". A missing gender
                                    // key throws and ends the flow as above.
                                    if (object.getString("gender").equals("male"))
                                        strGender = "1";
                                    else
                                        strGender = "2";

                                    // Birthday is optional; without it the fixed fallback date is
                                    // sent.
                                    if (object.has("birthday"))
                                        strDOB = object.getString("birthday");
                                    else
                                        strDOB = "1970-01-01";

                                    // The profile image URL is built from the Facebook id and
                                    // stored later as the "image" preference.
                                    strImage = "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large";

                                    boolFBLoginStatus = true;
                                    boolGPLoginStatus = false;

                                    // The profile fields are all set above before the task starts,
                                    // because its doInBackground reads them directly.
                                    new AsyncTaskPostSocial().execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the profile reply to the keys read in onCompleted.
                parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error only show a toast, so the screen stays open for another
                // attempt.
                Toast.makeText(LoginActivity.this, "Login cancelled by user!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(LoginActivity.this, "Login unsuccessful!", Toast.LENGTH_LONG).show();
            }
        });

        boolGPLoginStatus1 = true;

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the Plus API. onConnected reads the name and account email but leaves
                // strGender, strDOB and strImage untouched, so the social post sends whatever
                // those fields already hold (null on a first attempt).
                mGoogleApiClient = new GoogleApiClient.Builder(LoginActivity.this).addApi(Plus.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                                strFName = person.getName().getGivenName();
                                strLName = person.getName().getFamilyName();
                                strEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
                                boolFBLoginStatus = false;
                                // Marks Google as the source so that AsyncTaskPostSocial stores
                                // logged_status_gp as true.
                                boolGPLoginStatus = true;
                                new AsyncTaskPostSocial().execute();
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                            }
                        }).build();
                // connect is asynchronous, and the profile is read only once onConnected fires.
                mGoogleApiClient.connect();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The "flag" extra tells RegisterActivity that it was opened from this screen.
                intent.putExtra("flag", "fromLogin");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, so returning from Register or Forgot Password
        // counts again.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what makes the LoginButton's FacebookCallback fire
        // after the Facebook login screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scans only direct children and changes the first TextView found, then returns. If the button
     * has no such child, nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextSize(getResources().getDimension(R.dimen.SmallTextSize));
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Maps each cursor row to a ProductModel using columns 0 to 6, then joins the fields. Column 3
     * is stored on the model but not joined. With rows (12, qty 1) and (15, qty 3), the loop gives
     * "12,15," and "1,3,", and trimming leaves "12,15" and "1,3". An empty cursor leaves every
     * string "" and arrList empty, which later skips the cart post.
     */
    public void getAllProductsFromCart() {
        arrList = new ArrayList<>();
        helper = new Helper(LoginActivity.this);
        c = helper.getCartProductsIdQty();
        c.moveToFirst();
        // moveToFirst returns false on an empty cursor, so the do-while is skipped and no model is
        // added.
        if (c.moveToFirst()) {
            do {
                ProductModel model = new ProductModel();
                model.setEntity_id(c.getString(0));
                model.setQuantity(c.getInt(1));
                model.setExclusive_celebrity(c.getString(2));
                model.setVideoId(c.getString(3));
                model.setBundleData(c.getString(4));
                model.setBundleQuantity(c.getString(5));
                model.setSubscriptionId(c.getString(6));
                arrList.add(model);

            } while (c.moveToNext());
        }
        // Reset to "" so the concatenations below start from empty text rather than null.
        strProductId = "";
        strQty = "";
        strFashionId = "";
        strBundleData = "";
        strBundleQuantity = "";
        strSubscriptionId = "";

        if (arrList.size() > 0) {
            for (int i = 0; i < arrList.size(); i++) {

                ProductModel model = new ProductModel();
                model = arrList.get(i);

                // Bundle fields use "||" because their own values may contain commas; the other
                // fields use single commas.
                strProductId = strProductId + model.getEntity_id() + ",";
                strQty = strQty + String.valueOf(model.getQuantity()) + ",";
                strFashionId = strFashionId + model.getExclusive_celebrity() + ",";
                strBundleData = strBundleData + model.getBundleData() + "||";
                strBundleQuantity = strBundleQuantity + model.getBundleQuantity() + "||";
                strSubscriptionId = strSubscriptionId + model.getSubscriptionId() + ",";
            }
            // Trimming runs only when at least one row exists, so empty strings are never
            // shortened.
            strProductId = globalClass.removeLastCharacter(strProductId);
            strQty = globalClass.removeLastCharacter(strQty);
            strFashionId = globalClass.removeLastCharacter(strFashionId);
            strSubscriptionId = globalClass.removeLastCharacter(strSubscriptionId);
            // the "||" separator is two characters long, so strip twice
            strBundleData = globalClass.removeLast(strBundleData);
            strBundleData = globalClass.removeLast(strBundleData);
            strBundleQuantity = globalClass.removeLast(strBundleQuantity);
            strBundleQuantity = globalClass.removeLast(strBundleQuantity);
        }
    }

    /**
     * Logs in an existing user or registers a guest. onPreExecute shows the loading dialog on the
     * UI thread, doInBackground posts JSON, and onPostExecute stores the result.
     */
    class AsyncTaskPost extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            JSONObject parent = new JSONObject();
            if (strLogintype.equals("user_exist")) {
                // The URL is the stored "domain" base plus a path. If no domain was stored, the
                // default "" leaves only the path.
                strUrl = prefs.getString("domain", "") + "customers/login";
                try {
                    parent.put("username", strEmail);
                    parent.put("password", strPass);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Guest mode registers with just the email and is_guest = 1; no password is sent.
                strUrl = prefs.getString("domain", "") + "customers/register";
                try {
                    parent.put("email", strEmail);
                    parent.put("is_guest", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stays "" if the request throws, since the catch below discards every exception.
            String result = "";
            InputStream is = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(strUrl);
                String json = parent.toString();
                // The body is encoded as UTF-8 and labelled as JSON through both headers.
                StringEntity se = new StringEntity(json, "UTF-8");
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                if (is != null) {
                    result = globalClass.convertInputStreamToString(is);
                }
            } catch (Exception e) {
            }

            JSONArray jsonArray = null;
            try {
                // The server reply is parsed as a JSON array. An empty or non-array result fails
                // to parse and null is returned.
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            // Dismissed before parsing so the dialog closes on every outcome. A null array then
            // throws inside the try and is caught with no message shown.
            progressDialog.dismiss();
            try {
                JSONObject obj = jsonArray.getJSONObject(0);
                // Only status 200 counts as success; any other status shows the server's "message"
                // text.
                if (obj.has("status") && obj.getInt("status") == 200) {
                    // Set before any cart task starts, because AsyncTaskPostCart reads it in the
                    // background.
                    strUserId = obj.getJSONObject("data").getString("id");
                    SharedPreferences.Editor editor = getSharedPreferences("login_detail", MODE_PRIVATE).edit();
                    editor.putString("id", obj.getJSONObject("data").getString("id"));
                    // isNull is checked first because getString on a JSON null returns the text
                    // "null", which would otherwise end up in the stored username.
                    String strFirnNm = obj.getJSONObject("data").isNull("firstname") ? "" : obj.getJSONObject("data").getString("firstname");
                    String strLstNm = obj.getJSONObject("data").isNull("lastname") ? "" : obj.getJSONObject("data").getString("lastname");
                    editor.putString("FName", strFirnNm);
                    editor.putString("LName", strLstNm);
                    editor.putString("username", strFirnNm + " " + strLstNm);
                    editor.putString("email", obj.getJSONObject("data").getString("email"));
                    // Only existing-user logins clear the stored password; a guest login leaves
                    // any previous value in place.
                    if (strLogintype.equals("user_exist"))
                        editor.putString("password", "");
                    // Profile fields that this reply does not carry are reset to "" so no values
                    // from an earlier session remain; the image gets a fixed placeholder.
                    editor.putString("gender", "");
                    editor.putString("dob", "");
                    editor.putString("news_subscription", "");
                    editor.putString("AddLine1", "");
                    editor.putString("AddLine2", "");
                    editor.putString("country", "");
                    editor.putString("city", "");
                    editor.putString("area", "");
                    editor.putString("landline", "");
                    editor.putString("mobile", "");
                    editor.putString("image", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg");
                    // Email and guest logins set logged_status to true and both social flags to
                    // false.
                    editor.putBoolean("logged_status", true);
                    editor.putBoolean("logged_status_fb", false);
                    editor.putBoolean("logged_status_gp", false);
                    editor.commit();

                    // This path has no gender, newsletter value or message, so "" is passed and
                    // the newsletter property becomes false.
                    addMixpanelForLoginGuest(
                            strFirnNm,
                            strLstNm,
                            obj.getJSONObject("data").getString("email"),
                            "",
                            obj.getJSONObject("data").getString("id"),
                            "",
                            "");

                    // With local rows and connectivity, the cart task finishes the screen when it
                    // completes; otherwise the screen closes at once.
                    if (arrList.size() > 0 && cd.isConnectingToInternet())
                        new AsyncTaskPostCart().execute();
                    else
                        finish();
                } else {
                    // Reuses the shared builder, whose message is replaced on each failure.
                    alertDialogBuilder.setMessage(obj.getString("message")).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    // The message view and buttons exist only after show(), so the typefaces are
                    // applied afterwards.
                    TextView textView = (TextView) alert.findViewById(android.R.id.message);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                    textView.setTypeface(typeRegular);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a fresh untitled dialog with the loading layout and a transparent window background.
     * Outside touches do not close it, but back still cancels it because setCancelable is left at
     * its default.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(LoginActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends the joined local cart strings for strUserId to "addtocart", then always finishes the
     * activity. An example body is
     * {"cart":{"customer_id":"42","product_id":"12,15","qty":"1,3",...}}.
     */
    class AsyncTaskPostCart extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            JSONObject parent = new JSONObject();
            JSONObject jsonObject = null;
            // strUserId and the joined strings must already be set when this runs; both login
            // tasks set strUserId before starting this task.
            strUrl = prefs.getString("domain", "") + "addtocart";
            try {
                jsonObject = new JSONObject();
                jsonObject.put("customer_id", strUserId);
                jsonObject.put("product_id", strProductId);
                jsonObject.put("fashionsta_id", strFashionId);
                jsonObject.put("qty", strQty);
                jsonObject.put("bundleOptions", strBundleData);
                jsonObject.put("bundleOptionsQty", strBundleQuantity);
                jsonObject.put("plan_id", strSubscriptionId);
                parent.put("cart", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = "";
            InputStream is = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(strUrl);
                String json = parent.toString();
                StringEntity se = new StringEntity(json);
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                if (is != null) {
                    result = globalClass.convertInputStreamToString(is);
                }
            } catch (Exception e) {
                // On failure only the message is logged, and result stays "", which leads to a
                // null array below.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            try {
                JSONObject object = jsonArray.getJSONObject(0);
                // Only status 405 is surfaced, as a toast; any other status, or a parse failure,
                // passes silently.
                if (object.has("status") && object.getInt("status") == 405) {
                    globalClass.showCustomToast(LoginActivity.this, object.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dismiss and finish run after the try block, so the screen closes whether or not the
            // cart post succeeded.
            progressDialog.dismiss();

            finish();
        }
    }

    /**
     * Registers or logs in a Facebook or Google user. Unlike the other tasks, it expects a single
     * JSON object in reply.
     */
    class AsyncTaskPostSocial extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Both Facebook and Google send the same payload to this one endpoint; only the stored
            // flags differ afterwards.
            strUrl = prefs.getString("domain", "") + "mobile/customer/socialregister";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("first_name", strFName);
                jsonObject.put("last_name", strLName);
                jsonObject.put("email", strEmail);
                jsonObject.put("gender", strGender);
                jsonObject.put("dob", strDOB);
                // App and device details come from Global and from the os_version and device_model
                // values in the "domain" preferences.
                jsonObject.put("app_version", globalClass.api_version);
                jsonObject.put("os_version", prefs.getString("os_version", ""));
                jsonObject.put("device_model", prefs.getString("device_model", ""));
                jsonObject.put("device_type", globalClass.device_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String result = "";
            InputStream is = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(strUrl);
                String json = jsonObject.toString();
                StringEntity se = new StringEntity(json, "UTF-8");
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                if (is != null) {
                    result = globalClass.convertInputStreamToString(is);
                }
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            super.onPostExecute(obj);
            progressDialog.dismiss();
            try {

                // Success requires login_status to equal "Success" exactly; a missing key or any
                // other value falls through to the error branch.
                if (obj.has("login_status") && obj.get("login_status").equals("Success")) {
                    strUserId = obj.getString("customer_id");
                    // Computed once so the same decision both starts the cart task and, further
                    // down, skips the immediate finish.
                    boolean boolMergeCart = arrList.size() > 0 && cd.isConnectingToInternet();
                    if (boolMergeCart)
                        new AsyncTaskPostCart().execute();
                    globalClass.showCustomToast(LoginActivity.this, obj.getString("message"));
                    SharedPreferences.Editor editor = getSharedPreferences("login_detail", MODE_PRIVATE).edit();
                    editor.putString("id", obj.getString("customer_id"));
                    String strFirnNm = obj.getString("first_name");
                    String strLstNm = obj.getString("last_name");
                    editor.putString("FName", strFirnNm);
                    editor.putString("LName", strLstNm);
                    editor.putString("username", strFirnNm + " " + strLstNm);
                    editor.putString("email", obj.getString("email"));
                    // Social accounts store no password, so the field is cleared.
                    editor.putString("password", "");
                    editor.putString("landline", "");
                    editor.putString("mobile", "");
                    // Unlike the email path, the newsletter flag comes from the server reply.
                    editor.putString("news_subscription", obj.getString("newsletter_subscription"));
                    editor.putString("AddLine1", "");
                    editor.putString("AddLine2", "");
                    editor.putString("country", "");
                    editor.putString("city", "");
                    editor.putString("area", "");
                    // For Google sign-in strImage is not set by that flow, so whatever earlier
                    // value the field holds is stored.
                    editor.putString("image", strImage);
                    // Social logins set logged_status to false and use the provider flags instead,
                    // the opposite of the email path.
                    editor.putBoolean("logged_status", false);
                    editor.putBoolean("logged_status_fb", boolFBLoginStatus);
                    editor.putBoolean("logged_status_gp", boolGPLoginStatus);
                    editor.commit();

                    // Gender, newsletter flag and message here come from the server reply.
                    addMixpanelForLoginGuest(
                            strFirnNm,
                            strLstNm,
                            obj.getString("email"),
                            obj.getString("gender"),
                            obj.getString("customer_id"),
                            obj.getString("newsletter_subscription"),
                            obj.getString("message"));

                    // With a cart to merge, AsyncTaskPostCart closes the screen when it is done.
                    if (!boolMergeCart)
                        finish();

                } else if (obj.has("login_status") && obj.get("login_status").equals("error")) {

                    // Only "error" shows a dialog. A null reply or any other status makes the
                    // method end without feedback beyond the dismissed loading dialog.
                    alertDialogBuilder.setMessage(obj.getString("message")).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();

                    // Styled after show() for the same reason as in AsyncTaskPost.
                    TextView textView = (TextView) alert.findViewById(android.R.id.message);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
                    textView.setTypeface(typeRegular);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* MixPanel */
    private void setUpMixPanel(String SCREEN_NAME) {

        // Gets the shared Mixpanel instance for the given project token and records the screen
        // name as an event.
        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mMixpanel.track(SCREEN_NAME);
    }

    /**
     * Sends identity and profile properties to Mixpanel after a login. The event name depends only
     * on strLogintype, so a social sign-in is tracked by whichever radio option is selected.
     */
    private void addMixpanelForLoginGuest(String strFName,
                                          String strLName,
                                          String strEmailID,
                                          String strGender,
                                          String strCustomerId,
                                          String strNewsLetter,
                                          String strMsg
    ) {

        JSONObject props = new JSONObject();
        try {
            props.put("customer_id", strCustomerId);
            props.put("first_name", strFName);
            props.put("last_name", strLName);
            props.put("email", strEmailID);
            props.put("gender", strGender);
            // Only the exact string "1" becomes true; "" and any other value become false.
            props.put("newsletter_subscription", (strNewsLetter.equals("1") ? true : false));
            props.put("message", strMsg);

            // The event is tracked before the super properties and identity are set below, so it
            // is sent without them; only later events carry them.
            if (strLogintype.equals("user_exist")) {
                mMixpanel.track("Logged In");
            } else {
                mMixpanel.track("Account Created");
            }

            // Super properties attach these values to later events, and identify ties both event
            // tracking and the people profile to the customer id.
            mMixpanel.registerSuperProperties(props);
            mMixpanel.identify(strCustomerId);
            mMixpanel.getPeople().identify(strCustomerId);
            // Enables Mixpanel push handling with the sender id kept in string resources.
            mMixpanel.getPeople().initPushHandling(getResources().getString(R.string.GOOGLE_SENDER_API_LIVE));
            mMixpanel.getPeople().set(props);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        // Flushes queued events before the activity is destroyed, since this instance may still
        // hold events from the login.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes this screen just as back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

}
