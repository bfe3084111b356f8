/*
 * Shows a one-button alert whose title is a string resource and whose message is free text.
 * newInstance packs both into the fragment arguments, which the framework keeps when it recreates
 * the fragment. onCreateDialog reads them back to build the AlertDialog.
 */
package com.bririnex.fashionsta.StripePayment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bririnex.fashionsta.R;

public class ErrorDialogFragment extends DialogFragment {

    public static ErrorDialogFragment newInstance(int title, String message) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("titleId", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt returns 0 if titleId was never set, so create instances through newInstance.
        int title = getArguments().getInt("titleId");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The button only dismisses the dialog; nothing is reported back
                                // to the caller.
                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
