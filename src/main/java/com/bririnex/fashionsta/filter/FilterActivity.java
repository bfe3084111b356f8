/*
 * Shows a list of filters passed in by the caller, lets the user open each filter's attribute
 * screen, and returns the edited list when Done is tapped. onCreate applies the stored language
 * and fonts, reads the list from the intent extra and binds it through the inner FilterAdapter.
 * Tapping a row starts AttributesActivity with request code 1, and onActivityResult merges the
 * returned FilterModel back into arrListFilter by matching code and then rebuilds the adapter. The
 * Reset label is semibold and black while any filter is selected, and regular in the tertiary
 * color otherwise; this check runs again after each returned result.
 */
package com.bririnex.fashionsta.filter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.FilterModel;

import java.util.ArrayList;
import java.util.Locale;

public class FilterActivity extends AppCompatActivity {

    /**
     * List shown on screen and returned under "filterList" on Done; onActivityResult updates its
     * entries in place.
     */
    private ArrayList<FilterModel> arrListFilter ;
    /**
     * A second read of the same "arrList" extra; Reset clears its selections and binds it to the
     * list in place of arrListFilter.
     */
    private ArrayList<FilterModel> arrListFilterCopy ;
    /**
     * Holds the last FilterModel returned from the attribute screen.
     */
    private FilterModel model ;
    private FilterAdapter adapter ;
    private RecyclerView rcyFilter ;
    private TextView txtHead,txtDone,txtReset ;
    private Typeface typeSemibold,typeRegular ;
    private ConnectionDetector cd ;
    private Global globalClass ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        cd = new ConnectionDetector(this);
        globalClass = new Global(FilterActivity.this);

        // The language code is stored under "lang" in the "locale" preferences and defaults to
        // "en"; it chooses both the locale and the font files below.
        SharedPreferences sharedPref = getSharedPreferences("locale", MODE_PRIVATE);

        String langStr = sharedPref.getString("lang", "en");

