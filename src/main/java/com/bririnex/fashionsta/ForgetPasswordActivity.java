/*
 * Checks an e-mail address locally, then posts it as JSON to the backend's password-reset endpoint
 * and shows the reply in an alert. The click handler stores the entered text in strEmail before
 * starting AsyncTaskPost, which reads that field on its background thread. The reply is read as a
 * JSON array whose first object carries "message" and "status". Status 200 makes the alert's OK
 * finish the activity, any other status leaves the form open, and a missing or unreadable reply
 * shows a generic toast.
 */
package com.bririnex.fashionsta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Locale;

/**
 * Asks for the account's e-mail address and requests a password reset (customers/forgotpassword).
 * The shop's answer is shown; after a sent reset, OK closes the screen.
 */
public class ForgetPasswordActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView txtHead;
    private EditText edtEmail;
    private Button btnSubmit;
    private SharedPreferences prefs, pref_locale;
    private Global globalClass;
    private String strEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.forget_password_activity);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) mToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        txtHead.setVisibility(View.VISIBLE);
        txtHead.setText(getResources().getString(R.string.forgot_password));

        // The saved language, "en" by default, is applied to the default Locale and the base
        // resources, so the alert and toast strings looked up later come in that language.
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        Locale locale = new Locale(pref_locale.getString("lang", "en"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        txtHead.setTypeface(Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en"))));

        // The "domain" preference is the backend base URL prefixed to the request path.
        prefs = getSharedPreferences("domain", MODE_PRIVATE);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strEmail = edtEmail.getText().toString();
                if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                    showAlert(getResources().getString(R.string.invalid_email_notify_me), false);
                } else {
                    new AsyncTaskPost().execute();
                }
            }
        });
    }

    /** An alert with one OK button; with finishAfter, OK closes the screen. */
    private void showAlert(String message, final boolean finishAfter) {
        // setCancelable(false) leaves OK as the only way out, so Back or an outside tap cannot
        // skip the finish that finishAfter asks for.
        new AlertDialog.Builder(ForgetPasswordActivity.this).setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // finishAfter is true only for a successful reset, so a failed one keeps
                        // the form open for another try.
                        if (finishAfter)
                            finish();
                    }
                }).create().show();
    }


    /**
     * Posts {"email": strEmail} to {domain}customers/forgotpassword and hands the parsed reply
     * array, or null, to onPostExecute.
     */
    class AsyncTaskPost extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            globalClass.showProgressDialog(ForgetPasswordActivity.this);
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            String result = "";
            try {
                JSONObject parent = new JSONObject();
                parent.put("email", strEmail);
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(prefs.getString("domain", "") + "customers/forgotpassword");
                httppost.setEntity(new StringEntity(parent.toString(), "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                // The response body is read through Global's stream helper into result.
                InputStream is = httpEntity.getContent();
                if (is != null) {
                    result = globalClass.convertInputStreamToString(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed request leaves result empty, so the array parse throws, jsonArray stays
            // null and onPostExecute handles it.
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            globalClass.dismissProgressDialog();
            try {
                // A null array throws NullPointerException and an empty one JSONException; both
                // reach the catch below and show the generic toast.
                JSONObject obj = jsonArray.getJSONObject(0);
                // The message is shown as it arrives, and a status of 200 closes the screen after
                // OK. A missing "message" or "status" throws and also falls to the toast.
                showAlert(obj.getString("message"), obj.getInt("status") == 200);
            } catch (Exception e) {
                e.printStackTrace();
                globalClass.showCustomToast(ForgetPasswordActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the form without sending anything.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
