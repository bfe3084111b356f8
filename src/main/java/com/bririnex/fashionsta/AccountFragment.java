/*
 * Shows the account screen: a user name row, links to order history, shipping addresses, about,
 * contact, sharing and rating, plus a logout button. onCreate reads the saved user id and language
 * from the "login_detail" and "locale" preferences, applies that language to the app resources,
 * loads typefaces and reports the screen to analytics. onCreateView then inflates the layout,
 * binds the widgets in init, applies fonts and wires click handlers, in that order, because the
 * later two use the views init looks up. The three login flags are shared state: init and onResume
 * read them from preferences, the click handlers branch on them, and each logout path clears the
 * preferences and reads them again.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.helper.ViewOnClickListner;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zopim.android.sdk.widget.ChatWidgetService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Locale;

/**
 * Hosted by an activity whose application object must be a GoogleAnalyticsApp, because onCreate
 * casts it to fetch the tracker.
 */
public class AccountFragment extends Fragment {

    private CircleImageView imgUserProfile;
    /**
     * Rows bound in init; each gets a click handler in onClickListner and the semibold typeface in
     * setFonts.
     */
    private TextView txtOrderHistory,txtUserName,txtShippingAddress,
            txtAboutus,txtContactUs,txtShareApp,txtRateIt;
    private Button btnLogout;
    private Activity mActivity;
    private Global globalClass;
    private File cacheDir;
    private Helper helper;

    private Typeface typeSemibold,typeNormal;
    private Configuration config;
    /**
     * prefs points at the "login_detail" file and is reassigned whenever the flags are reread;
     * pref_locale holds the saved "lang" and "country" values.
     */
    private SharedPreferences spref, prefs, pref_locale;
    private Locale locale;
    /**
     * strUserId defaults to "" so that setUpMixPanel skips identify when no id has been saved.
     */
    private String strLocale,strUserId = "",strCountryLocale = "";
    /**
     * Mirrors the preference keys logged_status, logged_status_fb and logged_status_gp, and all
     * three start false until init or onResume reads them.
     */
    private boolean boolLoginStatus = false,boolFBLoginStatus = false,boolGPLoginStatus = false;

