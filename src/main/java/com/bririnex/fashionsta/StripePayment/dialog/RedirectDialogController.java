package com.bririnex.fashionsta.StripePayment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bririnex.fashionsta.R;

public class RedirectDialogController {

    Activity mActivity;
    AlertDialog mAlertDialog;

    public RedirectDialogController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Asks the user to confirm the card on its 3-D Secure page; Proceed opens the page in the
     * browser, which returns to the app through the fashionsta://sync link.
     */
    public void showDialog(final String url) {
        mAlertDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.three_d_secure_message)
                .setPositiveButton(R.string.cont, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        mAlertDialog.show();
    }

    /** Closes the dialog if it is up (on the return from the 3-D Secure page). */
    public void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
