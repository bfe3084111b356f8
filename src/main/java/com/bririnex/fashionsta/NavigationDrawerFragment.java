/*
 * Drives a side navigation drawer whose fixed menu rows each report one integer position to the
 * host activity, which must implement NavigationDrawerCallbacks and receives it through
 * selectItem(). Taps on the four category headers do not report anything; instead they expand or
 * collapse a sub-list with a height animation and a fade. The "lang" value in the "locale"
 * preferences picks the app locale and fonts in onCreate(). Login flags in the "login_detail"
 * preferences decide which of two drawer headers is shown. The host must call setup() after the
 * fragment's view is in its layout, because that call wires the DrawerLayout, the toolbar button
 * and the toggle that later lifecycle methods rely on.
 */
package com.bririnex.fashionsta;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks,View.OnClickListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Tracks whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Set only by setup() or setDrawerLayout(). Until one of them runs it stays null, which is why
     * selectItem(), closeDrawer() and isDrawerOpen() check it first.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The view that is opened and closed inside the DrawerLayout. When the fragment's container is
     * wrapped in a ScrimInsetsFrameLayout, setup() stores that wrapper instead, so the whole
     * wrapper slides.
     */
    private View mFragmentContainerView;

    /**
     * Last position passed to selectItem(). It is written to the bundle in onSaveInstanceState()
     * and read back in onCreate().
     */
    private int mCurrentSelectedPosition;
    /**
     * True only when onCreate() received a saved bundle. It stops onCreateView() from reporting
     * position 0 again, and stops setup() from opening the drawer as an introduction.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Mirrors the string "true"/"false" stored under PREF_USER_LEARNED_DRAWER in PREFERENCES_FILE.
     * It becomes true the first time the drawer is opened.
     */
    private boolean mUserLearnedDrawer;

    private RelativeLayout relMakeup,relSkinCare,relPerfumes,relAccessories;
    private LinearLayout linHome,linCelebrity,linTV,linBrands,linCountry,linAccount,linMakeupItems;
    private LinearLayout linSkinCareItem,linPerfumesItems,linAccessItems,linShopCategory,linFAQ,linContactUs,linLanguage,linWishlist;
    private LinearLayout linMakeEyes,linMakeFace,linMakeLips,linMakeNails,linMakeTools;
    private LinearLayout linSkinEyes,linSkinFace,linSkinLips,linSkinBody,linSkinTools;
    private LinearLayout linPerfMen,linPerfWomen,linPerfKids,linPerfUnisex,linPerfDeodrant;
    private LinearLayout linAccessLashes,linAccessLenses,linAccessBrushes,linAccessGlasses,linAccessOthers;
    private LinearLayout linDeliverTo,linChat;
    /**
     * Expanded state of each of the four category sub-lists. They start false, so the first tap on
     * a header expands its list. Each tap flips the flag and sets the header's label to "-" when
     * open or "+" when shut.
     */
    private Boolean boolMakeUpItem = false;
    private Boolean boolSkinCareItem = false;
    private Boolean boolPerfumeItem = false;
    private Boolean boolAccessoryItem = false;
    private TextView txtMakePlus,txtSkinPlus,txtPerfumePlus,txtAccessoryPlus;

    /**
     * Passed to expand() as its animator argument. When one of these is null, expand() builds a
     * fresh animator sized to the list.
     */
    private ValueAnimator mAnimatorMakeup, mAnimatorPerfume, mAnimatorSkin,mAnimatorAccessories;
    private Boolean mSlideState = false,boolMenuState = false,boolMenuFirstState= false;
    Global globalClass;
    /**
     * fadeIn and fadeOut are built once in onCreateView() and shared by all four sub-lists. They
     * last 500 ms, the same as slideAnimator(), so the fade and the height change end together.
     */
    private Animation fadeIn, fadeOut, fadeInMenu, fadeOutMenu;
    /**
     * Holds the "login_detail" preferences: the "logged_status" and "logged_status_fb" flags and
     * the "username" shown in the header.
     */
    private SharedPreferences pref_login;
    boolean boolLoginstatus, boolLoginStatusFb;
    RelativeLayout relLoginDetail,relProfile;
    private TextView txtEmail, txtName, txtAds, txtHome, txtTv, txtCeleb, txtBrands, txtContactUs, txtFAQ;
    private TextView txtShopByCategories, txtAccount, txtDeliverTo, txtChat, txtLanguage;
    private RelativeLayout relheader,relheader1;
    private TextView txtLogin;
    Locale locale;
    /**
     * prefs first points at the "domain" preferences. onResume() repoints it at "login_detail" on
     * every call.
     */
    SharedPreferences prefs, pref_locale;
    /**
     * Created in onCreate() from asset paths that Global returns for the current language code.
     * The one exception is typeNormal, which always uses Global's fontDefaultEn.
     */
    Typeface typeSemibold, typerrev, typeNormal, typeRegular, typeEnglishFont;
    private String strLocale;
    TextView txtUsername, txtTerms;
    private Boolean isCountrySelFirstTime = true ;




    /**
     * Fragments are recreated by the framework through this no-argument constructor, so it must
     * stay public and take no arguments.
     */
    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stored language code, "en" when unset, becomes the default Locale and is pushed into
        // the resources configuration. Strings looked up afterwards, such as menu_welcome in
        // onResume(), then come from that language.
        super.onCreate(savedInstanceState);
        globalClass = new Global(getActivity());
        pref_login = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        prefs = getActivity().getSharedPreferences("domain", Context.MODE_PRIVATE);
        pref_locale = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(getActivity(), "DEFAULT",globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // Each typeface is loaded from assets once here and reused by every text view in
        // onCreateView() and onResume().
        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontDefaultEn);
        typerrev = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontRev(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        mUserLearnedDrawer = Boolean.valueOf(readSharedSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "false"));

        // Restores the selected position after recreation. mFromSavedInstanceState is what later
        // suppresses the default selection of position 0 and the introductory opening of the
        // drawer.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_navigation_lay, container, false);
        linHome = (LinearLayout)view.findViewById(R.id.linHome);
        linCelebrity = (LinearLayout)view.findViewById(R.id.linCelebrity);
        linTV = (LinearLayout)view.findViewById(R.id.linTv);
        linBrands = (LinearLayout)view.findViewById(R.id.linBrands);
        relMakeup = (RelativeLayout)view.findViewById(R.id.linMakeup);
        linMakeupItems = (LinearLayout)view.findViewById(R.id.linMakupItems);
        relSkinCare = (RelativeLayout)view.findViewById(R.id.linSkinCare);
        linSkinCareItem = (LinearLayout)view.findViewById(R.id.linSkinItems);
        relPerfumes = (RelativeLayout)view.findViewById(R.id.linPerfumes);
        linPerfumesItems = (LinearLayout)view.findViewById(R.id.linPerfumesItems);
        relAccessories = (RelativeLayout)view.findViewById(R.id.linAccessories);
        linAccessItems = (LinearLayout)view.findViewById(R.id.linAccessItems);
        linCountry = (LinearLayout)view.findViewById(R.id.linCountry);
        linAccount = (LinearLayout)view.findViewById(R.id.linAccount);
        linMakeFace = (LinearLayout)view.findViewById(R.id.linMakeFace);
        linMakeEyes = (LinearLayout)view.findViewById(R.id.linMakeEyes);
        linMakeLips = (LinearLayout)view.findViewById(R.id.linMakeLips);
        linMakeNails = (LinearLayout)view.findViewById(R.id.linMakeNails);
        linMakeTools = (LinearLayout)view.findViewById(R.id.linMakeTools);
        linDeliverTo = (LinearLayout)view.findViewById(R.id.linDeliverTo);
        linChat = (LinearLayout)view.findViewById(R.id.linChat);
        linSkinFace = (LinearLayout)view.findViewById(R.id.linSkinFace);
        linSkinEyes = (LinearLayout)view.findViewById(R.id.linSkinEyes);
        linSkinLips = (LinearLayout)view.findViewById(R.id.linSkinLips);
        linSkinBody = (LinearLayout)view.findViewById(R.id.linSkinBody);
        linSkinTools = (LinearLayout)view.findViewById(R.id.linSkinTools);
        linPerfMen = (LinearLayout)view.findViewById(R.id.linPerfumesMen);
        linPerfWomen = (LinearLayout)view.findViewById(R.id.linPerfumesWomen);
        linPerfKids = (LinearLayout)view.findViewById(R.id.linPerfumesKids);
        linPerfUnisex = (LinearLayout)view.findViewById(R.id.linPerfumesUnisex);
        linPerfDeodrant = (LinearLayout)view.findViewById(R.id.linPerfumesDeo);
        linShopCategory = (LinearLayout)view.findViewById(R.id.linShopCategory);
        linAccessLashes = (LinearLayout)view.findViewById(R.id.linAccessLashes);
        linAccessLenses = (LinearLayout)view.findViewById(R.id.linAccessLenses);
        linAccessBrushes = (LinearLayout)view.findViewById(R.id.linAccessBrushes);
        linAccessGlasses = (LinearLayout)view.findViewById(R.id.linAccessGlasses);
        linAccessOthers = (LinearLayout)view.findViewById(R.id.linAccessOthers);
        linShopCategory = (LinearLayout)view.findViewById(R.id.linShopCategory);
        linFAQ = (LinearLayout)view.findViewById(R.id.linFAQ);
        linContactUs = (LinearLayout)view.findViewById(R.id.linContact);
        linLanguage = (LinearLayout)view.findViewById(R.id.linLanguage);
        linWishlist = (LinearLayout)view.findViewById(R.id.linWishlist);

        txtMakePlus = (TextView)view.findViewById(R.id.txtMakePlus);
        txtSkinPlus = (TextView)view.findViewById(R.id.txtSkinPlus);
        txtPerfumePlus = (TextView)view.findViewById(R.id.txtPerfumePlus);
        txtAccessoryPlus = (TextView)view.findViewById(R.id.txtAccessoryPlus);
        txtLanguage = (TextView)view.findViewById(R.id.txtlanguage);
        txtDeliverTo = (TextView)view.findViewById(R.id.txtDeliverTo);
        txtChat = (TextView)view.findViewById(R.id.txtChat);

        txtAds = (TextView)view.findViewById(R.id.txtAds);
        txtHome = (TextView)view.findViewById(R.id.txtHome);
        txtCeleb = (TextView)view.findViewById(R.id.txtCeleb);
        txtTv = (TextView)view.findViewById(R.id.txtTv);
        txtBrands = (TextView)view.findViewById(R.id.txtBrands);
        txtShopByCategories = (TextView)view.findViewById(R.id.txtShopByCategories);
        txtContactUs = (TextView)view.findViewById(R.id.txtContactUs);
        txtFAQ = (TextView)view.findViewById(R.id.txtFAQ);
        txtAccount = (TextView)view.findViewById(R.id.txtAccount);


        txtLogin = (TextView)view.findViewById(R.id.txtLogin);
        relheader1 = (RelativeLayout) view.findViewById(R.id.navigationHeader1);
        relheader = (RelativeLayout) view.findViewById(R.id.navigationHeader);
        txtName = (TextView)view.findViewById(R.id.txtLogin1);
        txtEmail = (TextView)view.findViewById(R.id.txtLogin11);




        // The e-mail line, which later shows the username, keeps the English default font whatever
        // language is selected.
        txtEmail.setTypeface(typeNormal);




        // The remaining labels use the language-specific medium or normal fonts. The language
        // label is switched to typerrev in each onResume().
        txtLogin.setTypeface(typeSemibold);
        txtName.setTypeface(typeRegular);
        txtHome.setTypeface(typeRegular);
        txtCeleb.setTypeface(typeRegular);
        txtTv.setTypeface(typeRegular);
        txtBrands.setTypeface(typeRegular);
        txtShopByCategories.setTypeface(typeRegular);
        txtContactUs.setTypeface(typeRegular);
        txtFAQ.setTypeface(typeRegular);
        txtAccount.setTypeface(typeRegular);
        txtLanguage.setTypeface(typeRegular);
        txtDeliverTo.setTypeface(typeRegular);
        txtChat.setTypeface(typeRegular);

        new LinearLayoutManager(getActivity()).setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter is given this fragment as its callback, so its selections come back through
        // onNavigationDrawerItemSelected() and then selectItem().
        final List<NavigationItem> menu = getMenu();
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(menu);
        adapter.setNavigationDrawerCallbacks(this);


        // Position 0 is reported on a first creation only, so a position restored in onCreate()
        // is kept and the activity is not sent back home.
        if (!mFromSavedInstanceState) {
            selectItem(0);
        }

        // Every row and category header shares this fragment as click listener. onClick() tells
        // them apart by view id.
        linHome.setOnClickListener(this);
        linCelebrity.setOnClickListener(this);
        linTV.setOnClickListener(this);
        linBrands.setOnClickListener(this);
        relMakeup.setOnClickListener(this);
        linMakeEyes.setOnClickListener(this);
        linMakeFace.setOnClickListener(this);
        linMakeLips.setOnClickListener(this);
        linMakeNails.setOnClickListener(this);
        linMakeTools.setOnClickListener(this);
        relSkinCare.setOnClickListener(this);
        linSkinBody.setOnClickListener(this);
        linSkinEyes.setOnClickListener(this);
        linSkinFace.setOnClickListener(this);
        linSkinLips.setOnClickListener(this);
        linSkinTools.setOnClickListener(this);
        relPerfumes.setOnClickListener(this);
        linPerfMen.setOnClickListener(this);
        linPerfWomen.setOnClickListener(this);
        linPerfKids.setOnClickListener(this);
        linPerfUnisex.setOnClickListener(this);
        linPerfDeodrant.setOnClickListener(this);
        relAccessories.setOnClickListener(this);
        linAccessLashes.setOnClickListener(this);
        linAccessLenses.setOnClickListener(this);
        linAccessBrushes.setOnClickListener(this);
        linAccessGlasses.setOnClickListener(this);
        linAccessOthers.setOnClickListener(this);
        linShopCategory.setOnClickListener(this);
        linFAQ.setOnClickListener(this);
        linContactUs.setOnClickListener(this);
        linLanguage.setOnClickListener(this);
        linWishlist.setOnClickListener(this);
        linAccount.setOnClickListener(this);
        linCountry.setOnClickListener(this);
        linDeliverTo.setOnClickListener(this);
        linChat.setOnClickListener(this);

        //ANIMATION
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        // The accelerating fade-out mirrors the decelerating fade-in above. Both run from one
        // alpha extreme to the other in 500 ms.
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);


        // The signed-in header reports position 34 to the host, like any other row. The signed-out
        // header instead opens LoginActivity directly, without going through selectItem().
        relheader1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(34);

            }
        });
        relheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent profile = new Intent(getActivity(), LoginActivity.class);
                startActivity(profile);
            }
        });
        // Shows the signed-in header if either the plain or the Facebook login flag is set.
        // onResume() runs after this and repeats the same choice, replacing the literal "Welcome,"
        // with the localized menu_welcome string.
        boolLoginstatus = pref_login.getBoolean("logged_status", false);
        boolLoginStatusFb = pref_login.getBoolean("logged_status_fb", false);
        if (boolLoginstatus  || boolLoginStatusFb) {
            txtName.setText("Welcome,");

            txtEmail.setText(pref_login.getString("username", ""));
            relheader.setVisibility(View.GONE);
            relheader1.setVisibility(View.VISIBLE);


        } else {
            relheader.setVisibility(View.VISIBLE);
            relheader1.setVisibility(View.GONE);
        }
        return view;
    }
    @Override
    public void onClick(View v){

        // Only the number reaches the host, so these values form the contract with its
        // onNavigationDrawerItemSelected(). The ranges are: Makeup rows 4–8, Skin care 10–14,
        // Perfumes 16–20 and Accessories 27–31; the other rows use 0–2 and 21–26, and 32–36. For
        // example, tapping Lips under Skin care sends 12. No row here sends 3, 9 or 15.
        switch (v.getId()){

            case R.id.linCelebrity:
                selectItem(1);
                break;
            case R.id.linCountry:
                selectItem(33);
                break;
            case R.id.linBrands:
                selectItem(2);
                break;
            case R.id.linMakeFace:
                selectItem(4);
                break;
            case R.id.linHome:
                selectItem(0);
                break;
            case R.id.linTv:
                selectItem(32);
                break;
            case R.id.linShopCategory:
                selectItem(21);
                break;
            case R.id.linMakeEyes:
                selectItem(5);
                break;
            case R.id.linMakeLips:
                selectItem(6);
                break;
            case R.id.linContact:
                selectItem(22);
                break;
            case R.id.linFAQ:
                selectItem(23);
                break;
            case R.id.linMakeNails:
                selectItem(7);
                break;
            case R.id.linMakeTools:
                selectItem(8);
                break;
            case R.id.linSkinFace:
                selectItem(10);
                break;
            case R.id.linSkinEyes:
                selectItem(11);
                break;
            case R.id.linSkinLips:
                selectItem(12);
                break;
            case R.id.linSkinBody:
                selectItem(13);
                break;
            case R.id.linSkinTools:
                selectItem(14);
                break;
            case R.id.linPerfumesMen:
                selectItem(16);
                break;
            case R.id.linPerfumesWomen:
                selectItem(17);
                break;
            case R.id.linPerfumesKids:
                selectItem(18);
                break;
            case R.id.linPerfumesUnisex:
                selectItem(19);
                break;
            case R.id.linPerfumesDeo:
                selectItem(20);
                break;
            case R.id.linAccessLashes:
                selectItem(27);
                break;
            case R.id.linAccessLenses:
                selectItem(28);
                break;
            case R.id.linAccessBrushes:
                selectItem(29);
                break;
            case R.id.linAccessGlasses:
                selectItem(30);
                break;
            case R.id.linAccessOthers:
                selectItem(31);
                break;
            // The flag is flipped before the animation starts, so a second tap during the
            // animation runs the opposite action. An expand started during a collapse cancels that
            // collapse through the view's tag, so the collapse's end callback never hides the
            // list.
            case R.id.linMakeup:
                if(boolMakeUpItem){
                    boolMakeUpItem = false;
                    txtMakePlus.setText("+");
                    collapse(linMakeupItems);
                }else{
                    boolMakeUpItem = true;
                    txtMakePlus.setText("-");
                    expand(linMakeupItems,mAnimatorMakeup);
                }
                break;
            case R.id.linSkinCare:
                if(boolSkinCareItem){
                    boolSkinCareItem = false;
                    txtSkinPlus.setText("+");
                    collapse(linSkinCareItem);
                }else{
                    boolSkinCareItem = true;
                    txtSkinPlus.setText("-");
                    expand(linSkinCareItem,mAnimatorSkin);
                }
                break;
            case R.id.linPerfumes:
                if(boolPerfumeItem){
                    boolPerfumeItem = false;
                    txtPerfumePlus.setText("+");
                    collapse(linPerfumesItems);
                }else{
                    boolPerfumeItem = true;
                    txtPerfumePlus.setText("-");
                    expand(linPerfumesItems,mAnimatorPerfume);
                }
                break;
            case R.id.linAccessories:
                if(boolAccessoryItem){
                    boolAccessoryItem = false;
                    txtAccessoryPlus.setText("+");
                    collapse(linAccessItems);
                }else{
                    boolAccessoryItem = true;
                    txtAccessoryPlus.setText("-");
                    expand(linAccessItems,mAnimatorAccessories);
                }
                break;

            case R.id.linLanguage:
                selectItem(26);
                break;
            case R.id.linWishlist:
                selectItem(24);
                break;
            case R.id.linAccount:
                selectItem(25);
                break;
            case R.id.linDeliverTo:
                selectItem(35);
                break;
            case R.id.linChat:
                selectItem(36);
                break;


            // Every registered view id has its own case above, so this branch does nothing.
            default:
                break;
        }
    }
    /**
     * Runs when a category header is tapped while its list is shut. The list is made visible first
     * so it can be measured and faded in. A new height animator is built whenever the animator
     * passed in is null. The UNSPECIFIED spec measures the list at its natural height, so a list
     * whose rows measure 240 px grows from 0 to 240 px over 500 ms. A collapse still running on
     * the list is cancelled first, so its end does not hide the list again.
     */
    private void expand(final LinearLayout v,ValueAnimator mAnimator){
        // collapse() leaves its animator in the tag and expand() never clears it. Cancelling an
        // animator that has already finished has no effect.
        if (v.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) v.getTag()).cancel();
        }
        v.setVisibility(View.VISIBLE);
        v.startAnimation(fadeIn);
        if (mAnimator == null) {
            // Grow from zero back to the content's natural height
            int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED in both directions ignores the current layout height,
            // which collapse() leaves at 0. This gives the full content height to grow back to.
            v.measure(wrapContentMeasureSpec, wrapContentMeasureSpec);
            mAnimator = slideAnimator(0, v.getMeasuredHeight(), v);
        }
        mAnimator.start();
    }
    /**
     * Shrinks a list from whatever height it has right now down to 0, with a 500 ms fade-out
     * alongside. It starts from getHeight(), so a collapse that begins part-way through an expand
     * shrinks from that partial height. The list is left with a height of 0, so expand() has to
     * measure it again to get its size back. The animator is kept in the list's tag, where
     * expand() finds it.
     */
    public void collapse(final LinearLayout v) {
        // The fade-out starts together with the height animator, and both last 500 ms.
        v.startAnimation(fadeOut);
        // If the list has never been laid out, getHeight() is 0. The animator then runs from 0 to
        // 0, and the end listener still marks the list GONE.
        ValueAnimator mAnimator = slideAnimator(v.getHeight(), 0,v);
        // The tag is how a later expand() on the same list finds this animator and cancels it.
        v.setTag(mAnimator);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }
    /**
     * Builds an int animator that writes each frame's value into the list's layout height. With
     * ValueAnimator's default accelerate-decelerate timing, a 0-to-240 run is near 120 px at 250
     * ms. Each caller starts the returned animator itself.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout linContai) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = linContai.getLayoutParams();
                // Changing the height field alone does not relayout. Passing the params back
                // through setLayoutParams() asks the view to lay out again at the new height.
                layoutParams.height = value;
                linContai.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the login flags every time the fragment resumes. The toolbar button also calls
        // this method before toggling the drawer, so a login finished in LoginActivity is shown
        // the next time the drawer opens.
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        boolLoginstatus = prefs.getBoolean("logged_status", false);
        boolLoginStatusFb = pref_login.getBoolean("logged_status_fb",false);
        if (boolLoginstatus || boolLoginStatusFb) {
            // When signed in, the login label shows the stored username; when signed out, it shows
            // the localized menu_signin string.
            txtLogin.setText(pref_login.getString("username",""));
            relheader1.setVisibility(View.VISIBLE);
            relheader.setVisibility(View.GONE);
            txtName.setText(getResources().getString(R.string.menu_welcome));
            txtEmail.setText(pref_login.getString("username", ""));


        } else {
            relheader1.setVisibility(View.GONE);
            relheader.setVisibility(View.VISIBLE);
            txtLogin.setText(getResources().getString(R.string.menu_signin));
        }
        // The language row switches to typerrev on every resume, replacing the regular font set in
        // onCreateView().
        txtLanguage.setTypeface(typerrev);



    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach() runs before onCreate() and onCreateView(), so the host is already known
            // when onCreateView() reports position 0. A host that does not implement
            // NavigationDrawerCallbacks makes attach fail with ClassCastException.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle) {
        mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    /**
     * fragmentId is a view id looked up in the host activity's layout, so the fragment must
     * already be placed there. Steps run in this order: find the drawer view, build the toggle,
     * take over the toolbar button, possibly open the drawer as an introduction, sync the toggle
     * after layout, register the toggle as drawer listener, and close again unless this is the
     * introduction.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        if (mFragmentContainerView.getParent() instanceof ScrimInsetsFrameLayout) {
            mFragmentContainerView = (View) mFragmentContainerView.getParent();
        }
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primary_color));

        // The toggle's callbacks can fire after the fragment is detached, when getActivity() would
        // be null. The isAdded() checks return early in that case.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The first opening records that the drawer has been learned. From then on,
                // setup() closes the drawer instead of opening it as an introduction.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveSharedSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "true");
                }
                getActivity().invalidateOptionsMenu();
            }
        };

        // This listener replaces the toggle's own handling of the toolbar button. It refreshes the
        // header through onResume(), then opens or closes the drawer on the right for the "ar"
        // language code and on the left for any other.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onResume();
                // Arabic layouts open the drawer from the right side
                if(pref_locale.getString("lang","en").equals("ar")){
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }else{
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }


            }
        });

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // The drawer opens as an introduction only on a fresh start while the learned flag is
            // still false.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        // The drawer opened above for the introduction stays open.
        if (mUserLearnedDrawer || mFromSavedInstanceState) {
            closeDrawer();
        }
    }

    /**
     * Unlike closeDrawer(), this has no null check, so it may only be called after setup().
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }



    /**
     * Builds three entries with fixed labels and the same icon. Their only use is the adapter
     * created in onCreateView().
     */
    public List<NavigationItem> getMenu() {
        List<NavigationItem> result = new ArrayList<>();

        result.add(new NavigationItem("item 1", getResources().getDrawable(R.drawable.ic_menu_check)));
        result.add(new NavigationItem("item 2", getResources().getDrawable(R.drawable.ic_menu_check)));
        result.add(new NavigationItem("item 3", getResources().getDrawable(R.drawable.ic_menu_check)));

        return result;
    }

    /**
     * Records the position, closes the drawer once it exists, then reports the position to the
     * host. Between onDetach() and the next onAttach(), mCallbacks is null and the host is not
     * told.
     */
    void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
        }
    }

    /**
     * Reports false before setup() has provided a DrawerLayout, instead of failing.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is created only by setup(), so a configuration change must not arrive before
        // setup() has run.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate(), where its presence also sets mFromSavedInstanceState.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * This is the route the drawer adapter's selections take, so adapter taps and row taps both
     * end in selectItem().
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        selectItem(position);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Values are stored as strings, and readers convert them with Boolean.valueOf. Anything other
     * than "true", ignoring case, therefore reads as false. apply() writes to disk in the
     * background and returns at once.
     */
    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName, settingValue);
        editor.apply();
    }

    /**
     * Returns defaultValue when the setting has never been saved, as on a first launch.
     */
    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPref.getString(settingName, defaultValue);
    }
    /**
     * The same preferences file name is used by both helpers above, apart from the login, domain
     * and locale preferences.
     */
    private static final String PREFERENCES_FILE = "my_app_settings";

    @Override
    public void onStop() {
        super.onStop();

    }
}
