/*
 * Supplies brand thumbnails to an AdapterView through BaseAdapter. Each getView call inflates a
 * fresh brand_item row and does not use convertView, then sets the grid_bg background and starts a
 * Glide load of the thumbnail.
 */
package com.bririnex.fashionsta.Brands.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.model.BaseModel;

import java.util.ArrayList;

public class BrandsListAdapter extends BaseAdapter {

    Context mContext;

    ArrayList<BaseModel> brandList;
    /**
     * Static, so all instances share one inflater, and it is replaced by whichever adapter was
     * built last.
     */
    private static LayoutInflater inflater=null;

    public BrandsListAdapter(Context mContext, ArrayList<BaseModel> brandList) {
        super();
        this.mContext = mContext;
        this.brandList = brandList;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder
    {
        ImageView img;
        LinearLayout lnrMain;
    }

    @Override
    public int getCount() {
        return brandList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the BaseModel, so callers who want the brand must index
        // brandList.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Holder holder=new Holder();
        View rowView;
        // With a null parent, the inflater does not apply the row root's layout attributes.
        rowView = inflater.inflate(R.layout.brand_item, null);
        holder.lnrMain = (LinearLayout)rowView.findViewById(R.id.lnrMain);
        holder.img = (ImageView) rowView.findViewById(R.id.imgBrand);
        holder.lnrMain.setBackground(mContext.getResources().getDrawable(R.drawable.grid_bg));
        Glide.with(mContext).load(brandList.get(position).getThumbnail()).into(holder.img);
        return rowView;
    }
}
