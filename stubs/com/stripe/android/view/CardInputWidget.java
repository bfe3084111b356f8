/*
 * Stand-in for Stripe's CardInputWidget: one row to type a card into.
 * Why: billing. No card can be charged here (see com.stripe.android.Stripe); the widget itself is plain UI.
 * A horizontal LinearLayout with three EditTexts, tagged "card_number", "expiry_date" (MM/YY, MMYY or
 * MM/YYYY) and "cvc". getCard() returns a Card made of what was typed, or null when something is missing
 * or invalid (Card.validateCard: Luhn, expiry month/year not past, CVC of 3-4 digits).
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        numberField = field(context, "card_number", "Card number", InputType.TYPE_CLASS_NUMBER, 3f);
        expiryField = field(context, "expiry_date", "MM/YY",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 1.5f);
        cvcField = field(context, "cvc", "CVC",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 1f);
    }

    private EditText field(Context context, String tag, String hint, int inputType, float weight) {
        EditText field = new EditText(context);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /** The typed card, or null if it is incomplete or invalid. */
    public Card getCard() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        String expiry = expiryField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();
        if (number.isEmpty() || expiry.isEmpty() || cvc.isEmpty()) {
            return null;
        }
        if (!expiry.matches("\\d{1,2}\\s*/?\\s*(\\d{2}|\\d{4})") || (!expiry.contains("/") && expiry.length() != 4
                && expiry.length() != 6)) {
            return null;
        }
        String month;
        String year;
        int slash = expiry.indexOf('/');
        if (slash >= 0) {
            month = expiry.substring(0, slash).trim();
            year = expiry.substring(slash + 1).trim();
        } else {
            month = expiry.substring(0, 2);
            year = expiry.substring(2);
        }
        int yy = Integer.parseInt(year);
        Card card = new Card(number, Integer.parseInt(month), yy < 100 ? 2000 + yy : yy, cvc);
        return card.validateCard() ? card : null;
    }
}
