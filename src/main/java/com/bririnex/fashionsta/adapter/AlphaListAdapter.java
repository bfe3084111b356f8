/*
 * Backs a list of ClassifiedCategory entries in which each row is either a letter header or a
 * category name. The caller's Vector is read directly, so count, items and enabled state all
 * follow its contents at each call. getView reuses rows through a ViewHolder and switches which of
 * the two text views is visible, while isEnabled keeps header positions from being selected.
 * Category rows get their own click listener, which starts ProductListingActivity with the
 * category's name and id.
 */
package com.bririnex.fashionsta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririnex.fashionsta.ProductListingActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.ClassifiedCategory;

import java.util.Vector;

/**
 * Rows of the A–Z category list: letter headers (not clickable) and category names. A tap on a
 * category opens its product listing.
 */
public class AlphaListAdapter extends BaseAdapter {

    private Activity mActivity;
    private Vector<ClassifiedCategory> list;
    private Global globalClass;
    private Typeface typeRegular, typeSemibold;

    public AlphaListAdapter(Activity activity, Vector<ClassifiedCategory> list) {
        this.mActivity = activity;
        // The Vector is kept by reference, not copied, so changes the caller makes show after
        // notifyDataSetChanged.
        this.list = list;
        globalClass = new Global(activity);
        SharedPreferences pref_locale = activity.getSharedPreferences("locale", Context.MODE_PRIVATE);
        String lang = pref_locale.getString("lang", "en");
        // Both typefaces are created once per adapter from the saved language instead of once for
        // each row.
        typeRegular = Typeface.createFromAsset(activity.getAssets(), globalClass.fontNormal(lang));
        typeSemibold = Typeface.createFromAsset(activity.getAssets(), globalClass.fontMedium(lang));
    }

    static class ViewHolder {
        TextView txtHeader;
        TextView txtName;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClassifiedCategory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to a different category once the list changes.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which is what makes
        // headers unselectable.
        return false;
    }

    /** Headers cannot be selected or clicked. */
    @Override
    public boolean isEnabled(int position) {
        return !list.get(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored in the tag, and a recycled row reuses it; since a
        // recycled row may have been either kind, each bind below sets the visibility of both
        // views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alpha_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassifiedCategory item = list.get(position);
        if (item.isHeader()) {
            holder.txtHeader.setVisibility(View.VISIBLE);
            holder.txtName.setVisibility(View.GONE);
            holder.txtHeader.setText(item.getName());
            holder.txtHeader.setTypeface(typeSemibold);
            // setOnClickListener makes a view clickable even when given null, so
            // setClickable(false) has to come after it; clearing the listener also drops one left
            // from a recycled category row.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            holder.txtHeader.setVisibility(View.GONE);
            holder.txtName.setVisibility(View.VISIBLE);
            holder.txtName.setText(item.getName());
            holder.txtName.setTypeface(typeRegular);
            // A new listener is attached on every bind so the tap uses this row's item rather than
            // the item a recycled view showed before; it also makes a former header row clickable
            // again.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same extras as the other category taps; only head and Id carry data.
                    Intent intent = new Intent(mActivity, ProductListingActivity.class);
                    intent.putExtra("head", item.getName());
                    intent.putExtra("type", "product");
                    intent.putExtra("urltype", "category_id");
                    intent.putExtra("key", "");
                    intent.putExtra("key_value", "");
                    intent.putExtra("keyword", "");
                    intent.putExtra("image", "");
                    intent.putExtra("insta_name", "");
                    // Together with urltype "category_id", this id tells the listing which
                    // category's products to show.
                    intent.putExtra("Id", item.getId());
                    intent.putExtra("productCount", "");
                    intent.putExtra("youtube_id", "");
                    intent.putExtra("banner", "");
                    intent.putExtra("filter_key", "");
                    intent.putExtra("filter_value", "");
                    intent.putExtra("category", "");
                    mActivity.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
