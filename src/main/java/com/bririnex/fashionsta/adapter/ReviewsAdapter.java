/*
 * Shows product reviews in a list: each ProductModel becomes a row with a star image, an author
 * line, a title and a message. The constructor copies the given list twice, and getView, getCount
 * and getItem read only the filtered copy, which ResultFilter swaps out when a filter runs. The
 * first inflated row applies the saved language to the app resources and loads typefaces into
 * fields that recycled rows reuse. setRating picks a star drawable from a rating string, and two
 * helpers reformat time and date text.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.ProductModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReviewsAdapter extends ArrayAdapter<ProductModel> {
	Global globalClass;
	SharedPreferences pref_locale;
	String strLocale;
	Locale locale;
	Typeface typeNormal, typeItalic, typSemibold;
	protected Context mContext;
	protected ArrayList<ProductModel> mListOriginal = null;
	/**
	 * Rows actually shown; publishResults replaces this list with the filter result, and getCount
	 * and getItem read it instead of the superclass storage.
	 */
	protected ArrayList<ProductModel> mListFilter = null;
	private Filter filter;
	Typeface typeface;
	File cacheDir;
	int layoutResourceId;

	public ReviewsAdapter(Context context, ArrayList<ProductModel> listOriginal) {
		// No items are passed to the superclass, so the getCount and getItem overrides below
		// supply the rows from mListFilter.
		super(context, android.R.layout.simple_list_item_1);
		this.mContext = context;
		// Both are new ArrayLists, so later changes to the caller's list do not alter the adapter,
		// though the ProductModel objects are shared.
		mListOriginal = new ArrayList<ProductModel>(listOriginal);
		mListFilter = new ArrayList<ProductModel>(listOriginal);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int[] colors = new int[] { mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.white) };

		ProductModel item = mListFilter.get(position);
		ErgebnisHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_reviews, parent, false);
			// This setup runs only on fresh inflation. The saved language code (default "en")
			// becomes the default locale and the resource configuration, so R.string.by resolves
			// in that language, and the typeface fields are filled for this row and every later
			// one.
			globalClass = new Global(mContext);
			pref_locale = mContext.getSharedPreferences("locale", Context.MODE_PRIVATE);
			strLocale = pref_locale.getString("lang", "en");
			locale = new Locale(strLocale);
			locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
			FontsOverride.setDefaultFont(mContext, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
			typSemibold = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
			typeNormal = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
			typeItalic = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontItalic(pref_locale.getString("lang", "en")));

			holder = new ErgebnisHolder();
			holder.imgStars = (ImageView) convertView.findViewById(R.id.imgStars);
			holder.txtUser = (TextView) convertView.findViewById(R.id.txtUser);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtMessage = (TextView) convertView.findViewById(R.id.txtDetails);
			holder.linDiv = (LinearLayout) convertView.findViewById(R.id.linDiv);

			convertView.setTag(holder);
		} else
			holder = (ErgebnisHolder) convertView.getTag();

		holder.txtUser.setTypeface(typeItalic);
		holder.txtTitle.setTypeface(typSemibold);
		holder.txtMessage.setTypeface(typeNormal);

		holder.txtUser.setText(mContext.getResources().getString(R.string.by) + " " + item.getName());
		holder.txtTitle.setText(item.getTitle());
		holder.txtMessage.setText(item.getDescription());

		setRating(holder.imgStars, item.getRating());

		return convertView;
	}

	/**
	 * Parses a 12-hour "hh:mm:ss" string and re-emits it as "h:mm a". For example, "09:30:00"
	 * becomes "9:30 AM" under an English default locale, because input without an AM/PM field
	 * parses as morning. The same SimpleDateFormat is reused by switching its pattern after
	 * parsing.
	 */
	public String getConvertedTime(String str) {
		final String OLD_FORMAT = "hh:mm:ss";
		final String NEW_FORMAT = "h:mm a";

		String oldDateString = str;
		String newDateString;

		SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
		Date d = null;
		try {
			d = sdf.parse(oldDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		sdf.applyPattern(NEW_FORMAT);
		newDateString = sdf.format(d);
		return newDateString;
	}

	/**
	 * Uses the same parse-then-reformat approach as getConvertedTime, turning year-month-day text
	 * into day, abbreviated month name in the default locale, comma and year.
	 */
	public String getConvertedDate(String str) {
		final String OLD_FORMAT = "yyyy-MM-dd";
		final String NEW_FORMAT = "dd MMM , yyyy";

		String oldDateString = str;
		String newDateString;

		SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
		Date d = null;
		try {
			d = sdf.parse(oldDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		sdf.applyPattern(NEW_FORMAT);
		newDateString = sdf.format(d);
		return newDateString;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ResultFilter();
		}
		return filter;
	}

	private class ResultFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			prefix = prefix.toString().toLowerCase();
			if (prefix == null || prefix.length() == 0) {
				synchronized (this) {
					// Empty text publishes mListOriginal itself, so after publishResults the
					// filtered and original fields point to the same list object.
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
				}
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Replaces the displayed list wholesale; a non-empty result redraws the rows, while an
			// empty one tells the view its data is invalid.
			mListFilter = (ArrayList<ProductModel>) results.values;
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return mListFilter.size();
	}

	@Override
	public ProductModel getItem(int position) {
		return mListFilter.get(position);
	}

	// Rating is out of 100; each star stands for 20
	public void setRating(ImageView img, String str) {
		// Integer division drops the remainder, so "85" gives 4 stars and "19" gives 0. A value of
		// 120 gives 6, and values from -20 down give a negative count; both fall to the else
		// branch. Non-numeric text makes parseInt throw NumberFormatException.
		int rate = Integer.parseInt(str) / 20;

		// A recycled row may come with the view hidden by an earlier out-of-range rating.
		img.setVisibility(View.VISIBLE);
		// Zero stars shows the unselected five-star image rather than hiding the view.
		if (rate == 0) {
			img.setImageResource(R.drawable.star5unsel);
		} else if (rate == 1) {
			img.setImageResource(R.drawable.star1);
		} else if (rate == 2) {
			img.setImageResource(R.drawable.star2);
		} else if (rate == 3) {
			img.setImageResource(R.drawable.star3);
		} else if (rate == 4) {
			img.setImageResource(R.drawable.star4);
		} else if (rate == 5) {
			img.setImageResource(R.drawable.star5);
		} else {
			img.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ErgebnisHolder {
		ImageView imgStars;
		TextView txtUser, txtTitle, txtMessage;
		LinearLayout linDiv;
	}
}
