package com.bririnex.fashionsta.StripePayment.dialog;

import android.app.Activity;

public class RedirectDialogController {
    public RedirectDialogController(Activity activity) {
    }

    public void showDialog(String url) {
    }

    public void dismissDialog() {
    }
}
