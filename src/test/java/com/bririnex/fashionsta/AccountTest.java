package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        TestSupport.idle();
        return a;
    }

    private static List<String> texts(Activity a) {
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    /** J64: About → Terms: the page is loaded from the shop and shown with its title. */
    @Test
    public void termsPageLoadsFromTheShop() {
        DeveloperActivity dev = start(DeveloperActivity.class, new Intent());
        dev.findViewById(R.id.btnTC).performClick();
        Intent next = shadowOf(dev).getNextStartedActivity();
        assertEquals("tc", next.getStringExtra("type"));
        AboutUsActivity page = start(AboutUsActivity.class, next);
        List<String> t = texts(page);
        assertTrue(t.toString(), t.contains("Terms and Conditions"));
        assertTrue(t.toString(), String.join("|", t).contains("By ordering you agree to pay the shown total."));
    }
}