    /**
     * Used both as the analytics screen name and as the Mixpanel event name tracked in
     * setUpMixPanel.
     */
    private static final String SCREEN_NAME = "Account Screen";
    private Tracker mTracker;
    private MixpanelAPI mMixpanel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised here, before the logout path can call LoginManager.
        FacebookSdk.sdkInitialize(getActivity());
        mActivity = getActivity();
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        strUserId = prefs.getString("id", "");
        pref_locale = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");

        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));

        globalClass = new Global(getActivity());
        // Throws ClassCastException if the application class is not GoogleAnalyticsApp.
        mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        setUpMixPanel(SCREEN_NAME);

        /*Set Custom Locale according to the saved language*/
        locale = new Locale(strLocale);
        // Changing the default locale and the base context configuration makes later
        // getResources().getString calls in this fragment return strings in the saved language.
        // For example, with nothing saved strLocale is "en", so English resources are used.
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        /* Set Fonts Normal Style Name According to locale */
        FontsOverride.setDefaultFont(getActivity(), "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        /* Set Fonts Medium Style Name According to locale */
        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));

        /* Set Fonts Regular Style Name According to locale */
        typeNormal = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontRev(pref_locale.getString("lang", "en")));
    }

    /**
     * The order init, setFonts, onClickListner matters, since both later calls dereference the
     * widget fields that init assigns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_fragment, container, false);
        init(rootView);
        setFonts();
        onClickListner();
        return rootView;
    }
    /**
     * Relies on init having assigned every widget and helper. The handlers read the login flags at
     * click time, so they see the values last set by init, onResume or a logout.
     */
    private void onClickListner(){

        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the primary flag is checked here, so when just one of the other two flags
                // is set, the name row still opens LoginActivity.
                if(boolLoginStatus){
                    Intent intent = new Intent(mActivity, ProfileActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        txtOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any one of the three flags counts as logged in for order history. Otherwise a
                // two-button alert is shown whose listener opens LoginActivity.
                if(boolLoginStatus || boolFBLoginStatus || boolGPLoginStatus) {
                    Intent intent = new Intent(mActivity, OrderHistory.class);
                    startActivity(intent);
                }
                else {
                    // The listener is handed to Global's alert helper, which decides when
                    // onItemClick runs.
                    ViewOnClickListner listner = new ViewOnClickListner() {
                        @Override
                        public void onItemClick() {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                        }
                    };
                    globalClass.ShowAlertWIthTwoButton(mActivity, getResources().getString(R.string.order_history_alert),
                            getResources().getString(R.string.btnlogin),
                            getResources().getString(R.string.cancel),listner);

                }
            }
        });
        txtShippingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as order history, using the same three-flag check and the alert
                // fallback.
                if(boolLoginStatus || boolFBLoginStatus || boolGPLoginStatus) {
                    Intent intent = new Intent(getActivity(),AddressBookActivity.class);
                    startActivity(intent);
                }
                else {
                    ViewOnClickListner listner = new ViewOnClickListner() {
                        @Override
                        public void onItemClick() {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                        }
                    };
                    globalClass.ShowAlertWIthTwoButton(mActivity, getResources().getString(R.string.shipping_address_alert),
                            getResources().getString(R.string.btnlogin),
                            getResources().getString(R.string.cancel),listner);
                }
            }
        });
        txtAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DeveloperActivity.class);
                startActivity(intent);
            }
        });
        txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes type "contact" and a localized heading as extras for the host activity to
                // read.
                Intent intent = new Intent(getActivity(), FragmentsHandlerActivity.class);
                intent.putExtra("type", "contact");
                intent.putExtra("head", getResources().getString(R.string.menu_contact));
                startActivity(intent);
            }
        });
        txtShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text ACTION_SEND lets the system chooser offer any app that accepts text.
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears that activity from this task when the
                // task is reset.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Checkout Fashionsta App!!!");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
                startActivity(share);
            }
        });
        txtRateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every tap, so its text and fonts are set again each
                // time and nothing persists between showings.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                dialog.setContentView(R.layout.rate_us_dialog);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
                Button btnRemind = (Button) dialog.findViewById(R.id.btnRemind);

                // Setting Text
                txtTitle.setText(getActivity().getResources().getString(R.string.rate_boutiqaat));
                txtMessage.setText(getActivity().getResources().getString(R.string.rate_boutiqaat_text));
                btnNo.setText(getActivity().getResources().getString(R.string.no_thanks));
                btnRate.setText(getActivity().getResources().getString(R.string.rate_it_now));
                btnRemind.setText(getActivity().getResources().getString(R.string.remind_me_later));

                // Setting Font
                txtTitle.setTypeface(typeSemibold);
                txtMessage.setTypeface(typeNormal);
                btnNo.setTypeface(typeSemibold);
                btnRate.setTypeface(typeSemibold);
                btnRemind.setTypeface(typeSemibold);

                // The window animation must be set before show() to apply to the opening
                // transition.
                dialog.getWindow().getAttributes().windowAnimations = R.style.animationdialog;
                dialog.show();

                // "No thanks" and "remind me later" both only dismiss the dialog; neither one
                // saves a choice, so the prompt reappears on the next tap.
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnRemind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ACTION_VIEW on the store page hands off to whichever app handles that
                        // link, then the dialog is closed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bririnex.fashionsta"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });


            }
        });

        // The branches are checked in order (primary flag, then the fb flag, then the gp flag), so
        // only the first true flag decides which logout runs. When all three are false, the tap
        // does nothing.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boolLoginStatus){

                    ViewOnClickListner listner = new ViewOnClickListner() {
                        @Override
                        public void onItemClick() {
                            // On confirmation the view is reset first, then the cart and wishlist
                            // tables are emptied between helper.open and helper.close, and the
                            // login preferences are wiped.
                            btnLogout.setVisibility(View.GONE);
                            txtUserName.setText(getResources().getString(R.string.menu_signin));
                            helper.open();
                            helper.deleteAll(globalClass.cartTable);
                            helper.deleteAll(globalClass.wishlistTable);
                            helper.close();
                            // commit() writes synchronously, so the reread just below sees the
                            // cleared file. Every getBoolean then returns its default false, which
                            // leaves all three flags false.
                            getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE).edit().clear().commit();
                            prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
                            boolLoginStatus = prefs.getBoolean("logged_status", false);
                            boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
                            boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);

                            // The chat widget is disabled only in this branch; the other two
                            // logout paths skip it.
                            ChatWidgetService.disable();

                        }
                    };
                    globalClass.ShowAlertWIthTwoButton(mActivity, getResources().getString(R.string.logout_text),
                            getResources().getString(R.string.yes),
                            getResources().getString(R.string.no),listner);

                }else if(boolFBLoginStatus){

                    ViewOnClickListner listner = new ViewOnClickListner() {
                        @Override
                        public void onItemClick() {
                            btnLogout.setVisibility(View.GONE);
                            // Signs out of the Facebook LoginManager session in addition to
                            // clearing local state. Unlike the first branch, this one does not
                            // reset the name text.
                            LoginManager.getInstance().logOut();
                            boolFBLoginStatus = false;
                            helper.open();
                            helper.deleteAll(globalClass.cartTable);
                            helper.deleteAll(globalClass.wishlistTable);
                            helper.close();
                            getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE).edit().clear().commit();
                            prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
                            boolLoginStatus = prefs.getBoolean("logged_status", false);
                            boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
                            boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);
                        }
                    };
                    globalClass.ShowAlertWIthTwoButton(mActivity, getResources().getString(R.string.logout_text),
                            getResources().getString(R.string.yes),
                            getResources().getString(R.string.no),listner);

                }else if(boolGPLoginStatus){


                    ViewOnClickListner listner = new ViewOnClickListner() {
                        @Override
                        public void onItemClick() {
                            btnLogout.setVisibility(View.GONE);
                            // Resets the flag directly, then clears local data the same way as the
                            // other branches. The reread below confirms the flag as false.
                            boolGPLoginStatus = false;
                            helper.open();
                            helper.deleteAll(globalClass.cartTable);
                            helper.deleteAll(globalClass.wishlistTable);
                            helper.close();
                            getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE).edit().clear().commit();
                            prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
                            boolLoginStatus = prefs.getBoolean("logged_status", false);
                            boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
                            boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);
                        }
                    };
                    globalClass.ShowAlertWIthTwoButton(mActivity, getResources().getString(R.string.logout_text),
                            getResources().getString(R.string.yes),
                            getResources().getString(R.string.no),listner);
                }

            }
        });

    }

    /**
     * Creates a second Global instance, replacing the one from onCreate, and the Helper used for
     * the cart and wishlist tables during logout.
     */
    private void init(View v){
        /* Initialize Global Class */
        globalClass = new Global(getActivity());
        helper = new Helper(getActivity());

        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // Reads the initial flags so the handlers have values even before onResume runs.
        boolLoginStatus = prefs.getBoolean("logged_status", false);
        boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
        boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);
        /* Initialize Widgets */
        imgUserProfile = (CircleImageView) v.findViewById(R.id.imgUserProfile);
        txtOrderHistory = (TextView) v.findViewById(R.id.txtOrderHistory);
        txtUserName = (TextView) v.findViewById(R.id.txtUserName);
        txtShippingAddress = (TextView) v.findViewById(R.id.txtShippingAddress);
        txtAboutus = (TextView) v.findViewById(R.id.txtAboutus);
        txtContactUs = (TextView) v.findViewById(R.id.txtContactUs);
        txtShareApp = (TextView) v.findViewById(R.id.txtShareApp);
        txtRateIt = (TextView) v.findViewById(R.id.txtRateIt);
        btnLogout = (Button)  v.findViewById(R.id.btnLogout);
    }

    /**
     * Must run after init; a missing view id in the layout would make any of these lines throw
     * NullPointerException.
     */
    private void setFonts(){

        txtUserName.setTypeface(typeSemibold);
        txtOrderHistory.setTypeface(typeSemibold);
        txtShippingAddress.setTypeface(typeSemibold);
        txtAboutus.setTypeface(typeSemibold);
        txtContactUs.setTypeface(typeSemibold);
        txtShareApp.setTypeface(typeSemibold);
        txtRateIt.setTypeface(typeSemibold);
        btnLogout.setTypeface(typeSemibold);

    }

    /**
     * Called once from onCreate, so each creation of the fragment records one event named after
     * the screen.
     */
    private void setUpMixPanel(String screenType) {
        mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
        // Identifies the user only when a stored id exists; otherwise the event is tracked without
        // an identity.
        if(!(strUserId.equals(""))){
            mMixpanel.identify(strUserId);
        }
        mMixpanel.track(screenType);
    }
    @Override
    public void onDestroy() {
        // mMixpanel is set in onCreate, and the null check guards the case where onCreate did not
        // reach setUpMixPanel. flush() pushes queued events out before the fragment goes away.
        if(mMixpanel != null) {
            mMixpanel.flush();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen view is sent again on every resume, so returning to this screen after another
        // activity counts as a new view.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        // Rereading here picks up a login completed in LoginActivity, which was opened from this
        // fragment, so the name and logout button reflect it on return.
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        boolLoginStatus = prefs.getBoolean("logged_status", false);
        boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
        boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);
        // When logged in through any path, the logout button is shown and the saved username is
        // displayed, falling back to "" when the key is absent.
        if(boolLoginStatus || boolFBLoginStatus || boolGPLoginStatus){
            btnLogout.setVisibility(View.VISIBLE);
            /* Set User Name */
            txtUserName.setText(prefs.getString("username",""));
            txtUserName.setTypeface(typeSemibold);

            // The image loader is configured only when the fb flag is false. The disc cache size
            // 100 * 1024 * 1024 comes to 104,857,600 bytes, the memory cache holds weak
            // references, and images fade in over 300 ms.
            if(!boolFBLoginStatus){
                /* Configure Image Loader */
                cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "UniversalImageLoader/Cache");
                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(300)).build();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
                imageLoader.init(config);
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

            }

        }else{
            // When logged out, the row invites sign-in (tapping it opens LoginActivity) and the
            // logout button is hidden.
            txtUserName.setText(getResources().getString(R.string.menu_signin));
            btnLogout.setVisibility(View.GONE);
        }
    }
}