        // Sets the process default locale and pushes it into the base context resources, so string
        // lookups made after this point use the stored language.
        Locale locale = new Locale(langStr);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Replaces the default typeface with the normal-weight font for the language; the semibold
        // and regular faces are kept for the header and the buttons.
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(sharedPref.getString("lang", "en")));

        typeSemibold = Typeface.createFromAsset(getAssets(),globalClass.fontMedium(sharedPref.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(),globalClass.fontNormal(sharedPref.getString("lang", "en")));

        rcyFilter = (RecyclerView) findViewById(R.id.rcyFilter);

        txtHead = (TextView)findViewById(R.id.txtFilter);
        txtReset = (TextView)findViewById(R.id.txtReset);
        txtDone = (TextView)findViewById(R.id.txtDone);

        txtHead.setTypeface(typeSemibold);
        txtDone.setTypeface(typeSemibold);
        txtReset.setTypeface(typeRegular);

        txtReset.setTextColor(getResources().getColor(R.color.tertiary_color));

        // The caller must supply the "arrList" extra, because the selection scan below reads its
        // size.
        arrListFilter = (ArrayList<FilterModel>) getIntent().getSerializableExtra("arrList");
        arrListFilterCopy = (ArrayList<FilterModel>) getIntent().getSerializableExtra("arrList");

        boolean filter = false ;

        // Stops at the first selected filter, because one is enough to show Reset as active.
        for(int i=0;i<arrListFilter.size();i++){
            if(arrListFilter.get(i).Is_Selected()){
                filter = true ;
                break;
            }
        }

        if(filter){
            txtReset.setTextColor(getResources().getColor(R.color.black));
            txtReset.setTypeface(typeSemibold);
        }else {
            txtReset.setTextColor(getResources().getColor(R.color.tertiary_color));
            txtReset.setTypeface(typeRegular);
        }

        // Each row click leads to the attribute screen, and its result comes back through
        // onActivityResult.
        adapter = new FilterAdapter(FilterActivity.this,arrListFilter);
        rcyFilter.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.VERTICAL, false));
        rcyFilter.setAdapter(adapter);

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                // Sends arrListFilter back with "filter" set to false; the caller gets these
                // extras with RESULT_OK.
                intent.putExtra("filterList", arrListFilter);
                intent.putExtra("filter",false);

                setResult(RESULT_OK, intent);
                finish();

            }
        });

        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset is dimmed first, because every selection is about to be cleared.
                txtReset.setTextColor(getResources().getColor(R.color.tertiary_color));
                txtReset.setTypeface(typeRegular);

                // Clears both the filter flag and every attribute flag, so a filter whose
                // attributes were picked shows as unselected when it is reopened.
                for(int i=0;i<arrListFilterCopy.size();i++){

                    arrListFilterCopy.get(i).setSelected(false);

                    for(int k=0;k<arrListFilterCopy.get(i).getAttributes().size();k++){
                        arrListFilterCopy.get(i).getAttributes().get(k).setAttSelected(false);
                    }

                }

                // A new adapter is built on the cleared list, and setting it makes the
                // RecyclerView rebind every row from that list.
                adapter = new FilterAdapter(FilterActivity.this, arrListFilterCopy);
                rcyFilter.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.VERTICAL, false));
                rcyFilter.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the one used by the row click in FilterAdapter; results with any other
        // code are ignored.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                // The edited filter comes back under "model" and is matched to the list entry with
                // the same code; only the first match is updated.
                model = (FilterModel)data.getSerializableExtra("model");

                for(int i=0;i<arrListFilter.size();i++){
                    if(arrListFilter.get(i).getCode().equals(model.getCode())){

                        // Fields are copied onto the existing entry instead of replacing it, so
                        // arrListFilter keeps the same entries in the same order.
                        arrListFilter.get(i).setSelected(model.Is_Selected());
                        arrListFilter.get(i).setCode(model.getCode());
                        arrListFilter.get(i).setName(model.getName());
                        arrListFilter.get(i).setAtttributes(model.getAttributes());

                        break;

                    }
                }

                // Same selection scan as in onCreate, so the Reset style follows the latest
                // result.
                boolean filter = false ;

                for(int i=0;i<arrListFilter.size();i++){
                    if(arrListFilter.get(i).Is_Selected()){
                        filter = true ;
                        break;
                    }
                }

                if(filter){

                    txtReset.setTextColor(getResources().getColor(R.color.black));
                    txtReset.setTypeface(typeSemibold);

                }else {
                    txtReset.setTextColor(getResources().getColor(R.color.tertiary_color));
                    txtReset.setTypeface(typeRegular);
                }

            }

            // Rebinds even when the result was not RESULT_OK, so the rows redraw with their
            // current selection colors.
            adapter = new FilterAdapter(FilterActivity.this, arrListFilter);
            rcyFilter.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.VERTICAL, false));
            rcyFilter.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Binds each FilterModel to a row that shows its name. It is an inner class, so row clicks
     * call the activity's startActivityForResult and rows use the activity's semibold face.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

        final Activity mContext;
        final LayoutInflater layoutInflater;
        final ArrayList<FilterModel> list ;
        int post ;

        public FilterAdapter(Activity mContext, ArrayList<FilterModel> filters) {
            this.mContext = mContext;
            this.layoutInflater = LayoutInflater.from(mContext);
            this.list = filters ;
        }

        @Override
        public FilterAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The holder is stored as the view's tag, and the attribute layout is stored under the
            // lnrAttribute id key.
            View view = layoutInflater.inflate(R.layout.item_filter, parent, false) ;
            Holder holderView = new Holder(view);
            view.setTag(holderView);
            view.setTag(R.id.lnrAttribute, holderView.lnrAttribute);

            return holderView;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {

            post = position ;

            final FilterModel bm = list.get(position);

            holder.lnrAttribute.setTag(position);
            holder.txtName.setText(bm.getName());
            holder.txtName.setTypeface(typeSemibold);

            // Both branches set a color, because a recycled row would otherwise keep the color of
            // the filter it showed before.
            if(bm.Is_Selected()){
                holder.txtName.setTextColor(Color.parseColor("#C7A055"));
            }else {
                holder.txtName.setTextColor(Color.parseColor("#787878"));
            }

            holder.lnrAttribute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener captures bm, the model at this position, and sends it to the
                    // attribute screen; the edited model returns in onActivityResult with request
                    // code 1.
                    Intent intent = new Intent(mContext,AttributesActivity.class);
                    intent.putExtra("model",bm);
                    startActivityForResult(intent,1);

                }
            });


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches the name text view and the clickable attribute layout found in item_filter.
         */
        class Holder extends RecyclerView.ViewHolder {

            final TextView txtName;
            final LinearLayout lnrAttribute ;

            public Holder(View itemView) {
                super(itemView);

                txtName = (TextView)itemView.findViewById(R.id.txtName);
                lnrAttribute = (LinearLayout) itemView.findViewById(R.id.lnrAttribute);

            }
        }
    }


}
