/*
 * Shows a swipeable set of ad banners passed in the launching intent and keeps a per-country
 * read/unread record of ad image URLs in the "locale" preferences. onCreate loads the
 * comma-separated URL and status strings for the stored country, marks the first banner read, and
 * saves the lists back with a count of unread entries. It then wires the pager through setBanner,
 * after which DetailOnPageChangeListener repeats the mark, count and save step on each page
 * selection, sharing the same two parallel lists. ImagePagerAdapter loads each banner image and
 * turns a tap on it into a launch of a product list, TV list, web page or product detail screen; a
 * tap on the page around the image, or on imgClose, finishes the activity.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bririnex.fashionsta.model.BannersModel;
import com.bririnex.fashionsta.model.ProductModel;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Runs as an Activity and expects the intent extra "arraylist" to hold a non-empty ArrayList of
 * BannersModel, because onCreate reads element 0 before any page is shown.
 */
public class AdsOnDemandFragment extends Activity {
	private CirclePageIndicator mIndicator;
	private ViewPager pagerBanner;
	/**
	 * Page positions in the pager and in the click handlers index straight into this list.
	 */
	private ArrayList<BannersModel> arrListBanner;
	private DetailOnPageChangeListener listener;
	private ImageView imgClose;
	private Intent intent;
	private ImageLoader imageLoader;
	/**
	 * Raw comma-separated strings from preferences; both stay "" when the stored country matches
	 * none of the three codes.
	 */
	private String imageUrls = "", status = "";
	private SharedPreferences pref_locale;
	/**
	 * Parallel lists: entry j of arrLstStatus is the "true"/"false" read flag for the URL at entry
	 * j of arrLstImageUrls.
	 */
	private ArrayList<String> arrLstImageUrls, arrLstStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adsondemand);

		imgClose = (ImageView) findViewById(R.id.imgClose);
		pagerBanner = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		arrListBanner = (ArrayList<BannersModel>) getIntent()
				.getSerializableExtra("arraylist");

		// The "country" lookup defaults to the code_kwt string, so with no stored country the kwt
		// keys are read and written.
		pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
		arrLstImageUrls = new ArrayList<String>();
		arrLstStatus = new ArrayList<String>();

		if (pref_locale.getString(
				"country",
				getResources().getString(R.string.code_kwt)).equals(
				getResources().getString(R.string.code_kwt))) {
			imageUrls = pref_locale.getString("ads_kwt_urls",
					"");
			status = pref_locale.getString("ads_kwt_status",
					"");

		} else if (pref_locale.getString(
				"country",
				getResources().getString(R.string.code_kwt)).equals(
				getResources().getString(R.string.code_qa))) {
			imageUrls = pref_locale.getString("ads_qa_urls",
					"");
			status = pref_locale.getString("ads_qa_status",
					"");
		} else if (pref_locale.getString(
				"country",
				getResources().getString(R.string.code_kwt)).equals(
				getResources().getString(R.string.code_uae))) {
			imageUrls = pref_locale.getString("ads_uae_urls",
					"");
			status = pref_locale.getString("ads_uae_status",
					"");
		}

		// String.split drops trailing empty entries, so the trailing comma written by the save
		// loop adds no element; an empty string still yields one blank entry, which never counts
		// as unread. The loop indexes statusarr by the URL index, so the status string needs at
		// least as many entries as the URL string.
		String[] separated = imageUrls.split(",");
		String[] statusarr = status.split(",");
		for (int j = 0; j < separated.length; j++) {
			arrLstImageUrls.add(separated[j]);
			arrLstStatus.add(statusarr[j]);
		}

		// =============update status and count and url in shared prefs=============
		for (int j = 0; j < arrLstImageUrls.size(); j++) {
			// Only the first URL equal to banner 0's image is marked read; the break leaves any
			// later duplicates unchanged.
			if (arrListBanner.get(0).getImageIphone5()
					.equals(arrLstImageUrls.get(j))) {
				arrLstStatus.set(j, "true");
				break;
			}
		}

		int counted = getBadgeCount(arrLstStatus);

		String statusisread = "", imageurlis = "";
		// Prepending reverses both lists in the saved strings while keeping them paired: URLs
		// [a,b] with statuses [true,false] are saved as "b,a," and "false,true,".
		for (int i = 0; i < arrLstImageUrls.size(); i++) {
			imageurlis = arrLstImageUrls.get(i) + "," + imageurlis;
			statusisread = arrLstStatus.get(i) + "," + statusisread;
		}

		// The write picks its keys by the same country test as the read above, and commit() stores
		// the values before the pager is set up.
		SharedPreferences.Editor editor_locale = getSharedPreferences("locale", MODE_PRIVATE).edit();
		if (pref_locale.getString(
				"country",
				getResources().getString(R.string.code_kwt)).equals(
				getResources().getString(R.string.code_kwt))) {
			editor_locale.putInt("ads_kwt_count", counted);
			editor_locale.putString("ads_kwt_urls", imageurlis);
			editor_locale.putString("ads_kwt_status", statusisread);
			editor_locale.commit();

		} else if (pref_locale.getString(
				"country",
				getResources().getString(R.string.code_kwt)).equals(
				getResources().getString(R.string.code_qa))) {
			editor_locale.putInt("ads_qa_count", counted);
			editor_locale.putString("ads_qa_urls", imageurlis);
			editor_locale.putString("ads_qa_status", statusisread);
			editor_locale.commit();
		} else if (pref_locale.getString(
				"country",
				getResources().getString(R.string.code_kwt)).equals(
				getResources().getString(R.string.code_uae))) {
			editor_locale.putInt("ads_uae_count", counted);
			editor_locale.putString("ads_uae_urls", imageurlis);
			editor_locale.putString("ads_uae_status", statusisread);
			editor_locale.commit();
		}

		// Called only after the lists are filled, since the page listener reads and updates them.
		setBanner();

		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Binds the banner adapter, the page-change listener and the circle indicator to the pager,
	 * starting on page 0.
	 */
	public void setBanner() {

		pagerBanner.setAdapter(new ImagePagerAdapter(arrListBanner));

		listener = new DetailOnPageChangeListener();

		pagerBanner.setOnPageChangeListener(listener);

		pagerBanner.setCurrentItem(0);

		mIndicator.setViewPager(pagerBanner);
		// Binding the indicator makes it the pager's own page-change listener, so the listener is
		// also handed to the indicator, which passes page events on to it.
		mIndicator.setOnPageChangeListener(listener);
		final float density = getResources().getDisplayMetrics().density;
		// A 5 dp radius converted to pixels: with a density of 2.0 the circles get a radius of 10
		// px.
		mIndicator.setRadius(5 * density);
	}

	/**
	 * Marks each newly selected banner as read and saves the updated list and unread count, the
	 * same way onCreate does for banner 0.
	 */
	public class DetailOnPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			Log.e("Position", "page selected " + position);

			currentPage = position;

			// The banner's image URL is the key into the saved list; a banner whose URL is not in
			// the list changes nothing, though the lists are still saved again.
			for (int j = 0; j < arrLstImageUrls.size(); j++) {
				if (arrListBanner.get(position).getImageIphone5()
						.equals(arrLstImageUrls.get(j))) {
					arrLstStatus.set(j, "true");
					break;
				}
			}

			int counted = getBadgeCount(arrLstStatus);

			// Saving again reverses the stored order once more; the URL/status pairs stay aligned.
			String statusisread = "", imageurlis = "";
			for (int i = 0; i < arrLstImageUrls.size(); i++) {
				imageurlis = arrLstImageUrls.get(i) + "," + imageurlis;
				statusisread = arrLstStatus.get(i) + "," + statusisread;
			}

			SharedPreferences.Editor editor_locale = getSharedPreferences("locale", MODE_PRIVATE).edit();
			if (pref_locale.getString(
					"country",
					getResources().getString(R.string.code_kwt)).equals(
					getResources().getString(R.string.code_kwt))) {
				editor_locale.putInt("ads_kwt_count", counted);
				editor_locale.putString("ads_kwt_urls", imageurlis);
				editor_locale.putString("ads_kwt_status", statusisread);
				editor_locale.commit();

			} else if (pref_locale.getString(
					"country",
					getResources().getString(R.string.code_kwt)).equals(
					getResources().getString(R.string.code_qa))) {
				editor_locale.putInt("ads_qa_count", counted);
				editor_locale.putString("ads_qa_urls", imageurlis);
				editor_locale.putString("ads_qa_status", statusisread);
				editor_locale.commit();
			} else if (pref_locale.getString(
					"country",
					getResources().getString(R.string.code_kwt)).equals(
					getResources().getString(R.string.code_uae))) {
				editor_locale.putInt("ads_uae_count", counted);
				editor_locale.putString("ads_uae_urls", imageurlis);
				editor_locale.putString("ads_uae_status", statusisread);
				editor_locale.commit();
			}
		}

		/**
		 * Returns the last selected position, or 0 if no page has been selected yet.
		 */
		public int getCurrentPage() {
			return currentPage;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds one page per banner; pages are created and removed by the pager as the user swipes.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<BannersModel> images;
		private LayoutInflater inflater;

		private DisplayImageOptions options;

		ImagePagerAdapter(ArrayList<BannersModel> images) {
			this.images = images;
			inflater = getLayoutInflater();

		}

		/**
		 * Removes the view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Page count follows the list size, so an empty list shows no pages.
			return images.size();
		}

		/**
		 * Inflates the page, starts the image load and sets the tap handlers; the returned layout
		 * is also the key used by isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View view, final int position) {
			View imageLayout = inflater.inflate(R.layout.view_img, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imgImage);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			ImageLoader loader = ImageLoader.getInstance();

			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			// Disc cache limit is 100 * 1024 * 1024 = 104,857,600 bytes; the default fade-in lasts
			// 300 ms.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					AdsOnDemandFragment.this)
					.defaultDisplayImageOptions(defaultOptions)
					.memoryCache(new WeakMemoryCache())
					.discCacheSize(100 * 1024 * 1024).build();

			loader.init(config);

			// resetViewBeforeLoading clears the ImageView before the new image arrives.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(true)
					.build();

			// Uses the same getImageIphone5 URL that serves as the key in the read/unread lists.
			loader.displayImage(arrListBanner.get(position).getImageIphone5(),
					imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View loadedView) {
				}

				// The spinner is hidden whether the load fails or completes, so it never stays on
				// screen after a finished load.
				@Override
				public void onLoadingFailed(String imageUri, View loadedView,
						FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View loadedView,
						Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					// A failure to load or start the fade_in animation is only printed; the image
					// stays shown.
					try {
						Animation animation_fade_in = AnimationUtils
								.loadAnimation(AdsOnDemandFragment.this,
										R.anim.fade_in);
						imageView.setAnimation(animation_fade_in);
						animation_fade_in.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View loadedView) {
				}
			});

			// A tap on the page outside the image closes the screen.
			imageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// The action depends on the banner key; a key other than the four handled ones
					// does nothing on tap.
					if (arrListBanner.get(position).getKey()
							.equals("category")) {
						intent = new Intent(AdsOnDemandFragment.this,
								FragmentsHandlerActivity.class);
						intent.putExtra(
								"head",
								getResources().getString(
										R.string.products));
						intent.putExtra("type", "product");
						// An empty filter key means a plain category listing; otherwise the
						// request is sent as a banner filter.
						intent.putExtra("urltype",
								(arrListBanner.get(position).getFilterKey()
										.equals("")) ? "category_id"
										: "banner");
						intent.putExtra("keyword", "");
						intent.putExtra("image", "");
						// With id "12", filter key "brand" and filter id "7" the Id is
						// "12/brand/7"; with an empty filter key it is just "12".
						intent.putExtra(
								"Id",
								(arrListBanner.get(position).getFilterKey()
										.equals("")) ? arrListBanner
										.get(position).getId()
										: arrListBanner.get(position).getId()
										+ "/"
										+ arrListBanner.get(position)
												.getFilterKey()
										+ "/"
										+ arrListBanner.get(position)
												.getFilterId());

						startActivity(intent);

					} else if (arrListBanner.get(position).getKey()
							.equals("boutiqaattv")) {
						// Opens the TV product list for the banner's id
						Intent intent = new Intent(AdsOnDemandFragment.this,
								FragmentsHandlerActivity.class);
						intent.putExtra(
								"head",
								getResources().getString(
										R.string.products));
						intent.putExtra("type", "product");
						// Same Id rule as the category case, with urltype "tv" and the banner
						// title passed as "name".
						intent.putExtra("urltype", "tv");
						intent.putExtra("keyword", "");
						intent.putExtra("image", "");
						intent.putExtra(
								"Id",
								(arrListBanner.get(position).getFilterKey()
										.equals("")) ? arrListBanner
										.get(position).getId()
										: arrListBanner.get(position).getId()
										+ "/"
										+ arrListBanner.get(position)
												.getFilterKey()
										+ "/"
										+ arrListBanner.get(position)
												.getFilterId());
						intent.putExtra("name", arrListBanner.get(position).getTitle());

						startActivity(intent);

					} else if (arrListBanner.get(position).getKey()
							.equals("external_url")) {
						Intent intent = new Intent(AdsOnDemandFragment.this,
								WebPageActivity.class);
						intent.putExtra("head", arrListBanner.get(position)
								.getTitle());
						// The link follows the same id/filterKey/filterId rule as the category Id.
						intent.putExtra(
								"link",
								(arrListBanner.get(position).getFilterKey()
										.equals("")) ? arrListBanner
										.get(position).getId()
										: arrListBanner.get(position).getId()
										+ "/"
										+ arrListBanner.get(position)
												.getFilterKey()
										+ "/"
										+ arrListBanner.get(position)
												.getFilterId());
						startActivity(intent);

					} else if (arrListBanner.get(position).getKey()
							.equals("product")) {

						// Only the entity id is set on the model passed to the detail screen.
						ProductModel model = new ProductModel();

						model.setEntity_id(arrListBanner.get(position).getId());
						intent = new Intent(AdsOnDemandFragment.this,
								ProductDetailsActivity.class);
						intent.putExtra("fashion_id", "0");
						intent.putExtra("model", model);
						startActivity(intent);
					}
					
				}
			});

			((ViewPager) view).addView(imageLayout);

			return imageLayout;
		}

		/**
		 * Works because instantiateItem returns the page view itself as the key object.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so the adapter keeps no state of its own across restores.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * Counts only entries exactly equal to "false"; "true", blanks or any other text are not
	 * counted, so ["true","false",""] gives 1.
	 */
	public int getBadgeCount(ArrayList<String> arrLstStatus) {
		int count = 0;
		for (int i = 0; i < arrLstStatus.size(); i++) {
			if (arrLstStatus.get(i).equals("false")) {
				count++;
			}
		}
		return count;
	}
}
