/*
 * Lists reward history entries, each row showing a title, a reformatted creation date and a point
 * amount. Every getView call re-reads the saved language, pushes it into the resource
 * configuration and reloads the typefaces before binding. Typefaces are applied to the text views
 * only when a row is newly inflated. getCount and getItem read the filtered list, which
 * ResultFilter fills with entries whose title contains the typed text, ignoring case.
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
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.RewardsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class RewardsAdapter extends ArrayAdapter<RewardsModel> {
	protected Global globalClass;
	protected SharedPreferences pref_locale;
	protected String strLocale;
	protected Locale locale;
	protected Typeface typeNormal, typeSemibold;
	protected Context mContext;
	protected ArrayList<RewardsModel> mListOriginal = null;
	protected ArrayList<RewardsModel> mListFilter = null;
	private Filter filter;
	protected File cacheDir;
	protected int layoutResourceId;

	public RewardsAdapter(Context context, ArrayList<RewardsModel> listOriginal) {
		super(context, android.R.layout.simple_list_item_1);
		this.mContext = context;
		mListOriginal = new ArrayList<RewardsModel>(listOriginal);
		mListFilter = new ArrayList<RewardsModel>(listOriginal);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RewardsModel item = mListFilter.get(position);

		// Unlike the row caching below, this setup repeats on every bind, so each call creates a
		// new Global and new Typeface objects from assets.
		globalClass = new Global(mContext);
		pref_locale = mContext.getSharedPreferences("locale",
				Context.MODE_PRIVATE);
		strLocale = pref_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		mContext.getResources().updateConfiguration(config,
				mContext.getResources().getDisplayMetrics());
		FontsOverride.setDefaultFont(mContext, "DEFAULT",
				globalClass.fontNormal(pref_locale.getString("lang", "en")));
		typeSemibold = Typeface.createFromAsset(mContext.getAssets(),
				globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeNormal = Typeface.createFromAsset(mContext.getAssets(),
				globalClass.fontNormal(pref_locale.getString("lang", "en")));

		ErgebnisHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_reward_history,
					parent, false);

			holder = new ErgebnisHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtPoints = (TextView) convertView
					.findViewById(R.id.txtPoints);

			// Fonts are set once per inflated view; a recycled row keeps the fonts it was given
			// when it was created.
			holder.txtTitle.setTypeface(typeSemibold);
			holder.txtDate.setTypeface(typeSemibold);
			holder.txtPoints.setTypeface(typeSemibold);

			convertView.setTag(holder);
		} else
			holder = (ErgebnisHolder) convertView.getTag();

		// Keep only the date part of the creation timestamp
		int indexSpace = item.getCreated_time().indexOf(" ");
		// created_time must contain a space. Only the text before the first space is kept, so a
		// value with date and time separated by a space yields just its date half.
		String strDate = item.getCreated_time().substring(0, indexSpace);

		holder.txtTitle.setText(item.getTitle());
		// The date half goes to Global.getConvertedDateTime together with a year-month-day pattern
		// and a day-month-year pattern, and the returned text is shown as is.
		holder.txtDate.setText(globalClass.getConvertedDateTime("yyyy-MM-dd",
				"dd MMM,yyyy", strDate));
		// The point line is the amount, a space and the localized "points" string.
		holder.txtPoints.setText(item.getPoint_amount() + " "
				+ mContext.getResources().getString(R.string.points));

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
	public RewardsModel getItem(int position) {
		return mListFilter.get(position);
	}

	@Override
	public int getCount() {
		return mListFilter.size();
	}

	static class ErgebnisHolder {
		TextView txtTitle, txtDate, txtPoints;
	}

	private class ResultFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			prefix = prefix.toString().toLowerCase();
			if (prefix == null || prefix.length() == 0) {
				synchronized (this) {
					// Empty text publishes mListOriginal itself, so the filtered and original
					// fields then point to the same list.
					results.values = mListOriginal;
					results.count = mListOriginal.size();
				}
			} else {
				final ArrayList<RewardsModel> list = new ArrayList<RewardsModel>();
				final ArrayList<RewardsModel> items = new ArrayList<RewardsModel>();
				synchronized (this) {
					items.addAll(mListOriginal);
				}
				final int itemsCount = items.size();
				for (int i = 0; i < itemsCount; i++) {
					final RewardsModel item = items.get(i);
					// Case-insensitive substring match on the title, since the typed text was
					// lowercased above: typing "gift" or "GIFT" keeps an entry titled "Birthday
					// Gift".
					if (item.getTitle().toLowerCase().contains(prefix)) {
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
			// Swaps in the result list; a non-empty result refreshes the rows, and an empty one
			// marks the data invalid.
			mListFilter = (ArrayList<RewardsModel>) results.values;
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
}
