/*
 * Adapts a list of ProductModel items to rows that show an image and a name. The adapter keeps the
 * caller's list itself rather than a copy, so the caller can change it and then call
 * notifyDataSetChanged. getView reuses rows through a ViewHolder, sets the name in the regular
 * font and has Glide load the thumbnail.
 */
package com.bririnex.fashionsta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.ProductModel;

import java.util.ArrayList;

/**
 * Rows of the Fashion TV lists: a category or video with its thumbnail (getImage) and name.
 * getItem gives the row's ProductModel.
 */
public class BoutiqaatTV1Adapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<ProductModel> arrList;
    private Global globalClass;
    private Typeface typeRegular;

    public BoutiqaatTV1Adapter(Activity activity, ArrayList<ProductModel> arrList) {
        this.mActivity = activity;
        this.arrList = arrList;
        globalClass = new Global(activity);
        SharedPreferences pref_locale = activity.getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The font is built once from the "locale" language, though fontNormal gives the same
        // regular font for every language.
        typeRegular = Typeface.createFromAsset(activity.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
    }

    static class ViewHolder {
        ImageView imgImage;
        TextView txtName;
    }

    @Override
    public int getCount() {
        return arrList.size();
    }

    @Override
    public ProductModel getItem(int position) {
        return arrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tv_item, parent, false);
            holder = new ViewHolder();
            holder.imgImage = (ImageView) convertView.findViewById(R.id.imgImage);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductModel item = arrList.get(position);
        holder.txtName.setText(item.getName());
        holder.txtName.setTypeface(typeRegular);
        // Glide is tied to the activity, so loads stop once the activity is destroyed. The
        // placeholder shows while the image loads, which also covers a recycled row's old picture.
        Glide.with(mActivity)
                .load(item.getImage())
                .placeholder(R.drawable.placeholder)
                .crossFade()
                .into(holder.imgImage);
        return convertView;
    }
}
