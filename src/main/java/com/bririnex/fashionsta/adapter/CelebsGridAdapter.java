/*
 * Lays out celebrity ProductModel entries as square tiles in a RecyclerView, sized so three fit
 * across the screen, and filters them by name. arrListCeleb keeps the full list.
 * arrListCelebFilter is what binding and getItemCount read; it starts as the same object and is
 * replaced by the filter's result. Tapping a tile sets the application's is_celeb flag and opens
 * ProductListingActivity with that celebrity's id, name, images and product count, plus a fixed
 * set of empty string extras.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.ClickInterFace;
import com.bririnex.fashionsta.ProductListingActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.ProductModel;

import java.util.ArrayList;

public class CelebsGridAdapter extends RecyclerView.Adapter<CelebsGridAdapter.ViewHolder> implements Filterable {

    private final LayoutInflater layoutInflater;
    private final ArrayList<ProductModel> arrListCeleb;
    private final Context mContext;
    private final String layout;
    /**
     * These sizes are computed once in the constructor from the display width at that moment.
     */
    private final double screenWidth, productWidth, productheight;
    private Typeface typeRegular;
    private ArrayList<ProductModel> arrListCelebFilter;
    private Global globalClass;
    ClickInterFace oncliClickInterface;
    private GoogleAnalyticsApp appController;

    public CelebsGridAdapter(Context context, ArrayList<ProductModel> arrListCeleb, String layout, Typeface typeRegular,ClickInterFace oncliClickInterface) {
        this.mContext = context;
        this.arrListCeleb = arrListCeleb;
        this.arrListCelebFilter = arrListCeleb;
        globalClass = new Global(context);
        layoutInflater = LayoutInflater.from(context);
        this.layout = layout;
        this.typeRegular = typeRegular;
        this.oncliClickInterface=oncliClickInterface;
        // Example: on a 1080 px wide display with a largePadding of 16 px, screenWidth is 1080 -
        // 32 = 1048. productWidth is then about 349.3, which is truncated to 349 px where it is
        // used.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.largePadding) * 2;
        productWidth = screenWidth / 3;
        productheight = productWidth * 1.2;
        // The cast requires the application object to be a GoogleAnalyticsApp; any other type
        // makes the constructor throw ClassCastException.
        appController = (GoogleAnalyticsApp) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.celeb_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reading from arrListCelebFilter keeps positions aligned with the count that getItemCount
        // reports after filtering.
        final ProductModel bm = arrListCelebFilter.get(position);

        holder.txtProductName.setText(bm.getName());
        holder.txtProductName.setTypeface(typeRegular);

        // A single params object with both width and height set to productWidth makes the tile and
        // the image the same square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) productWidth, (int) productWidth);
        holder.relItem.setLayoutParams(params);
        holder.imgProduct.setLayoutParams(params);

        // Glide is asked for the same truncated square size, so the loaded image matches the
        // view's bounds.
        Glide
                .with(mContext)
                .load(bm.getBrand_image_url())
                .override((int) productWidth, (int) productWidth)
                .crossFade()
                .into(holder.imgProduct);

        holder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set on the shared application object before the launch. Nothing in
                // this adapter sets it back to false.
                appController.is_celeb=true;
                Intent intent = new Intent(mContext, ProductListingActivity.class);
                intent.putExtra("head", bm.getName());
                // Keys that have no celebrity value are still put, as empty strings, so the
                // receiving screen reads a non-null String for each of them.
                intent.putExtra("type", "product");
                intent.putExtra("urltype", "category_id");
                intent.putExtra("key", "");
                intent.putExtra("key_value", "");
                intent.putExtra("keyword", "");
                intent.putExtra("image", bm.getBrand_image_url());
                intent.putExtra("insta_name", "");
                intent.putExtra("Id", bm.getId());
                intent.putExtra("productCount", bm.getProduct_count());
                intent.putExtra("youtube_id", "");
                intent.putExtra("banner", bm.getImage());
                intent.putExtra("filter_key", "");
                intent.putExtra("filter_value", "");
                intent.putExtra("category", "");
                intent.putExtra("from", "celeb");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. performFiltering runs off the UI thread and only
        // builds the result; publishResults assigns arrListCelebFilter on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                System.out.println("Search :" + charString);
                ArrayList<ProductModel> result;
                // An empty query returns arrListCeleb itself, so the shown list becomes the full
                // list object again rather than a copy.
                if (charString.isEmpty()) {
                    result = arrListCeleb;
                } else {
                    ArrayList<ProductModel> filteredList = new ArrayList<>();
                    for (ProductModel row : arrListCeleb) {
                        // case-insensitive match on the name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                // Only values is set here; count keeps its default, and publishResults does not
                // read it.
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                arrListCelebFilter = (ArrayList<ProductModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return arrListCelebFilter.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtProductName;
        private final ProgressBar progress;
        private final ImageView imgProduct;
        private final RelativeLayout relItem;

        public ViewHolder(View view) {
            super(view);
            imgProduct = view.findViewById(R.id.imgProduct);
            txtProductName = view.findViewById(R.id.txtProductName);
            relItem = view.findViewById(R.id.relItem);
            progress = view.findViewById(R.id.progress);
            progress.setVisibility(View.GONE);
        }
    }
}
