/*
 * Finds a product id in the intent, loads the full product in the background and fills the screen
 * through showProduct once it arrives. Only AsyncLoading sets the product field, which showProduct
 * and the image, review and cart listeners then read. Adding to cart depends on the stored user
 * id: an empty id writes a row straight into the local cart through Helper, otherwise
 * AsyncTaskAddCart sends the request and replaces the local cart with the reply. Each path ends in
 * updateBadgeToCart, which takes a fresh count and rebuilds the menu so the badge shows it.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.ConnectionDetector;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.ProductModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One product (extra "model", or "id" from a push or banner) as GET mobile/product/{id}/{lang}
 * gives it: images (a tap opens them in Viewer), name, prices, stock, description and reviews
 * (ReviewsActivity). A product in stock goes into the cart: a guest's into the local cart table,
 * a customer's into the backend cart (mobile/customer/addcartproductnew, whose reply refills the
 * local table the badge counts). A sold-out one offers NotifyDialogActivity. Opened from a push
 * (extra "activity"), Back returns to the main screen.
 */
public class ProductDetailsActivity extends AppCompatActivity {

    private Global globalClass;
    private ConnectionDetector cd;
    private SharedPreferences pref, pref_locale, prefs_user;
    /**
     * strProductId is the id used in every request; strActivity is non-null only when the
     * "activity" extra was sent; strUserId is the logged-in customer's id.
     */
    private String strProductId, strFashionId, strActivity, strUserId;
    private ProductModel product;
    private TextView txtHead, txtName, txtFinalPrice, txtRegularPrice, txtStock, txtDescription, txtReviews, txtNotification;
    private ImageView imgProduct;
    private Button btnAddCart, btnNotify;
    private LinearLayout lnrDetails;
    /**
     * The badge number kept between a recount and onCreateOptionsMenu, which draws it.
     */
    private int badgeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(R.layout.activity_product_details);
        cd = new ConnectionDetector(this);
        pref = getSharedPreferences("domain", MODE_PRIVATE);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        prefs_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        // An empty id means no customer is logged in, and the cart button then works on the local
        // table only.
        strUserId = prefs_user.getString("id", "");

        Intent intent = getIntent();
        ProductModel model = (ProductModel) intent.getSerializableExtra("model");
        // A passed model wins over the "id" extra; for example, a search result uses the model's
        // entity id, while a push with only "id" uses that.
        strProductId = model != null ? model.getEntity_id() : intent.getStringExtra("id");
        // A missing fashion id becomes "0", which the guest cart row then stores.
        strFashionId = intent.getStringExtra("fashion_id") == null ? "0" : intent.getStringExtra("fashion_id");
        strActivity = intent.getStringExtra("activity");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txtHead = (TextView) toolbar.findViewById(R.id.txtHead);
        // The header shows the model's name or the "title" extra at once; showProduct replaces it
        // with the loaded name.
        txtHead.setText(model != null ? model.getName() : intent.getStringExtra("title"));
        Typeface typeSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
        txtHead.setTypeface(typeSemibold);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        lnrDetails = (LinearLayout) findViewById(R.id.lnrDetails);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        txtName = (TextView) findViewById(R.id.txtName);
        txtFinalPrice = (TextView) findViewById(R.id.txtFinalPrice);
        txtRegularPrice = (TextView) findViewById(R.id.txtRegularPrice);
        txtStock = (TextView) findViewById(R.id.txtStock);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtReviews = (TextView) findViewById(R.id.txtReviews);
        btnAddCart = (Button) findViewById(R.id.btnAddCart);
        btnNotify = (Button) findViewById(R.id.btnNotify);
        txtName.setTypeface(typeSemibold);

        imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, Viewer.class);
                // The viewer receives the loaded image list, together with post "0".
                intent.putExtra("arraylist", product.getImages());
                intent.putExtra("post", "0");
                startActivity(intent);
            }
        });
        txtReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewsActivity.class);
                intent.putExtra("product_id", strProductId);
                // The reviews parsed by AsyncLoading are passed along, so the reviews screen opens
                // with them already in hand.
                intent.putExtra("review_array", product.getReviews());
                startActivity(intent);
            }
        });
        btnNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, NotifyDialogActivity.class);
                intent.putExtra("product_id", strProductId);
                // An empty category id is sent with the product id for the notify request.
                intent.putExtra("category_id", "");
                startActivity(intent);
            }
        });
        btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest path: the row is inserted locally with no server call, so it works
                // offline.
                if (strUserId.equals("")) {
                    Helper helper = new Helper(ProductDetailsActivity.this);
                    helper.open();
                    // The row takes the product's prices with tax, saleability, image and sku,
                    // quantity 1, and the fashion id in two positions; the remaining arguments are
                    // constants.
                    helper.insertProductsToCart("", product.getEntity_id(), product.getName(), product.getShortDescription(),
                            product.getRegular_price_with_tax(), product.getFinal_price_with_tax(), product.getIs_saleable(),
                            product.getImage(), 1, strFashionId, strFashionId, "0", product.getSku(), "{}", "{}", "");
                    helper.close();
                    globalClass.showCustomToast(ProductDetailsActivity.this, getResources().getString(R.string.added_to_cart));
                    updateBadgeToCart();
                } else if (cd.isConnectingToInternet()) {
                    new AsyncTaskAddCart().execute();
                } else {
                    globalClass.showCustomToast(ProductDetailsActivity.this, getResources().getString(R.string.plz_chk_internet));
                }
            }
        });

        // The product is fetched only when online; offline, a toast is shown and the details are
        // never filled.
        if (cd.isConnectingToInternet()) {
            new AsyncLoading().execute();
        } else {
            globalClass.showCustomToast(this, getResources().getString(R.string.plz_chk_internet));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is recomputed on every resume, so cart changes made on other screens, such as
        // the cart opened from the badge, appear on return.
        updateBadgeToCart();
    }

    private void updateBadgeToCart() {
        // Global supplies the count for the cart table, and invalidateOptionsMenu makes
        // onCreateOptionsMenu run again to redraw the badge with it.
        badgeCount = globalClass.updateBadgeToCart1(this, globalClass.cartTable);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared main menu is inflated, and every item except the cart is hidden.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(menu.getItem(i).getItemId() == R.id.menu_cart);
        View count = menu.findItem(R.id.menu_cart).getActionView();
        txtNotification = (TextView) count.findViewById(R.id.txtNotification);
        // A count of 0 hides the badge; a count of 3 shows "3".
        txtNotification.setVisibility(badgeCount == 0 ? View.INVISIBLE : View.VISIBLE);
        txtNotification.setText(Integer.toString(badgeCount));
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens through FragmentsHandlerActivity with type "cart" and the my_cart
                // title.
                Intent intent = new Intent(ProductDetailsActivity.this, FragmentsHandlerActivity.class);
                intent.putExtra("head", getResources().getString(R.string.my_cart));
                intent.putExtra("type", "cart");
                startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so a product opened from a push also returns to the
            // main screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the push flag, CLEAR_TOP together with NEW_TASK brings up the main screen instead
        // of leaving the app.
        if (strActivity != null) {
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showProduct() {
        // Prices are formatted for the saved country, with the code_usa string as the default.
        String strCountry = pref_locale.getString("country", getResources().getString(R.string.code_usa));
        txtHead.setText(product.getName());
        txtName.setText(product.getName());
        txtFinalPrice.setText(globalClass.priceFormatting(product.getFinal_price_with_tax(), strCountry));
        // The regular price is shown, struck through, only when the final price is lower. For
        // example, final "80.00" against regular "100.00" shows both; equal prices hide the
        // regular one.
        boolean discounted = Double.parseDouble(product.getFinal_price_with_tax()) < Double.parseDouble(product.getRegular_price_with_tax());
        txtRegularPrice.setVisibility(discounted ? View.VISIBLE : View.GONE);
        txtRegularPrice.setText(globalClass.priceFormatting(product.getRegular_price_with_tax(), strCountry));
        // OR-ing the strike-through flag in leaves the other paint flags as they were, and
        // repeated calls change nothing.
        txtRegularPrice.setPaintFlags(txtRegularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // "1" means in stock, which shows the cart button; any other value shows sold out and the
        // notify button instead.
        boolean saleable = product.getIs_saleable().equals("1");
        txtStock.setText(getResources().getString(saleable ? R.string.in_stock : R.string.sold_out));
        btnAddCart.setVisibility(saleable ? View.VISIBLE : View.GONE);
        btnNotify.setVisibility(saleable ? View.GONE : View.VISIBLE);
        // The HTML description is reduced to plain text and trimmed of surrounding whitespace.
        txtDescription.setText(Html.fromHtml(product.getDescription()).toString().trim());
        txtReviews.setText(getResources().getString(R.string.read_reviews) + " (" + product.getReviews().size() + ")");
        // The first gallery image is shown, or the main image when the gallery is empty.
        globalClass.setImage(this, product.getImages().isEmpty() ? product.getImage() : product.getImages().get(0), imgProduct, true);
        // The details block is made visible only after all of its fields are filled.
        lnrDetails.setVisibility(View.VISIBLE);
    }

    /** GET mobile/product/{id}/{locale_lang} → {status, product: P + images, description, reviews}. */
    private class AsyncLoading extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            globalClass.showProgressDialog(ProductDetailsActivity.this);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // For example, with no saved locale_lang this requests
                // {domain}mobile/product/{id}/en.
                HttpGet httpGet = new HttpGet(pref.getString("domain", "") + "mobile/product/" + strProductId + "/"
                        + pref_locale.getString("locale_lang", "en"));
                httpGet.setHeader("Content-Type", "application/json");
                httpGet.setHeader("Accept", "application/json");
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
                JSONObject json = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
                // Only status 200 builds the product; for any other status product stays null and
                // onPostExecute shows the reply's message.
                if (json.getInt("status") == 200) {
                    JSONObject jsonProduct = json.getJSONObject("product");
                    // The base fields are parsed by ProductListingActivity.parseProduct, the same
                    // routine the search uses; description, images and reviews are added here.
                    product = ProductListingActivity.parseProduct(jsonProduct);
                    product.setDescription(jsonProduct.getString("description"));
                    JSONArray images = jsonProduct.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++)
                        product.getImages().add(images.getString(i));
                    JSONArray reviews = jsonProduct.getJSONArray("reviews");
                    // Each review reuses a ProductModel as its holder, filling only name, title,
                    // description and rating.
                    for (int i = 0; i < reviews.length(); i++) {
                        JSONObject jsonReview = reviews.getJSONObject(i);
                        ProductModel review = new ProductModel();
                        review.setName(jsonReview.getString("name"));
                        review.setTitle(jsonReview.getString("title"));
                        review.setDescription(jsonReview.getString("description"));
                        review.setRating(jsonReview.getString("rating"));
                        product.getReviews().add(review);
                    }
                }
                // The reply is returned whether or not it succeeded, so its message can be shown
                // on failure.
                return json;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            globalClass.dismissProgressDialog();
            // Success is judged by whether product was built. Otherwise the reply's "message" is
            // shown if present, or the generic text when there is no reply or no message.
            if (product != null) {
                showProduct();
            } else {
                globalClass.showCustomToast(ProductDetailsActivity.this, json != null && json.has("message")
                        ? json.optString("message") : getResources().getString(R.string.smthng_wnt_wrng));
            }
        }
    }

    /**
     * The customer's cart call WishlistFragment makes: POST mobile/customer/addcartproductnew
     * {customer_id, lang, product_id, quantity}; a "Success" reply's items become the local cart.
     */
    private class AsyncTaskAddCart extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            globalClass.showProgressDialog(ProductDetailsActivity.this);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject jObj = new JSONObject();
                // The body names the customer and product and asks for quantity 1, with the
                // language for the reply's item texts.
                jObj.put("customer_id", strUserId);
                jObj.put("lang", pref_locale.getString("locale_lang", "en"));
                jObj.put("product_id", strProductId);
                jObj.put("quantity", 1);
                HttpPost httpPost = new HttpPost(pref.getString("domain", "") + "mobile/customer/addcartproductnew");
                httpPost.setEntity(new StringEntity(jObj.toString(), HTTP.UTF_8));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                JSONObject result = new JSONObject(globalClass.convertInputStreamToString(httpResponse.getEntity().getContent()));
                // Here success is the string "Success", not the numeric 200 that the product
                // request uses.
                if (result.getString("status").equals("Success")) {
                    Helper helper = new Helper(ProductDetailsActivity.this);
                    helper.open();
                    // The local cart is emptied and refilled from "items", so it mirrors the
                    // server cart; a reply with 2 items leaves exactly 2 rows.
                    helper.deleteAll(globalClass.cartTable);
                    JSONArray items = result.getJSONArray("items");
                    for (int l = 0; l < items.length(); l++) {
                        JSONObject item = items.getJSONObject(l);
                        helper.insertProductsToCart(item.getString("item_id"), item.getString("entity_id"), item.getString("name"),
                                item.getString("short_description"), item.getString("regular_price"), item.getString("final_price"),
                                item.getString("is_saleable"), item.getString("image_url"), Integer.parseInt(item.getString("quantity")),
                                item.getString("exclusive"), item.getString("fashionsta_id"), "0", "", "0", "0", "");
                    }
                    helper.close();
                }
                // The result goes back on both success and failure, so the server's message is
                // shown either way.
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            globalClass.dismissProgressDialog();
            // optString gives "" when the reply has no "message"; only a failed request or parse
            // shows the generic text.
            globalClass.showCustomToast(ProductDetailsActivity.this, result != null
                    ? result.optString("message") : getResources().getString(R.string.smthng_wnt_wrng));
            // The badge is recounted after the reply, since a successful call has rewritten the
            // local cart.
            updateBadgeToCart();
        }
    }
}
