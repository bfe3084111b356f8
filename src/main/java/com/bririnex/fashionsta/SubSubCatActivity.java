/*
 * Shows a three-column grid of child categories handed over in the launching Intent, with the
 * toolbar title taken from its "name" extra. onCreate sets fonts, the toolbar with a black back
 * arrow, and the "isFromHome" flag. It then calls setSubSubCategory, which builds the
 * SubSubCatGridAdapter only when the "subSubCatDataModel" extra is present. The up button hides
 * the keypad and finishes the activity.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.SubSubCatGridAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.Children_data;

import java.util.ArrayList;

public class SubSubCatActivity extends AppCompatActivity{
	private RecyclerView rvSubSubCat;
	private SharedPreferences prefs,prefs_user,pref_locale;
	private ConnectionDetector cd;
	private Toolbar mToolbar;
	private Global globalClass;
	private Dialog progressDialog;
	private TextView txtHead;
	private AlertDialog.Builder alertDialogBuilder;
	private SubSubCatGridAdapter adapter;
	private Helper helper;
	private Typeface typeSemibold,typeRegular;
	/**
	 * Stays empty when the Intent carries no "subSubCatDataModel" extra; in that case no adapter
	 * is set.
	 */
	private ArrayList<Children_data> arrListChildrenData=new ArrayList<>();
	/**
	 * Holds "yes" only when the Intent says so, otherwise ""; it is passed unchanged to the
	 * adapter.
	 */
	private String isFromHome="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_sub_cat);
		globalClass = new Global(this);
		globalClass.callExceptionHandler(this);
		cd = new ConnectionDetector(this);
		prefs = getSharedPreferences("domain", MODE_PRIVATE);
		prefs_user = getSharedPreferences("login_detail",MODE_PRIVATE);
		pref_locale = getSharedPreferences("locale", MODE_PRIVATE);		
		// Replaces the process-wide default font before any view text is drawn.
		FontsOverride.setDefaultFont(this, "DEFAULT",globalClass.fontDefaultEn);
		
		typeSemibold = Typeface.createFromAsset(getAssets(),globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeRegular = Typeface.createFromAsset(getAssets(),globalClass.fontNormal(pref_locale.getString("lang", "en")));
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		txtHead = (TextView)mToolbar.findViewById(R.id.txtHead);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	    // The stock back arrow is tinted black with SRC_ATOP before it is used as the up
	    // indicator.
	    Drawable mBackIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
	    mBackIcon.setColorFilter(getResources().getColor(R.color.black),PorterDuff.Mode.SRC_ATOP);
	    getSupportActionBar().setHomeAsUpIndicator(mBackIcon);
	    txtHead.setVisibility(View.VISIBLE);
	    txtHead.setTypeface(typeSemibold);
	    
	    rvSubSubCat=(RecyclerView)findViewById(R.id.rvSubSubCat);
	    
	    // Checking hasExtra first keeps equals from being called on a missing extra.
	    if(getIntent().hasExtra("isFromHome") && getIntent().getStringExtra("isFromHome").equals("yes")){
	    	isFromHome="yes";
	    }
	    setSubSubCategory();
	}
	
	private void setSubSubCategory() {
		if(getIntent().hasExtra("subSubCatDataModel")){
			txtHead.setText(getIntent().getStringExtra("name"));
			// The list arrives serialized in the Intent and replaces the empty list created with
			// the field.
			arrListChildrenData=(ArrayList<Children_data>) getIntent().getSerializableExtra("subSubCatDataModel");
			rvSubSubCat.setVisibility(View.VISIBLE);
			
			adapter = new SubSubCatGridAdapter(SubSubCatActivity.this, arrListChildrenData,"grid",typeRegular,isFromHome);
			// Three columns, the same tile count per row as the category grid.
			RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
			rvSubSubCat.setLayoutManager(mLayoutManager);
			rvSubSubCat.setAdapter(adapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void showProgressDialog() {
		progressDialog = new Dialog(SubSubCatActivity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Hides the soft keyboard before the activity closes so it does not stay on screen.
			globalClass.hideKeypad(SubSubCatActivity.this);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		globalClass.hideKeypad(SubSubCatActivity.this);
		// Asks for garbage collection after teardown on every device model except this one.
		if (!Build.MODEL.equals("A0001")) {
			Runtime.getRuntime().gc();
		}
	}
}
