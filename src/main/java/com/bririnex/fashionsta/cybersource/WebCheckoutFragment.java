/*
 * Runs the card payment in a WebView built in code and turns the gateway's final page into a
 * launch of OrderConfirmationActivity. onCreateView pulls the cartId out of the argument, loads
 * the gateway URL for it and watches every finished page. showResult copies the query of the
 * details page into extras and finishes the host activity.
 */
package com.bririnex.fashionsta.cybersource;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririnex.fashionsta.OrderConfirmationActivity;
import com.bririnex.fashionsta.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosted web checkout: the card gateway's page (R.string.payment_gateway_url + the quote's cartId)
 * for the order in the argument "data", the checkout summary's cart response. When the gateway
 * returns to its details page, the query there is the result, shown on OrderConfirmationActivity.
 */
public class WebCheckoutFragment extends Fragment {

    private String strData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        strData = getArguments().getString("data");
        String strCartId = "";
        try {
            // The outer JSON's "data" field is itself JSON text, hence the two parses. On failure
            // strCartId stays "", and the gateway URL is loaded with no cart appended.
            strCartId = new JSONObject(new JSONObject(strData).getString("data")).getString("cartId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains("/mdetails.php") || url.contains("/mbdetails.php"))
                    showResult(Uri.parse(url));
            }
        });
        webView.loadUrl(getResources().getString(R.string.payment_gateway_url) + strCartId);
        return webView;
    }

    private void showResult(Uri uri) {
        Intent intent = new Intent(getActivity(), OrderConfirmationActivity.class);
        intent.putExtra("CartResponse", strData);
        intent.putExtra("status", uri.getQueryParameter("result"));
        // Only a CAPTURED result carries order_id. For example,
        // "...mdetails.php?result=CAPTURED&trackid=55" gives status CAPTURED and order_id 55,
        // while any other result gives only the status and the payment ids.
        if ("CAPTURED".equals(uri.getQueryParameter("result")))
            intent.putExtra("order_id", uri.getQueryParameter("trackid"));
        intent.putExtra("stripe_id", uri.getQueryParameter("paymentid"));
        intent.putExtra("trans_id", uri.getQueryParameter("tranid"));
        startActivity(intent);
        // Finishing the host means Back from the confirmation screen does not return to the
        // payment page.
        getActivity().finish();
    }
}
