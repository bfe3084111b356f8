/*
 * Stand-in for Stripe's StripeSourceTypeModel: the type-specific part of a Source.
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 */
package com.stripe.android.model;

public abstract class StripeSourceTypeModel {
}
