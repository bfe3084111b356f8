/*
 * Supplies the rows of a spinner from a list of BaseModel items, building the closed view and each
 * dropdown row the same way. Every row build reads the saved language code (default "en") from the
 * "locale" preferences, makes it the default locale and applies it to the activity's base
 * resources. It then loads that language's fonts and shows the item's title in white semibold
 * text. The adapter and its ArrayAdapter superclass share one list reference.
 */
package com.bririnex.fashionsta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.BaseModel;

import java.util.ArrayList;
import java.util.Locale;

public class SpinnerModelAdapter extends ArrayAdapter<BaseModel> {
    public String strTextColor;
    public String strFont;
    private Activity activity;
    private ArrayList<BaseModel> data;
    public Resources res;
    String tempValues = null;
    LayoutInflater inflater;
    Global globalClass;
    SharedPreferences pref_locale;
    String strLocale;
    Locale locale;
    Typeface font, typSemibold, typeNormal;

    /*************  Adapter Constructor *****************/
    public SpinnerModelAdapter(
            Activity activitySpinner,
            int textViewResourceId,
            ArrayList<BaseModel> objects,
            Resources resLocal
    )
    {
        // The superclass gets the same list, so its item count and the data field index the same
        // items.
        super(activitySpinner, textViewResourceId, objects);
        /********** Take passed values **********/
        activity = activitySpinner;
        data = objects;
        res = resLocal;

        /***********  Layout inflator to call external XML layout () **********************/
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /*********** Depends upon data size called for each row , Create each row *****/
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows and the selected view share one builder, so both look the same.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {


        // convertView is not reused, so each call inflates and returns a fresh row.
        View row = inflater.inflate(R.layout.spinner_items, parent, false);

        globalClass = new Global(activity);

        pref_locale = activity.getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The language code is stored under "lang"; when none is saved, "en" is used.
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        // setDefault changes the process-wide default locale, so later locale-sensitive formatting
        // anywhere in the app follows it.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        // Updating the base context's resources makes later string lookups use the saved language;
        // this runs again for every row built.
        activity.getBaseContext().getResources().updateConfiguration(config,
                activity.getBaseContext().getResources().getDisplayMetrics());

        //set font
        FontsOverride.setDefaultFont(activity, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // Global picks a font asset name from the language code, and each call reads that asset
        // into a new Typeface.
        typSemibold = Typeface.createFromAsset(activity.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal = Typeface.createFromAsset(activity.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        /********** Take passed values **********/
        tempValues = null;
        // position must be below data.size(); otherwise get throws IndexOutOfBoundsException.
        tempValues = data.get(position).getTitle();
        TextView txt_title = (TextView) row.findViewById(R.id.company);
        final ImageView img_arrow = (ImageView) row.findViewById(R.id.image);
        final RelativeLayout rel_bg = (RelativeLayout) row.findViewById(R.id.relSpinBg);

        txt_title.setTextColor(activity.getResources().getColor(R.color.white));

        txt_title.setText(tempValues);
        txt_title.setTypeface(typSemibold);

        return row;
    }

}
