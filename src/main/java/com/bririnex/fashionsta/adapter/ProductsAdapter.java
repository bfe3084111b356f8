/*
 * Shows products as rows of the item_servicelist layout, with name, description and a price line.
 * Two copies of the caller's list are kept: mListOriginal stays whole, and mListFilter is what
 * getView, getCount and getItem read. The filter from getFilter keeps products whose name contains
 * the typed text, and publishResults swaps the result into mListFilter and refreshes the view.
 */
package com.bririnex.fashionsta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.model.ProductModel;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class ProductsAdapter extends ArrayAdapter<ProductModel>{
	int layoutResourceId; 
	private Filter filter;
	File cacheDir;
    protected ArrayList<ProductModel> mListOriginal = null;
    protected ArrayList<ProductModel> mListFilter = null;
    protected Context mContext;
    Typeface typeface;

    public ProductsAdapter(Context context, ArrayList<ProductModel> values) {
        // The ArrayAdapter's own storage stays empty; the count and items come from the overridden
        // getCount and getItem.
        super(context, android.R.layout.simple_list_item_1);
        this.mContext = context;
        // Separate copies let filtering replace mListFilter while mListOriginal keeps every
        // product.
        this.mListOriginal = new ArrayList<ProductModel>(values);
        this.mListFilter = new ArrayList<ProductModel>(values);
    }
	
    /**
     * Holds a row's views so findViewById runs only when the row is inflated.
     */
    static class ErgebnisHolder {
    	TextView name,address,location;
    	ImageView image;
    	
    }
	@Override
	public View getView(final int position, View rowView, ViewGroup parent)
	{
		// position indexes mListFilter, so it must be below getCount() for the current filter
		// result.
		final ProductModel item = mListFilter.get(position);
		ErgebnisHolder holder = null;
		if (rowView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    rowView = inflater.inflate(R.layout.item_servicelist, parent, false);
		    
		    holder = new ErgebnisHolder();
		    holder.name = (TextView) rowView.findViewById(R.id.txtTitle);
		    holder.address = (TextView) rowView.findViewById(R.id.txtAdd);
		    holder.location = (TextView) rowView.findViewById(R.id.txtLocation);
		    holder.image = (ImageView) rowView.findViewById(R.id.imgImage);
		  	rowView.setTag(holder);
		} 
		else 
		{
			holder = (ErgebnisHolder) rowView.getTag();
		}

		holder.name.setText(item.getName());
		// Builds the price line from the value as returned, e.g. "12.500" becomes "Price: 12.500
		// KD".
		holder.location.setText("Price: "+item.getRegular_price_with_tax()+" KD");
		holder.address.setText(item.getDescription());
		
		cacheDir= StorageUtils.getOwnCacheDirectory(mContext, "UniversalImageLoader/Cache");
		return rowView;
	}
	
	@Override
	public Filter getFilter() {
		// One filter is created lazily and reused for every later query on this adapter.
		if(filter == null)
			filter = new ResultFilter();
		
		return filter;
	}

	private class ResultFilter extends Filter
	{
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) 
		{
			FilterResults results = new FilterResults();
			                
            // Case-insensitive substring match on product name, lowercased with the default
            // locale. A null or empty prefix restores all products.
            String filter = prefix == null ? null : prefix.toString().toLowerCase();
            if (filter == null || filter.length() == 0) 
            {
                synchronized (this) 
    	      	{
		            // The full list itself is handed over, not a copy, so mListFilter then refers
		            // to mListOriginal.
		            results.values = mListOriginal;
		            results.count = mListOriginal.size();
                }
            } 
            else 
            {
     
                // Filtering scans a snapshot copy of the originals taken under the lock, not the
                // live field.
                ArrayList<ProductModel> listFilter = new ArrayList<ProductModel>();
                ArrayList<ProductModel> listOriginal = new ArrayList<ProductModel>();
                
                synchronized (this) 
    	      	{
                	listOriginal.addAll(mListOriginal);
                }
     
                for (int i = 0, size = listOriginal.size(); i < size; i++) 
                {
                	ProductModel product = listOriginal.get(i);
                    // getName() must not be null. Example: the text "Shirt" lowercases to "shirt"
                    // and matches "Blue T-Shirt".
                    if (product.getName().toLowerCase().contains(filter)) 
                    {
                        listFilter.add(product);
                    }
                }
     
                results.values = listFilter;
                results.count = listFilter.size();
            }
            
            return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) 
		{
			// This runs on the UI thread after filtering. A non-empty result refreshes the rows;
			// an empty one invalidates the data set.
			mListFilter = (ArrayList<ProductModel>) results.values;
            if (results.count > 0) 
            {
                notifyDataSetChanged();
            } 
            else 
            {
                notifyDataSetInvalidated();
            }
		}
	}

	@Override
	public int getCount() 
	{
		// Counts the filtered list, so only matching products are shown.
		return mListFilter.size();
	}
	
	@Override
	public ProductModel getItem(int position) 
	{
		// Reads from the filtered list, so positions match what getView shows.
		return mListFilter.get(position);
	}

}
