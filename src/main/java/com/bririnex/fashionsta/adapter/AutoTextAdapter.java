/*
 * Backs an auto-complete field with a list of BaseModel suggestions. The constructor copies the
 * given list twice. mListOriginal stays fixed as the source that every filter pass reads.
 * mListFilter holds the rows on show, and getCount, getItem and getView all index it. The field
 * asks getFilter for the one ResultFilter: performFiltering builds a new list of matches, and
 * publishResults swaps it into mListFilter and notifies the field.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.BaseModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for an auto-complete field (cities, areas, countries): rows show getTitle(). Typing
 * keeps the rows whose title contains the typed text, ignoring case; getItem gives the BaseModel of
 * a row shown now.
 */
public class AutoTextAdapter extends ArrayAdapter<BaseModel> {

    private Filter filter;
    protected Context mContext;
    protected ArrayList<BaseModel> mListOriginal;
    protected ArrayList<BaseModel> mListFilter;
    protected Global globalClass;
    protected Typeface typeNormal;

    public AutoTextAdapter(Context context, ArrayList<BaseModel> values) {
        // No objects are handed to ArrayAdapter. The count, the items and the rows all come from
        // the overrides below, which read mListFilter.
        super(context, android.R.layout.simple_list_item_1);
        this.mContext = context;
        // These are copies of the caller's list, so later changes to that list do not reach the
        // suggestions.
        this.mListOriginal = new ArrayList<BaseModel>(values);
        this.mListFilter = new ArrayList<BaseModel>(values);
        globalClass = new Global(context);
        SharedPreferences pref_locale = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The language comes from the "locale" preferences (default "en"), but Global.fontNormal
        // returns the regular font for any language. The typeface is built once here and set on
        // every row in getView.
        typeNormal = Typeface.createFromAsset(context.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
    }

    static class ErgebnisHolder {
        TextView txtTitle;
        RelativeLayout relItem;
    }

    @NonNull
    @Override
    public View getView(int position, View rowView, @NonNull ViewGroup parent) {
        ErgebnisHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.autotext_item, parent, false);
            holder = new ErgebnisHolder();
            holder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.relItem = (RelativeLayout) rowView.findViewById(R.id.relItem);
            rowView.setTag(holder);
        } else {
            holder = (ErgebnisHolder) rowView.getTag();
        }

        // The position indexes mListFilter, the same list that getCount sizes, so the two always
        // agree.
        holder.txtTitle.setText(mListFilter.get(position).getTitle());
        holder.txtTitle.setTypeface(typeNormal);
        return rowView;
    }

    @Override
    public int getCount() {
        return mListFilter.size();
    }

    @Override
    public BaseModel getItem(int position) {
        return mListFilter.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ResultFilter();
        }
        return filter;
    }

    private class ResultFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<BaseModel> listFilter = new ArrayList<BaseModel>();
            // Matching is by substring, not prefix, with both sides lower-cased in the default
            // locale. Typing "Ku" keeps "Kuwait City" and "Al Kuwait" and drops "Salmiya". Null or
            // empty text keeps every row, and a null title counts as "", so it matches only empty
            // text.
            String text = prefix == null ? "" : prefix.toString().toLowerCase(Locale.getDefault());
            for (int i = 0; i < mListOriginal.size(); i++) {
                BaseModel model = mListOriginal.get(i);
                String title = model.getTitle() == null ? "" : model.getTitle().toLowerCase(Locale.getDefault());
                if (text.length() == 0 || title.contains(text)) {
                    listFilter.add(model);
                }
            }
            results.values = listFilter;
            results.count = listFilter.size();
            return results;
        }

        /** The text put in the field when a row is picked. */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((BaseModel) resultValue).getTitle();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result still replaces mListFilter, so getCount becomes 0, and
            // notifyDataSetInvalidated tells the field there is nothing to show.
            mListFilter = (ArrayList<BaseModel>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
