/*
 * Shows a ProgressDialog whose message is a string resource id. newInstance stores the id in the
 * fragment arguments so it survives recreation.
 */
package com.bririnex.fashionsta.StripePayment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(int message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("msgId", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = getArguments().getInt("msgId");

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The id becomes text only when the dialog is built, using the hosting activity's
        // resources.
        progressDialog.setMessage(getActivity().getResources().getString(message));

        return progressDialog;
    }
}
