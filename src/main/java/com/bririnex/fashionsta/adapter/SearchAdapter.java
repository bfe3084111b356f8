/*
 * Backs a search suggestion list of products, each row showing only the product title. The
 * constructor applies the saved language to the app resources once and copies the given list into
 * original and filtered lists. getView, getCount and getItem read the filtered list. ResultFilter
 * rebuilds that list from the original by matching the typed text against each product's name
 * rather than its title.
 */
package com.bririnex.fashionsta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.ProductModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends ArrayAdapter<ProductModel> {
	protected Context mContext;
	protected ArrayList<ProductModel> mListOriginal = null;
	protected ArrayList<ProductModel> mListFilter = null;
	private Filter filter;
	Typeface typeface, typeNormal, typeSemibold, typeItalic;
	File cacheDir;
	int layoutResourceId;
	protected ImageLoader imageLoader;
	Global globalClass;
	SharedPreferences pref_values, pref_domain;
	Locale locale;

	public SearchAdapter(Context context, ArrayList<ProductModel> listOriginal) {
		super(context, android.R.layout.simple_list_item_1);
		this.mContext = context;

		// The language comes from the "locale" preferences, defaulting to "en", and is applied
		// once here, before any row is built.
		pref_values = mContext.getSharedPreferences("locale",
				Context.MODE_PRIVATE);
		locale = new Locale(pref_values.getString("lang", "en"));
		locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		globalClass = new Global(mContext);
		mContext.getResources().updateConfiguration(config,
				mContext.getResources().getDisplayMetrics());

		// These copies keep the caller's list independent of later filtering.
		mListOriginal = new ArrayList<ProductModel>(listOriginal);
		mListFilter = new ArrayList<ProductModel>(listOriginal);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductModel item = mListFilter.get(position);
		ErgebnisHolder holder = null;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.search_item, parent, false);
			holder = new ErgebnisHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txtName);

			convertView.setTag(holder);
		} else {
			holder = (ErgebnisHolder) convertView.getTag();
		}

		// Rows display the title even though filtering matches on the name.
		holder.name.setText(item.getTitle());

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ResultFilter();
		}
		return filter;
	}

	@Override
	public ProductModel getItem(int position) {
		return mListFilter.get(position);
	}

	@Override
	public int getCount() {
		return mListFilter.size();
	}

	static class ErgebnisHolder {
		TextView name;
	}

	private class ResultFilter extends Filter {

		/**
		 * Gives code holding the filter access to the adapter's context.
		 */
		public Context getContext() {
			return mContext;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			prefix = prefix.toString().toLowerCase();
			if (prefix == null || prefix.length() == 0) {
				synchronized (this) {
					// Empty text restores the full original list, sharing the same list object
					// with mListOriginal.
					results.values = mListOriginal;
					results.count = mListOriginal.size();
				}
			} else {
				final ArrayList<ProductModel> list = new ArrayList<ProductModel>();
				final ArrayList<ProductModel> items = new ArrayList<ProductModel>();
				synchronized (this) {
					items.addAll(mListOriginal);
				}
				final int itemsCount = items.size();
				for (int i = 0; i < itemsCount; i++) {
					final ProductModel item = items.get(i);
					// Case-insensitive substring test on the name: "shi" keeps both "T-Shirt" and
					// "Shirt Dress".
					if (item.getName().toLowerCase().contains(prefix)) {
						list.add(item);
					}
				}
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Replaces the displayed list; a non-empty result refreshes the rows, and an empty one
			// marks the data invalid.
			mListFilter = (ArrayList<ProductModel>) results.values;
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
}
