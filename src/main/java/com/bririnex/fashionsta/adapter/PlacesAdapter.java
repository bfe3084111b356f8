/*
 * Lists places as rows of the places_item layout, each showing a name and an address. The
 * constructor copies the caller's list into mListOriginal and mListFilter, and getCount, getItem
 * and getView read mListFilter. No code here changes either list after construction, so the rows
 * follow the list passed to the constructor.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.BaseModel;

import java.util.ArrayList;
import java.util.Locale;

public class PlacesAdapter extends ArrayAdapter<BaseModel> {
    protected ArrayList<BaseModel> mListOriginal = null;
    protected ArrayList<BaseModel> mListFilter = null;
    Global globalClass;
    protected Context mContext;
    SharedPreferences pref, pref_locale;
    Locale locale;

    Typeface typeSemibold, typeRegular;

    public PlacesAdapter(Context context, ArrayList<BaseModel> values) {
        // The ArrayAdapter's own storage stays empty; the count and items come from the overrides
        // below.
        super(context, android.R.layout.simple_list_item_1);
        this.mContext = context;
        this.mListOriginal = new ArrayList<BaseModel>(values);
        this.mListFilter = new ArrayList<BaseModel>(values);
        globalClass = new Global(mContext);
    }

    static class ErgebnisHolder {
        TextView txtTitle;
        TextView txtAddress;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final BaseModel item = mListFilter.get(position);
        ErgebnisHolder holder = null;
        // A new row is inflated only when no recycled view is given; the holder stored in its tag
        // saves the lookups later.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.places_item, parent, false);
            holder = new ErgebnisHolder();

            pref = mContext.getSharedPreferences("domain", Context.MODE_PRIVATE);
            holder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.txtAddress = (TextView) rowView.findViewById(R.id.txtAddress);
            rowView.setTag(holder);
        } else {
            holder = (ErgebnisHolder) rowView.getTag();
        }

        // Text is set on every bind, because a recycled row still shows its previous place.
        holder.txtTitle.setText(item.getName());
        holder.txtAddress.setText(item.getAddress());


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

}
