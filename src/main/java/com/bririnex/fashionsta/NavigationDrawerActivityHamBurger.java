/*
 * Hosts the main screen: a toolbar, a navigation drawer and a content container whose fragment
 * changes with the drawer position or toolbar menu item. onCreate applies the stored language and
 * rebuilds the "locale_lang" and "domain" preferences. It then hands launch extras carrying "id"
 * and "type" to pushnavigation and shows the home or celebrity fragment. showFragment maps each
 * drawer position to a fragment, another activity or a dialog, and records the main section in the
 * application object's cuurnt_fragment. onCreateOptionsMenu reads that string on every menu
 * rebuild to hide the current section's item and redraw the cart badge. Language and country
 * changes write the "locale" and "domain" preferences, then restart this activity in a fresh task
 * and end the process so the next launch reads the new values.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.bririnex.fashionsta.Brands.BrandsFragment;
import com.bririnex.fashionsta.category.CategoryFragment;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.BannersModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The drawer fragment reports taps through NavigationDrawerCallbacks, and
 * onNavigationDrawerItemSelected passes each position straight to showFragment.
 */
public class NavigationDrawerActivityHamBurger extends AppCompatActivity implements NavigationDrawerCallbacks {
    /**
     * Time in milliseconds of the last back press. Being static, it is shared by all instances and
     * survives recreation while the process lives. It starts at 0, so the first press can never
     * exit.
     */
    private static long back_pressed;
    /**
     * Set only when showFragment shows home (position 0); onBackPressed reads it to close an open
     * search view.
     */
    protected HomeTabFragment homeTabFragment;
    /**
     * True while the login prompt from navigateToChat is pending; onResume uses it to retry
     * opening chat.
     */
    boolean isChatClicked;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    private ImageView imgFlag, imgLogo;
    private TextView txtHead, txtLogin, txtName, txtEmail;
    private Helper helper;
    /**
     * prefs is the "domain" file (country flags), pref_locale the "locale" file (language,
     * country, service code) and pref_login the "login_detail" file.
     */
    private SharedPreferences prefs, pref_locale, pref_login;
    /**
     * Reused for several preference files in turn, so each block reassigns it before writing and
     * commits before moving on.
     */
    private SharedPreferences.Editor editor;
    private Spinner spinCountry;
    private String strLocale, strCountry = "";
    private Locale locale;
    /**
     * Shared by several click handlers and menu actions; each use builds a fresh Intent before
     * starting it.
     */
    private Intent intent;
    private Global globalClass;
    private RelativeLayout relFlag;
    /**
     * The application object cast to GoogleAnalyticsApp; its cuurnt_fragment string tells
     * onCreateOptionsMenu which section is showing.
     */
    private GoogleAnalyticsApp appController;
    /**
     * typeSemibold, typerrev and typeRegular depend on the stored language; typeNormal always uses
     * the English default font.
     */
    private Typeface typeNormal, typerrev, typeSemibold, typeRegular;
    private AlertDialog.Builder alert;
    AlertDialog.Builder alertDialogBuilder;
    boolean boolLoginStatus;

    private ScrimInsetsFrameLayout scrimInsetsFrameLayout;
    private ArrayList<BannersModel> arrListAds;

