/*
 * Shows brand tiles in a three-column RecyclerView grid, and tapping a tile opens
 * FragmentsHandlerActivity. The constructor measures the screen once and derives the tile and
 * image sizes. onBindViewHolder applies those sizes, hides the divider at row ends, wires the
 * click and starts a Glide load that hides the spinner once the image arrives. The adapter keeps
 * the list it was given and reads it by position, so changes to that list need a notify call
 * before they show.
 */
package com.bririnex.fashionsta.Brands.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bririnex.fashionsta.FragmentsHandlerActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.model.BaseModel;

import java.util.ArrayList;

public class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.MyViewHolder> {
    private ArrayList<BaseModel> brandList;
    /**
     * Screen width in pixels and the square image side, both computed once in the constructor and
     * reused on every bind.
     */
    int sceenwidth=0;int img_width=0;

    private Context mContext;

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for that same position and creates a new holder for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    /**
     * Caches the tile container, divider, image and spinner found in brand_item so binding skips
     * repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgBrand;
        RelativeLayout lnrMain; ProgressBar progress;
        LinearLayout lnrView;
        public MyViewHolder(View view) {
            super(view);
            imgBrand = (ImageView) view.findViewById(R.id.imgBrand);
            lnrMain = (RelativeLayout)view.findViewById(R.id.lnrMain);
            lnrView = (LinearLayout)view.findViewById(R.id.lnrView);
            progress = (ProgressBar)view.findViewById(R.id.progress);
        }
    }
    public BrandListAdapter(Context mContext, ArrayList<BaseModel> brandList) {
        this.brandList = brandList;
        this.mContext = mContext;
        sceenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Example: on a 1080 px wide screen the tile is 360 px, and with a mediumPadding of 24 px
        // the image side is 336 px, which leaves a margin around the centred image.
        img_width = (sceenwidth/3)-(int)mContext.getResources().getDimension(R.dimen.mediumPadding);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brand_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final BaseModel model = brandList.get(position);
        Log.d("BrandImages",model.getThumbnail());
        // The tile is a square a third of the screen wide; integer division drops the remainder,
        // so a 1081 px screen still gives 360 px tiles.
        LinearLayout.LayoutParams lnrparams = new LinearLayout.LayoutParams((sceenwidth/3),(sceenwidth/3));
        lnrparams.bottomMargin=1;
        holder.lnrMain.setLayoutParams(lnrparams);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.img_width,this.img_width);
        params.rightMargin=1;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        holder.imgBrand.setLayoutParams(params);
        // every third cell ends a row and gets no divider
        if((position+1)%3 == 0){
            // Positions 2, 5, 8 and so on are the third cell of a row; the else branch restores
            // the divider so a rebound holder never keeps an earlier GONE.
            holder.lnrView.setVisibility(View.GONE);
        }else {
            holder.lnrView.setVisibility(View.VISIBLE);
        }
        holder.lnrMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A type that is empty or the literal "[]" goes to the product list; any other
                // value opens category mode with id, name, an empty slot and parent id in the
                // keyword array.
                if(!model.getType().equals("") && !model.getType().equals("[]")) {
                    Intent intent = new Intent(BrandListAdapter.this.mContext, FragmentsHandlerActivity.class);
                    intent.putExtra("type", "category");
                    intent.putExtra("head", model.getName());
                    intent.putExtra("urltype", model.getId());
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("keyword", new String[]{model.getId(), model.getName(), "",
                            model.getParent_id()});
                    intent.putExtras(bundle);
                    intent.putExtra("keyword",model.getType());
                    BrandListAdapter.this.mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(BrandListAdapter.this.mContext, FragmentsHandlerActivity.class);
                    intent.putExtra("head", model.getName());
                    intent.putExtra("type", "product");
                    // Product mode passes the literal category_id as urltype and sends the brand
                    // id separately under Id.
                    intent.putExtra("urltype", "category_id");
                    intent.putExtra("keyword", "");
                    intent.putExtra("image", "");
                    intent.putExtra("Id", model.getId());
                    BrandListAdapter.this.mContext.startActivity(intent);

                }
            }
        });
        // An empty thumbnail is replaced by the model's placeholder, and override decodes the
        // image at the image side so the bitmap matches the laid-out size.
        Glide.with(mContext).load(model.getThumbnail().isEmpty() ? model.getPlaceHolder() : model.getThumbnail())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling, and the
                        // spinner stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false below still lets Glide put the drawable into
                            // imgBrand.
                            holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                })
            .override(img_width, img_width)
                .into(holder.imgBrand);
    }
    @Override
    public int getItemCount() {
        return brandList.size();
    }
}
