/*
 * Shows the signed-in user's stored account details read-only and hands editing off to
 * RegisterActivity. onCreate inflates the layout and sets up the toolbar with a black-tinted back
 * arrow. It fills the fields from the login_detail preferences, applies the language stored under
 * lang in the locale preferences along with its fonts, and records the screen with Mixpanel.
 * onResume rereads the same preference values and sends the Analytics screen view, so any change
 * to login_detail made while another screen was on top shows on return. The back arrow finishes
 * the activity, and onDestroy flushes Mixpanel.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileActivity extends AppCompatActivity{

    private TextView txtFname,txtLname,txtGender,txtDate,txtGender1,txtDOB,txtEmail,txtHead;
    private EditText edtFname,edtLname,edtEmail,edtPhone,edtLandline;
    private Button btnEdit,btnChangePass;
    /**
     * prefs is the login_detail store that holds the user fields; pref_locale is the locale store
     * that holds the chosen language code under lang.
     */
    private SharedPreferences prefs,pref_locale;

    /**
     * strDate keeps the date part of the stored dob; strUserId is the stored user id, used as the
     * Mixpanel identity.
     */
    private String strDate="",strUserId= "";

    private Toolbar mToolbar;

    private Global globalClass;
    private Tracker mTracker;

    private Typeface typeRegular,typeSemibold;

    private static final String SCREEN_NAME = "Profile Screen";

    private Locale locale;
    private String strLocale;

    private MixpanelAPI mMixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global has to exist before the font lookups further down, which all go through it.
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.view_profile_activity);

        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView)mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The support library's back arrow is tinted black with SRC_ATOP, which keeps the arrow's
        // shape and replaces only its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.account_info));

        edtFname = (EditText) findViewById(R.id.edtFname);
        edtLname = (EditText) findViewById(R.id.edtLname);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtLandline = (EditText) findViewById(R.id.edtLandline);
        edtPhone = (EditText) findViewById(R.id.edtMobile);
        txtGender = (TextView) findViewById(R.id.txtgender);
        txtDate = (TextView)findViewById(R.id.txtdob);

        txtHead = (TextView)findViewById(R.id.txtHead);
        txtFname = (TextView) findViewById(R.id.txtFname);
        txtLname = (TextView)findViewById(R.id.txtLname);
        txtGender1 = (TextView)findViewById(R.id.txtGender1);
        txtDOB = (TextView)findViewById(R.id.txtDOB);
        txtEmail = (TextView)findViewById(R.id.txtEmail);
        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnChangePass = (Button)findViewById(R.id.btnChngPass);

        // Each field falls back to empty text when its key is absent, except mobile and landline,
        // which show Not defined instead.
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        strUserId = prefs.getString("id","");

        edtFname.setText(prefs.getString("FName",""));
        edtLname.setText(prefs.getString("LName",""));
        edtEmail.setText(prefs.getString("email",""));
        edtPhone.setText(prefs.getString("mobile","Not defined"));
        edtLandline.setText(prefs.getString("landline","Not defined"));

        // A dob that is empty or the literal text null is left unshown; otherwise the part before
        // the first space is read as yyyy-MM-dd, so 1990-05-17 00:00:00 gives 1990-05-17,
        // displayed as 17-05-1990.
        if (!prefs.getString("dob", "").equals("") && !prefs.getString("dob", "").equals("null")) {
            int lastPosition = prefs.getString("dob", "").indexOf(" ");
            strDate = prefs.getString("dob", "").substring(0,lastPosition);
            txtDate.setText(getConvertedDate(strDate));
        }

        txtGender.setText(prefs.getString("gender",""));

        mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // The language code, en when none is stored, becomes both the default Locale and the base
        // context's resource configuration.
        pref_locale = getSharedPreferences("locale",MODE_PRIVATE);
        strLocale = pref_locale.getString("lang","en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        // Fonts are chosen per language by Global: the normal face is set as the app-wide DEFAULT
        // and used for the body text, and the medium face goes on the heading and both buttons.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang","en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang","en")));
        typeRegular = Typeface.createFromAsset(getAssets(),globalClass.fontNormal(pref_locale.getString("lang","en")));

        setUpMixPanel(SCREEN_NAME);

        txtHead.setTypeface(typeSemibold);
        edtFname.setTypeface(typeRegular);
        edtLname.setTypeface(typeRegular);
        edtEmail.setTypeface(typeRegular);
        edtLandline.setTypeface(typeRegular);
        edtPhone.setTypeface(typeRegular);
        txtGender.setTypeface(typeRegular);
        txtDate.setTypeface(typeRegular);
        txtFname.setTypeface(typeRegular);
        txtLname.setTypeface(typeRegular);
        txtGender1.setTypeface(typeRegular);
        txtDOB.setTypeface(typeRegular);
        txtEmail.setTypeface(typeRegular);
        btnEdit.setTypeface(typeSemibold);
        btnChangePass.setTypeface(typeSemibold);
        // The fields only display values here; any editing happens in RegisterActivity.
        edtFname.setEnabled(false);
        edtLname.setEnabled(false);
        edtEmail.setEnabled(false);
        edtPhone.setEnabled(false);
        edtLandline.setEnabled(false);

        // Both buttons open RegisterActivity and differ only in the flag extra: fromEdit for the
        // profile and fromEditPass for the password.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this,RegisterActivity.class);
                intent.putExtra("flag", "fromEdit");
                startActivity(intent);
            }
        });

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this,RegisterActivity.class);
                intent.putExtra("flag", "fromEditPass");
                startActivity(intent);
            }
        });
    }

    /**
     * Reformats a yyyy-MM-dd string as dd-MM-yyyy, for example 2001-12-03 becomes 03-12-2001,
     * building new SimpleDateFormat instances on each call.
     */
    public String getConvertedDate(String strDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(strDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
        return outputFormat.format(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        edtFname.setText(prefs.getString("FName",""));
        edtLname.setText(prefs.getString("LName",""));
        edtEmail.setText(prefs.getString("email",""));
        edtPhone.setText(prefs.getString("mobile","Not defined"));
        edtLandline.setText(prefs.getString("landline","Not defined"));
        txtGender.setText(prefs.getString("gender",""));

        // Same dob rule as in onCreate: skip empty or null text, otherwise keep the part before
        // the first space and convert it.
        if (!prefs.getString("dob", "").equals("") && !prefs.getString("dob", "").equals("null")) {
            int lastPosition = prefs.getString("dob", "").indexOf(" ");
            strDate = prefs.getString("dob", "").substring(0,lastPosition);
            txtDate.setText(getConvertedDate(strDate));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home :
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets the Mixpanel instance, ties later events to the stored user id and records one event
     * named after the screen.
     */
    private void setUpMixPanel(String strScreen) {
        mMixpanel = MixpanelAPI.getInstance(ProfileActivity.this, "YOUR_MIXPANEL_TOKEN");
        mMixpanel.identify(strUserId);
        mMixpanel.track(strScreen);
    }

    @Override
    public void onDestroy() {
        mMixpanel.flush();
        super.onDestroy();
    }
}
