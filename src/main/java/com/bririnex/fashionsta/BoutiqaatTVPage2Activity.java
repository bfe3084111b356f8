/*
 * Activity that lists the entries of one category, chosen by the "id" and "head" intent extras,
 * and opens a product screen for the entry that is tapped. onCreate binds the shared list layout,
 * shows the header, reads the user id and language preferences, tracks the screen with Mixpanel
 * and applies the language and fonts. It then starts AsyncLoading if a connection is found. The
 * task shows a loading dialog, downloads the category's JSON, builds ProductModel rows with an
 * optional video id, and binds them through BoutiqaatTV1Adapter. Google Analytics records a screen
 * view on each onResume, and onDestroy flushes Mixpanel.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.BoutiqaatTV1Adapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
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

public class BoutiqaatTVPage2Activity extends Activity {

	/**
	 * actualListView and list refer to the same ListView, and both names are used below.
	 */
	private ListView list, actualListView;
	private TextView txtNoSearchResult;
	private Dialog progressDialog;
	/**
	 * Filled by the loader and read directly by onPostExecute, which ignores the task's result.
	 */
	private ArrayList<ProductModel> arrLstModel;
	private SharedPreferences prefs, prefs_user, pref_locale;
	/**
	 * strId holds the category id from the "id" extra and is placed in the request path.
	 */
	private String strId = "", strUserId = "";
	protected ProgressDialog pd;
	private Global globalClass;
	private ConnectionDetector cd;
	private Typeface typeSemibold, typeRegular, typeSemiBoldEng;
	private RelativeLayout relAdd, relHead;
	private TextView txtHead;
	private ImageView imgAdd;
	private MixpanelAPI mMixpanel;
	private Locale locale;
	private String strLocale;
	private Tracker mTracker;
	private static final String SCREEN_NAME = "Fashionsta TV Screen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalClass = new Global(BoutiqaatTVPage2Activity.this);
		globalClass.callExceptionHandler(BoutiqaatTVPage2Activity.this);
		setContentView(R.layout.list_activityone);
		
		list = (ListView) findViewById(R.id.listView1);
		actualListView = list;
		txtNoSearchResult = (TextView) findViewById(R.id.txtNoResult);		
		txtHead = (TextView) findViewById(R.id.txtHead);
		relAdd = (RelativeLayout) findViewById(R.id.relAdd);
		relHead = (RelativeLayout) findViewById(R.id.relHead);
		imgAdd = (ImageView) findViewById(R.id.imgRight);
		actualListView.setDivider(null);
		// The list stays hidden until onPostExecute shows it. relAdd and imgAdd are GONE, so the
		// image set on imgAdd below does not appear.
		list.setVisibility(View.INVISIBLE);
		relAdd.setVisibility(View.GONE);
		relHead.setVisibility(View.VISIBLE);
		imgAdd.setVisibility(View.GONE);
		
		imgAdd.setImageResource(R.drawable.addaddress);
		list.setDivider(null);

		txtHead.setText(getIntent().getStringExtra("head"));
		
		// Get tracker.
		mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		
		cd = new ConnectionDetector(getApplicationContext());
		
		prefs = getSharedPreferences("domain", MODE_PRIVATE);
		
		prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
		// Empty when nobody is logged in; it is read before setUpMixPanel, which checks it.
		strUserId = prefs_user.getString("id", "");
		
		pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
		strLocale = pref_locale.getString("lang", "en");
		
		setUpMixPanel(SCREEN_NAME);
		
		// Sets the default locale and the base resources to the saved language. This runs after
		// setContentView, so it affects resources loaded from here on.
		locale = new Locale(strLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		
		FontsOverride.setDefaultFont(this, "DEFAULT",globalClass.fontNormal(pref_locale.getString("lang","en")));
		
		typeSemibold = Typeface.createFromAsset(getAssets(),
				globalClass.fontMedium(pref_locale.getString("lang","en")));
		
		
		// Font asset paths come from Global and depend on the language. typeRegular must be set
		// before the load starts, because showProgressDialog applies it to the loading text.
		typeRegular = Typeface.createFromAsset(getAssets(),
				globalClass.fontNormal(pref_locale.getString("lang","en")));
		
		
				
		txtHead.setTypeface(typeSemibold);		
		txtNoSearchResult.setTypeface(typeRegular);
		
		strId = getIntent().getStringExtra("id");

		// Without a connection no request is made; the list stays invisible and only a toast is
		// shown.
		if (cd.isConnectingToInternet()) {
			new AsyncLoading().execute();
		} else {
			globalClass.showCustomToast(BoutiqaatTVPage2Activity.this,
							getResources().getString(R.string.plz_chk_internet));
		}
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
	 * Unlike the fragment's loader, this task never returns null. A parse failure leaves
	 * arrLstModel with the rows read so far, and no error message is shown.
	 */
	protected class AsyncLoading extends
			AsyncTask<Void, Void, ArrayList<ProductModel>> {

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

					// Path is the "domain" base, then "mobile/boutiqaattv/", then the category id
					// and the content language. For example, id "12" with language "en" gives base
					// + "mobile/boutiqaattv/12/en".
					String url = prefs.getString("domain", "") + "mobile/boutiqaattv/"+strId+"/"+pref_locale.getString("locale_lang","en");

					HttpGet get = new HttpGet(url);

					get.setHeader("Content-Type", "application/json");
					get.setHeader("Accept", "application/json");

					HttpResponse response = client.execute(get);

					HttpEntity entity = response.getEntity();
					if (entity != null) {

						strResponse = EntityUtils.toString(entity);						
						// Logs the whole response body at error level.
						Log.e("Response",strResponse);
					}

				} catch (Exception e) {
					// A network failure leaves strResponse empty, so the JSONObject parse below
					// throws and the method returns an empty list.
					e.printStackTrace();
				}

				// Created before parsing, so the value returned is never null.
				arrLstModel = new ArrayList<ProductModel>();

				JSONObject jObj = new JSONObject(strResponse);

				// The entries are held in the first nested array of "subcategories"
				JSONArray jArrSearchProd = jObj.getJSONArray("subcategories")
						.getJSONArray(0);

				// Each element needs "category_id", "name" and "thumbnail"; a missing key throws
				// and ends the loop with the rows added so far.
				for (int i = 0; i < jArrSearchProd.length(); i++) {
					JSONObject jobj = jArrSearchProd.getJSONObject(i);

					ProductModel model = new ProductModel();
					model.setId(jobj.getString("category_id"));
					model.setName(jobj.getString("name"));					
					model.setImage(jobj.getString("thumbnail"));
					// isNull is true for both a missing key and a JSON null, so either case gives
					// an empty video id instead of an exception.
					model.setVideoId(jobj.isNull("youtube_id") ? "" : jobj.getString("youtube_id"));
										
					arrLstModel.add(model);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return arrLstModel;
		}

		@Override
		protected void onPostExecute(ArrayList<ProductModel> result) {

			// A row opens the entry's products as a pushed TV set does, with the entry's video.
			BoutiqaatTV1Adapter adapter = new BoutiqaatTV1Adapter(
					BoutiqaatTVPage2Activity.this, arrLstModel);
			actualListView.setAdapter(adapter);
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// The row passes its id under "Id" (capital I) along with its name and video
					// id, the type "product", urltype "tv", and empty keyword and image values.
					ProductModel mod = (ProductModel) parent.getItemAtPosition(position);
					Intent intent = new Intent(BoutiqaatTVPage2Activity.this, FragmentsHandlerActivity.class);
					intent.putExtra("head", mod.getName());
					intent.putExtra("type", "product");
					intent.putExtra("urltype", "tv");
					intent.putExtra("keyword", "");
					intent.putExtra("image", "");
					intent.putExtra("Id", mod.getId());
					intent.putExtra("name", mod.getName());
					intent.putExtra("youtube_id", mod.getVideoId());
					startActivity(intent);
				}
			});
			actualListView.setDivider(null);
			// Closes the dialog opened in onPreExecute, which always runs before this method.
			progressDialog.dismiss();
			actualListView.setVisibility(View.VISIBLE);
			
			
		}
	}

	/**
	 * Works like the fragment's dialog, but also sets the loading text's font to typeRegular. Each
	 * call creates a new Dialog and replaces the field.
	 */
	public void showProgressDialog() {

		progressDialog = new Dialog(BoutiqaatTVPage2Activity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressDialog.show();

		((TextView) progressDialog.findViewById(R.id.txtLoading))
				.setTypeface(typeRegular);

		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Identifies the Mixpanel user only when an id is stored, then records the screen name as an
	 * event.
	 */
	private void setUpMixPanel(String screenName){
         
        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
             
		if(!strUserId.equals("")){
			
			mMixpanel.identify(strUserId);
			
        }
				
		mMixpanel.track(screenName);   
	}
	
	@Override
    public void onDestroy() {
        // Sends queued Mixpanel events before the activity is destroyed.
        mMixpanel.flush();
        super.onDestroy();
      }

}
