/*
 * Stand-in for Stripe's SourceCardData: the card part of a card Source.
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 */
package com.stripe.android.model;

public class SourceCardData extends StripeSourceTypeModel {
    private final String threeDSecureStatus;

    /** threeDSecureStatus: "required", "optional", "not_supported", ... */
    public SourceCardData(String threeDSecureStatus) {
        this.threeDSecureStatus = threeDSecureStatus;
    }

    public String getThreeDSecureStatus() {
        return threeDSecureStatus;
    }
}
