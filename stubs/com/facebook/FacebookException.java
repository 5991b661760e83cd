/*
 * Stand-in for the Facebook SDK's FacebookException, compiled with the app in place of the SDK.
 * The stand-in Session reports a failed sign-in with it, and WebDialog's OnCompleteListener
 * receives it as the error argument.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
