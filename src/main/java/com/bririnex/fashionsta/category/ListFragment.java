/*
 * Shows a category tab's child categories, taken from the arguments newInstance stores. It falls
 * back to opening a product listing when there are none. onCreate reads those arguments and the
 * saved user id and language, applies the language to the activity's resources, loads fonts, and
 * starts Google Analytics and Mixpanel tracking. onCreateView then lists the children, or
 * immediately starts ProductListingActivity for the tab's own category id if the list is null or
 * empty. Tapping a listed child opens the listing for that child. onResume reports a screen view
 * each time, and onDestroy flushes queued Mixpanel events.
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
import android.widget.TableRow;
import android.widget.TextView;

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

public class ListFragment extends Fragment {
    /**
     * Used both as the Google Analytics screen name and as the first Mixpanel event name.
     */
    private static final String SCREEN_NAME = "Category Screen";
    private Global globalClass;
    private Dialog progressDialog;
    private File cacheDir;
    private String strName, strUserId = "";
    private TableRow tr;
    private Typeface typeSemibold, typeRegular, typeBold;
    private RecyclerView rcyCategory;
    private Activity mActivity;
    private ArrayList<BaseModel> catList;
    private ConnectionDetector cd;
    private SharedPreferences pref, pref_locale,prefs_user;
    private double sceenwidth;
    private Locale locale;
    private String strLocale;
    private ArrayList<Children_data> arrListCat;
    private Children_data childrenModel,childrenModelSub,childrenModelSubSub;
    private ProductModel productitem;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isSwipeToRefresh = false;
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setHasOptionsMenu(true);
        globalClass = new Global(mActivity);

        // getArguments is only set by newInstance; a fragment built any other way has null
        // arguments and fails here.
        strName=getArguments().getString("name");
        arrListCat = (ArrayList<Children_data>) getArguments().getSerializable("arrList");

        prefs_user = mActivity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // An empty id means no saved login; setUpMixPanel relies on that to decide whether to
        // identify the user.
        strUserId = prefs_user.getString("id", "");

        pref_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");

        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // makes later resource lookups on the activity's base context use the stored language; for
        // example "ar" gives new Locale("ar").
        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());


        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

        // The cast requires the application class to be GoogleAnalyticsApp, otherwise a
        // ClassCastException is thrown.
        mTracker = ((GoogleAnalyticsApp) mActivity.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Must follow the read of strUserId above, since setUpMixPanel identifies the user with
        // it.
        setUpMixPanel(SCREEN_NAME);

        sceenwidth = mActivity.getResources().getDisplayMetrics().widthPixels;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView. findViewById(R.id.swipe_refresh_layout);
        rcyCategory = (RecyclerView) rootView.findViewById(R.id.rcyCategory);

        pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
        typeSemibold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
        // The bold typeface is created only here, while the view is built.
        typeBold = Typeface.createFromAsset(getActivity().getAssets(), globalClass.fontBold(pref_locale.getString("lang", "en")));
        cd= new ConnectionDetector(mActivity);

        // A null list and an empty list both take the fallback branch.
        if (arrListCat!=null && arrListCat.size()>0) {

            rcyCategory.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

            SubCatAdapter adapter = new SubCatAdapter(mActivity, arrListCat);
            rcyCategory.setAdapter(adapter);

        }
        else
        {
            // No children to show, so the product listing for this tab's category is opened at
            // once; the fragment still returns its layout with an empty list behind that screen.
            Intent intentProduct = new Intent(mActivity, ProductListingActivity.class);
            intentProduct.putExtra("head", strName);
            intentProduct.putExtra("type", "product");
            intentProduct.putExtra("urltype", "category_id");
            intentProduct.putExtra("key", "");
            intentProduct.putExtra("key_value", "");
            intentProduct.putExtra("keyword", "");
            intentProduct.putExtra("image", "");
            intentProduct.putExtra("insta_name", "");
            // getInt returns 0 when "cat_id" is absent; the int is sent as a String, and
            // "productCount" is empty because no count is known here.
            intentProduct.putExtra("Id", String.valueOf(getArguments().getInt("cat_id")));
            intentProduct.putExtra("productCount", "");
            intentProduct.putExtra("youtube_id", "");
            intentProduct.putExtra("banner", "");
            intentProduct.putExtra("filter_key", "");
            intentProduct.putExtra("filter_value", "");
            intentProduct.putExtra("category", "");
            startActivity(intentProduct);
        }
        return rootView;
    }

    /**
     * "categoryId" is stored under "cat_id" (SubCategoryActivity passes the tab's category id there,
     * which an empty tab lists).
     */
    public static ListFragment newInstance(ArrayList<Children_data> catlist, int categoryId, String SubChild) {
        // Values go into the arguments Bundle, which the framework keeps when it recreates the
        // fragment, unlike constructor fields.
        ListFragment f = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable("arrList",  catlist);
        args.putInt("cat_id", categoryId);
        args.putString("name", SubChild);
        f.setArguments(args);
        return f;
    }

    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment becomes visible again, so a screen hit is sent per
        // resume, not once per creation.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Same row behaviour as the child-category screen's adapter, but the text size and colour are
     * also set on every bind.
     */
    public class SubCatAdapter extends RecyclerView.Adapter<SubCatAdapter.Holder>
    {
        final Activity mContext;
        final LayoutInflater layoutInflater;
        final ArrayList<Children_data> list;
        int post;

        public SubCatAdapter(Activity context, ArrayList<Children_data> list)
        {
            this.mContext = context;
            this.layoutInflater = LayoutInflater.from(mContext);
            this.list = list;
        }

        @Override
        public SubCatAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Holder holder = null;
            View convertView = layoutInflater.inflate(R.layout.item_categories, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            convertView.setTag(R.id.lnrCategory, holder.lnrCategory);
            convertView.setTag(R.id.txtCatName, holder.txtCatName);
            return holder;
        }

        @Override
        public void onBindViewHolder(final SubCatAdapter.Holder holder, int position)
        {
            post = position;
            final Children_data bm = list.get(position);
            holder.lnrCategory.setTag(position);
            holder.txtCatName.setTag(position);
            holder.txtCatName.setText(bm.getName());
            holder.txtCatName.setTypeface(typeSemibold);
            // setTextSize(float) reads its argument as sp, so the dimension's pixel size is first
            // converted by the Global helper.
            holder.txtCatName.setTextSize(globalClass.getDimenWithoutDensity(mContext.getResources().getDimensionPixelSize(R.dimen.NormalTextSize)));
            holder.txtCatName.setTextColor(mContext.getResources().getColor(R.color.secondary_color));
            holder.lnrCategory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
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
                txtCatName = (TextView) view.findViewById(R.id.txtCatName);
                lnrCategory = (LinearLayout) view.findViewById(R.id.lnrCategory);
            }
        }
    }

    /**
     * Builds a new Dialog on each call and keeps it in progressDialog. Its transparent window
     * shows only the loading_dialog layout. That layout must contain txtLoading, and touches
     * outside the dialog do not close it.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(mActivity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtLoading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        txtLoading.setTypeface(typeRegular);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Mixpanel's instance is fetched for this activity. identify is only called for a non-empty
     * user id, so sessions without a login keep Mixpanel's own id. The event named by eventName is
     * then tracked.
     */
    private void setUpMixPanel(String eventName)
    {
        mMixpanel = MixpanelAPI.getInstance(getActivity(),"YOUR_MIXPANEL_TOKEN");
        if (!strUserId.equals(""))
        {
            mMixpanel.identify(strUserId);
        }
        mMixpanel.track(eventName);
    }
    private void addCategoryName(String categoryName)
    {
        // Sends one event per category, for example "Category Name-Shoes" for the name "Shoes".
        mMixpanel.track("Category Name-"+categoryName);
    }

    @Override
    public void onDestroy() {
        // flush sends queued events before the fragment goes away; the null check covers a destroy
        // before onCreate set the instance.
        if (mMixpanel != null)
            mMixpanel.flush();
        super.onDestroy();
        String strModelNo = android.os.Build.MODEL;
        // An explicit garbage collection is requested on every device model except the one
        // reported as "A0001".
        if (!strModelNo.equals("A0001")) {
            Runtime.getRuntime().gc();
        }
    }

}
