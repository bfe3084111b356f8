/*
 * Collects a name, email and phone number in a dialog-styled screen and sends a back-in-stock
 * request for the product and category passed in the launching intent. onCreate runs setUpFont
 * before init because init applies the typefaces and reads the preferences that setUpFont
 * prepares. Tapping notify checks the required fields and the email format. If the phone has not
 * yet been accepted, it runs AsyncTaskValidatePhone, and a successful reply chains straight into
 * AsyncPosting; an accepted phone goes to AsyncPosting directly. Both tasks share isMobileValid
 * and isDialogShowing, so one progress spinner spans the validation and the post.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog-styled activity that lets the user ask to be notified when a product is back in stock.
 */
public class NotifyDialogActivity extends Activity {

	private TextView txtHead, txtNotifyMe, txtMobileCode;
	private ImageView imgClose;
	private ProgressDialog pd;
	private EditText edtName, edtPhone, edtEmail;
	private Global globalClass;
	private Typeface typeSemibold, typeRegular;
	private AlertDialog.Builder alertDialogBuilder;
	private Locale locale;
	private ConnectionDetector cd;
	private SharedPreferences pref_domain, pref_locale, pref_login;
	/**
	 * Holds the stored country code, or the code_kwt resource when none is stored; it picks the
	 * dialing prefix in init and the URL form in AsyncTaskValidatePhone.
	 */
	private String strCountryLocale = "";
	/**
	 * Only a validation reply that does not carry code 0 sets this to true, and every edit of the
	 * phone field resets it, so a number edited after validation is checked again.
	 */
	private boolean isMobileValid = false;
	/**
	 * Lets AsyncPosting skip showing a second spinner when it is started from the validation task,
	 * which already has one open.
	 */
	private boolean isDialogShowing = false;
	/**
	 * strName, strEmail and strMobile are copied from the fields just before AsyncPosting runs,
	 * because its background thread reads these fields and not the views; the product and category
	 * ids come from intent extras in init.
	 */
	private String strName = "", strEmail = "", strMobile = "", strProductId, strCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside the dialog-styled window are ignored, so only the close icon or the OK on a
		// success reply ends the activity.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.dialog_notify);

