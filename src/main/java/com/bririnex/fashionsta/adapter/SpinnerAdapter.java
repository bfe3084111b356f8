/*
 * Supplies spinner rows from a list of BaseModel items, showing each item's title in one text
 * view. The constructor applies the saved language to the app resources, sets the default font and
 * loads the normal and medium typefaces once. The closed spinner view and its drop-down entries
 * both go through getCustomView, which builds a fresh row for the item at that position.
 */
package com.bririnex.fashionsta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.BaseModel;

import java.util.ArrayList;
import java.util.Locale;

public class SpinnerAdapter extends ArrayAdapter<BaseModel> {
	private Activity activity;
	private ArrayList<BaseModel> data;
	public Resources res;
	String tempValues = null;
	LayoutInflater inflater;
	public String strTextColor, strFont;
	Typeface font;
	protected Context mContext;
	Global globalClass;
	SharedPreferences pref_locale;
	String strLocale;
	Locale locale;
	Typeface typeSemibold, typeNormal;

	public SpinnerAdapter(Activity activitySpinner, int textViewResourceId,
			ArrayList<BaseModel> objects, Resources resLocal) {
		super(activitySpinner, textViewResourceId, objects);
		this.mContext = activitySpinner;
		activity = activitySpinner;
		// This is the same list reference handed to the superclass, so both read identical items,
		// and position indexes straight into it.
		data = objects;
		res = resLocal;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

		// Font asset names come from Global for the language code read here once, so rows built
		// later keep these fonts even if the saved language changes.
		FontsOverride.setDefaultFont(mContext, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
		typeSemibold = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeNormal = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
	}

	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Drop-down entries share the same layout and binding as the selected view.
		return getCustomView(position, convertView, parent);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time; convertView is not reused
		View row = inflater.inflate(R.layout.spinner_item1, parent, false);
		/***** Get the title of the Model object from Arraylist ********/
		tempValues = null;
		// tempValues is overwritten for each row, so between calls it holds only the last bound
		// title.
		tempValues = data.get(position).getTitle();

		TextView label = (TextView) row.findViewById(R.id.company); // Model name
		// text

		label.setText(tempValues);
		label.setTypeface(typeNormal);

		return row;
	}
}
