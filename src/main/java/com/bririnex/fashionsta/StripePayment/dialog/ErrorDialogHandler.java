/*
 * Shows an error message under the fixed validationErrors title by creating an ErrorDialogFragment
 * and adding it to the given FragmentManager.
 */
package com.bririnex.fashionsta.StripePayment.dialog;

import android.support.v4.app.FragmentManager;

import com.bririnex.fashionsta.R;

public class ErrorDialogHandler {

    FragmentManager mFragmentManager;

    public ErrorDialogHandler(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void showError(String message) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(R.string.validationErrors,
                message);
        // Each call adds a new fragment under the same tag, even while one is already showing.
        newFragment.show(mFragmentManager, "error");
    }
}
