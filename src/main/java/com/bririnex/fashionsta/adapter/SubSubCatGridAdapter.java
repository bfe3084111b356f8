/*
 * Shows child categories as a RecyclerView grid. Each cell has the category name and a
 * Glide-loaded image, sized to one third of the padded screen width. Cell sizes are computed once
 * in the constructor and applied to every bound cell. A click opens SubSubCatActivity with the
 * child's own children when isFromHome is "yes"; otherwise it opens ProductListingActivity for
 * that category's id.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.ProductListingActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.SubSubCatActivity;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.Children_data;

import java.util.ArrayList;

public class SubSubCatGridAdapter extends RecyclerView.Adapter<SubSubCatGridAdapter.ViewHolder> {

    private final ArrayList<Children_data> arrListCategories;
    private final LayoutInflater layoutInflater;
    private final Context mContext;
    private final double screenWidth, productWidth, productheight;
    private final String layout;
    private final String isFromHome;
    private Global globalClass;
    private Typeface typeRegular;

    public SubSubCatGridAdapter(Context mContext, ArrayList<Children_data> arrListCategories, String layout, Typeface typeRegular, String isFromHome) {
        this.mContext = mContext;
        this.arrListCategories = arrListCategories;
        this.globalClass = new Global(mContext);

        this.layoutInflater = LayoutInflater.from(mContext);
        this.layout = layout;
        this.typeRegular = typeRegular;

        // Usable width is the screen width minus smallPadding on each side; for example, 1080 px
        // with 8 px padding gives 1064 px.
        this.screenWidth = mContext.getResources().getDisplayMetrics().widthPixels - 2 * mContext.getResources().getDimension(R.dimen.smallPadding);
        // Three cells per row: 1064 / 3 ≈ 354.67 px.
        this.productWidth = screenWidth / 3;
        // Height is 1.2 times the width minus one truncated padding: 1.2 × 354.67 − 8 ≈ 417.6 px.
        this.productheight = 1.2 * productWidth - (int) mContext.getResources().getDimension(R.dimen.smallPadding);

        this.isFromHome = isFromHome;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.sub_sub_cat_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Children_data bm = arrListCategories.get(position);

        holder.txtProductName.setText(bm.getName());
        holder.txtProductName.setTypeface(typeRegular);

        // The int casts truncate, so the example cell becomes 354 × 417 px; these params replace
        // the image's layout params from XML.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) productWidth, (int) productheight);
        holder.imgProduct.setLayoutParams(params);

        // Glide ties the request to mContext and fades the image in once it is loaded.
        Glide.with(mContext)
                .load(bm.getImage())
                .crossFade()
                .into(holder.imgProduct);

        holder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFromHome must not be null. Any value other than "yes", including "", leads to
                // the product list.
                if (isFromHome.equals("yes")) {
                    Intent i = new Intent(mContext, SubSubCatActivity.class);
                    i.putExtra("subSubCatDataModel", bm.getChildren_data());
                    i.putExtra("name", bm.getName());
                    // The next screen is given an empty isFromHome, so it does not get "yes".
                    i.putExtra("isFromHome", "");
                    mContext.startActivity(i);
                } else {
                    // Only head, type, urltype, image, Id and productCount carry values; every
                    // other extra is an empty string. urltype "category_id" pairs with the
                    // category id passed in Id.
                    Intent i = new Intent(mContext, ProductListingActivity.class);
                    i.putExtra("head", bm.getName());
                    i.putExtra("type", "product");
                    i.putExtra("urltype", "category_id");
                    i.putExtra("key", "");
                    i.putExtra("key_value", "");
                    i.putExtra("keyword", "");
                    i.putExtra("image", bm.getBrand_image_url());
                    i.putExtra("insta_name", "");
                    i.putExtra("Id", bm.getId());
                    i.putExtra("productCount", bm.getProduct_count());
                    i.putExtra("youtube_id", "");
                    i.putExtra("banner", "");
                    i.putExtra("filter_key", "");
                    i.putExtra("filter_value", "");
                    i.putExtra("category", "");
                    mContext.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrListCategories.size();
    }

    /**
     * Looks up the cell's views once, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgProduct;
        private final TextView txtProductName;
        private final ProgressBar progress;
        private final RelativeLayout relItem;

        public ViewHolder(View itemView) {
            super(itemView);

            imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
            txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
            relItem = (RelativeLayout) itemView.findViewById(R.id.relItem);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            // Hidden when the holder is created; nothing in this adapter shows it again.
            progress.setVisibility(View.GONE);

        }
    }
}
