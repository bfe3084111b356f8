package com.bririnex.fashionsta.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.model.AddressModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Shared settings and small helpers used by every screen: the shop API address, the local table
 * names, the font asset paths, price and date formatting, toasts, dialogs and the keypad.
 * A new instance is cheap; it keeps only the Context it was made with and its own spinner dialog.
 */
public class Global {

    /**
     * Base URLs of the shop API. Both come from the setting R.string.shop_domain and end in "/",
     * because every caller appends its path with no separator. domain_qa is used for the QA store
     * only; today it points at the same server.
     */
    public String domain, domain_qa;

    /**
     * Static so that the "already up to date" answer of the version check survives across the
     * fresh instances NavigationDrawerActivity.onResume reads it from. It lasts for the process.
     */
    public static boolean is_updated = false;

    /** Names of the two local SQLite tables kept by Helper. */
    public String cartTable = "cart";
    public String wishlistTable = "wishlist";

    /** Font asset paths (under src/main/assets). The same files serve "en" and "ar". */
    private static final String FONT_REGULAR = "fonts/DejaVuSans.ttf";
    private static final String FONT_BOLD = "fonts/DejaVuSans-Bold.ttf";
    private static final String FONT_CONDENSED = "fonts/DejaVuSansCondensed.ttf";
    private static final String FONT_LIGHT = "fonts/DejaVuSans-ExtraLight.ttf";
    private static final String FONT_ITALIC = "fonts/DejaVuSans-Oblique.ttf";

    public String fontDefaultEn = FONT_REGULAR;
    public String fontRegularEn = FONT_REGULAR;

    /** The app's versionName, sent as "app_version" in requests. */
    public String api_version;
    public String device_type = "android";

    private Context mContext;
    /** The one spinner shown by showProgressDialog and closed by dismissProgressDialog. */
    private Dialog progressDialog;

    public Global(Context context) {
        this.mContext = context;
        domain = context.getResources().getString(R.string.shop_domain);
        domain_qa = context.getResources().getString(R.string.shop_domain);
        api_version = getVersionName(context);
    }

    /** The app's versionName, read once per process ("1.0" if it cannot be read). */
    private static String sVersionName;

