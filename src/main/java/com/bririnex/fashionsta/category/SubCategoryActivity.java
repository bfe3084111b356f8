/*
 * Shows one category's subcategories as swipeable tabs, with an optional banner above them and a
 * cart badge in the toolbar. onCreate calls init, which reads the Children_data passed in the
 * "model" intent extra, sizes and loads the banner, and hands the model's children to
 * MyPagerAdapter. The adapter builds each page as a ListFragment from that child's own children,
 * numeric id and name. onResume refreshes badgeCount and invalidates the options menu, so
 * onCreateOptionsMenu rebuilds the menu and pushes the count into the badge view; the cart icon
 * opens FragmentsHandlerActivity with type "cart".
 */
package com.bririnex.fashionsta.category;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.FragmentsHandlerActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.Children_data;

import java.util.ArrayList;

public class SubCategoryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TabLayout tabs;

    private ViewPager pager;
    private MyPagerAdapter adapter;
    private Children_data model;
    private Global globalClass;
    private ProgressBar progressBar;
    private ConnectionDetector cd;
    private Typeface typeSemibold, typeRegular;

    private RelativeLayout relBanner;

    private TextView txtNotification;
    /**
     * Last cart count fetched by updateBadgeToCart; onCreateOptionsMenu reads it each time the
     * menu is rebuilt.
     */
    public int badgeCount = 0;

    static {
        // Runs once at class load, so vector drawables from resources work before any instance
        // inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    float myTabLayoutSize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);

        init();
    }

    private void init() {

        // Kept as a double so screenWidth / 320 keeps its fraction: for 1080 px it is 3.375, where
        // integer division would give 3.
        double screenWidth = getResources().getDisplayMetrics().widthPixels;

        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        cd = new ConnectionDetector(this);
        getSharedPreferences("domain", MODE_PRIVATE);
        getSharedPreferences("login_detail", MODE_PRIVATE);
        SharedPreferences prefLocale = getSharedPreferences("locale", MODE_PRIVATE);

        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontDefaultEn);
        // Font files are picked by the "lang" value in the "locale" preferences, falling back to
        // "en" when none is stored.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(prefLocale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(prefLocale.getString("lang", "en")));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView txtHead = (TextView) toolbar.findViewById(R.id.txtHead);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The stock back arrow is tinted black with SRC_ATOP and installed as the up indicator,
        // replacing the default one.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        txtHead.setVisibility(View.VISIBLE);
        txtHead.setTypeface(typeSemibold);

        tabs = (TabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        ImageView imgBanner = (ImageView) findViewById(R.id.imgBanner);
        relBanner = (RelativeLayout) findViewById(R.id.relBanner);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // The "model" extra is required: without it, model is null and getName on the next line
        // throws.
        model = (Children_data) getIntent().getSerializableExtra("model");
        txtHead.setText(model.getName());

        // The banner is shown only for a non-null, non-empty URL; otherwise its container is
        // hidden and the tabs sit at the top.
        if (model.getBannerUl() != null && !model.getBannerUl().equals("")) {
            // The banner keeps its 320:150 ratio; a 1080 px width gives 1080/320 × 150 = 506 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) (screenWidth / 320 * 150));
            imgBanner.setLayoutParams(params);
            // The same params object goes to the image and its container, so both share the
            // computed size.
            relBanner.setLayoutParams(params);
            Glide.with(this).load(model.getBannerUl()).override((int) screenWidth, (int) (screenWidth / 320 * 150)).crossFade().into(imgBanner);
            relBanner.setVisibility(View.VISIBLE);
            // The progress bar is hidden as soon as the load is requested, not when Glide
            // finishes.
            progressBar.setVisibility(View.GONE);
        } else {
            relBanner.setVisibility(View.GONE);
        }

        // getCount calls size() on this list, so a category with null children would fail here
        // once the pager asks for its count.
        adapter = new MyPagerAdapter(getSupportFragmentManager(), model.getChildren_data());
        pager.setAdapter(adapter);

        tabs.setupWithViewPager(pager);

        // Must come after setupWithViewPager, because the tab views it restyles are created by
        // that call.
        changeTabsFont();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Walks the TabLayout's first child, the strip holding one view per tab, and restyles every
     * TextView inside each tab: all caps, semibold, one line, ending in an ellipsis when too long.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setAllCaps(true);
                    ((TextView) tabViewChild).setTypeface(typeSemibold);
                    ((TextView) tabViewChild).setMaxLines(1);
                    ((TextView) tabViewChild).setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBadgeToCart();
    }

    /**
     * Any exception is printed and leaves badgeCount unchanged; invalidateOptionsMenu then makes
     * onCreateOptionsMenu redraw the badge.
     */
    public void updateBadgeToCart() {
        try {
            badgeCount = globalClass.updateBadgeToCart1(SubCategoryActivity.this, globalClass.cartTable);
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Cleared first so that repeated invalidations do not stack duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem item = menu.findItem(R.id.menu_cart);
        View count = item.getActionView();
        // txtNotification is only set here, so updateNotificationCount does nothing before the
        // menu is first created.
        txtNotification = (TextView) count.findViewById(R.id.txtNotification);
        updateNotificationCount(badgeCount);

        menu.findItem(R.id.menu_cart).setVisible(true);
        menu.findItem(R.id.menu_overflow).setVisible(false);

        // Taps on the custom action view land here, so this repeats the menu_cart branch of
        // onOptionsItemSelected.
        count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubCategoryActivity.this, FragmentsHandlerActivity.class);
                intent.putExtra("head", getResources().getString(R.string.my_cart));
                intent.putExtra("type", "cart");
                startActivity(intent);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow in the toolbar closes this screen, the same as back.
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_cart: {
                Intent intent = new Intent(this, FragmentsHandlerActivity.class);
                intent.putExtra("head", getResources().getString(R.string.my_cart));
                intent.putExtra("type", "cart");

                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateNotificationCount(final int new_Count) {

        if (txtNotification == null) return;

        // Update the UI on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zero hides the badge with INVISIBLE, so it keeps its space; any other value is
                // shown as text, e.g. 3 shows "3".
                if (new_Count == 0) {
                    txtNotification.setVisibility(View.INVISIBLE);
                } else {
                    txtNotification.setVisibility(View.VISIBLE);
                    txtNotification.setText(Integer.toString(new_Count));
                }
            }
        });
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Children_data> arrListChildren = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Children_data> arrListChildren) {
            super(fm);
            this.arrListChildren = arrListChildren;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A child without a name gets an empty tab title rather than null.
            return (arrListChildren.get(position).getName() != null) ? arrListChildren.get(position).getName() : "";
        }

        @Override
        public int getCount() {
            return arrListChildren.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page fragment reapplies the tab styling.
            changeTabsFont();
            // The child's id is parsed as an int, so a non-numeric id throws NumberFormatException
            // here.
            return ListFragment.newInstance(arrListChildren.get(position).getChildren_data(), Integer.parseInt(arrListChildren.get(position).getId()), arrListChildren.get(position).getName());
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager every existing fragment is stale, so
            // notifyDataSetChanged rebuilds all pages instead of keeping them.
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
}
