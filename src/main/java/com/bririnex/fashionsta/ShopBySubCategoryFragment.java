/*
 * Shows the child categories of one category as a three-column grid of thumbnails under a
 * breadcrumb line, built from JSON fetched from the server. onCreate sets the locale, fonts and
 * analytics from shared preferences and the "category_id" argument. onCreateView, or a swipe in
 * onRefresh, then starts AsyncCategories when a connection exists. Its background step downloads
 * the JSON and has parsingObject fill the shared model field, and onPostExecute passes that model
 * to setViews to rebuild the screen. Tapping a tile logs an event and opens
 * FragmentsHandlerActivity, either for a product list or for a further level of subcategories.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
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

public class ShopBySubCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private SharedPreferences pref,prefs_user,pref_locale;
	private Global globalClass;
	private BaseModel model;
	private ArrayList<BaseModel> catList;
	private String strMainCategory_Id = "",strLocale;
	private LinearLayout linViews;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private File cacheDir;
	private TableLayout mTlayout;
	private TableRow tr;
	private Dialog progressDialog;
	private Typeface typeRegular,typeSemibold;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * True while a load was started by the swipe gesture, so AsyncCategories skips the modal
	 * dialog and uses the refresh spinner instead; onPostExecute resets it.
	 */
	private boolean isSwipeToRefresh = false;
	private Activity mActivity;
	private ScrollView mScrollView;
	private static final String SCREEN_NAME = "Category Screen";
	private Tracker mTracker;
	private ConnectionDetector cd;
	private MixpanelAPI mMixpanel;
	private Locale locale;
	private String strUserId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		globalClass = new Global(mActivity);
		// The fragment must be created with an arguments Bundle holding "category_id"; the value
		// becomes one path segment of the request URL.
		strMainCategory_Id = getArguments().getString("category_id");
		prefs_user = mActivity.getSharedPreferences("login_detail",Context.MODE_PRIVATE);
		// Read before setUpMixPanel runs at the end of onCreate, so the analytics user can be
		// identified there.
		strUserId = prefs_user.getString("id", "");
		pref_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
		// Falls back to "en" when no language was saved; the same key also picks the font files
		// below.
		strLocale = pref_locale.getString("lang", "en");
		
		locale = new Locale(strLocale);
		// Changes the default locale and the base context configuration, so resources loaded
		// afterwards use the saved language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
		
		typeSemibold = Typeface.createFromAsset(getActivity().getAssets(),globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeRegular = Typeface.createFromAsset(getActivity().getAssets(),globalClass.fontNormal(pref_locale.getString("lang", "en")));
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) mActivity.getApplication();
		mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		setUpMixPanel(SCREEN_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.celebrity_tab_fragment,container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) myFragmentView.findViewById(R.id.swipe_refresh_layout);
		mScrollView = (ScrollView) myFragmentView.findViewById(R.id.scrollView1);		
		linViews = (LinearLayout) myFragmentView.findViewById(R.id.linCeleb);	
		mTlayout = (TableLayout) myFragmentView.findViewById(R.id.mTlayout);
		mScrollView.setVisibility(View.VISIBLE);
		// Read here rather than in onCreate, but it is still set before AsyncCategories is started
		// below, which needs it to build the URL.
		pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);		
		swipeRefreshLayout.setOnRefreshListener(this);
		/*
		 * creating object of class ConnectionDetector
		 * if there is no internet connection then a toast will be shown
		 */
		cd = new ConnectionDetector(mActivity);
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(mActivity,getResources().getString(R.string.plz_chk_internet));
		} else {
			// Nothing is shown until this task finishes; with no connection the screen stays empty
			// until a swipe refresh succeeds.
			new AsyncCategories().execute();
		}
		return myFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// register screen tracker
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	private void initImageLoader() {
		cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),"UniversalImageLoader/Cache");
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.discCacheSize(100 * 1024 * 1024).build();

		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();
	}
	
	protected class AsyncCategories extends AsyncTask<Void, Void, BaseModel> {

		@Override
		protected void onPreExecute() {			 
			// A swipe refresh already shows its own spinner, so the modal dialog is only created
			// for the first load.
			if(!isSwipeToRefresh){
				showProgressDialog();
			}
		}
		@Override
		protected BaseModel doInBackground(Void... arg0) {
			try {
				// Replaced on every load; parsingObject returns this list, but the screen is built
				// from the model field it fills.
				catList = new ArrayList<BaseModel>();

				String res = "";
				try {
					HttpClient httpclient = new DefaultHttpClient();
					// Uses the "locale_lang" key, not "lang" as in onCreate. For example, category
					// "12" with "en" gives the domain prefix followed by
					// "mobile/categorieslist/12/en".
					String url = pref.getString("domain", "")+"mobile/categorieslist/"+ strMainCategory_Id+"/"+pref_locale.getString("locale_lang", "en");
					System.out.println(url);
					HttpGet httpget = new HttpGet(url);
					httpget.setHeader("Content-Type","application/json");
					httpget.setHeader("Accept", "application/json");
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						res = EntityUtils.toString(entity);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the request failed, res is still "", this constructor throws and the catch
				// below returns null, so the grid shown stays as it was.
				JSONObject json = new JSONObject(res);
				parsingObject(json);

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// parsingObject catches its own JSON errors, so a response that parses as an object
			// but lacks some keys still returns a partly filled model rather than null.
			return model;
		}

		@Override
		protected void onPostExecute(final BaseModel doc) {			 
			try {
				if(!isSwipeToRefresh){
					// The dialog exists only when onPreExecute created it, which is why the same
					// flag guards the dismissal.
					progressDialog.dismiss();
				}
				isSwipeToRefresh = false;				
				// The spinner is stopped after a 500 ms delay instead of at once.
				swipeRefreshLayout.postDelayed(new Runnable() {
				    @Override public void run() {
				    	swipeRefreshLayout.setRefreshing(false);
				}}, 500);
				if(doc == null){
					globalClass.showCustomToast(mActivity,mActivity.getResources().getString(R.string.smthng_wnt_wrng));
				} else if(mActivity!=null){
					setViews(doc);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects "breadcrumb" to be an array whose first element is an array of objects with "name".
	 * Expects "children" to be an array whose first element is an array of category objects. Each
	 * "children" entry needs name, category_id, child_id, parent_id and thumbnail. The result goes
	 * into the model field, not into the returned list.
	 */
	public ArrayList<BaseModel> parsingObject(JSONObject jsonObject) {

		try {
			model = new BaseModel();
			ArrayList<BaseModel> breadCrumbList = new ArrayList<BaseModel>();
			JSONArray jsonArrayBreadCrumb = jsonObject.getJSONArray("breadcrumb");
			JSONArray jsonBreadCrumbItems = jsonArrayBreadCrumb.getJSONArray(0);
			for (int i = 0; i < jsonBreadCrumbItems.length(); i++) {
				JSONObject after_json = jsonBreadCrumbItems.getJSONObject(i);
				BaseModel subModel = new BaseModel();
				subModel.setName(after_json.getString("name"));
				breadCrumbList.add(subModel);
			}
			model.setBreadCrumbArray(breadCrumbList);
			model.setName(jsonObject.getString("name"));
			model.setId(jsonObject.getString("category_id"));
			model.setChild_id(jsonObject.getString("child_id"));
			model.setParent_id(jsonObject.getString("parent_id"));

			// "children" is read as a string first, so an empty string or "[]" can be detected
			// before it is parsed as an array.
			model.setType(jsonObject.getString("children"));
			// When there are no children, setSubCategory is never called for this model.
			if (!model.getType().equals("")
					&& !model.getType().equals("[]")) {

				ArrayList<BaseModel> subList = new ArrayList<BaseModel>();

				JSONArray jsonArray = new JSONArray(jsonObject.getString("children"));
				JSONArray jsonChildren = jsonArray.getJSONArray(0);
				for (int i = 0; i < jsonChildren.length(); i++) {
					JSONObject json_data = jsonChildren.getJSONObject(i);
					BaseModel subModel = new BaseModel();
					subModel.setName(json_data.getString("name"));
					subModel.setId(json_data.getString("category_id"));
					subModel.setChild_id(json_data.getString("child_id"));
					subModel.setParent_id(json_data.getString("parent_id"));
					subModel.setThumbnail(json_data.getString("thumbnail"));
					subList.add(subModel);
				}
				model.setSubCategory(subList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return catList;
	}

	public void setViews(final BaseModel doc) {

		linViews.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View mBreadCrumbView = mInflater.inflate(R.layout.item_category_head, null);
		final RelativeLayout relUnderline = (RelativeLayout) mBreadCrumbView.findViewById(R.id.relUndrline2);
		
		final TextView txtBreadcrumb = (TextView)mBreadCrumbView.findViewById(R.id.txtBreadcrumb);
		txtBreadcrumb.setTypeface(typeSemibold);
		String strBreadCrumb = "";
		// Joins the breadcrumb names with ">>" and no trailing separator; for example, "Women" and
		// "Shoes" become "Women>>Shoes".
		for (int i = 0; i < doc.getBreadCrumbArray().size(); i++) {
			if (i == doc.getBreadCrumbArray().size() - 1) {
				strBreadCrumb = strBreadCrumb+doc.getBreadCrumbArray().get(i).getName();
			} else {
				strBreadCrumb = strBreadCrumb+doc.getBreadCrumbArray().get(i).getName()+">>";
			}
		}
		txtBreadcrumb.setText(strBreadCrumb);
		// Posted so it runs after layout; before that the text view's width is still 0 and the
		// underline would collapse.
		txtBreadcrumb.post(new Runnable() {            
		    @Override
	
			public void run() {
		        int lineWidth = txtBreadcrumb.getWidth(); 
		        ViewGroup.LayoutParams params = relUnderline.getLayoutParams();
		        params.width = lineWidth;
		        relUnderline.setLayoutParams(params);
		      }
		    });
		linViews.addView(mBreadCrumbView);		
		
		DisplayMetrics displaymetrics = mActivity.getResources().getDisplayMetrics();
		mTlayout.removeAllViews();
		// Removing all children of linViews first means the table is added back after the
		// breadcrumb header, so it sits below it.
		linViews.addView(mTlayout);
		// Screen width minus one padding is split into three equal cells. For example, 1080 px
		// with a 30 px padding gives 1050, cells 350 px wide and images 320 px tall.
		int rowWidth = (int) (displaymetrics.widthPixels - mActivity.getResources().getDimension(R.dimen.mediumPadding));
		for (int i = 0; i < doc.getSubCategory().size(); i++) {			
			
			// Starts a new row every third item, so 7 subcategories give rows of 3, 3 and 1; tr
			// keeps the current row for the addView at the end of the loop.
			if(i%3==0){
				tr = new TableRow(getActivity());	
				mTlayout.addView(tr);
			}
			
			LayoutInflater mInflaterItem = LayoutInflater.from(getActivity());
			View mItemView = mInflaterItem.inflate(R.layout.item_category, null);
			TextView txtProductName = (TextView)mItemView.findViewById(R.id.txtProductName);			
			ImageView imgProduct = (ImageView)mItemView.findViewById(R.id.imgProduct);
			RelativeLayout relItem = (RelativeLayout)mItemView.findViewById(R.id.relItem);
			RelativeLayout relMain = (RelativeLayout)mItemView.findViewById(R.id.relMain);
			final ProgressBar pBar = (ProgressBar) mItemView.findViewById(R.id.progress);
			
			pBar.setVisibility(View.GONE);
			relMain.getLayoutParams().width = rowWidth / 3;
			int imageHeight = (int)(relMain.getLayoutParams().width - mActivity.getResources().getDimension(R.dimen.mediumPadding));
			imgProduct.getLayoutParams().height = imageHeight;
			imgProduct.setScaleType(ImageView.ScaleType.FIT_XY);
			relItem.setBackgroundResource(0);
			relMain.setId(i);
			// The list index is stored as the view id so the shared click listener can find which
			// subcategory was tapped.
			relItem.setId(i);
			txtProductName.setText(doc.getSubCategory().get(i).getName());
			globalClass.setImage(getActivity(), doc.getSubCategory().get(i).getThumbnail(), imgProduct, true);
			relItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					int pos = v.getId();
					addSubCategoryName(doc.getSubCategory().get(pos).getName());
					// An empty child_id means there is no deeper level, so the product list is
					// opened; otherwise another subcategory screen is opened.
					if(doc.getSubCategory().get(pos).getChild_id().equals("")){
						Intent i = new Intent(getActivity(),FragmentsHandlerActivity.class);
						i.putExtra("type", "product");
						i.putExtra("head", doc.getSubCategory().get(pos).getName());
						i.putExtra("urltype", "category_id");
						i.putExtra("category", "category");
						i.putExtra("keyword","");
						i.putExtra("image","");
						i.putExtra("Id", doc.getSubCategory().get(pos).getId());
						startActivity(i);
					}
					else{
						Intent i = new Intent(getActivity(),FragmentsHandlerActivity.class);
						i.putExtra("type", "subcategory");
						i.putExtra("head", doc.getSubCategory().get(pos).getName());
						i.putExtra("Id", doc.getSubCategory().get(pos).getId());
						startActivity(i);
					}
					
				}
			});
			tr.addView(mItemView);
		}
	}
	
	public void showProgressDialog() {
		progressDialog = new Dialog(mActivity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		// Looked up after show(), once the dialog's content view exists.
		TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
		txtLoading.setTypeface(typeRegular);
		// Touching outside does not close the dialog; it is closed by onPostExecute.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onRefresh() {
		// With no connection, the spinner started by the gesture is stopped right away, since no
		// task will stop it.
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(getActivity(),getResources().getString(R.string.plz_chk_internet));			 
			swipeRefreshLayout.setRefreshing(false);
		} else {			
			// Set before execute so onPreExecute sees it and skips the modal dialog.
			isSwipeToRefresh = true;	
			new AsyncCategories().execute();
		}
	}

	private void setUpMixPanel(String screenName) {
		// Check to see if we already have a shared app instance and use it, otherwise create it
    	mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_PROJECT_TOKEN");
    	// A user is identified only when a login id was saved; anonymous sessions still send the
    	// screen event.
    	if(!strUserId.equals("")){
    		mMixpanel.identify(strUserId);
    	}    	 
		mMixpanel.track(screenName);
	}
	
	private void addSubCategoryName(String strSubCategoryName){
    	// The tapped name is part of the event name, so each subcategory is logged as its own
    	// event.
    	mMixpanel.track("SubCategory Name-" + strSubCategoryName);
    } 
	
	@Override
	public void onDestroy() { 			
		if (mMixpanel != null) {
			// Sends queued analytics events before the fragment is destroyed.
			mMixpanel.flush();
		}
		super.onDestroy();
		// Asks for garbage collection on every device model except this one.
		if (!Build.MODEL.equals("A0001")) {
			Runtime.getRuntime().gc();
		}
	}

}
