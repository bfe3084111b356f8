/*
 * Lists ProductModel entries by title in a ListView. Tapping an entry opens AboutUsActivity with
 * that entry's title and content. The full list is kept in mListOriginal and the shown list in
 * mListFilter, and ResultFilter swaps a case-insensitive title match into mListFilter. Each
 * getView call also reads the saved language from the "locale" preferences, applies it as the
 * default locale and resource configuration, and loads typefaces for that language through Global.
 */
package com.bririnex.fashionsta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.AboutUsActivity;
import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.ProductModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FaqAdapter extends ArrayAdapter<ProductModel> {
    protected int layoutResourceId;
    protected Context mContext;
    protected File cacheDir;
    protected ArrayList<ProductModel> mListOriginal = null;
    protected ArrayList<ProductModel> mListFilter = null;
    private Filter filter;
    protected Typeface typeSemibold, typeNormal;
    protected SharedPreferences pref_locale;
    protected String strLocale;
    protected Locale locale;
    protected Global globalClass;

    public FaqAdapter(Context context, ArrayList<ProductModel> list) {
        super(context, android.R.layout.simple_list_item_1);
        mContext = context;
        mListOriginal = new ArrayList<ProductModel>(list);
        mListFilter = new ArrayList<ProductModel>(list);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int[] colors = {mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.white)};
        View row = convertView;
        ErgebnisHolder holder;

        final ProductModel bm = mListFilter.get(position);
        globalClass = new Global(mContext);
        pref_locale = mContext.getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The language falls back to "en" when nothing is stored under "lang".
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        // Locale.setDefault and updateConfiguration change process-wide state and the context's
        // resources, not just this row, and they run each time a row is drawn.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(mContext, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        // Both typefaces are created from asset paths that Global picks for the stored language.
        typeSemibold = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));


        if (row == null)                                                        //row is null when listview is not scrolled
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.faq_item, parent, false);
            holder = new ErgebnisHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.relItem = (RelativeLayout) row.findViewById(R.id.relItem);

            row.setTag(holder);                                                //so that this row in visible from convertview
        } else {
            holder = (ErgebnisHolder) row.getTag();                        //get this when list is scrolled
        }

        // The text, typeface and listener are set on every call because a recycled row keeps the
        // last item's values.
        holder.txtTitle.setText(bm.getTitle());
        holder.txtTitle.setTypeface(typeNormal);
        // Each bind replaces the row's listener. The click uses the bm captured for this position
        // at bind time.
        holder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AboutUsActivity.class);
                intent.putExtra("type", bm.getTitle());
                intent.putExtra("content", bm.getContent());
                mContext.startActivity(intent);
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter is built once, so the same ResultFilter is reused for every search.
            filter = new ResultFilter();
        }
        return filter;
    }

    @Override
    public int getCount() {
        return mListFilter.size();
    }

    @Override
    public ProductModel getItem(int position) {
        return mListFilter.get(position);
    }

    private class ResultFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults items = new FilterResults();
            String text = constraint.toString().toLowerCase();
            if ((text != null && text.length() != 0)) {
                int i;
                ArrayList<ProductModel> listResult = new ArrayList<ProductModel>();
                ArrayList<ProductModel> list = new ArrayList<ProductModel>();
                // The copy is taken under the filter's own lock, and the list is then scanned
                // without holding it.
                synchronized (this) {
                    list.addAll(mListOriginal);
                }
                for (i = 0; i < list.size(); i++) {
                    ProductModel result = list.get(i);
                    // A match is any substring of the lowercased title, so "pay" finds both
                    // "Payment Options" and "Repay".
                    if (result.getTitle().toLowerCase().contains(text))
                        listResult.add(result);
                }

                items.values = listResult;
                items.count = listResult.size();
            } else {
                synchronized (this) {
                    // With empty text, the original list object itself becomes the shown list.
                    items.values = mListOriginal;
                    items.count = mListOriginal.size();
                }
            }
            return items;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults items) {
            mListFilter = (ArrayList<ProductModel>) items.values;
            // Any match count above zero leads to notifyDataSetChanged; no matches leads to
            // notifyDataSetInvalidated.
            if (items.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    static class ErgebnisHolder {
        TextView txtTitle;
        RelativeLayout relItem;

    }

}
