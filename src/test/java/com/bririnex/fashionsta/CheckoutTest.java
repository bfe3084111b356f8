/*
 * Robolectric tests cover the path from the cart's Place order to SummaryActivity, and from there
 * to the address book, the address form and three payment screens. openSummary presses Place order
 * and checks that the started intent names SummaryActivity. It then builds the summary with that
 * intent, whose data extra holds the stock check's JSON. pay and pickFromAddressBook act on the
 * summary this returns. Address picks run AddressBookActivity for real and hand its result back
 * through receiveResult, as the system does for startActivityForResult. Most tests log in the demo
 * customer; one makes customer 43 the logged-in user by writing the login_detail preferences.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.StripePayment.Model.PaymentModel;
import com.bririnex.fashionsta.StripePayment.StripePaymentActivity;
import com.bririnex.fashionsta.model.AddressModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock check opens the order summary; addresses and the payment way are picked there. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        // Runs before every test, so the cart and summary load from the backend that
        // TestSupport.startBackend brings up.
        TestSupport.startBackend();
    }

    /** Place order in the cart, then the summary it opens. */
    static SummaryActivity openSummary() {
        FragmentsHandlerActivity cart = CartTest.openCart().get();
        // Place order runs the stock check, and idling lets it finish before the summary intent is
        // read.
        cart.findViewById(R.id.btnPlaceOrder).performClick();
        TestSupport.idle();
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), intent.getComponent().getClassName());
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
        TestSupport.idle();
        return summary;
    }

    /** Picks a payment way and presses Place order: the payment screen's intent. */
    static Intent pay(SummaryActivity summary, int radioId) {
        // The radio button picks the payment way first. The returned intent is null when Place
        // order starts nothing.
        summary.findViewById(radioId).performClick();
        summary.findViewById(R.id.btnPlaceOrder).performClick();
        return shadowOf(summary).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the address book the summary starts and picks row `row` there; hands its result back. */
    static void pickFromAddressBook(SummaryActivity summary, int button, String flag, int row) {
        summary.findViewById(button).performClick();
        // The summary must have asked for a result, and that request names the address book and
        // carries the flag.
        ShadowActivity.IntentForResult asked = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(AddressBookActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(flag, asked.intent.getStringExtra("flag"));
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, asked.intent).setup().get();
        TestSupport.idle();
        ListView list = (ListView) book.findViewById(R.id.listView1);
        // Pressing btnShip on the chosen row must finish the book with its pick.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnShip).performClick();
        assertTrue(book.isFinishing());
        // Hands the book's result code and data back to the summary, as the system would once the
        // book closes.
        shadowOf(summary).receiveResult(asked.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
    }

    @Test
    public void placeOrderOpensTheSummary() throws Exception {
        TestSupport.logInDemo();
        SummaryActivity summary = openSummary();
        // The data extra is the stock check's reply: status 200 and cart id "5001".
        JSONObject data = new JSONObject(summary.getIntent().getStringExtra("data"));
        assertEquals(200, data.getInt("status"));
        assertEquals("5001", data.getJSONObject("data").getString("cartId"));
        List<String> shown = TestSupport.texts(summary.getWindow().getDecorView());
        // One line at 18.500 plus 5.000 shipping gives 23.500.
        assertTrue(shown.toString(), shown.contains("Order summary") && shown.contains("Cotton Blouse") && shown.contains("1 items")
                && shown.contains("$ 18.500") && shown.contains("$ 5.000") && shown.contains("$ 23.500"));
        // Before any pick, the summary fills shipping and billing from the customer's own
        // addresses.
        assertTrue(text(summary, R.id.txtShippingAddress).contains("350 Fifth Avenue, Apt 12"));
        assertTrue(text(summary, R.id.txtBillingAddress).contains("New York"));
    }

    @Test
    public void pickAddressesThenEachPaymentWay() throws Exception {
        TestSupport.logInDemo();
        SummaryActivity summary = openSummary();
        // Row 1 of the book becomes the shipping address, and row 0 the billing address.
        pickFromAddressBook(summary, R.id.btnChangeShipping, "fromCheckoutShipping", 1);
        assertTrue(text(summary, R.id.txtShippingAddress).contains("Street 5, Block 3"));
        pickFromAddressBook(summary, R.id.btnChangeBilling, "fromCheckoutBilling", 0);
        assertTrue(text(summary, R.id.txtBillingAddress).contains("350 Fifth Avenue"));
        // Adding a shipping address opens the form with flags that mark it as coming from checkout
        // for shipping.
        summary.findViewById(R.id.btnAddShipping).performClick();
        Intent add = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals(AddressFormActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("fromAdd", add.getStringExtra("flag"));
        assertTrue(add.getBooleanExtra("fromCheckout", false));
        assertEquals("yes", add.getStringExtra("isFromShipping"));

        Intent card = pay(summary, R.id.radCard);
        assertEquals(StripePaymentActivity.class.getName(), card.getComponent().getClassName());
        PaymentModel payment = (PaymentModel) card.getSerializableExtra("model");
        // The card payment carries the grand total and uses the cart id "5001" as both the quote
        // id and the order id.
        assertEquals("23.500", payment.getGrandTotal());
        assertEquals("5001", payment.getQouteId());
        assertEquals("5001", card.getStringExtra("order_id"));
        AddressModel address = (AddressModel) card.getSerializableExtra("address_Model");
        // The addresses picked above travel with the payment in both the model and the cart
        // response.
        assertEquals("Kuwait City", address.getShippingAddresscity());
        assertEquals("New York", address.getBillingAddresscity());
        JSONObject response = new JSONObject(card.getStringExtra("CartResponse")).getJSONObject("data");
        assertEquals("Kuwait City", response.getJSONObject("shipping_address").getString("city"));

        Intent web = pay(summary, R.id.radWeb);
        assertEquals(WebPaymentActivity.class.getName(), web.getComponent().getClassName());
        // The web payment link is DOMAIN + "payment/gateway/" + the cart id.
        assertEquals(TestSupport.DOMAIN + "payment/gateway/5001", web.getStringExtra("link"));
        assertEquals("yes", web.getStringExtra("isFromPayment"));
        assertEquals("5001", new JSONObject(web.getStringExtra("data")).getJSONObject("data").getString("cartId"));

        Intent gateway = pay(summary, R.id.radGateway);
        assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        // The gateway screen gets the same data extra as the web screen.
        assertEquals(web.getStringExtra("data"), gateway.getStringExtra("data"));
    }

    @Test
    public void withoutAShippingAddressNothingIsPaid() throws Exception {
        // Customer 43 gets one cart line on the server.
        CartTest.post("addtocart", "{\"cart\":{\"customer_id\":\"43\",\"product_id\":\"1003\",\"fashionsta_id\":\"0\",\"qty\":\"1\"}}");
        // Writing the login preferences directly logs in customer 43, who has no saved address,
        // without the login screen.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("login_detail", 0).edit()
                .putString("id", "43").putBoolean("logged_status", true).commit();
        SummaryActivity summary = openSummary();
        assertEquals("No address found", text(summary, R.id.txtShippingAddress));
        // Without a shipping address, Place order starts no payment screen and shows a toast
        // instead.
        assertNull(pay(summary, R.id.radCard));
        assertEquals("Please choose a shipping address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedStockCheckIsShownAndBlocksTheOrder() throws Exception {
        TestSupport.logInDemo();
        FragmentsHandlerActivity cart = CartTest.openCart().get();
        // The open cart still shows its line while the server cart is now empty, so the stock
        // check at Place order fails.
        CartTest.post("deleteCartItem", "{\"customer_id\":42,\"product_id\":\"2003\",\"fashionsta_id\":\"0\"}"); // emptied elsewhere
        cart.findViewById(R.id.btnPlaceOrder).performClick();
        TestSupport.idle();
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        // The summary shows the failure message and disables its Place order button.
        assertEquals("Your cart is empty.", text(summary, R.id.txtMessage));
        assertFalse(summary.findViewById(R.id.btnPlaceOrder).isEnabled());
    }
}
