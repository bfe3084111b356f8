/*
 * Shows the store's account menu and switches it between a signed-in and a signed-out layout.
 * onCreate reads the saved login and locale preferences, logs the screen to Google Analytics and
 * Mixpanel, applies the chosen language and builds the two typefaces that onCreateView and every
 * dialog use, so it must run first. onCreateView inflates the layout, tints its icons and wires
 * each row either straight to an activity or to a login prompt. onResume re-reads three login
 * flags from the "login_detail" preferences each time the screen returns and shows or hides the
 * user block, rewards row and buttons to match; logout clears those preferences and the local cart
 * and wishlist tables. The same three flags are shared by every click handler to decide between
 * opening a screen and asking the user to log in.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.bririnex.fashionsta.helper.CircularImageView;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * A support-library Fragment whose arguments must contain a "from" string. It is hosted either by
 * NavigationDrawerActivity, when "from" is "leftmenu", or by some other activity.
 */
public class MyAccountFragment extends Fragment {

    private Button btnLogout, btnSignIn;
    private CircularImageView imgProfile;
    private ScrollView scrollView;
    private RelativeLayout relMyOrder, relMyDetails, relShippingAddress, relAboutUs;
    private RelativeLayout relTerms, relPrivacyPolicy, relContactUs, relRateUs, relShareApp;
    private RelativeLayout relRewards;
    private LinearLayout lnrSection1, lnrSection2, lnrSection3;
    private TextView txtMyOrders, txtMyDetails, txtShippingAddresses, txtAboutUs, txtTerms;
    private TextView txtPrivacyPolicy, txtContactUs, txtLogout, txtRateUs, txtShare;
    private TextView txtShareApp, txtHi, txtUsername, txtName, txtInitials;
    private SharedPreferences prefs, pref_locale;
    private RelativeLayout relTopView, relUserInfo;
    /**
     * Three separate login flags from the "login_detail" preferences: plain account, Facebook and
     * a third social login. Most handlers treat any one being true as logged in. They are read in
     * onCreateView, re-read in onResume and re-read again after a logout clears the preferences.
     */
    private boolean boolLoginStatus, boolFBLoginStatus, boolGPLoginStatus;
    private Global globalClass;
    private AlertDialog.Builder alertDialogBuilder;
    private Helper helper;
    private Intent intent;
    /**
     * The "from" argument. Only the value "leftmenu" changes behaviour: it sets leftMenuActivity
     * and lets logout refresh the drawer.
     */
    private String strfrom;
    /**
     * Non-null only when strfrom is "leftmenu". Every use is guarded by the same check.
     */
    private NavigationDrawerActivity leftMenuActivity;
    private SharedPreferences.Editor editor;
    private String strCountryLocale, strLocale, strLang = "";
    private Locale locale;
    private Configuration config;
    private Typeface typSemibold, typeNormal;
    private File cacheDir;
    private SharedPreferences spref;
    private Tracker mTracker;
    /**
     * Used both as the Analytics screen name and as the Mixpanel event name.
     */
    private static final String SCREEN_NAME = "Account Screen";
    private MixpanelAPI mMixpanel;
    /**
     * Saved user id. An empty string means setUpMixPanel sends events without identifying a user.
     */
    private String strUserId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before anything here can call LoginManager during a
        // Facebook logout.
        FacebookSdk.sdkInitialize(getActivity());
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // Read before setUpMixPanel runs a few steps later, so the tracked event can carry the
        // user id when one is saved.
        strUserId = prefs.getString("id", "");
        pref_locale = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        // Language defaults to "en", and country to the code_kwt string resource, when the
        // "locale" preferences have no value yet.
        strLocale = pref_locale.getString("lang", "en");
        strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
        globalClass = new Global(getActivity());
        // Arguments must exist and hold a non-null "from" string, because equals is called on it
        // directly.
        strfrom = getArguments().getString("from");
        if (strfrom.equals("leftmenu")) {
            // The cast only holds when the hosting activity is NavigationDrawerActivity, which the
            // "leftmenu" value is taken to promise.
            leftMenuActivity = (NavigationDrawerActivity) getActivity();
        }

