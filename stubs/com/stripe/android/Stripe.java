/*
 * Stand-in for the Stripe Android SDK entry point Stripe (stripe-android 6.x API shape).
 * Why: billing. No card can be charged here, so the stand-in answers unpaid: every token or source request
 * is declined, unless a test (and only a test) sets Stripe.approver.
 * Test hook: Stripe.approver. Null (always, in the app) = decline: createToken calls onError and
 * createSourceSynchronous throws, both with a CardException "Your card was declined.". A test may set an
 * Approver that returns the Token / Source to hand back (null from it = decline). The app must never set it.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;

public class Stripe {

    /** Decides a request in place of Stripe's servers. Set by tests only. */
    public interface Approver {
        /** The token for this card, or null to decline. */
        Token approveToken(Card card);

        /** The source for these parameters, or null to decline. */
        Source approveSource(SourceParams params);
    }

    /** Test hook; null = every request is declined. Never set by the app. */
    public static volatile Approver approver;

    static final String DECLINED = "Your card was declined.";

    private final Context context;
    private final String publishableKey;

    public Stripe(Context context) {
        this(context, null);
    }

    public Stripe(Context context, String publishableKey) {
        this.context = context;
        this.publishableKey = publishableKey;
    }

    /** Answers on the main thread, after the caller's current work. */
    public void createToken(final Card card, final TokenCallback callback) {
        if (card == null || callback == null) {
            throw new NullPointerException("card and callback are required");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Approver a = approver;
                Token token = a == null ? null : a.approveToken(card);
                if (token != null) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(declined());
                }
            }
        });
    }

    public Source createSourceSynchronous(SourceParams params, String publishableKey) throws CardException {
        if (params == null) {
            throw new NullPointerException("params are required");
        }
        Approver a = approver;
        Source source = a == null ? null : a.approveSource(params);
        if (source == null) {
            throw declined();
        }
        return source;
    }

    private static CardException declined() {
        return new CardException(DECLINED, "card_declined");
    }
}
