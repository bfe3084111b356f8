/*
 * Stand-in for the Facebook SDK FacebookException (a RuntimeException).
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see LocalAccount).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
