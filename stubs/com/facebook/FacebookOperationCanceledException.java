/*
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: the error a dialog reports
 * when the user cancels it. The app only tests for it with instanceof; the stand-in WebDialog
 * reports it when told to answer "cancel".
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
