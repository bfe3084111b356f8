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
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
 * One account form for three callers, told apart by the "flag" extra: "fromLogin" registers a new
 * account (customers/create) and logs it in, "fromEdit" saves the profile (customers/update) and
 * "fromEditPass" changes the password (customers/changepassword). login_detail is written as
 * LoginActivity writes it, so ProfileActivity shows the change on return.
 */
public class RegisterActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView txtHead;
    private LinearLayout lnrDetails;
    private EditText edtFname, edtLname, edtEmail, edtMobile, edtLandline, edtDob;
    private EditText edtOldPassword, edtPassword, edtConfirmPassword;
    private RadioButton radMale, radFemale;
    private Button btnSubmit;
    private SharedPreferences prefs, pref_login, pref_locale;
    private Global globalClass;
    private AlertDialog.Builder alertbuilder;
    private String strFlag, strUrl;
    private JSONObject parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.register_activity);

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

        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        Locale locale = new Locale(pref_locale.getString("lang", "en"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(this, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
        txtHead.setTypeface(Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en"))));

        lnrDetails = (LinearLayout) findViewById(R.id.lnrDetails);
        edtFname = (EditText) findViewById(R.id.edtFname);
        edtLname = (EditText) findViewById(R.id.edtLname);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        edtLandline = (EditText) findViewById(R.id.edtLandline);
        edtDob = (EditText) findViewById(R.id.edtDob);
        radMale = (RadioButton) findViewById(R.id.radMale);
        radFemale = (RadioButton) findViewById(R.id.radFemale);
        edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        prefs = getSharedPreferences("domain", MODE_PRIVATE);
        pref_login = getSharedPreferences("login_detail", MODE_PRIVATE);
        alertbuilder = new AlertDialog.Builder(this);
        strFlag = getIntent().getStringExtra("flag");

        if (strFlag.equals("fromEditPass")) {
            txtHead.setText(getResources().getString(R.string.change_password));
            lnrDetails.setVisibility(View.GONE);
            edtPassword.setHint(getResources().getString(R.string.hint_new_password));
        } else {
            edtOldPassword.setVisibility(View.GONE);
            if (strFlag.equals("fromEdit")) {
                txtHead.setText(getResources().getString(R.string.edit_profile));
                edtPassword.setVisibility(View.GONE);
                edtConfirmPassword.setVisibility(View.GONE);
                // The stored values, as ProfileActivity shows them; dob "yyyy-MM-dd HH:mm:ss" without the time.
                edtFname.setText(pref_login.getString("FName", ""));
                edtLname.setText(pref_login.getString("LName", ""));
                edtEmail.setText(pref_login.getString("email", ""));
                edtMobile.setText(pref_login.getString("mobile", ""));
                edtLandline.setText(pref_login.getString("landline", ""));
                edtDob.setText(pref_login.getString("dob", "").split(" ")[0]);
                radMale.setChecked(pref_login.getString("gender", "").equals(getResources().getString(R.string.male)));
                radFemale.setChecked(pref_login.getString("gender", "").equals(getResources().getString(R.string.female)));
            } else {
                txtHead.setText(getResources().getString(R.string.register));
            }
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent = new JSONObject();
                try {
                    if (strFlag.equals("fromEditPass")) {
                        if (edtOldPassword.getText().toString().equals("") || edtPassword.getText().toString().equals("")) {
                            showAlert(getResources().getString(R.string.all_fields_are_required_password), false);
                            return;
                        }
                        strUrl = "customers/changepassword";
                        parent.put("customer_id", pref_login.getString("id", ""));
                        parent.put("old_password", edtOldPassword.getText().toString());
                        parent.put("new_password", edtPassword.getText().toString());
                    } else {
                        if (edtFname.getText().toString().equals("") || edtLname.getText().toString().equals("")
                                || edtEmail.getText().toString().equals("")
                                || (strFlag.equals("fromLogin") && edtPassword.getText().toString().equals(""))) {
                            showAlert(getResources().getString(strFlag.equals("fromLogin")
                                    ? R.string.all_fields_are_required_register : R.string.all_fields_are_required_profile), false);
                            return;
                        }
                        if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText()).matches()) {
                            showAlert(getResources().getString(R.string.invalid_email_notify_me), false);
                            return;
                        }
                        if (strFlag.equals("fromLogin")) {
                            strUrl = "customers/create";
                            parent.put("password", edtPassword.getText().toString());
                        } else {
                            strUrl = "customers/update";
                            parent.put("customer_id", pref_login.getString("id", ""));
                        }
                        parent.put("firstname", edtFname.getText().toString());
                        parent.put("lastname", edtLname.getText().toString());
                        parent.put("email", edtEmail.getText().toString());
                        parent.put("mobile", edtMobile.getText().toString());
                        parent.put("landline", edtLandline.getText().toString());
                        parent.put("gender", radMale.isChecked() ? "1" : radFemale.isChecked() ? "2" : "");
                        parent.put("dob", edtDob.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!strFlag.equals("fromEdit") && !edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                    showAlert(getResources().getString(R.string.password_mismatch), false);
                    return;
                }
                new AsyncTaskPost().execute();
            }
        });
    }

    /** An alert with one OK button; with finishAfter, OK closes the screen. */
    private void showAlert(String message, final boolean finishAfter) {
        alertbuilder = new AlertDialog.Builder(RegisterActivity.this);
        alertbuilder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (finishAfter)
                            finish();
                    }
                });
        alertbuilder.create().show();
    }


    class AsyncTaskPost extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            globalClass.showProgressDialog(RegisterActivity.this);
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            String result = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(prefs.getString("domain", "") + strUrl);
                httppost.setEntity(new StringEntity(parent.toString(), "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                if (is != null) {
                    result = globalClass.convertInputStreamToString(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                JSONObject obj = jsonArray.getJSONObject(0);
                if (obj.getInt("status") != 200) {
                    showAlert(obj.getString("message"), false);
                    return;
                }
                SharedPreferences.Editor editor = pref_login.edit();
                if (strFlag.equals("fromEditPass")) {
                    editor.putString("password", "");
                } else {
                    JSONObject data = obj.getJSONObject("data");
                    String strFirnNm = data.isNull("firstname") ? "" : data.getString("firstname");
                    String strLstNm = data.isNull("lastname") ? "" : data.getString("lastname");
                    editor.putString("id", data.getString("id"));
                    editor.putString("FName", strFirnNm);
                    editor.putString("LName", strLstNm);
                    editor.putString("username", strFirnNm + " " + strLstNm);
                    editor.putString("email", data.getString("email"));
                    editor.putString("mobile", data.optString("mobile"));
                    editor.putString("landline", data.optString("landline"));
                    editor.putString("gender", data.optString("gender").equals("1") ? getResources().getString(R.string.male)
                            : data.optString("gender").equals("2") ? getResources().getString(R.string.female) : "");
                    editor.putString("dob", data.optString("dob"));
                    if (strFlag.equals("fromLogin")) {
                        editor.putString("password", "");
                        editor.putString("news_subscription", "");
                        editor.putString("AddLine1", "");
                        editor.putString("AddLine2", "");
                        editor.putString("country", "");
                        editor.putString("city", "");
                        editor.putString("area", "");
                        editor.putString("image", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg");
                        editor.putBoolean("logged_status", true);
                        editor.putBoolean("logged_status_fb", false);
                        editor.putBoolean("logged_status_gp", false);
                    }
                }
                editor.commit();
                showAlert(obj.getString("message"), true);
            } catch (Exception e) {
                e.printStackTrace();
                globalClass.showCustomToast(RegisterActivity.this, getResources().getString(R.string.smthng_wnt_wrng));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
