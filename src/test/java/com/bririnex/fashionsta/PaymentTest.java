package com.bririnex.fashionsta;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.StripePayment.StripePaymentActivity;
import com.bririnex.fashionsta.helper.Helper;
import com.bririnex.fashionsta.model.AddressModel;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card, web and gateway payment, the order result and its screenshot. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.logInDemo();
        // With the IO scheduler made immediate, the card call has finished by the time pressPay's
        // idle returns.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate()); // the card calls run in place of a worker thread
    }

    @After
    public void tearDown() {
        // Resets the hook so later tests get the normal RxJava schedulers.
        RxJavaHooks.reset();
    }

    /** The card screen as the summary opens it, with a card typed in. */
    static StripePaymentActivity cardScreen() {
        // CheckoutTest.pay picks the card option on the summary and returns the intent that opens
        // the card screen.
        Intent intent = CheckoutTest.pay(CheckoutTest.openSummary(), R.id.radCard);
        StripePaymentActivity stripe = Robolectric.buildActivity(StripePaymentActivity.class, intent).setup().get();
        // Types a complete card: number, expiry 12/30 and CVC 123.
        type(stripe, "4242424242424242", "12/30", "123");
        return stripe;
    }

    static void type(StripePaymentActivity stripe, String number, String expiry, String cvc) {
        // The number, expiry and CVC fields are found by their tags inside the card input widget.
        View widget = stripe.findViewById(R.id.card_input_widget);
        ((EditText) widget.findViewWithTag("card_number")).setText(number);
        ((EditText) widget.findViewWithTag("expiry_date")).setText(expiry);
        ((EditText) widget.findViewWithTag("cvc")).setText(cvc);
    }

    static void pressPay(StripePaymentActivity stripe) {
        // The total view serves as the pay button; the idle lets the payment answer and any alert
        // arrive.
        stripe.findViewById(R.id.txtTotal).performClick();
        TestSupport.idle();
    }

    static String alertMessage() {
        // Reads the message of the most recently created alert, which may already be dismissed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The card stand-in set to paid. */
    static final Stripe.Approver PAID = new Stripe.Approver() {
        // Every card gets the same fixed token.
        public Token approveToken(Card card) {
            return new Token("tok_test");
        }

        // Every source request gets the same fixed source id and secret.
        public Source approveSource(SourceParams params) {
            return new Source("src_test", "secret", null, new SourceCardData("optional"));
        }
    };

    /** A card payment with the card stand-in set to paid: the result screen's intent. */
    static Intent paidResult() {
        // Set only around the payment; the finally block clears it even on failure, so later tests
        // see the declining default.
        Stripe.approver = PAID;
        try {
            StripePaymentActivity stripe = cardScreen();
            pressPay(stripe);
            // The intent the card screen started after a paid charge, which result() later opens.
            return shadowOf(stripe).getNextStartedActivity();
        } finally {
            Stripe.approver = null;
        }
    }

    /** The gateway's page in the web view leads to its details page: the view follows that link. */
    static void followGatewayPage(WebView webView) throws Exception {
        String page;
        // Fetches the page the web view last loaded over HTTP, because the shadow web view does
        // not fetch pages itself.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first href on the gateway page is the link to its details page.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // Runs the client's page-loaded callbacks for the first page before loading the link, as a
        // real web view would.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Undoes HTML escaping of ampersands; for example "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        webView.loadUrl(link.group(1).replace("&amp;", "&"));
        TestSupport.idle();
    }

    static OrderConfirmationActivity result(Intent intent) {
        // Checks the intent targets the result screen before building that screen from it.
        assertEquals(OrderConfirmationActivity.class.getName(), intent.getComponent().getClassName());
        OrderConfirmationActivity activity = Robolectric.buildActivity(OrderConfirmationActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void declinedCardIsShownAndPayCanBePressedAgain() {  // the stand-in answers unpaid
        StripePaymentActivity stripe = cardScreen();
        pressPay(stripe);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your card was declined.", alertMessage());
        // Every shown dialog is the alert, belongs to another activity or is hidden, so the
        // progress dialog was dismissed on failure.
        for (Dialog d : ShadowDialog.getShownDialogs())  // the progress dialog is down
            assertTrue(d instanceof AlertDialog || d.getOwnerActivity() != stripe || !d.isShowing());
        // Dismissing first lets the second press be seen to raise a new alert, as assertNotSame
        // checks.
        first.dismiss();
        pressPay(stripe);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Your card was declined.", alertMessage());
        // A declined card starts no further screen.
        assertNull(shadowOf(stripe).getNextStartedActivity());
    }

    @Test
    public void incompleteCardIsRefused() {
        StripePaymentActivity stripe = cardScreen();
        // Retyped with an empty CVC, so the card is incomplete.
        type(stripe, "4242424242424242", "12/30", "");
        pressPay(stripe);
        assertEquals("Please enter valid card details", alertMessage());
    }

    @Test
    public void paidCardConfirmsTheOrder() {  // stand-in set to paid
        Intent intent = paidResult();
        // Order 5001 succeeded, with the charge id the backend returned.
        assertEquals("5001", intent.getStringExtra("order_id"));
        assertEquals("success", intent.getStringExtra("status"));
        assertEquals("ch_000001", intent.getStringExtra("stripe_id"));
        assertTrue(intent.getStringExtra("CartResponse").contains("Cotton Blouse"));
        // The backend's cart is empty after the order, as the cart screen shows.
        assertTrue(CartTest.texts(CartTest.openCart().get()).contains("Your cart is empty")); // the order took the cart
    }

    /** After a refused charge, Pay can be pressed again. */
    @Test
    public void aRefusedChargeCanBeRetried() throws Exception {
        // An approver that approves every card, set and cleared in this test.
        Stripe.approver = new Stripe.Approver() {
            public Token approveToken(Card card) {
                return new Token("tok_test");
            }

            public Source approveSource(SourceParams params) {
                return new Source("src_test", "secret", null, new SourceCardData("optional"));
            }
        };
        try {
            StripePaymentActivity stripe = cardScreen();
            // Raises product 2003 to quantity 2 after the screen opened, so the backend's order
            // total, 42.00, differs from the 23.50 the screen charges and the charge is refused.
            CartTest.post("updateCart", "{\"cart\":{\"customer_id\":42,\"product_id\":\"2003\",\"fashionsta_id\":\"0\",\"qty\":\"2\"}}");
            pressPay(stripe);
            String refused = "The amount 23.50 does not match the order total 42.00.";
            assertEquals(refused, alertMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            pressPay(stripe);
            // A new alert is showing, so Pay answered again after the first refusal.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(refused, alertMessage());
        } finally {
            Stripe.approver = null;
        }
    }

    /** A payment call that gets no answer is shown as failed. */
    @Test
    public void aPaymentCallWithoutAnswerIsShown() {
        Stripe.approver = PAID;
        try {
            StripePaymentActivity stripe = cardScreen();
            // Starting then stopping leaves nothing listening on the port, so the payment call
            // gets no answer; ensureRunning in the finally block brings the backend back.
            ShopServer.start(TestSupport.PORT).stop();
            pressPay(stripe);
            assertEquals("Payment failed, please try again", alertMessage());
        } finally {
            Stripe.approver = null;
            ShopServer.ensureRunning(TestSupport.PORT);
        }
    }

    /** A name in another script reaches the order as typed. */
    @Test
    public void aNonLatinNameReachesTheOrder() {
        Stripe.approver = PAID;
        try {
            Intent intent = CheckoutTest.pay(CheckoutTest.openSummary(), R.id.radCard);
            AddressModel address = (AddressModel) intent.getSerializableExtra("address_Model");
            // Changes the first name in the address taken from the pay intent and puts it back
            // before the card screen is built.
            address.setShippingAddressfirstname("Дана");
            StripePaymentActivity stripe = Robolectric.buildActivity(StripePaymentActivity.class, intent.putExtra("address_Model", address)).setup().get();
            type(stripe, "4242424242424242", "12/30", "123");
            pressPay(stripe);
        } finally {
            Stripe.approver = null;
        }
        // The order is read back from the history, so the name is checked as the backend stored
        // it.
        OrderHistory history = LoginTest.start(OrderHistory.class, new Intent());
        ListView list = (ListView) history.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OrderDetail detail = LoginTest.start(OrderDetail.class, shadowOf(history).getNextStartedActivity());
        // The detail shows the first name followed by the last name.
        assertEquals("Дана Demo", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void cancelReturnsToTheMainScreen() {
        StripePaymentActivity stripe = cardScreen();
        // Back asks for confirmation before leaving the payment.
        stripe.onBackPressed();
        assertEquals("You really want to cancel payment?", alertMessage());
        // Confirming goes home with CLEAR_TOP and finishes the card screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent home = shadowOf(stripe).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(stripe.isFinishing());
    }

    @Test
    public void webPaymentShowsTheGatewayResult() throws Exception {
        Intent intent = CheckoutTest.pay(CheckoutTest.openSummary(), R.id.radWeb);
        WebPaymentActivity web = Robolectric.buildActivity(WebPaymentActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webViewAbt);
        // The web view opens the backend's gateway page for order 5001.
        assertEquals(TestSupport.DOMAIN + "payment/gateway/5001", shadowOf(webView).getLastLoadedUrl());
        followGatewayPage(webView);
        OrderConfirmationActivity result = result(shadowOf(web).getNextStartedActivity());
        List<String> shown = TestSupport.texts(result.getWindow().getDecorView());
        // The gateway's answer is a failure, which the result screen shows along with the cart's
        // products.
        assertTrue(shown.toString(), shown.contains("Failed") && shown.contains("Your order failed") && shown.contains("Cotton Blouse"));
    }

    @Test
    public void gatewayCheckoutShowsTheGatewayResult() throws Exception {
        Intent intent = CheckoutTest.pay(CheckoutTest.openSummary(), R.id.radGateway);
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, intent).setup().get();
        TestSupport.idle();
        // The gateway screen puts its web view as the first child of the container.
        WebView webView = (WebView) ((android.view.ViewGroup) gateway.findViewById(R.id.web_checkout_fragment_container)).getChildAt(0);
        assertEquals(TestSupport.DOMAIN + "payment/gateway/5001", shadowOf(webView).getLastLoadedUrl());
        followGatewayPage(webView);
        Intent next = shadowOf(gateway).getNextStartedActivity();
        // The gateway result carries no order_id, yet the result screen still shows the failure.
        assertNull(next.getStringExtra("order_id"));
        assertTrue(TestSupport.texts(result(next).getWindow().getDecorView()).contains("Your order failed"));
        // The gateway screen finishes once it has handed over to the result screen.
        assertTrue(gateway.isFinishing());
    }

    @Test
    public void orderResultShowsTheOrder() {
        OrderConfirmationActivity result = result(paidResult());
        List<String> shown = TestSupport.texts(result.getWindow().getDecorView());
        // The result shows status, order id, name, product, item count, amount and both payment
        // ids.
        assertTrue(shown.toString(), shown.contains("Pending") && shown.contains("5001") && shown.contains("Dana Demo")
                && shown.contains("Cotton Blouse") && shown.contains("1 items") && shown.contains("$ 23.500")
                && shown.contains("ch_000001") && shown.contains("txn_000001"));
    }

    /** A cart response whose shipping and tax totals are null. */
    @Test
    public void orderResultWithoutShippingOrTaxTotals() throws Exception {
        Intent intent = paidResult();
        JSONObject response = new JSONObject(intent.getStringExtra("CartResponse"));
        // Sets both totals to JSON null in the response before the result screen reads it.
        response.getJSONObject("data").getJSONObject("totals").put("shipping_amount", JSONObject.NULL).put("tax", JSONObject.NULL);
        OrderConfirmationActivity result = result(intent.putExtra("CartResponse", response.toString()));
        // A null tax shows as $ 0.00, and the total still shows as before.
        assertEquals("$ 0.00", ((TextView) result.findViewById(R.id.txtTax)).getText().toString());
        assertTrue(TestSupport.texts(result.getWindow().getDecorView()).contains("$ 23.500"));
    }

    @Test
    public void doneEmptiesTheLocalCartAndGoesHome() {
        OrderConfirmationActivity result = result(paidResult());
        // Done goes home and removes every row from the local cart table.
        result.findViewById(R.id.btnDone).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, new Helper(result).getCount("cart"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void screenshotIsSharedSavedOrDeleted() throws Exception {
        OrderConfirmationActivity result = result(paidResult());
        // The write grant lets the screen save the screenshot file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result.findViewById(R.id.imgFilter).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), intent.getComponent().getClassName());
        File picture = (File) intent.getSerializableExtra("picture");
        // The screenshot file exists and is not empty.
        assertTrue(picture.length() > 0);
        // The file name holds no colon and no space.
        assertFalse(picture.getName(), picture.getName().matches(".*[: ].*"));  // names external storage refuses
        ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class, intent).setup().get();
        ImageView shown = (ImageView) shot.findViewById(R.id.imgScreenShot);
        // Polls at most 50 times, 100 ms apart (about five seconds), idling each time so Glide's
        // result can reach the view.
        for (int i = 0; i < 50 && shown.getDrawable() == null; i++) {  // Glide decodes the file off the main thread
            Thread.sleep(100);
            TestSupport.idle();
        }
        assertTrue("the saved screenshot is shown", shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() > 0);
        shot.findViewById(R.id.imgShare).performClick();
        // The started intent is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(shot).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image is shared through a content URI rather than a file path.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        shot.findViewById(R.id.txtDone).performClick();
        // Save in the Done dialog finishes the screen and keeps the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSave).performClick();
        assertTrue(shot.isFinishing() && picture.exists());
        // A second screen built from the same intent shows the same file, which Delete then
        // removes.
        ScreenShotActivity again = Robolectric.buildActivity(ScreenShotActivity.class, intent).setup().get();
        again.findViewById(R.id.txtDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete).performClick();
        assertTrue(again.isFinishing());
        assertFalse(picture.exists());
    }
}
