/*
 * Builds the home tab from a search box, a results list, a no-result text and a container holding
 * the category fragment. A search action runs AsyncSearch in the background; it parses the
 * products with ProductListingActivity.parseProduct and then swaps the container for the results.
 * Tapping a result opens ProductDetailsActivity with the chosen model. isSearchVisible and
 * hideSearchView are public, so the hosting code can ask whether results are showing and restore
 * the category view.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.adapter.SearchAdapter;
import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.ProductModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The home tab: the shop's categories in sections (ShopByCategoryFragment) under a product search.
 * While the search shows its results, Back closes it first.
 */
public class HomeTabFragment extends Fragment {

    /**
     * Set to true when results are shown and back to false by hideSearchView.
     */
    public boolean isSearchVisible;
    private Activity mActivity;
    private Global globalClass;
    private SharedPreferences pref, pref_locale;
    private EditText edtSearch;
    private ListView lstSearch;
    private TextView txtNoResult;
    private FrameLayout homeContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity kept here serves later as the context for Global, the preferences, the
        // toasts and the intents.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_tab_fragment, container, false);
        globalClass = new Global(mActivity);
        pref = mActivity.getSharedPreferences("domain", Context.MODE_PRIVATE);
        pref_locale = mActivity.getSharedPreferences("locale", Context.MODE_PRIVATE);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        lstSearch = (ListView) view.findViewById(R.id.lstSearch);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        homeContainer = (FrameLayout) view.findViewById(R.id.home_container);

        // The child fragment manager restores its fragment after a recreation, so a new category
        // fragment is added only when none is there.
        if (getChildFragmentManager().findFragmentById(R.id.home_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.home_container, new ShopByCategoryFragment()).commit();
        }

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-blank text is handled. A query of "  " trims to
                // nothing and returns false, which leaves the key to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && edtSearch.getText().toString().trim().length() > 0) {
                    globalClass.hideKeypad(mActivity);
                    // While offline, a toast is shown and no request is made.
                    if (!new ConnectionDetector(mActivity).isConnectingToInternet()) {
                        globalClass.showCustomToast(mActivity, getResources().getString(R.string.plz_chk_internet));
                    } else {
                        new AsyncSearch().execute(edtSearch.getText().toString().trim());
                    }
                    // Returning true consumes the search action.
                    return true;
                }
                return false;
            }
        });

        lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ProductDetailsActivity.class);
                // The tapped ProductModel goes in the "model" extra, from which
                // ProductDetailsActivity takes the product id; fashion_id "0" is passed along with
                // it.
                intent.putExtra("model", (ProductModel) parent.getItemAtPosition(position));
                intent.putExtra("fashion_id", "0");
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Clears the query and hides both result views so that the category container shows again.
     */
    public void hideSearchView() {
        isSearchVisible = false;
        edtSearch.setText("");
        lstSearch.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.GONE);
        homeContainer.setVisibility(View.VISIBLE);
    }

    private class AsyncSearch extends AsyncTask<String, Void, ArrayList<ProductModel>> {

        @Override
        protected ArrayList<ProductModel> doInBackground(String... params) {
            ArrayList<ProductModel> arrList = new ArrayList<>();
            try {
                // URLEncoder turns spaces into "+", which are replaced by "%20" for a path
                // segment. For example, "red dress" with no saved locale_lang requests
                // {domain}mobile/search/red%20dress/en.
                HttpGet httpGet = new HttpGet(pref.getString("domain", "") + "mobile/search/"
                        + URLEncoder.encode(params[0], "UTF-8").replace("+", "%20") + "/"
                        + pref_locale.getString("locale_lang", "en"));
                httpGet.setHeader("Accept", "application/json");
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                // The reply object's "products" array holds one product object per result.
                JSONArray products = new JSONObject(EntityUtils.toString(httpEntity, "UTF-8")).getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    ProductModel model = ProductListingActivity.parseProduct(products.getJSONObject(i));
                    // Each model's title is set to its name before it goes into the list.
                    model.setTitle(model.getName());
                    arrList.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return arrList;
        }

        @Override
        protected void onPostExecute(ArrayList<ProductModel> arrList) {
            // The fragment may have been detached while the request ran; its views are then left
            // alone.
            if (!isAdded())
                return;
            isSearchVisible = true;
            homeContainer.setVisibility(View.GONE);
            lstSearch.setAdapter(new SearchAdapter(mActivity, arrList));
            // An empty list hides the list and shows the no-result text; otherwise the reverse.
            lstSearch.setVisibility(arrList.isEmpty() ? View.GONE : View.VISIBLE);
            txtNoResult.setVisibility(arrList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
