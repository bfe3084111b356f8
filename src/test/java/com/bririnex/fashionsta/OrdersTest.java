/*
 * Covers order history and a single order, reached through the account tab of the main screen. It
 * uses LoginTest's start, click and alertThenOk helpers against the test backend. myOrders drops
 * the ads pop-up intent the main screen records, then taps the account tab and My orders. Logged
 * in, the next started intent is the history screen, whose row leads to the order; logged out, an
 * alert appears and OK leads to login.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.bririnex.fashionsta.LoginTest.alertThenOk;
import static com.bririnex.fashionsta.LoginTest.click;
import static com.bririnex.fashionsta.LoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history and one order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Taps My orders on the account tab of the main screen. */
    private NavigationDrawerActivity myOrders() {
        NavigationDrawerActivity main = start(NavigationDrawerActivity.class, new Intent());
        // Popping this intent leaves My orders' own intent as the next one the caller reads.
        shadowOf(main).getNextStartedActivity(); // the ads pop-up the main screen opens
        click(main, R.id.navigation_accnt);
        click(main, R.id.relMyOrder);
        return main;
    }

    /** My orders lists the past order; its row opens the order under its number. */
    @Test
    public void seeMyOrdersAndOneOrder() {
        // The demo customer is logged in before myOrders, so My orders opens the history instead
        // of the login alert.
        TestSupport.logInDemo();
        OrderHistory history = start(OrderHistory.class, shadowOf(myOrders()).getNextStartedActivity());
        ListView list = (ListView) history.findViewById(R.id.listView1);
        // The demo customer has exactly one past order.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so its texts can be read without the list
        // being laid out.
        View row = list.getAdapter().getView(0, null, list);
        // The collected texts form the failure message, so a mismatch shows what the row held.
        assertTrue(TestSupport.texts(row).toString(), TestSupport.texts(row).contains("100000001"));
        list.performItemClick(row, 0, 0);
        OrderDetail detail = start(OrderDetail.class, shadowOf(history).getNextStartedActivity());
        assertEquals("100000001", ((TextView) detail.findViewById(R.id.txtOrderNo)).getText().toString());
        List<String> t = TestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("complete") && t.contains("Oxford Shirt") && t.contains("Steel Watch"));
    }

    /** Logged out, My orders asks to log in; a customer without orders sees that there are none. */
    @Test
    public void noLoginOrNoOrders() {
        NavigationDrawerActivity main = myOrders();
        // Logged out, My orders starts nothing at first; it shows an alert instead.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // alertThenOk returns the alert's message and presses OK, which then starts the login
        // screen.
        assertEquals(main.getString(R.string.order_history_alert), alertThenOk());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Writes the login preferences directly as customer 43, who has no orders.
        LoginTest.login().edit().putString("id", "43").putBoolean("logged_status", true).commit();
        OrderHistory history = start(OrderHistory.class, new Intent());
        assertTrue(history.findViewById(R.id.txtNoResult).isShown());
        assertTrue(TestSupport.texts(history.getWindow().getDecorView()).contains(history.getString(R.string.no_orders)));
    }
}
