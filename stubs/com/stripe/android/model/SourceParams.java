/*
 * Stand-in for Stripe's SourceParams: what a Source is to be made of.
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 * The getters let a test's Stripe.Approver see what was asked for.
 */
package com.stripe.android.model;

public class SourceParams {
    private final String type;
    private Card card;
    private long amount;
    private String currency;
    private String returnUrl;
    private String cardSourceId;

    private SourceParams(String type) {
        this.type = type;
    }

    public static SourceParams createCardParams(Card card) {
        SourceParams params = new SourceParams("card");
        params.card = card;
        return params;
    }

    public static SourceParams createThreeDSecureParams(long amount, String currency, String returnUrl,
                                                        String cardSourceId) {
        SourceParams params = new SourceParams("three_d_secure");
        params.amount = amount;
        params.currency = currency;
        params.returnUrl = returnUrl;
        params.cardSourceId = cardSourceId;
        return params;
    }

    /** "card" or "three_d_secure". */
    public String getType() {
        return type;
    }

    public Card getCard() {
        return card;
    }

    /** In the currency's smallest unit. */
    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getCardSourceId() {
        return cardSourceId;
    }
}
