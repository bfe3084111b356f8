/*
 * Stand-in for Stripe's SourceRedirect: where the user confirms a source (e.g. a 3-D Secure page).
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 */
package com.stripe.android.model;

public class SourceRedirect {
    private final String url;

    public SourceRedirect(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
