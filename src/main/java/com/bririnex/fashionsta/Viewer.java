/*
 * Shows a swipeable, zoomable gallery of images whose URLs arrive in the "arraylist" intent extra.
 * It opens at the zero-based index passed as a string in the "post" extra. onCreate applies the
 * saved language, sets up a toolbar with a black back arrow and calls setPager, which installs
 * ImagePagerAdapter and DetailOnPageChangeListener and writes the "n of total" title. The adapter
 * loads each page's image with Glide into a TouchImageView, and the listener rewrites the title
 * whenever the selected page changes.
 */
package com.bririnex.fashionsta;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class Viewer extends AppCompatActivity {
    private ArrayList<String> arry;
    private ViewPager pager;
    private Global globalClass;
    /**
     * size is the image count as text, set in setPager before any page is selected, since both
     * title updates append it.
     */
    private String size,post;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private TextView txtHead;
    private Locale locale;
    private Toolbar mToolbar;
    private DetailOnPageChangeListener listener;
    private SharedPreferences pref_locale;
    private String strLocale;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(Viewer.this);
        globalClass.callExceptionHandler(Viewer.this);
        setContentView(R.layout.view_main);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        txtHead.setVisibility(View.VISIBLE);
        arry = new ArrayList<>();
        // The extra must be a serialized ArrayList of URL strings; it replaces the empty list
        // created on the line above.
        arry = (ArrayList<String>) getIntent().getSerializableExtra("arraylist");
        post = getIntent().getStringExtra("post");
        try {
            // A null list or a non-numeric "post" throws inside setPager, and the exception is
            // only printed. A null list leaves the pager without an adapter, while a bad index
            // leaves the title unset.
            setPager();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPager() {
        size = String.valueOf(arry.size());
        pager = (ViewPager) findViewById(R.id.pager);

        pager.setAdapter(new ImagePagerAdapter(arry));
        listener = new DetailOnPageChangeListener();
        pager.setOnPageChangeListener(listener);
        // post is zero-based but shown one-based: "2" with 5 images opens the third image and
        // titles it "3 of 5", with "of" taken from the localized string.
        pager.setCurrentItem(Integer.parseInt(post));
        txtHead.setText(Integer.parseInt(post) + 1 + " " + getResources().getString(R.string.of) + " " + size);

    }

    /**
     * Builds one page per URL when the pager asks for it. Each page is a new singleimage_viewer
     * layout with its header bar and spinner hidden. The layout view itself serves as the page
     * key, which is why isViewFromObject compares by equality and destroyItem removes that same
     * view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;
        private String imString;
        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Inflated without a parent; addView below attaches it to the pager.
            View imageLayout = inflater.inflate(R.layout.singleimage_viewer, null);
            TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.snoop);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            RelativeLayout rl = (RelativeLayout) imageLayout.findViewById(R.id.relHead);
            rl.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            // Pinch zoom is capped at four times the fitted size.
            imageView.setMaxZoom(4F);
            // Reads the URL from the activity's arry, which is the same list given to the
            // constructor; Glide fades the image in once it loads.
            Glide.with(Viewer.this)
                    .load(arry.get(position).toString())
                    .crossFade()
                    .into(imageView);
            ((ViewPager) view).addView(imageLayout);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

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
     * Stores the selected index and refreshes the title; position 0 shows "1 of" the total.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int currentPage;

        @Override
        public void onPageSelected(int position) {
            Log.e("Position", "page selected " + position);
            currentPage = position;
            txtHead.setText(currentPage + 1 + " " + getResources().getString(R.string.of) + " " + size);
        }

        public int getCurrentPage() {
            return currentPage;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply finishes the viewer, the same as the back key.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