        // The Application must be a GoogleAnalyticsApp, or this cast throws. The tracker is kept
        // so that onResume can send another screen view.
        mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        setUpMixPanel(SCREEN_NAME);
        // Makes later resource lookups use the saved language. For example, "en" becomes
        // Locale("en"), is set as the JVM default and is written into the base context's
        // configuration, so strings loaded afterwards come from that language's resources.
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());
        // Replaces the app's default font with the normal font that Global picks for the current
        // language.
        FontsOverride.setDefaultFont(getActivity(), "DEFAULT",
                globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // Both typefaces are chosen per language by Global and loaded from assets. onCreateView
        // and every alert below use them, so they must exist before the view is built.
        typSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontRev(pref_locale.getString("lang", "en")));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.my_account, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        relMyOrder = (RelativeLayout) view.findViewById(R.id.relMyOrder);
        relRewards = (RelativeLayout) view.findViewById(R.id.relRewards);
        relMyDetails = (RelativeLayout) view.findViewById(R.id.relMyDetails);
        relShippingAddress = (RelativeLayout) view.findViewById(R.id.relShippingAddress);
        relAboutUs = (RelativeLayout) view.findViewById(R.id.relAboutUs);
        relTerms = (RelativeLayout) view.findViewById(R.id.relTerms);
        relPrivacyPolicy = (RelativeLayout) view.findViewById(R.id.relPrivacyPolicy);
        relContactUs = (RelativeLayout) view.findViewById(R.id.relContactUs);
        relRateUs = (RelativeLayout) view.findViewById(R.id.relRateUs);
        relShareApp = (RelativeLayout) view.findViewById(R.id.relShareApp);
        relUserInfo = (RelativeLayout) view.findViewById(R.id.relUserInfo);
        lnrSection1 = (LinearLayout) view.findViewById(R.id.lnrSection1);
        lnrSection2 = (LinearLayout) view.findViewById(R.id.lnrSection2);
        lnrSection3 = (LinearLayout) view.findViewById(R.id.lnrSection3);
        txtMyOrders = (TextView) view.findViewById(R.id.txtMyOrders);
        txtMyDetails = (TextView) view.findViewById(R.id.txtMyDetails);
        txtShippingAddresses = (TextView) view.findViewById(R.id.txtShippingAddresses);
        txtAboutUs = (TextView) view.findViewById(R.id.txtAboutUs);
        txtTerms = (TextView) view.findViewById(R.id.txtTerms);
        txtContactUs = (TextView) view.findViewById(R.id.txtContactUs);
        txtPrivacyPolicy = (TextView) view.findViewById(R.id.txtPrivacyPolicy);
        txtRateUs = (TextView) view.findViewById(R.id.txtRateUs);
        txtShare = (TextView) view.findViewById(R.id.txtShareApp);
        txtHi = (TextView) view.findViewById(R.id.txtHi);
        txtUsername = (TextView) view.findViewById(R.id.txtUsername);
        txtInitials = (TextView) view.findViewById(R.id.txtInitials);
        btnLogout = (Button) view.findViewById(R.id.btnLogout);
        relTopView = (RelativeLayout) view.findViewById(R.id.relTopView);

        // Semibold is used for row labels, the name and the buttons; the normal face only for the
        // greeting.
        txtMyOrders.setTypeface(typSemibold);
        ((TextView) view.findViewById(R.id.txtRewards)).setTypeface(typSemibold);
        txtShippingAddresses.setTypeface(typSemibold);
        txtMyDetails.setTypeface(typSemibold);
        txtAboutUs.setTypeface(typSemibold);
        txtContactUs.setTypeface(typSemibold);
        txtTerms.setTypeface(typSemibold);
        txtRateUs.setTypeface(typSemibold);
        txtShare.setTypeface(typSemibold);
        txtPrivacyPolicy.setTypeface(typSemibold);
        txtHi.setTypeface(typeNormal);
        txtUsername.setTypeface(typSemibold);
        btnLogout.setTypeface(typSemibold);
        txtInitials.setTypeface(typSemibold);
        btnSignIn.setTypeface(typSemibold);

        // These icons are locals. The local named imgProfile hides the field of the same name
        // inside this method, so the tint below applies to this ImageView.
        final ImageView imgAbout = (ImageView) view.findViewById(R.id.imgAbout);
        final ImageView imgTrack = (ImageView) view.findViewById(R.id.imgTrack);
        final ImageView imgAddress = (ImageView) view.findViewById(R.id.imgAddress);
        final ImageView imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        final ImageView imgTerms = (ImageView) view.findViewById(R.id.imgTerms);
        final ImageView imgPrivacy = (ImageView) view.findViewById(R.id.imgPrivacy);
        final ImageView imgContactUs = (ImageView) view.findViewById(R.id.imgContactUs);
        final ImageView imgShare = (ImageView) view.findViewById(R.id.imgShare);
        final ImageView imgRateUs = (ImageView) view.findViewById(R.id.imgRateUs);
        final ImageView imgArr1 = (ImageView) view.findViewById(R.id.imgArr1);
        final ImageView imgArr2 = (ImageView) view.findViewById(R.id.imgArr2);
        final ImageView imgArr3 = (ImageView) view.findViewById(R.id.imgArr3);
        final ImageView imgArr4 = (ImageView) view.findViewById(R.id.imgArr4);
        final ImageView imgArr5 = (ImageView) view.findViewById(R.id.imgArr5);
        final ImageView imgArr6 = (ImageView) view.findViewById(R.id.imgArr6);
        final ImageView imgArr7 = (ImageView) view.findViewById(R.id.imgArr7);
        final ImageView imgArr8 = (ImageView) view.findViewById(R.id.imgArr8);
        final ImageView imgArr9 = (ImageView) view.findViewById(R.id.imgArr9);

        // One dark grey colour, parsed once, tints all nine arrows and every row icon.
        int color = Color.parseColor("#313131");
        imgArr1.setColorFilter(color);
        imgArr2.setColorFilter(color);
        imgArr3.setColorFilter(color);
        imgArr4.setColorFilter(color);
        imgArr5.setColorFilter(color);
        imgArr6.setColorFilter(color);
        imgArr7.setColorFilter(color);
        imgArr8.setColorFilter(color);
        imgArr9.setColorFilter(color);
        imgTrack.setColorFilter(color);
        imgAbout.setColorFilter(color);
        imgRateUs.setColorFilter(color);
        imgAddress.setColorFilter(color);
        imgProfile.setColorFilter(color);
        imgContactUs.setColorFilter(color);
        imgTerms.setColorFilter(color);
        imgPrivacy.setColorFilter(color);
        imgShare.setColorFilter(color);
        // Global, Helper and the login preferences are built again here. The helper is kept for
        // the database work done during logout.
        globalClass = new Global(getActivity());
        helper = new Helper(getActivity());
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // Initial flag values for the click handlers. onResume reads them again right after the
        // view is created and on every return.
        boolLoginStatus = prefs.getBoolean("logged_status", false);
        boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
        boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);

        // "About us" opens DeveloperActivity, with no extras.
        relAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                startActivity(intent);
            }
        });

        // The first true flag picks the branch: plain login, then Facebook, then the third login.
        // When no flag is true nothing happens, and onResume keeps this button hidden in that
        // state. Each dialog is non-cancelable, so only Yes or No closes it.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder = new AlertDialog.Builder(getActivity());
                if (boolLoginStatus) {
                    alertDialogBuilder
                            .setMessage(getActivity().getResources().getString(R.string.logout_text))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                // Confirmed logout. It switches the layout to signed-out, wipes
                                // the cart and wishlist tables, clears all login preferences,
                                // refreshes the drawer host when there is one, and disables the
                                // chat widget.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    btnLogout.setVisibility(View.GONE);
                                    relUserInfo.setVisibility(View.GONE);
                                    relRewards.setVisibility(View.GONE);
                                    btnSignIn.setVisibility(View.VISIBLE);

                                    // The helper is opened before the two deletes and closed after
                                    // them. Both tables are emptied so no items remain for the
                                    // next user.
                                    helper.open();
                                    helper.deleteAll(globalClass.cartTable);
                                    helper.deleteAll(globalClass.wishlistTable);
                                    helper.close();

                                    // commit writes synchronously, so reading the same preferences
                                    // next already sees an empty store.
                                    getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE).edit().clear().commit();

                                    prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);

                                    // With the preferences cleared, all three flags now read
                                    // false, the defaults.
                                    boolLoginStatus = prefs.getBoolean("logged_status", false);
                                    boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
                                    boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);
                                    if (strfrom.equals("leftmenu")) {
                                        // Calls the drawer activity's onResume directly so that it
                                        // can refresh its menu for the signed-out state. This runs
                                        // only when the fragment is hosted from the left menu.
                                        leftMenuActivity.onResume();
                                    }
                                    ChatWidgetService.disable();
                                }
                            })
                            .setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = alertDialogBuilder.create();

                    alert.show();

                    // The message view and buttons can only be looked up after show(), because the
                    // dialog builds its views then. Their fonts are set afterwards.
                    TextView textView = (TextView) alert.findViewById(android.R.id.message);

                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typSemibold);
                    textView.setTypeface(typeNormal);
                } else if (boolFBLoginStatus) {
                    alertDialogBuilder
                            .setMessage(getActivity().getResources().getString(R.string.logout_text))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    btnLogout.setVisibility(View.GONE);
                                    relUserInfo.setVisibility(View.GONE);
                                    relRewards.setVisibility(View.GONE);
                                    lnrSection1.setVisibility(View.GONE);
                                    btnSignIn.setVisibility(View.VISIBLE);

                                    LoginManager.getInstance().logOut();
                                    // Set false at once. It is read again from the cleared
                                    // preferences a few steps later anyway.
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
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = alertDialogBuilder.create();

                    alert.show();

                    TextView textView = (TextView) alert.findViewById(android.R.id.message);

                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typSemibold);
                    textView.setTypeface(typeNormal);
                } else if (boolGPLoginStatus) {
                    alertDialogBuilder
                            .setMessage(getActivity().getResources().getString(R.string.logout_text))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    btnLogout.setVisibility(View.GONE);
                                    relUserInfo.setVisibility(View.GONE);
                                    relRewards.setVisibility(View.GONE);
                                    lnrSection1.setVisibility(View.GONE);
                                    btnSignIn.setVisibility(View.VISIBLE);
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
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = alertDialogBuilder.create();

                    alert.show();

                    TextView textView = (TextView) alert.findViewById(android.R.id.message);

                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typSemibold);
                    textView.setTypeface(typeNormal);
                }
            }
        });

        // Only boolLoginStatus is checked here. With only a social-login flag set, a tap opens
        // LoginActivity, not ProfileActivity.
        relTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boolLoginStatus) {
                    intent = new Intent(getActivity(), ProfileActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // "My details" and "Sign in" do what a tap on the user block does: profile, or login.
        View.OnClickListener topViewClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTopView.performClick();
            }
        };
        relMyDetails.setOnClickListener(topViewClick);
        btnSignIn.setOnClickListener(topViewClick);

        relMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order history needs any of the three logins. Otherwise a cancelable alert offers
                // to open LoginActivity or to cancel.
                if (!boolLoginStatus && !boolFBLoginStatus && !boolGPLoginStatus) {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getResources().getString(R.string.order_history_alert))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.btnlogin), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // The same font step as the logout dialog: show first, then style the message
                    // and the two buttons.
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView textView = (TextView) alert.findViewById(android.R.id.message);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typSemibold);
                    textView.setTypeface(typeNormal);
                } else {
                    // With any login flag set, the order history opens directly.
                    intent = new Intent(getActivity(), OrderHistory.class);
                    startActivity(intent);
                }
            }
        });

        // Shown only to a logged-in customer (onResume), so it opens the reward points at once.
        relRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), RewardsActivity.class);
                startActivity(intent);
            }
        });

        relRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom dialog with a Holo no-action-bar theme and the rate_us_dialog layout.
                // All its texts come from resources so they follow the language applied in
                // onCreate.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                dialog.setContentView(R.layout.rate_us_dialog);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
                Button btnRemind = (Button) dialog.findViewById(R.id.btnRemind);
                txtTitle.setText(getActivity().getResources().getString(R.string.rate_boutiqaat));
                txtMessage.setText(getActivity().getResources().getString(R.string.rate_boutiqaat_text));
                btnNo.setText(getActivity().getResources().getString(R.string.no_thanks));
                btnRate.setText(getActivity().getResources().getString(R.string.rate_it_now));
                btnRemind.setText(getActivity().getResources().getString(R.string.remind_me_later));
                txtTitle.setTypeface(typSemibold);
                txtMessage.setTypeface(typeNormal);
                btnNo.setTypeface(typSemibold);
                btnRate.setTypeface(typSemibold);
                btnRemind.setTypeface(typSemibold);
                // The window animation style is set before show() so that it applies to how the
                // dialog appears.
                dialog.getWindow().getAttributes().windowAnimations = R.style.animationdialog;
                dialog.show();

                // "No thanks" and "remind me later" both just dismiss the dialog. Neither stores
                // anything.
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
                        // Opens this app's store listing by package id through ACTION_VIEW, then
                        // closes the dialog.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bririnex.fashionsta"));
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
            }
        });

        relContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact is shown inside FragmentsHandlerActivity. The "type" extra selects the
                // contact screen and "head" carries its localised title.
                intent = new Intent(getActivity(), FragmentsHandlerActivity.class);
                intent.putExtra("type", "contact");
                intent.putExtra("head", getResources().getString(R.string.menu_contact));
                startActivity(intent);
            }
        });


        relShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a plain-text share straight to startActivity.
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the receiving activity to be cleared
                // from this task when the task is reset.
                intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Checkout Fashionsta App!!!");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
                startActivity(intent);
            }
        });

        relShippingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same gate as order history: any of the three logins opens
                // AddressBookActivity, otherwise the shipping-address alert offers to log in.
                if (!boolLoginStatus && !boolFBLoginStatus && !boolGPLoginStatus) {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getResources().getString(R.string.shipping_address_alert))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.btnlogin), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                    TextView textView = (TextView) alert.findViewById(android.R.id.message);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typSemibold);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typSemibold);
                    textView.setTypeface(typeNormal);
                } else {
                    intent = new Intent(getActivity(), AddressBookActivity.class);
                    startActivity(intent);
                }
            }
        });

        relTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms and privacy share AboutUsActivity. The "type" extra, "tc" or "policy",
                // picks the page, and "content" is passed empty.
                intent = new Intent(getActivity(), AboutUsActivity.class);
                intent.putExtra("type", "tc");
                intent.putExtra("content", "");
                startActivity(intent);
            }
        });

        relPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), AboutUsActivity.class);
                intent.putExtra("type", "policy");
                intent.putExtra("content", "");
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Starts a new NavigationDrawerActivity from this fragment's activity.
     */
    protected void onrestartone() {
        Intent i = new Intent(getActivity(), NavigationDrawerActivity.class);
        startActivity(i);
    }

    /**
     * Runs on every return to this screen, for example after LoginActivity closes, so the flags
     * and layout always follow the saved login state. Each resume also sends another Analytics
     * screen view.
     */
    public void onResume() {
        super.onResume();
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        boolLoginStatus = prefs.getBoolean("logged_status", false);
        boolFBLoginStatus = prefs.getBoolean("logged_status_fb", false);
        boolGPLoginStatus = prefs.getBoolean("logged_status_gp", false);
        // No flag set gives the signed-out layout: Sign in shown, Logout, the user block and
        // rewards hidden. Any flag set gives the opposite and also shows lnrSection1, which a
        // social logout hides.
        if (!boolLoginStatus && !boolFBLoginStatus && !boolGPLoginStatus) {
            btnLogout.setVisibility(View.GONE);
            btnSignIn.setVisibility(View.VISIBLE);
            relUserInfo.setVisibility(View.GONE);
            relRewards.setVisibility(View.GONE);
        } else {
            btnLogout.setVisibility(View.VISIBLE);
            btnSignIn.setVisibility(View.GONE);

            relUserInfo.setVisibility(View.VISIBLE);
            relRewards.setVisibility(View.VISIBLE);
            lnrSection1.setVisibility(View.VISIBLE);

            // The username is empty when the preference is missing, and then the initials are
            // empty too.
            txtUsername.setText(prefs.getString("username", ""));
            // Fills the initials badge. The returned string is not needed here.
            getFirstLetters(prefs.getString("username", ""));

            txtUsername.setTypeface(typSemibold);
            // For non-Facebook logins the shared ImageLoader singleton is configured again on each
            // resume.
            if (!boolFBLoginStatus) {
                cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "UniversalImageLoader/Cache");

                ImageLoader imageLoader = ImageLoader.getInstance();
                // Images are cached on disk and in memory, scaled to exactly fit the view and
                // faded in over 300 ms.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .displayer(new FadeInBitmapDisplayer(300)).build();

                // The disk cache limit is 100 * 1024 * 1024 = 104,857,600 bytes, that is 100 MB.
                // The memory cache uses weak references, so unused bitmaps can be collected.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                        .defaultDisplayImageOptions(options)
                        .memoryCache(new WeakMemoryCache())
                        .discCacheSize(100 * 1024 * 1024).build();

                imageLoader.init(config);
                DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).resetViewBeforeLoading(true).build();
            }
        }
    }

    /**
     * Builds initials and shows them in txtInitials, so it needs onCreateView to have run. Periods
     * and commas are removed, the text is split on single spaces and the first character of each
     * non-empty piece is kept. For example, "ab. cd, ef" becomes "ab cd ef" and then "ace"; "x
     * y", with two spaces, gives an empty piece that is skipped, so the result is "xy"; an empty
     * name gives "".
     */
    public String getFirstLetters(String string) {
        string = string.replaceAll("[.,]", "");
        String[] names = string.split(" ");
        String first = "";
        for (String name : names) {
            if (name.length() > 0) {
                first += name.charAt(0);
            }
        }
        txtInitials.setText(first);
        return first;
    }

    /**
     * Gets the Mixpanel instance for this context and token and identifies the user only when a
     * saved id exists. It then records an event named msg, which onCreate passes as the screen
     * name.
     */
    private void setUpMixPanel(String msg) {
        mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
        if (!strUserId.equals(""))
            mMixpanel.identify(strUserId);
        mMixpanel.track(msg);
    }

    /**
     * Flushes queued Mixpanel events before the fragment goes away. The null check covers a
     * fragment whose onCreate never set the instance.
     */
    @Override
    public void onDestroy() {
        // Flush the Mixpanel.

        if (mMixpanel != null)
            mMixpanel.flush();

        super.onDestroy();
    }

    /**
     * A non-static inner task, so it reads the fragment's prefs and view fields. In the background
     * it probes the saved "image" URL; on the UI thread it hands the result to the image loader
     * for the profile picture.
     */
    public class AsynLoadImage extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null unless a redirect is seen. A 200 response, any other status, or an
            // exception all make the task return null.
            String imgUrl = null;
            try {
                String imageURL = prefs.getString("image", "");
                URL url = null;
                url = new URL(imageURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 5000 ms, 5 seconds. The three headers make the request look
                // like a browser request.
                conn.setReadTimeout(5000);
                conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                conn.addRequestProperty("User-Agent", "Mozilla");
                conn.addRequestProperty("Referer", "google.com");

                // getResponseCode sends the request and blocks until the status line arrives,
                // which is why this runs off the main thread.
                int statusCode = conn.getResponseCode();
                boolean redirect = false;
                // Only 302, 301 and 303 count as redirects. For example, a 301 sets redirect to
                // true, while a 404 leaves it false and the task returns null.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = conn.getHeaderField("Location");
                    // get the cookie if need, for login
                    String cookies = conn.getHeaderField("Set-Cookie");

                    // open the new connnection again
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    // The cookie from Set-Cookie is copied onto the request for the Location URL,
                    // along with the same three headers as the first request.
                    conn.setRequestProperty("Cookie", cookies);
                    conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    conn.addRequestProperty("User-Agent", "Mozilla");
                    conn.addRequestProperty("Referer", "google.com");
                    // The Location value becomes the task's result, so the loader receives the
                    // redirected address, not the original one.
                    imgUrl = newUrl;
                }
            } catch (Exception e) {
                // Every failure, such as a malformed URL or an I/O error, is only printed, and the
                // task still completes with its current result.
                e.printStackTrace();
            }

            return imgUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the background work and uses getActivity(), so the
            // fragment must still be attached.
            cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "UniversalImageLoader/Cache");

            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            // The same loader configuration as in onResume: a weak memory cache and a 100 MB disk
            // cache.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build();

            imageLoader.init(config);
            DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).resetViewBeforeLoading(true).build();
            // Loads the URL from doInBackground into the imgProfile field, through the caches set
            // above.
            imageLoader.displayImage(result, imgProfile);
        }
    }
}
