/*
 * Shows the signed-in user's wishlist as a two-column grid of product cards. The list comes from
 * the server when the device is online and a user id is stored, and from the local wishlist table
 * otherwise. AsyncLoading fetches the list, rewrites the local table and fills arrList, while
 * AsyncLoadingDB fills arrList from the table through getAllProducts. Both then call viewStyle1,
 * which rebuilds the grid. Card buttons add a product to the cart or remove it, either locally or
 * through AsyncTaskAddCart, which posts JSON and redraws the grid. The click handler passes its
 * request to that task through the shared fields strWsType, strProductId and strUrl, so they are
 * set before execute() is called.
 */
package com.bririnex.fashionsta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.ProductModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by the drawer activity, and also the swipe-refresh listener, so pull-to-refresh
 * reloads through onRefresh with the same network-or-local choice as the first load.
 */
@SuppressLint("ClickableViewAccessibility")
public class WishlistFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private ListView list;
	/**
	 * strWsType is "cart" or "delete" and selects both the request body in AsyncTaskAddCart and
	 * what its reply does. strProductId holds an entity id for cart requests and an item id for
	 * deletes. strUrl is the endpoint built last. An empty strUserId means no signed-in user and
	 * forces the local-only paths.
	 */
	private String strProductId, strUserId, strUrl, strWsType = "", strLocale;
	private Activity mActivity;
	/**
	 * Products currently drawn; each card's views carry an index into this list, so the click
	 * handlers read whichever list was assigned most recently.
	 */
	private ArrayList<ProductModel> arrList;
	private ConnectionDetector cd;

	private Cursor c;
	private Helper helper;
	private Global globalClass;
	private Button btnPlaceOrder;
	private RelativeLayout relCart;
	private LinearLayout linPrice;
	private ImageView imgItem;
	private Typeface typeRegular, typeSemibold, typeOpenSansReg, typeOpenSansDef;
	private ScrollView refreshScrollView;
	private TableLayout mTlayout;
	private TableRow tr;
	private File cacheDir;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView txtNoSearchResult;
	/**
	 * These objects stay empty in this class, so offline cart rows store the JSON text "{}" for
	 * both.
	 */
	private JSONObject jobjBundle = new JSONObject(), jobjQuantity = new JSONObject();
	private SharedPreferences prefs, prefs_user, pref_locale;
	private Dialog progressDialog;
	private Tracker mTracker;
	private Locale locale;
	private AlertDialog.Builder alertDialogBuilder;
	private NavigationDrawerActivityHamBurger fragmentHandlerActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The host is the drawer screen (NavigationDrawerActivityHamBurger), its wishlist row.
		fragmentHandlerActivity = (NavigationDrawerActivityHamBurger) getActivity();
		mActivity = getActivity();
		globalClass = new Global(mActivity);
		pref_locale = mActivity.getSharedPreferences("locale",Context.MODE_PRIVATE);
	    strLocale = pref_locale.getString("lang", "en");

	    locale = new Locale(strLocale);
	    Locale.setDefault(locale);
	    Configuration configuration = new Configuration();
	    configuration.locale = locale;
	    getActivity().getBaseContext().getResources().updateConfiguration(configuration, getActivity().getBaseContext().getResources().getDisplayMetrics());
	    FontsOverride.setDefaultFont(getActivity(), "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
		
		// Google Analytics
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
		// Tracker used by onResume to report a screen view each time the fragment becomes visible.
		mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.list_activityone, container,
				false);

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		list = (ListView) view.findViewById(R.id.listView1);
		relCart = (RelativeLayout) view.findViewById(R.id.relCart);
		linPrice = (LinearLayout) view.findViewById(R.id.linPrice);
		imgItem = (ImageView) view.findViewById(R.id.imgItem);
		btnPlaceOrder = (Button) view.findViewById(R.id.btnPlaceOrder);
		mTlayout = (TableLayout) view.findViewById(R.id.mTlayout);
		imgItem.setImageResource(R.drawable.fav_unsel);
		txtNoSearchResult = (TextView) view.findViewById(R.id.txtNoResult);
		refreshScrollView = (ScrollView) view.findViewById(R.id.scrollView1);

		list.setVisibility(View.GONE);
		relCart.setVisibility(View.GONE);
		refreshScrollView.setVisibility(View.VISIBLE);
		mTlayout.setVisibility(View.VISIBLE);
		btnPlaceOrder.setVisibility(View.GONE);
		linPrice.setVisibility(View.GONE);

		cd = new ConnectionDetector(fragmentHandlerActivity);
		globalClass = new Global(fragmentHandlerActivity);
		swipeRefreshLayout.setOnRefreshListener(this);
		prefs = fragmentHandlerActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
		prefs_user = fragmentHandlerActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
		// Empty when no one is signed in; onResume reads it again so later refreshes and clicks
		// see logins made elsewhere.
		strUserId = prefs_user.getString("id", "");
		typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
		typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeOpenSansReg = Typeface.createFromAsset(getActivity().getAssets(),globalClass.fontRegularEn);
		typeOpenSansDef = Typeface.createFromAsset(getActivity().getAssets(),globalClass.fontDefaultEn);
		txtNoSearchResult.setTypeface(typeRegular);

		// Either branch ends in onPostExecute on the main thread, which calls viewStyle1 and
		// updates the cart badge.
		if (cd.isConnectingToInternet() && !strUserId.equals("")) {
			new AsyncLoading().execute();
		} else {
			new AsyncLoadingDB().execute();
		}

		return view;
	}

	@SuppressLint("InflateParams")
	public void viewStyle1() {
		refreshScrollView.setVisibility(View.VISIBLE);
		mTlayout.removeAllViews();
		int width = mTlayout.getWidth();

		if (arrList.size() > 0) {
			txtNoSearchResult.setVisibility(View.GONE);
		} else {
			txtNoSearchResult.setVisibility(View.VISIBLE);
			txtNoSearchResult.setText(getResources().getString(R.string.wishlist_empty));
		}
		for (int i = 0; i < arrList.size(); i++) {
			// Two products per table row
			if (i % 2 == 0) {
				// tr is a field, so odd-index cards (i = 1, 3, ...) join the row made for the
				// preceding even index; with 5 products the rows hold 2, 2 and 1 cards.
				tr = new TableRow(getActivity());
				mTlayout.addView(tr);
			}
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_wishlistgrid, null);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progress);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);
			TextView txtRegPrice = (TextView) view
					.findViewById(R.id.txtRegPrice);
			TextView txtDiscount = (TextView) view
					.findViewById(R.id.txtDiscount);
			final ImageView imgProduct = (ImageView) view.findViewById(R.id.imgImage);
			RelativeLayout relMain = (RelativeLayout) view
					.findViewById(R.id.relMain);
			LinearLayout linProduct = (LinearLayout) view
					.findViewById(R.id.linProduct);
			Button button = (Button) view.findViewById(R.id.btnAddCart);
			ImageView imgRemove = (ImageView) view.findViewById(R.id.imgRemove);
			RelativeLayout relSold = (RelativeLayout) view
					.findViewById(R.id.relSold);
			TextView txtSold = (TextView) view.findViewById(R.id.txtSold);

			// Integer division; a 721 px wide table gives 360 px cards.
			relMain.getLayoutParams().width = width / 2;
			txtRegPrice.setPaintFlags(txtRegPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			// View ids hold the list position for the click listeners
			linProduct.setId(i);
			button.setId(i);
			imgRemove.setId(i);
			button.setTypeface(typeSemibold);
			txtPrice.setTypeface(typeOpenSansDef);
			txtRegPrice.setTypeface(typeOpenSansDef);
			txtDiscount.setTypeface(typeOpenSansDef);
			txtSold.setTypeface(typeSemibold);

			txtTitle.setText(arrList.get(i).getName());
			txtRegPrice.setText(globalClass.priceFormatting(arrList.get(i).getRegular_price_with_tax(),pref_locale.getString("country", "KWT")));
			txtPrice.setText(globalClass.priceFormatting(arrList.get(i).getFinal_price_with_tax(),pref_locale.getString("country", "KWT")));

			// Prices are compared as strings. Network data is formatted to three decimals, so
			// "10.000" against "10.000" hides the discount badge and the struck-through regular
			// price.
			if (arrList.get(i).getRegular_price_with_tax()
					.equals(arrList.get(i).getFinal_price_with_tax())) {
				txtDiscount.setVisibility(View.GONE);
				txtRegPrice.setVisibility(View.INVISIBLE);
			} else {
				txtDiscount.setVisibility(View.VISIBLE);
				txtRegPrice.setVisibility(View.VISIBLE);
				// Example: final 7.500 and regular 10.000 give (1 - 0.75) * 100 = 25, shown as
				// "25%" above the off string; "%.0f" rounds, so 33.33 shows as "33".
				double discount = (1 - (Double.parseDouble(arrList.get(i).getFinal_price_with_tax()) / Double .parseDouble(arrList.get(i).getRegular_price_with_tax()))) * 100;
				txtDiscount.setText(String.format(Locale.ENGLISH, "%.0f",discount) + "%\n"+ mActivity.getResources().getString(R.string.off));
			}

			// A saleable flag of "0" shows the sold overlay and disables the button at alpha 128
			// out of 255; any other value shows the buy-now text on a black background.
			if (arrList.get(i).getIs_saleable().equals("0")) {
				relSold.setVisibility(View.VISIBLE);
				button.setEnabled(false);
				button.getBackground().setAlpha(128);
			} else {
				relSold.setVisibility(View.GONE);
				button.setText(mActivity.getResources().getString(R.string.buy_now));
				button.setEnabled(true);
				button.setBackgroundColor(getResources().getColor(R.color.black));
			}

            // Configures the shared image loader with its own cache directory, a weak-reference
            // memory cache and a disk cache of 100 * 1024 * 1024 bytes (100 MB); these defaults
            // apply to loads that give no options of their own.
            cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "UniversalImageLoader/Cache");
   		 	ImageLoader imageLoader = ImageLoader.getInstance();
    		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(defaultOptions)
                            .memoryCache(new WeakMemoryCache())
                            .discCacheSize(100 * 1024 * 1024).build();
            imageLoader.init(config);
    
    
    	   	// Per-display options cache the picture in memory and on disk and clear the ImageView
    	   	// before the load starts.
    	   	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	    .cacheInMemory(true)
    	    .cacheOnDisc(true)
    	    .resetViewBeforeLoading(true)
    	    .build();
        
    		// The listener hides the card's spinner on failure or success and fades the image in
    		// on success; the start and cancel callbacks do nothing.
    		imageLoader.getInstance().displayImage(arrList.get(i).getImage(), imgProduct, options,new ImageLoadingListener() {
    		@SuppressLint("NewApi")
    		@Override
    		public void onLoadingStarted(String imageUri, View view) {

    		}

    		@SuppressLint("NewApi")
    		@Override
    		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
    			progressBar.setVisibility(View.GONE);
    		}

    		@SuppressLint("NewApi")
    		@Override
    		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
    			progressBar.setVisibility(View.GONE);

    			Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    			imgProduct.setAnimation(anim);
    			anim.start();

    		}

    		@SuppressLint("NewApi")
    		@Override
    		public void onLoadingCancelled(String imageUri, View view) {

    		}

    	   });
    		
			// Adds this card's product to the cart. Signed in and online, it posts to
			// addcartproductnew and lets AsyncTaskAddCart refresh the cart table. Otherwise it
			// inserts a local cart row with quantity 1, reloads the grid from the local wishlist
			// table and asks whether to go to the cart.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					strWsType = "cart";
					strProductId = arrList.get(id).getEntity_id();

					strUrl = prefs.getString("domain", "") + "mobile/customer/addcartproductnew";
					if (!strUserId.equals("")
							&& cd.isConnectingToInternet()) {
						new AsyncTaskAddCart().execute();
					} else {
						helper.open();
						helper.insertProductsToCart("", arrList.get(id)
								.getEntity_id(), arrList.get(id)
								.getName(), arrList.get(id)
								.getShortDescription(), arrList
								.get(id).getRegular_price_with_tax(),
								arrList.get(id)
										.getFinal_price_with_tax(), arrList
										.get(id).getIs_saleable(), arrList
										.get(id).getImage(), 1, arrList
										.get(id).getExclusive(), arrList
										.get(id).getFashionstaId(), "0",
								"", jobjBundle.toString(),
								jobjQuantity.toString(), "");
						helper.close();
						new AsyncLoadingDB().execute();

						showShoppingAlert();
					}

				}
			});

			// Removes the product. helper.removeProductsFromRecent is called with the entity id
			// before any network call. Online and signed in, the server's reply list then replaces
			// the local wishlist; otherwise the grid reloads from the local table.
			imgRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					strWsType = "delete";
					helper = new Helper(getActivity());
					helper.open();
					helper.removeProductsFromRecent(arrList.get(id)
							.getEntity_id());
					helper.close();
					// The delete endpoint takes the wishlist item id, not the product's entity id.
					strProductId = arrList.get(id).getItem_Id();
					strUrl = prefs.getString("domain", "")
							+ "mobile/customer/deletewishlistproduct";
					if (!strUserId.equals("")
							&& cd.isConnectingToInternet()) {
						new AsyncTaskAddCart().execute();
					} else {
						new AsyncLoadingDB().execute();
					}
				}
			});
			
			// Opens product details with the whole model passed as an extra and fashion_id fixed
			// at "0".
			linProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
					intent.putExtra("model", arrList.get(id));
					intent.putExtra("fashion_id", "0");
					startActivity(intent);
				}
			});
			

			tr.addView(view);
		}
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks in the
	 * body are dropped; only the stream passed in is closed.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

	/**
	 * Replaces arrList with the rows of the local wishlist table, reading columns 0 to 6 by
	 * position as entity id, name, description, regular price, final price, saleable flag and
	 * image. Each model is marked as in the wishlist and not in the cart. An empty table leaves
	 * arrList empty, and viewStyle1 then shows the empty message. It runs on a background thread
	 * from both loading tasks.
	 */
	public void getAllProducts() {
		arrList = new ArrayList<ProductModel>();
		helper = new Helper(getActivity());
		c = helper.getWishlistProducts();
		c.moveToFirst();

		if (c.moveToFirst()) {
			do {
				ProductModel model = new ProductModel();
				model.setEntity_id(c.getString(0));
				model.setName(c.getString(1));
				model.setShortDescription(c.getString(2));
				model.setRegular_price_with_tax(c.getString(3));
				model.setFinal_price_with_tax(c.getString(4));
				model.setIs_saleable(c.getString(5));
				model.setImage(c.getString(6));
				model.setIsCart("No");
				model.setSelectedWishlist(true);
				arrList.add(model);
			} while (c.moveToNext());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mTracker.setScreenName("WishList Screen");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		prefs_user = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);
		strUserId = prefs_user.getString("id", "");
	}

	/**
	 * Builds a new untitled dialog with a transparent background on each call and stores it in
	 * progressDialog; the task that opened it dismisses it in onPostExecute. Touches outside it do
	 * not close it.
	 */
	public void showProgressDialog() {
		progressDialog = new Dialog(getActivity());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressDialog.show();
		TextView txtLoading = (TextView) progressDialog
				.findViewById(R.id.txtLoading);
		txtLoading.setTypeface(typeRegular);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Posts one cart addition or wishlist deletion to strUrl as JSON, using the values of
	 * strWsType and strProductId at the moment the task runs, and hands the parsed reply to
	 * onPostExecute.
	 */
	class AsyncTaskAddCart extends AsyncTask<Void, Void, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		protected JSONObject doInBackground(Void... params) {
			// Create a new HttpClient and Post Header
			InputStream inputStream = null;
			String result = "";
			JSONObject jObj = new JSONObject();

			try {
				// The language sent is the "locale_lang" preference, not "lang". A cart request
				// looks like {"customer_id":"42","lang":"en","product_id":"17","quantity":1}; any
				// other request sends item_id instead of product_id and quantity.
				jObj.put("customer_id", strUserId);
				jObj.put("lang", pref_locale.getString("locale_lang", "en"));
				if(strWsType.equals("cart")){

					jObj.put("product_id", strProductId);
					jObj.put("quantity", 1);

				}else{
					
					jObj.put("item_id", strProductId);
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(strUrl);
				String json = jObj.toString();

				StringEntity se = new StringEntity(json);

				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				// A network failure is only logged, leaving result as "", so the parse below
				// throws and jr stays null.
				HttpResponse httpResponse = httpclient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();

				if (inputStream != null)
					result = convertInputStreamToString(inputStream);

			} catch (Exception e) {
				Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
			}

			JSONObject jr = null;

			try {
				// For a delete, the reply's "items" array replaces both the local wishlist table
				// and arrList here, off the main thread, so onPostExecute only needs to redraw.
				jr = new JSONObject(result);
				
				if (strWsType.equals("delete")) {
					helper = new Helper(getActivity());
					helper.open();
					helper.deleteAll(globalClass.wishlistTable);
					arrList = new ArrayList<ProductModel>();
					JSONArray mJsonArray = jr.getJSONArray("items");
					for (int l = 0; l < mJsonArray.length(); l++) {
						JSONObject jObject = mJsonArray.getJSONObject(l);
						ProductModel model = new ProductModel();
						model.setEntity_id(jObject.getString("entity_id"));
						model.setName(jObject.getString("name"));
						model.setItem_Id(jObject.getString("item_id"));
						model.setShortDescription(Html.fromHtml(jObject.getString("short_description")).toString());
						// An empty price string becomes 0 before formatting, and "12.5" becomes
						// "12.500", which keeps the string comparison in viewStyle1 consistent
						// with the AsyncLoading path.
						model.setRegular_price_with_tax(String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(jObject.getString("regular_price").equals("")? "0": jObject.getString("regular_price"))));
						model.setFinal_price_with_tax(String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(jObject.getString("final_price").equals("")? "0": jObject.getString("final_price"))));
						model.setIs_saleable(jObject.getString("is_saleable"));
						model.setImage(jObject.getString("image_url"));
						helper.insertProductsToWishlist(model.getItem_Id(),
								model.getEntity_id(), model.getName(),
								model.getShortDescription(),
								model.getRegular_price_with_tax(),
								model.getFinal_price_with_tax(),
								model.getIs_saleable(), model.getImage(),
								"simple");
						arrList.add(model);
					}
					helper.close();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jr;
		}

		/**
		 * Dismisses the dialog. On status "Success" it shows the server message and, for a cart
		 * request, replaces the local cart table with the reply's items; on "error" it shows the
		 * message. Cart requests then show the continue-shopping prompt whatever the status, and
		 * the grid is redrawn. A null result throws inside the try and is only printed, so nothing
		 * after the dismiss runs.
		 */
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				if (result.has("status")	&& result.get("status").equals("Success")) {
					globalClass.showCustomToast(getActivity(), result.getString("message"));
					if (strWsType.equals("cart")) {
						helper.open();
						helper.deleteAll(globalClass.cartTable);

						JSONArray mJsonArray = result.getJSONArray("items");
						for (int l = 0; l < mJsonArray.length(); l++) {
							JSONObject jObject = mJsonArray.getJSONObject(l);
								// Quantity is parsed as an int; a non-numeric value throws
								// NumberFormatException, which the outer catch prints, and the
								// rest of the step is skipped.
								helper.insertProductsToCart(jObject.getString("item_id"),
													jObject.getString("entity_id"),
													jObject.getString("name"),
													jObject.getString("short_description"),
													jObject.getString("regular_price"),
													jObject.getString("final_price"),
													jObject.getString("is_saleable"),
													jObject.getString("image_url"),
													Integer.parseInt(jObject.getString("quantity")),
													jObject.getString("exclusive"),
													jObject.getString("fashionsta_id"), "0", "", "0","0", "");
								
							}
						helper.close();
					}
				} else if (result.has("status")
						&& result.get("status").equals("error")) {
					globalClass.showCustomToast(getActivity(), result.getString("message"));
				}
				if (strWsType.equals("cart")) {
					showShoppingAlert();
				}
				viewStyle1();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the wishlist from the server as a bare JSON array, mirrors it into the local table and
	 * returns it. If parsing fails at any point, the list is read from the local table instead.
	 */
	protected class AsyncLoading extends
			AsyncTask<Void, Void, ArrayList<ProductModel>> {

		protected void onPreExecute() {
			showProgressDialog();
		}

		protected ArrayList<ProductModel> doInBackground(Void... params) {
			try {
				String result = "";
				try {
					HttpClient httpclient = new DefaultHttpClient();
					// For user id 42 and language "en", the path after the stored domain prefix is
					// mobile/customer/wishlist/42/en.
					strUrl = prefs.getString("domain", "")	+ "mobile/customer/wishlist/"+ strUserId + "/"+ pref_locale.getString("locale_lang", "en");
					HttpGet httpGet = new HttpGet(strUrl);
					httpGet.setHeader("Content-Type", "application/json");
					httpGet.setHeader("Accept", "application/json");

					HttpResponse httpResponse = httpclient.execute(httpGet);

					HttpEntity entity = httpResponse.getEntity();

					if (entity != null) {

					    result = EntityUtils.toString(entity);

					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The response is parsed before the local wishlist table is emptied. A failed
				// fetch leaves result as "", new JSONArray("") throws, and the stored wishlist is
				// kept and shown. An empty array leaves the table empty.
				JSONArray mJsonArray = new JSONArray(result);
				helper=new Helper(getActivity());
				helper.open();
				helper.deleteAll(globalClass.wishlistTable);
				arrList = new ArrayList<ProductModel>();
				for (int l = 0; l < mJsonArray.length(); l++) {
					JSONObject jObject = mJsonArray.getJSONObject(l);
					ProductModel model = new ProductModel();
					model.setEntity_id(jObject.getString("entity_id"));
					model.setName(jObject.getString("name"));
					model.setItem_Id(jObject.getString("item_id"));
					model.setShortDescription(Html.fromHtml(jObject.getString("short_description")).toString());
					model.setRegular_price_with_tax(String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(jObject.getString("regular_price").equals("")? "0": jObject.getString("regular_price"))));
					model.setFinal_price_with_tax(String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(jObject.getString("final_price").equals("")? "0": jObject.getString("final_price"))));
					model.setIs_saleable(jObject.getString("is_saleable"));
					model.setImage(jObject.getString("image_url"));
					helper.insertProductsToWishlist(model.getItem_Id(),	model.getEntity_id(), model.getName(),model.getShortDescription(),
							model.getRegular_price_with_tax(),model.getFinal_price_with_tax(),model.getIs_saleable(), model.getImage(),"simple");
					arrList.add(model);
					
				}
				helper.close();
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error part-way through the items also lands here, after the table was
				// cleared, so the fallback reads back only the rows inserted before the error.
				getAllProducts();
			}

			return arrList;
		}

		/**
		 * Redraws the grid, refreshes the host's cart badge, attaches the scroll watcher and stops
		 * the refresh spinner after 500 ms.
		 */
		protected void onPostExecute(ArrayList<ProductModel> result) {
			progressDialog.dismiss();
			viewStyle1();
		    fragmentHandlerActivity.updateBadgeToCart();
			// The scroll listener is attached on the first touch, and attached again to a fresh
			// ViewTreeObserver when the stored one is no longer alive; returning false lets the
			// scroll view handle the touch as usual.
			refreshScrollView.setOnTouchListener(new View.OnTouchListener() {
				private ViewTreeObserver observer;

				public boolean onTouch(View v, MotionEvent event) {
					if (observer == null) {
						observer = refreshScrollView.getViewTreeObserver();
						observer.addOnScrollChangedListener(onScrollChangedListener);
					} else if (!observer.isAlive()) {
						observer.removeOnScrollChangedListener(onScrollChangedListener);
						observer = refreshScrollView.getViewTreeObserver();
						observer.addOnScrollChangedListener(onScrollChangedListener);
					}
					return false;
				}
			});

			// Clearing the spinner after a short delay lets a pull-to-refresh spinner show briefly
			// even when the load finishes at once.
			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 500);

		}

	}

	// Pull-to-refresh is only enabled near the top of the scroll view
	final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			// Example: a scroll of 40 px keeps pull-to-refresh enabled, while 150 px disables it,
			// so a downward drag in the middle of the list scrolls instead of refreshing.
			if (refreshScrollView.getScrollY() < 100) {
				swipeRefreshLayout.setEnabled(true);
			} else {
				swipeRefreshLayout.setEnabled(false);
			}
		}
	};
	
	/**
	 * Local-only load for offline or signed-out use. It reads the table in the background and then
	 * runs the same finishing steps as AsyncLoading, except that it dismisses the dialog after
	 * redrawing.
	 */
	protected class AsyncLoadingDB extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			showProgressDialog();
		}

		protected String doInBackground(Void... params) {
			getAllProducts();
			return "";
		}

		protected void onPostExecute(String result) {
			viewStyle1();
		    fragmentHandlerActivity.updateBadgeToCart();
			progressDialog.dismiss();
			refreshScrollView.setOnTouchListener(new View.OnTouchListener() {
				private ViewTreeObserver observer;

				public boolean onTouch(View v, MotionEvent event) {
					if (observer == null) {
						observer = refreshScrollView.getViewTreeObserver();
						observer.addOnScrollChangedListener(onScrollChangedListener);
					} else if (!observer.isAlive()) {
						observer.removeOnScrollChangedListener(onScrollChangedListener);
						observer = refreshScrollView.getViewTreeObserver();
						observer.addOnScrollChangedListener(onScrollChangedListener);
					}
					return false;
				}
			});

			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 500);

		}

	}
	
	@Override
	public void onRefresh() {
		if (cd.isConnectingToInternet() && !strUserId.equals("")) {
			new AsyncLoading().execute();
		} else {
			new AsyncLoadingDB().execute();
		}
	}
	
	/**
	 * Prompt shown after an add to cart that cannot be dismissed by tapping outside or pressing
	 * back. The positive button opens FragmentsHandlerActivity with type "cart" and the my-cart
	 * title. The negative button, labelled with the yes string, only closes the prompt and leaves
	 * the user on the wishlist.
	 */
	protected void showShoppingAlert() {
		alertDialogBuilder = new AlertDialog.Builder(mActivity);

		// set dialog message
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.continue_shopping))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.btn_checkout),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								Intent intent = new Intent(mActivity, FragmentsHandlerActivity.class);
								intent.putExtra("head",getResources().getString(R.string.my_cart));
								intent.putExtra("type", "cart");
								startActivity(intent);

							}
						})
				.setNegativeButton(getResources().getString(R.string.yes),	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int id) {
								dialog.dismiss();

							}

						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
