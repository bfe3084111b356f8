/*
 * Shows a checklist of the brands fetched for one category and saves the user's picks as a filter.
 * onCreate reads the comma-separated brand ids saved earlier in the "locale" preferences.
 * AsyncLoading then downloads the category's brands, pre-checks those whose ids were saved, and
 * builds one row per brand. Confirm writes the checked ids back to "brand_ids" and sets
 * "brand_cancel" to false, while Cancel and Back only set "brand_cancel" to true, leaving
 * "brand_ids" untouched. A pull-to-refresh reruns the same load and reapplies the ids read at
 * startup, not the rows' current ticks.
 */
package com.bririnex.fashionsta;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterBrandsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
	private TextView txtHead, txtCancel, txtConfirm;
	private RelativeLayout relHead, relDiv;
	private LinearLayout linView;
	private Dialog progressDialog;
	private Typeface typeSemibold, typeRegular;
	private Global globalClass;
	private SharedPreferences pref, pref_locale, prefs_user;
	/**
	 * strId is the category id from the intent extra "id" and becomes a path segment of the
	 * request URL; strCheckedId is rebuilt on each Confirm tap.
	 */
	private String strLocale, strUrl, strId = "", strCheckedId = "";
	private Locale locale;
	private SwipeRefreshLayout swipeRefreshLayout;
	private String strUserId = "";
	private ConnectionDetector cd;
	private ArrayList<BaseModel> arrLstModel;
	private String strBrandIds = "";
	/**
	 * Saved brand ids, filled once in onCreate and used by every load to pre-check matching
	 * brands.
	 */
	private ArrayList<String> arrLstId;
	private MixpanelAPI mMixpanel;
	private Tracker mTracker;
	private static final String SCREEN_NAME = "Filter Brand Screen";

	/**
	 * On create called
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalClass = new Global(FilterBrandsActivity.this);
		globalClass.callExceptionHandler(FilterBrandsActivity.this);
		setContentView(R.layout.celebrity_tab_fragment);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		txtHead = (TextView) findViewById(R.id.txtTitle);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtConfirm = (TextView) findViewById(R.id.txtConfirm);
		relHead = (RelativeLayout) findViewById(R.id.relHead);
		relDiv = (RelativeLayout) findViewById(R.id.relDiv);
		linView = (LinearLayout) findViewById(R.id.linCeleb);
		mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		cd = new ConnectionDetector(getApplicationContext());
		swipeRefreshLayout.setOnRefreshListener(this);
		setUpMixPanel(SCREEN_NAME);
		prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
		strUserId = prefs_user.getString("id", "");
		pref = getSharedPreferences("domain", MODE_PRIVATE);
		pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
		// The "lang" value drives the app locale and the font choice; the request URL reads the
		// separate "locale_lang" key instead.
		strLocale = pref_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		// Sets the default locale and updates the resource configuration so that resources loaded
		// after this follow the saved language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		// Replaces the process-wide DEFAULT, MONOSPACE and SANS_SERIF typefaces with the normal
		// font for the language, through FontsOverride.
		FontsOverride.setDefaultFont(FilterBrandsActivity.this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
		typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
		relHead.setVisibility(View.VISIBLE);
		relDiv.setVisibility(View.VISIBLE);
		txtHead.setTypeface(typeSemibold);
		txtCancel.setTypeface(typeSemibold);
		txtConfirm.setTypeface(typeSemibold);
		strId = getIntent().getStringExtra("id");
		strBrandIds = pref_locale.getString("brand_ids", "");
		arrLstId = new ArrayList<>();
		// An empty preference is skipped because splitting "" yields one empty element, which
		// would otherwise be added as an id; for example "4,9" gives the ids "4" and "9".
		if (!strBrandIds.equals("")) {
			String separated[] = strBrandIds.split(",");
			for (int i = 0; i < separated.length; i++) {
				arrLstId.add(separated[i]);
			}
		}
		// The first load starts only when a connection is reported; otherwise the list stays empty
		// until a pull-to-refresh succeeds.
		if (cd.isConnectingToInternet()) {
			new AsyncLoading().execute();
		} else {
			globalClass.showCustomToast(FilterBrandsActivity.this, getResources().getString(R.string.plz_chk_internet));
		}
	}

	/**
	 * On resume called
	 */
	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * On back pressed called
	 */
	@Override
	public void onBackPressed() {
		// Back counts as a cancel: only the flag is written, so the saved brand_ids stay as they
		// were, and commit writes it synchronously before the activity closes.
		SharedPreferences.Editor editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
		editor.putBoolean("brand_cancel", true);
		editor.commit();
		super.onBackPressed();
		finish();
	}

	/**
	 *
	 * @param text
	 * 				id of brands
	 * @return text without a trailing comma
	 */
	public String removeLastChar(String text) {
		// Strips at most one trailing comma, so "4,9," becomes "4,9"; an empty string comes back
		// unchanged.
		if (text.length() > 0 && text.charAt(text.length() - 1) == ',') {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * Function to display progress dialog
	 */
	public void showProgressDialog() {
		// A new dialog is built on each call and stored in progressDialog, which onPostExecute
		// dismisses.
		progressDialog = new Dialog(FilterBrandsActivity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressDialog.show();
		TextView txt = (TextView) progressDialog.findViewById(R.id.txtLoading);
		txt.setTypeface(typeRegular);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * On refresh called
	 */
	@Override
	public void onRefresh() {
		if (cd.isConnectingToInternet()) {
			new AsyncLoading().execute();
		} else {
			globalClass.showCustomToast(FilterBrandsActivity.this, getResources().getString(R.string.plz_chk_internet));
			// No load runs in this branch, so the spinner started by the pull gesture must be
			// stopped here or it would keep spinning.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/****
	 * Setup Mix Panel Users Details
	 ****/
	private void setUpMixPanel(String viewName) {
		String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
		mMixpanel = MixpanelAPI.getInstance(FilterBrandsActivity.this, MIXPANEL_TOKEN);
		// Events are tied to the logged-in user's id only when one is stored; otherwise the view
		// is tracked without calling identify.
		if (!strUserId.equals(""))
			mMixpanel.identify(strUserId);
		mMixpanel.track(viewName);
	}

	/**
	 * On destroy called
	 */
	@Override
	public void onDestroy() {
		if (mMixpanel != null) {
			// Sends queued Mixpanel events before the activity goes away.
			mMixpanel.flush();
		}
		super.onDestroy();
		if (!Build.MODEL.equals("A0001")) {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Async loading task to load and display the brands of a category
	 */
	protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<BaseModel>> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected ArrayList<BaseModel> doInBackground(Void... params) {
			try {
				String result = "";
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// With strId "12" and locale_lang "en", the URL is the stored domain followed
					// by "mobile/categorybrands/12/en".
					strUrl = pref.getString("domain", "")
							+ "mobile/categorybrands/" + strId + "/"
							+ pref_locale.getString("locale_lang", "en");
					HttpGet request = new HttpGet(strUrl);
					request.setHeader("Content-Type", "application/json");
					request.setHeader("Accept", "application/json");
					HttpResponse httpResponse = httpClient.execute(request);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						result = EntityUtils.toString(httpEntity);
					}
				} catch (Exception e) {
					// Network errors are only logged and leave result empty; parsing "" as a
					// JSONArray then throws JSONException, so the task returns null and the
					// failure toast is shown.
					e.printStackTrace();
				}
				arrLstModel = new ArrayList<>();
				// The response must be a JSON array of objects, each with "brand_id" and "name"; a
				// missing key throws, and the whole load returns null.
				JSONArray jsonArr = new JSONArray(result);
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject obj = jsonArr.getJSONObject(i);
					BaseModel model = new BaseModel();
					model.setId(obj.getString("brand_id"));
					model.setName(obj.getString("name"));
					model.setIsChecked(false);
					// A brand starts checked when its id equals any saved id; ids are compared as
					// strings, so "09" does not match "9".
					if (arrLstId.size() > 0) {
						for (int j = 0; j < arrLstId.size(); j++) {
							if (model.getId().equals(arrLstId.get(j))) {
								model.setIsChecked(true);
								break;
							}
						}
					}
					arrLstModel.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return arrLstModel;
		}

		@Override
		protected void onPostExecute(final ArrayList<BaseModel> brands) {
			progressDialog.dismiss();
			// A failed load keeps the rows and the saved brands as they were.
			if (brands == null) {
				globalClass.showCustomToast(FilterBrandsActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
				swipeRefreshLayout.setRefreshing(false);
				return;
			}
			// Old rows are cleared so that a refresh replaces the list rather than appending to
			// it.
			linView.removeAllViews();
			for (int i = 0; i < brands.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(FilterBrandsActivity.this);
				final View view = inflater.inflate(R.layout.item_filterby, null);
				final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
				final CheckBox chkBrands = (CheckBox) view.findViewById(R.id.chkBrand);
				final RelativeLayout relItem = (RelativeLayout) view.findViewById(R.id.relItem);
				// The checkbox's and the row's view ids are set to the brand index, which each
				// click listener reads back as its position in brands.
				chkBrands.setId(i);
				relItem.setId(i);
				txtTitle.setText(brands.get(i).getName());
				txtTitle.setTypeface(typeRegular);
				chkBrands.setChecked(brands.get(i).getIsChecked());
				// Tapping the row flips both the checkbox and the model flag, keeping the two in
				// step.
				relItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int getPosition = v.getId();
						if (brands.get(getPosition).getIsChecked()) {
							chkBrands.setChecked(false);
							brands.get(getPosition).setIsChecked(false);
						} else {
							chkBrands.setChecked(true);
							brands.get(getPosition).setIsChecked(true);
						}
					}
				});
				// A tap on the checkbox already toggles it, so this listener only mirrors the new
				// state into the model.
				chkBrands.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int getPosition = v.getId();
						if (brands.get(getPosition).getIsChecked()) {
							brands.get(getPosition).setIsChecked(false);
						} else {
							brands.get(getPosition).setIsChecked(true);
						}
					}
				});
				linView.addView(view);
			}
			// The refresh spinner is stopped half a second later instead of at once.
			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 500);
			txtConfirm.setTypeface(typeRegular);
			txtCancel.setTypeface(typeRegular);
			// These listeners are set only after a successful load, so Confirm and Cancel do
			// nothing until one completes; each load rebinds them to its own brands list.
			txtConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strCheckedId = "";
					// Joins the checked ids in list order, so checked brands 4 and 9 give "4,9,"
					// and then "4,9" after removeLastChar; with none checked an empty string is
					// saved, which clears the filter.
					for (int j = 0; j < brands.size(); j++) {
						if (brands.get(j).getIsChecked()) {
							strCheckedId += brands.get(j).getId() + ",";
						}
					}
					SharedPreferences.Editor editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
					editor.putString("brand_ids", removeLastChar(strCheckedId));
					editor.putBoolean("brand_cancel", false);
					editor.commit();
					finish();
				}
			});
			txtCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same effect as Back: only the cancel flag is written, and brand_ids is kept.
					SharedPreferences.Editor editor = getSharedPreferences("locale", MODE_PRIVATE).edit();
					editor.putBoolean("brand_cancel", true);
					editor.commit();
					finish();
				}
			});
		}
	}
}