    /**
     * boolFirstTime tells the first screen shown apart from later ones. isClassNavigated ensures
     * the launch's celebrity id is used only once.
     */
    boolean boolFirstTime = false, isCountrySpinTouch = false, showKSAFlag = true, showOmanFlag = true,
            showInternationalFlag = true, isClassNavigated = false;
    /**
     * Celebrity id from a launch intent with an "activity" extra, handed to the celebrity tab once
     * by showFragment.
     */
    private String strCelebId = "";
    /**
     * Stays null until onCreateOptionsMenu inflates the cart action view, so
     * updateNotificationCount does nothing before the first menu build.
     */
    private TextView txtNotification = null;
    /**
     * Cart item count set by updateBadgeToCart and drawn into the badge on each menu rebuild.
     */
    public int badgeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //For handling fatal errors
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        // The layout must be set before the findViewById lookups below, which expect the toolbar,
        // drawer and container views to exist.
        setContentView(R.layout.activity_navigation_drawer_one);

        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        pref_login = getSharedPreferences("login_detail", MODE_PRIVATE);
        // With no stored language, "en" is used, and the same default appears in every later
        // "lang" read in onCreate.
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        // Setting both the JVM default locale and the base context's resource configuration makes
        // later getString calls and locale-aware formatting use the stored language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        appController = (GoogleAnalyticsApp) getApplicationContext();
        // The first menu build, triggered by the invalidateOptionsMenu below, sees "home" and
        // hides the home item.
        appController.cuurnt_fragment = "home";
        // Global picks font asset paths from the language code, so English and Arabic get
        // different fonts; FontsOverride swaps the process-wide "DEFAULT" typeface.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal = Typeface.createFromAsset(getAssets(), globalClass.fontDefaultEn);
        typerrev = Typeface.createFromAsset(getAssets(), globalClass.fontRev(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(
                pref_locale.getString("lang", "en")));
        // The flag, logo, title, spinner and flag container are all children of the custom
        // toolbar, so they are looked up inside it.
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        imgFlag = (ImageView) mToolbar.findViewById(R.id.imgFlag);
        imgLogo = (ImageView) mToolbar.findViewById(R.id.imgLogo);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        spinCountry = (Spinner) mToolbar.findViewById(R.id.spinCountry);
        relFlag = (RelativeLayout) mToolbar.findViewById(R.id.relFlag);
        scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) findViewById(R.id.scrimInsetsFrameLayout);
        arrListAds = new ArrayList<BannersModel>();
        txtHead.setTypeface(typeSemibold);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //By default logo setting
        txtHead.setVisibility(View.GONE);
        imgLogo.setVisibility(View.VISIBLE);
        relFlag.setVisibility(View.GONE);
        // DISPLAY_SHOW_CUSTOM on its own replaces the earlier display options, so the bar shows
        // only custom content from here on.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Layout mirroring for right-to-left languages arrived with API 17. On JELLY_BEAN and
        // earlier, the drawer panel is anchored to END explicitly for Arabic so it opens from the
        // right.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN && strLocale.equals("ar")) {
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.END;
            scrimInsetsFrameLayout.setLayoutParams(params);
        }

        // The drawer fragment lives in the framework FragmentManager, while showFragment puts
        // content fragments in the support manager; the two are separate.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        invalidateOptionsMenu();
        prefs = getSharedPreferences("domain", MODE_PRIVATE);
        editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
        // This rebuilds "locale_lang" on every launch. English with code_usa stores the English
        // USA service code, and Arabic with code_usa stores the Arabic one. Any other country
        // keeps the service code its country switch stored, in the current language: "qa_en"
        // becomes "qa_ar" for "ar", and Kuwait's bare "en" becomes "ar". A missing "country"
        // counts as code_usa here.
        if (strLocale.equals("en") && pref_locale.getString("country",
                getResources().getString(R.string.code_usa)).equals(getResources().getString(R.string.code_usa))) {
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
        } else if (strLocale.equals("ar") && pref_locale.getString("country",
                getResources().getString(R.string.code_usa)).equals(getResources().getString(R.string.code_usa))) {
            editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_ar));
        } else {
            // If "locale_lang" was never written, the English USA service code is the starting
            // value before its language suffix is replaced.
            String code = pref_locale.getString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
            editor.putString("locale_lang", code.substring(0, code.lastIndexOf('_') + 1) + strLocale);
        }
        // commit writes synchronously, so the rebuilt service code is stored before the fragments
        // below start reading preferences.
        editor.commit();

        editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
        // Here a missing "country" counts as code_kwt, not code_usa as in the block above. Both
        // resolve to the main domain. A stored country matching none of these codes and not Qatar
        // leaves "domain" unchanged.
        if (pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_kwt)) ||
                pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_uae)) ||
                pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_sar)) ||
                pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_bh)) ||
                pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_omr)) ||
                pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_usa))) {
            editor.putString("domain", globalClass.domain);
        } else if (pref_locale.getString("country", getResources().getString(R.string.code_kwt)).equals(getResources().getString(R.string.code_qa))) {				//Qatar
            // Qatar is the only country in this block with its own domain.
            editor.putString("domain", globalClass.domain_qa);
        }
        editor.commit();

        // setCountry reads the same value again just below.
        strCountry = pref_locale.getString("country", getResources().getString(R.string.code_usa));

        // The toolbar flag always starts as the international image; relFlag, which holds it, was
        // hidden above.
        imgFlag.setImageResource(R.drawable.flag_international);

        // Launch extras with both "id" and "type" are handed to pushnavigation, which starts
        // another activity while this one finishes its setup. The CL/C case relaunches this
        // activity with "id" but no "type", so that relaunch does not enter this branch again.
        if (getIntent().hasExtra("id") && getIntent().hasExtra("type")) {
            // The shared from_push flag is set before pushnavigation starts any activity, so the
            // started screen can see it.
            appController.from_push = true;
            pushnavigation(getIntent().getStringExtra("type"), getIntent().getStringExtra("id"),
                    getIntent().getStringExtra("title"));
        }

        // Loads the country flags before the first fragment is shown.
        setCountry();
        // An "activity" extra, such as the "push" one from pushnavigation's CL/C case, opens the
        // celebrity tab with the intent's "id" as the celebrity id. Any other launch opens home.
        if (getIntent().hasExtra("activity")) {
            strCelebId = getIntent().getStringExtra("id");
            showFragment(1);
        } else {
            showFragment(0);
        }
    }

    /**
     * Maps a push type code to a destination: "P" opens product details, "CL"/"C" reopens this
     * activity on the celebrity tab, and "T" opens a TV product list. "E" opens a web page with
     * link as its address, while "B" and "CAT" open the same category product list. Any other code
     * starts nothing. link carries the id or URL each destination expects.
     */
    public void pushnavigation(String type, String link, String title) {
        if (type.equals("P")) {
            Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, ProductDetailsActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("id", link);
            // Product details opened from a push always get fashion_id "0".
            intent.putExtra("fashion_id", "0");
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (type.equals("CL") || type.equals("C")) {
            // Starting this activity again lets onCreate take its "activity" branch and pass link
            // as the celebrity id.
            Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.putExtra("activity", "push");
            intent.putExtra("id", link);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (type.equals("T")) {
            Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, FragmentsHandlerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head", title);
            intent.putExtra("type", "product");
            intent.putExtra("urltype", "tv");
            intent.putExtra("keyword", "");
            intent.putExtra("image", "");
            // The target reads the id under "Id" with a capital I, unlike the "id" used by the
            // other destinations.
            intent.putExtra("Id", link);
            intent.putExtra("name", "");
            startActivity(intent);
        } else if (type.equals("E")) {
            Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, WebPageActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head", title);
            intent.putExtra("link", link);
            startActivity(intent);
        } else if (type.equals("B")) {
            // "B" and "CAT" put identical extras, so both open the same category listing for link.
            Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, FragmentsHandlerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head", title);
            intent.putExtra("type", "product");
            intent.putExtra("urltype", "category_id");
            intent.putExtra("keyword", "");
            intent.putExtra("image", "");
            intent.putExtra("Id", link);
            startActivity(intent);
        } else if (type.equals("CAT")) {
            Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, FragmentsHandlerActivity.class);
            intent.putExtra("activity", "push");
            intent.putExtra("head", title);
            intent.putExtra("type", "product");
            intent.putExtra("urltype", "category_id");
            intent.putExtra("keyword", "");
            intent.putExtra("image", "");
            intent.putExtra("Id", link);
            startActivity(intent);
        }
    }

    /**
     * Country flags come from the "domain" file and default to true when absent; the country code
     * defaults to code_usa.
     */
    private void setCountry() {
        showKSAFlag = prefs.getBoolean("ksa_enabled", true);
        showOmanFlag = prefs.getBoolean("oman_enabled", true);
        showInternationalFlag = prefs.getBoolean("international_enabled", true);
        strCountry = pref_locale.getString("country", getResources().getString(R.string.code_usa));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors here are printed and swallowed so a failure in event logging or badge counting
        // does not stop the resume.
        try {
            // Paired with deactivateApp in onPause to mark the app as active for the app events
            // logger.
            AppEventsLogger.activateApp(this);
            // Refreshes the cart badge on each return, since other screens may have changed the
            // cart.
            updateBadgeToCart();
            // The flag is still true only if the login prompt was closed without either button,
            // since both buttons clear it. The retry then opens chat if the user has since logged
            // in, or shows the prompt again.
            if (isChatClicked) {
                navigateToChat();
                // Clearing after the call overrides the true that navigateToChat sets when it
                // shows the prompt again, so a prompt dismissed from this retry does not trigger
                // another one.
                isChatClicked = false;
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

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        showFragment(position);
    }

    /**
     * Positions without a case, such as 3, 9, 15 or anything above 36, reach default and do
     * nothing. Any exception while switching screens is printed and swallowed, leaving the current
     * screen in place.
     */
    public void showFragment(int position) {
        try {
            Bundle bundle;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A new empty Bundle each call, so arguments from an earlier selection never carry
            // over.
            bundle = new Bundle();
            switch (position) {
                case 0:
                    // cuurnt_fragment must be set before invalidateOptionsMenu so the rebuilt menu
                    // hides the right item.
                    appController.cuurnt_fragment = "home";        //For managing optionsmenu - HomeTabFragment
                    invalidateOptionsMenu();
                    // The new instance replaces homeTabFragment, so onBackPressed always works
                    // with the home tab currently shown.
                    homeTabFragment = new HomeTabFragment();
                    homeTabFragment.setArguments(bundle);        //arguments must be called before adding fragment
                    fragmentTransaction.replace(R.id.container, homeTabFragment);
                    fragmentTransaction.commit();
                    // onCreate has already shown the logo, so home as the first screen skips the
                    // header reset. Every later selection restores the logo.
                    if (boolFirstTime) {
                        txtHead.setText(getResources().getString(R.string.menu_home));
                        txtHead.setTypeface(typeSemibold);
                        imgLogo.setVisibility(View.VISIBLE);
                        txtHead.setVisibility(View.GONE);
                    }
                    boolFirstTime = true;
                    break;
                case 1:
                    // "celeb" hides the celebrity item and shows home and categories in the
                    // rebuilt menu.
                    appController.cuurnt_fragment = "celeb";        //For managing optionsmenu
                    invalidateOptionsMenu();
                    CelebrityTabFragment celebrityPageFragment = new CelebrityTabFragment();
                    // On the first showing after a launch with an "activity" extra, the id is
                    // passed and isClassNavigated is set. Later visits, from the drawer or the
                    // toolbar, get an empty bundle.
                    if (getIntent().hasExtra("activity") && !isClassNavigated) {
                        bundle.putString("celeb_id", strCelebId);        //Pass the celebrity id only once, when opened with an "activity" extra
                        isClassNavigated = true;
                    }
                    celebrityPageFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, celebrityPageFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_celeb));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    boolFirstTime = true;
                    break;
                case 2:
                    // "invalid" matches no case in onCreateOptionsMenu, so home, celebrity and
                    // categories all stay visible.
                    appController.cuurnt_fragment = "invalid";        //For managing optionsmenu
                    invalidateOptionsMenu();
                    BrandsFragment brandFragment = new BrandsFragment();
                    // BrandsFragment always receives urltype "none" and the fixed main category id
                    // "6".
                    bundle.putString("urltype", "none");
                    bundle.putString("strMainCatId", "6");
                    brandFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, brandFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_brands));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                // Product sections open ProductListingActivity with a fixed category id. They
                // leave cuurnt_fragment and the container fragment as they were and only retitle
                // the header.
                case 4:
                    showSubcatProductsFragment("115", getResources().getString(R.string.menu_face));
                    break;
                case 5:
                    showSubcatProductsFragment("124", getResources().getString(R.string.menu_eyes));
                    break;
                case 6:
                    showSubcatProductsFragment("131", getResources().getString(R.string.menu_lips));
                    break;
                case 7:
                    // showWithoutSubcategory sends category "none" and no "from" extra;
                    // showSubcatProductsFragment sends category "category" and from "list".
                    showWithoutSubcategory("136", getResources().getString(R.string.menu_nails));
                    break;
                case 8:
                    showWithoutSubcategory("139", getResources().getString(R.string.menu_tool_access));
                    break;
                case 10:
                    showSubcatProductsFragment("33", getResources().getString(R.string.menu_face));
                    break;
                case 11:
                    showSubcatProductsFragment("31", getResources().getString(R.string.menu_eyes));
                    break;
                case 12:
                    showSubcatProductsFragment("8", getResources().getString(R.string.menu_lips));
                    break;
                case 13:
                    showSubcatProductsFragment("9", getResources().getString(R.string.menu_body));
                    break;
                case 14:
                    showWithoutSubcategory("91", getResources().getString(R.string.menu_tool_access));
                    break;
                case 16:
                    showWithoutSubcategory("63", getResources().getString(R.string.menu_men));
                    break;
                case 17:
                    showWithoutSubcategory("65", getResources().getString(R.string.menu_women));
                    break;
                case 18:
                    showWithoutSubcategory("140", getResources().getString(R.string.menu_kids));
                    break;
                case 19:
                    showWithoutSubcategory("64", getResources().getString(R.string.menu_unisex));
                    break;
                case 20:
                    showWithoutSubcategory("186", getResources().getString(R.string.menu_deodrant));
                    break;
                case 21:
                    // "cat" hides the categories item in the rebuilt menu.
                    appController.cuurnt_fragment = "cat";
                    invalidateOptionsMenu();
                    CategoryFragment categoryFragment = new CategoryFragment();
                    categoryFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, categoryFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_categories));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 22:
                    appController.cuurnt_fragment = "invalid";
                    invalidateOptionsMenu();
                    ContactUsFragment contactUsFragment = new ContactUsFragment();
                    contactUsFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, contactUsFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_contact));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 23:
                    appController.cuurnt_fragment = "invalid";
                    invalidateOptionsMenu();
                    FaqFragment faqFragment = new FaqFragment();
                    faqFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, faqFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_faq));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 24:
                    appController.cuurnt_fragment = "invalid";
                    invalidateOptionsMenu();
                    // The wishlist fragment gets no arguments, unlike most other cases.
                    WishlistFragment wishlistFragment = new WishlistFragment();
                    fragmentTransaction.replace(R.id.container, wishlistFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_wishlist));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 25:
                    appController.cuurnt_fragment = "invalid";
                    invalidateOptionsMenu();
                    AccountFragment accountFragment = new AccountFragment();
                    // "from" = "leftmenu" tells AccountFragment it was opened from the drawer.
                    bundle.putString("from", "leftmenu");
                    accountFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, accountFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_myaccount));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 26:
                    // Only shows a confirmation dialog; the language changes when the user
                    // confirms.
                    changeLanguage();
                    break;
                case 27:
                    showWithoutSubcategory("366", getResources().getString(R.string.menu_eyelashes));
                    break;
                case 28:
                    showWithoutSubcategory("367", getResources().getString(R.string.menu_eyelenses));
                    break;
                case 29:
                    showWithoutSubcategory("368", getResources().getString(R.string.menu_brushes));
                    break;
                case 30:
                    showWithoutSubcategory("372", getResources().getString(R.string.menu_sunglass));
                    break;
                case 31:
                    showWithoutSubcategory("369", getResources().getString(R.string.menu_others));
                    break;
                case 32:
                    // "tv" leaves all three section items visible, like the default branch.
                    appController.cuurnt_fragment = "tv";
                    invalidateOptionsMenu();
                    BoutiqaatTVPage1Fragment boutiqaatTVPage1Fragment = new BoutiqaatTVPage1Fragment();
                    boutiqaatTVPage1Fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, boutiqaatTVPage1Fragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_fashion_tv));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 33:
                    appController.cuurnt_fragment = "invalid";
                    invalidateOptionsMenu();
                    CountryFragment countryFragment = new CountryFragment();
                    countryFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, countryFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_country));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 34:
                    // Profile opens as a separate activity; header, menu and container stay
                    // unchanged.
                    intent = new Intent(NavigationDrawerActivityHamBurger.this, ProfileActivity.class);
                    startActivity(intent);
                    break;
                case 35:
                    appController.cuurnt_fragment = "invalid";
                    invalidateOptionsMenu();
                    DeliverToFragment deliverToFragment = new DeliverToFragment();
                    fragmentTransaction.replace(R.id.container, deliverToFragment);
                    fragmentTransaction.commit();
                    txtHead.setText(getResources().getString(R.string.menu_deliver));
                    txtHead.setTypeface(typeSemibold);
                    imgLogo.setVisibility(View.GONE);
                    txtHead.setVisibility(View.VISIBLE);
                    break;
                case 36:
                    // Shares the login check and prompt with the onResume retry.
                    navigateToChat();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigateToChat()
    {
        // Reads the login flag fresh on each call from "login_detail", treating a missing value as
        // logged out.
        boolLoginStatus = pref_login.getBoolean("logged_status", false);
        if (boolLoginStatus) {
            startActivity(new Intent(NavigationDrawerActivityHamBurger.this, ChatActivity.class));
        } else {
            // Set before the dialog shows; each button clears it, but closing the dialog by back
            // or an outside tap (setCancelable(true)) leaves it for onResume to retry.
            isChatClicked = true;
            alertDialogBuilder = new AlertDialog.Builder(NavigationDrawerActivityHamBurger.this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.chat_alert)).setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.btnlogin), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Opens login without passing on the chat request; the flag is cleared
                            // right after.
                            intent = new Intent(NavigationDrawerActivityHamBurger.this, LoginActivity.class);
                            startActivity(intent);
                            isChatClicked = false;
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    isChatClicked = false;
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // The message view and buttons are looked up after show(), because the dialog builds
            // its views when shown.
            TextView myMsg = (TextView) alertDialog.findViewById(android.R.id.message);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
            myMsg.setTypeface(typeRegular);
        }
    }

    /**
     * Toggles between the two languages: a stored "en" becomes "ar", and anything else becomes
     * "en", including a missing value, which this read turns into "". The setCancelable(false)
     * makes only the two buttons close the dialog.
     */
    public void changeLanguage() {
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "");
        alert = new AlertDialog.Builder(NavigationDrawerActivityHamBurger.this);
        alert.setMessage(getResources().getString(R.string.language_alert)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes_en), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Resets the section to home, so the menu and the relaunch both start from
                        // home.
                        appController.cuurnt_fragment = "home";
                        invalidateOptionsMenu();
                        if (strLocale.equals("en")) {
                            locale = new Locale("ar");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                            // commit writes synchronously, so the new language is stored before
                            // System.exit ends the process below.
                            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
                            editor.putString("lang", "ar");
                            editor.commit();
                            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // CLEAR_TASK with NEW_TASK removes every activity of the current task,
                            // so the relaunched activity starts alone and its onCreate reads the
                            // new language.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            // Ending the process drops in-memory state such as the application
                            // object's fields and the default locale, so the fresh start reads
                            // only the saved preferences.
                            System.exit(0);
                        } else {
                            locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
                            editor.putString("lang", "en");
                            editor.commit();
                            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            System.exit(0);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.no_en), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        TextView myMsg = (TextView) alertDialog.findViewById(android.R.id.message);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
        // The message uses typerrev here, while navigateToChat uses typeRegular for the same view.
        myMsg.setTypeface(typerrev);
    }

    /**
     * Switches the stored country and restarts like changeLanguage. The cart table is emptied
     * first, then "country", "lang", "locale_lang" and "domain" are written, and an unrecognised
     * code falls to the USA branch. In every branch but Kuwait, "locale_lang" is written only when
     * the language is "en" or "ar", so any other language keeps the old value.
     */
    private void changeCountry(String strNewCountry) {
        helper = new Helper(NavigationDrawerActivityHamBurger.this);
        helper.open();
        // The helper must be opened before deleteAll and closed after it; this runs before any
        // preference write.
        helper.deleteAll(globalClass.cartTable);
        helper.close();
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        strCountry = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        if (strNewCountry.equals(getResources().getString(R.string.code_kwt))) {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_kwt));
            editor.putString("lang", strLocale);
            // Kuwait stores the bare language code as its service code, the form onCreate's
            // locale_lang rebuild turns from "en" into "ar".
            editor.putString("locale_lang", strLocale);
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            editor.putString("domain", globalClass.domain);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else if (strNewCountry.equals(getResources().getString(R.string.code_qa))) {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_qa));
            editor.putString("lang", strLocale);
            if (strLocale.equals("en")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_qa_en));
            } else if (strLocale.equals("ar")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_qa_ar));
            }
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            // Qatar is the only country given domain_qa; every other branch writes the main
            // domain.
            editor.putString("domain", globalClass.domain_qa);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else if (strNewCountry.equals(getResources().getString(R.string.code_uae))) {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_uae));
            editor.putString("lang", strLocale);
            if (strLocale.equals("en")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_uae_en));
            } else if (strLocale.equals("ar")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_uae_ar));
            }
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            editor.putString("domain", globalClass.domain);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else if (strNewCountry.equals(getResources().getString(R.string.code_bh))) {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_bh));
            editor.putString("lang", strLocale);
            if (strLocale.equals("en")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_bh_en));
            } else if (strLocale.equals("ar")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_bh_ar));
            }
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            editor.putString("domain", globalClass.domain);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else if (strNewCountry.equals(getResources().getString(R.string.code_sar))) {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_sar));
            editor.putString("lang", strLocale);
            if (strLocale.equals("en")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_sar_en));
            } else if (strLocale.equals("ar")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_sar_ar));
            }
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            editor.putString("domain", globalClass.domain);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else if (strNewCountry.equals(getResources().getString(R.string.code_omr))) {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_omr));
            editor.putString("lang", strLocale);
            if (strLocale.equals("en")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_omr_en));
            } else if (strLocale.equals("ar")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_omr_ar));
            }
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            editor.putString("domain", globalClass.domain);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else {
            editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
            editor.putString("country", getResources().getString(R.string.code_usa));
            editor.putString("lang", strLocale);
            if (strLocale.equals("en")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_en));
            } else if (strLocale.equals("ar")) {
                editor.putString("locale_lang", getResources().getString(R.string.ws_code_usa_ar));
            }
            editor.commit();
            editor = getSharedPreferences("domain", MODE_PRIVATE).edit();
            editor.putString("domain", globalClass.domain);
            editor.commit();
            intent = new Intent(NavigationDrawerActivityHamBurger.this, NavigationDrawerActivityHamBurger.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        }
    }

    /**
     * Opens the product list in a separate activity and still retitles this screen's header, which
     * keeps that title until another selection changes it.
     */
    private void showSubcatProductsFragment(String strId, String strHead)
    {
        Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, ProductListingActivity.class);
        intent.putExtra("classtype", "leftmenu");
        intent.putExtra("urltype", "category_id");
        intent.putExtra("category", "category");
        intent.putExtra("Id", strId);
        intent.putExtra("keyword", "");
        intent.putExtra("image", "");
        intent.putExtra("from", "list");
        startActivity(intent);
        txtHead.setText(strHead);
        txtHead.setTypeface(typeSemibold);
        imgLogo.setVisibility(View.GONE);
        txtHead.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showSubcatProductsFragment except category is "none" and no "from" extra is sent.
     */
    private void showWithoutSubcategory(String strId, String strHead) {
        Intent intent = new Intent(NavigationDrawerActivityHamBurger.this, ProductListingActivity.class);
        intent.putExtra("classtype", "leftmenu");
        intent.putExtra("urltype", "category_id");
        intent.putExtra("category", "none");
        intent.putExtra("Id", strId);
        intent.putExtra("keyword", "");
        intent.putExtra("image", "");
        startActivity(intent);
        txtHead.setText(strHead);
        txtHead.setTypeface(typeSemibold);
        imgLogo.setVisibility(View.GONE);
        txtHead.setVisibility(View.VISIBLE);
    }

    /**
     * With showlogo true the logo replaces the title and strHead is not applied; with false the
     * title shows strHead.
     */
    public void setHeaderText(String strHead, Boolean showlogo) {
        if (showlogo) {
            imgLogo.setVisibility(View.VISIBLE);
            txtHead.setVisibility(View.GONE);
        } else {
            imgLogo.setVisibility(View.GONE);
            txtHead.setVisibility(View.VISIBLE);
            txtHead.setText(strHead);
        }
    }

    public void updateBadgeToCart() {
        try {
            // Global counts the rows of the cart table. badgeCount must be set before
            // invalidateOptionsMenu, because the menu rebuild draws the badge from it.
            badgeCount = globalClass.updateBadgeToCart1(this, globalClass.cartTable);
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBadgeToWishlist() {
    }

    @Override
    public void onBackPressed() {
        // A back press that hides the home search view still goes on to the exit check below and
        // counts as the first press.
        if(homeTabFragment != null)
        {
            if(homeTabFragment.isSearchVisible) {
                homeTabFragment.hideSearchView();
            }
        }

        // Exits only if the previous press was under 2000 ms ago. Pressing at t=10000 shows the
        // toast and stores 10000; a press at 11500 exits (12000 > 11500), while one at 12500 shows
        // the toast again.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else
            globalClass.showCustomToast(this, getResources().getString(R.string.close_app));
        // Stored on every press, so each toast starts a new 2000 ms window.
        back_pressed = System.currentTimeMillis();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated rebuilds from invalidateOptionsMenu from stacking
        // duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        View countView = menu.findItem(R.id.menu_cart).getActionView();
        // The badge view is looked up again on each rebuild, since inflation creates new views.
        txtNotification = (TextView) countView.findViewById(R.id.txtNotification);
        updateNotificationCount(badgeCount);
        menu.findItem(R.id.menu_cart).setVisible(true);

        // The item for the current section is hidden and the other two shown; "tv" and unmatched
        // values such as "invalid" show all three.
        if (appController.cuurnt_fragment.equals("home")) {
            menu.findItem(R.id.menu_home).setVisible(false);
            menu.findItem(R.id.menu_celeb).setVisible(true);
            menu.findItem(R.id.menu_categories).setVisible(true);
        } else if (appController.cuurnt_fragment.equals("celeb")) {
            menu.findItem(R.id.menu_celeb).setVisible(false);
            menu.findItem(R.id.menu_home).setVisible(true);
            menu.findItem(R.id.menu_categories).setVisible(true);
        } else if (appController.cuurnt_fragment.equals("tv")) {
            menu.findItem(R.id.menu_celeb).setVisible(true);
            menu.findItem(R.id.menu_home).setVisible(true);
            menu.findItem(R.id.menu_categories).setVisible(true);
        } else if (appController.cuurnt_fragment.equals("cat")) {
            menu.findItem(R.id.menu_celeb).setVisible(true);
            menu.findItem(R.id.menu_home).setVisible(true);
            menu.findItem(R.id.menu_categories).setVisible(false);
        } else {
            menu.findItem(R.id.menu_celeb).setVisible(true);
            menu.findItem(R.id.menu_home).setVisible(true);
            menu.findItem(R.id.menu_categories).setVisible(true);
        }
        // A custom action view takes its own clicks instead of sending them to
        // onOptionsItemSelected, so the cart view needs this listener to open the cart.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(NavigationDrawerActivityHamBurger.this, FragmentsHandlerActivity.class);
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
            case R.id.menu_home:
                // showFragment sets the same cuurnt_fragment and invalidates the menu itself; the
                // repeat here yields the same menu.
                showFragment(0);
                appController.cuurnt_fragment = "home";
                invalidateOptionsMenu();
                return true;
            case R.id.menu_celeb:
                showFragment(1);
                appController.cuurnt_fragment = "celeb";
                invalidateOptionsMenu();
                return true;
            case R.id.menu_categories:
                showFragment(21);
                appController.cuurnt_fragment = "cat";
                invalidateOptionsMenu();
                return true;
            case R.id.menu_cart:
                intent = new Intent(NavigationDrawerActivityHamBurger.this, FragmentsHandlerActivity.class);
                intent.putExtra("head", getResources().getString(R.string.my_cart));
                intent.putExtra("type", "cart");
                startActivity(intent);
                return true;
            // The toolbar's home button finishes this activity instead of opening the drawer.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posting through runOnUiThread lets any thread update the badge. A count of 0 makes the badge
     * INVISIBLE, which keeps its space; 3 shows "3". Before the menu exists the call does nothing,
     * and the next menu build draws badgeCount instead.
     */
    public void updateNotificationCount(final int new_Count) {
        if (txtNotification == null) return;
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
        // Asks the runtime for garbage collection on destroy, except on devices whose model string
        // is "A0001".
        if (!android.os.Build.MODEL.equals("A0001"))
            Runtime.getRuntime().gc();
    }
}
