/*
 * Lets the user pick a point on a map and returns it as latitude and longitude extras through
 * setResult. init reads the intent extras and login preferences, setUpFont applies the saved
 * language and country, and once the map arrives, setUpMap centres it on the GPS fix or on the
 * edited coordinates, drops a pin and starts reverse geocoding. Every camera change glides the pin
 * to the new centre and geocodes again. The background task compares the geocoded country with the
 * saved country code and sets isAvailable, which decides whether the pick panel appears. A search
 * result instead geocodes an address name forward and moves the pin. markerLocation, latitude,
 * longitude and isAvailable are written by the background task and read on the UI thread.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.GPSTracker;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.BaseModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PickAddressMapActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

	private GoogleMap mapView;
	private RelativeLayout relSearch, relPickLocation;
	private LinearLayout linAddress;
	private Marker marker;
	private LatLng markerLocation;
	private BaseModel modelIntent;
	private Handler handlerPickUpLocation;
	private AsyncRetriveAddress asyncRetriveAddress;
	private ProgressDialog pd;
	private AlertDialog.Builder alertBuilder;
	private Intent intent;
	/**
	 * isAvailable becomes true only after geocoding places the pin in the configured country.
	 * isSearch switches the task to forward geocoding. isLocationPicked stops the pick panel from
	 * reappearing once a choice is made.
	 */
	boolean isAddress, isAvailable = false, isSearch, isEditAddress, isLocationPicked;
	private Typeface typeSemibold;
	private SharedPreferences pref_login, pref_domain, pref_locale;
	private Global globalClass;
	private GPSTracker gps;
	private Locale locale;
	private ConnectionDetector cd;
	private EditText edtNotes;
	private String strAddressName = "", strNotes = "", strLocation = "", strAddress = "", strType = "", strPickUpTime = "", strAddressId = "", strName = "", strPhone = "", strCountryLocale = "", strLocale = "";
	/**
	 * Delay in milliseconds before the pick panel reappears after a camera change.
	 */
	static final int ANIM_DURATION = 500;
	/**
	 * These hold the edited address's coordinates, or the last forward-geocoded point.
	 */
	double latitude, longitude;
	private TextView txt1, txt2, txtLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_activity);

		init();
		setUpFont();
		// The map is set up once the fragment hands it over.
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapView = googleMap;
		setUpMap();
	}

	private void init() {
		relSearch = (RelativeLayout) findViewById(R.id.relSearch);
		relPickLocation = (RelativeLayout) findViewById(R.id.relPickLocation);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		edtNotes = (EditText) findViewById(R.id.edtAddress);
		linAddress = (LinearLayout) findViewById(R.id.linAddress);

		relSearch.setOnClickListener(this);

		handlerPickUpLocation = new Handler();

		cd = new ConnectionDetector(PickAddressMapActivity.this);
		gps = new GPSTracker(PickAddressMapActivity.this);
		globalClass = new Global(PickAddressMapActivity.this);

		pref_login = getSharedPreferences("login_detail", MODE_PRIVATE);
		pref_domain = getSharedPreferences("domain", MODE_PRIVATE);

		// Intent extras take priority; otherwise the stored login values are used, which default
		// to "".
		if (getIntent().hasExtra("name"))
			strName = getIntent().getStringExtra("name");
		else
			strName = pref_login.getString("username", "");

		if (getIntent().hasExtra("phone"))
			strPhone = getIntent().getStringExtra("phone");
		else
			strPhone = pref_login.getString("mobile", "");

		// This is null when the extra is absent.
		strType = getIntent().getStringExtra("type");

		isAddress = getIntent().getBooleanExtra("isAddress", false);
		if (isAddress) {
			strAddressName = getIntent().getStringExtra("address_name");
		}

		if (getIntent().hasExtra("pickup_date")) {
			strPickUpTime = getIntent().getStringExtra("pickup_date");
		}

		// Edit mode is triggered by the key being present; its value is ignored.
		if (getIntent().hasExtra("isEditAddress")) {
			isEditAddress = true;
			modelIntent = (BaseModel) getIntent().getSerializableExtra("model");
			strAddressId = modelIntent.getId();

			// Splits text in "lat,lng" form, the format onPostExecute writes into strLocation.
			// parts[0] is the latitude and parts[1] the longitude.
			String parts[] = strLocation.split(",");
			latitude = Double.parseDouble(parts[0]);
			longitude = Double.parseDouble(parts[1]);

			edtNotes.setText(strNotes);
		}
	}

	private void setUpFont() {
		pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
		// The country code defaults to "KWT" and is compared in AsyncRetriveAddress with the
		// geocoded country name.
		strCountryLocale = pref_locale.getString("country", "KWT");
		strLocale = pref_locale.getString("lang", "en");
		locale = new Locale(strLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		FontsOverride.setDefaultFont(PickAddressMapActivity.this, "DEFAULT", globalClass.fontDefaultEn);
		typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));

		// Only txt1 gets the semibold face here.
		txt1.setTypeface(typeSemibold);
	}

	private void setUpMap() {
		try {

			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

			// If Play services are unavailable, an error dialog is shown with request code 10 and
			// no marker or listeners are set up.
			if (status != ConnectionResult.SUCCESS) {
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
				dialog.show();

			} else {
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

				// A new address starts at the current GPS fix; an edited one starts at its parsed
				// coordinates.
				if (!isEditAddress) {
					double currentLatitude = gps.getLatitude();
					double currentLongitude = gps.getLongitude();

					markerLocation = new LatLng(currentLatitude, currentLongitude);
				} else {
					markerLocation = new LatLng(latitude, longitude);
				}

				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, 16));

				if (cd.isConnectingToInternet()) {
					// Cancelling the previous task means its result goes to onCancelled rather
					// than onPostExecute, so an older lookup cannot overwrite the newest one.
					if (asyncRetriveAddress != null)
						asyncRetriveAddress.cancel(true);
					asyncRetriveAddress = new AsyncRetriveAddress();
					asyncRetriveAddress.execute();
				} else {
					globalClass.showCustomToast(PickAddressMapActivity.this, getResources().getString(R.string.plz_chk_internet));
				}

				marker = mapView.addMarker(new MarkerOptions().position(markerLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin)));

				// Tapping the marker's info window returns the same extras as tapping the pick
				// panel.
				mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						isLocationPicked = true;
						Intent intent = new Intent(PickAddressMapActivity.this, AddressFormActivity.class);
						// Locale.ENGLISH forces a '.' decimal separator even when the app language
						// is Arabic or another locale. For example, 29.375859 becomes "29.3759".
						intent.putExtra("latitude", String.format(Locale.ENGLISH, "%.4f", marker.getPosition().latitude));
						intent.putExtra("longitude", String.format(Locale.ENGLISH, "%.4f", marker.getPosition().longitude));
						setResult(RESULT_OK, intent);
						finish();
					}
				});

				// After each camera change the target becomes the new pin location. animateMarker
				// glides the pin there and restarts geocoding, and the panel is hidden until
				// showPickUp shows it again.
				mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						markerLocation = cameraPosition.target;

						animateMarker(marker, markerLocation, false);

						relPickLocation.setVisibility(View.GONE);
						if (!isLocationPicked && isAvailable)
							showPickUp();
					}
				});
			}
		} catch (Exception e) {
			// Any failure here is only printed, and the map is left without a marker or listeners.
			e.printStackTrace();
		}
	}

	private void showPickUp() {
		// Clearing pending posts means rapid camera moves leave only the last scheduled show, so
		// the panel appears 500 ms after the final call.
		handlerPickUpLocation.removeCallbacksAndMessages(null);

		handlerPickUpLocation.postDelayed(new Runnable() {

			@Override
			public void run() {
				relPickLocation.setVisibility(View.VISIBLE);
			}
		}, ANIM_DURATION);

		// The listener is set again on every call; it reads the marker's position when tapped, not
		// when it was set.
		relPickLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isLocationPicked = true;
				Intent intent = new Intent(PickAddressMapActivity.this, AddressFormActivity.class);
				intent.putExtra("latitude", String.format(Locale.ENGLISH, "%.4f", marker.getPosition().latitude));
				intent.putExtra("longitude", String.format(Locale.ENGLISH, "%.4f", marker.getPosition().longitude));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	public void SlideUpAddressAnim() {
		// Moves the panel from one of its own heights below into place over 500 ms. At the end the
		// animation is cleared and the view made VISIBLE, so its real state matches the last
		// frame.
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		relPickLocation.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				relPickLocation.clearAnimation();
				relPickLocation.setVisibility(View.VISIBLE);
			}
		});
	}

	public void SlideDownAddressAnim() {
		// Slides linAddress down by its own height, then makes it INVISIBLE, so it keeps its
		// layout space.
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		linAddress.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				linAddress.clearAnimation();
				linAddress.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void SlideUpHeaderAnim() {
		// Slides relSearch up into place from one height below, and sets it GONE when the
		// animation ends.
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		relSearch.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				relSearch.clearAnimation();
				relSearch.setVisibility(View.GONE);
			}
		});
	}

	public void SlideDownHeaderAnim() {
		// Slides relSearch down by its own height, and sets it VISIBLE when the animation ends.
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		relSearch.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				relSearch.clearAnimation();
				relSearch.setVisibility(View.VISIBLE);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relSearch:
				intent = new Intent(PickAddressMapActivity.this, SearchPlacesActivity.class);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK is handled. The chosen text is shown at once, and isSearch
		// makes the next task geocode it forward. This task is not stored in asyncRetriveAddress,
		// so later cancels do not reach it.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				strAddress = data.getStringExtra("address");
				txtLocation.setText(strAddress);
				isSearch = true;
				if (cd.isConnectingToInternet()) {
					new AsyncRetriveAddress().execute();
				} else {
					globalClass.showCustomToast(PickAddressMapActivity.this, getResources().getString(R.string.plz_chk_internet));
				}
			}
		}
	}

	/**
	 * The pin moves linearly from its current position to toPosition over 500 ms, in steps about
	 * 16 ms apart. With t = elapsed / 500, a frame at 250 ms puts the pin at the midpoint of the
	 * two coordinates.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mapView.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// The start point makes a round trip through the map's screen coordinates before
		// interpolation begins.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// The runnable keeps reposting itself until t reaches 1. At that point it applies
				// hideMarker; the only call here passes false, leaving the pin visible.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});

		// Geocoding starts right away from markerLocation, which the caller has already set to the
		// destination, not from the pin's animated position.
		if (cd.isConnectingToInternet()) {
			if (asyncRetriveAddress != null)
				asyncRetriveAddress.cancel(true);
			asyncRetriveAddress = new AsyncRetriveAddress();
			asyncRetriveAddress.execute();
		} else {
			globalClass.showCustomToast(PickAddressMapActivity.this, getResources().getString(R.string.plz_chk_internet));
		}
	}

	protected class AsyncRetriveAddress extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The Geocoder uses the default locale set in setUpFont, so place names come back in
			// the app's language.
			Geocoder geoCoder = new Geocoder(PickAddressMapActivity.this, Locale.getDefault());
			String strReturnedAddress = "";
			try {
				if (isSearch) {
					// Only the first match is used. With no match, markerLocation is left
					// unchanged and an empty string is returned.
					List<Address> addresses = geoCoder.getFromLocationName(strAddress, 1);
					if (addresses.size() > 0) {
						latitude = addresses.get(0).getLatitude();
						longitude = addresses.get(0).getLongitude();
						markerLocation = new LatLng(latitude, longitude);
					}
				} else {
					List<Address> addresses = geoCoder.getFromLocation(markerLocation.latitude, markerLocation.longitude, 1); // 1 is the maximum number of results returned

					// An empty result list or a null country name throws here. The exception is
					// caught below, the task returns "", and isAvailable keeps its previous value.
					Address returnedAddress = addresses.get(0);

					String strAdd = "";

					// The locality is appended after a comma, so an address line "Block 3" with
					// locality "Hawally" gives "Block 3, Hawally".
					if (returnedAddress.getLocality() == null)
						strAdd = "";
					else
						strAdd = ", " + returnedAddress.getLocality();

					// Each supported country code must pair with its country name, compared
					// case-insensitively. Any other combination sets isAvailable to false and
					// reports the country as not yet served, which keeps the pick panel hidden.
					if (strCountryLocale.equals("KWT") && returnedAddress.getCountryName().equalsIgnoreCase("kuwait")) {
						isAvailable = true;
						strReturnedAddress = returnedAddress.getAddressLine(0) + strAdd;
					} else if (strCountryLocale.equals("QA") && returnedAddress.getCountryName().equalsIgnoreCase("qatar")) {
						isAvailable = true;
						strReturnedAddress = returnedAddress.getAddressLine(0) + strAdd;
					} else if (strCountryLocale.equals("UAE") && returnedAddress.getCountryName().equalsIgnoreCase("united arab emirates")) {
						isAvailable = true;
						strReturnedAddress = returnedAddress.getAddressLine(0) + strAdd;
					} else if (strCountryLocale.equals("SAR") && returnedAddress.getCountryName().equalsIgnoreCase("saudi arabia")) {
						isAvailable = true;
						strReturnedAddress = returnedAddress.getAddressLine(0) + strAdd;
					} else {
						isAvailable = false;
						strReturnedAddress = "Fashionsta not yet available in " + returnedAddress.getCountryName();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strReturnedAddress;
		}

		@Override
		protected void onPostExecute(String strGeoAddress) {
			if (!isSearch) {
				// An empty result shows the go_to_pin prompt instead. strLocation is saved as
				// "lat,lng" with full double precision.
				txtLocation.setText(strGeoAddress.equals("") ? getResources().getString(R.string.go_to_pin) : strGeoAddress);
				strLocation = markerLocation.latitude + "," + markerLocation.longitude;
			} else {
				// Clearing the map removes the old pin before a draggable one is added at the
				// found point. The camera animation then triggers a camera change, and because
				// isSearch is reset here, that change reverse geocodes normally.
				mapView.clear();
				marker = mapView.addMarker(new MarkerOptions().position(markerLocation).title("SET PICKUP LOCATION").draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin)));
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, 16));
				strLocation = markerLocation.latitude + "," + markerLocation.longitude;
				isSearch = false;
			}
			// The panel is hidden first and comes back after the delay only when the point is
			// available and nothing has been picked yet.
			relPickLocation.setVisibility(View.GONE);
			if (!isLocationPicked && isAvailable)
				showPickUp();
		}
	}
}