		setUpFont();
		init();

		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the invalid-number icon only once the field is empty; any other edit
				// leaves the icon but still marks the number unvalidated.
				if (edtPhone.getText().toString().length() == 0) {
					edtPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				isMobileValid = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtNotifyMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks only for exactly empty text, so a field holding just spaces passes this
				// step.
				if (edtEmail.getText().toString().equals("") || edtName.getText().toString().equals("") || edtPhone.getText().toString().equals("")) {
					alertDialogBuilder = new AlertDialog.Builder(NotifyDialogActivity.this);
					alertDialogBuilder.setMessage(getResources().getString(R.string.please_enter_the_required_field_notify_me)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
					messageText.setTypeface(typeRegular);
				} else {
					if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText()).matches()) {
						alertDialogBuilder = new AlertDialog.Builder(NotifyDialogActivity.this);
						alertDialogBuilder.setMessage(getResources().getString(R.string.invalid_email_notify_me)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
						alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
						alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
						messageText.setTypeface(typeRegular);
					} else if (!isMobileValid) {
						if (cd.isConnectingToInternet()) {
							// Spaces are removed only for validation, e.g. "555 1234" is sent as
							// "5551234"; the posted mobile in strMobile keeps the text as typed.
							new AsyncTaskValidatePhone().execute(edtPhone.getText().toString().replace(" ", ""));
						} else {
							globalClass.showCustomToast(NotifyDialogActivity.this, getResources().getString(R.string.plz_chk_internet));
						}
					} else {
						// Reached when an earlier validation succeeded and the phone has not
						// changed since, for example when retrying after the server answered with
						// an error status.
						strName = edtName.getText().toString();
						strEmail = edtEmail.getText().toString();
						strMobile = edtPhone.getText().toString();
						if (cd.isConnectingToInternet()) {
							new AsyncPosting().execute();
						} else {
							globalClass.showCustomToast(NotifyDialogActivity.this, getResources().getString(R.string.plz_chk_internet));
						}
					}

				}
			}
		});
	}

	/**
	 * This method sets up the preferences, the locale and the fonts.
	 */
	private void setUpFont() {
		globalClass = new Global(NotifyDialogActivity.this);
		cd = new ConnectionDetector(NotifyDialogActivity.this);
		pref_domain = getSharedPreferences("domain", Activity.MODE_PRIVATE);
		pref_locale = getSharedPreferences("locale", Activity.MODE_PRIVATE);
		pref_login = getSharedPreferences("login_detail", Activity.MODE_PRIVATE);
		// The stored "lang" value, default "en", becomes the process default locale and the
		// resource configuration, so later getString calls resolve in that language.
		strCountryLocale = pref_locale.getString("country", getResources().getString(R.string.code_kwt));
		locale = new Locale(pref_locale.getString("lang", "en"));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		NotifyDialogActivity.this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());

		FontsOverride.setDefaultFont(NotifyDialogActivity.this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
		// Typeface asset paths come from Global and are chosen by the same language value; both
		// typefaces must exist before init applies them.
		typeSemibold = Typeface.createFromAsset(this.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeRegular = Typeface.createFromAsset(this.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
	}

	/**
	 * This method initializes the variable.
	 */
	private void init() {
		txtHead = (TextView) findViewById(R.id.txt1);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		txtNotifyMe = (TextView) findViewById(R.id.txtNotify);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtName = (EditText) findViewById(R.id.edtName);
		edtPhone = (EditText) findViewById(R.id.edtMobile);
		txtMobileCode = (TextView) findViewById(R.id.txtMobileCode);

		txtHead.setTypeface(typeSemibold);
		edtEmail.setTypeface(typeRegular);
		edtName.setTypeface(typeRegular);
		edtPhone.setTypeface(typeRegular);
		txtNotifyMe.setTypeface(typeRegular);
		// Prefills name and email only for a logged-in user; the phone is always typed in.
		if (pref_login.getBoolean("logged_status", false)) {
			edtName.setText(pref_login.getString("username", ""));
			edtEmail.setText(pref_login.getString("email", ""));
		}

		strProductId = getIntent().getStringExtra("product_id");
		strCategoryId = getIntent().getStringExtra("category_id");

		// Shows the dialing prefix for the stored country code; a country with no match hides the
		// prefix view.
		if (strCountryLocale.equals(getResources().getString(R.string.code_kwt))) {
			txtMobileCode.setText("+965");
		} else if (strCountryLocale.equals(getResources().getString(R.string.code_qa))) {
			txtMobileCode.setText("+974");
		} else if (strCountryLocale.equals(getResources().getString(R.string.code_uae))) {
			txtMobileCode.setText("+971");
		} else if (strCountryLocale.equals(getResources().getString(R.string.code_bh))) {
			txtMobileCode.setText("+973");
		} else if (strCountryLocale.equals(getResources().getString(R.string.code_sar))) {
			txtMobileCode.setText("+966");
		} else if (strCountryLocale.equals(getResources().getString(R.string.code_omr))) {
			txtMobileCode.setText("+968");
		} else {
			txtMobileCode.setVisibility(View.GONE);
		}
	}

	/**
	 * This class validates the phone number.
	 */
	protected class AsyncTaskValidatePhone extends AsyncTask<String, Void, String> {

		/**
		 * strData stays "" when the request fails or returns no body, so parsing in onPostExecute
		 * fails and lands in the catch, which closes the spinner and says so.
		 */
		String strData = "", strUrl = "";

		@Override
		protected void onPreExecute() {
			globalClass.showProgressDialog(NotifyDialogActivity.this);
			isDialogShowing = true;
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				// Non-code_usa countries send the digits as given with locale_lang defaulting to
				// "qa_en"; code_usa adds a leading plus if it is missing, e.g. "15551234" becomes
				// "+15551234", with the default "en".
				if (!strCountryLocale.equals(getResources().getString(R.string.code_usa))) {
					strUrl = pref_domain.getString("domain", "") + "mobile/customer/validatemobile/" + params[0] + "/" + pref_locale.getString("locale_lang", "qa_en");
				} else {
					String strMobNo;
					if (params[0].contains("+")) {
						strMobNo = params[0];
					} else {
						strMobNo = "+" + params[0];
					}
					strUrl = pref_domain.getString("domain", "") + "mobile/customer/validatemobile/" + strMobNo + "/" + pref_locale.getString("locale_lang", "en");
				}
				HttpGet get = new HttpGet(strUrl);
				// The GET carries no body, and the JSON headers only describe the expected reply
				// format.
				get.setHeader("Content-Type", "application/json");
				get.setHeader("Accept", "application/json");
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					strData = EntityUtils.toString(entity);
					Log.e("Response", strData);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the raw body, or "" when the request failed or the reply had no entity.
			return strData;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Expects a JSON array and reads only its first object: [{"code":0}] marks the
				// number invalid, while [{"code":1}] or [{}] count as valid, since only code 0 is
				// a rejection.
				JSONArray jArr = new JSONArray(result);
				JSONObject jObj = jArr.getJSONObject(0);
				if (jObj.has("code") && jObj.getInt("code") == 0) {
					isMobileValid = false;
					if (pref_locale.getString("lang", "en").equals("en")) {
						edtPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid_phone_icon, 0);
					} else {
						edtPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid_phone_icon, 0);
					}
					// Moves focus back to the phone field so the user can correct it, with the
					// invalid icon shown at its end.
					edtPhone.requestFocus();
					// An invalid number closes the spinner here; on success it stays up for
					// AsyncPosting, which dismisses it.
					globalClass.dismissProgressDialog();
					isDialogShowing = false;
					globalClass.showCustomToast(NotifyDialogActivity.this, getResources().getString(R.string.no_is_invalid));
				} else {
					// A valid number posts at once without a second tap, keeping the validation
					// spinner open for AsyncPosting to close.
					isMobileValid = true;
					edtPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					
					strName = edtName.getText().toString();
					strEmail = edtEmail.getText().toString();
					strMobile = edtPhone.getText().toString();
					// Connectivity is checked again because the post is a separate request;
					// without it the spinner would stay up with nothing to dismiss it.
					if (cd.isConnectingToInternet()) {
						new AsyncPosting().execute();
					} else {
						globalClass.dismissProgressDialog();
						isDialogShowing = false;
						globalClass.showCustomToast(NotifyDialogActivity.this, getResources().getString(R.string.plz_chk_internet));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or access failure, such as an empty body or an empty array, closes the
				// spinner and shows the generic error toast, leaving isMobileValid unchanged.
				globalClass.dismissProgressDialog();
				isDialogShowing = false;
				globalClass.showCustomToast(NotifyDialogActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This class posts the out-of-stock notification request.
	 */
	private class AsyncPosting extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When started from the validation task the spinner is already up, so it is not shown
			// twice.
			if (!isDialogShowing) {
				globalClass.showProgressDialog(NotifyDialogActivity.this);
			}
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// Posts to domain plus "mobile/customer/notifyoutofstock", with the domain taken from
			// the "domain" preferences.
			String url = pref_domain.getString("domain", "") + "mobile/customer/notifyoutofstock";
			JSONObject data = new JSONObject();
			try {
				// The body holds the contact details, the product and category ids from the
				// intent, and locale_lang with default "en".
				data.put("name", strName);
				data.put("mobile", strMobile);
				data.put("email", strEmail);
				data.put("product_id", strProductId);
				data.put("category_id", strCategoryId);
				data.put("lang", pref_locale.getString("locale_lang", "en"));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			String result = "";
			InputStream isr = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				String json = data.toString();
				// The JSON is encoded as UTF-8 so that non-ASCII names and text reach the server
				// intact.
				StringEntity se = new StringEntity(json, HTTP.UTF_8);
				httppost.setEntity(se);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
				if (isr != null) {
					result = globalClass.convertInputStreamToString(isr);
				}
			} catch (Exception e) {
				// On any request failure result stays "", so the parse below fails and the empty
				// object is returned.
				Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
			}

			// Starts as an empty object so that a reply that is not a JSON object still returns a
			// non-null value, which onPostExecute treats as a failure.
			JSONObject jObj = new JSONObject();
			try {
				jObj = new JSONObject(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject jObj) {
			super.onPostExecute(jObj);
			// The spinner is closed and the flag reset first, whatever the outcome, so neither
			// task leaves it open after the post.
			globalClass.dismissProgressDialog();
			isDialogShowing = false;
			try {
				alertDialogBuilder = new AlertDialog.Builder(NotifyDialogActivity.this);
				// A status of "success" in any case shows the server message, and its OK finishes
				// the activity; an "error" status shows the server message but keeps the form open
				// for another try.
				if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("success")) {
					alertDialogBuilder.setMessage(jObj.getString("message")).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
					messageText.setTypeface(typeRegular);
					
				} else if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("error")) {
					// A success or error reply without a "message" key throws JSONException in
					// getString, which the catch below takes, so no dialog is shown.
					alertDialogBuilder.setMessage(jObj.getString("message")).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
					messageText.setTypeface(typeRegular);
					
				} else {
					// Any other reply, including the empty object from a failed request or parse,
					// gets the generic "something went wrong" message.
					alertDialogBuilder.setMessage(getResources().getString(R.string.smthng_wnt_wrng)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeSemibold);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeSemibold);
					messageText.setTypeface(typeRegular);
				}
			} catch (JSONException e) {
				// Exceptions from building or styling the dialog are only logged, and the spinner
				// has already been dismissed above.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
