/*
 * Shows delivery cities with their blocks or areas as an expandable table. onCreate applies the
 * saved language, loads fonts and sends a Mixpanel event. onCreateView and swipe refresh both
 * start AsyncLoading, which fetches JSON on a background thread, parses it into arrListCityDB, and
 * then calls setCityArea on the UI thread. setCityArea rebuilds the table rows and three parallel
 * lists, indexed by city position, that drive each row's expand and collapse toggle.
 * isSwipeToRefresh decides whether the modal loading dialog is shown and later dismissed.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverToFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private Activity mActivity;
	private ListView listview;
	private Global globalClass;
	private ConnectionDetector cd;
	private Tracker mTracker;
	private static final String SCREEN_NAME = "We Deliver To Screen";
	private Typeface typeSemibold, typeRegular;
	private Dialog progressDialog;
	private SharedPreferences prefs, prefs_locale;
	private String strLocale, strCountryLocale;
	private Locale locale;
	private Configuration config;
	private String lang;
	private Intent intent;
	private String strCityName = "", strCityCode = "";
	/**
	 * arrLstTextView, arrLstLinear and arrLstBoolean are parallel lists filled by setCityArea.
	 * Index i holds city i's expand marker, its area container, and whether it is currently
	 * expanded.
	 */
	private ArrayList<TextView> arrLstTextView;
	private ArrayList<LinearLayout> arrLstLinear;
	private ArrayList<Boolean> arrLstBoolean;
	private ArrayList<BaseModel> arrListCityDB;
	private String strUserId = "";
	private SharedPreferences pref_login;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * True while a swipe-triggered load runs. It suppresses the dialog in onPreExecute and its
	 * dismissal in onPostExecute, and is reset afterwards.
	 */
	private boolean isSwipeToRefresh = false;
	private MixpanelAPI mMixpanel;

	private TableLayout mTlayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		cd = new ConnectionDetector(mActivity);
		globalClass = new Global(mActivity);
		pref_login = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
		strUserId = pref_login.getString("id", "");
		prefs = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
		prefs_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
		strLocale = prefs_locale.getString("lang", "en");
		// When no country is saved, the Kuwait code resource is used, which selects the Kuwait
		// parsing branch.
		strCountryLocale = prefs_locale.getString("country", mActivity.getResources().getString(R.string.code_kwt));
		locale = new Locale(strLocale);
		Locale.setDefault(locale);
		config = new Configuration();
		config.locale = locale;
		// Applying the locale here, before onCreateView, makes the inflated layout and later
		// getString calls use the saved language.
		getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
		FontsOverride.setDefaultFont(mActivity, "DEFAULT", globalClass.fontDefaultEn);
		// The medium and regular fonts are chosen per language through Global. Only the regular
		// one is applied in setCityArea.
		typeSemibold = Typeface.createFromAsset(mActivity.getAssets(), globalClass.fontMedium(prefs_locale.getString("lang","en")));
		typeRegular = Typeface.createFromAsset(mActivity.getAssets(), globalClass.fontNormal(prefs_locale.getString("lang", "en")));
		mTracker = ((GoogleAnalyticsApp) mActivity.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		// The Mixpanel event is sent once per fragment creation, while the Analytics screen hit is
		// sent on every onResume.
		setUpMixPanel(SCREEN_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deliver_to_fragment, container, false);

		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
		mTlayout = (TableLayout)view.findViewById(R.id.mTlayout);
		swipeRefreshLayout.setOnRefreshListener(this);

		// With no connection no load starts, so the table stays empty and no dialog appears.
		if (cd.isConnectingToInternet()) {
			new AsyncLoading().execute();
		} else {
			globalClass.showCustomToast(mActivity, mActivity.getResources().getString(R.string.plz_chk_internet));
		}

		return view;
	}

	// Show Progress Dialog
	public void showProgressDialog() {
		progressDialog = new Dialog(mActivity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		// Because outside touches cannot cancel the dialog, it stays up until onPostExecute
		// dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onRefresh() {
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(mActivity, mActivity.getResources().getString(R.string.plz_chk_internet));
		} else {
			// Set before execute, because onPreExecute runs inside execute and must see the flag
			// to skip the dialog.
			isSwipeToRefresh = true;
			new AsyncLoading().execute();
		}
	}

	protected class AsyncLoading extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			if (!isSwipeToRefresh) {
				showProgressDialog();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			try{
				String strResponse = "";
				try {
					HttpClient httpclient = new DefaultHttpClient();
					// The URL is the domain preference followed by a fixed path and locale_lang,
					// e.g. a domain D with Qatar in English gives D +
					// "mobile/country_city_block/qa_en".
					String url = prefs.getString("domain", "") + "mobile/country_city_block/"
							+ prefs_locale.getString("locale_lang", "en");
					HttpGet get = new HttpGet(url);
					get.setHeader("Content-Type", "application/json");
					get.setHeader("Accept", "application/json");
					org.apache.http.HttpResponse response = httpclient.execute(get);
					HttpEntity entityRes = response.getEntity();
					if (entityRes != null) {
						strResponse = EntityUtils.toString(entityRes);
					}
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The Kuwait response holds blocks as a JSON object of key-to-name pairs. The QA,
				// SAR, UAE, BH and OMR codes instead hold areas as a JSON array of names.
				if (strCountryLocale.equals(mActivity.getResources().getString(R.string.code_kwt))) {
					arrListCityDB = new ArrayList<>();
					JSONObject jobjMain = new JSONObject(strResponse).getJSONObject("combination").getJSONObject("country");
					// Only the first key returned by getNames is read, so a single country per
					// response is handled.
					JSONObject jobjCountry = jobjMain.getJSONObject(globalClass.getNames(jobjMain)[0]);
					BaseModel country = new BaseModel();
					country.setCode(jobjCountry.getString("country_code"));
					country.setTitle(jobjCountry.getString("country_name"));
					JSONObject jobjCity = jobjCountry.getJSONObject("city");
					String[] arrNamesCity = globalClass.getNames(jobjCity);
					for (int i = 0; i < arrNamesCity.length; i++) {
						JSONObject jobjItemCity = jobjCity.getJSONObject(arrNamesCity[i]);
						BaseModel city = new BaseModel();
						// A city's id is its loop position as a string, e.g. the third city gets
						// "2".
						city.setId(String.valueOf(i));
						city.setCode(jobjItemCity.getString("city_code"));
						city.setTitle(jobjItemCity.getString("city_name"));
						if (strCityName.equals(city.getCode())) {
							strCityCode = city.getCode();
							strCityName = city.getTitle();
						}
						ArrayList<BaseModel> arrLstSubBlock = new ArrayList<>();
						if (jobjItemCity.has("blocks")) {
							JSONObject jobjBlock = jobjItemCity.getJSONObject("blocks");
							String[] arrNamesBlock = globalClass.getNames(jobjBlock);
							for (int j = 0; j < arrNamesBlock.length; j++) {
								BaseModel block = new BaseModel();
								// A block's code is its JSON key and its title is the mapped
								// value. For example, key "5" mapped to "5" gives code "5" and
								// title "5".
								block.setCode(arrNamesBlock[j]);
								block.setTitle(jobjBlock.getString(arrNamesBlock[j]));
								arrLstSubBlock.add(block);
							}
						}
						city.setArrLstAreaBlock(arrLstSubBlock);
						arrListCityDB.add(city);
					}
				} else if (strCountryLocale.equals(mActivity.getResources().getString(R.string.code_qa)) ||
						strCountryLocale.equals(mActivity.getResources().getString(R.string.code_sar)) ||
						strCountryLocale.equals(mActivity.getResources().getString(R.string.code_uae)) ||
						strCountryLocale.equals(mActivity.getResources().getString(R.string.code_bh)) ||
						strCountryLocale.equals(mActivity.getResources().getString(R.string.code_omr))) {
					arrListCityDB = new ArrayList<>();
					JSONObject jobjMain = new JSONObject(strResponse).getJSONObject("combination").getJSONObject("country");
					JSONObject jobjCountry = jobjMain.getJSONObject(globalClass.getNames(jobjMain)[0]);
					BaseModel country = new BaseModel();
					country.setCode(jobjCountry.getString("country_code"));
					country.setTitle(jobjCountry.getString("country_name"));
					JSONObject jobjCity = jobjCountry.getJSONObject("city");
					String[] arrNamesCity = globalClass.getNames(jobjCity);
					for (int i = 0; i < arrNamesCity.length; i++) {
						JSONObject jobjItemCity = jobjCity.getJSONObject(arrNamesCity[i]);
						BaseModel city = new BaseModel();
						city.setId(String.valueOf(i));
						city.setCode(jobjItemCity.getString("city_code"));
						city.setTitle(jobjItemCity.getString("city_name"));
						if (strCityName.equals(city.getCode())) {
							strCityCode = city.getCode();
							strCityName = city.getTitle();
						}
						ArrayList<BaseModel> arrLstSubBlock = new ArrayList<>();
						if (jobjItemCity.has("area")) {
							JSONArray jarrArea = jobjItemCity.getJSONArray("area");
							for (int j = 0; j < jarrArea.length(); j++) {
								BaseModel block = new BaseModel();
								// Area entries carry no code; the string form of each array
								// element becomes the title.
								block.setTitle(jarrArea.get(j).toString());
								arrLstSubBlock.add(block);
							}
						}
						city.setArrLstAreaBlock(arrLstSubBlock);
						arrListCityDB.add(city);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed request leaves the response empty, so it ends here too.
				return null;
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Even after an error, the table is rebuilt from whatever arrListCityDB holds, such as
			// the previous successful load.
			if (result == null) {
				globalClass.showCustomToast(mActivity, mActivity.getResources().getString(R.string.smthng_wnt_wrng));
			}
			try {
				setCityArea();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Clears the swipe spinner after 500 ms. This has no visible effect when the load was
			// not started by a swipe.
			swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                	swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
			// Dismisses the dialog only when onPreExecute showed it, since both methods read the
			// same flag.
			if (!isSwipeToRefresh) {
				progressDialog.dismiss();
			}
			isSwipeToRefresh = false;
		}
	}

	public void setCityArea() {

		// Removes old rows and recreates the parallel lists so that indices restart at zero on
		// every refresh.
		mTlayout.removeAllViews();

		arrLstTextView = new ArrayList<>();
		arrLstLinear = new ArrayList<>();
		arrLstBoolean = new ArrayList<>();
		for (int i=0; i<arrListCityDB.size(); i++) {

			View view = LayoutInflater.from(mActivity).inflate(R.layout.item_deliver_city, null);
			RelativeLayout relCity = (RelativeLayout)view.findViewById(R.id.relCity);
			TextView mTxtHead = (TextView)view.findViewById(R.id.txtHead);
			TextView mTxtExpand = (TextView)view.findViewById(R.id.txtExpand);
			mTxtHead.setTypeface(typeRegular);
			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linItems);
			mTxtHead.setText(arrListCityDB.get(i).getTitle());
			// Both the row and its area container take the city index as their view id. The click
			// listener reads it back to index the parallel lists, so the lists must be appended in
			// the same order as the rows.
			relCity.setId(i);
			linearLayout.setId(i);
			relCity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					// An expanded row is hidden and shows "+". A collapsed row is shown and gets
					// "-", and the stored state flips.
					if(arrLstBoolean.get(id)) {
						arrLstLinear.get(id).setVisibility(View.GONE);
						arrLstTextView.get(id).setText("+");
						arrLstBoolean.set(id, false);
					}
					else {
						arrLstLinear.get(id).setVisibility(View.VISIBLE);
						arrLstTextView.get(id).setText("-");
						arrLstBoolean.set(id, true);
					}
				}
			});

			// A city with no blocks or areas hides its marker but keeps the marker's space.
			// Tapping such a row still toggles an empty container.
			if(arrListCityDB.get(i).getArrLstAreaBlock().size()==0) {
				mTxtExpand.setVisibility(View.INVISIBLE);
			}

			linearLayout.removeAllViews();
			for (int j=0; j<arrListCityDB.get(i).getArrLstAreaBlock().size(); j++) {

				View areaView = LayoutInflater.from(mActivity).inflate(R.layout.item_deliver_area, null);
				TextView txtArea = (TextView)areaView.findViewById(R.id.txtItem);
				LinearLayout linDiv = (LinearLayout)areaView.findViewById(R.id.linDiv);
				txtArea.setTypeface(typeRegular);
				// For Kuwait, each block title is prefixed with the localized block label. Other
				// countries show the area name alone.
				if (strCountryLocale.equalsIgnoreCase(mActivity.getResources().getString(R.string.code_kwt))) {
					txtArea.setText(mActivity.getResources().getString(R.string.block) + " " +
									arrListCityDB.get(i).getArrLstAreaBlock().get(j).getTitle());
				} else {
					txtArea.setText(arrListCityDB.get(i).getArrLstAreaBlock().get(j).getTitle());
				}
				// The divider is hidden only after the last entry. For example, with 3 areas, only
				// j = 2 hides it.
				if(j == arrListCityDB.get(i).getArrLstAreaBlock().size()-1) {
					linDiv.setVisibility(View.GONE);
				} else {
					linDiv.setVisibility(View.VISIBLE);
				}
				linearLayout.addView(areaView);

			}
			arrLstTextView.add(mTxtExpand);
			arrLstLinear.add(linearLayout);
			// Every row is recorded as collapsed, so the first tap on it takes the expand branch.
			arrLstBoolean.add(false);

			mTlayout.addView(view);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-sends the Analytics screen name each time the fragment resumes, including when
		// returning from another screen.
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	// For track screen name
	private void setUpMixPanel(String strMixpanel) {
		mMixpanel = MixpanelAPI.getInstance(mActivity, "YOUR_MIXPANEL_TOKEN");
		// identify is called only when a login id was saved, so events from signed-out users are
		// not tied to a user id.
		if (!strUserId.equals("")) {
			mMixpanel.identify(strUserId);
		}
		mMixpanel.track(strMixpanel);
	}

	@Override
	public void onDestroy() {
		// Flush queued Mixpanel events before the fragment is destroyed.
		if (mMixpanel != null)
			mMixpanel.flush();
		super.onDestroy();
	}
}
