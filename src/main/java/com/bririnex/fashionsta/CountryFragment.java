/*
 * Lets the user pick a delivery country by tapping one of two text views. Each tap re-applies the
 * saved language to the activity's resources and writes the country and a locale key to the
 * "locale" preferences. It then overwrites the "domain" preference, starts
 * NavigationDrawerActivity and finishes the current activity. onCreate applies the saved language
 * before onCreateView inflates the layout, so the layout's strings follow it.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class CountryFragment extends Fragment {

	private Activity mActivity;
	private TextView txtKuwait, txtQatar;
	private Locale locale;
	private String lang, strLocale;
	private Configuration config;
	private SharedPreferences prefs_locale;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		// Reads the saved language, defaulting to "en", and pushes it into both the JVM default
		// locale and the base context's resources.
		prefs_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
		strLocale = prefs_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		Locale.setDefault(locale);
		config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_country, container, false);

		txtKuwait = (TextView) view.findViewById(R.id.txtCodeKWT);
		txtQatar = (TextView) view.findViewById(R.id.txtCodeQTR);
		txtKuwait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A country tap does not change the language: it is reread from preferences,
				// re-applied, and written back unchanged.
				lang = prefs_locale.getString("lang", "en");
				locale = new Locale(lang);
				Locale.setDefault(locale);
				config = new Configuration();
				config.locale = locale;
				mActivity.getBaseContext().getResources().updateConfiguration(config, mActivity.getBaseContext().getResources().getDisplayMetrics());
				SharedPreferences.Editor editor = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE).edit();
				editor.putString("lang", lang);
				// For Kuwait, locale_lang simply mirrors the language, so "ar" stays "ar".
				editor.putString("locale_lang", lang);
				editor.putString("country", "KWT");
				editor.commit();
				// Overwrites the domain preference, which DeliverToFragment reads as the prefix of
				// its request URL.
				SharedPreferences.Editor domainEditor = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE).edit();
				domainEditor.putString("domain", "");
				domainEditor.commit();
				intent = new Intent(mActivity, NavigationDrawerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing after starting the drawer activity means Back does not return to this
				// picker.
				mActivity.finish();
			}
		});
		txtQatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lang = prefs_locale.getString("lang", "en");
				locale = new Locale(lang);
				Locale.setDefault(locale);
				config = new Configuration();
				config.locale = locale;
				mActivity.getBaseContext().getResources().updateConfiguration(config, mActivity.getBaseContext().getResources().getDisplayMetrics());
				SharedPreferences.Editor editor = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE).edit();
				editor.putString("lang", lang);
				// Qatar uses a country-prefixed key: "en" becomes "qa_en" and "ar" becomes
				// "qa_ar". Any other language leaves the stored locale_lang value as it was.
				if(lang.equals("en")){
					editor.putString("locale_lang", "qa_en");
				} else if(lang.equals("ar")){
					editor.putString("locale_lang", "qa_ar");
				}
				// Qatar stores "QA" while Kuwait stores "KWT". DeliverToFragment compares this
				// value with string resources to choose how to parse its response.
				editor.putString("country", "QA");
				editor.commit();
				SharedPreferences.Editor domainEditor = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE).edit();
				domainEditor.putString("domain", "");
				domainEditor.commit();
				intent = new Intent(mActivity, NavigationDrawerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				mActivity.finish();
			}
		});

		return view;
	}
}
