/*
 * Hosts the app's five main tabs (home, shop categories, boutique, brands and account) as
 * fragments in one container, shown and hidden by a bottom navigation bar and by loadFragment. At
 * startup it applies the stored language and rewrites the "locale_lang" and "domain" preferences
 * that later requests read. It then routes a push-notification intent to another screen, opens
 * either the home or the boutique tab, and may load a pop-up of ad banners. On each resume it
 * refreshes the cart badge in the toolbar menu, and it runs a server version check until that
 * check finds the app current.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.bririnex.fashionsta.Brands.BrandsFragment;
import com.bririnex.fashionsta.category.CategoryFragment;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.maintabs.ExtendedBottomNavigationView;
import com.bririnex.fashionsta.model.BannersModel;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerActivity extends AppCompatActivity {
    private Helper helper;
    /**
     * pref and prefs both open the "domain" file, pref_locale holds "lang", "country" and
     * "locale_lang", and pref_login holds the "logged_status" flag read before opening chat.
     */
    private SharedPreferences pref, pref_locale,pref_login,prefs;
    /**
     * Reused in onCreate: first bound to the "locale" file, then rebound to the "domain" file
     * after the first commit.
     */
    private SharedPreferences.Editor editor;
    private Toolbar mToolbar;
    private Global globalClass;
    private ImageView imgLogo;
    private JSONObject jObject;
    private TextView txtHead;
    /**
     * The version-update dialog; assigned by AsyncLoad before it is shown, and dismissed by that
     * dialog's own confirm listener.
     */
    android.support.v7.app.AlertDialog dialog;
    /**
     * strData keeps the last body AsyncLoad received; if a later request throws before assignment,
     * that older body (or null on the first run) is what gets returned.
     */
    private String content,strData,getURL,strLocale;
    String strVersion = "";
    private GoogleAnalyticsApp appController;
    private TextView txtNotification = null;
    /**
     * Cart item count written by updateBadgeToCart and read by onCreateOptionsMenu each time the
     * menu is rebuilt.
     */
    public int badgeCount = 0;
    private int selected_color,unselected_color;
    private Locale locale;
    private ArrayList<BannersModel> arrListAds;
    private Typeface typeSemibold,typeNormal,typerrev,typeRegular;
    /**
     * Refers to the same instance as homeFragment (see the chained initializer below), so
     * onBackPressed reaches the home tab's search state through it.
     */
    protected HomeTabFragment homeTabFragment;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Static, so the last back-press time in milliseconds is shared by every instance of this
     * activity; it starts at 0.
     */
    private static long back_pressed;
    private AlertDialog.Builder alert;
    private String strCelebId="",strCountry="";
    private LinearLayout lnrHome,lnrCategory,lnrBoutique,lnrBrand,lnrAccount;
    boolean boolLoginStatus,isChatClicked;
    private TextView txtName,txtEmail,txtLogin;
    private Intent intent;
    /**
     * Set once the boutique tab has received "celeb_id" from the launching intent, so later visits
     * to that tab pass an empty bundle instead of the same id again.
     */
    boolean isClassNavigated=false;
    /**
     * Each flag records whether its fragment was already added to frame_container: the first
     * selection adds it with a tag "1" to "5", and later selections only hide and show.
     */
    private boolean menu_home =false,menu_cat=false,menu_boutq=false,menu_brand=false,menu_accnt=false;

    /**
     * The chained assignment stores one HomeTabFragment in both homeFragment and homeTabFragment;
     * all five fragments are created with the activity and reused for its lifetime.
     */
    private Fragment homeFragment = homeTabFragment = new HomeTabFragment();
    private Fragment catFragment = new CategoryFragment();
    private Fragment boutFragment = new CelebrityTabFragment();
    private Fragment brandFragment = new BrandsFragment();
    private Fragment accntFragment = new MyAccountFragment();
    /**
     * The fragment currently shown; every switch hides it before showing the new one, then
     * replaces it.
     */
    private Fragment active = homeFragment;

    /**
     * Each case follows one pattern: record the tab name on the application object, rebuild the
     * menu, add or reveal the tab's fragment, hide the other four, update active, then set the
     * toolbar heading and the one visible indicator layout.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Bundle bundle=new Bundle();
            final FragmentManager fm = getSupportFragmentManager();
            getSupportFragmentManager().beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Stored on the shared application object before invalidateOptionsMenu, so the
                    // rebuilt menu is created after the tab name changes.
                    appController.cuurnt_fragment="home";
                    invalidateOptionsMenu();
                    if (!menu_home) {
                        fm.beginTransaction().add(R.id.frame_container, homeFragment, "1").show(homeFragment).commit();
                        menu_home = true;
                    } else {
                        // Already added: hide whichever fragment was active and reveal home
                        // instead of adding it a second time.
                        fm.beginTransaction().hide(active).show(homeFragment).commit();
                    }
                    // A separate transaction hides the other four tabs explicitly, so only home
                    // stays visible even if active was not the last fragment shown.
                    fm.beginTransaction().hide(catFragment).hide(boutFragment).hide(brandFragment).hide(accntFragment).commit();
                    active = homeFragment;
                    txtHead.setText(getResources().getString(R.string.menu_home));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.VISIBLE);
                    // Home shows the logo in the toolbar; every other tab hides the logo and shows
                    // txtHead.
                    txtHead.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps each indicator's space in the layout, so
                    // only the selected tab's strip is visible and the bar does not reflow.
                    lnrHome.setVisibility(View.VISIBLE);
                    lnrCategory.setVisibility(View.INVISIBLE);
                    lnrBoutique.setVisibility(View.INVISIBLE);
                    lnrBrand.setVisibility(View.INVISIBLE);
                    lnrAccount.setVisibility(View.INVISIBLE);
                    return true;

                case R.id.navigation_cat:
                    appController.cuurnt_fragment="cat";
                    invalidateOptionsMenu();
                    if (!menu_cat) {
                        fm.beginTransaction().add(R.id.frame_container, catFragment, "2").show(catFragment).commit();
                        menu_cat = true;
                    } else {
                        fm.beginTransaction().hide(active).show(catFragment).commit();
                    }
                    fm.beginTransaction().hide(homeFragment).hide(boutFragment).hide(brandFragment).hide(accntFragment).commit();
                    active = catFragment;
                    txtHead.setText(getResources().getString(R.string.menu_shop));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    lnrHome.setVisibility(View.INVISIBLE);
                    lnrCategory.setVisibility(View.VISIBLE);
                    lnrBoutique.setVisibility(View.INVISIBLE);
                    lnrBrand.setVisibility(View.INVISIBLE);
                    lnrAccount.setVisibility(View.INVISIBLE);
                    return true;

                case R.id.navigation_boutique:
                    appController.cuurnt_fragment="celeb";
                    invalidateOptionsMenu();
                    // Only a launch carrying the "activity" extra passes its id, and only on the
                    // first visit; e.g. opened with id "12", the first tap sends celeb_id "12",
                    // later taps send no celeb_id.
                    if (getIntent().hasExtra("activity")&&!isClassNavigated){
                        bundle.putString("celeb_id",strCelebId);
                        isClassNavigated=true;
                    }
                    // Arguments are set again on every selection, with an empty bundle once
                    // isClassNavigated is true.
                    boutFragment.setArguments(bundle);
                    if (!menu_boutq) {
                        fm.beginTransaction().add(R.id.frame_container, boutFragment, "3").show(boutFragment).commit();
                        menu_boutq = true;
                    } else {
                        fm.beginTransaction().hide(active).show(boutFragment).commit();
                    }
                    fm.beginTransaction().hide(homeFragment).hide(catFragment).hide(brandFragment).hide(accntFragment).commit();
                    active = boutFragment;
                    txtHead.setText(getResources().getString(R.string.menu_celeb));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    lnrHome.setVisibility(View.INVISIBLE);
                    lnrCategory.setVisibility(View.INVISIBLE);
                    lnrBoutique.setVisibility(View.VISIBLE);
                    lnrBrand.setVisibility(View.INVISIBLE);
                    lnrAccount.setVisibility(View.INVISIBLE);
                    return true;

                case R.id.navigation_brands:
                    appController.cuurnt_fragment="invalid";
                    invalidateOptionsMenu();
                    // The brands tab is always given urltype "none" and strMainCatId "6" before
                    // being added or shown.
                    bundle.putString("urltype", "none");
                    bundle.putString("strMainCatId", "6");
                    brandFragment.setArguments(bundle);
                    if (!menu_brand) {
                        fm.beginTransaction().add(R.id.frame_container, brandFragment, "4").show(brandFragment).commit();
                        menu_brand = true;
                    } else {
                        fm.beginTransaction().hide(active).show(brandFragment).commit();
                    }
                    fm.beginTransaction().hide(homeFragment).hide(catFragment).hide(boutFragment).hide(accntFragment).commit();
                    active = brandFragment;
                    txtHead.setText(getResources().getString(R.string.menu_brands));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    lnrHome.setVisibility(View.INVISIBLE);
                    lnrCategory.setVisibility(View.INVISIBLE);
                    lnrBoutique.setVisibility(View.INVISIBLE);
                    lnrBrand.setVisibility(View.VISIBLE);
                    lnrAccount.setVisibility(View.INVISIBLE);
                    return true;

                case R.id.navigation_accnt:
                    appController.cuurnt_fragment="invalid";
                    invalidateOptionsMenu();
                    bundle.putString("from", "leftmenu");
                    if (!menu_accnt) {
                        fm.beginTransaction().add(R.id.frame_container, accntFragment, "5").show(accntFragment).commit();
                        menu_accnt = true;
                    } else {
                        fm.beginTransaction().hide(active).show(accntFragment).commit();
                    }
                    fm.beginTransaction().hide(homeFragment).hide(catFragment).hide(boutFragment).hide(brandFragment).commit();
                    active = accntFragment;
                    txtHead.setText(getResources().getString(R.string.menu_myaccount));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    lnrHome.setVisibility(View.INVISIBLE);
                    lnrCategory.setVisibility(View.INVISIBLE);
                    lnrBoutique.setVisibility(View.INVISIBLE);
                    lnrBrand.setVisibility(View.INVISIBLE);
                    lnrAccount.setVisibility(View.VISIBLE);
                    return true;
            }
            // An item id that matches no case returns false, which tells BottomNavigationView not
            // to mark that item as selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        globalClass=new Global(this);
        // Global is created before anything else here, since its exception handler, fonts, domains
        // and cart helpers are all used below.
        globalClass.callExceptionHandler(this);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        pref = getSharedPreferences("domain", MODE_PRIVATE);
        pref_login = getSharedPreferences("login_detail", MODE_PRIVATE);
        // With no stored language the activity runs in "en".
        strLocale=pref_locale.getString("lang", "en");

        // Sets the process default locale and updates the base context's resources, so strings
        // read after this point, such as the tab headings, come from the chosen language.
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // The application object is cast to GoogleAnalyticsApp; it carries cuurnt_fragment and
        // from_push, which this activity writes.
        appController=(GoogleAnalyticsApp) getApplicationContext();
        appController.cuurnt_fragment="home";

        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        // typeNormal always uses the English default font, while the other three follow the stored
        // language.
        typeNormal = Typeface.createFromAsset(getAssets(), globalClass.fontDefaultEn);
        typerrev = Typeface.createFromAsset(getAssets(), globalClass.fontRev(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        imgLogo= (ImageView)mToolbar.findViewById(R.id.imgLogo);
        txtHead= (TextView)mToolbar.findViewById(R.id.txtHead);

        lnrHome=(LinearLayout)findViewById(R.id.lnrHome);
        lnrCategory=(LinearLayout)findViewById(R.id.lnrCategory);
        lnrBoutique=(LinearLayout)findViewById(R.id.lnrBoutique);
        lnrBrand=(LinearLayout)findViewById(R.id.lnrBrand);
        lnrAccount=(LinearLayout)findViewById(R.id.lnrAccount);

        selected_color=getResources().getColor(R.color.ads_color);
        unselected_color=getResources().getColor(R.color.white);

        arrListAds=new ArrayList<>();

        txtHead.setText(getResources().getString(R.string.menu_home));

        txtHead.setTypeface(typeSemibold);
        // The toolbar becomes the action bar with its title off, because txtHead and imgLogo take
        // the title's place.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txtHead.setVisibility(View.GONE);
        imgLogo.setVisibility(View.VISIBLE);

        // The account tab's {from=leftmenu} must be there before the first tab transaction creates the fragment.
        Bundle accntBundle = new Bundle();
        accntBundle.putString("from", "leftmenu");
        // Only onCreate sets the account fragment's arguments; the account case in the listener
        // builds a bundle but never attaches it.
        accntFragment.setArguments(accntBundle);

        final ExtendedBottomNavigationView navigation = (ExtendedBottomNavigationView) findViewById(R.id.bottom_navigation);
        // Tab taps go to mOnNavigationItemSelectedListener, which repeats loadFragment's steps for
        // all five tabs.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        invalidateOptionsMenu();



        prefs = getSharedPreferences("domain", MODE_PRIVATE);
        editor = getSharedPreferences("locale", MODE_PRIVATE).edit();

        // With country code_usa, "locale_lang" gets the USA code of language "en" or "ar". Any
        // other country keeps the code its switch stored, in the current language: "qa_en"
        // becomes "qa_ar" for "ar", and Kuwait's bare "en" becomes "ar".
        if (strLocale.equals("en") && pref_locale.getString("country", getResources().getString(R.string.code_usa)).equals(getResources().getString(R.string.code_usa))){
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
        }else if (strLocale.equals("ar") && pref_locale.getString("country", getResources().getString(R.string.code_usa)).equals(getResources().getString(R.string.code_usa))){
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_ar));
        }else {
            String code = pref_locale.getString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
            // lastIndexOf('_') + 1 keeps everything up to and including the last underscore:
            // "qa_en" gives prefix "qa_" and becomes "qa_ar"; a code with no underscore gives
            // index -1, an empty prefix, and so just the language.
            editor.putString("locale_lang", code.substring(0, code.lastIndexOf('_') + 1) + strLocale);
        }
        // commit writes synchronously, so AsyncAds started below reads the new "locale_lang".
        editor.commit();
        editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
        // The country is compared with the six codes code_kwt, code_uae, code_sar, code_bh,
        // code_omr and code_usa for the main domain, and with code_qa for domain_qa; any other
        // country leaves the stored domain as it was. A missing country defaults to code_kwt here
        // and lands in the first branch.
        if (pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_kwt)) || pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_uae)) || pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_sar)) || pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_bh)) || pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_omr))  || pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_usa))) {
            editor.putString("domain", globalClass.domain);
        }else if(pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_qa))){
            editor.putString("domain", globalClass.domain_qa);
        }

        // Committed before AsyncAds and onResume's version check read pref "domain" to build their
        // URLs.
        editor.commit();

        strCountry=pref_locale.getString("country", getResources().getString(R.string.code_usa));
        // A push intent must carry both "id" and "type"; pushnavigation starts the target screen
        // on top, while this activity still finishes its own setup below.
        if (getIntent().hasExtra("id")&&getIntent().hasExtra("type")){
            appController.from_push=true;
            pushnavigation(getIntent().getStringExtra("type"),getIntent().getStringExtra("id"),getIntent().getStringExtra("title"));
        }

        strCountry=pref_locale.getString("country", getResources().getString(R.string.code_usa));

        // The "activity" extra, set for example by pushnavigation's "CL" and "C" cases, opens the
        // boutique tab with the intent's id as its celeb_id.
        if (getIntent().hasExtra("activity")){
            // active is set before loadFragment(1); since the boutique fragment is not yet added,
            // the add branch runs, and the following transaction hides the other four tabs.
            active=boutFragment;
            strCelebId=getIntent().getStringExtra("id");
            loadFragment(1);
        }else {
            loadFragment(0);
            // The ads pop up over the home tab only, not over a screen a push opened.
            if (!(getIntent().hasExtra("id")&&getIntent().hasExtra("type"))) {
                new AsyncAds().execute();
            }
        }
    }

    /**
     * Maps a push type to a screen, tagging each intent with activity "push": "P" opens product
     * details with fashion_id "0", "CL" and "C" reopen this activity on the boutique tab, "T" a
     * product list with urltype "tv", "E" a web page using id as the link, and "B" and "CAT" the
     * same category_id list. Any other type starts nothing.
     */
    public void pushnavigation(String type,String id,String head){
        if (type.equals("P")){
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("id", id);
            intent.putExtra("fashion_id","0");
            intent.putExtra("title",head);
            startActivity(intent);
        }else if (type.equals("CL") || type.equals("C")){
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("id", id);
            intent.putExtra("title",head);
            startActivity(intent);
        }else if (type.equals("T")){
            Intent intent = new Intent(this, FragmentsHandlerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head",head);
            intent.putExtra("type", "product");
            intent.putExtra("urltype", "tv");
            intent.putExtra("keyword", "");
            intent.putExtra("image","");
            intent.putExtra("Id", id);
            intent.putExtra("name","");
            startActivity(intent);
        }else if (type.equals("E")){
            Intent intent = new Intent(this, WebPageActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head",head);
            intent.putExtra("link", id);
            startActivity(intent);
        }else if (type.equals("B")){
            Intent intent = new Intent(this, FragmentsHandlerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head",head);
            intent.putExtra("type", "product");
            intent.putExtra("urltype", "category_id");
            intent.putExtra("keyword", "");
            intent.putExtra("image","");
            intent.putExtra("Id", id);
            startActivity(intent);
        }else if (type.equals("CAT")){
            Intent intent = new Intent(this, FragmentsHandlerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head",head);
            intent.putExtra("type", "product");
            intent.putExtra("urltype", "category_id");
            intent.putExtra("keyword", "");
            intent.putExtra("image","");
            intent.putExtra("Id", id);
            startActivity(intent);
        }
    }

    /**
     * value 0 shows the home tab and any other value the boutique tab, with the same steps as the
     * listener; only the fragments, toolbar and indicator layouts change here, and the bottom
     * bar's selected item is left as it is.
     */
    private void loadFragment(int value){
        getSupportFragmentManager().beginTransaction();
        final FragmentManager fm = getSupportFragmentManager();
        Bundle bundle=new Bundle();
    if (value==0){
        appController.cuurnt_fragment="home";
        invalidateOptionsMenu();

        if (!menu_home) {
            fm.beginTransaction().add(R.id.frame_container, homeFragment, "1").show(homeFragment).commit();
            menu_home = true;
        } else {
            fm.beginTransaction().hide(active).show(homeFragment).commit();
        }
        fm.beginTransaction().hide(catFragment).hide(boutFragment).hide(brandFragment).hide(accntFragment).commit();
        active = homeFragment;
        txtHead.setText(getResources().getString(R.string.menu_home));
        txtHead.setTypeface(typeSemibold);
        imgLogo.setVisibility(View.VISIBLE);
        txtHead.setVisibility(View.GONE);
        lnrHome.setVisibility(View.VISIBLE);
        lnrCategory.setVisibility(View.INVISIBLE);
        lnrBoutique.setVisibility(View.INVISIBLE);
        lnrBrand.setVisibility(View.INVISIBLE);
        lnrAccount.setVisibility(View.INVISIBLE);
    }else {
        appController.cuurnt_fragment="celeb";
        invalidateOptionsMenu();

        // Same one-time celeb_id handoff as in the listener: isClassNavigated makes it happen at
        // most once, from whichever path reaches the boutique tab first.
        if (getIntent().hasExtra("activity")&&!isClassNavigated){
            bundle.putString("celeb_id",strCelebId);
            isClassNavigated=true;
        }
        boutFragment.setArguments(bundle);
        if (!menu_boutq) {
            fm.beginTransaction().add(R.id.frame_container, boutFragment, "3").show(boutFragment).commit();
            menu_boutq = true;
        } else {
            fm.beginTransaction().hide(active).show(boutFragment).commit();
        }
        fm.beginTransaction().hide(homeFragment).hide(catFragment).hide(brandFragment).hide(accntFragment).commit();
        active = boutFragment;
        txtHead.setText(getResources().getString(R.string.menu_celeb));
        txtHead.setTypeface(typeSemibold);
        imgLogo.setVisibility(View.GONE);
        txtHead.setVisibility(View.VISIBLE);
        lnrHome.setVisibility(View.INVISIBLE);
        lnrCategory.setVisibility(View.INVISIBLE);
        lnrBoutique.setVisibility(View.VISIBLE);
        lnrBrand.setVisibility(View.INVISIBLE);
        lnrAccount.setVisibility(View.INVISIBLE);
    }
    }

    /**
     * Logged in (pref_login "logged_status" true) opens chat directly; otherwise a login prompt is
     * shown and isChatClicked is set, which both buttons clear.
     */
    private void navigateToChat(){
        boolLoginStatus=pref_login.getBoolean("logged_status", false);
        if (boolLoginStatus){
            startActivity(new Intent(this, ChatActivity.class));
        }else {
            // The dialog is cancelable, so closing it with back or an outside touch leaves
            // isChatClicked true, and the next onResume calls this method again.
            isChatClicked=true;
            alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.chat_alert)).setCancelable(true).setPositiveButton(getResources().getString(R.string.btnlogin), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    intent=new Intent(NavigationDrawerActivity.this, LoginActivity.class);
                    startActivity(intent);
                    isChatClicked=false;
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    isChatClicked=false;
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // The message view and buttons are looked up only after show(), since an AlertDialog
            // builds those views when it is shown.
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnPositive.setTypeface(typeSemibold);
            btnNegative.setTypeface(typeSemibold);
            messageText.setTypeface(typeRegular);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check reads is_updated from a new Global, while AsyncLoad sets is_updated on
        // globalClass once the installed version is found current.
        if (!new Global(this).is_updated) {

            checkVersion();
        }
        try {
            // Paired with deactivateApp in onPause; any exception from this block, the badge
            // refresh or the chat path is caught and printed so the resume itself completes.
            AppEventsLogger.activateApp(this);
            // Refreshed on every resume, so items added to the cart on another screen appear in
            // the badge when returning here.
            updateBadgeToCart();
            if (isChatClicked){
                navigateToChat();
                isChatClicked=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * The count comes from globalClass's cart table; invalidateOptionsMenu then rebuilds the menu,
     * whose onCreateOptionsMenu pushes badgeCount into the badge view.
     */
    public void updateBadgeToCart() {
        try {
            badgeCount = globalClass.updateBadgeToCart1(this, globalClass.cartTable);
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // The search view is hidden, but the press still goes on to count toward the exit timing
        // below.
        if (homeTabFragment!=null&&homeTabFragment.isSearchVisible){
            homeTabFragment.hideSearchView();
        }
        // Exits only on a second press within 2000 ms: presses at 10000 and 11500 exit, since
        // 10000 + 2000 > 11500; a press at 12500 instead shows the close_app toast and restarts
        // the window.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            globalClass.showCustomToast(this, getResources().getString(R.string.close_app));
        }
        // Updated after every press, whether it exited or only showed the toast.
        back_pressed = System.currentTimeMillis();
    }

    private void checkVersion() {
        try {
            // On failure strVersion keeps its previous value, "" on the first run, which makes the
            // comparison in AsyncLoad throw and skip the dialog.
            strVersion=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AsyncLoad().execute();
    }

    //region To check current version of application and latest version
    public class AsyncLoad extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                HttpClient httpclient = new DefaultHttpClient();
                // The URL is the stored domain followed by "app-version"; with no stored domain it
                // is just "app-version".
                getURL=pref.getString("domain", "")+"app-version";
                HttpGet httpGet = new HttpGet(getURL);
                httpGet.setHeader("Content-Type", "application/json");
                httpGet.setHeader("Accept", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    // strData is assigned before the JSONObject parse, so the raw body is still
                    // returned when that parse throws.
                    strData = EntityUtils.toString(httpEntity);
                    jObject = new JSONObject(strData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The body is read as a JSON array whose first object has "status" and a "data" object
            // holding the "android" version string; a body of any other shape throws
            // JSONException, which is caught and printed.
            if (result != null) {
                try {
                    JSONArray jarr = new JSONArray(result);
                    JSONObject jsonobject = jarr.getJSONObject(0);
                    jsonobject.getString("status");
                    JSONObject jsonData = jsonobject.getJSONObject("data");
                    String version = jsonData.getString("android");

                    if (version != null) {

                        // An empty server version skips both the dialog and the is_updated flag,
                        // so the check runs again on the next resume.
                        if (!version.isEmpty()) {
                            try {
                                // Versions are compared part by part as whole numbers, a missing
                                // part counting as 0. For example, installed "2.5" and server
                                // "2.6" shows the dialog, and "1.10" is higher than "1.9". A
                                // part that is not a number, or strVersion left "" after a failed
                                // lookup, throws NumberFormatException, so no dialog is shown and
                                // is_updated stays false.
                                String[] current_version = strVersion.split("\\.");
                                String[] new_version = version.split("\\.");
                                int diff = 0;
                                for (int i = 0; diff == 0 && i < Math.max(current_version.length, new_version.length); i++) {
                                    diff = Integer.parseInt(i < new_version.length ? new_version[i] : "0")
                                            - Integer.parseInt(i < current_version.length ? current_version[i] : "0");
                                }

                                // diff > 0 means the first differing part is higher on the server;
                                // equal or lower versions set is_updated, so later resumes skip
                                // the request.
                                if (diff > 0) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    final View alertLayout = inflater.inflate(R.layout.version_update_dialog, null);

                                    TextView txtMsg= (TextView)alertLayout.findViewById(R.id.txtMessage);
                                    TextView txtClick = (TextView) alertLayout.findViewById(R.id.txtConfirm);
                                    txtClick.setTypeface(typeRegular);
                                    txtMsg.setTypeface(typeRegular);
                                    txtMsg.setText(getResources().getString(R.string.update_alert));
                                    txtClick.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the app's store listing; the dialog is not
                                            // cancelable, so this confirm link is the only way to
                                            // close it.
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bririnex.fashionsta"));
                                            startActivity(i);
                                            dialog.dismiss();
                                        }
                                    });

                                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(NavigationDrawerActivity.this);

                                    alert.setView(alertLayout);
                                    alert.setCancelable(false);
                                    dialog = alert.create();
                                    dialog.show();
                                } else {
                                    globalClass.is_updated = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //endregion

    //region To load the ads (the banners of mobile/landingbanner) and open the pop-up when there are any
    public class AsyncAds extends AsyncTask<Void, Void, ArrayList<BannersModel>> {

        @Override
        protected ArrayList<BannersModel> doInBackground(Void... params) {
            // Banner loading is delegated to SplashActivity.loadLandingBanners with the stored
            // domain and "locale_lang", falling back to "en" for the language.
            return SplashActivity.loadLandingBanners(pref.getString("domain", ""), pref_locale.getString("locale_lang", "en"));
        }

        @Override
        protected void onPostExecute(ArrayList<BannersModel> result) {
            super.onPostExecute(result);
            arrListAds = result;
            // An empty list opens nothing; otherwise the whole list is passed as the "arraylist"
            // extra to AdsOnDemandFragment.
            if (arrListAds.size() > 0) {
                intent = new Intent(NavigationDrawerActivity.this, AdsOnDemandFragment.class);
                intent.putExtra("arraylist", arrListAds);
                startActivity(intent);
            }
        }
    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again on every invalidateOptionsMenu, so the menu is cleared first, and
        // txtNotification is looked up anew because each inflate creates a new action view.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem alertMenuItem = menu.findItem(R.id.menu_cart);
        View rootView = alertMenuItem.getActionView();
        txtNotification = (TextView) rootView.findViewById(R.id.txtNotification);

        // Applies the count stored before the menu existed, since updateNotificationCount ignores
        // calls while txtNotification is null.
        updateNotificationCount(badgeCount);

        menu.findItem(R.id.menu_overflow).setVisible(false);

        menu.findItem(R.id.menu_cart).setVisible(true);

        // The cart item uses a custom action view, which receives the tap itself, so it needs its
        // own listener with the same cart intent as onOptionsItemSelected.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(NavigationDrawerActivity.this, FragmentsHandlerActivity.class);
                intent.putExtra("head", getResources().getString(R.string.my_cart));
                intent.putExtra("type", "cart");
                startActivity(intent);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button closes this activity instead of navigating up.
                finish();
                return true;

            case R.id.menu_cart:
                intent=new Intent(this, FragmentsHandlerActivity.class);
                intent.putExtra("head", getResources().getString(R.string.my_cart));
                intent.putExtra("type", "cart");
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posted with runOnUiThread, so it may be called from any thread; a count of 0 hides the
     * badge, and any other value, negatives included, is shown as its decimal text.
     */
    public void updateNotificationCount(final int new_Count) {
        if (txtNotification == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (new_Count == 0)
                    txtNotification.setVisibility(View.INVISIBLE);
                else {
                    txtNotification.setVisibility(View.VISIBLE);
                    txtNotification.setText(Integer.toString(new_Count));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An explicit garbage-collection request is made on every device model except the one
        // reported as "A0001".
        if(!Build.MODEL.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
    }

}
