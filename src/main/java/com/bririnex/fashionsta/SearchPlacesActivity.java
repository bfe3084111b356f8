/*
 * Takes a free-text place query and returns it to the caller as this activity's result. The tap on
 * txtSearch and the keyboard's search action both end in returnAddress, which reads the field at
 * that moment, sets RESULT_OK and finishes.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a place. Search (the button or the keyboard's search key) returns the typed text as
 * "address" with RESULT_OK; PickAddressMapActivity geocodes it.
 */
public class SearchPlacesActivity extends AppCompatActivity {
    private EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_places);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        TextView txtSearch = (TextView) findViewById(R.id.txtSearch);

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnAddress();
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false for any other action, such
                // as done or next, leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    returnAddress();
                    return true;
                }
                return false;
            }
        });
    }

    private void returnAddress() {
        Intent intent = new Intent();
        // The text goes back exactly as typed, with no trimming or empty check, so an empty field
        // still returns RESULT_OK with an empty "address".
        intent.putExtra("address", edtSearch.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
