/*
 * Builds city rows from the autotext_item layout, setting each row's text to getCity_name() and
 * its font to the language-specific normal typeface. On every getView call, not only when a row is
 * inflated, it rereads the saved language, sets it as the default locale, applies it to the
 * resources and loads both typefaces again. The filter lowercases the typed text and each city
 * name with that default locale and keeps the names that contain it; an empty text restores every
 * city. Every row reports itself enabled.
 */
package com.bririnex.fashionsta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.BaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * City suggestions for an auto-complete field. Rows, count and items read mListFilter, which the
 * filter narrows to the typed text.
 */
public class RegionAutoTextAdapter extends ArrayAdapter<BaseModel> {
    protected int layoutResourceId;
    private Filter filter;
    protected File cacheDir;
    protected ArrayList<BaseModel> mListOriginal = null;
    protected ArrayList<BaseModel> mListFilter = null;
    protected Context mContext;
    protected ArrayList<BaseModel> arrCity = null;

    protected Locale locale;
    protected String strLocale;
    protected SharedPreferences pref_locale;
    protected Typeface typeSemibold, typeNormal;
    protected Global globalClass;
    public RegionAutoTextAdapter(Context context, ArrayList<BaseModel> values) {
        // The ArrayAdapter's own storage stays empty; the count and items come from the overrides
        // below.
        super(context, android.R.layout.simple_list_item_1);
        this.mContext = context;
        // Separate copies let the filter replace mListFilter while mListOriginal keeps every city.
        this.mListOriginal = new ArrayList<BaseModel>(values);
        this.mListFilter = new ArrayList<BaseModel>(values);
        // arrCity is the caller's list itself, not a copy.
        this.arrCity = values;
    }

    /**
     * Holds a row's views so findViewById runs only when the row is inflated.
     */
    static class ErgebnisHolder
    {
        TextView txtTitle;
        RelativeLayout relItem;

    }
    @SuppressLint("ResourceAsColor")
    @NonNull
    @Override
    public View getView(final int position, View rowView, @NonNull ViewGroup parent)
    {
        int[] colors = new int[] { mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.white) };
        // Indexes the filtered list.
        final BaseModel item = mListFilter.get(position);
        // This runs on every bind, so a language saved in the "locale" preferences (default "en")
        // takes effect on the next row drawn. It also reloads both typefaces from assets each
        // time.
        globalClass = new Global(mContext);
        pref_locale = mContext.getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
            /*for Change local language*/
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());

        FontsOverride.setDefaultFont(mContext, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        typeSemibold = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        ErgebnisHolder holder = null;
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.autotext_item, parent, false);

            holder = new ErgebnisHolder();

            holder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.relItem = (RelativeLayout) rowView.findViewById(R.id.relItem);

            // Storing the holder on the row lets a recycled view skip the lookups in the else
            // branch.
            rowView.setTag(holder);
        }
        else
        {
            holder = (ErgebnisHolder) rowView.getTag();
        }

        // Name and typeface are set on every bind, because a recycled row still shows the previous
        // city.
        holder.txtTitle.setText(item.getCity_name());
        holder.txtTitle.setTypeface(typeNormal);
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every query typed into the field.
        if (filter == null)
        {
            filter = new ResultFilter();
        }

        return filter;
    }

    private class ResultFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence prefix)
        {
            FilterResults results = new FilterResults();

            // prefix is converted without a null check, so this filter expects a non-null
            // constraint. Lowercasing uses the default locale that getView sets.
            String filter = prefix.toString().toLowerCase();
            if (filter == null || filter.length() == 0) {
                synchronized (this) {
                    // The full list itself is handed over, not a copy, so mListFilter then refers
                    // to mListOriginal.
                    results.values = mListOriginal;
                    results.count = mListOriginal.size();
                }
            } else {

                // Filtering scans a snapshot copy of the originals taken under the lock.
                ArrayList<BaseModel> listFilter = new ArrayList<BaseModel>();
                ArrayList<BaseModel> listOriginal = new ArrayList<BaseModel>();

                synchronized (this) {
                    listOriginal.addAll(mListOriginal);
                }

                for (int i = 0, size = listOriginal.size(); i < size; i++) {
                    BaseModel city = listOriginal.get(i);
                    // getCity_name() must not be null. Example: typing "kuw" keeps "Kuwait City",
                    // because "kuwait city" contains "kuw".
                    if (city.getCity_name().toLowerCase().contains(filter)) {
                        listFilter.add(city);
                    }
                }

                results.values = listFilter;
                results.count = listFilter.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // This runs on the UI thread after filtering. A non-empty result refreshes the
            // suggestions; an empty one invalidates the data set.
            mListFilter = (ArrayList<BaseModel>) results.values;
            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getCount()
    {
        // Follows the filtered list.
        return mListFilter.size();
    }

    @Override
    public BaseModel getItem(int position)
    {
        // Reads from the filtered list, so positions match the suggestions shown.
        return mListFilter.get(position);
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every suggestion row can be chosen, including the first.
        return true;
    }
}
