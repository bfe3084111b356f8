/*
 * Stand-in for Stripe's CardException: the card was refused.
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 */
package com.stripe.android.exception;

public class CardException extends Exception {
    private final String code;

    public CardException(String message, String code) {
        super(message);
        this.code = code;
    }

    /** E.g. "card_declined". */
    public String getCode() {
        return code;
    }
}
