/*
 * Fragment that downloads the video categories for the saved language and shows them as rows that
 * can be tapped. onCreate reads the stored user id and language, applies that language to the
 * activity's resources and records a Mixpanel screen event. onCreateView starts AsyncLoading only
 * when a connection is found. The task shows a loading dialog, fetches and parses JSON on a worker
 * thread, then binds arrList to the list and makes each row open FragmentsHandlerActivity. Google
 * Analytics gets a screen view on each onResume, and onDestroyView stops a load that is still
 * running.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririnex.fashionsta.adapter.BoutiqaatTV1Adapter;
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

public class BoutiqaatTVPage1Fragment extends Fragment {

	private Dialog progressDialog;
	private ListView actualListView1;
	private ArrayList<ProductModel> arrList;
	private BoutiqaatTV1Adapter adapter;
	/**
	 * Assigned a new ProductModel on each loop pass, so every list entry is a distinct object.
	 */
	private ProductModel model;
	private Activity mActivity;
	private SharedPreferences prefs_user,pref_locale,pref;
	private Global globalClass;
	private String strUserId = "";
	private ConnectionDetector cd;
	private static final String SCREEN_NAME = "Fashionsta TV Screen";
	private MixpanelAPI mMixpanel;
	private Locale locale;
	private String strLocale;
	private Tracker mTracker;
	protected BaseModel[] array;
	protected ProductModel[] featuredList;
	protected ProductModel[] latestList;
	protected ProgressDialog pd;
	/**
	 * Set only when a load starts; it stays null when no connection was found, which is why
	 * onDestroyView checks it.
	 */
	private AsyncLoading loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		
		setHasOptionsMenu(true);
		
		globalClass = new Global(mActivity);
		
		prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
		// Empty when nobody is logged in; setUpMixPanel checks for that, so this must be read
		// before setUpMixPanel is called below.
		strUserId = prefs_user.getString("id", "");
		
		pref_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
		
		// Two locale keys are used: "lang" here sets the UI language, while the request URL uses
		// "locale_lang"; both default to "en".
		strLocale = pref_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		// Changes the process-wide default locale and rewrites the activity's base resources, so
		// strings loaded after this, such as the toast texts, come from the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		this.getActivity().getBaseContext().getResources().updateConfiguration(config, this.getActivity().getBaseContext().getResources().getDisplayMetrics());

		
		// Get tracker.  
		mTracker = ((GoogleAnalyticsApp) mActivity.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		
			
		setUpMixPanel(SCREEN_NAME);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_activityone, container, false);

		actualListView1 = (ListView)view.findViewById(R.id.listView1);
		
		// The background task reads the "domain" base URL from this, so it must be set before
		// execute is called just below.
		pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
		
		cd = new ConnectionDetector(mActivity);
		
		// With no connection nothing is requested, no loading dialog appears and loading stays
		// null.
		if (!cd.isConnectingToInternet()) {		         	
        	globalClass.showCustomToast(mActivity,getResources().getString(R.string.plz_chk_internet));    		    		
    	} else {
    		loading = (AsyncLoading) new AsyncLoading().execute();
    	}
		
		return view;
	}	
	
	@Override
	public void onResume() {	
		super.onResume();
		// Set screen name.
        mTracker.setScreenName(SCREEN_NAME);
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        
	}
	
	/**
	 * Builds a new untitled dialog with a transparent background around the loading layout. Each
	 * call replaces progressDialog, so only the latest dialog can be dismissed through the field.
	 * A touch outside does not close it, but the back key is not blocked here.
	 */
	public void showProgressDialog() {
		progressDialog = new Dialog(mActivity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Runs one load, with onPreExecute and onPostExecute on the main thread and doInBackground on
	 * a worker thread. Returns null when the JSON cannot be read, but onPostExecute renders
	 * arrList in either case.
	 */
	protected class AsyncLoading extends AsyncTask<Void, Void, ArrayList<ProductModel>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected ArrayList<ProductModel> doInBackground(Void... params) {
		
			try {
				String strResponse = "";
				try {
					HttpClient client = new DefaultHttpClient();

					// Base URL from the "domain" preference, or an empty prefix when it is unset,
					// followed by the request path and the "locale_lang" content language.
					String url = pref.getString("domain", "") + "mobile//"+pref_locale.getString("locale_lang","en");
			        
					HttpGet get = new HttpGet(url);

					// Asks for a JSON reply; a body that is not JSON ends in a JSONException
					// during parsing.
					get.setHeader("Content-Type", "application/json");
					get.setHeader("Accept", "application/json");

					HttpResponse response = client.execute(get);

					HttpEntity ht = response.getEntity();
					if (ht != null) {

						strResponse = EntityUtils.toString(ht);						
					}
				} catch (Exception e) {
					// A failed request leaves strResponse empty. The JSONObject parse below then
					// throws JSONException, which the outer catch turns into a null result.
					e.printStackTrace();
				}

				// Created before parsing, so after a parse failure arrList is an empty list rather
				// than null. Items added before a failure are kept.
				arrList = new ArrayList<ProductModel>();

				JSONObject jObj = new JSONObject(strResponse);

				// The videos are held in the first nested array of "sub_videos"
				JSONArray jArrSubCatgeory = jObj.getJSONArray("sub_videos").getJSONArray(0);

				// Each element must carry "category_id", "name" and "thumbnail". getString throws
				// on a missing key, which ends the loop and keeps only the rows already added.
				for (int i = 0; i < jArrSubCatgeory.length(); i++) {
					JSONObject jobj = jArrSubCatgeory.getJSONObject(i);
										
					model = new ProductModel();
					model.setId(jobj.getString("category_id"));
					model.setName(jobj.getString("name"));					
					model.setImage(jobj.getString("thumbnail"));
					
					arrList.add(model);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return arrList;
		}

		@Override
		protected void onPostExecute(ArrayList<ProductModel> result) {
			
			// Uses arrList, which holds the items read so far even when the load failed and result is null.
			if (result == null)
				globalClass.showCustomToast(mActivity, getResources().getString(R.string.smthng_wnt_wrng));
			adapter = new BoutiqaatTV1Adapter(mActivity, arrList);
			actualListView1.setAdapter(adapter);
			actualListView1.setDivider(null);
			progressDialog.dismiss();
			actualListView1.setVisibility(View.VISIBLE);
			
			// Set again after each load. A row passes its name as "head", the fixed type "tv2" and
			// its category id as "id"; these are the same extras the second page reads.
			actualListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					
					Intent tv = new Intent(
							getActivity(),
							FragmentsHandlerActivity.class);
					ProductModel mod = (ProductModel) parent
							.getItemAtPosition(position);
					tv.putExtra("head", mod.getName());
					tv.putExtra("type", "tv2");
					tv.putExtra("id", mod.getId());
					startActivity(tv);
				}
			});
		}
	}
	
	/**
	 * Gets the Mixpanel instance, links events to the logged-in user id when there is one, then
	 * tracks the screen name as an event. Anonymous users are tracked without identify.
	 */
	private void setUpMixPanel(String screenName){
        mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
         
		if(!strUserId.equals("")){
			mMixpanel.identify(strUserId);
			
        }
				
		mMixpanel.track(screenName);   
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running would update this view and close its dialog after the window is gone.
		if (loading != null)
			loading.cancel(true);
		// After cancel, AsyncTask does not call onPostExecute, so this is the only place left to
		// close a dialog that is still showing.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
    public void onDestroy() {
        // Sends any queued Mixpanel events before the fragment is destroyed.
        mMixpanel.flush();
        super.onDestroy();
      }
}
