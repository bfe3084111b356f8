/*
 * Loads FAQ entries from the server and shows them in a pull-to-refresh list. onCreate reads the
 * user id and language, applies the locale, loads the regular font, and logs the screen to Google
 * Analytics and Mixpanel. onCreateView binds the list and starts the first load if the device is
 * online. Each load runs in AsyncLoading: it shows a modal dialog unless the load came from a
 * swipe, fetches and parses JSON into arrList off the UI thread, then builds a FaqAdapter on the
 * UI thread and clears the refresh state. The isSwipeToRefresh flag is shared between onRefresh
 * and the task, and loading keeps the newest task so onDestroyView can cancel it.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.FaqAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.bririnex.fashionsta.model.ProductModel;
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

public class FaqFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	protected ProgressDialog pd;
	private Activity mActivity;
	private Dialog progressDialog;
	/**
	 * pref holds the server base URL under "domain" and is assigned only in onCreateView, so a
	 * load must not start before the view exists; prefs_user holds login details, and pref_locale
	 * holds the language settings.
	 */
	private SharedPreferences pref, prefs_user,pref_locale;
	private ListView actualListView1;
	private FaqAdapter adapter;
	/**
	 * arrList is rebuilt by each load on the background thread and then read by onPostExecute on
	 * the UI thread.
	 */
	private ArrayList<ProductModel> arrList;
	private ProductModel model;
	private String strUserId="";
	protected BaseModel[] array;

	protected ProductModel[] featuredList;
	protected ProductModel[] latestList;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ConnectionDetector cd;
	private Tracker mTracker;
	private static final String SCREEN_NAME = "FAQ Screen";
	private MixpanelAPI mMixpanel;
	private Global globalClass;
	private String strLocale;
	private Locale locale;
	private Typeface typeRegular;
	/**
	 * isSwipeToRefresh is true only from onRefresh until the end of the load it started; it
	 * decides whether a progress dialog is shown and dismissed.
	 */
	private boolean isSwipeToRefresh=false;
	private AsyncLoading loading;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		globalClass = new Global(mActivity);
		prefs_user = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
		// strUserId stays empty when no login id is stored, and then Mixpanel is not given an
		// identity.
		strUserId = prefs_user.getString("id", "");
		pref_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
		strLocale = pref_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

		// The locale is applied before this point so that the regular font is chosen for the same
		// language code.
		typeRegular= Typeface.createFromAsset(getActivity().getAssets(),  globalClass.fontNormal(pref_locale.getString("lang", "en")));
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
		mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		setUpMixPanel(SCREEN_NAME);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.list_activityone, container,
				false);
		pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
		cd = new ConnectionDetector(mActivity);
		swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe_refresh_layout);
		actualListView1 = (ListView) mainView.findViewById(R.id.listView1);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		// When the device is offline at creation, only a toast is shown, and the list stays empty
		// until a swipe succeeds while online.
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
			}else{
				loading = (AsyncLoading) new AsyncLoading().execute();
			}

		return mainView;
	}
	 @Override
	    public void onResume() {
	        super.onResume();
	        mTracker.setScreenName(SCREEN_NAME);
			mTracker.send(new HitBuilders.AppViewBuilder().build());
	    }
	// ################### Swipe To Refresh ###################

	public void showProgressDialog() {
		// Each call creates a new Dialog; the field keeps only the latest one, which is the one
		// dismissed later.
		progressDialog= new Dialog(mActivity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		((TextView)progressDialog.findViewById(R.id.txtLoading)).setTypeface(typeRegular);
		// Taps outside the dialog do not close it, so the loading indicator stays up until the
		// load finishes.
		progressDialog.setCanceledOnTouchOutside(false);

	}
	@Override
	public void onRefresh() {
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
		}else{
			// The flag must be set before execute, because onPreExecute runs synchronously inside
			// execute on the UI thread and reads it to skip the dialog.
			isSwipeToRefresh=true;
			loading = (AsyncLoading) new AsyncLoading().execute();
		}

	}

	// ############### Async Loading ####################

	protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<ProductModel>> {

		@Override
		protected void onPreExecute() {
			if(!isSwipeToRefresh)
			showProgressDialog();
		}

		@Override
		protected ArrayList<ProductModel> doInBackground(Void... params) {
			try {
				String responseStr = "";
				try {
					HttpClient hc = new DefaultHttpClient();
					String URL = "";
						// The URL is the stored domain plus "mobile/faq/" plus the code under
						// "locale_lang" (not "lang"); a domain of "B/" with code "fr" gives
						// "B/mobile/faq/fr".
						URL=pref.getString("domain", "")
								+ "mobile/faq/"+pref_locale.getString("locale_lang", "en");
					HttpGet get = new HttpGet(URL);
					get.setHeader("Content-Type", "application/json");
					get.setHeader("Accept", "application/json");
					HttpResponse rp = hc.execute(get);
					HttpEntity he = rp.getEntity();
					if (he != null) {
						responseStr = EntityUtils.toString(he);
					}
				} catch (Exception e) {
					// Network failures are only logged. The empty response then fails to parse,
					// the JSONException is caught below, and the result is null.
					e.printStackTrace();
				}
				arrList = new ArrayList<ProductModel>();
				// The expected response is an object whose "content" array holds objects with
				// "title" and "content"; a missing key or a non-JSON body throws JSONException.
				JSONObject jsonObj = new JSONObject(responseStr);
				JSONArray jArrContent=jsonObj.getJSONArray("content");

				for (int i = 0; i < jArrContent.length(); i++) {

					JSONObject c = jArrContent.getJSONObject(i);
					// A new model is built for each entry, even though the model field is reused
					// to hold it.
					model = new ProductModel();
					model.setTitle(c.getString("title"));
					model.setContent(c.getString("content"));
					// An entry whose title is JSON null is parsed but not added, so
					// [{"title":"A","content":"x"},{"title":null,"content":"y"}] yields one item.
					if(!c.isNull("title"))
					arrList.add(model);

					}



			} catch (JSONException e) {
				e.printStackTrace();
				// On failure, arrList still holds the fresh list with any entries parsed before
				// the error, often none.
				return null;
			}
		return arrList;

		}

		@Override
		protected void onPostExecute(ArrayList<ProductModel> result) {
			// Uses the field rather than result, which is null when the load failed.
			if (result == null)
				globalClass.showCustomToast(mActivity, getResources().getString(R.string.smthng_wnt_wrng));
			// A new adapter is built on every load, so it replaces the previous list rather than
			// adding to it.
			adapter = new FaqAdapter(mActivity, arrList);
			actualListView1.setAdapter(adapter);
			actualListView1.setDivider(null);
			actualListView1.setVisibility(View.VISIBLE);
			// The dialog is dismissed only when this load opened one, which is the case only for
			// loads not started by a swipe.
			if(!isSwipeToRefresh)
			progressDialog.dismiss();
			// The flag is reset so that the next load not started by a swipe shows the dialog
			// again.
			isSwipeToRefresh=false;

			// The scroll listener is installed again after every load, replacing the one set by
			// the previous load.
			actualListView1.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem == 0) {
						// allow pull to refresh only at the top of the list
						swipeRefreshLayout.setEnabled(true);
					} else {
						swipeRefreshLayout.setEnabled(false);
					}
				}
			});

			// Calling a Runnable that will run on the UI on the time of pull to refresh
			swipeRefreshLayout.postDelayed(new Runnable() {
				public void run() {
					// This runs 500 ms after the results are shown, and it stops the spinner even
					// when the load was not started by a swipe.
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 500);
		}
	}

	private void setUpMixPanel(String screen) {
		mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
		if (!strUserId.equals("")) {
			mMixpanel.identify(strUserId);
		}
		// The event is sent without properties, after identify when a user id exists.
		mMixpanel.track(screen);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running would update this view and close its dialog after the window is gone.
		if (loading != null)
			loading.cancel(true);
		// The dialog is also closed here when the view goes away before the task's onPostExecute
		// would dismiss it.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		if (mMixpanel != null){
			mMixpanel.flush();
		}
		super.onDestroy();
		// As on the other screens, garbage collection is requested on every device whose
		// Build.MODEL is not "A0001".
		if (!Build.MODEL.equals("A0001"))
			Runtime.getRuntime().gc();
	}
}