    private static synchronized String getVersionName(Context context) {
        if (sVersionName == null) {
            sVersionName = "1.0";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (pInfo.versionName != null) {
                    sVersionName = pInfo.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sVersionName;
    }

    /* ------------------------------------------------------------------ fonts */

    public String fontNormal(String lang) {
        return FONT_REGULAR;
    }

    public String fontMedium(String lang) {
        return FONT_BOLD;
    }

    public String fontBold(String lang) {
        return FONT_BOLD;
    }

    public String fontRev(String lang) {
        return FONT_CONDENSED;
    }

    public String fontLight(String lang) {
        return FONT_LIGHT;
    }

    public String fontItalic(String lang) {
        return FONT_ITALIC;
    }

    /**
     * The typeface for a style given as Typeface.NORMAL (0), BOLD (1), ITALIC (2) or
     * BOLD_ITALIC (3). Any other value gives the normal font.
     */
    public Typeface getFonts(Context context, String lang, int style) {
        String path;
        switch (style) {
            case Typeface.BOLD:
            case Typeface.BOLD_ITALIC:
                path = fontBold(lang);
                break;
            case Typeface.ITALIC:
                path = fontItalic(lang);
                break;
            default:
                path = fontNormal(lang);
                break;
        }
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    /* ------------------------------------------------------------------ messages and dialogs */

    public void showCustomToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the shared loading spinner (layout loading_dialog) over the activity. A spinner still
     * open from an earlier call is closed first, so only one is ever up.
     */
    public void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        String lang = activity.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("lang", "en");
        txtLoading.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontNormal(lang)));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // the activity may already be gone
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * An alert with two buttons. The positive button closes it and calls listner.onItemClick();
     * the negative one only closes it.
     */
    public void ShowAlertWIthTwoButton(Activity activity, String message, String positive, String negative,
                                       final ViewOnClickListner listner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listner != null) {
                    listner.onItemClick();
                }
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void hideKeypad(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Asks for WRITE_EXTERNAL_STORAGE (request code 1), needed to save a screenshot. */
    public void requestGalleryPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    /* ------------------------------------------------------------------ fatal errors */

    /**
     * Installs, once per process, a default uncaught-exception handler that logs the fatal error
     * with the name of the last activity that called this, then hands the error on to the handler
     * that was installed before (so the crash still happens as usual).
     */
    public void callExceptionHandler(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof FatalErrorHandler) {
            ((FatalErrorHandler) current).screen = activity.getClass().getSimpleName();
        } else {
            Thread.setDefaultUncaughtExceptionHandler(
                    new FatalErrorHandler(activity.getClass().getSimpleName(), current));
        }
    }

    private static class FatalErrorHandler implements Thread.UncaughtExceptionHandler {
        volatile String screen;
        private final Thread.UncaughtExceptionHandler previous;

        FatalErrorHandler(String screen, Thread.UncaughtExceptionHandler previous) {
            this.screen = screen;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("Global", "Fatal error on thread " + thread.getName() + " (last screen: " + screen + ")", ex);
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    /* ------------------------------------------------------------------ text helpers */

    /** Reads the whole stream as UTF-8 text and closes it. */
    public String convertInputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                result.append(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
        return result.toString();
    }

    /** Drops a trailing ",", e.g. "1,2," gives "1,2". Other text is returned as it is. */
    public String removeLastCharacter(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /** Drops the last character, whatever it is. */
    public String removeLast(String str) {
        if (str != null && str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /** The keys of obj in their order in the JSON text; an empty array when it has none. */
    public String[] getNames(JSONObject obj) {
        ArrayList<String> names = new ArrayList<String>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Re-writes a date from one SimpleDateFormat pattern to another, e.g. ("yyyy-MM-dd",
     * "dd MMM,yyyy", "2018-03-05") gives "05 Mar,2018". Text that does not parse is returned as it is.
     */
    public String getConvertedDateTime(String fromPattern, String toPattern, String value) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
            Date date = from.parse(value);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * One line of address text: street, address lines, city, region, country and postcode, each
     * left out when empty. The street (the backend sends the address lines joined there) is shown
     * only when the model has no address lines, so the lines do not appear twice.
     */
    public String getFormatedAddress(Context context, AddressModel model, String countryCode) {
        StringBuilder address = new StringBuilder();
        StringBuilder lines = new StringBuilder();
        appendPart(lines, model.getShippingAddressAddLine1());
        appendPart(lines, model.getShippingAddressAddLine2());
        appendPart(address, lines.length() > 0 ? lines.toString() : model.getShippingAddressstreet());
        appendPart(address, model.getShippingAddresscity());
        appendPart(address, model.getShippingAddressregion());
        appendPart(address, model.getShippingAddresscountry_id());
        appendPart(address, model.getShippingAddresspostcode());
        return address.toString();
    }

    private void appendPart(StringBuilder address, String part) {
        if (part == null || part.trim().length() == 0 || part.equals("null")) {
            return;
        }
        if (address.length() > 0) {
            address.append(", ");
        }
        address.append(part.trim());
    }

    /* ------------------------------------------------------------------ prices */

    /**
     * The amount with three decimals after the currency of the country code, e.g. ("12.5", "USA")
     * gives "$ 12.500" and ("12.5", "KWT") gives "KWD 12.500". An amount that is not a number is
     * shown as it was given.
     */
    public String priceFormatting(String amount, String countryCode) {
        String value;
        try {
            double dbl = (amount == null || amount.trim().length() == 0) ? 0 : Double.parseDouble(amount.trim());
            value = String.format(Locale.ENGLISH, "%.3f", dbl);
        } catch (NumberFormatException e) {
            value = amount;
        }
        return getCurrencySymbol(countryCode) + " " + value;
    }

    private String getCurrencySymbol(String countryCode) {
        if (countryCode == null || countryCode.equals(mContext.getResources().getString(R.string.code_usa))) {
            return "$";
        }
        return getCurrency(countryCode).toUpperCase(Locale.ENGLISH);
    }

    /** The lower-case ISO currency of a country code: "usd" for USA (and any unknown code). */
    public String getCurrency(String countryCode) {
        if (countryCode == null) {
            return "usd";
        } else if (countryCode.equals(mContext.getResources().getString(R.string.code_kwt))) {
            return "kwd";
        } else if (countryCode.equals(mContext.getResources().getString(R.string.code_qa))) {
            return "qar";
        } else if (countryCode.equals(mContext.getResources().getString(R.string.code_uae))) {
            return "aed";
        } else if (countryCode.equals(mContext.getResources().getString(R.string.code_sar))) {
            return "sar";
        } else if (countryCode.equals(mContext.getResources().getString(R.string.code_bh))) {
            return "bhd";
        } else if (countryCode.equals(mContext.getResources().getString(R.string.code_omr))) {
            return "omr";
        }
        return "usd";
    }

    /* ------------------------------------------------------------------ images */

    /**
     * Loads an image URL into the view with Universal Image Loader, set up on first use. With
     * placeholder true the view shows the placeholder drawable while loading and when the URL is
     * empty or fails (list rows); with false it keeps what it shows (landing banner).
     */
    public void setImage(Context context, String url, ImageView imageView, boolean placeholder) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (placeholder) {
            builder.showImageOnLoading(R.drawable.placeholder)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder);
        }
        imageLoader.displayImage(url, imageView, builder.build());
    }

    /* ------------------------------------------------------------------ sizes */

    /**
     * A pixel dimension (Resources.getDimension) as the value setTextSize(float) expects, so the
     * text keeps the size the dimension resource gives.
     */
    public float dp2px(float px) {
        return px / mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Same as dp2px: a pixel size without the screen density, for setTextSize(float). */
    public float getDimenWithoutDensity(float px) {
        return px / mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /* ------------------------------------------------------------------ cart */

    /** Number of rows in a local table (the cart badge), 0 when it cannot be read. */
    public int updateBadgeToCart1(Context context, String table) {
        int count = 0;
        try {
            Helper helper = new Helper(context);
            helper.open();
            count = helper.getCount(table);
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /** The Mixpanel properties of a cart event. */
    public JSONObject makeJsonObjectForAddToCartMixpanel(String product, String size, double finalPrice, int discount,
                                                        int quantity, boolean isBuyNow, int cartCount,
                                                        long topEndCatTimer, String currencyIcon) {
        JSONObject json = new JSONObject();
        try {
            json.put("Product", product);
            json.put("Size", size);
            json.put("Price", finalPrice);
            json.put("Discount", discount);
            json.put("Quantity", quantity);
            json.put("Buy Now", isBuyNow);
            json.put("Cart Count", cartCount);
            json.put("Time Spent", topEndCatTimer);
            json.put("Currency", currencyIcon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
