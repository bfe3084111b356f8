/*
 * Decides in onCreate, from the "type" extra, whether to hand the intent to another activity or to
 * inflate its own layout and put one fragment into frame_container. Handing on finishes this
 * activity before any layout is set, so the toolbar and fragment code never runs for those types.
 * The "activity" extra, read once, changes Back and Up so that they relaunch the main screen.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;

/**
 * Hosts one screen chosen by the extra "type": "cart" (MyCartFragment), "contact"
 * (ContactUsFragment), "subcategory" (ShopBySubCategoryFragment for the extra "Id") and "category"
 * (ViewAllCategoriesFragment). "product" is the product listing and "tv2" one TV category's list:
 * those screens are activities of their own, so the intent is handed on to them. Opened from a
 * push (extra "activity"), Back returns to the main screen.
 */
public class FragmentsHandlerActivity extends AppCompatActivity {

    private Global globalClass;
    private Toolbar mToolbar;
    private TextView txtHead;
    private String strType, strActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        Intent intent = getIntent();
        // A missing type becomes "", so the equals checks below cannot fail on null and such an
        // intent ends up on the cart.
        strType = intent.getStringExtra("type") == null ? "" : intent.getStringExtra("type");
        strActivity = intent.getStringExtra("activity");

        if (strType.equals("product") || strType.equals("tv2")) {
            Intent next = new Intent(this, strType.equals("product") ? ProductListingActivity.class
                    : BoutiqaatTVPage2Activity.class);
            // putExtras copies every extra, so the target activity reads the same keys this one
            // received.
            next.putExtras(intent);
            startActivity(next);
            // Finishing and returning keeps this activity out of the back stack and skips the
            // layout setup for forwarded types.
            finish();
            return;
        }

        setContentView(R.layout.activity_fragments_handler);
        SharedPreferences pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        txtHead.setText(intent.getStringExtra("head"));
        txtHead.setTypeface(Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en"))));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // After a recreation the fragment manager restores the fragment already in
        // frame_container; adding a new one here would create a second copy.
        if (savedInstanceState != null)
            return;
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Any type not matched here, "cart" and "" included, gets MyCartFragment with an empty
        // argument bundle.
        if (strType.equals("contact")) {
            fragment = new ContactUsFragment();
        } else if (strType.equals("subcategory")) {
            fragment = new ShopBySubCategoryFragment();
            bundle.putString("category_id", intent.getStringExtra("Id"));
        } else if (strType.equals("category")) {
            fragment = new ViewAllCategoriesFragment();
            // The category fragment gets the urltype extra under both "urltype" and
            // "strMainCatId", and the "keyword" extra as "arraylist".
            bundle.putString("urltype", intent.getStringExtra("urltype"));
            bundle.putString("strMainCatId", intent.getStringExtra("urltype"));
            bundle.putString("arraylist", intent.getStringExtra("keyword"));
        } else {
            fragment = new MyCartFragment();
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it follows the same push rule as the Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the push flag, CLEAR_TOP together with NEW_TASK brings up the main screen and
        // clears the activities above it, so Back does not leave the app.
        if (strActivity != null) {
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
