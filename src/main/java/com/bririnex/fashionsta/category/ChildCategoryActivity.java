/*
 * Shows one child category passed in as the serialized "model" extra: the toolbar shows its name,
 * an optional banner is loaded at full screen width, and its own children are listed vertically.
 * onCreate inflates the layout and then calls init, which builds everything in one pass. Tapping a
 * listed child opens ProductListingActivity filtered by that child's category id. The adapter is
 * an inner class so that it can reuse the activity's semibold typeface.
 */
package com.bririnex.fashionsta.category;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.ProductListingActivity;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.Children_data;

import java.util.ArrayList;

public class ChildCategoryActivity extends AppCompatActivity
{
    private ConnectionDetector cd;
    private Global globalClass;
    private Typeface typeSemibold, typeRegular;
    private Children_data model;
    private RecyclerView rcyCategory;
    private RelativeLayout relBanner;
    private ImageView imgBanner;
    /**
     * Screen width in pixels, read once in init, used for both banner width and the height derived
     * from it.
     */
    private double sceenwidth;
    private ProgressBar progressBar;

    /**
     * Runs once when the class loads, before any instance inflates a layout, so AppCompat can
     * resolve vector drawables from resources.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        // init looks views up with findViewById, so it must run after setContentView.
        init();
    }

    private void init() {
        globalClass = new Global(this);
        globalClass.callExceptionHandler(ChildCategoryActivity.this);
        cd = new ConnectionDetector(ChildCategoryActivity.this);
        SharedPreferences pref = getSharedPreferences("domain", MODE_PRIVATE);
        SharedPreferences prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        // The stored language, "en" when unset, selects which font asset files the Global helper
        // returns.
        SharedPreferences pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontDefaultEn);
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView txtHead = (TextView) toolbar.findViewById(R.id.txtHead);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The stock AppCompat back arrow is tinted black with SRC_ATOP, which keeps the arrow's
        // shape and replaces its colour.
        android.graphics.drawable.Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setTypeface(typeSemibold);
        imgBanner = (ImageView) findViewById(R.id.imgBanner);
        rcyCategory = (RecyclerView) findViewById(R.id.rcyCategory);
        relBanner = (RelativeLayout) findViewById(R.id.relBanner);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        sceenwidth = getResources().getDisplayMetrics().widthPixels;
        // The "model" extra is a precondition: getName is called on it at once, so starting this
        // activity without it throws a NullPointerException.
        model=(Children_data)getIntent().getSerializableExtra("model");
        txtHead.setText(model.getName());

        // A null or empty banner URL hides the whole banner container, so the list starts directly
        // under the toolbar.
        if (model.getBannerUl() != null && !model.getBannerUl().equals(""))
        {
            // The banner keeps its 320:150 ratio; a width of 1080 gives 1080/320 x 150 = 506 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) sceenwidth, (int) (sceenwidth / 320 * 150));
            imgBanner.setLayoutParams(layoutParams);
            // override asks Glide to decode at the same pixel size as the view; crossFade fades
            // the image in once it arrives.
            Glide.with(this)
                    .load(model.getBannerUl()).override((int) sceenwidth, (int) (sceenwidth / 320 * 150))
                    .crossFade()
                    .into(imgBanner);
            relBanner.setVisibility(View.VISIBLE);
            // The container gets the same size as the image, so it never shows a gap around the
            // banner.
            relBanner.setLayoutParams(layoutParams);
            // The progress bar is hidden as soon as the load starts, not when the image finishes.
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            relBanner.setVisibility(View.GONE);
        }
        rcyCategory.setLayoutManager(new LinearLayoutManager(ChildCategoryActivity.this, LinearLayoutManager.VERTICAL, false));
        // The adapter holds the model's children list directly; getItemCount calls size on it, so
        // that list must not be null.
        rcyCategory.setAdapter(new MainCatAdapter(ChildCategoryActivity.this, model.getChildren_data()));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow closes this activity and returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public class MainCatAdapter extends RecyclerView.Adapter<MainCatAdapter.Holder>
    {
        final Activity mContext;
        final LayoutInflater layoutInflater;
        final ArrayList<Children_data> list;
        int post;

        public MainCatAdapter(Activity context, ArrayList<Children_data> list)
        {
            this.mContext = context;
            this.layoutInflater = LayoutInflater.from(mContext);
            this.list = list;
        }

        @Override
        public MainCatAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Holder holder = null;
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View convertView = layoutInflater.inflate(R.layout.item_categories, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            convertView.setTag(R.id.lnrCategory, holder.lnrCategory);
            convertView.setTag(R.id.txtCatName, holder.txtCatName);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MainCatAdapter.Holder holder, int position)
        {
            post = position;
            // Rows are rebound on scroll, so the click listener below captures the item for this
            // position on each bind.
            final Children_data bm = list.get(position);
            holder.lnrCategory.setTag(position);
            holder.txtCatName.setTag(position);
            holder.txtCatName.setText(bm.getName());
            holder.txtCatName.setTypeface(typeSemibold);
            holder.lnrCategory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only "head", "Id" and "productCount" carry data from the tapped child; the
                    // other extras are sent as empty strings, and "urltype" set to "category_id"
                    // pairs with the child's id.
                    Intent intent = new Intent(mContext, ProductListingActivity.class);
                    intent.putExtra("head", bm.getName());
                    intent.putExtra("type", "product");
                    intent.putExtra("urltype", "category_id");
                    intent.putExtra("key", "");
                    intent.putExtra("key_value", "");
                    intent.putExtra("keyword", "");
                    intent.putExtra("image", "");
                    intent.putExtra("insta_name", "");
                    intent.putExtra("Id", bm.getId());
                    intent.putExtra("productCount", bm.getProduct_count());
                    intent.putExtra("youtube_id", "");
                    intent.putExtra("banner", "");
                    intent.putExtra("filter_key", "");
                    intent.putExtra("filter_value", "");
                    intent.putExtra("category", "");
                    mContext.startActivity(intent);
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

            public Holder(View view)
            {
                super(view);
                // Views are looked up once per holder and reused across every later bind.
                txtCatName = (TextView) view.findViewById(R.id.txtCatName);
                lnrCategory = (LinearLayout) view.findViewById(R.id.lnrCategory);
            }
        }
    }
}
