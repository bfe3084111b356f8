/*
 * Shows the attributes of one filter as a tappable vertical list, taking the filter from a
 * serialized FilterModel in the "model" extra. Tapping a row flips that attribute's selection and
 * recolors it. The adapter writes into the same list object that the activity holds. The back
 * arrow and Done both put that list back into the model and mark the model selected when any
 * attribute is selected. They then return the model with RESULT_OK and a "filter" flag of false.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.FilterModel;

import java.util.ArrayList;
import java.util.Locale;

public class AttributesActivity extends AppCompatActivity {

    private Typeface typeSemibold, typeRegular;
    private ConnectionDetector cd;
    private RecyclerView rcyFilter;
    private TextView txtHead, txtReset, txtDone;
    private ImageView imgBack;
    private Global globalClass;
    private FilterAdapter adapter;
    private ArrayList<FilterModel.FilterAttributes> arrListAttribute;
    private FilterModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        cd = new ConnectionDetector(this);
        globalClass = new Global(this);

        // Applies the saved language, or "en" if none is saved, as the default locale and to the
        // base resources. Font choices below also use that language code.
        SharedPreferences prefs = getSharedPreferences("locale", MODE_PRIVATE);
        String lang = prefs.getString("lang", "en");

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(prefs.getString("lang", "en")));

        // The font asset paths depend on the language. Semibold is used for the title, Done and
        // the attribute names, and regular is used for Reset.
        typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(prefs.getString("lang", "en")));
        typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(prefs.getString("lang", "en")));

        rcyFilter = (RecyclerView) findViewById(R.id.rcyFilter);
        txtHead = (TextView) findViewById(R.id.txtFilter);
        txtReset = (TextView) findViewById(R.id.txtReset);
        txtDone = (TextView) findViewById(R.id.txtDone);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        // Reset is not offered here, so the back arrow and Done are the ways this screen returns a
        // result.
        imgBack.setVisibility(View.VISIBLE);
        txtReset.setVisibility(View.GONE);

        txtHead.setTypeface(typeSemibold);
        txtDone.setTypeface(typeSemibold);
        txtReset.setTypeface(typeRegular);

        // The caller must put a FilterModel under "model". Its attribute list becomes the
        // adapter's backing list, so toggles in the adapter change this same object.
        model = (FilterModel) getIntent().getSerializableExtra("model");
        arrListAttribute = model.getAttributes();
        adapter = new FilterAdapter(AttributesActivity.this, arrListAttribute);
        rcyFilter.setLayoutManager(new LinearLayoutManager(AttributesActivity.this, LinearLayoutManager.VERTICAL, false));
        rcyFilter.setAdapter(adapter);
        txtHead.setText(model.getName());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the possibly edited list back onto the model before the selected flag is
                // worked out from it.
                model.setAtttributes(arrListAttribute);
                // The filter counts as selected when at least one attribute is selected
                int countAtt = 0;
                // The loop stops at the first selected attribute, so countAtt is only ever 0 or 1.
                // For example, selections [false, true, true] give 1 after checking two items.
                for (int i = 0; i < arrListAttribute.size(); i++) {
                    if (arrListAttribute.get(i).Is_AttSelected()) {
                        countAtt++;
                        break;
                    }
                }
                if (countAtt > 0) {
                    model.setSelected(true);
                } else {
                    model.setSelected(false);
                }
                // The caller receives the updated model together with a "filter" value of false.
                Intent in_intent = new Intent();
                in_intent.putExtra("model", model);
                in_intent.putExtra("filter", false);
                setResult(RESULT_OK, in_intent);
                finish();
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reuses the back handler, so both controls return an identical result.
                imgBack.performClick();
            }
        });
    }

    /**
     * Binds each attribute name and shows it in one color when selected and another when not. Its
     * list is the activity's arrListAttribute, so the selections the back handler reads are the
     * ones changed here.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
        final Activity mContext;
        final LayoutInflater layoutInflater;
        final ArrayList<FilterModel.FilterAttributes> list;
        /**
         * Holds the position most recently bound and is read only inside onBindViewHolder.
         */
        int post;

        public FilterAdapter(Activity context, ArrayList<FilterModel.FilterAttributes> list) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            this.list = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = layoutInflater.inflate(R.layout.item_filter, parent, false);
            final Holder holder = new Holder(v);
            v.setTag(holder);
            v.setTag(R.id.lnrAttribute, holder.lnrAttribute);
            v.setTag(R.id.txtName, holder.txtName);

            return holder;
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            post = position;
            final FilterModel.FilterAttributes model = list.get(position);
            // The row stores its position as a tag, so the click listener reads the position this
            // holder was last bound to.
            holder.lnrAttribute.setTag(position);
            holder.txtName.setTag(position);
            holder.txtName.setText(model.getAttribute_Name());
            holder.txtName.setTypeface(typeSemibold);
            if (list.get(post).Is_AttSelected()) {
                holder.txtName.setTextColor(Color.parseColor("#C7A055"));
            } else {
                holder.txtName.setTextColor(Color.parseColor("#787878"));
            }
            holder.lnrAttribute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // list and arrListAttribute refer to the same list object, so both calls
                    // update the same attribute. The text color changes at once, before the rebind
                    // below.
                    int pos = (Integer) v.getTag();
                    if (list.get(pos).Is_AttSelected()) {
                        arrListAttribute.get(pos).setAttSelected(false);
                        list.get(pos).setAttSelected(false);
                        holder.txtName.setTextColor(Color.parseColor("#787878"));
                    } else {
                        arrListAttribute.get(pos).setAttSelected(true);
                        list.get(pos).setAttSelected(true);
                        holder.txtName.setTextColor(Color.parseColor("#C7A055"));
                    }
                    // Rebinds every visible row from the stored flags, which refreshes the colors
                    // and reattaches listeners with current position tags.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per attribute. An empty attribute list shows nothing, and the back handler
            // then marks the filter unselected.
            return list.size();
        }

        /**
         * Caches the name text and the clickable row container from the item_filter layout.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView txtName;
            final LinearLayout lnrAttribute;

            public Holder(View v) {
                super(v);
                txtName = (TextView) v.findViewById(R.id.txtName);
                lnrAttribute = (LinearLayout) v.findViewById(R.id.lnrAttribute);
            }
        }
    }
}
