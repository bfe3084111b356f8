/*
 * Stand-in for Stripe's Source: a chargeable payment source (a card, or a 3-D Secure check of one).
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 */
package com.stripe.android.model;

public class Source {
    private final String id;
    private final String clientSecret;
    private final SourceRedirect redirect;
    private final StripeSourceTypeModel sourceTypeModel;

    public Source(String id, String clientSecret, SourceRedirect redirect, StripeSourceTypeModel sourceTypeModel) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.redirect = redirect;
        this.sourceTypeModel = sourceTypeModel;
    }

    public String getId() {
        return id;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public SourceRedirect getRedirect() {
        return redirect;
    }

    public StripeSourceTypeModel getSourceTypeModel() {
        return sourceTypeModel;
    }
}
