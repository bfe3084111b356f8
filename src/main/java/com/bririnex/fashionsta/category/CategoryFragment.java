/*
 * Android fragment that downloads one category tree, shows its optional banner image and lists its
 * top-level children, each of which opens a deeper screen when tapped. onCreate applies the saved
 * language, loads fonts, sets up analytics and records the screen width. onCreateView then sizes
 * the banner, reads the "domain" preference the request needs, and starts AsyncCategories when a
 * connection is available; swipe-to-refresh starts the same task again. The task parses three
 * nested levels of "children_data" into Children_data objects and hands the root to onPostExecute
 * through the arrListCategories field. The isSwipeToRefresh flag decides whether a modal loading
 * dialog or the swipe spinner shows progress.
 */
package com.bririnex.fashionsta.category;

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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.ProductListingActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.model.BaseModel;
import com.bririnex.fashionsta.model.Children_data;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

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

/**
 * Implements OnRefreshListener so that the SwipeRefreshLayout, which is given this fragment as its
 * listener in onCreateView, calls onRefresh on a pull-down gesture.
 */
public class CategoryFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Captured in onCreate and used afterwards as the context for preferences, dialogs, Glide and
	 * the adapter, so onCreate must run before the other methods.
	 */
	private Activity mActivity;
	private ConnectionDetector cd;
	private Global globalClass;
	private SharedPreferences pref;
	private SharedPreferences pref_locale, prefs_user;
	private TableRow tr;
	/**
	 * Kept in pixels as a double so the banner ratio division keeps its fraction until the final
	 * cast to int.
	 */
	private double sceenwidth;
	private RecyclerView rcyCategory;
	private Typeface typeSemibold, typeRegular;
	private RelativeLayout relBanner;
	private ImageView imgBanner;
	private ProgressBar progressBar;
	private String strLocale;
	private Locale locale;
	/**
	 * Holds either nothing or the single parsed root; onPostExecute reads index 0, and each run of
	 * the task replaces it with a new list.
	 */
	private ArrayList<ProductModel> arrListCategories;
	private Children_data childrenModel;
	private ProductModel productitem;
	private Dialog progressDialog;

	private static final String SCREEN_NAME = "Category Screen";
	private Tracker mTracker;
	private String strUserId = "";
	private Children_data childrenModelSub;
	private Children_data childrenModelSubSub;
	private ArrayList<BaseModel> catList;
	/**
	 * Set to true only by onRefresh; onPreExecute then skips the dialog and onPostExecute skips
	 * dismissing it, and the flag is cleared after every run.
	 */
	private boolean isSwipeToRefresh = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MixpanelAPI mMixpanel;
	private Typeface typeBold;
	private File cacheDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		globalClass = new Global(mActivity);
		
		//SharedPreferences For User Login Data 
		prefs_user = mActivity.getSharedPreferences("login_detail",
				Context.MODE_PRIVATE);
		// An empty id is treated as no logged-in user by setUpMixPanel.
		strUserId = prefs_user.getString("id", "");
		
		//SharedPreferences For Get Local code
		pref_locale = mActivity.getSharedPreferences("locale",
				Context.MODE_PRIVATE);
		// Falls back to "en" when no language was saved; the same key picks the locale and the
		// font files below.
		strLocale = pref_locale.getString("lang", "en");

		locale = new Locale(strLocale);
		// Changing the default locale and the base context configuration here, before onCreateView
		// inflates anything, lets the layouts and strings loaded later resolve in the saved
		// language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getActivity().getBaseContext().getResources()
								.getDisplayMetrics());
		
		//Font Initilization
		typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium((pref_locale.getString("lang","en"))));
		typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal((pref_locale.getString("lang","en"))));
		
		//GoogleAnalytics Tracker Initilization
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) mActivity
				.getApplication();
		// Stored so onResume can report the screen view every time the fragment comes back to the
		// foreground.
		mTracker = application
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		
		//SetUpMixpanel 
		setUpMixPanel(SCREEN_NAME);

		//Get Device Screen With
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		// Read once; both the banner layout params and the Glide override size are derived from
		// this width.
		sceenwidth = metrics.widthPixels;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_categories,container, false);
		
		//Initilise Widget
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		rcyCategory =  (RecyclerView) rootView.findViewById(R.id.rcyCategory);
		imgBanner = (ImageView) rootView.findViewById(R.id.imgBanner);
		relBanner = (RelativeLayout) rootView.findViewById(R.id.relBanner);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

		// Supplies the base URL prefix that doInBackground reads, so it has to be set before the
		// task is started below.
		pref = mActivity.getSharedPreferences("domain",
				Context.MODE_PRIVATE);
		
		//Font Initilization
		typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium((pref_locale.getString("lang","en"))));
		typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal((pref_locale.getString("lang","en"))));
		// The bold face is created only here, whereas the semibold and regular faces are also set
		// in onCreate.
		typeBold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontBold((pref_locale.getString("lang","en"))));
		
		//Refresh layout
		swipeRefreshLayout.setOnRefreshListener(this);
		
		//SetUp ConnectionDetector To Check Internet Connection
		cd = new ConnectionDetector(mActivity);
		
		// The banner keeps its 320:150 ratio. A width of 1080 px gives 1080 / 320.0 * 150, so the
		// banner is 1080 x 506.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) sceenwidth, (int) (sceenwidth/320.0 * 150) );
		// The same params object goes to the image and its container so both share exactly the
		// same size.
		imgBanner.setLayoutParams(params2);
		relBanner.setLayoutParams(params2);
		
		//Check Internet Connection and Execute AsyncTask to Load Category Data
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(mActivity, getResources()
					.getString(R.string.plz_chk_internet));
		} else {
			// On the first load isSwipeToRefresh is still false, so this run shows the modal
			// loading dialog.
			new AsyncCategories().execute();
		}

		return rootView;
	}

	
	//Track Screen View onResume
	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Builds a new untitled dialog with a transparent background on every call and keeps it in
	 * progressDialog, which onPostExecute dismisses; outside touches are disabled so a stray tap
	 * cannot hide it while loading.
	 */
	public void showProgressDialog() {

		
		progressDialog = new Dialog(mActivity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
		txtLoading.setTypeface(typeRegular);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onRefresh() {
		// When offline the spinner is stopped at once, because no task will run to stop it later.
		if (!cd.isConnectingToInternet()) {
			globalClass.showCustomToast(getActivity(), getResources()
					.getString(R.string.plz_chk_internet));
			swipeRefreshLayout.setRefreshing(false);
		} else {
			// The flag is set before execute because onPreExecute runs on the UI thread during
			// execute and reads it there.
			isSwipeToRefresh = true;
			new AsyncCategories().execute();
		}
	}
	
	/**
	 * Binds the root's direct children to rows; it uses the fonts and Global helper of the
	 * enclosing fragment, so it only works as an inner class of it.
	 */
	public class MainCatAdapter extends RecyclerView.Adapter<MainCatAdapter.Holder>{

		final Activity mContext;
		final LayoutInflater layoutInflater;
		final ArrayList<Children_data> list;
		int post;
		
		public MainCatAdapter(Activity context,
				ArrayList<Children_data> arrlist) {
			mContext = context;
			layoutInflater = LayoutInflater.from(mContext);
			list = arrlist;
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView = layoutInflater.inflate(R.layout.item_categories, parent, false);
			Holder mViewHolder = new Holder(convertView);
			convertView.setTag(mViewHolder);
			convertView.setTag(R.id.lnrCategory, mViewHolder.lnrCategory);
			convertView.setTag(R.id.txtCatName, mViewHolder.txtCatName);
			return mViewHolder;
		}

		@Override
		public void onBindViewHolder(Holder mViewHolder, int position) {

			post = position;

			final Children_data category = list.get(position);
			// Each row and its label are tagged with their adapter position.
			mViewHolder.lnrCategory.setTag(position);
			mViewHolder.txtCatName.setTag(position);

			mViewHolder.txtCatName.setText(category.getName());
			mViewHolder.txtCatName.setTypeface(typeSemibold);
			mViewHolder.txtCatName.setTextSize(globalClass.dp2px(mContext.getResources().getDimension(R.dimen.LargerTextSize)));

			mViewHolder.lnrCategory
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Becomes true as soon as any child of this category has children of
							// its own. Example: category A with children B (none) and C (one child
							// D) gives true and opens SubCategoryActivity; if neither B nor C had
							// children, ChildCategoryActivity opens; if A had no children at all,
							// the product listing opens.
							boolean hasSubCat = false;

							for (int j = 0; j < category.getChildren_data()
									.size(); j++) {

								Children_data subCat = category
										.getChildren_data().get(j);

								if (subCat.getChildren_data().size() > 0) {
									hasSubCat = true;
									break;
								}
							}

							if (hasSubCat) {
								Intent intent = new Intent(mContext,
										SubCategoryActivity.class);
								// The whole category, including its nested child lists, is passed
								// as the "model" extra so the next screen needs no new request.
								intent.putExtra("model", category);
								mContext.startActivity(intent);
							} else {
								if (category.getChildren_data().size() > 0) {
									Intent intent = new Intent(mContext,ChildCategoryActivity.class);
									intent.putExtra("model", category);
									mContext.startActivity(intent);
								} else {
									// Leaf category: the listing receives this category's name, id
									// and product count; every other key is sent as an empty
									// string.
									Intent intent = new Intent(mContext,ProductListingActivity.class);
									intent.putExtra("head", category.getName());
									intent.putExtra("type", "product");
									intent.putExtra("urltype", "category_id");
									intent.putExtra("key", "");
									intent.putExtra("key_value", "");
									intent.putExtra("keyword", "");
									intent.putExtra("image", "");
									intent.putExtra("insta_name", "");
									intent.putExtra("Id", category.getId());
									intent.putExtra("productCount",category.getProduct_count());
									intent.putExtra("youtube_id", "");
									intent.putExtra("banner", "");
									intent.putExtra("filter_key", "");
									intent.putExtra("filter_value", "");
									intent.putExtra("category", "");
									mContext.startActivity(intent);
								}
							}

						}
					});
		}
		@Override
		public int getItemCount() {
			return list.size();
		}
		
		class Holder extends RecyclerView.ViewHolder
		{
			final TextView txtCatName;
			final LinearLayout lnrCategory;
			
			public Holder(View itemView) {
				super(itemView);

				txtCatName = (TextView) itemView.findViewById(R.id.txtCatName);
				lnrCategory = (LinearLayout) itemView.findViewById(R.id.lnrCategory);
			}
		}
	}

	/**
	 * Its three steps run in order: onPreExecute on the UI thread, doInBackground on a worker
	 * thread, onPostExecute back on the UI thread. The parsed data reaches onPostExecute through
	 * the arrListCategories field rather than through the result parameter.
	 */
	protected class AsyncCategories extends
			AsyncTask<Void, Void, ArrayList<BaseModel>> {

		@Override
		protected void onPreExecute() {
			if (!isSwipeToRefresh) {
				showProgressDialog();
			}
		}

		@Override
		protected ArrayList<BaseModel> doInBackground(Void... arg0) {
			try {
				String response = "";
				catList = new ArrayList<BaseModel>();

				// Any network error is caught and leaves response empty, as does a null entity; an
				// empty or non-JSON body then makes the JSONObject constructor throw, and the
				// outer catch ends parsing with no root added.
				try {
					HttpClient httpClient = new DefaultHttpClient();
					String url = "";
					// The request URL is the stored domain prefix followed by a fixed category
					// path.
					url = pref.getString("domain", "") + "category/157";
					HttpGet httpget = new HttpGet(url);
					httpget.setHeader("Content-Type", "application/json");
					httpget.setHeader("Accept", "application/json");
					HttpResponse httpResponse = httpClient.execute(httpget);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						response = EntityUtils.toString(httpEntity);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Created after the network step, so even a failed fetch leaves a new empty list
				// in place of the data from an earlier run.
				arrListCategories = new ArrayList<ProductModel>();
				arrListCategories.clear();

				final JSONObject object = new JSONObject(response);

				// setting data into model class

				productitem = new ProductModel();

				// Every scalar field uses the same rule: isNull is true for both a missing key and
				// a JSON null, and either case stores an empty string.
				productitem.setId((object.isNull("id") ? ""
						: object.getString("id")));
				productitem
						.setParent_id((object.isNull("parent_id") ? ""
								: object.getString("parent_id")));
				productitem.setName((object.isNull("name") ? ""
						: object.getString("name")));
				productitem.setPosition((object.isNull("position") ? ""
						: object.getString("position")));
				productitem.setLevel((object.isNull("level") ? ""
						: object.getString("level")));
				productitem
						.setProduct_count((object.isNull("product_count") ? ""
								: object.getString("product_count")));
				productitem.setImage((object.isNull("image") ? ""
						: object.getString("image")));
				productitem
						.setBrand_image_url((object.isNull("brand_image_url") ? ""
								: object.getString("brand_image_url")));
				
				productitem
						.setBannerUrl((object.isNull("banner_image_url") ? ""
								: object.getString("banner_image_url")));
				
				ArrayList<Children_data> alistCategories = new ArrayList<Children_data>();

				// getJSONArray throws when "children_data" is missing or is not an array, at any
				// of the three levels, which aborts the whole parse.
				JSONArray categortObj = object
						.getJSONArray("children_data");

				// The three nested loops mirror the tree: rows, then their sub-categories, then
				// sub-sub-categories; a fourth level is not read.
				for (int i = 0; i < categortObj.length(); i++) {
					JSONObject object1 = categortObj.getJSONObject(i);

					// The childrenModel fields are reused, but each new object is added to its
					// list before the next iteration overwrites the field.
					childrenModel = new Children_data();

					childrenModel
							.setId((object1.isNull("id") ? "" : object1
									.getString("id")));
					childrenModel
							.setParent_id((object1.isNull("parent_id") ? ""
									: object1.getString("parent_id")));
					childrenModel.setName((object1.isNull("name") ? ""
							: object1.getString("name")));
					childrenModel
							.setPosition((object1.isNull("position") ? ""
									: object1.getString("position")));
					childrenModel
							.setLevel((object1.isNull("level") ? ""
									: object1.getString("level")));
					childrenModel
							.setProduct_count((object1.isNull("product_count") ? ""
									: object1
											.getString("product_count")));
					childrenModel
							.setImage((object1.isNull("image") ? ""
									: object1.getString("image")));
					childrenModel
							.setBrand_image_url((object1
									.isNull("brand_image_url") ? ""
									: object1
											.getString("brand_image_url")));

					childrenModel
							.setBannerUrl((object1.isNull("banner_image_url") ? ""
									: object1.getString("banner_image_url")));
					
					ArrayList<Children_data> subCatDataModel = new ArrayList<Children_data>();
					JSONArray subCategoryDataObj = object1
							.getJSONArray("children_data");
					for (int j = 0; j < subCategoryDataObj.length(); j++) {
						JSONObject subobj = subCategoryDataObj.getJSONObject(j);
						childrenModelSub = new Children_data();
						childrenModelSub.setId((subobj.isNull("id") ? "" : subobj.getString("id")));
						childrenModelSub.setParent_id((subobj.isNull("parent_id") ? "": subobj.getString("parent_id")));
						childrenModelSub.setName((subobj.isNull("name") ? "": subobj.getString("name")));
						childrenModelSub.setPosition((subobj.isNull("position") ? "" : subobj.getString("position")));
						childrenModelSub.setLevel((subobj.isNull("level") ? "" : subobj.getString("level")));
						childrenModelSub.setProduct_count((subobj.isNull("product_count") ? "": subobj.getString("product_count")));
						childrenModelSub.setImage((subobj.isNull("image") ? "" : subobj.getString("image")));
						childrenModelSub.setBrand_image_url((subobj.isNull("brand_image_url") ? "" : subobj.getString("brand_image_url")));
						childrenModelSub.setBannerUrl((subobj.isNull("banner_image_url") ? "" : subobj.getString("banner_image_url")));
						
						ArrayList<Children_data> subsubchile = new ArrayList<Children_data>();
						JSONArray subCategoryDataObjsub = subobj.getJSONArray("children_data");
						
						for (int h = 0; h < subCategoryDataObjsub.length(); h++) {
							JSONObject subobjfinal = subCategoryDataObjsub.getJSONObject(h);
							childrenModelSubSub = new Children_data();
							childrenModelSubSub.setId((subobjfinal.isNull("id") ? "" : subobjfinal.getString("id")));
							childrenModelSubSub.setParent_id((subobjfinal.isNull("parent_id") ? "": subobjfinal.getString("parent_id")));
							childrenModelSubSub.setName((subobjfinal.isNull("name") ? "": subobjfinal.getString("name")));
							childrenModelSubSub.setPosition((subobjfinal.isNull("position") ? "": subobjfinal.getString("position")));
							childrenModelSubSub.setLevel((subobjfinal.isNull("level") ? "" : subobjfinal.getString("level")));
							childrenModelSubSub.setProduct_count((subobjfinal.isNull("product_count") ? "": subobjfinal.getString("product_count")));
							childrenModelSubSub.setImage((subobjfinal.isNull("image") ? "" : subobjfinal.getString("image")));
							childrenModelSubSub.setBrand_image_url((subobjfinal.isNull("brand_image_url") ? "" : subobjfinal.getString("brand_image_url")));
							childrenModelSubSub.setBannerUrl((subobjfinal.isNull("banner_image_url") ? "" : subobjfinal.getString("banner_image_url")));
							subsubchile.add(childrenModelSubSub);
						}
						// A child's list is attached only after its inner loop has read every
						// entry, so each node carries its complete subtree.
						childrenModelSub.setChildren_data(subsubchile);
						subCatDataModel.add(childrenModelSub);
					}
					childrenModel.setChildren_data(subCatDataModel);
					alistCategories.add(childrenModel);
				}
				productitem.setChildren_data(alistCategories);
				// The root is added only after the full tree has parsed, so any exception earlier
				// leaves arrListCategories empty.
				arrListCategories.add(productitem);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return catList;
		}

		@Override
		protected void onPostExecute(ArrayList<BaseModel> result) {
			try {
				if (!isSwipeToRefresh) {
					// Only the run that showed the dialog dismisses it; a swipe run never created
					// one.
					progressDialog.dismiss();
				}
				isSwipeToRefresh = false;

				// stop the refresh indicator after a short delay
				swipeRefreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 500);

				// An empty list means the load failed, and the user is told.
				if (arrListCategories.isEmpty()) {
					globalClass.showCustomToast(mActivity, mActivity.getResources().getString(R.string.smthng_wnt_wrng));
				}

				if (mActivity != null) {
					
					// The banner is shown only for a non-empty banner URL on the root; Glide is
					// asked for the same 320:150 size as the layout params, and the progress bar
					// is hidden once loading starts, otherwise the whole container is hidden.
					if (arrListCategories.get(0).getBannerUl() != null
							&& !arrListCategories.get(0).getBannerUl().equals("")) {
						Glide.with(mActivity)
								.load(arrListCategories.get(0).getBannerUl())
								.override((int) sceenwidth, (int) (sceenwidth / 320.0 * 150))
								.crossFade().into(imgBanner);
						relBanner.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);

					} else {
						relBanner.setVisibility(View.GONE);
					}

					// A fresh layout manager and adapter are set after each load, so a refresh
					// replaces the rows with the newly parsed children.
					rcyCategory.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
					rcyCategory.setAdapter(new MainCatAdapter(mActivity, arrListCategories.get(0).getChildren_data()));
				}

			} catch (Exception e) {
				// Exceptions from this block are only printed, so the views keep whatever they
				// showed before.
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Identifies a logged-in user before tracking, so the event is tied to that id; with an empty
	 * id the event is tracked without identify.
	 */
	private void setUpMixPanel(String eventName)
	{
		mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
		
		if(!strUserId.equals("")) //Check User Login or Not
		{			
			mMixpanel.identify(strUserId);
		}
		
		mMixpanel.track(eventName);
	}
	
	private void addCategoryName(String categoryName)
	{
		// The event name is the category name prefixed by "Category Name-".
		mMixpanel.track("Category Name-"+categoryName);
	}
	
	@Override
	public void onDestroy() {
		//Flush MixPanel Instance
		if(mMixpanel != null)
		mMixpanel.flush();
		super.onDestroy();
		
		//Skip explicit GC on devices with model "A0001"
		if(!Build.MODEL.equals("A0001"))
			{
				// Runtime.gc is only a request, and the runtime may ignore it.
				Runtime.getRuntime().gc();
			}
	}
}
