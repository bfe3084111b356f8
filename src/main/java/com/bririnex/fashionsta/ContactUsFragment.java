/*
 * Inflates the contact layout and wires its mail button to start composing a message to the shop's
 * address.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contact us: the shop's customer-care details and a button that opens a mail to it.
 */
public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us_fragment, container, false);
        view.findViewById(R.id.btnMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI is answered by mail apps. The address comes
                // from the contact_email string and the subject from the menu_contact label.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResources().getString(R.string.contact_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.menu_contact));
                startActivity(intent);
            }
        });
        return view;
    }
}
