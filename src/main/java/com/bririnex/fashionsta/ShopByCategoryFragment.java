/*
 * Fetches a three-level category tree from the server and shows it as a vertical list of sections,
 * each a bold heading plus a horizontal carousel of that section's sub-categories. onCreate
 * applies the saved language, loads fonts and starts analytics; onCreateView binds the views,
 * reads the server domain and starts AsyncCategories when a connection exists. The task downloads
 * and parses the JSON into arrListCategories on a worker thread, then its onPostExecute calls
 * setCategories on the main thread and clears the loading dialog or the refresh spinner. A
 * pull-to-refresh reruns the same task with isSwipeToRefresh set, which swaps the modal dialog for
 * the swipe spinner.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.CategoryAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.bririnex.fashionsta.model.Children_data;
import com.bririnex.fashionsta.model.ProductModel;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopByCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private ImageLoader imageLoader;
	/**
	 * Created empty in each doInBackground run and handed to onPostExecute as its result, which
	 * that method does not read.
	 */
	private ArrayList<BaseModel> catList;
	private Dialog progressDialog;
	private DisplayImageOptions options;
	private File cacheDir;
	/**
	 * Container that setCategories empties and refills with one inflated section per top-level
	 * child.
	 */
	private LinearLayout lnrCategory ;

	private BaseModel model;

	private TableRow tr;
	private float itemWidth, productWidth;

	/**
	 * Its spinner is cleared 500 ms after each load finishes, and a pull on it calls onRefresh.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	private ConnectionDetector cd;
	private Activity mActivity;
	/**
	 * Holds the server base URL under "domain"; it is read on the worker thread, so it must be
	 * assigned before the task is executed, as onCreateView does.
	 */
	private SharedPreferences pref;
	/**
	 * typeBold is created only in onCreateView, so setCategories, which applies it to every
	 * heading, relies on the view having been created first.
	 */
	private Typeface typeSemibold, typeRegular, typeBold;
	private int screenWidth, celeb1Width, celeb2Width, celeb3Width;
	private ScrollView mScrollView;
	/**
	 * Shared by onRefresh, onPreExecute and onPostExecute: true means the swipe spinner shows
	 * progress and no dialog is opened or dismissed; it is reset to false after every load.
	 */
	private boolean isSwipeToRefresh = false;
	private Global globalClass;
	private SharedPreferences prefs_user;
	/**
	 * Logged-in user id, or "" when none is stored; setUpMixPanel only identifies the user when it
	 * is non-empty.
	 */
	private String strUserId = "";

	private static final String SCREEN_NAME = "Category Screen";
	private SharedPreferences pref_locale;
	private String strLocale;
	private Locale locale;
	/**
	 * After a successful parse it holds exactly one ProductModel, the root category; after a
	 * failed request or parse it is an empty list.
	 */
	private ArrayList<ProductModel> arrListCategories;
	private Children_data childrenModel, childrenModelSub, childrenModelSubSub;
	private ProductModel productitem;

	private Tracker mTracker;

	/**
	 * Kept so onDestroy can flush queued events.
	 */
	private MixpanelAPI mMixpanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		globalClass = new Global(mActivity);
		prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
		strUserId = prefs_user.getString("id", "");
		// The stored language code, "en" when none is saved, drives both the resource locale and
		// the font choice below.
		pref_locale = mActivity.getSharedPreferences("locale",Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");

        locale = new Locale(strLocale);
        // Changing the default locale and the base context's configuration makes later getString
        // calls, such as the toasts, return text for the saved language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        
        // Global picks a font asset path per language, so a language switch can also change the
        // typeface.
        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
		
		// Google Analytics and Mixpanel
		mTracker = ((GoogleAnalyticsApp)mActivity.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        setUpMixPanel(SCREEN_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.celebrity_tab_fragment,container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
		lnrCategory = (LinearLayout) rootView.findViewById(R.id.lnrCategory);
		mScrollView.setVisibility(View.VISIBLE);
		// Read here, before the task starts below, because doInBackground builds its URL from this
		// preference.
		pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);	
		
		// Fonts are created again here, and typeBold only here, so a recreated view gets fresh
		// typefaces for the current language.
		typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
		typeBold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontBold(pref_locale.getString("lang", "en")));
		swipeRefreshLayout.setOnRefreshListener(this);
		cd = new ConnectionDetector(mActivity);
		// Without a connection no load is started and the list stays empty until a pull-to-refresh
		// succeeds.
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(mActivity,getResources().getString(R.string.plz_chk_internet));
		}
		else
		{
			new AsyncCategories().execute();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	    // Sends a screen view hit on every resume, not only on first creation.
	    mTracker.setScreenName(SCREEN_NAME);
	    mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Rebuilds the section list from the root's children; nothing changes when the root is missing
	 * or has no children, so the sections already shown stay.
	 */
	private void setCategories()
	{
		if(arrListCategories != null && !arrListCategories.isEmpty() && arrListCategories.get(0) != null && 
				arrListCategories.get(0).getChildren_data()!=null &&
				arrListCategories.get(0).getChildren_data().size() > 0)
		{
			// screenWidth is the display width minus one small padding in pixels.
			screenWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels
					- getActivity().getResources().getDimension(R.dimen.smallPadding));
			// Cleared first so a refresh replaces the sections instead of appending a second copy.
			lnrCategory.removeAllViews();
			for(int i = 0; i < arrListCategories.get(0).getChildren_data().size(); i++)
			{
				// One section view per top-level child; the view is added even when hidden, so
				// indexes stay aligned with the data.
				View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_category, null);
				TextView tvFeatured = (TextView)v.findViewById(R.id.tvfeatured);
				RecyclerView rcyFeatured = (RecyclerView)v.findViewById(R.id.rcyfeatured);
				
				tvFeatured.setTypeface(typeBold);
				// A child with no sub-categories of its own gets a hidden heading and carousel,
				// since there is nothing to scroll through.
				if(arrListCategories.get(0).getChildren_data().get(i).getChildren_data()!= null &&
						arrListCategories.get(0).getChildren_data().get(i).getChildren_data().size()> 0)
				{
					rcyFeatured.setVisibility(View.VISIBLE);
					tvFeatured.setVisibility(View.VISIBLE);
					tvFeatured.setText(arrListCategories.get(0).getChildren_data().get(i).getName());
					// A tap on the title opens the category's sub-category tiles.
					final Children_data category = arrListCategories.get(0).getChildren_data().get(i);
					tvFeatured.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mActivity, FragmentsHandlerActivity.class);
							// FragmentsHandlerActivity reads the "type", "head" and "Id" extras;
							// "Id" is the category id string parsed from JSON.
							intent.putExtra("type", "subcategory");
							intent.putExtra("head", category.getName());
							intent.putExtra("Id", category.getId());
							startActivity(intent);
						}
					});
					// Horizontal manager so each section scrolls sideways while the outer
					// ScrollView scrolls vertically.
					rcyFeatured.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
					// The adapter gets the second-level list, whose items still carry their own
					// third-level children_data.
					rcyFeatured.setAdapter(new CategoryAdapter(mActivity, arrListCategories.get(0).getChildren_data().get(i).getChildren_data(), "", typeBold));				
				}
				else
				{
					tvFeatured.setVisibility(View.GONE);
					rcyFeatured.setVisibility(View.GONE);
				}
				lnrCategory.addView(v);
			}
		}
	}
	
	private void initImageLoader() {
		cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "UniversalImageLoader/Cache");
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache())
				.discCacheSize(100 * 1024 * 1024).build();

		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
	}

	/**
	 * Builds a new title-less dialog on each call with a transparent window so only the loading
	 * layout shows; a tap outside does not close it.
	 */
	public void showProgressDialog()
	{
		progressDialog = new Dialog(mActivity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		// The text view is looked up after show() and gets the regular typeface for the current
		// language.
		TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
		txtLoading.setTypeface(typeRegular);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	protected class AsyncCategories extends AsyncTask<Void, Void, ArrayList<BaseModel>> {

		@Override
		protected void onPreExecute() {
			// A swipe refresh already shows its own spinner, so the modal dialog is used only for
			// the first load.
			if (!isSwipeToRefresh) {
			showProgressDialog();
			}

		}

		/**
		 * Runs on a worker thread: a GET request and then a JSON parse, each in its own try so a
		 * failed request still reaches the parse step.
		 */
		@Override
		protected ArrayList<BaseModel> doInBackground(Void... params) {
			String response = "";
			catList = new ArrayList<BaseModel>();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// The fixed category path is appended to the stored domain; with no stored domain
				// the URL is just that path.
				String strUrl = pref.getString("domain", "") + "category/157";
				HttpGet httpGet = new HttpGet(strUrl);
				httpGet.setHeader("Content-Type", "application/json");
				httpGet.setHeader("Accept", "application/json");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				// When the request throws or has no entity, response stays "", and new
				// JSONObject("") below throws, leaving arrListCategories empty.
				if (httpEntity != null) {
					response = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Replaced before parsing, so an earlier result is dropped even if this parse
				// fails.
				arrListCategories = new ArrayList<ProductModel>();
				arrListCategories.clear();
				JSONObject jsonObjectCategories = new JSONObject(response);
				productitem = new ProductModel();

				// isNull is true for a missing key as well as a JSON null, so either gives "";
				// getString turns a number into text, for example id 12 becomes "12".
				String id = jsonObjectCategories.isNull("id") ? "" : jsonObjectCategories.getString("id");
				productitem.setId(id);

				String parent_id = jsonObjectCategories.isNull("parent_id") ? "" :jsonObjectCategories.getString("parent_id");
				productitem.setParent_id(parent_id);

				String categoryName = jsonObjectCategories.isNull("name") ? "" :  jsonObjectCategories.getString("name");
				productitem.setName(categoryName);

				String position = jsonObjectCategories.isNull("position") ? "" : jsonObjectCategories.getString("position");
				productitem.setPosition(position);

				String level = jsonObjectCategories.isNull("level") ? "" : jsonObjectCategories.getString("level");
				productitem.setLevel(level);

				String product_count = jsonObjectCategories.isNull("product_count") ? "" :  jsonObjectCategories.getString("product_count");
				productitem.setProduct_count(product_count);

				String category_image = jsonObjectCategories.isNull("image") ? "" : jsonObjectCategories.getString("image");
				productitem.setImage(category_image);

				String brand_image_url = jsonObjectCategories.isNull("brand_image_url") ? "" : jsonObjectCategories.getString("brand_image_url");
				productitem.setBrand_image_url(brand_image_url);
				
				// Every level reads the same eight keys, and each "children_data" is read with
				// getJSONArray, which throws when the key is missing.
				ArrayList<Children_data>arrList_Children = new ArrayList<Children_data>();
				// A missing "children_data" at any of the three levels aborts the whole parse, so
				// productitem is never added and the list stays empty.
				JSONArray jsonArrayChildrenData = jsonObjectCategories.getJSONArray("children_data");
				for (int i = 0; i <jsonArrayChildrenData.length(); i++) 
				{
					JSONObject jsonObjectChildrenData = jsonArrayChildrenData.getJSONObject(i);
					childrenModel = new Children_data();
					
					String idChildrenData = jsonObjectChildrenData.isNull("id") ? "" : jsonObjectChildrenData.getString("id");
					childrenModel.setId(idChildrenData);

					String idParentIdChildrenData = jsonObjectChildrenData.isNull("parent_id") ? "" : jsonObjectChildrenData.getString("parent_id");
					childrenModel.setParent_id(idParentIdChildrenData);

					String idNameChildrenData = jsonObjectChildrenData.isNull("name") ? "" : jsonObjectChildrenData.getString("name");
					childrenModel.setName(idNameChildrenData);

					String idPositionChildrenData = jsonObjectChildrenData.isNull("position") ? "" : jsonObjectChildrenData.getString("position");
					childrenModel.setPosition(idPositionChildrenData);

					String idLevelChildrenData = jsonObjectChildrenData.isNull("level") ? "" : jsonObjectChildrenData.getString("level");
					childrenModel.setLevel(idLevelChildrenData);

					String idProductCountChildrenData = jsonObjectChildrenData.isNull("product_count") ? "" : jsonObjectChildrenData.getString("product_count");
					childrenModel.setProduct_count(idProductCountChildrenData);

					String idImageChildrenData = jsonObjectChildrenData.isNull("image") ? "" : jsonObjectChildrenData.getString("image");
					childrenModel.setImage(idImageChildrenData);

					String idBrandImageUrlChildrenData = jsonObjectChildrenData.isNull("brand_image_url") ? "" : jsonObjectChildrenData.getString("brand_image_url");
					childrenModel.setBrand_image_url(idBrandImageUrlChildrenData);

					
					// Second level: these become the carousel items of one section.
					ArrayList<Children_data>arrList_ChildrenSub = new ArrayList<Children_data>();
					JSONArray jsonArrayChildrenDataSub = jsonObjectChildrenData.getJSONArray("children_data");
					for (int j = 0; j < jsonArrayChildrenDataSub.length(); j++) 
					{
						JSONObject jsonObjectChildrenDataSub = jsonArrayChildrenDataSub.getJSONObject(j);
						childrenModelSub = new Children_data();
						
						String idChildrenDataSub = jsonObjectChildrenDataSub.isNull("id") ? "" : jsonObjectChildrenDataSub.getString("id");
						childrenModelSub.setId(idChildrenDataSub);

						String idParentIdChildrenDataSub = jsonObjectChildrenDataSub.isNull("parent_id") ? "" : jsonObjectChildrenDataSub.getString("parent_id");
						childrenModelSub.setParent_id(idParentIdChildrenDataSub);

						String idNameChildrenDataSub = jsonObjectChildrenDataSub.isNull("name") ? "" : jsonObjectChildrenDataSub.getString("name");
						childrenModelSub.setName(idNameChildrenDataSub);

						String idPositionChildrenDataSub = jsonObjectChildrenDataSub.isNull("position") ? "" : jsonObjectChildrenDataSub.getString("position");
						childrenModelSub.setPosition(idPositionChildrenDataSub);

						String idLevelChildrenDataSub = jsonObjectChildrenDataSub.isNull("level") ? "" : jsonObjectChildrenDataSub.getString("level");
						childrenModelSub.setLevel(idLevelChildrenDataSub);

						String idProductCountChildrenDataSub = jsonObjectChildrenDataSub.isNull("product_count") ? "" : jsonObjectChildrenDataSub.getString("product_count");
						childrenModelSub.setProduct_count(idProductCountChildrenDataSub);

						String idImageChildrenDataSub = jsonObjectChildrenDataSub.isNull("image") ? "" : jsonObjectChildrenDataSub.getString("image");
						childrenModelSub.setImage(idImageChildrenDataSub);

						String idBrandImageUrlChildrenDataSub = jsonObjectChildrenDataSub.isNull("brand_image_url") ? "" : jsonObjectChildrenDataSub.getString("brand_image_url");
						childrenModelSub.setBrand_image_url(idBrandImageUrlChildrenDataSub);

						
						// Third level: stored on each carousel item and not parsed any deeper.
						ArrayList<Children_data>arrList_ChildrenSubSub = new ArrayList<Children_data>();
						JSONArray jsonArrayChildrenDataSubSub = jsonObjectChildrenDataSub.getJSONArray("children_data");
						for (int k = 0; k < jsonArrayChildrenDataSubSub.length(); k++) 
						{
							JSONObject jsonObjectChildrenDataSubSub = jsonArrayChildrenDataSubSub.getJSONObject(k);
							childrenModelSubSub = new Children_data();
							
							String idChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("id") ? "" : jsonObjectChildrenDataSubSub.getString("id");
							childrenModelSubSub.setId(idChildrenDataSubSub);

							String idParentIdChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("parent_id") ? "" : jsonObjectChildrenDataSubSub.getString("parent_id");
							childrenModelSubSub.setParent_id(idParentIdChildrenDataSubSub);

							String idNameChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("name") ? "" : jsonObjectChildrenDataSubSub.getString("name");
							childrenModelSubSub.setName(idNameChildrenDataSubSub);

							String idPositionChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("position") ? "" : jsonObjectChildrenDataSubSub.getString("position");
							childrenModelSubSub.setPosition(idPositionChildrenDataSubSub);

							String idLevelChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("level") ? "" : jsonObjectChildrenDataSubSub.getString("level");
							childrenModelSubSub.setLevel(idLevelChildrenDataSubSub);

							String idProductCountChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("product_count") ? "" : jsonObjectChildrenDataSubSub.getString("product_count");
							childrenModelSubSub.setProduct_count(idProductCountChildrenDataSubSub);

							String idImageChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("image") ? "" : jsonObjectChildrenDataSubSub.getString("image");
							childrenModelSubSub.setImage(idImageChildrenDataSubSub);

							String idBrandImageUrlChildrenDataSubSub = jsonObjectChildrenDataSubSub.isNull("brand_image_url") ? "" : jsonObjectChildrenDataSubSub.getString("brand_image_url");
							childrenModelSubSub.setBrand_image_url(idBrandImageUrlChildrenDataSubSub);
							
							arrList_ChildrenSubSub.add(childrenModelSubSub);
						}
						childrenModelSub.setChildren_data(arrList_ChildrenSubSub);
						arrList_ChildrenSub.add(childrenModelSub);							
					}
					childrenModel.setChildren_data(arrList_ChildrenSub);
					arrList_Children.add(childrenModel);
				}
				productitem.setChildren_data(arrList_Children);
				// The root is added only after its whole subtree parsed, so the list is either
				// empty or holds a complete tree.
				arrListCategories.add(productitem);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The parsed tree travels through the arrListCategories field rather than this return
			// value.
			return catList;
		}

		@Override
		protected void onPostExecute(ArrayList<BaseModel> result) {
			try {

				if(mActivity != null)
				{
					setCategories();
				}				
				// An empty list means the load failed: the sections shown stay, and the user is told.
				if (arrListCategories.isEmpty()) {
					globalClass.showCustomToast(mActivity, mActivity.getResources().getString(R.string.smthng_wnt_wrng));
				}
				// Dismissed only when onPreExecute opened it, which matches the same flag value.
				if (!isSwipeToRefresh){
				progressDialog.dismiss();
				}
				// Reset before the next pull so a later load is again judged by onRefresh.
				isSwipeToRefresh = false;
				// The spinner is stopped after 500 ms rather than at once.
				swipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
						
					}
				}, 500);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	@Override
	public void onRefresh() {
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(getActivity(), getResources().getString(R.string.plz_chk_internet));
			swipeRefreshLayout.setRefreshing(false);
		} else {
			// Set before execute because onPreExecute runs during execute and reads this flag.
			isSwipeToRefresh = true;
			new AsyncCategories().execute();
		}
	}
	
	/** Setup MixPanel */
	private void setUpMixPanel(String strScreenName){
		String projectToken = "YOUR_MIXPANEL_TOKEN";
	    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), projectToken);
	    mMixpanel = mixpanel;
	    // Anonymous users are tracked without identify, so events go under Mixpanel's own id for
	    // the device.
	    if(!strUserId.equals("") ){
	    	mixpanel.identify(strUserId);
	    }
	    mixpanel.track(strScreenName);
	}
	
	/** Keep track of category user visiting */
	private void addCategoryName(String strCat){
		mMixpanel.track("Category Name-"+strCat);
	}
	
	@Override
	public void onDestroy() {
		if(mMixpanel != null){
			mMixpanel.flush();
		}
		super.onDestroy();
		// An explicit garbage collection is requested after destruction, except on devices whose
		// model string equals "A0001".
		if(!Build.MODEL.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
	}
	
}
