/*
 * Shows the web checkout screen. onCreate applies the saved app language and fonts, then sets up a
 * toolbar whose up arrow is tinted black and whose title is the checkout string. It then passes
 * the "data" intent extra to a WebCheckoutFragment, which is added only if none is already
 * attached. onResume creates the signature result receiver the first time it runs. Tapping the up
 * arrow closes the screen.
 */
package com.bririnex.fashionsta;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bririnex.fashionsta.cybersource.MessageSignatureResultReceiver;
import com.bririnex.fashionsta.cybersource.WebCheckoutFragment;
import com.bririnex.fashionsta.helper.Global;

import java.util.Locale;

public class PaymentGatewayActivity extends AppCompatActivity implements MessageSignatureResultReceiver.Receiver {
	private Locale locale;
	private SharedPreferences pref_locale;
	private Toolbar mToolbar;
	private TextView txtHead;
	private Global globalClass;
	private Typeface typeRegular,typeSemibold;
	private String strData,strLocale;

	private static final String TAG_FRAGMENT_WEBCHECKOUT = "TAG_FRAGMENT_WEBCHECKOUT";

	private MessageSignatureResultReceiver resultReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globalClass = new Global(PaymentGatewayActivity.this);
		globalClass.callExceptionHandler(PaymentGatewayActivity.this);
		// The language code comes from the "locale" preferences and defaults to "en". It is
		// applied to the default Locale and to the base resources before setContentView, so the
		// layout's strings load in that language.
		pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
		strLocale = pref_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		FontsOverride.setDefaultFont(PaymentGatewayActivity.this, "DEFAULT", globalClass.fontDefaultEn);
		// Global picks the regular and medium font asset paths from the same language code.
		typeRegular = Typeface.createFromAsset(getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
		typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));

		setContentView(R.layout.activity_cybersource);

		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// SRC_ATOP keeps the arrow's shape but replaces its colour with black.
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		txtHead.setText(getResources().getString(R.string.btn_checkout));
		txtHead.setVisibility(View.VISIBLE);
		txtHead.setTypeface(typeSemibold);

		// If the extra is missing this is null, and it is handed to the fragment unchanged.
		strData = getIntent().getStringExtra("data");
		pullWebCheckoutFragment();

	}

	@Override
	public void onResume() {
		super.onResume();
		registerResultReceiver();
	}
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

	}
	/**
	 * The fragment is looked up by tag so that a recreated activity does not add a second copy. A
	 * restored fragment keeps its saved arguments, so only a newly created fragment gets the
	 * current strData.
	 */
	private void pullWebCheckoutFragment() {
		FragmentManager fm = getSupportFragmentManager();

		WebCheckoutFragment fragment =
				(WebCheckoutFragment) fm.findFragmentByTag(TAG_FRAGMENT_WEBCHECKOUT);

		if (fragment == null) {
			fragment = new WebCheckoutFragment();

			Bundle args = new Bundle();
			args.putString("data",strData);
			fragment.setArguments(args);

			fm.beginTransaction()
					.replace(R.id.web_checkout_fragment_container, fragment,
							TAG_FRAGMENT_WEBCHECKOUT)
					.commit();
		}
	}

	/**
	 * The guard keeps one receiver per activity instance across repeated onResume calls. Because
	 * the Handler is created on the main thread, the receiver's callbacks run there.
	 */
	private void registerResultReceiver() {
		if (resultReceiver != null) {
			return;
		}

		resultReceiver = new MessageSignatureResultReceiver(new Handler());
		resultReceiver.setReceiver(PaymentGatewayActivity.this);
	}

	/**
	 * The toolbar's home (up) button simply finishes this activity instead of navigating to a
	 * parent.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
