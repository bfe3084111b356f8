/*
 * Binds a list of Children_data to category tiles in a RecyclerView. Each tile shows the entry's
 * name in the given typeface and an image loaded through Global.setImage. Tapping a tile's image
 * opens SubSubCatActivity and passes that entry's nested children and name as extras. The list
 * passed in is kept as is, not copied, so its size sets the item count.
 */
package com.bririnex.fashionsta.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.SubSubCatActivity;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.Children_data;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VideoViewHolder> {

    private final LayoutInflater layoutInflater;
    private final ArrayList<Children_data> arrListChildrenData;
    private final Typeface typeMedium;
    private final Activity mContext;
    private final String c_id;
    Global globalClass;

    public CategoryAdapter(Activity context, ArrayList<Children_data> arrListChildrenData, String c_id, Typeface typeMedium) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.arrListChildrenData = arrListChildrenData;
        this.typeMedium = typeMedium;
        this.c_id = c_id;
        globalClass = new Global(context);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_categories_cat, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // The name and typeface are set on every bind because the holder may be recycled from
        // another position.
        final Children_data dm = arrListChildrenData.get(position);
        holder.txtCategoryName.setText(dm.getName());
        holder.txtCategoryName.setTypeface(typeMedium);

        // The image is looked up again by position; this gives the same entry as dm.
        globalClass.setImage(mContext, arrListChildrenData.get(position).getImage(), holder.imgCategory, true);
        holder.imgCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SubSubCatActivity.class);
                // The children go under the key "subSubCatDataModel" and the title under "name".
                // Renaming a key here needs the same change where the extras are read.
                intent.putExtra("subSubCatDataModel", arrListChildrenData.get(position).getChildren_data());
                intent.putExtra("name", arrListChildrenData.get(position).getName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrListChildrenData.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCategoryName;
        final ImageView imgCategory;
        final ProgressBar progress;

        public VideoViewHolder(View view) {
            super(view);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            imgCategory = view.findViewById(R.id.imgCategory);
            progress = view.findViewById(R.id.progress);
            // The progress view is hidden once, when the holder is created, and this adapter never
            // shows it again.
            progress.setVisibility(View.GONE);
        }
    }
}
